package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.activity.WebLoginActivity;
import com.obnelio.wifilib.database.store.APEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

import standin.CoreRoutes;
import standin.ServerRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
    /**
     * BSSIDs of the open and the WPA2 network from setUp's scan. Rows in the AP table are loaded
     * by these keys.
     */
    private static final String CAFE = "00:11:22:33:44:02";
    private static final String HOME = "00:11:22:33:44:01";
    /**
     * A new helper for each test. Its wifiManager is where the tests read the networks the app has
     * configured.
     */
    private final WifiDevice device = new WifiDevice();
    private VpMainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        // These CoreRoutes fields are static, so each test resets them: the network online and
        // chunked on, whatever the previous test left.
        CoreRoutes.network = "online";
        CoreRoutes.chunked = true;
        activity = Robolectric.buildActivity(VpMainActivity.class).setup().get();
        WifiDevice.idle();
        device.scan(WifiDevice.network("Cafe", CAFE, "[ESS]", -45),
                WifiDevice.network("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -60));
        list = (RecyclerView) activity.findViewById(R.id.rs);
        // The list becomes visible only after the scan results arrive. The extra 100 ms of looper
        // time lets its rows lay out.
        WifiDevice.await(() -> list.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.getContentView().findViewById(id)).getText().toString();
    }

    /** The row of the network, laid out as the list shows it. */
    private View row(String ssid) throws Exception {
        // Matches each laid-out child through the adapter item at its position, so only rows
        // currently on screen can be found. Any other SSID fails with an AssertionError.
        WifiListAdapter adapter = (WifiListAdapter) list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ssid.equals(adapter.getItem(list.getChildAdapterPosition(list.getChildAt(i))).ssid)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(ssid + " is not listed");
    }

    private void connected(String ssid, String bssid) throws Exception {
        // Uses the first configured network's id, so the earlier tap must have added that network
        // first. Then waits until the check leaves UNKNOWN, whatever result it reaches.
        int networkId = device.wifiManager.getConfiguredNetworks().get(0).networkId;
        device.linkState(ssid, bssid, networkId, NetworkInfo.DetailedState.CONNECTED);
        WifiDevice.await(() -> WifiSdk.getConnectManager().getConnectInfo().getApCheckResult() != WifiConstants.ResultCode.UNKNOWN);
        WifiDevice.idle();
    }

    private Fragment dialog() {
        // Null while the connect dialog is absent or after it has dismissed itself.
        return activity.getSupportFragmentManager().findFragmentByTag("autoconnectdialog");
    }

    @Test
    public void tappingAnOpenNetworkConnectsItAndChecksTheInternet() throws Exception {
        row("Cafe").performClick();
        WifiDevice.idle();
        assertNotNull(dialog());
        // Tapping an open network adds a configuration whose SSID is wrapped in quotes, as
        // WifiConfiguration stores it.
        WifiConfiguration config = device.wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", config.SSID);

        device.linkState("Cafe", CAFE, config.networkId, NetworkInfo.DetailedState.CONNECTING);
        // While the link is connecting, rm shows the ih text. After connection and a successful
        // check, it switches to ig.
        assertEquals(activity.getString(R.string.ih), text(R.id.rm));
        device.linkState("Cafe", CAFE, config.networkId, NetworkInfo.DetailedState.CONNECTED);
        WifiDevice.await(() -> WifiSdk.getConnectManager().getConnectInfo().getApCheckResult() == WifiConstants.ResultCode.SUCCESS);
        WifiDevice.idle();

        assertEquals("Cafe", text(R.id.rk));
        assertEquals(activity.getString(R.string.ig), text(R.id.rm));
        assertEquals("Cafe", text(R.id.pa));
        assertEquals(activity.getString(R.string.ig), text(R.id.pb));
        assertEquals(View.VISIBLE, dialog().getView().findViewById(R.id.o6).getVisibility());
        // After success the dialog's o6 view is visible, and one idled second later the dialog has
        // dismissed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog());
    }

    @Test
    public void aPasswordNetworkAsksForItsPasswordAndAWrongOneIsKeptAsFailedAndAskedAgain() throws Exception {
        row("Home").performClick();
        WifiDevice.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PasswordInputDialog);
        EditText password = (EditText) ask.findViewById(R.id.ny);
        // With five characters, l7 stays disabled. With the nine-character password it can be
        // clicked, and the password becomes the quoted preSharedKey.
        password.setText("short");
        assertFalse(ask.findViewById(R.id.l7).isEnabled());
        password.setText("secret123");
        ask.findViewById(R.id.l7).performClick();
        WifiDevice.idle();
        WifiConfiguration config = device.wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"secret123\"", config.preSharedKey);
        assertNotNull(dialog());

        // After the authentication failure, the password stays in the AP table with validity 0,
        // the configuration is removed, and a new password dialog, not the first one, asks again.
        device.authenticationFails("Home", HOME);
        APEntity row = AccessPointRepository.getDaoSession(activity).getAPEntityDao().load(HOME);
        assertEquals("secret123", row.getPassword());
        assertEquals(0, row.getIsValid());
        assertTrue(device.wifiManager.getConfiguredNetworks().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordInputDialog);
        assertNotSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedAndStoredPasswordNetworksConnectWithoutAskingAndSwitchingAsksFirst() throws Exception {
        APEntity stored = new APEntity("00:11:22:33:44:07");
        stored.setSSID("Library");
        stored.setPassword("books2024");
        stored.setIsValid(2);
        AccessPointRepository.getDaoSession(activity).getAPEntityDao().insertOrReplace(stored);
        // Office is saved on the device; Library exists only in the AP table, with validity 2. The
        // scan repeats until the adapter's first item is Library.
        int officeId = device.saveNetwork("Office");
        device.scanUntil(() -> "Library".equals(((WifiListAdapter) list.getAdapter()).getItem(0).ssid),
                WifiDevice.network("Office", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -50),
                WifiDevice.network("Library", "00:11:22:33:44:07", "[WPA2-PSK-CCMP][ESS]", -55));

        row("Office").performClick();
        WifiDevice.idle();
        // The saved network is enabled by the id saveNetwork returned, without any dialog.
        assertEquals(officeId, (int) shadowOf(device.wifiManager).getLastEnabledNetwork().first);

        row("Library").performClick();
        WifiDevice.idle();
        // The second tap asks for confirmation first. Confirming adds Library as the second
        // configuration, using the stored password, and enables it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CloseableConfirmDialog);
        confirm.findViewById(R.id.l7).performClick();
        WifiDevice.idle();
        WifiConfiguration library = device.wifiManager.getConfiguredNetworks().get(1);
        assertEquals("\"books2024\"", library.preSharedKey);
        assertEquals(library.networkId, (int) shadowOf(device.wifiManager).getLastEnabledNetwork().first);
    }

    /** Opens the network's menu and picks the entry with this label. */
    private void menu(String ssid, int label) throws Exception {
        // The long click must open a ShareListDialog. Each entry is inflated through the adapter
        // and matched by its s5 text, and the first match is clicked. If no label matches, the
        // helper fails.
        row(ssid).performLongClick();
        WifiDevice.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ShareListDialog);
        ListView items = (ListView) menu.findViewById(R.id.kj);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (activity.getString(label).equals(((TextView) item.findViewById(R.id.s5)).getText().toString())) {
                items.performItemClick(item, i, i);
                WifiDevice.idle();
                return;
            }
        }
        throw new AssertionError("no such menu entry");
    }

    @Test
    public void theMenuForgetsANetworkAndSharesAPasswordThatIsThankedOnConnect() throws Exception {
        device.saveNetwork("Home");
        // scanUntil rescans until the condition holds. Here that is until the first item carries a
        // network id, so the em entry acts on a saved network.
        device.scanUntil(() -> ((WifiListAdapter) list.getAdapter()).getItem(0).hasNetworkId(),
                WifiDevice.network("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -60));

        menu("Home", R.string.em);
        assertTrue(device.wifiManager.getConfiguredNetworks().isEmpty());
        // After the network is forgotten, the item must lose its network id before the h4 entry is
        // used.
        device.scanUntil(() -> !((WifiListAdapter) list.getAdapter()).getItem(0).hasNetworkId(),
                WifiDevice.network("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -60));

        menu("Home", R.string.h4);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof SharePasswordDialog);
        ((EditText) share.findViewById(R.id.qf)).setText("homepass1");
        // Sharing configures the network with the typed password and keeps its BSSID under
        // Wifi_Share_Bssid. On connect, the h5 text is shown and the preference is reset to empty.
        share.findViewById(R.id.l7).performClick();
        WifiDevice.idle();
        assertEquals("\"homepass1\"", device.wifiManager.getConfiguredNetworks().get(0).preSharedKey);
        assertEquals(HOME, Prefs.getStringPref("Wifi_Share_Bssid", ""));

        connected("Home", HOME);
        assertTrue(shown(activity.getString(R.string.h5)));
        assertEquals("", Prefs.getStringPref("Wifi_Share_Bssid", ""));
    }

    private boolean shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view in the window's tree whose text contains this string,
        // ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void theCheckTellsLoginAndNoInternetAndLoginOpensTheLoginPage() throws Exception {
        CoreRoutes.network = "login";
        row("Cafe").performClick();
        WifiDevice.idle();
        connected("Cafe", CAFE);
        // With the server in login mode, the check ends at LOGIN. The rh button then opens
        // WebLoginActivity with the probe URL and the i2 title.
        assertEquals(WifiConstants.ResultCode.LOGIN, WifiSdk.getConnectManager().getConnectInfo().getApCheckResult());
        assertEquals(activity.getString(R.string.eu), text(R.id.rm));
        activity.findViewById(R.id.rh).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://www.apple.com/", login.getStringExtra("url"));
        assertEquals(activity.getString(R.string.i2), login.getStringExtra("title"));

        // A manual recheck after the server goes offline must end at FAIL and change rm to the et
        // text.
        CoreRoutes.network = "offline";
        WifiSdk.getConnectManager().checkWifiHttpResult();
        WifiDevice.await(() -> WifiSdk.getConnectManager().getConnectInfo().getApCheckResult() == WifiConstants.ResultCode.FAIL);
        WifiDevice.idle();
        assertEquals(activity.getString(R.string.et), text(R.id.rm));
    }

    @Test
    public void aPortalAnsweringTheProbeWithItsOwnLoginPageIsALoginChunkedOrNot() throws Exception {
        URL probe = new URL("http://www.apple.com/library/test/success.html");
        CoreRoutes.network = "portal";
        // checkDirect runs on the test thread. A portal answering with its own page counts as
        // LOGIN whether chunked is on or off, while the online answer is SUCCESS. chunked is
        // restored at the end.
        assertEquals(WifiConstants.ResultCode.LOGIN, new PortalChecker().checkDirect(probe));
        CoreRoutes.chunked = false;
        assertEquals(WifiConstants.ResultCode.LOGIN, new PortalChecker().checkDirect(probe));
        CoreRoutes.network = "online";
        assertEquals(WifiConstants.ResultCode.SUCCESS, new PortalChecker().checkDirect(probe));
        CoreRoutes.chunked = true;
    }

    /** An open hotspot of the given type is around, and the user taps it. */
    private void tapHotspot(String ssid, String bssid, WifiConstants.WifiType type) throws Exception {
        // The row's category is the type's ordinal. The scan repeats until this SSID is the first
        // list item, and then that row is tapped.
        APEntity hotspot = new APEntity(bssid);
        hotspot.setSSID(ssid);
        hotspot.setCategory(type.ordinal());
        AccessPointRepository.getDaoSession(activity).getAPEntityDao().insertOrReplace(hotspot);
        device.scanUntil(() -> ssid.equals(((WifiListAdapter) list.getAdapter()).getItem(0).ssid),
                WifiDevice.network(ssid, bssid, "[ESS]", -40));
        row(ssid).performClick();
        WifiDevice.idle();
    }

    @Test
    public void aHotspotsLoginApiLogsTheDeviceInAndTheSessionIsRecorded() throws Exception {
        // Counts the server's connect logs first, so the await below looks for exactly one new
        // entry.
        int logs = ServerRoutes.connectLogs.size();
        CoreRoutes.network = "login";
        tapHotspot("Zoomy", "00:11:22:33:44:09", WifiConstants.WifiType.ZOOMY_WIFI);
        connected("Zoomy", "00:11:22:33:44:09");
        assertEquals(WifiConstants.ResultCode.SUCCESS, WifiSdk.getConnectManager().getConnectInfo().getApCheckResult());
        // The hotspot's login switched the server from login to online. That is why the check ends
        // at SUCCESS, one connect log arrives, and one session record is stored.
        assertEquals("online", CoreRoutes.network);
        WifiDevice.await(() -> ServerRoutes.connectLogs.size() == logs + 1);
        assertEquals(1, WifiRecordDao.getInstance(activity).queryAll().size());
    }

    /** Connects the tapped hotspot; the check's web view is the one its page loads in, as the device's. */
    private WebView connectedToPage(String ssid, String bssid) throws Exception {
        // Reads the private static webViews set by reflection and empties it first, so after the
        // connect its only entry is the web view made for this check, already loading the probe
        // page.
        Field field = WifiCheckWebViewHelper.class.getDeclaredField("webViews");
        field.setAccessible(true);
        Set<SoftReference<WebView>> views = (Set<SoftReference<WebView>>) field.get(null);
        views.clear();
        device.linkState(ssid, bssid, device.wifiManager.getConfiguredNetworks().get(0).networkId,
                NetworkInfo.DetailedState.CONNECTED);
        WebView page = views.iterator().next().get();
        assertEquals("http://www.apple.com/library/test/success.html", shadowOf(page).getLastLoadedUrl());
        return page;
    }

    @Test
    public void anOnlineWifiIdHotspotWithoutALoginUrlIsChecked() throws Exception {
        tapHotspot("wifi.id", "00:11:22:33:44:0a", WifiConstants.WifiType.WIFI_ID_WIFI);
        WebView page = connectedToPage("wifi.id", "00:11:22:33:44:0a");
        // Once a page of the hotspot's own host finishes loading, the check runs and, with the
        // server online, ends at SUCCESS.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://applink.wifi.id/internetHome.php");
        WifiDevice.await(() -> WifiSdk.getConnectManager().getConnectInfo().getApCheckResult() == WifiConstants.ResultCode.SUCCESS);
    }

    @Test
    public void aFreeNetHotspotIsCheckedOnceItsSingleClickPageHasLoaded() throws Exception {
        CoreRoutes.network = "login";
        tapHotspot("FreeNet", "00:11:22:33:44:0b", WifiConstants.WifiType.FREE_NET_WIFI);
        WebView page = connectedToPage("FreeNet", "00:11:22:33:44:0b");
        // When the first page finishes, the web view is sent to the single-click page while the
        // result stays UNKNOWN. Only after that page finishes does the check run, and it ends at
        // LOGIN because the server is in login mode.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://login.example/portal/accept");
        String singleClick = "http://ezxcess.antlabs.com/www/pub/login/zoomy/singleclick_30.php";
        assertEquals(singleClick, shadowOf(page).getLastLoadedUrl());
        assertEquals(WifiConstants.ResultCode.UNKNOWN, WifiSdk.getConnectManager().getConnectInfo().getApCheckResult());
        shadowOf(page).getWebViewClient().onPageFinished(page, singleClick);
        WifiDevice.await(() -> WifiSdk.getConnectManager().getConnectInfo().getApCheckResult() == WifiConstants.ResultCode.LOGIN);
    }
}
