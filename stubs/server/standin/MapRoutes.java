/*
 * Stand-in for the app's hotspot map server: the hotspots near a point and the address of a
 * point, both from the hotspots it holds (stubs/server/hotspots.json), and their photos
 * (stubs/server/photos).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MapRoutes {

    /** How far from the asked point a hotspot is still near it. */
    private static final double NEAR_KM = 3;

    private final List<JsonObject> hotspots = new ArrayList<>();

    private MapRoutes() throws IOException {
        String text = new String(Files.readAllBytes(StandInServer.file("hotspots.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            hotspots.add(element.getAsJsonObject());
        }
    }

    static void install(StandInServer server) throws IOException {
        final MapRoutes routes = new MapRoutes();
        // ?lat=&lng= -> the hotspots within NEAR_KM, nearest first.
        server.route("/map/hotspots", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonArray near = new JsonArray();
                for (JsonObject hotspot : routes.near(StandInServer.query(exchange))) {
                    near.add(hotspot);
                }
                StandInServer.send(exchange, 200, near.toString());
            }
        });
        // ?lat=&lng=&language= -> the address of the nearest hotspot that has one.
        server.route("/map/place", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                for (JsonObject hotspot : routes.near(StandInServer.query(exchange))) {
                    String address = hotspot.get("address").getAsString();
                    if (!address.isEmpty()) {
                        JsonObject place = new JsonObject();
                        place.addProperty("address", address);
                        place.addProperty("formatted_address", address + ", " + hotspot.get("city").getAsString());
                        StandInServer.send(exchange, 200, place.toString());
                        return;
                    }
                }
                StandInServer.send(exchange, 404, "no known address near this point");
            }
        });
        // ?name= -> a photo of stubs/server/photos.
        server.route("/map/photo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File photo = new File(StandInServer.file("photos"), new File(StandInServer.query(exchange).get("name")).getName());
                if (!photo.isFile()) {
                    StandInServer.send(exchange, 404, "no such photo");
                    return;
                }
                byte[] bytes = Files.readAllBytes(photo.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    private List<JsonObject> near(Map<String, String> query) {
        final double lat = Double.parseDouble(query.get("lat"));
        final double lng = Double.parseDouble(query.get("lng"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject hotspot : hotspots) {
            if (km(lat, lng, hotspot) <= NEAR_KM) {
                near.add(hotspot);
            }
        }
        near.sort(Comparator.comparingDouble(hotspot -> km(lat, lng, hotspot)));
        return near;
    }

    /** Great-circle distance from the point to the hotspot. */
    private static double km(double lat, double lng, JsonObject hotspot) {
        double lat2 = Math.toRadians(hotspot.get("latitude").getAsDouble());
        double lat1 = Math.toRadians(lat);
        double dLng = Math.toRadians(hotspot.get("longitude").getAsDouble() - lng);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
