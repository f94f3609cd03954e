package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's shop endpoints: the internet bars nearest a position, a bar's goods (stubs/server/shop.json)
 * and an order of goods (the PC the user is online at comes from PayApi's user.lastqrcode).
 */
final class ShopApi {
    private ShopApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        server.route("/index.php/Netbar/getNearMerchantList", request -> nearBars(backend, request.json()));

        server.route("/index.php/Netbar/getgoodsinfo", request -> {
            int mid = request.json().optInt("mid");
            JSONArray data = new JSONArray();
            for (JSONObject goods : goods(backend)) {
                if (goods.getInt("mid") == mid) {
                    data.put(new JSONObject(goods.toString()).put("mid1", mid));
                }
            }
            return Response.json(new JSONObject().put("success", 0).put("data", data));
        });

        server.route("/index.php/Cart/submitGoodsInfo", request -> submit(backend, request.json()));
    }

    private static List<JSONObject> goods(Backend backend) throws Exception {
        JSONArray all = backend.data("shop").getJSONArray("goods");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    /** Internet bars sorted by their distance (km) from the position sent, a page of start/limit. */
    private static Response nearBars(Backend backend, JSONObject body) throws Exception {
        final double lat = Double.parseDouble(body.getString("latitude"));
        final double lng = Double.parseDouble(body.getString("longitude"));
        List<JSONObject> bars = new ArrayList<>();
        synchronized (backend) {
            for (JSONObject merchant : backend.merchants) {
                if (merchant.optBoolean("netbar")) {
                    bars.add(new JSONObject().put("id", merchant.getInt("id"))
                            .put("merchant_name", merchant.getString("merchant_name"))
                            .put("address", merchant.getString("address")).put("logo", merchant.getString("logo"))
                            .put("distance", distance(lat, lng, merchant.getDouble("latitude"), merchant.getDouble("longitude"))));
                }
            }
        }
        bars.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        int start = Math.min(body.optInt("start"), bars.size());
        int end = Math.min(start + body.optInt("limit", 10), bars.size());
        return Response.json(new JSONObject().put("success", 0).put("data", new JSONArray(bars.subList(start, end))));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Cart/submitGoodsInfo: an unpaid goods order (otype 1) at the bar of the goods, for the sum of their
     * points prices; "extra" is the PC the goods go to.
     */
    private static Response submit(Backend backend, JSONObject body) throws Exception {
        JSONObject user = backend.userBySession(body.optString("session_id", null));
        if (user == null) {
            return Backend.fail(-1, "登录超时，请重新登录");
        }
        JSONArray items = body.optJSONArray("goods");
        if (items == null || items.length() == 0) {
            return Backend.fail(-2, "请选择商品");
        }
        List<JSONObject> goods = goods(backend);
        int amount = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject found = null;
            for (JSONObject g : goods) {
                if (g.getInt("id") == item.optInt("id") && g.getInt("mid") == item.optInt("mid")) {
                    found = g;
                }
            }
            if (found == null) {
                return Backend.fail(-3, "商品不存在");
            }
            int total = item.optInt("total");
            if (total < 1 || total > found.getInt("num")) {
                return Backend.fail(-4, found.getString("name") + "每次限购" + found.getInt("num") + "件");
            }
            amount += total * found.getInt("sale_price");
        }
        JSONObject order = backend.newOrder(user, backend.merchant(items.getJSONObject(0).optInt("mid")), amount, 1, "shop");
        order.put("goods", items);
        if (body.has("extra")) {
            order.put("extra", body.getString("extra"));
        }
        return Response.json(new JSONObject().put("success", 0).put("message", "下单成功").put("order_id", order.getString("oid")));
    }
}
