/*
 * Stand-in for the recommended-themes server (http://preapi.example/typerecommend.kb.php), which
 * can't be had here (stubs/, see README). It listens on a loopback port and is reached through
 * the JVM's proxy setting, which start() points at it, so the app's URL stays. A POST to
 * /typerecommend.kb.php answers the themes of stubs/catalogue.json less the one whose package is
 * the form's theme_pkg_name (an HTTP 400 without it); a GET of an icon URL that the catalogue
 * names answers stubs/icon.png. Anything else is 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class RecommendServer {
    private final HttpServer server;
    private final JSONArray catalogue;
    private final byte[] icon;

    private RecommendServer() throws IOException, JSONException {
        catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
        icon = Files.readAllBytes(Paths.get("stubs/icon.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                send(exchange, 500, e.getMessage().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** Starts the server and points the JVM's HTTP proxy setting at it. */
    public static RecommendServer start() throws IOException, JSONException {
        RecommendServer recommendServer = new RecommendServer();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(recommendServer.server.getAddress().getPort()));
        return recommendServer;
    }

    /** Stops the server; the proxy setting stays, so later requests find nothing listening. */
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        URI uri = exchange.getRequestURI();
        if ("POST".equals(exchange.getRequestMethod()) && "/typerecommend.kb.php".equals(uri.getPath())) {
            String ownPackage = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("theme_pkg_name");
            if (ownPackage == null) {
                send(exchange, 400, "theme_pkg_name missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONArray themes = new JSONArray();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject theme = catalogue.getJSONObject(i);
                if (!ownPackage.equals(theme.getString("pkg_name"))) {
                    themes.put(theme);
                }
            }
            send(exchange, 200, themes.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (int i = 0; i < catalogue.length(); i++) {
            if (uri.getPath().equals(URI.create(catalogue.getJSONObject(i).getString("icon")).getPath())) {
                send(exchange, 200, icon);
                return;
            }
        }
        send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
