package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's state, kept in memory and seeded from stubs/server/data.json (users, merchants,
 * orders, messages, ads, the update record) and from each area's own stubs/server/&lt;name&gt;.json.
 * Users, merchants, orders and messages are JSON objects whose keys are the ones the app reads.
 */
public final class Backend {
    /** Seconds a login session lives. */
    public static final int LIFE_TIME = 7 * 24 * 3600;
    private static final File DATA_DIR = new File(System.getProperty("user.dir"), "stubs/server");

    /** Called when an order is paid through user.buy. */
    public interface PaidListener {
        void paid(JSONObject order) throws Exception;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> areaData = new HashMap<>();
    private final List<PaidListener> paidListeners = new ArrayList<>();

    public JSONObject update;
    public JSONObject ads;
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> merchants = new ArrayList<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> messages = new ArrayList<>();
    /** Crash reports the Testin agent sent, as posted. */
    public final List<String> crashes = new ArrayList<>();

    synchronized void reset() throws IOException, JSONException {
        JSONObject data = load("data");
        update = data.getJSONObject("update");
        ads = data.getJSONObject("ads");
        fill(users, data.getJSONArray("users"));
        fill(merchants, data.getJSONArray("merchants"));
        fill(orders, data.getJSONArray("orders"));
        fill(messages, data.getJSONArray("messages"));
        crashes.clear();
        sessions.clear();
        smsCodes.clear();
        areaData.clear();
    }

    private static void fill(List<JSONObject> list, JSONArray array) throws JSONException {
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    static JSONObject load(String name) throws IOException, JSONException {
        try (InputStream in = new FileInputStream(new File(DATA_DIR, name + ".json"))) {
            return new JSONObject(new String(StandIn.readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** An area's own seed data, stubs/server/&lt;name&gt;.json, loaded fresh after each reset. */
    public synchronized JSONObject data(String name) throws IOException, JSONException {
        JSONObject data = areaData.get(name);
        if (data == null) {
            data = load(name);
            areaData.put(name, data);
        }
        return data;
    }

    public void onPaid(PaidListener listener) {
        paidListeners.add(listener);
    }

    void paid(JSONObject order) throws Exception {
        for (PaidListener listener : paidListeners) {
            listener.paid(order);
        }
    }

    // ---- users and sessions

    public synchronized JSONObject user(String usernameOrTel) {
        for (JSONObject user : users) {
            if (usernameOrTel != null && (usernameOrTel.equals(user.optString("username"))
                    || usernameOrTel.equals(user.optString("tel")))) {
                return user;
            }
        }
        return null;
    }

    public synchronized JSONObject userById(int id) {
        for (JSONObject user : users) {
            if (user.optInt("id") == id) {
                return user;
            }
        }
        return null;
    }

    /** The user of a session id, or null when it is missing or unknown. */
    public synchronized JSONObject userBySession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** The user whose session the request's JSON body names in "session_id". */
    public JSONObject userOf(Request request) {
        return userBySession(request.json().optString("session_id", null));
    }

    public synchronized String newSession(JSONObject user) {
        String id = hex(16);
        sessions.put(id, user);
        return id;
    }

    public synchronized void endSessions(JSONObject user) {
        sessions.values().removeIf(u -> u == user);
    }

    public synchronized JSONObject addUser(JSONObject user) throws JSONException {
        int id = 1;
        for (JSONObject u : users) {
            id = Math.max(id, u.optInt("id") + 1);
        }
        user.put("id", id).put("createtime", now());
        users.add(user);
        return user;
    }

    /** Points the user can spend: the balance less what is frozen. */
    public static int available(JSONObject user) {
        return user.optInt("amount") - user.optInt("frozen_amount");
    }

    // ---- SMS codes: kept per phone and action, "sent" by printing them

    public synchronized String sendSms(String phone, String action) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone + "|" + action, code);
        System.out.println("[stand-in] SMS to " + phone + " (" + action + "): " + code);
        return code;
    }

    /** The code last sent to this phone for this action, as the user would read it. */
    public synchronized String smsCode(String phone, String action) {
        return smsCodes.get(phone + "|" + action);
    }

    /** Checks a code and uses it up when it matches. */
    public synchronized boolean checkSms(String phone, String action, String code) {
        String key = phone + "|" + action;
        if (code != null && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    // ---- merchants and orders

    public synchronized JSONObject merchant(int id) {
        for (JSONObject merchant : merchants) {
            if (merchant.optInt("id") == id) {
                return merchant;
            }
        }
        return null;
    }

    public synchronized JSONObject order(String oid) {
        for (JSONObject order : orders) {
            if (order.optString("oid").equals(oid)) {
                return order;
            }
        }
        return null;
    }

    /**
     * A new unpaid order (condition 1) of the user at a merchant; otype as the wallet shows it
     * (0 上网, 1 商品, 2 提现, 3 充值, 6 红包), kind names the area that handles its payment.
     */
    public synchronized JSONObject newOrder(JSONObject user, JSONObject merchant, int amount, int otype, String kind)
            throws JSONException {
        JSONObject order = new JSONObject()
                .put("oid", String.valueOf(System.currentTimeMillis()) + (100 + random.nextInt(900)))
                .put("uid", user.getInt("id"))
                .put("mid", merchant == null ? 0 : merchant.getInt("id"))
                .put("merchant_name", merchant == null ? "万家" : merchant.getString("merchant_name"))
                .put("amount", amount)
                .put("condition", 1)
                .put("otype", otype)
                .put("in", 0)
                .put("kind", kind)
                .put("datetime", now());
        orders.add(order);
        return order;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    // ---- answers

    public static Response ok(String message) throws JSONException {
        return Response.json(new JSONObject().put("success", 0).put("message", message));
    }

    public static Response fail(int code, String message) throws JSONException {
        return Response.json(new JSONObject().put("success", code).put("message", message));
    }
}
