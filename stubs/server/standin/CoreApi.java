/*
 * Registers the server's shared routes, most of which read the request's JSON body and answer from
 * the one Backend the server holds. Web pages come from the "pages" object of data.json, every
 * image path returns one PNG file, and downloads are bytes built from their own path. Login
 * creates a session id that user.all and user.buy must then send as session_id. Paying locks the
 * backend so the order check and the debit happen together, then tells the listeners registered
 * with onPaid.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The stand-in's shared endpoints: web pages, the update record, ads, images and downloads, login and the user's data,
 * SMS codes, merchant details, and paying an order with the wallet (user.buy).
 */
final class CoreApi {
    private CoreApi() {
    }

    static void install(final StandIn server) throws Exception {
        final Backend backend = server.backend;

        // the web pages the app opens in its web views
        JSONObject pages = Backend.load("data").getJSONObject("pages");
        // Each key of "pages" is a route path, and each route captures its own html value.
        for (Iterator<String> paths = pages.keys(); paths.hasNext(); ) {
            String path = paths.next();
            final String html = pages.getString(path);
            server.route(path, request -> Response.html(html));
        }

        server.route("/data/update.json", request -> Response.json(backend.update));

        server.route("/index.php/AInf", request -> {
            // The body's "key" picks one array of ads; an unknown or missing key answers an empty
            // array rather than an error.
            JSONArray ads = backend.ads.optJSONArray(request.json().optString("key"));
            return Response.json(new JSONObject().put("success", 0).put("data", ads == null ? new JSONArray() : ads));
        });

        // One handler serves every image suffix, and the PNG is read from disk again on each
        // request.
        Handler image = request -> Response.bytes("image/png", image());
        for (String suffix : new String[]{".png", ".jpg", ".jpeg", ".gif"}) {
            server.routeSuffix(suffix, image);
        }

        // A downloadable file: its bytes are made from its path, as long as the record that names it says.
        server.routePrefix("/apk/", request -> Response.bytes("application/vnd.android.package-archive",
                fileBytes(request.path, backend.update.getInt("apk_size"))));

        server.route("/api/user.login", request -> login(backend, request.json()));
        server.route("/api/user.all", request -> userAll(backend, request.json()));
        server.route("/index.php/Sms/Verification", request -> {
            JSONObject body = request.json();
            String phone = body.optString("phone");
            // The phone must be 1 followed by ten digits; this endpoint answers success as a
            // boolean, unlike the numeric codes of the others.
            if (!phone.matches("1\\d{10}")) {
                return Response.json(new JSONObject().put("success", false).put("message", "手机号码格式不正确"));
            }
            // The action keys the code, so "reg", "login" and the rest are separate, and a new
            // send for the same phone and action replaces the earlier code.
            backend.sendSms(phone, body.optString("action"));
            return Response.json(new JSONObject().put("success", true).put("message", "验证码已发送，请注意查收"));
        });

        server.route("/index.php/Merchant/read", request -> {
            JSONObject merchant = backend.merchant(request.json().optInt("id"));
            if (merchant == null) {
                return Backend.fail(-1, "商家不存在");
            }
            // The merchant's "address" is answered under the name "m_address".
            return Response.json(new JSONObject().put("success", 0).put("data", new JSONObject()
                    .put("merchant_name", merchant.getString("merchant_name"))
                    .put("latitude", merchant.getDouble("latitude"))
                    .put("longitude", merchant.getDouble("longitude"))
                    .put("m_address", merchant.getString("address"))
                    .put("desc", merchant.optString("desc"))));
        });

        server.route("/api/user.buy", request -> buy(backend, request.json()));
    }

    /**
     * user.login: registration with {tel, password, code}, a login by name and password (a device the user
     * has not used needs the SMS code sent to the user's phone, "sms"), by name or phone and SMS code, or
     * by a saved session.
     */
    private static Response login(Backend backend, JSONObject body) throws Exception {
        // Without "dev" the device is the empty string, which is still recorded and compared.
        String dev = body.optString("dev");
        JSONObject user;
        if (body.has("tel") && body.has("code")) {
            String tel = body.getString("tel");
            // The "reg" code is checked, and used up, before the phone is checked as free.
            if (!backend.checkSms(tel, "reg", body.getString("code"))) {
                return Backend.fail(-7, "短信验证失败");
            }
            if (backend.user(tel) != null) {
                return Backend.fail(-8, "该手机已经绑定过账号");
            }
            // Username, tel and nickname all start as the phone, and the registering device
            // becomes the first known device.
            user = backend.addUser(new JSONObject().put("username", tel).put("tel", tel)
                    .put("password", body.getString("password")).put("nickname", tel)
                    .put("amount", 0).put("frozen_amount", 0).put("audit", 0).put("points", 0).put("level", 1)
                    .put("devices", new JSONArray().put(dev)));
            return session(backend, user, "注册成功");
        }
        if (body.has("session_id")) {
            // A saved session only needs to be known, and a fresh session id is issued while the
            // old one stays valid.
            user = backend.userBySession(body.getString("session_id"));
            if (user == null) {
                return Backend.fail(-1, "登录已过期，请重新登录");
            }
            return session(backend, user, "登录成功");
        }
        // The name may be a username or a bound phone.
        user = backend.user(body.optString("username", null));
        if (user == null) {
            return Backend.fail(-1, "用户不存在");
        }
        String sms = body.optString("sms", null);
        if (body.has("password")) {
            if (!body.getString("password").equals(user.optString("password"))) {
                return Backend.fail(-2, "用户名或密码错误");
            }
            JSONArray devices = user.optJSONArray("devices");
            if (devices == null) {
                devices = new JSONArray();
                user.put("devices", devices);
            }
            // A user with no recorded devices counts as known; with devices ["a"] and dev "b", the
            // login needs the "login" code or gets -20 with the phone to verify.
            boolean known = devices.length() == 0;
            for (int i = 0; i < devices.length(); i++) {
                known |= devices.getString(i).equals(dev);
            }
            if (!known && !backend.checkSms(user.optString("tel"), "login", sms)) {
                return Response.json(new JSONObject().put("success", -20).put("message", "您正在新设备上登录，请验证手机")
                        .put("tel", user.optString("tel")));
            }
        } else if (!backend.checkSms(user.optString("tel"), "login", sms)) {
            // Without a password the "login" code sent to the user's bound phone is the only
            // proof.
            return Backend.fail(-7, "短信验证失败");
        }
        JSONArray devices = user.optJSONArray("devices");
        if (devices == null) {
            user.put("devices", new JSONArray().put(dev));
        } else if (!devices.toString().contains("\"" + dev + "\"")) {
            devices.put(dev);
        }
        return session(backend, user, "登录成功");
    }

