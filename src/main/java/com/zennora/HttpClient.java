/*
 * Sends blocking GET and POST requests over HttpURLConnection, and also offers an asynchronous GET
 * that runs on a pool thread and reports back on the main thread. Both verbs go through request,
 * which uses POST when a body is given, writes that body as UTF-8 JSON, and reads the whole
 * response as UTF-8 text. The static doPost encrypts the body with DesCipher before sending it.
 */
package com.zennora;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests to the app's servers. The blocking calls return the body, or null when the
 * request fails or the status is not 2xx.
 */
public class HttpClient {

    public interface HttpCallback {
        /**
         * Runs on the main thread; result is 1 with the body, 0 on failure.
         */
        void onResponse(int result, String body);
    }

    private static final HttpClient INSTANCE = new HttpClient();
    /**
     * Results of the asynchronous GET are posted to the main looper, so callbacks can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public String get(String url) {
        return request(url, null);
    }

    public void get(final String url, final HttpCallback callback) {
        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                final String body = get(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null body, caused by an exception or by a status outside 2xx, is
                        // reported as result 0.
                        callback.onResponse(body == null ? 0 : 1, body);
                    }
                });
            }
        });
    }

    public String post(String url, String json) {
        return request(url, json);
    }

    /**
     * Requests of the SDK part; a POST body is DES-encrypted with the given key.
     */
    public static String doGet(String url) {
        return HttpClient.getInstance().get(url);
    }

    public static String doPost(String url, String body, String key) {
        String encrypted = DesCipher.encrypt(body, key);
        // If encryption returns null, no request is made and null is returned.
        return encrypted == null ? null : HttpClient.getInstance().post(url, encrypted);
    }

    private String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A null body keeps the default GET; any non-null body, even an empty one, turns the
            // request into a POST.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Integer division by 100 keeps only the status class: 204 gives 2 and passes, while
            // 301 or 404 returns null. The second getResponseCode call only feeds the log.
            if (connection.getResponseCode() / 100 != 2) {
                LogUtil.logErrorWithTag("http", url + " -> " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads in 4 KB chunks until end of stream and decodes only once at the end, so a
            // multi-byte UTF-8 character split across chunks still decodes correctly.
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.logErrorWithTag("http", url + " -> " + e);
            return null;
        } finally {
            // Runs after both success and failure, once the return value has been computed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
