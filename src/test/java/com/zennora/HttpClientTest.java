package com.zennora;

import static com.zennora.FreeWifiPasswordTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private static final String UPDATE_URL = "http://updates.example/apps/update?chl=GP&pack=com.obnelio.wifi";

    /**
     * A flat record of each callback: whether it ran on the main thread, then the result code,
     * then the body.
     */
    private final List<Object> answers = new ArrayList<>();
    private final HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(int result, String body) {
            answers.add(Thread.currentThread() == Looper.getMainLooper().getThread());
            answers.add(result);
            answers.add(body);
        }
    };

    @Test
    public void getAnswersBlockingAndOnTheMainThread() throws Exception {
        StandInServer server = StandInServer.shared();
        String expected = "{\"ret\":200,\"msg\":" + server.latestVersion + "}";
        assertEquals(expected, HttpClient.getInstance().get(UPDATE_URL));
        HttpClient.getInstance().get(UPDATE_URL, callback);
        await(() -> !answers.isEmpty());
        // The async answer came on the main thread with result 1 and the same body as the blocking
        // call.
        assertEquals(List.of(true, 1, expected), answers);
        // Encrypting and then decrypting with the same key gives the input back.
        assertEquals("{\"a\":1}", DesCipher.decrypt(DesCipher.encrypt("{\"a\":1}", "wifi:report:key"), "wifi:report:key"));
    }

    @Test
    public void aMissingPathOrARefusedConnectionGivesNoBody() throws Exception {
        StandInServer server = StandInServer.shared();
        // An unknown path yields null rather than an error body.
        assertNull(HttpClient.getInstance().get("http://updates.example/apps/none"));
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Later requests go to a closed port and are refused.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            assertNull(HttpClient.getInstance().post("http://backend.example/wifi/ap/sync", "[]"));
            HttpClient.getInstance().get(UPDATE_URL, callback);
            await(() -> !answers.isEmpty());
        } finally {
            server.pointHere();
        }
        assertEquals(true, answers.get(0));
        // A refused connection still calls back on the main thread, with result 0.
        assertEquals(0, answers.get(1));
    }
}
