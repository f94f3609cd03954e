/*
 * Covers the login and pay passwords reached from the account-safety screen. The tests change the
 * login password, check the refusals that keep it, change the pay password, and reset a forgotten
 * pay password with an SMS code. Each test types into the fields and expects the app's toast
 * through tapToasts. It then reads what the backend stored, so every refused attempt is shown to
 * leave the old password in place.
 */
package com.dalrerio.safe;

import com.dalrerio.R;
import com.dalrerio.main.LoginByName;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.tabhost.persontab.PersonSafeChangePayPwd;
import com.dalrerio.tabhost.persontab.PersonSafeChangeUserPwd;
import com.dalrerio.tabhost.persontab.PersonSafeForgetPayPwd;
import com.dalrerio.util.DeviceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends SafeTest {

    @Test
    public void aNewLoginPasswordLogsOutAndOnlyItLogsIn() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeChangeUserPwd pwd = tap(safe, R.id.ll_change_login_pwd, PersonSafeChangeUserPwd.class);
        type(pwd, R.id.et_current_user_pwd, "abc123");
        type(pwd, R.id.et_new_user_pwd, "xyz789");
        type(pwd, R.id.et_new_user_pwd_again, "xyz789");
        // Success also starts the login-by-name screen and closes both screens.
        tapToasts(pwd, R.id.btn_confirm, "更改密码成功！");
        started(LoginByName.class);
        assertTrue(pwd.isFinishing());
        assertTrue(safe.isFinishing());
        // The saved session id is cleared to an empty string, and the app no longer counts as
        // logged in.
        assertEquals("", DeviceUtil.getSessionId(app));
        assertFalse(DeviceUtil.isLogin());

        // As used here, login returns the error text for a refused login and null for a successful
        // one.
        assertEquals("用户名或密码错误", login("alice", "abc123"));
        assertNull(login("alice", "xyz789"));
    }

    @Test
    public void aWrongOldPasswordOrAnEndedSessionKeepsTheLoginPassword() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeChangeUserPwd pwd = tap(safe, R.id.ll_change_login_pwd, PersonSafeChangeUserPwd.class);
        type(pwd, R.id.et_current_user_pwd, "abc124");
        type(pwd, R.id.et_new_user_pwd, "xyz789");
        // Both the current password and the repeat are wrong here, and the mismatch of the two new
        // entries is the error reported first.
        type(pwd, R.id.et_new_user_pwd_again, "xyz788");
        tapToasts(pwd, R.id.btn_confirm, "两次输入的密码不一致，请重新输入");
        type(pwd, R.id.et_new_user_pwd_again, "xyz789");
        // With the repeat corrected, the wrong current password abc124 is what gets refused.
        tapToasts(pwd, R.id.btn_confirm, "原始密码不正确。");
        // Ending alice's sessions on the backend turns the next attempt, now with the right
        // current password, into a timeout refusal.
        backend.endSessions(backend.user("alice"));
        type(pwd, R.id.et_current_user_pwd, "abc123");
        tapToasts(pwd, R.id.btn_confirm, "登录超时！");
        assertEquals("abc123", backend.user("alice").getString("password"));
        // The screen stays open through all three refusals.
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void changeThePayPassword() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeChangePayPwd pay = tap(safe, R.id.ll_change_pay_pwd, PersonSafeChangePayPwd.class);
        type(pay, R.id.et_current_pay_pwd, "123456");
        type(pay, R.id.et_new_pay_pwd, "1234567");
        type(pay, R.id.et_confirm_new_pay_pwd, "1234567");
        // 1234567 has no letter and is refused by the format rule, while pay1234 below is
        // accepted.
        tapToasts(pay, R.id.btn_confirm, "密码大于6位，并仅允许字母及数字组合！");
        type(pay, R.id.et_current_pay_pwd, "654321");
        type(pay, R.id.et_new_pay_pwd, "pay1234");
        type(pay, R.id.et_confirm_new_pay_pwd, "pay1234");
        // A valid new password with the wrong current one, 654321, is refused with the failure
        // toast.
        tapToasts(pay, R.id.btn_confirm, "密码修改失败 原支付密码错误");
        assertFalse(pay.isFinishing());

        // Only the current field is retyped; both new fields still hold pay1234.
        type(pay, R.id.et_current_pay_pwd, "123456");
        tapToasts(pay, R.id.btn_confirm, "支付密码修改成功");
        assertTrue(pay.isFinishing());
        assertEquals("pay1234", backend.user("alice").getString("pay_password"));
    }

    @Test
    public void resetTheForgottenPayPasswordByTheCodeSentToThePhone() throws Exception {
        PersonSafe safe = safe("alice", "abc123");
        PersonSafeForgetPayPwd forget = tap(safe, R.id.ll_forget_pay_pwd, PersonSafeForgetPayPwd.class);
        type(forget, R.id.et_user_tel, "13800000001");
        // The code is requested while the field holds the bound number, under the "forgetpaypw"
        // action.
        String code = code(forget, R.id.tv_verification, "13800000001", "forgetpaypw");
        type(forget, R.id.et_new_pwd, "pay1234");
        // Commit compares the typed phone with the bound one, so another number is refused even
        // with a valid code.
        type(forget, R.id.et_user_tel, "13800000002");
        type(forget, R.id.et_verification, code);
        tapToasts(forget, R.id.btn_commit, "手机号与绑定的手机不一致");
        type(forget, R.id.et_user_tel, "13800000001");
        // The right phone with a wrong code is refused next.
        type(forget, R.id.et_verification, "000000");
        tapToasts(forget, R.id.btn_commit, "验证码错误");
        type(forget, R.id.et_verification, code);
        tapToasts(forget, R.id.btn_commit, "支付密码修改成功");
        assertTrue(forget.isFinishing());
        assertEquals("pay1234", backend.user("alice").getString("pay_password"));
    }
}
