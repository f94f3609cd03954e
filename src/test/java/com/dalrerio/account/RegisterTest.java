/*
 * Covers sign-up by phone from the login screen and from the referral screen, along with the
 * checks made before any request is sent. SmsInbox stands in for the phone's SMS content provider
 * so the referral screen can read an arriving code. userRegister walks from the login screen
 * through its confirmation dialog to the register form. fill types the three fields and taps
 * register. Tests then check toasts, the session kept by DeviceUtil, and the accounts the backend
 * holds.
 */
package com.dalrerio.account;

import com.dalrerio.AppTest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalrerio.R;
import com.dalrerio.main.LoginByName;
import com.dalrerio.main.RecommendUserRegister;
import com.dalrerio.main.UserRegister;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.util.CommonWebView;
import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    /** The phone's SMS inbox, newest message first. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Body of the one message the provider returns. A test sets it and then notifies the inbox
         * URI; while it is null, queries return no rows.
         */
        static String newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, projection, selection and sort, so any inbox query gets a
            // one-column "body" cursor with at most the newest message.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            if (newest != null) {
                cursor.addRow(new Object[]{newest});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private UserRegister userRegister() throws Exception {
        LoginByName login = Robolectric.buildActivity(LoginByName.class).setup().get();
        tap(login, R.id.ll_register);
        // Tapping register on the login screen shows an AlertDialog; only its positive button
        // leads to UserRegister.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserRegister register = opened(UserRegister.class);
        assertTrue(login.isFinishing());
        return register;
    }

    /**
     * Types all three fields and taps register in one call. Each call overwrites what the last one
     * typed, so a test can break one rule per call.
     */
    private static void fill(android.app.Activity screen, String tel, String code, String password) {
        type(screen, R.id.et_tel_number, tel);
        type(screen, R.id.et_verification, code);
        type(screen, R.id.et_register_pwd, password);
        tap(screen, R.id.btn_register);
    }

    @Test
    public void registerThenLogOutAndLogInByNameWithThatPassword() throws Exception {
        UserRegister register = userRegister();
        type(register, R.id.et_tel_number, "13900000009");
        // The code is requested before fill so that sms has an issued code for this phone and the
        // "reg" purpose.
        requestCode(register, R.id.btn_verification);
        fill(register, "13900000009", sms("13900000009", "reg"), "pass123");
        MainTabActivity main = opened(MainTabActivity.class);
        assertEquals("注册成功，请记住用户名与密码", toast());
        assertTrue(DeviceUtil.isLogin());
        // A phone sign-up uses the phone number itself as the account name.
        assertEquals("13900000009", DeviceUtil.getUserInfo().getUserAccount());
        assertEquals("139****0009", text(Robolectric.buildActivity(PersonSafe.class).setup().get(), R.id.tv_tel_num));
        assertEquals("pass123", backend.user("13900000009").getString("password"));

        DeviceUtil.loginOut(main);
        assertTrue(main.isFinishing());
        assertFalse(DeviceUtil.isLogin());
        // Logging out leaves an empty session id, clears the whole "db" preferences file and
        // finishes the screen it was given.
        assertEquals("", DeviceUtil.getSessionId());
        assertTrue(app.getSharedPreferences("db", 0).getAll().isEmpty());

        LoginByName login = Robolectric.buildActivity(LoginByName.class).setup().get();
        type(login, R.id.et_user_account, "13900000009");
        type(login, R.id.et_user_pwd, "pass123");
        tap(login, R.id.btn_login);
        opened(MainTabActivity.class);
        assertTrue(DeviceUtil.isLogin());
    }

    @Test
    public void registrationChecksAndTheServersAnswers() throws Exception {
        UserRegister register = userRegister();
        // The checks fire in this order: empty code, a 10-digit phone, a digits-only password that
        // lacks a letter, and a password containing a space.
        fill(register, "13900000009", "", "pass123");
        assertEquals("验证码为空", toast());
        fill(register, "1390000000", "123456", "pass123");
        assertEquals("手机号码格式不对", toast());
        fill(register, "13900000009", "123456", "123456");
        assertEquals("密码大于6位，并仅允许字母及数字组合 且必须含一位以上字母！", toast());
        fill(register, "13900000009", "123456", "pass 12");
        assertEquals("密码不能包含空格", toast());
        // No request reached the server, so all four rules are enforced on the phone.
        assertTrue(server.requests().isEmpty());

        // a code the server never sent
        fill(register, "13900000009", "000000", "pass123");
        // A well-formed code the server never issued gets past the local checks and fails at the
        // server.
        toasted("短信验证失败");
        // a phone that already has an account
        type(register, R.id.et_tel_number, "13800000001");
        requestCode(register, R.id.btn_verification);
        fill(register, "13800000001", sms("13800000001", "reg"), "pass123");
        // The refusal of an already-bound phone comes as a dialog, not a toast, and arrives
        // asynchronously, so the test waits for it to show.
        waitFor("the bound-phone dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("该手机已经绑定过账号，请联系客服解绑。", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertFalse(DeviceUtil.isLogin());
        // The backend still holds three users, so the refused sign-up created no account.
        assertEquals(3, backend.users.size());

        // a code request answered with a status other than 200
        server.replace("/index.php/Sms/Verification", request -> Response.json(201, new JSONObject().put("success", 0)));
        UserRegister again = userRegister();
        type(again, R.id.et_tel_number, "13900000009");
        requestCode(again, R.id.btn_verification);
        // Here the non-200 toast has no status code appended, unlike the one on the pay-password
        // reset screen.
        toasted("服务器MM和程序员GG私奔去了，小店感觉萌萌哒");
    }

    @Test
    public void referralRegistrationWithTheCodeFilledInFromTheSms() throws Exception {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        RecommendUserRegister register = Robolectric.buildActivity(RecommendUserRegister.class).setup().get();
        tap(register, R.id.tv_user_agreement);
        CommonWebView agreement = opened(CommonWebView.class);
        assertEquals(CommonWebView.USER_AGREEMENT_URL,
                shadowOf((WebView) agreement.findViewById(R.id.wv_page)).getLastLoadedUrl());

        type(register, R.id.et_tel_number, "13900000008");
        requestCode(register, R.id.btn_verification);
        // The code arrives wrapped in message text, so the screen has to pick the six digits out
        // of the body.
        SmsInbox.newest = "【万家】您的验证码是" + sms("13900000008", "reg") + "，请勿告诉他人。";
        // The change notification on the inbox URI is what prompts the screen to read the inbox
        // again.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        // The test waits for six characters in the field and then compares them with the code the
        // backend issued for this phone.
        waitFor("the code to fill in", () -> text(register, R.id.et_verification).length() == 6);
        assertEquals(backend.smsCode("13900000008", "reg"), text(register, R.id.et_verification));

        type(register, R.id.et_register_pwd, "refer123");
        tap(register, R.id.btn_register);
        opened(MainTabActivity.class);
        assertTrue(DeviceUtil.isLogin());
        assertNotNull(backend.user("13900000008"));
        assertEquals("139****0008", text(Robolectric.buildActivity(PersonSafe.class).setup().get(), R.id.tv_tel_num));
    }
}
