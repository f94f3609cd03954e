package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in's Life tab endpoints, on the games, game categories and game-card products of
 * stubs/server/life.json: game lists, search and categories, the apk of a game (its bytes as long as the game's
 * size in MB says) and its download count; game-card categories and products, card orders (paid through
 * user.buy, which issues the cards) and the user's cards. The apk answers byte ranges, which FileDownloader
 * asks for to learn the length and to resume.
 */
final class LifeApi {
    private LifeApi() {
    }

    static void install(final StandIn server) {
        final Backend backend = server.backend;

        server.route("/index.php?c=Index&a=main", request ->
                Response.json(new JSONObject().put("result", 1).put("data", new JSONObject().put("lists", new JSONArray(games(backend, null))))));

        // Games by download count: the hot list (flag=hot), a category's games (catid) or the titles holding a key.
        server.route("/index.php?c=Index&a=items", request -> {
            final String catid = request.query.get("catid");
            final String key = request.query.get("key");
            List<JSONObject> games = new ArrayList<>();
            for (JSONObject game : games(backend, null)) {
                if ((catid == null || catid.equals(game.getString("catid")))
                        && (key == null || game.getString("title").contains(key))) {
                    games.add(game);
                }
            }
            games.sort((a, b) -> b.optInt("download") - a.optInt("download"));
            return Response.json(new JSONObject().put("result", 1).put("data", new JSONArray(games)));
        });

        server.route("/index.php?c=Index&a=category", request ->
                Response.json(new JSONObject().put("result", 1).put("data", life(backend).getJSONArray("categories"))));

        server.route("/index.php/welcome/readapk", request -> {
            JSONObject game = game(backend, request.query.get("id"));
            if (game == null) {
                return Response.json(new JSONObject().put("code", 404).put("message", "应用不存在"));
            }
            return Response.json(new JSONObject().put("code", 200).put("app", new JSONObject()
                    .put("id", game.getInt("id")).put("url", "https://market.shopsite.example/game/apk/" + game.getInt("id") + ".apk")));
        });

        server.routePrefix("/game/apk/", request -> {
            JSONObject game = game(backend, request.path.substring("/game/apk/".length()).replace(".apk", ""));
            if (game == null) {
                return Response.json(404, new JSONObject().put("message", "文件不存在"));
            }
            return ranged(request, CoreApi.fileBytes(request.path, apkSize(game)));
        });

        server.routePrefix("/index.php/Index/inc/id/", request -> {
            JSONObject game = game(backend, request.path.substring("/index.php/Index/inc/id/".length()));
            if (game == null) {
                return Response.json(new JSONObject().put("result", 0).put("message", "游戏不存在"));
            }
            synchronized (backend) {
                game.put("download", game.getInt("download") + 1);
            }
            return Response.json(new JSONObject().put("result", 1).put("download", game.getInt("download")));
        });

        // ---- game cards

        server.route("/index.php?c=Recharge&a=step1", request -> {
            JSONArray categories = new JSONArray();
            for (JSONObject category : list(life(backend).getJSONArray("card_categories"))) {
                int parPrice = Integer.MAX_VALUE;
                for (JSONObject product : products(backend, category.getString("CategoryCode"))) {
                    parPrice = Math.min(parPrice, product.getInt("ParPrice"));
                }
                categories.put(new JSONObject(category.toString()).put("ParPrice", parPrice));
            }
            return Response.json(new JSONObject().put("success", 0).put("data", categories));
        });

        server.route("/index.php/Recharge/step2", request -> {
            if (backend.userOf(request) == null) {
                return Response.json(new JSONObject().put("statusCode", 0).put("message", "请先登录"));
            }
            JSONArray products = new JSONArray();
            for (JSONObject product : products(backend, request.json().optString("CategoryCode"))) {
                products.put(new JSONObject().put("ProductCode", product.getString("ProductCode"))
                        .put("SupplierID", product.getString("SupplierID")).put("ParPrice", product.getInt("ParPrice"))
                        .put("wjYuan", product.getInt("wjYuan")).put("AllowSale", String.valueOf(product.getInt("AllowSale"))));
            }
            return Response.json(new JSONObject().put("statusCode", 1).put("data", products));
        });

        // An order of num cards of one product, priced in points, to be paid through user.buy.
        server.route("/index.php/Recharge/step3", request -> {
            JSONObject body = request.json();
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Response.json(new JSONObject().put("status", -1).put("message", "请先登录"));
            }
            JSONObject product = null;
            for (JSONObject p : list(life(backend).getJSONArray("card_products"))) {
                if (p.getString("ProductCode").equals(body.optString("ProductCode"))
                        && p.getString("SupplierID").equals(body.optString("SupplierID")) && p.getInt("AllowSale") == 1) {
                    product = p;
                }
            }
            int num = body.optInt("num");
            if (product == null || num < 1) {
                return Response.json(new JSONObject().put("status", -2).put("message", "商品不存在"));
            }
            int amount = product.getInt("wjYuan") * num;
            if (Backend.available(user) < amount) {
                return Response.json(new JSONObject().put("status", 0).put("message", "余额不足"));
            }
            JSONObject order = backend.newOrder(user, null, amount, 1, "card")
                    .put("ProductCode", product.getString("ProductCode")).put("num", num)
                    .put("ProductFullName", product.getString("ProductFullName"));
            return Response.json(new JSONObject().put("status", 1).put("data", new JSONObject().put("TYPE", "GAME")
                    .put("AMOUNT", amount).put("OID", order.getString("oid")).put("CAFE", "游戏点卡")
                    .put("DESC", product.getString("ProductFullName") + " ×" + num)));
        });

