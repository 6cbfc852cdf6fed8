/*
 * Stand-in paths of the tools: the speed test's download, a body streamed for real, and
 * the speeds that WifiCloudService uploads, kept as they were sent.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolsRoutes {

    /** Bytes of one speed-test download. */
    public static final int DOWNLOAD_SIZE = 8 << 20;
    /** The uploaded speeds: {ssid, bssid, speed}. */
    public static final List<JsonObject> speeds = Collections.synchronizedList(new ArrayList<JsonObject>());

    static void install(StandInServer server) {
        server.route("/ad_count/getAd.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, DOWNLOAD_SIZE);
                byte[] chunk = new byte[65536];
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int sent = 0; sent < DOWNLOAD_SIZE; sent += chunk.length) {
                        out.write(chunk);
                    }
                }
            }
        });
        server.route("/wifi/speed", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject speed = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
                speeds.add(speed);
                StandInServer.send(exchange, 200, "{\"ret\":200,\"count\":" + speeds.size() + "}");
            }
        });
    }
}
