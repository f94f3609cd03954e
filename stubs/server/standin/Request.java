package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request the app sent through the stand-in server. */
public final class Request {
    public final String method;
    public final String host;
    public final String path;
    /** Query parameters, URL-decoded. */
    public final Map<String, String> query;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final byte[] body;
    /** Whether it came through a TLS tunnel (an https address). */
    public final boolean tls;

    Request(String method, String host, String path, Map<String, String> query, Map<String, String> headers, byte[] body,
            boolean tls) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.tls = tls;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object, whatever the Content-Type says; an empty body is an empty object. */
    public JSONObject json() {
        String text = text().trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("body is not a JSON object: " + text);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(java.net.URLDecoder.decode(key, "UTF-8"), java.net.URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query.isEmpty() ? "" : "?" + query);
    }
}
