package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Pull to refresh: the scanned networks go to the password-sharing server and the passwords
 * shared for them come back into the AP rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeWifiPasswordTest {
    /**
     * Two BSSIDs with the same first three bytes; the server shares a password only for COFFEE, as
     * the first test checks.
     */
    private static final String COFFEE = "a4:2b:b0:10:20:30";
    private static final String NOBODY = "a4:2b:b0:10:20:99";

    private Application app;
    private StandInServer server;
    private WifiConnectManager manager;
    /**
     * Each outcome callback adds complete or error, so tests can wait for them and count them in
     * order.
     */
    private final List<String> passwordEvents = new ArrayList<>();
    /**
     * Each AP list the manager reports, oldest first; scan waits for this to grow.
     */
    private final List<List<AccessPoint>> lists = new ArrayList<>();
    private final ShareCallback passwordListener = new ShareCallback() {
        @Override
        public void onComplete() {
            passwordEvents.add("complete");
        }

        @Override
        public void onError(String error) {
            passwordEvents.add("error");
        }
    };
    private final ApListListener listListener = new ApListListener() {
        @Override
        public void onApListReady(List<AccessPoint> list, ConnectAccessPoint connectInfo) {
            lists.add(list);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        app = RuntimeEnvironment.getApplication();
        // The manager is a singleton bound to the first application; each test has its own.
        Field instance = WifiConnectManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a manager bound to this test's
        // application.
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // These two results are what every scan in the test reads back.
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResult("CoffeeHouse", COFFEE), scanResult("Nobody", NOBODY)));
        manager = WifiConnectManager.getInstance(app);
        manager.addPasswordListener(passwordListener);
        manager.addScanListener(listListener);
    }

    @Test
    public void sharedPasswordsComeBackAndConnectTheirNetworks() throws Exception {
        scan();
        // True means the download started; its outcome arrives later through passwordListener.
        assertTrue(manager.downloadPasswordForScanAp());
        await(() -> !passwordEvents.isEmpty());
        assertEquals("complete", passwordEvents.get(0));

        APEntityDao dao = AccessPointRepository.getDaoSession(app).getAPEntityDao();
        assertEquals("latte2024", dao.load(COFFEE).getPassword());
        // The row of a network with a shared password gets isValid 2.
        assertEquals(2, dao.load(COFFEE).getIsValid());
        // NOBODY stays in the database with no password.
        assertNull(dao.load(NOBODY).getPassword());

        // A second scan, so the newest list reflects the stored password.
        scan();
        AccessPoint coffee = null;
        for (AccessPoint ap : lists.get(lists.size() - 1)) {
            if (ap.getSsid().equals("CoffeeHouse")) {
                coffee = ap;
            }
        }
        // CoffeeHouse is now typed as a network with a downloaded password.
        assertEquals(WifiConstants.WifiType.DOWNLOAD_PASSWORD_WIFI, coffee.getWifiType());
        assertTrue(manager.connectByStoredPassword("CoffeeHouse", COFFEE, coffee.getSecurity(), -1));
        WifiConfiguration added = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        // The stored password becomes the pre-shared key, wrapped in double quotes as
        // WifiConfiguration expects for a passphrase.
        assertEquals("\"latte2024\"", added.preSharedKey);
    }

    @Test
    public void noNetworkOrARefusedReplyStoresNothing() throws Exception {
        scan();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the download is not started and the call returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(manager.downloadPasswordForScanAp());
        // Restores the network so the later requests are attempted.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // A port freed by closing its socket, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Pointing the HTTP proxy port at it makes the password request fail to connect.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            assertTrue(manager.downloadPasswordForScanAp());
            await(() -> !passwordEvents.isEmpty());
        } finally {
            server.pointHere();
        }
        assertEquals("error", passwordEvents.get(0));
        // The failure ends the download, so the next refresh may start.
        assertTrue(manager.downloadPasswordForScanAp());
        await(() -> passwordEvents.size() == 2);
    }

    private void scan() throws Exception {
        int before = lists.size();
        // The scan results broadcast is sent by hand after startScan so the manager reads the
        // shadow results and reports a list.
        manager.startScan();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Waits for a list newer than the ones present before this call.
        await(() -> lists.size() > before);
    }

    private static ScanResult scanResult(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -50;
        return result;
    }

    /**
     * Up to 100 rounds 100 ms apart, about ten seconds; each round first idles the main looper so
     * callbacks posted there run, then checks the condition.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(100);
        }
        // Fails the test when the condition never holds.
        throw new AssertionError("timed out");
    }
}
