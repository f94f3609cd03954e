package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The home tab's endpoints: the home page's two ad carousels (Index/Carousel, from the ads "home_carousel"
 * and "home_middle") and the merchants near a position (Merchant/appList).
 */
final class HomeApi {
    private static final double EARTH_RADIUS_KM = 6371.0;

    private HomeApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        server.route("/index.php/Index/Carousel", request -> Response.json(new JSONObject()
                .put("carousel", backend.ads.getJSONArray("home_carousel"))
                .put("middle", backend.ads.getJSONArray("home_middle"))));

        server.route("/index.php/Merchant/appList", request -> appList(backend, request.json()));
    }

    /**
     * Merchant/appList {latitude, longitude (text), radius?, start?, limit?, key?}: the merchants whose name
     * holds the key (all without one) within radius km (no limit without one; the app sends its fix's
     * accuracy radius here), nearest first, each with its distance in km; data is null when none is found.
     */
    private static Response appList(Backend backend, JSONObject body) throws Exception {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(body.optString("latitude"));
            longitude = Double.parseDouble(body.optString("longitude"));
        } catch (NumberFormatException e) {
            return Backend.fail(-1, "位置信息有误");
        }
        double radius = body.optDouble("radius", 0);
        String key = body.optString("key").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        synchronized (backend) {
            for (JSONObject merchant : backend.merchants) {
                if (!merchant.getString("merchant_name").toLowerCase(Locale.ROOT).contains(key)) {
                    continue;
                }
                double km = distance(latitude, longitude, merchant.getDouble("latitude"), merchant.getDouble("longitude"));
                if (radius > 0 && km > radius) {
                    continue;
                }
                found.add(new JSONObject(merchant.toString()).put("distance", Math.round(km * 1000) / 1000.0));
            }
        }
        found.sort(Comparator.comparingDouble(merchant -> merchant.optDouble("distance")));
        int start = Math.max(0, body.optInt("start", 0));
        int limit = body.optInt("limit", 20);
        JSONArray data = new JSONArray();
        for (int i = start; i < found.size() && data.length() < limit; i++) {
            data.put(found.get(i));
        }
        return Response.json(new JSONObject().put("success", 0).put("data", data.length() == 0 ? JSONObject.NULL : data));
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
