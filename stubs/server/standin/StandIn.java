package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend servers: one HTTP proxy on 127.0.0.1 that the app reaches through its
 * proxy setting. It takes absolute request URIs and CONNECT tunnels (answered over TLS with a certificate
 * made at start for the app's https hosts), and answers by path whatever the host. The endpoints and the
 * state they work on are in {@link Backend} and the *Api classes beside it.
 */
public final class StandIn {
    private static final String[] TLS_HOSTS = {"app.shop.example", "api.shop.example", "app.store-host.example",
            "game.shop.example"};
    private static final String STORE_PASSWORD = "standin";
    private static StandIn instance;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new TreeMap<>(Collections.<String>reverseOrder());
    private final Map<String, Handler> suffixRoutes = new LinkedHashMap<>();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    public final Backend backend = new Backend();

    /**
     * Starts the server once per JVM, points the JVM's proxy and trust settings at it and returns it;
     * each call reseeds the backend's state.
     */
    public static synchronized StandIn start() throws Exception {
        if (instance == null) {
            instance = new StandIn();
        }
        instance.backend.reset();
        instance.log.clear();
        instance.failing.clear();
        return instance;
    }

    private StandIn() throws Exception {
        File keyStore = makeKeyStore();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        CoreApi.install(this);
        HomeApi.install(this);
        AccountApi.install(this);
        CrashApi.install(this);
        ShopApi.install(this);
        SafeApi.install(this);
        PersonApi.install(this);
        LifeApi.install(this);
        PayApi.install(this);

        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(serverSocket.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("http.nonProxyHosts", "");
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Answers requests whose path is {@code path} (case-insensitive); "/index.php?c=X&a=Y" names a query route. */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    /** Answers requests whose path starts with {@code prefix} (case-insensitive), the longest prefix first. */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix.toLowerCase(Locale.ROOT), handler);
    }

    /** Answers requests whose path ends with {@code suffix} (case-insensitive) and that no other route takes. */
    public void routeSuffix(String suffix, Handler handler) {
        suffixRoutes.put(suffix.toLowerCase(Locale.ROOT), handler);
    }

    /** Requests whose path is {@code path} (case-insensitive) are refused (success -1) until the next {@link #start()}. */
    public void fail(String path) {
        failing.add(path.toLowerCase(Locale.ROOT));
    }

    /** The requests answered since the last {@link #start()}. */
    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    private static File makeKeyStore() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-" + System.nanoTime());
        if (!dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = new File(dir, "standin.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : TLS_HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        file.deleteOnExit();
        dir.deleteOnExit();
        return file;
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stand-in connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = readHeaders(in);
            String[] parts = requestLine.split(" ");
            if (parts[0].equals("CONNECT")) {
                String host = parts[1].split(":")[0];
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, 443, true);
                tls.setUseClientMode(false);
                InputStream tlsIn = new BufferedInputStream(tls.getInputStream());
                String innerLine = readLine(tlsIn);
                if (innerLine != null && !innerLine.isEmpty()) {
                    answer(innerLine, readHeaders(tlsIn), tlsIn, tls.getOutputStream(), host);
                }
                tls.close();
            } else {
                answer(requestLine, headers, in, socket.getOutputStream(), null);
            }
        } catch (Exception e) {
            System.err.println("[stand-in] connection failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(String requestLine, Map<String, String> headers, InputStream in, OutputStream out,
            String tunnelHost) throws Exception {
        String[] parts = requestLine.split(" ");
        URI uri = new URI(parts[1]);
        String host = uri.getHost() != null ? uri.getHost() : tunnelHost;
        if (host == null && headers.get("host") != null) {
            host = headers.get("host").split(":")[0];
        }
        byte[] body = readBody(in, headers);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getPath();
        Request request = new Request(parts[0], host, path, Request.parseQuery(uri.getRawQuery()), headers, body);
        log.add(request);
        Response response;
        Handler handler = find(request);
        if (handler == null) {
            System.err.println("[stand-in] no endpoint for " + request);
            response = Response.json(404, new JSONObject().put("success", -404).put("message", "no such endpoint"));
        } else if (failing.contains(path.toLowerCase(Locale.ROOT))) {
            response = Backend.fail(-1, "服务器繁忙，请稍后再试");
        } else {
            try {
                response = handler.handle(request);
            } catch (Exception e) {
                System.err.println("[stand-in] " + request + " failed: " + e);
                e.printStackTrace();
                response = Response.json(500, new JSONObject().put("success", -500).put("message", String.valueOf(e.getMessage())));
            }
        }
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(response.status < 300 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        if (!request.method.equals("HEAD")) {
            out.write(response.body);
        }
        out.flush();
    }

    private Handler find(Request request) {
        String path = request.path.toLowerCase(Locale.ROOT);
        if (request.query.containsKey("a")) {
            String key = path + "?c=" + request.query.get("c") + "&a=" + request.query.get("a");
            Handler handler = routes.get(key.toLowerCase(Locale.ROOT));
            if (handler != null) {
                return handler;
            }
        }
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> entry : prefixRoutes.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        for (Map.Entry<String, Handler> entry : suffixRoutes.entrySet()) {
            if (path.endsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    readHeaders(in);
                    return body.toByteArray();
                }
                body.write(readFully(in, size));
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readFully(in, Integer.parseInt(length));
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int read = 0;
        while (read < size) {
            int n = in.read(data, read, size - read);
            if (n < 0) {
                throw new IOException("body ended early");
            }
            read += n;
        }
        return data;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
