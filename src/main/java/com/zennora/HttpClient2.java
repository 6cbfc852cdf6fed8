package com.zennora;

/**
 * Requests of the SDK part; a POST body is DES-encrypted with the given key.
 */
public class HttpClient2 {

    public static String doGet(String url) {
        return HttpClient.getInstance().get(url);
    }

    public static String doPost(String url, String body, String key) {
        String encrypted = DesCipher.encrypt(body, key);
        return encrypted == null ? null : HttpClient.getInstance().post(url, encrypted);
    }
}
