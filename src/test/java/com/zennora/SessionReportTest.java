package com.zennora;

import static com.zennora.FreeWifiPasswordTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.ServerRoutes;
import standin.StandInServer;

/**
 * Traffic sessions recorded on connect and disconnect, sent by ReportService and deleted once
 * the server answers ret 200; LogReporter's connect log.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionReportTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void finishedSessionsAreReportedAndDeleted() throws Exception {
        ReportService.scheduleAlarm(app);
        // scheduleAlarm leaves an alarm pending in the shadow AlarmManager.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        connectTo("FreeCafe", "02:00:00:00:02:02");
        TrafficRecorder recorder = new TrafficRecorder(app);
        // With ab_version 7 each time, the 0 and 1 calls bracket a finished session and the last 0
        // opens another, as the logout-time check below shows.
        recorder.recordSessionTraffic(0, 7);
        recorder.recordSessionTraffic(1, 7);
        recorder.recordSessionTraffic(0, 7);
        // Runs the report on this thread by calling onHandleIntent directly.
        Robolectric.setupService(ReportService.class).onHandleIntent(null);

        JsonObject sent = null;
        // Copies the list before looping, since the server thread may add to it meanwhile.
        for (JsonObject session : new ArrayList<>(ServerRoutes.sessions)) {
            if (session.get("bssid").getAsString().equals("02:00:00:00:02:02")) {
                sent = session;
            }
        }
        assertEquals("FreeCafe", sent.get("ssid").getAsString());
        // The version passed to recordSessionTraffic is sent as ab_version.
        assertEquals(7, sent.get("ab_version").getAsInt());
        // Only the session still open stays.
        List<WifiBean> left = sessionsOf("02:00:00:00:02:02");
        assertEquals(1, left.size());
        assertTrue(TextUtils.isEmpty(left.get(0).getLogoutTime()));
    }

    @Test
    public void sessionsStayUnlessTheServerAnswersRet200() throws Exception {
        connectTo("FreeBar", "02:00:00:00:04:04");
        // Records a single finished session for this BSSID.
        new TrafficRecorder(app).recordSessionTraffic(0, 7);
        new TrafficRecorder(app).recordSessionTraffic(1, 7);
        try {
            // A ret 500 body and a non-JSON body; with neither may the session be deleted.
            for (final String reply : new String[]{"{\"ret\":500}", "<html>busy</html>"}) {
                // Replaces the report route so every report gets this body with HTTP 200.
                server.route("/wifi/report", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        StandInServer.send(exchange, 200, reply);
                    }
                });
                Robolectric.setupService(ReportService.class).onHandleIntent(null);
                assertEquals(1, sessionsOf("02:00:00:00:04:04").size());
            }
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            // Sets the https proxy port to a closed port so the next report fails to connect.
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
            Robolectric.setupService(ReportService.class).onHandleIntent(null);
            assertEquals(1, sessionsOf("02:00:00:00:04:04").size());
        } finally {
            server.pointHere();
            ServerRoutes.install(server);
        }
    }

    @Test
    public void logReporterReportsAFreeWifiConnect() throws Exception {
        // The log arrives at the server later, so the test waits for it.
        LogReporter.getInstance(app).report(7, "02:00:00:00:03:03", "FreeLounge");
        await(() -> {
            for (JsonObject log : new ArrayList<>(ServerRoutes.connectLogs)) {
                if (log.get("bssid").getAsString().equals("02:00:00:00:03:03")) {
                    // The first log for this BSSID decides; a wrong SSID keeps waiting until await
                    // times out.
                    return log.get("ssid").getAsString().equals("FreeLounge");
                }
            }
            return false;
        });
    }

    private void connectTo(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private List<WifiBean> sessionsOf(String bssid) {
        List<WifiBean> sessions = new ArrayList<>();
        for (WifiBean record : WifiRecordDao.getInstance(app).queryAll()) {
            // Calling equals on the argument skips records whose BSSID is null.
            if (bssid.equals(record.getBssid())) {
                sessions.add(record);
            }
        }
        return sessions;
    }
}
