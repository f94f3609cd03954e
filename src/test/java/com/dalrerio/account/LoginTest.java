/*
 * Drives the login screens end to end against the test backend. Each test picks name or phone
 * login on UserLogin, types into the fields and taps the buttons, then checks the screen that
 * opens, the toasts, the stored user and the requests sent. A successful login ends on
 * MainTabActivity with DeviceUtil reporting a logged-in user. An account logging in from a device
 * the server does not know goes through LoginVerify with an SMS code first.
 */
package com.dalrerio.account;

import com.dalrerio.AppTest;
import android.content.Intent;

import com.dalrerio.R;
import com.dalrerio.info.UserInfo;
import com.dalrerio.main.LoginByName;
import com.dalrerio.main.LoginByTel;
import com.dalrerio.main.LoginVerify;
import com.dalrerio.main.UserLogin;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Starting from the chooser also checks that its button opens the name login screen.
     */
    private LoginByName loginByName() throws Exception {
        UserLogin chooser = Robolectric.buildActivity(UserLogin.class).setup().get();
        tap(chooser, R.id.btn_login_by_name);
        return opened(LoginByName.class);
    }

    private void logInByName(LoginByName screen, String name, String password) {
        type(screen, R.id.et_user_account, name);
        type(screen, R.id.et_user_pwd, password);
        tap(screen, R.id.btn_login);
    }

    @Test
    public void logInByNameOpensTheMainTabsWithTheUserLoaded() throws Exception {
        // Seeds one message for the user with uid 1, so the loaded user and the badge broadcast
        // both show one new message.
        backend.messages.add(new JSONObject().put("uid", 1).put("clicked", 0));
        LoginByName screen = loginByName();
        logInByName(screen, "alice", "abc123");
        opened(MainTabActivity.class);
        assertTrue(screen.isFinishing());
        assertTrue(DeviceUtil.isLogin());
        UserInfo user = DeviceUtil.getUserInfo();
        assertEquals("alice", user.getUserAccount());
        assertEquals(100, user.getAmount());
        assertTrue(user.isHasTel());
        assertTrue(user.isHasPayPwd());
        assertFalse(user.isHasIDNum());
        assertEquals(1, user.getNewMsg());
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        // The session id kept in the user must match the one DeviceUtil stores for the app.
        assertEquals(DeviceUtil.getSessionId(app), user.getSessionId());
        Request login = server.requests().get(0);
        assertEquals("/api/user.login", login.path);
        // The login request is the first one sent, and it carries this device's UUID in its dev
        // field.
        assertEquals(DeviceUtil.getDeviceUUID(app), login.json().getString("dev"));
    }

    @Test
    public void emptyFieldsAreRefusedAndTheServerTellsWhatIsWrong() throws Exception {
        LoginByName screen = loginByName();
        logInByName(screen, "  ", "abc123");
        assertEquals("用户名不能为空", toast());
        logInByName(screen, "alice", "");
        assertEquals("密码不能为空", toast());
        assertTrue(server.requests().isEmpty());

        // With both fields filled, the server's errors arrive later as toasts, which is why
        // toasted waits instead of reading the toast at once.
        logInByName(screen, "alice", "abc124");
        toasted("用户名或密码错误");
        logInByName(screen, "nobody", "abc123");
        toasted("用户不存在");
        assertFalse(DeviceUtil.isLogin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aNewDeviceIsVerifiedWithTheCodeSentToTheUsersPhone() throws Exception {
        LoginByName screen = loginByName();
        logInByName(screen, "bob", "bob123");
        LoginVerify verify = opened(LoginVerify.class);
        assertEquals("您正在新设备上登录，请验证手机", toast());
        assertTrue(screen.isFinishing());
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0002", text(verify, R.id.tv_tel));
        assertFalse(DeviceUtil.isLogin());

        tap(verify, R.id.tv_verification);
        // The code is read from the backend, the way the user would read it from the SMS.
        type(verify, R.id.et_verification, sms("13800000002", "login"));
        tap(verify, R.id.btn_login);
        opened(MainTabActivity.class);
        assertEquals("bob", DeviceUtil.getUserInfo().getUserAccount());
        // the device is known now: the next login needs no code
        logIn("bob", "bob123");
    }

    @Test
    public void logInByPhoneWithTheSmsCode() throws Exception {
        UserLogin chooser = Robolectric.buildActivity(UserLogin.class).setup().get();
        tap(chooser, R.id.btn_login_by_tel);
        LoginByTel screen = opened(LoginByTel.class);
        type(screen, R.id.et_tel, "13800000001");
        tap(screen, R.id.tv_verification);
        String code = sms("13800000001", "login");
        toasted("验证码已发送，请注意查收");

        // Picks whichever of two codes differs from the real one, so this attempt is sure to fail.
        type(screen, R.id.et_verification, code.equals("111111") ? "222222" : "111111");
        tap(screen, R.id.btn_login);
        toasted("短信验证失败");
        assertFalse(DeviceUtil.isLogin());

        // Sending the real code after a failure still logs in: the first attempt does not use up
        // the code.
        type(screen, R.id.et_verification, code);
        tap(screen, R.id.btn_login);
        opened(MainTabActivity.class);
        assertEquals("alice", DeviceUtil.getUserInfo().getUserAccount());
        assertTrue(DeviceUtil.isLogin());
    }
}
