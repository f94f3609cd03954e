/*
 * Covers the screen shown while a user is online at a cafe PC. Each test first makes an open order
 * with online(), then logs in and opens the pay tab, whose last-order check finds the order and
 * switches to PayTabAfter; afterPay waits for that switch. From there it checks topping up,
 * logging off, the ad and red packet links, the top-up entries and scanning.
 */
package com.dalrerio.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alipay.PayDemoActivity;
import com.dalrerio.R;
import com.dalrerio.main.ScanPay;
import com.dalrerio.tabhost.BActivity;
import com.dalrerio.tabhost.paytab.CActivity;
import com.dalrerio.tabhost.paytab.PayTabAfter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PayTabAfterTest extends PayTest {

    private PayTabAfter afterPay() throws Exception {
        logIn("alice", "abc123");
        payTab();
        waitFor("the after-pay tab", () -> main.getCurrentActivity() instanceof PayTabAfter);
        return (PayTabAfter) main.getCurrentActivity();
    }

    @Test
    public void topUpFreezesMorePointsAndLogOffSettlesTheOrderAndReturnsToThePayTab() throws Exception {
        // Made before afterPay so the tab's check already finds the open order.
        JSONObject order = online();
        PayTabAfter after = afterPay();
        after.findViewById(R.id.iv_add_money).performClick();
        // 60 points asks for the pay password, so the dialog turns to the password step and shows
        // the balance of 100; the next call enters the password.
        assertShows("您当前的余额为100点", payDialog("60"), R.id.tv_total_money);
        payDialog("123456");
        expectToast("续费成功！您交了60点共30.0元人民币");
        // The 20 points frozen by online() plus the 60 topped up make 80; the toast prices 60
        // points at 30.0 yuan.
        assertEquals(80, backend.user("alice").getInt("frozen_amount"));

        after.findViewById(R.id.iv_leave).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认下机", shadowOf(leave).getTitle().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the pay tab", () -> main.getCurrentActivity() instanceof CActivity);
        expectToast("下机成功");
        assertEquals(3, order.getInt("condition"));
        assertEquals(0, backend.user("alice").getInt("frozen_amount"));
        // Logging off sets the order to condition 3, releases all frozen points and takes the
        // order's 20 points from the balance of 100, leaving 80.
        assertEquals(100 - order.getInt("amount"), backend.user("alice").getInt("amount"));
    }

    @Test
    public void theAdsAndTheRedPacketOpenTheirPages() throws Exception {
        online();
        PayTabAfter after = afterPay();
        final View ad = after.findViewById(R.id.iv_ad1);
        // The ads load asynchronously, so the click is repeated until one actually starts a page.
        waitFor("the ads", () -> {
            ad.performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals("https://app.shop.example/index.php/Activity/show/id/1",
                opened(BActivity.class).getIntent().getStringExtra("url"));

        after.findViewById(R.id.iv_red_package).performClick();
        Intent page = opened(BActivity.class).getIntent();
        assertEquals("https://app.shopnet.example/index.php/Hongbao", page.getStringExtra("url"));
        assertEquals(3, page.getIntExtra("type", 0));
    }

    @Test
    public void fromTheAfterPayTabItsOwnSitesPurchaseCodesAndTheTopUpsOpen() throws Exception {
        realName("alice");
        online();
        PayTabAfter after = afterPay();
        after.findViewById(R.id.rl_we_chat_after).performClick();
        opened(PayActivity.class);
        after.findViewById(R.id.rl_ali_pay_after).performClick();
        opened(PayDemoActivity.class);

        // The decode handler is swapped for one answering null, which the app shows as a server
        // error; the saved handler is put back for the scans after.
        Handler decode = server.replace("/api/qr.dec", request -> null);
        scan(after.findViewById(R.id.tv_pay_scan), "http://wj.shopnet.example/qr/?b1001noodle");
        expectToast("服务器错误(0):");
        server.replace("/api/qr.dec", decode);
        scan(after.findViewById(R.id.tv_pay_scan), PC_A01);
        // From this screen a PC code is refused with the wrong-code toast, while a purchase code
        // opens the purchase page.
        expectToast("请读取正确的支付二维码,扫描结果是：" + PC_A01);
        scan(after.findViewById(R.id.tv_pay_scan), "http://wj.shopnet.example/qr/?b1001noodle");
        assertShows("泡面 1桶", opened(ScanPay.class), R.id.title_txt);
    }
}
