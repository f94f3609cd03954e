package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The stand-in's pay endpoints: the cafés' PCs and the QR code each shows (stubs/server/pay.json), purchase
 * QR codes, going online with prepaid points (frozen until log off), topping up and logging off, the last
 * online order, the PHP User/all, and WeChat prepay data for a top-up.
 * An online order is otype 0 with condition 2 while the user is online and 3 once logged off, "extra" names
 * the PC; its amount is what is frozen for it, and at log off the time since it was opened is charged at the
 * café's price per hour.
 */
public final class PayApi {
    private PayApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        server.route("/api/user.lastqrcode", request -> {
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Backend.fail(-1, "请先登录");
            }
            JSONObject order = lastOnline(backend, user);
            JSONObject answer = new JSONObject().put("success", 0).put("total", order == null ? 0 : 1);
            return Response.json(order == null ? answer : answer.put("data", brief(order)));
        });

        server.route("/index.php/Order/lastQROrder", request -> {
            JSONObject user = backend.userOf(request);
            JSONObject order = user == null ? null : lastOnline(backend, user);
            if (order == null) {
                return Backend.fail(-1, user == null ? "请先登录" : "没有上机订单");
            }
            return Response.json(new JSONObject().put("success", 0).put("data", brief(order)));
        });

        // the PHP one: flags as the strings "true"/"false"
        server.route("/index.php/User/all", request -> {
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Response.json(new JSONObject().put("success", "false").put("message", "请先登录"));
            }
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"username", "nickname", "tel", "amount", "frozen_amount", "points", "level"}) {
                profile.put(key, user.opt(key));
            }
            return Response.json(new JSONObject().put("success", "true")
                    .put("has_pay_password", String.valueOf(!user.optString("pay_password").isEmpty()))
                    .put("has_tel", String.valueOf(!user.optString("tel").isEmpty()))
                    .put("has_idno", String.valueOf(!user.optString("IDNO").isEmpty()))
                    .put("profile", profile));
        });

        server.route("/api/qr.dec", request -> decode(backend, request));
        server.route("/api/user.brprepay", request -> prepay(backend, request.json()));
        server.route("/api/user.braddmoney", request -> addMoney(backend, request.json()));
        server.route("/api/wxpay.pay", request -> weChatPrepay(backend, request.json()));
    }

    /** qr.dec: what a QR key stands for, a café's PC or a purchase (an order made on its first scan). */
    private static Response decode(Backend backend, Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject user = backend.userOf(request);
        if (user == null) {
            return Response.json(401, new JSONObject().put("message", "请先登录"));
        }
        String key = body.optString("key");
        JSONObject data = backend.data("pay");
        JSONArray cafes = data.getJSONArray("cafes");
        for (int i = 0; i < cafes.length(); i++) {
            JSONObject cafe = cafes.getJSONObject(i);
            JSONObject pcs = cafe.getJSONObject("pcs");
            for (Iterator<String> it = pcs.keys(); it.hasNext(); ) {
                String pc = it.next();
                if (key(pcs.getString(pc)).equals(key)) {
                    return Response.json(new JSONObject().put("success", 0).put("TYPE", "PC")
                            .put("WXID", cafe.getString("WXID")).put("pcNO", pc).put("CAFE", cafeName(backend, cafe)));
                }
            }
        }
        JSONArray purchases = data.getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            if (!key(purchase.getString("qr")).equals(key)) {
                continue;
            }
            synchronized (backend) {
                JSONObject order = backend.order(purchase.optString("oid"));
                if (order == null) {
                    JSONObject cafe = cafe(data, purchase.getString("WXID"));
                    order = backend.newOrder(user, backend.merchant(cafe.getInt("mid")), purchase.getInt("amount"), 1, "pay");
                    purchase.put("oid", order.getString("oid"));
                } else if (order.getInt("uid") != user.getInt("id") || order.getInt("condition") > 2) {
                    break;
                }
                return Response.json(new JSONObject().put("success", 0).put("TYPE", "BUY")
                        .put("AMOUNT", order.getInt("amount")).put("OID", order.getString("oid"))
                        .put("CAFE", order.getString("merchant_name")).put("DESC", purchase.getString("desc")));
            }
        }
        return Response.json(401, new JSONObject().put("message", "二维码失效"));
    }

    /** user.brprepay: goes online at a café's PC, freezing the prepaid points. */
    private static Response prepay(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-1, "登录超时，请重新登录");
        }
        JSONObject data = backend.data("pay");
        JSONObject cafe = cafe(data, body.optString("cafe_id"));
        String pc = body.optString("PCNO");
        if (cafe == null || !cafe.getJSONObject("pcs").has(pc)
                || !key(cafe.getJSONObject("pcs").getString(pc)).equals(body.optString("key"))) {
            return Backend.fail(-1, "二维码失效");
        }
        JSONObject merchant = backend.merchant(cafe.getInt("mid"));
        if (merchant == null) {
            return Backend.fail(-4, cafeName(backend, cafe) + "未加盟万家");
        }
        if (cafe.optBoolean("suspended")) {
            return Backend.fail(-7, merchant.getString("merchant_name") + "暂停上机服务，请选择附近的网吧");
        }
        synchronized (backend) {
            JSONObject last = lastOnline(backend, user);
            if (last != null && last.getInt("condition") == 2) {
                return Backend.fail(-1, "您正在" + last.getString("merchant_name") + "上机，请先下机");
            }
            int amount = body.optInt("amount");
            Response refused = checkPayment(data, user, amount, body);
            if (refused != null) {
                return refused;
            }
            JSONObject order = backend.newOrder(user, merchant, amount, 0, "pay")
                    .put("condition", 2).put("WXID", cafe.getString("WXID")).put("extra", pc)
                    .put("price", cafe.getInt("price"));
            user.put("frozen_amount", user.optInt("frozen_amount") + amount);
            return Response.json(new JSONObject().put("success", 0).put("message", "上机成功，已冻结" + amount + "点")
                    .put("order_id", order.getString("oid")).put("merchant_name", order.getString("merchant_name")));
        }
    }

    /** user.braddmoney: operation 0 tops an online order up, operation 1 logs off and settles it. */
    private static Response addMoney(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-1, "登录超时，请重新登录");
        }
        synchronized (backend) {
            JSONObject order = backend.order(body.optString("order_id"));
            if (order == null || order.getInt("uid") != user.getInt("id") || order.getInt("otype") != 0) {
                return Backend.fail(-4, "订单不存在");
            }
            if (order.getInt("condition") != 2) {
                return Backend.fail(-5, "您已下机");
            }
            if (body.optInt("operation") == 0) {
                int amount = body.optInt("amount");
                Response refused = checkPayment(backend.data("pay"), user, amount, body);
                if (refused != null) {
                    return refused;
                }
                order.put("amount", order.getInt("amount") + amount);
                user.put("frozen_amount", user.optInt("frozen_amount") + amount);
                return Backend.ok("续费成功");
            }
            long seconds = Math.max(1, Backend.now() - order.getLong("datetime"));
            int cost = (int) Math.min(order.getInt("amount"), (seconds * order.optInt("price") + 3599) / 3600);
            user.put("frozen_amount", user.optInt("frozen_amount") - order.getInt("amount"));
            user.put("amount", user.getInt("amount") - cost);
            order.put("amount", cost).put("condition", 3).put("datetime", Backend.now());
            return Backend.ok("下机成功，本次消费" + cost + "点");
        }
    }

    /** The amount must be positive and available; above the limit it needs the pay password. */
    private static Response checkPayment(JSONObject data, JSONObject user, int amount, JSONObject body) throws Exception {
        if (amount <= 0) {
            return Backend.fail(-1, "请输入正确的点数");
        }
        if (Backend.available(user) < amount) {
            return Backend.fail(-8, "余额不足");
        }
        String password = body.optString("password");
        if (password.isEmpty() && amount > data.getInt("password_free_limit")) {
            return Backend.fail(-10, "支付点数大于系统规定金额，请输入密码");
        }
        if (!password.isEmpty() && !password.equals(user.optString("pay_password"))) {
            return Backend.fail(-3, "支付密码错误");
        }
        return null;
    }

    /** wxpay.pay: an unpaid top-up order and the signed prepay data WeChat would be asked to pay it with. */
    private static Response weChatPrepay(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-1, "请先登录");
        }
        if (body.optInt("amount") <= 0) {
            return Backend.fail(-1, "请输入正确的点数");
        }
        JSONObject order = backend.newOrder(user, null, body.getInt("amount"), 3, "wxpay").put("in", 1);
        JSONObject wx = backend.data("pay").getJSONObject("wxpay");
        // The prepay id is made up here as "wx" plus the order id, while in WeChat Pay a prepay id
        // comes back from WeChat's unified order call.
        JSONObject prepay = new JSONObject().put("appid", wx.getString("appid"))
                .put("partnerid", wx.getString("partnerid")).put("prepayid", "wx" + order.getString("oid"))
                .put("package", "Sign=WXPay").put("noncestr", backend.hex(8))
                .put("timestamp", String.valueOf(Backend.now()));
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            text.append(name).append('=').append(prepay.getString(name)).append('&');
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                text.append("key=").append(wx.getString("key")).toString().getBytes(StandardCharsets.UTF_8));
        prepay.put("sign", String.format("%032x", new BigInteger(1, md5)).toUpperCase(Locale.ROOT));
        return Response.json(new JSONObject().put("success", 0).put("data", prepay));
    }

    /** The user's last online order, whether still online or not; null when there is none. */
    private static JSONObject lastOnline(Backend backend, JSONObject user) {
        synchronized (backend) {
            for (int i = backend.orders.size() - 1; i >= 0; i--) {
                JSONObject order = backend.orders.get(i);
                if (order.optInt("uid") == user.optInt("id") && order.optInt("otype") == 0) {
                    return order;
                }
            }
        }
        return null;
    }

    private static JSONObject brief(JSONObject order) throws Exception {
        return new JSONObject().put("oid", order.getString("oid")).put("mid", order.getInt("mid"))
                .put("merchant_name", order.getString("merchant_name")).put("amount", order.getInt("amount"))
                .put("condition", order.getInt("condition")).put("extra", order.optString("extra"));
    }

    private static JSONObject cafe(JSONObject data, String id) throws Exception {
        JSONArray cafes = data.getJSONArray("cafes");
        for (int i = 0; i < cafes.length(); i++) {
            if (cafes.getJSONObject(i).getString("WXID").equals(id)) {
                return cafes.getJSONObject(i);
            }
        }
        return null;
    }

    private static String cafeName(Backend backend, JSONObject cafe) {
        JSONObject merchant = backend.merchant(cafe.optInt("mid"));
        return merchant == null ? cafe.optString("name") : merchant.optString("merchant_name");
    }

    /** A QR code's key: the text after its first "?", as the app sends it. */
    private static String key(String qr) {
        return qr.substring(qr.indexOf('?') + 1);
    }

    /** The picture of a QR code with this text, as a café PC's screen or a counter shows it: a PNG file. */
    public static File picture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
