// Stand-in for the store's update-check server (stubUpdateCheck.as), which can't be reached
// here: a local HTTP server that answers from its own catalogue of app ids and version codes. The
// app's URL stays as it is: while the server runs, the JVM's http.proxyHost and http.proxyPort
// point every HTTP request at it.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class UpdateCheckServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Integer> versionCodes = new HashMap<>();
    private final Map<String, String> versionNames = new HashMap<>();
    private final String oldProxyPort = System.getProperty("http.proxyPort");

    public UpdateCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stub/stubUpdateCheck.as", exchange -> {
            byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Puts an app's latest version in the catalogue. */
    public UpdateCheckServer publish(String appId, int versionCode, String versionName) {
        versionCodes.put(appId, versionCode);
        versionNames.put(appId, versionName);
        return this;
    }

    /**
     * resultCode 2: the catalogue has a newer version; 1: the caller has the latest; 0: the app is
     * not in the catalogue; 1000: appId or versionCode is missing.
     */
    String answer(Map<String, String> request) {
        String appId = request.get("appId");
        String callerVersion = request.get("versionCode");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appInfo>");
        if (appId == null || callerVersion == null) {
            return xml.append(element("resultCode", "1000")).append(element("resultMsg", "parameter missing"))
                    .append("</appInfo></result>").toString();
        }
        xml.append(element("appId", appId));
        Integer latest = versionCodes.get(appId);
        if (latest == null) {
            xml.append(element("resultCode", "0")).append(element("resultMsg", "application not found"));
        } else {
            boolean newer = latest > Integer.parseInt(callerVersion);
            xml.append(element("resultCode", newer ? "2" : "1"))
                    .append(element("resultMsg", newer ? "update available" : "latest version installed"))
                    .append(element("versionCode", String.valueOf(latest)))
                    .append(element("versionName", versionNames.get(appId)));
        }
        return xml.append("</appInfo></result>").toString();
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** Stops the server; HTTP requests go back to the port they went to before. */
    @Override
    public void close() {
        server.stop(0);
        if (oldProxyPort == null) {
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyPort", oldProxyPort);
        }
    }
}
