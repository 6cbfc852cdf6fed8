/*
 * Stand-in server paths of the settings area (see StandInServer): feedback posts, which it keeps,
 * and the "my Wi-Fi" list of an account, built from the networks it holds for each account
 * (loaded from stubs/server/mywifi.json) and sent DES-encrypted, the protocol's encoding.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zennora.DesCipher;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsRoutes {

    /** Feedback received, oldest first. */
    public static final List<JsonObject> feedback = new CopyOnWriteArrayList<>();

    /** The networks held for each account (login_email_id), by account. */
    public static final Map<String, JsonArray> networks = new ConcurrentHashMap<>();

    static void install(StandInServer server) throws IOException {
        try (Reader in = new FileReader(StandInServer.file("mywifi.json"))) {
            for (Map.Entry<String, JsonElement> account : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                networks.put(account.getKey(), account.getValue().getAsJsonArray());
            }
        }
        // Stores a JSON object that has feedback text: ret 0; anything else: ret 1.
        server.route("/apps/feedback/add", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonElement body;
                try {
                    body = JsonParser.parseString(StandInServer.body(exchange));
                } catch (RuntimeException e) {
                    body = null;
                }
                boolean stored = body != null && body.isJsonObject() && body.getAsJsonObject().has("content");
                if (stored) {
                    feedback.add(body.getAsJsonObject());
                }
                StandInServer.send(exchange, 200, "{\"ret\":" + (stored ? 0 : 1) + "}");
            }
        });
        server.route("/wifi/allcount", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonArray list = networks.get(String.valueOf(StandInServer.query(exchange).get("emailSsid")));
                JsonObject reply = new JsonObject();
                reply.add("data", list == null ? new JsonArray() : list);
                StandInServer.send(exchange, 200, DesCipher.encrypt(reply.toString(), "DECRYPTION_KEY_PLACEHOLDER"));
            }
        });
    }
}
