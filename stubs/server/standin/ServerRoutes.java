/*
 * Stand-in paths of the app's own servers: the password-sharing AP sync that
 * ApSyncManager posts to, the session reports of ReportService and the connect logs of
 * LogReporter. Bodies come DES-encrypted by HttpClient with the key "wifi:report:key"; answers
 * are built from what was sent and what the server holds, seeded from shared-passwords.txt.
 * Uploaded APs also join their account's "my Wi-Fi" list (SettingsRoutes). des() is the server's
 * one DES code, for these bodies and for SettingsRoutes' replies.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ServerRoutes {

    /** What the server shares for each BSSID: {ssid (hex), bssid, pwd, is_valid, category, is_share}. */
    public static final Map<String, JsonObject> sharedAps = new ConcurrentHashMap<>();
    /** Every access point uploaded, by BSSID, as last sent. */
    public static final Map<String, JsonObject> uploadedAps = new ConcurrentHashMap<>();
    /** Sessions stored from the reports, and the connect logs. */
    public static final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<JsonObject>());
    public static final List<JsonObject> connectLogs = Collections.synchronizedList(new ArrayList<JsonObject>());

    public static void install(StandInServer server) throws IOException {
        for (String line : Files.readAllLines(StandInServer.file("shared-passwords.txt").toPath())) {
            String[] field = line.split(",", -1);
            if (!line.startsWith("#") && field.length == 4) {
                share(field[0], hex(field[1]), field[2], Integer.parseInt(field[3]));
            }
        }
        server.route("/wifi/ap/sync", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonArray wifis = new JsonArray();
                for (JsonElement element : JsonParser.parseString(decrypt(exchange)).getAsJsonArray()) {
                    JsonObject ap = element.getAsJsonObject();
                    String bssid = ap.get("bssid").getAsString();
                    uploadedAps.put(bssid, ap);
                    SettingsRoutes.uploaded(ap);
                    syncPassword(bssid, ap);
                    if (sharedAps.containsKey(bssid)) {
                        wifis.add(sharedAps.get(bssid));
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("ret", 200);
                reply.add("wifis", wifis);
                StandInServer.send(exchange, 200, reply.toString());
            }
        });
        server.route("/wifi/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject report = JsonParser.parseString(decrypt(exchange)).getAsJsonObject();
                JsonArray reported = report.has("sessions") ? report.getAsJsonArray("sessions") : new JsonArray();
                for (JsonElement session : reported) {
                    JsonObject stored = session.getAsJsonObject();
                    stored.add("device_id", report.get("device_id"));
                    sessions.add(stored);
                }
                StandInServer.send(exchange, 200, "{\"ret\":" + (reported.size() > 0 ? 200 : 400) + "}");
            }
        });
        server.route("/wifi/connect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                connectLogs.add(JsonParser.parseString(decrypt(exchange)).getAsJsonObject());
                StandInServer.send(exchange, 200, "{\"ret\":200}");
            }
        });
    }

    /**
     * A verified password sent for sharing becomes the network's shared one; a failed one that
     * is the shared password withdraws it.
     */
    private static void syncPassword(String bssid, JsonObject ap) {
        String password = ap.has("pwd") ? ap.get("pwd").getAsString() : "";
        int valid = ap.has("is_valid") ? ap.get("is_valid").getAsInt() : 0;
        JsonObject known = sharedAps.get(bssid);
        int category = known == null ? 0 : known.get("category").getAsInt();
        if (password.isEmpty()) {
            return;
        }
        if (valid == 2 && ap.has("share_flag") && ap.get("share_flag").getAsInt() == 1) {
            share(bssid, ap.get("ssid").getAsString(), password, category);
        } else if (valid == 0 && known != null && password.equals(known.get("pwd").getAsString())) {
            share(bssid, known.get("ssid").getAsString(), "", category);
        }
    }

    private static void share(String bssid, String hexSsid, String password, int category) {
        if (password.isEmpty() && category == 0) {
            sharedAps.remove(bssid);
            return;
        }
        JsonObject ap = new JsonObject();
        ap.addProperty("ssid", hexSsid);
        ap.addProperty("bssid", bssid);
        ap.addProperty("pwd", password);
        ap.addProperty("is_valid", password.isEmpty() ? 0 : 2);
        ap.addProperty("category", category);
        ap.addProperty("is_share", password.isEmpty() ? 0 : 1);
        sharedAps.put(bssid, ap);
    }

    /** The SSID as the app's beans carry it: upper-case hex of its UTF-8 bytes. */
    public static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** The body as HttpClient encrypted it. */
    private static String decrypt(HttpExchange exchange) throws IOException {
        return des(Cipher.DECRYPT_MODE, StandInServer.body(exchange), "wifi:report:key");
    }

    /**
     * The protocol's encoding, either way: Base64 of DES/ECB/PKCS5 under the key's first 8 bytes.
     * Encrypts the text in ENCRYPT_MODE, decrypts it in DECRYPT_MODE.
     */
    static String des(int mode, String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException("text not encrypted with the key " + key, e);
        }
    }
}
