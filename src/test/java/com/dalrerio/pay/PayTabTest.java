/*
 * Covers the pay tab's scan-to-go-online flow: the checks made before scanning, which QR codes are
 * accepted, the pay dialog's amount and password steps, and the cafe states that stop the flow.
 * Each test logs in through AppTest and builds the tab with the PayTest helpers. It drives the
 * scanner and the pay dialog through scan and payDialog, then asserts on screens, toasts and the
 * backend user's balance and frozen points.
 */
package com.dalrerio.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.main.BindTelephone;
import com.dalrerio.main.SettingPwd;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.hometab.StoreListFragment;
import com.dalrerio.tabhost.paytab.CActivity;
import com.dalrerio.tabhost.paytab.PayTabAfter;
import com.dalrerio.tabhost.persontab.PersonSafe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTabTest extends PayTest {

    @Test
    public void anOpenOnlineOrderResumesOnTheAfterPayTab() throws Exception {
        // The open order must exist before the tab opens, since the tab checks the last order when
        // it starts.
        online();
        logIn("alice", "abc123");
        payTab();
        waitFor("the after-pay tab", () -> main.getCurrentActivity() instanceof PayTabAfter);
        assertShows("星空网咖", main.getCurrentActivity(), R.id.tv_internet_bar_name);
    }

    @Test
    public void scanningACafePcFromTheHomeTabGoesOnlineWithThePrepaidPointsFrozen() throws Exception {
        realName("alice");
        logIn("alice", "abc123");
        // Built directly rather than with payTab, so the home tab stays current and its own scan
        // entry is used.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        scan(main.getCurrentActivity().findViewById(R.id.ll_scan), PC_A01);
        View dialog = payDialog("");
        // An empty amount keeps the dialog open with a notice asking for the amount; the same
        // dialog then takes 20.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_notice).getVisibility());
        assertEquals("请您输入支付金额", ((TextView) dialog.findViewById(R.id.tv_notice)).getText().toString());
        payDialog("20");
        waitFor("the after-pay tab", () -> main.getCurrentActivity() instanceof PayTabAfter);
        assertShows("星空网咖", main.getCurrentActivity(), R.id.tv_internet_bar_name);
        // 20 points went through without a password step and are frozen, not spent.
        assertEquals(20, backend.user("alice").getInt("frozen_amount"));
        expectToast("上机成功，已冻结20点");
    }

    @Test
    public void morePointsThanTheBalanceAreRefusedAndAboveTheLimitThePayPasswordIsAsked() throws Exception {
        realName("alice");
        logIn("alice", "abc123");
        CActivity tab = payTab();
        scan(tab.findViewById(R.id.btn_scan_barcode), PC_A01);
        // 200 is more than the balance of 100, so it is refused.
        payDialog("200");
        expectToast("余额不足");
        scan(tab.findViewById(R.id.btn_scan_barcode), PC_A01);
        // 60 is within the balance but, unlike 20 above, asks for the pay password; the third call
        // finds the password row visible and enters the password.
        payDialog("60");
        View dialog = payDialog("123456");
        assertShows("您当前支付金额为60点", dialog, R.id.tv_total_money);
        // In the password step the amount is shown and its field is locked.
        assertFalse(dialog.findViewById(R.id.et_pay_amount).isEnabled());
        waitFor("the after-pay tab", () -> main.getCurrentActivity() instanceof PayTabAfter);
        assertEquals(60, backend.user("alice").getInt("frozen_amount"));
    }

    @Test
    public void scanningNeedsALoginAPayPasswordAndAPhone() throws Exception {
        // The checks run in order: login, then pay password, then phone. Each step below supplies
        // what the previous check found missing, so the next check shows.
        CActivity tab = payTab();
        tab.findViewById(R.id.btn_scan_barcode).performClick();
        expectToast("请先登录");

        logIn("carol", "carol123");
        tab.findViewById(R.id.btn_scan_barcode).performClick();
        // Confirming the dialog opens the page that sets what is missing.
        assertEquals("未设置支付密码", confirm());
        opened(SettingPwd.class);

        backend.user("carol").put("pay_password", "111111");
        tab.findViewById(R.id.btn_scan_barcode).performClick();
        assertEquals("未绑定手机号", confirm());
        opened(BindTelephone.class);
    }

    @Test
    public void onlyThisSitesCodesAreReadAndOnlyForARealName() throws Exception {
        logIn("alice", "abc123");
        CActivity tab = payTab();
        // Codes from another host are refused before any other check.
        scan(tab.findViewById(R.id.btn_scan_barcode), "http://example.com/qr/?c1001a01e7");
        expectToast("请读取正确的支付二维码,扫描结果是：http://example.com/qr/?c1001a01e7");

        scan(tab.findViewById(R.id.btn_scan_barcode), PC_A01);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fm_dialog).getVisibility());
        assertShows("您的账户还未实名认证", tab, R.id.tv_notification);
        // With no ID card number on the backend the real-name notice shows, and the code is never
        // sent for decoding.
        assertFalse(server.requests().toString().contains("qr.dec"));
        tab.findViewById(R.id.btn_certification).performClick();
        // The certification button hides the notice and opens the account-safety page.
        assertEquals(View.GONE, tab.findViewById(R.id.fm_dialog).getVisibility());
        opened(PersonSafe.class);
    }

    @Test
    public void aSuspendedOrNotJoinedCafeShowsTheNearbyStores() throws Exception {
        realName("alice");
        logIn("alice", "abc123");
        CActivity tab = payTab();
        scan(tab.findViewById(R.id.btn_scan_barcode), "http://pay.shop.example/qr/?c1002b01d4");
        payDialog("10");
        expectToast("极速网吧暂停上机服务，请选择附近的网吧");
        // A suspended cafe swaps the pay layout for the nearby store list.
        assertEquals(View.GONE, tab.findViewById(R.id.pay_all).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.container).getVisibility());
        assertTrue(tab.getFragmentManager().findFragmentById(R.id.container) instanceof StoreListFragment);

        scan(tab.findViewById(R.id.btn_scan_barcode), "http://pay.shop.example/qr/?c1003c01a9");
        payDialog("10");
        expectToast("蓝海网吧未加盟万家");
        // A cafe that has not joined shows its notice instead; neither cafe freezes any points.
        assertShows("该场所未加盟优选App", tab, R.id.tv_notice);
        assertEquals(0, backend.user("alice").getInt("frozen_amount"));
    }

    /** Confirms the alert dialog that shows and returns its title. */
    private String confirm() throws Exception {
        // ProgressDialog is a subclass of AlertDialog, so without this check a loading spinner
        // would pass for the dialog waited on.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return title;
    }
}
