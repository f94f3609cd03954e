/*
 * Sends a JSON object as the body of a blocking HTTP POST and returns the response body decoded as
 * UTF-8. It does network I/O on the calling thread, so on Android it must not be called on the
 * main thread, where NetworkOnMainThreadException is thrown.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 同步网络请求（需在子线程中调用）
 */
public class GetNetData {

    /**
     * 以 JSON 为请求体 POST 到 url，返回服务器的应答文本；网络错误或应答码不是 200 时抛出异常
     */
    public static String doPost(JSONObject json, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read timeouts are 9 seconds each; a timeout reaches the caller as an
            // exception.
            connection.setConnectTimeout(9000);
            connection.setReadTimeout(9000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes such as 201, becomes an
            // IOException that carries the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads is not broken.
            return body.toString("UTF-8");
        } finally {
            // Runs whether the request returned or threw.
            connection.disconnect();
        }
    }
}
