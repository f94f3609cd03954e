package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the stand-in server answers. */
public final class Response {
    final int status;
    final String contentType;
    final byte[] body;
    /** Further response headers, such as Content-Range. */
    final Map<String, String> headers = new LinkedHashMap<>();

    Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static Response json(JSONObject body) {
        return json(200, body);
    }

    public static Response json(int status, JSONObject body) {
        return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] body) {
        return new Response(200, contentType, body);
    }

    public static Response html(String body) {
        return new Response(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A web page with an error status, as a failing server or its gateway sends. */
    public static Response html(int status, String body) {
        return new Response(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
