/*
 * Covers paying for goods with a purchase QR code. Scanning it from the pay tab opens ScanPay with
 * the item, the prices and the cafe, and leaves an order in condition 1 on the backend. The pay
 * button needs the pay password; after either a wrong or a right password the app returns to the
 * main tabs, and only the right one settles the order. A failing payment request offers a retry
 * instead.
 */
package com.dalrerio.pay;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalrerio.R;
import com.dalrerio.main.ScanPay;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.paytab.CActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ScanPayTest extends PayTest {
    /**
     * A purchase code for one item priced at 5.0 yuan or 10 points.
     */
    private static final String COLA = "http://pay.shop.example/qr/?b1001cola5";

    @Test
    public void aPurchaseCodeIsPaidOnceWithThePayPasswordAndLeadsBackToThePayTab() throws Exception {
        realName("alice");
        logIn("alice", "abc123");
        CActivity tab = payTab();
        scan(tab.findViewById(R.id.btn_scan_barcode), COLA);
        ScanPay pay = opened(ScanPay.class);
        assertShows("可乐 1瓶", pay, R.id.title_txt);
        assertShows("¥5.0", pay, R.id.money_rmb);
        assertShows("(万家币10点)", pay, R.id.money_wj);
        assertShows("星空网咖", pay, R.id.order_number_id);
        JSONObject order = backend.order(((android.widget.TextView) pay.findViewById(R.id.order_number_number)).getText().toString());
        pay.findViewById(R.id.pay_button).performClick();
        // An empty password field is refused with a toast.
        expectToast("请输入支付密码！");

        ((EditText) pay.findViewById(R.id.pay_input)).setText("000000");
        pay.findViewById(R.id.pay_button).performClick();
        main = opened(MainTabActivity.class);
        tab = (CActivity) main.getCurrentActivity();
        expectToast("支付密码错误");
        // The wrong password leaves the order unpaid, in condition 1.
        assertEquals(1, order.getInt("condition"));

        scan(tab.findViewById(R.id.btn_scan_barcode), COLA);
        pay = opened(ScanPay.class);
        ((EditText) pay.findViewById(R.id.pay_input)).setText("123456");
        pay.findViewById(R.id.pay_button).performClick();
        main = opened(MainTabActivity.class);
        assertEquals("1", main.getIntent().getStringExtra("tag"));
        expectToast("支付成功");
        assertEquals(3, order.getInt("condition"));
        // 10 points taken from the balance of 100 leave 90, and the order is settled in condition
        // 3.
        assertEquals(90, backend.user("alice").getInt("amount"));

        tab = (CActivity) main.getCurrentActivity();
        scan(tab.findViewById(R.id.btn_scan_barcode), COLA);
        // The paid code is spent, so scanning it again gives the expired-code toast.
        expectToast("二维码失效");
    }

    @Test
    public void aFailedPaymentRequestOffersARetryWithoutLeavingItsProgressOpen() throws Exception {
        realName("alice");
        logIn("alice", "abc123");
        scan(payTab().findViewById(R.id.btn_scan_barcode), COLA);
        ScanPay pay = opened(ScanPay.class);
        // Every buy request now fails with a 500, so each attempt ends in the retry question.
        server.replace("/api/user.buy", request -> Response.html(500, "server error"));
        ((EditText) pay.findViewById(R.id.pay_input)).setText("123456");
        pay.findViewById(R.id.pay_button).performClick();
        asksToRetryWithNoProgressOpen(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the retry sends the request a second time, with the same outcome.
        asksToRetryWithNoProgressOpen(2);
    }

    private void asksToRetryWithNoProgressOpen(int attempts) throws Exception {
        // Counting the buy requests to exactly this number shows that each retry sends one
        // request.
        waitFor("the retry question", () -> server.requests().stream().filter(r -> r.path.equals("/api/user.buy")).count()
                == attempts && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "获得信息失败，是否重试？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Any progress dialog shown during the attempts must be closed by the time the question
        // shows.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }
}