        // A paid card order gives its cards, each with a number and a password.
        backend.onPaid(order -> {
            if (!"card".equals(order.optString("kind"))) {
                return;
            }
            JSONArray cards = life(backend).optJSONArray("cards");
            if (cards == null) {
                cards = new JSONArray();
                life(backend).put("cards", cards);
            }
            String buytime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            for (int i = 0; i < order.getInt("num"); i++) {
                cards.put(new JSONObject().put("uid", order.getInt("uid")).put("oid", order.getString("oid"))
                        .put("ProductFullName", order.getString("ProductFullName"))
                        .put("no", backend.hex(8).toUpperCase(Locale.ROOT)).put("pwd", backend.hex(6))
                        .put("buytime", buytime));
            }
        });

        server.route("/index.php?c=Order&a=index", request -> {
            JSONObject user = backend.userOf(request);
            if (user == null) {
                return Response.json(new JSONObject().put("result", 0).put("message", "请先登录"));
            }
            JSONArray mine = new JSONArray();
            JSONArray cards = life(backend).optJSONArray("cards");
            for (JSONObject card : list(cards == null ? new JSONArray() : cards)) {
                if (card.getInt("uid") == user.getInt("id")) {
                    mine.put(card);
                }
            }
            return Response.json(new JSONObject().put("result", 1).put("data", mine));
        });
    }

    private static JSONObject life(Backend backend) throws Exception {
        return backend.data("life");
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The games as the app reads them (with their category's name), or the one with this id. */
    private static List<JSONObject> games(Backend backend, String id) throws Exception {
        JSONObject life = life(backend);
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject game : list(life.getJSONArray("games"))) {
            if (id == null || id.equals(game.getString("id"))) {
                for (JSONObject category : list(life.getJSONArray("categories"))) {
                    if (category.getInt("catid") == game.getInt("catid")) {
                        game.put("catname", category.getString("catname"));
                    }
                }
                games.add(game);
            }
        }
        return games;
    }

    private static JSONObject game(Backend backend, String id) throws Exception {
        List<JSONObject> games = games(backend, id);
        return games.isEmpty() ? null : games.get(0);
    }

    /** A file, or the part of it that a "Range: bytes=first-[last]" header asks for (206, with its Content-Range). */
    private static Response ranged(Request request, byte[] file) {
        String range = request.header("Range");
        String type = "application/vnd.android.package-archive";
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            return Response.bytes(type, file).header("Accept-Ranges", "bytes");
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int first = Integer.parseInt(bounds[0]);
        int last = bounds[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(bounds[1]), file.length - 1);
        // A last position below the first, as in bytes=10-5, gets 416 here, while RFC 7233 counts
        // such a range as invalid and has the server ignore the Range header and send the whole
        // file with 200; a first position at or past the file's end gets 416, as the standard has
        // it.
        if (first > last) {
            return new Response(416, type, new byte[0]).header("Content-Range", "bytes */" + file.length);
        }
        return new Response(206, type, Arrays.copyOfRange(file, first, last + 1))
                .header("Content-Range", "bytes " + first + "-" + last + "/" + file.length).header("Accept-Ranges", "bytes");
    }

    /** The apk's length in bytes: the game's size, given in MB. */
    private static int apkSize(JSONObject game) throws Exception {
        return (int) Math.round(Double.parseDouble(game.getString("size")) * 1024 * 1024);
    }

    private static List<JSONObject> products(Backend backend, String categoryCode) throws Exception {
        List<JSONObject> products = new ArrayList<>();
        for (JSONObject product : list(life(backend).getJSONArray("card_products"))) {
            if (product.getString("CategoryCode").equals(categoryCode)) {
                products.add(product);
            }
        }
        return products;
    }
}
