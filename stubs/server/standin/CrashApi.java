package standin;

import org.json.JSONObject;

/** The stand-in for the Testin crash server: keeps each report it is sent and accepts it (en 0). */
final class CrashApi {
    private CrashApi() {
    }

    static void install(StandIn server) {
        final Backend backend = server.backend;
        server.route("/cpi/crash", request -> {
            String form = request.text();
            String report = java.net.URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
            synchronized (backend) {
                backend.crashes.add(report);
            }
            return Response.json(new JSONObject().put("en", 0));
        });
    }
}
