package com.obnelio.wifi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Waiting for the app's pool threads and the stand-in server, and taking the server away. */
public final class ServerWait {

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Points the app's HTTP traffic at a closed port, so no server answers, until the next StandInServer.shared(). */
    public static void unreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }
}
