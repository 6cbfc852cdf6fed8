/*
 * Part of the stand-in server: the internet behind the Wi-Fi network the tests connect to. It
 * answers the connection check's probe page as the network it holds does (online, behind a login
 * portal, or offline), and the hotspot operators' login APIs, which log the device in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CoreRoutes {

    /**
     * What the network gives: "online", "login" (a captive portal that redirects the probe),
     * "portal" (a captive portal that answers the probe with its login page) or "offline".
     */
    public static volatile String network = "online";

    /** Whether the probe page comes chunked or with a fixed length. */
    public static volatile boolean chunked = true;

    static void install(StandInServer server) {
        server.route("/library/test/success.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("online".equals(network)) {
                    sendPage(exchange, 200, "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
                } else if ("login".equals(network)) {
                    exchange.getResponseHeaders().set("Location", "http://login.example/portal/accept");
                    sendPage(exchange, 302, "<html><body>Log in to use this network</body></html>");
                } else if ("portal".equals(network)) {
                    sendPage(exchange, 200, "<html><body>Log in to use this network</body></html>");
                } else {
                    StandInServer.send(exchange, 503, "no internet");
                }
            }
        });
        HttpHandler loginApi = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.send(exchange, 200, "login".equals(network)
                        ? "{\"status\":\"success\",\"url\":\"http://login.example/portal/accept\"}"
                        : "{\"status\":\"online\",\"url\":\"\"}");
            }
        };
        HttpHandler grant = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean loggedIn = "login".equals(network);
                if (loggedIn) {
                    network = "online";
                }
                StandInServer.send(exchange, 200, exchange.getRequestURI().getPath().startsWith("/portal")
                        ? "<html><body>You are online</body></html>"
                        : "{\"status\":\"" + (loggedIn ? "success" : "online") + "\"}");
            }
        };
        // The airport and wifi.id APIs give the login page's address; fetching it logs in.
        server.route("/GetInternetBySdk.php", loginApi);
        server.route("/portal/accept", grant);
        // The hotspot box's API logs the device in itself.
        server.route("/wifibox/udisk/web/util/GetInternetBySdk.php", grant);
    }

    private static void sendPage(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, chunked ? 0 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
