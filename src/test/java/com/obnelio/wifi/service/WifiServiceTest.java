/*
 * Runs the Wi-Fi background service under Robolectric and checks what it does over its life. The
 * app's start launches it, and destroying it ends its timer thread. Its timer posts an ongoing
 * notification showing a device count and status lines, and the notification's buttons open app
 * pages. Screen-on and screen-off broadcasts start and stop the app-lock guard. Time is moved
 * forward by idling the main looper. The notification test runs a real UDP responder on loopback
 * so that the service's device scan finds a second host.
 */
package com.obnelio.wifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.activity.FlashLightActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.bean.AppModel;
import com.zennora.ApStatusChecker;
import com.zennora.AppContext;
import com.zennora.AppDataManager;
import com.zennora.AppLockSettings;
import com.zennora.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {
    /**
     * Set again before each test from Robolectric's runtime application, whose creation already
     * started the service.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAppStartStartsTheService() {
        // Nothing in this test starts a service, so the first started service must come from the
        // application's own startup.
        assertEquals(WifiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * java.util.Timer names its threads Timer-N by default, so a timer that is never cancelled
     * shows up as one extra thread in this count.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void destroyingTheServiceEndsItsOnceASecondTimer() throws Exception {
        long before = timerThreads();
        Robolectric.buildService(WifiService.class).create().destroy();
        // Gives the cancelled timer's thread time to end. The count must then be back to its value
        // from before create.
        Thread.sleep(500);
        assertEquals(before, timerThreads());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void postsNotification124WithTheDeviceCountAndStatusLinesAndItsButtonsOpenThePages() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // One host on the loopback subnet answers the scan's NetBIOS query.
        final DatagramSocket host = new DatagramSocket(new InetSocketAddress("127.0.0.7", 137));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Echoes the first datagram back to its sender. Closing the socket makes
                    // receive throw, which ends this thread silently.
                    DatagramPacket query = new DatagramPacket(new byte[100], 100);
                    host.receive(query);
                    host.send(query);
                } catch (Exception closed) {
                }
            }
        }).start();
        // The socket that a finished speed test leaves for the timer's device scan.
        AppContext.setSocket(new DatagramSocket());
        // Created but never destroyed, so its timer keeps running while the loop below polls.
        Robolectric.buildService(WifiService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String count = "2 " + app.getString(R.string.dr);
        View view = null;
        // Polls up to 100 times, 100 ms apart (about ten seconds), until notification 124 exists
        // and its pn text equals the count. Each pass idles the main looper so the timer's posts
        // run, then inflates the remote views into a FrameLayout so their texts can be read.
        for (int i = 0; i < 100 && (view == null || !text(view, R.id.pn).equals(count)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(manager).getNotification(124);
            view = notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
        }
        // This device and the host.
        assertEquals(count, text(view, R.id.pn));
        // Ends the echo thread if it is still waiting in receive.
        host.close();
        Notification notification = shadowOf(manager).getNotification(124);
        assertEquals("wifi_service", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("wifi_service"));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The three status lines must match the summary as it stands now, in the order pu, ps, pl.
        String[] summary = ApStatusChecker.getStatusSummary();
        assertEquals(summary[0], text(view, R.id.pu));
        assertEquals(summary[1], text(view, R.id.ps));
        assertEquals(summary[2], text(view, R.id.pl));

        // Each click fires a pending intent of the remote views. getNextStartedActivity returns
        // them in order, so each assertion reads the page opened by the click just before it:
        // home=1, then device=1, then device=2.
        view.findViewById(R.id.pi).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(VpMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("home", 0));
        view.findViewById(R.id.pm).performClick();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("device", 0));
        view.findViewById(R.id.pq).performClick();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("device", 0));
        view.findViewById(R.id.pj).performClick();
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.po).performClick();
        assertEquals(FlashLightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenOnStartsTheAppLockGuardAndScreenOffStopsItAndClearsTheUnlockedApps() {
        // One app is stored for locking and the using index is set to 1, both before the service
        // is created.
        AppModel maps = new AppModel();
        maps.setPackageName("com.example.maps");
        AppDataManager.getInstance(app).addApp(maps);
        AppLockSettings.getInstance().setUsingIndex(1);
        Robolectric.buildService(WifiService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A foreground event one millisecond in the past for the locked package is picked up
        // within the idled second, and the guard responds by opening AppLockActivity.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent("com.example.maps", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Marks the package as unlocked, so the screen-off broadcast has an entry to clear.
        Prefs.setStringSetPref("app_unlocked", new HashSet<String>(Collections.singleton("com.example.maps")));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.getStringSetPref("app_unlocked").isEmpty());
        // After screen off, a foreground event for this app and then one for the locked package,
        // each followed by two idled seconds, must open no lock page. This shows the guard has
        // stopped.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(app.getPackageName(), System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent("com.example.maps", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
