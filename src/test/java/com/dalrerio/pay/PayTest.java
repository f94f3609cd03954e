package com.dalrerio.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.main.PayDialog;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.paytab.CActivity;
import com.scan.client.CaptureActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.PayApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pay tabs' tests: the main tabs, the scanner pointed at a QR code, the pay dialog. */
abstract class PayTest extends AppTest {
    static final String PC_A01 = "http://pay.shop.example/qr/?c1001a01e7";
    MainTabActivity main;

    /** Gives the user an ID card number, so the app sees a real name. */
    void realName(String user) throws Exception {
        backend.user(user).put("IDNO", "430102199001011234");
    }

    /** Opens the main tabs and taps the pay tab; waits for its last-order check. */
    CActivity payTab() throws Exception {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button2).performClick();
        CActivity tab = (CActivity) main.getCurrentActivity();
        idle();
        return tab;
    }

    /** Waits until the requests sent so far are answered (no progress dialog left showing). */
    void idle() throws Exception {
        waitFor("answers", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing() || dialog == PayDialog.alertDialog;
        });
    }

    /** Points the camera at the QR code with this text and taps a scan entry; the result goes back to the current tab. */
    void scan(View entry, String qr) throws Exception {
        entry.performClick();
        waitFor("the scanner", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).peekNextStartedActivity();
        CaptureActivity camera;
        System.setProperty(CaptureActivity.PICTURE, PayApi.picture(qr).getPath());
        try {
            camera = opened(CaptureActivity.class);
        } finally {
            // the camera setting is shared with the other camera stand-ins: unset again for the tests after
            System.clearProperty(CaptureActivity.PICTURE);
        }
        shadowOf(main.getCurrentActivity()).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    /** The pay dialog once it shows; enters the points (or the password when it asks for one) and confirms. */
    View payDialog(String text) throws Exception {
        waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() == PayDialog.alertDialog
                && PayDialog.alertDialog.isShowing());
        View view = PayDialog.dialogView;
        EditText field = view.findViewById(R.id.ll).getVisibility() == View.VISIBLE
                ? (EditText) view.findViewById(R.id.et_pay_pwd) : (EditText) view.findViewById(R.id.et_pay_amount);
        field.setText(text);
        view.findViewById(R.id.btn_confirm).performClick();
        idle();
        return view;
    }

    /** alice, online at 星空网咖's PC A01 with 20 points frozen. */
    JSONObject online() throws Exception {
        JSONObject alice = backend.user("alice").put("frozen_amount", 20);
        return backend.newOrder(alice, backend.merchant(1), 20, 0, "pay").put("condition", 2)
                .put("WXID", "1001").put("extra", "A01").put("price", 6);
    }

    /** Waits for the toast with this text (the answer it tells of comes back on the main looper). */
    static void expectToast(final String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }

    static void assertShows(String text, Activity activity, int id) {
        assertShows(text, activity.getWindow().getDecorView(), id);
    }

    static void assertShows(String text, View view, int id) {
        assertEquals(text, ((android.widget.TextView) view.findViewById(id)).getText().toString());
    }
}
