/*
 * Stand-in for the app's remote servers (updates, feedback, password sharing, reports, hotspots,
 * ...), which cannot be had here. One small local server on loopback answers every path the app
 * calls from what it was sent and what it holds. The app's URLs stay as they are: pointHere() sets
 * the JVM's standard proxy settings, so plain-HTTP requests reach this server whatever their host,
 * and HTTPS requests reach it through a CONNECT tunnel to a TLS listener whose self-signed
 * certificate (stubs/server/standin.p12) the JVM is told to trust.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String STORE_PASSWORD = "standin";
    private static StandInServer shared;

    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;

    /** The latest versionCode the update check answers. */
    public volatile int latestVersion = 1;

    /** Starts the server on free loopback ports. */
    public StandInServer() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        http = HttpServer.create(loopback, 0);
        http.createContext("/", dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file("standin.p12"))) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptTunnels();
            }
        }, "stand-in tunnel");
        acceptor.setDaemon(true);
        acceptor.start();

        CoreRoutes.install(this);
        route("/apps/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "{\"ret\":200,\"msg\":" + latestVersion + "}");
            }
        });
        SettingsRoutes.install(this);
        ServerRoutes.install(this);
        MapRoutes.install(this);
        ToolsRoutes.install(this);
    }

    /** One server per JVM, started on first use and pointed at by the JVM's settings. */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            shared = new StandInServer();
        }
        shared.pointHere();
        return shared;
    }

    /** Points the JVM's HTTP and HTTPS traffic at this server and trusts its certificate. */
    public void pointHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", file("standin-trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
    }

    public void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        HttpHandler handler = routes.get(exchange.getRequestURI().getPath());
        if (handler == null) {
            send(exchange, 404, "no such path");
            return;
        }
        try {
            handler.handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Files of the stand-in server, found from the project's root or from stubs/server. */
    public static File file(String name) {
        File inProject = new File("stubs/server", name);
        return inProject.exists() ? inProject : new File(name);
    }

    /** Answers CONNECT with an open tunnel to the TLS listener. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openTunnel(client);
                    }
                });
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void openTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
                head.append((char) c);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            final Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            Thread upstream = new Thread(new Runnable() {
                @Override
                public void run() {
                    pipe(client, target);
                }
            });
            upstream.setDaemon(true);
            upstream.start();
            pipe(target, client);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
