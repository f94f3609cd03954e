package standin;

import org.json.JSONObject;

/**
 * The stand-in's account endpoints: binding a phone (User/bindTEL), setting, changing and resetting the pay
 * password (User/setPayPWD) and resetting a forgotten login password by SMS (User/forgetPwd). Every change
 * is checked against the session, the old password or the SMS code kept for the phone.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        server.route("/index.php/User/bindTEL", request -> bindTel(backend, request.json()));
        server.route("/index.php/User/setPayPWD", request -> setPayPwd(backend, request.json()));
        server.route("/index.php/User/forgetPwd", request -> forgetPwd(backend, request.json()));
    }

    /**
     * Binds the phone {tel, code} to the session's user. Changing a bound phone also proves the old one,
     * by its code (old_tel, old_code) or by the user's ID number and real name (IDNO, realname).
     */
    private static Response bindTel(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-4, "登录已过期，请重新登录");
        }
        String tel = body.optString("tel");
        boolean rebinding = body.has("old_tel") || body.has("IDNO");
        // both phones' codes are checked before either is used up
        if (body.has("old_tel") && !(body.getString("old_tel").equals(user.optString("tel"))
                && body.optString("old_code").equals(backend.smsCode(body.getString("old_tel"), "unbind")))) {
            return Backend.fail(-6, "原手机验证失败");
        }
        if (body.has("IDNO") && !(body.getString("IDNO").equals(user.optString("IDNO"))
                && body.optString("realname").equals(user.optString("realname")))) {
            return Backend.fail(-6, "姓名或身份证号不正确");
        }
        if (!backend.checkSms(tel, rebinding ? "rebinding" : "binding", body.optString("code", null))) {
            return Backend.fail(-7, "验证码错误");
        }
        if (body.has("old_tel")) {
            backend.checkSms(body.getString("old_tel"), "unbind", body.getString("old_code"));
        }
        JSONObject owner = backend.user(tel);
        if (owner != null && owner != user) {
            return Backend.fail(-8, "该手机已经绑定过账号");
        }
        user.put("tel", tel);
        return Backend.ok("手机绑定成功");
    }

    /**
     * Sets the session's pay password: the first one freely, a new one with the old one (old_password),
     * or a forgotten one with the SMS code sent to the user's phone (tel, code).
     */
    private static Response setPayPwd(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-4, "登录已过期，请重新登录");
        }
        String password = body.optString("pay_password");
        if (password.isEmpty()) {
            return Backend.fail(-2, "支付密码不能为空");
        }
        if (body.has("code")) {
            if (!body.optString("tel").equals(user.optString("tel"))) {
                return Backend.fail(-6, "手机号与绑定的手机不一致");
            }
            if (!backend.checkSms(user.getString("tel"), "forgetpaypw", body.getString("code"))) {
                return Backend.fail(-7, "验证码错误");
            }
        } else if (!user.optString("pay_password").isEmpty()
                && !user.optString("pay_password").equals(body.optString("old_password"))) {
            return Backend.fail(-3, "原支付密码错误");
        }
        boolean changed = !user.optString("pay_password").isEmpty();
        user.put("pay_password", password);
        return Backend.ok(changed ? "支付密码修改成功" : "支付密码设置成功");
    }

    /** Resets the login password of {username} whose bound phone {tel} got the SMS code; ends its sessions. */
    private static Response forgetPwd(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.user(body.optString("username", null));
        if (user == null) {
            return Backend.fail(-1, "用户不存在");
        }
        String tel = body.optString("tel");
        if (!tel.equals(user.optString("tel"))) {
            return Backend.fail(-6, "手机号与绑定的手机不一致");
        }
        if (!backend.checkSms(tel, "forgetpw", body.optString("code", null))) {
            return Backend.fail(-7, "验证码错误");
        }
        if (body.optString("password").isEmpty()) {
            return Backend.fail(-2, "密码不能为空");
        }
        user.put("password", body.getString("password"));
        backend.endSessions(user);
        return Backend.ok("密码已重置，请用新密码登录");
    }
}
