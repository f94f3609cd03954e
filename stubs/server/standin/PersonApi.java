package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's endpoints of the Person tab: the user's wallet records (Order/appList) and closing an
 * unpaid order, the message list with a page per message that a POST marks read, and the level table
 * (stubs/server/person.json).
 */
final class PersonApi {
    private static final String MESSAGE_PAGE = "/index.php/Msg/show/id/";

    private PersonApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        // {in: "0"|"1"}: the settled records (done or closed) paid out or taken in; {nopay: "true"}: the open ones
        server.route("/index.php/Order/appList", request -> {
            JSONObject body = request.json();
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Backend.fail(-1, "登录超时，请重新登录");
            }
            boolean open = body.optBoolean("nopay");
            int in = body.optInt("in");
            List<JSONObject> list = new ArrayList<>();
            synchronized (backend) {
                for (JSONObject order : backend.orders) {
                    if (order.optInt("uid") != user.getInt("id")) {
                        continue;
                    }
                    boolean settled = order.getInt("condition") >= 3;
                    if (open ? !settled : settled && order.optInt("in") == in) {
                        list.add(order);
                    }
                }
            }
            list.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
            JSONArray data = new JSONArray();
            for (JSONObject order : list) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"oid", "merchant_name", "condition", "amount", "datetime", "otype"}) {
                    row.put(key, order.get(key));
                }
                data.put(row);
            }
            return Response.json(new JSONObject().put("success", 0).put("data", data));
        });

        server.route("/index.php/Order/close", request -> {
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Backend.fail(-1, "登录超时，请重新登录");
            }
            synchronized (backend) {
                JSONObject order = backend.order(request.json().optString("oid"));
                if (order == null || order.getInt("uid") != user.getInt("id")) {
                    return Backend.fail(-4, "订单不存在");
                }
                if (order.getInt("condition") >= 3) {
                    return Backend.fail(-5, order.getInt("condition") == 3 ? "订单已成交，无法取消" : "订单已关闭");
                }
                order.put("condition", 4);
            }
            return Backend.ok("订单已取消");
        });

        server.route("/index.php/Msg/appList", request -> {
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Backend.fail(-1, "登录超时，请重新登录");
            }
            List<JSONObject> list = new ArrayList<>();
            synchronized (backend) {
                for (JSONObject message : backend.messages) {
                    if (message.optInt("uid") == user.getInt("id")) {
                        list.add(message);
                    }
                }
            }
            list.sort((a, b) -> Long.compare(b.optLong("datetime"), a.optLong("datetime")));
            JSONArray data = new JSONArray();
            for (JSONObject message : list) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "cat_name", "title", "content", "ico", "datetime", "clicked"}) {
                    row.put(key, message.get(key));
                }
                String page = "https://" + request.host + MESSAGE_PAGE + message.get("id");
                data.put(row.put("action", new JSONObject().put("name", page).toString()));
            }
            return Response.json(new JSONObject().put("success", 0).put("data", data));
        });

        // a message's page: a POST with the user's session marks it read, a GET shows it
        server.routePrefix(MESSAGE_PAGE, request -> {
            String id = request.path.substring(MESSAGE_PAGE.length());
            JSONObject message = null;
            synchronized (backend) {
                for (JSONObject m : backend.messages) {
                    if (m.optString("id").equals(id)) {
                        message = m;
                    }
                }
            }
            if (message == null) {
                return Response.json(404, new JSONObject().put("success", -4).put("message", "消息不存在"));
            }
            if (request.method.equals("POST")) {
                JSONObject user = backend.userOf(request);
                if (user == null || message.optInt("uid") != user.getInt("id")) {
                    return Response.json(403, new JSONObject().put("success", -1).put("message", "登录超时，请重新登录"));
                }
                message.put("clicked", 1);
                return Backend.ok("");
            }
            return Response.html("<html><body><h3>" + message.getString("title") + "</h3><p>"
                    + message.getString("content") + "</p></body></html>");
        });

        // highest level first, as the level screen reads it
        server.route("/index.php/User/levelInfo", request ->
                Response.json(new JSONObject().put("success", 0).put("data", backend.data("person").getJSONArray("levels"))));
    }
}