    private static Response session(Backend backend, JSONObject user, String message) throws Exception {
        // life-time is in seconds: 7 × 24 × 3600 = 604800.
        return Response.json(new JSONObject().put("success", 0).put("message", message)
                .put("session_id", backend.newSession(user)).put("life-time", Backend.LIFE_TIME));
    }

    /** user.all: the user's profile, flags and unread message count. */
    private static Response userAll(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-1, "登录已过期，请重新登录");
        }
        // Unread counts this user's messages whose "clicked" is 0 or missing.
        int unread = 0;
        for (JSONObject message : backend.messages) {
            if (message.optInt("uid") == user.getInt("id") && message.optInt("clicked") == 0) {
                unread++;
            }
        }
        JSONObject profile = new JSONObject();
        // Text fields missing on the user are answered as "", and the numeric ones below as 0.
        for (String key : new String[]{"IDNO", "email", "username", "realname", "tel", "nickname", "sex", "avatar",
                "address", "reg_mid"}) {
            profile.put(key, user.optString(key));
        }
        for (String key : new String[]{"age", "amount", "id", "frozen_amount", "createtime", "audit", "points", "level"}) {
            profile.put(key, user.optLong(key));
        }
        return Response.json(new JSONObject().put("success", 0).put("message", "")
                .put("msg_num", unread)
                .put("has_tel", !user.optString("tel").isEmpty())
                .put("has_idno", !user.optString("IDNO").isEmpty())
                .put("has_pay_password", !user.optString("pay_password").isEmpty())
                .put("profile", profile));
    }

    /** user.buy: pays one of the user's unpaid orders from the wallet with the pay password. */
    private static Response buy(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-1, "登录超时，请重新登录");
        }
        // Both pay-password checks come before any order lookup, so a wrong password never reveals
        // whether an order exists.
        if (user.optString("pay_password").isEmpty()) {
            return Backend.fail(-9, "请先设置支付密码");
        }
        if (!user.optString("pay_password").equals(body.optString("pay_password"))) {
            return Backend.fail(-3, "支付密码错误");
        }
        // This locks the same monitor as Backend's synchronized methods, so two payments of one
        // order cannot both pass the condition check.
        synchronized (backend) {
            JSONObject order = backend.order(body.optString("order_id"));
            if (order == null || order.getInt("uid") != user.getInt("id")) {
                return Backend.fail(-4, "订单不存在");
            }
            // New orders have condition 1 and paying sets 3; anything above 2 is refused.
            if (order.getInt("condition") > 2) {
                return Backend.fail(-5, "订单已支付或已关闭");
            }
            // The amount sent must equal the order's amount exactly; a missing amount reads as 0.
            int amount = body.optInt("amount");
            if (amount != order.getInt("amount")) {
                return Backend.fail(-6, "支付金额与订单不符");
            }
            // The spendable sum is the balance less the frozen part: with amount 500, frozen 200
            // and an order of 400, 300 < 400 gives -2.
            if (Backend.available(user) < amount) {
                return Backend.fail(-2, "余额不足");
            }
            // Only the balance drops; frozen_amount is left as it was.
            user.put("amount", user.getInt("amount") - amount);
            order.put("condition", 3).put("datetime", Backend.now());
            // Listeners run while the lock is still held, after the balance and the order have
            // changed.
            backend.paid(order);
        }
        return Backend.ok("支付成功");
    }

    private static byte[] image() throws Exception {
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/image.png"))) {
            return StandIn.readAll(in);
        }
    }

    /**
     * The path's UTF-8 bytes repeat to fill size bytes: "/apk/a" (6 bytes) with size 10 gives its
     * bytes 0 to 5 then 0 to 3, and size 0 gives an empty array.
     */
    static byte[] fileBytes(String path, int size) {
        byte[] seed = path.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = seed[i % seed.length];
        }
        return data;
    }
}
