package com.dalrerio.account;

import com.dalrerio.AppTest;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dalrerio.R;
import com.dalrerio.main.BindTelephone;
import com.dalrerio.main.ForgetPassword;
import com.dalrerio.main.ForgetPayPw;
import com.dalrerio.main.LoginByName;
import com.dalrerio.main.Reg_pay;
import com.dalrerio.main.SettingPwd;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.tabhost.persontab.PersonSafeChangeTelByPhone;
import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTest {

    /**
     * Reads the record from the backend rather than from a screen, so assertions check what the
     * server stored.
     */
    private JSONObject user(String name) {
        return backend.user(name);
    }

    @Test
    public void aForgottenLoginPasswordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        LoginByName login = Robolectric.buildActivity(LoginByName.class).setup().get();
        tap(login, R.id.tv_forget_pwd);
        ForgetPassword forget = opened(ForgetPassword.class);
        // Opening the reset screen finishes the login screen, which is why the test later expects
        // a new LoginByName instance to open.
        assertTrue(login.isFinishing());
        type(forget, R.id.edit_user, "alice");
        type(forget, R.id.edit_phone_user, "13800000002");
        type(forget, R.id.edit_reister_phone_yzm, "123456");
        type(forget, R.id.edit_phone_pwd, "fresh123");
        // The first submit pairs the account with a phone other than its bound one, with a code
        // that was never requested, and ends in the phone-mismatch toast.
        tap(forget, R.id.register_phone);
        toasted("手机号与绑定的手机不一致");

        type(forget, R.id.edit_phone_user, "13800000001");
        // The code is requested only after the correct phone is typed, and sms is asked for the
        // "forgetpw" code of that same phone.
        requestCode(forget, R.id.btn_reister_getphone_yzm);
        type(forget, R.id.edit_reister_phone_yzm, sms("13800000001", "forgetpw"));
        tap(forget, R.id.register_phone);
        LoginByName again = opened(LoginByName.class);
        // The success toast is read after the login screen opens, because the reset hands the user
        // back to a new login screen.
        assertEquals("密码已重置，请用新密码登录", toast());
        type(again, R.id.et_user_account, "alice");
        type(again, R.id.et_user_pwd, "fresh123");
        // Logging in by name with the new password is what proves the stored password was
        // replaced; DeviceUtil.isLogin then confirms a session was kept.
        tap(again, R.id.btn_login);
        opened(MainTabActivity.class);
        assertTrue(DeviceUtil.isLogin());
    }

    @Test
    public void bindAPhoneToAnAccountWithoutOne() throws Exception {
        logIn("carol", "carol123");
        // The account starts with no phone, which is the case BindTelephone handles.
        assertFalse(DeviceUtil.getUserInfo().isHasTel());
        BindTelephone bind = Robolectric.buildActivity(BindTelephone.class).setup().get();
        type(bind, R.id.edit_phone_user, "13900000007");
        requestCode(bind, R.id.tv_verification);
        type(bind, R.id.edit_reister_phone_yzm, sms("13900000007", "binding"));
        tap(bind, R.id.register_phone);
        opened(MainTabActivity.class);
        assertEquals("手机绑定成功", toast());
        assertTrue(DeviceUtil.getUserInfo().isHasTel());
        // The backend keeps the bound number under "tel", in full.
        assertEquals("13900000007", user("carol").getString("tel"));

        // 账户安全 shows the bound phone, and its phone entry changes it rather than binding again
        PersonSafe safe = Robolectric.buildActivity(PersonSafe.class).setup().get();
        // The safety screen masks the middle digits: 13900000007 keeps its first three and last
        // four digits, giving 139****0007.
        assertEquals("139****0007", text(safe, R.id.tv_tel_num));
        tap(safe, R.id.ll_change_tel);
        // getNextStartedActivity returns the intent Robolectric recorded, so the test checks which
        // screen was asked for without building it.
        assertEquals(PersonSafeChangeTelByPhone.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingRefusesATakenPhoneAndSendsAnEndedSessionToTheLogin() throws Exception {
        logIn("carol", "carol123");
        BindTelephone bind = Robolectric.buildActivity(BindTelephone.class).setup().get();
        type(bind, R.id.edit_phone_user, "13800000001");
        requestCode(bind, R.id.tv_verification);
        type(bind, R.id.edit_reister_phone_yzm, sms("13800000001", "binding"));
        tap(bind, R.id.register_phone);
        toasted("该手机已经绑定过账号");
        // A taken phone only toasts; the screen stays open so another number can be entered.
        assertFalse(bind.isFinishing());

        // Once the server has ended the account's sessions, the same submit sends the user to the
        // login screen with the expiry toast. The empty "tel" shows that neither attempt bound a
        // phone.
        backend.endSessions(user("carol"));
        tap(bind, R.id.register_phone);
        opened(LoginByName.class);
        assertEquals("登录已过期，请重新登录", toast());
        assertEquals("", user("carol").getString("tel"));
    }

    @Test
    public void setTheFirstPayPasswordOnTheScanPayPath() throws Exception {
        logIn("carol", "carol123");
        SettingPwd setting = Robolectric.buildActivity(SettingPwd.class).setup().get();
        type(setting, R.id.et_pay_pwd, "pay123");
        type(setting, R.id.et_confirm_pay_pwd, "pay124");
        tap(setting, R.id.btn_confirm);
        // Only the confirmation field is retyped below; the first field keeps "pay123" from
        // before.
        assertEquals("输入密码不相同，请检查密码", toast());
        type(setting, R.id.et_confirm_pay_pwd, "pay123");
        tap(setting, R.id.btn_confirm);
        toasted("支付密码设置成功");
        assertTrue(setting.isFinishing());
        // The backend keeps the pay password as typed, under "pay_password".
        assertEquals("pay123", user("carol").getString("pay_password"));
    }

    @Test
    public void changingThePayPasswordNeedsTheOldOne() throws Exception {
        logIn("alice", "abc123");
        Reg_pay change = Robolectric.buildActivity(Reg_pay.class).setup().get();
        // This account already has a pay password, so Reg_pay shows its change form. The next
        // test, on an account without one, gets the set form.
        assertEquals("修改支付密码", text(change, R.id.tv_pay_pwd_title));
        // The show button flips its label and gives the new-password field
        // HideReturnsTransformationMethod, which displays the characters instead of masking them.
        tap(change, R.id.btn_pay_show_password);
        assertEquals("隐藏", text(change, R.id.btn_pay_show_password));
        assertTrue(((EditText) change.findViewById(R.id.pay_phone_pwd)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);

        type(change, R.id.pay_phone_oldpwd, "111111");
        type(change, R.id.pay_phone_pwd, "new456");
        type(change, R.id.et_pay_confirm_pwd, "new457");
        tap(change, R.id.pay_phone);
        assertEquals("输入密码不相同，请检查密码", toast());
        type(change, R.id.et_pay_confirm_pwd, "new456");
        tap(change, R.id.pay_phone);
        toasted("密码修改失败原支付密码错误");
        // A wrong old password is reported by toast and leaves the form open with its fields, so
        // only the old password needs retyping.
        assertFalse(change.isFinishing());
        type(change, R.id.pay_phone_oldpwd, "123456");
        tap(change, R.id.pay_phone);
        toasted("支付密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("new456", user("alice").getString("pay_password"));
    }

    @Test
    public void withoutAPayPasswordRegPaySetsOneAndWantsItTwice() throws Exception {
        logIn("carol", "carol123");
        Reg_pay set = Robolectric.buildActivity(Reg_pay.class).setup().get();
        assertEquals("设置支付密码", text(set, R.id.tv_pay_pwd_title));
        // The set form hides the old-password row and the forgot link and shows a hint. Submitting
        // with the confirmation still empty counts as a mismatch.
        assertEquals(View.GONE, set.findViewById(R.id.layout_oldpassword).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.pay_rechange).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_toast).getVisibility());
        type(set, R.id.pay_phone_pwd, "first1");
        tap(set, R.id.pay_phone);
        assertEquals("输入密码不相同，请检查密码", toast());
        type(set, R.id.et_pay_confirm_pwd, "first1");
        tap(set, R.id.pay_phone);
        toasted("支付密码设置成功");
        assertEquals("first1", user("carol").getString("pay_password"));
    }

    @Test
    public void aForgottenPayPasswordIsResetBySms() throws Exception {
        logIn("alice", "abc123");
        Reg_pay change = Robolectric.buildActivity(Reg_pay.class).setup().get();
        // The forgot link on the change form opens ForgetPayPw. That screen relabels the reset
        // button and hides the username row, so only a phone is typed.
        tap(change, R.id.pay_rechange);
        ForgetPayPw forget = opened(ForgetPayPw.class);
        assertEquals("重置支付密码", text(forget, R.id.register_phone_login));
        assertEquals(View.GONE, forget.findViewById(R.id.username).getVisibility());
        type(forget, R.id.edit_phone_user, "13800000001");
        requestCode(forget, R.id.btn_reister_getphone_yzm);
        toasted("验证码正在获取中，请注意查收");
        String code = sms("13800000001", "forgetpaypw");
        type(forget, R.id.edit_phone_pwd, "reset789");
        // Picks a wrong code that can never match the issued one: 222222 if the issued code
        // happens to be 111111, otherwise 111111.
        type(forget, R.id.edit_reister_phone_yzm, code.equals("111111") ? "222222" : "111111");
        tap(forget, R.id.register_phone);
        toasted("验证码错误");
        type(forget, R.id.edit_reister_phone_yzm, code);
        tap(forget, R.id.register_phone);
        opened(MainTabActivity.class);
        assertEquals("reset789", user("alice").getString("pay_password"));

        // a code request answered with a status other than 200
        server.replace("/index.php/Sms/Verification", request -> Response.json(201, new JSONObject().put("success", 0)));
        forget = Robolectric.buildActivity(ForgetPayPw.class).setup().get();
        type(forget, R.id.edit_phone_user, "13800000001");
        requestCode(forget, R.id.btn_reister_getphone_yzm);
        // After the verification route is replaced with a 201 reply, the error toast ends with
        // that status, 201; a 200 reply would not reach this branch.
        toasted("服务器MM和程序员GG私奔去了，万家感觉萌萌哒201");
    }
}
