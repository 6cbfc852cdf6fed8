package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.VpMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.CoreRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectFlowTest {
    private static final String CAFE = "00:11:22:33:44:02";
    private final WifiDevice device = new WifiDevice();
    private VpMainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        CoreRoutes.network = "online";
        activity = Robolectric.buildActivity(VpMainActivity.class).setup().get();
        WifiDevice.idle();
        device.scan(WifiDevice.network("Cafe", CAFE, "[ESS]", -45));
        list = (RecyclerView) activity.findViewById(R.id.rs);
        WifiDevice.await(() -> list.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.getContentView().findViewById(id)).getText().toString();
    }

    private Fragment dialog() {
        return activity.getSupportFragmentManager().findFragmentByTag("autoconnectdialog");
    }

    @Test
    public void tappingAnOpenNetworkConnectsItAndChecksTheInternet() throws Exception {
        list.getChildAt(0).performClick();
        WifiDevice.idle();
        assertNotNull(dialog());
        WifiConfiguration config = device.wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", config.SSID);

        device.linkState("Cafe", CAFE, config.networkId, NetworkInfo.DetailedState.CONNECTING);
        assertEquals(activity.getString(R.string.ih), text(R.id.rm));
        device.linkState("Cafe", CAFE, config.networkId, NetworkInfo.DetailedState.CONNECTED);
        WifiDevice.await(() -> WifiSdk.getStore().getConnectInfo().getApCheckResult() == WifiConstants.ResultCode.SUCCESS);
        WifiDevice.idle();

        assertEquals("Cafe", text(R.id.rk));
        assertEquals(activity.getString(R.string.ig), text(R.id.rm));
        assertEquals("Cafe", text(R.id.pa));
        assertEquals(activity.getString(R.string.ig), text(R.id.pb));
        assertEquals(View.VISIBLE, dialog().getView().findViewById(R.id.o6).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog());
    }
}
