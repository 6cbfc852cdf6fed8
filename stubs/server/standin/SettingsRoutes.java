/*
 * Stand-in server paths of the settings area (see StandInServer): feedback posts, which it keeps;
 * the "my Wi-Fi" list of an account, built from the networks it holds for each account (seeded
 * from stubs/server/mywifi.json, then joined by the APs the app uploads for the account at
 * /wifi/ap/sync) and sent DES-encrypted (ServerRoutes.des), the protocol's encoding; and the
 * privacy page the terms screen shows.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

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
                String reply = reply(String.valueOf(StandInServer.query(exchange).get("emailSsid")));
                StandInServer.send(exchange, 200, ServerRoutes.des(Cipher.ENCRYPT_MODE, reply, "DECRYPTION_KEY_PLACEHOLDER"));
            }
        });
        server.route("/WifiApp/privacy.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.send(exchange, 200, "<html><head><title>Privacy</title></head><body><h1>Privacy</h1>"
                        + "<p>The app sends the Wi-Fi networks it saves, with their passwords where you share them"
                        + " and the account you signed in with, reports of your connections and your feedback."
                        + " They are kept to share passwords and to list your networks under My Wi-Fi.</p></body></html>");
            }
        });
    }

    private static synchronized String reply(String account) {
        JsonArray list = networks.get(account);
        JsonObject reply = new JsonObject();
        reply.add("data", list == null ? new JsonArray() : list);
        return reply.toString();
    }

    /**
     * An AP uploaded with an account joins that account's networks, by SSID, or counts once more
     * there; its shared flag is the one sent last.
     */
    static synchronized void uploaded(JsonObject ap) {
        String account = ap.has("emailSsid") ? ap.get("emailSsid").getAsString() : "";
        if (account.isEmpty() || !ap.has("ssid")) {
            return;
        }
        String ssid = new String(HexFormat.of().parseHex(ap.get("ssid").getAsString()), StandardCharsets.UTF_8);
        JsonArray list = networks.get(account);
        if (list == null) {
            list = new JsonArray();
            networks.put(account, list);
        }
        JsonObject network = null;
        for (JsonElement element : list) {
            if (ssid.equals(element.getAsJsonObject().get("ssid").getAsString())) {
                network = element.getAsJsonObject();
            }
        }
        if (network == null) {
            network = new JsonObject();
            network.addProperty("ssid", ssid);
            network.addProperty("count", 0);
            list.add(network);
        }
        network.addProperty("count", network.get("count").getAsInt() + 1);
        network.addProperty("isShare", ap.has("is_share") && ap.get("is_share").getAsInt() == 1);
    }
}
