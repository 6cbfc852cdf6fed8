package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.map.view.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiListFragmentTest {
    /**
     * Created with each test instance, so its constructor grants the location permissions before
     * start() builds the activity.
     */
    private final WifiDevice device = new WifiDevice();

    /**
     * Gets the shared server before the activity is set up, so the activity's first requests can
     * be answered; the final idle flushes work that setup posted to the main looper.
     */
    private VpMainActivity start() throws Exception {
        StandInServer.shared();
        VpMainActivity activity = Robolectric.buildActivity(VpMainActivity.class).setup().get();
        WifiDevice.idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedNetworksAreListedUnderTheirTitlesWithBarsAndBadges() throws Exception {
        // Saved before start, so at the first scan Office is already a saved network; this is why
        // hasNetworkId holds for it at the end of the test.
        device.saveNetwork("Office");
        VpMainActivity activity = start();

        device.scan(WifiDevice.network("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -80),
                WifiDevice.network("Cafe", "00:11:22:33:44:02", "[ESS]", -45),
                WifiDevice.network("Office", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -60));

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rs);
        // The list becomes visible only after the scan results have been handled off the main
        // thread and posted back.
        WifiDevice.await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rn).getVisibility());
        // The count is joined directly to the text with no space: 3 results give "3WiFi hotspots
        // \n found nearby".
        assertEquals("3WiFi hotspots \n found nearby", text(activity.getContentView(), R.id.rk));
        WifiListAdapter adapter = (WifiListAdapter) list.getAdapter();
        // Open networks first, then saved password networks, then the others; a section title
        // heads each run of equal header ids.
        assertEquals(3, adapter.getItemCount());
        // Cafe has only "[ESS]", so it is open and gets header 1; Office is a saved WPA2 network
        // and shares header 1; Home is WPA2 and not saved, so it gets header 3.
        String[] order = {"Cafe", "Office", "Home"};
        long[] sections = {1, 1, 3};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], adapter.getItem(i).ssid);
            assertEquals(sections[i], adapter.getHeaderId(i));
        }
        // Titles are bound at positions 0 and 2 because those are the first rows of the two runs
        // of header ids (1 and 3).
        RecyclerView.ViewHolder title = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(title, 0);
        assertEquals(activity.getString(R.string.j7), text(title.itemView, R.id.title));
        adapter.onBindHeaderViewHolder(title, 2);
        assertEquals(activity.getString(R.string.ge), text(title.itemView, R.id.title));

        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("Cafe", text(row.itemView, R.id.nt));
        // Cafe's level of -45 shows as 100%.
        assertEquals("100%", text(row.itemView, R.id.ra));
        assertEquals(R.drawable.oe, shadowOf(((ImageView) row.itemView.findViewById(R.id.r8)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ns, shadowOf(((ImageView) row.itemView.findViewById(R.id.r_)).getDrawable()).getCreatedFromResId());
        // Rebinding the same holder to the saved Office row changes the R.id.r_ icon, so the badge
        // depends on the row and is not left over from the earlier bind.
        adapter.onBindViewHolder(row, 1);
        assertEquals(R.drawable.jl, shadowOf(((ImageView) row.itemView.findViewById(R.id.r_)).getDrawable()).getCreatedFromResId());
        assertTrue(adapter.getItem(1).hasNetworkId());
    }

    @Test
    public void noResultsShowTheRadarAndWifiOffShowsTheClosedPanelUntilTurnedOn() throws Exception {
        // Wi-Fi is turned off on the manager directly, with no broadcast, before the activity
        // exists, so the activity has to read the off state at startup.
        device.wifiManager.setWifiEnabled(false);
        VpMainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pe).getVisibility());
        assertEquals("WiFi is Close", text(activity.getContentView(), R.id.rk));
        assertEquals("WiFi is close", text(activity.getContentView(), R.id.pa));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.pd)).getChildCount());

        // The click only has to turn Wi-Fi on in the manager; device.setWifiEnabled then sends the
        // state-changed broadcast that the activity reacts to.
        activity.findViewById(R.id.pf).performClick();
        assertTrue(device.wifiManager.isWifiEnabled());
        device.setWifiEnabled(true);
        assertEquals(View.GONE, activity.findViewById(R.id.pe).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rn).getVisibility());

        device.scan(WifiDevice.network("Cafe", "00:11:22:33:44:02", "[ESS]", -45));
        WifiDevice.await(() -> activity.findViewById(R.id.rs).getVisibility() == View.VISIBLE);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rs)).getAdapter().getItemCount());
    }

    @Test
    public void theServersSharedPasswordsMarkTheirNetworksAfterTheFirstScan() throws Exception {
        VpMainActivity activity = start();
        device.scan(WifiDevice.network("CoffeeHouse", "a4:2b:b0:10:20:30", "[WPA2-PSK-CCMP][ESS]", -50));
        // The first scan is done once the password download time is stored in prefs; only the
        // second scan can then mark CoffeeHouse with the downloaded password.
        WifiDevice.await(() -> Prefs.getLongPref(WifiConstants.PrefKeys.LAST_GET_WIFI_PASSWORD_TIME, 0) != 0);
        device.scan(WifiDevice.network("CoffeeHouse", "a4:2b:b0:10:20:30", "[WPA2-PSK-CCMP][ESS]", -50));
        final WifiListAdapter adapter = (WifiListAdapter) ((RecyclerView) activity.findViewById(R.id.rs)).getAdapter();
        WifiDevice.await(() -> adapter.getItem(0).wifiType == WifiConstants.WifiType.DOWNLOAD_PASSWORD_WIFI);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals(R.drawable.oq, shadowOf(((ImageView) row.itemView.findViewById(R.id.r_)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdateAndTheSameVersionDoesNot() throws Exception {
        // The server will report version 2 on the update check.
        StandInServer.shared().latestVersion = 2;
        VpMainActivity activity = start();
        WifiDevice.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.l6).performClick();
        // The dialog's button opens the store page for the app's package.
        assertEquals("market://details?id=com.obnelio.wifi", shadowOf(activity).getNextStartedActivity().getDataString());

        // Clears the dialogs from the first start, so the check below sees only what the second
        // start shows.
        ShadowDialog.reset();
        StandInServer.shared().latestVersion = 1;
        start();
        // No dialog appearing cannot be awaited, so the test waits a fixed half second for the
        // update check to answer, then flushes the main looper.
        Thread.sleep(500);
        WifiDevice.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void theMapButtonsOpenTheMap() throws Exception {
        VpMainActivity activity = start();
        activity.findViewById(R.id.re).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rw).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device has a usage access settings screen, so the usage access dialog is due. */
    private void usageAccessSettings() {
        // Registers a resolver for the usage access settings intent, so the intent can be
        // resolved.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(device.app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
    }

    @Test
    public void theUsageAccessDialogIsOfferedWhenDueAndGrantingAccessBringsTheAppBack() throws Exception {
        usageAccessSettings();
        VpMainActivity activity = start();
        WifiDevice.await(() -> ShadowDialog.getLatestDialog() instanceof UsageStatsDialog);

        UsageStatsManager usage = (UsageStatsManager) device.app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Records usage for the settings package, then moves the main looper one second on so
        // delayed checks run and bring the main activity back.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.android.settings").setFirstTimeStamp(1).setLastTimeStamp(2).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(VpMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUsageAccessDialogIsOfferedAlsoWhenTheUpdateCheckFails() throws Exception {
        usageAccessSettings();
        StandInServer server = StandInServer.shared();
        // The update check answers 503, so the dialog has to come even when that request fails.
        server.route("/apps/update", exchange -> StandInServer.send(exchange, 503, "down"));
        try {
            start();
            WifiDevice.await(() -> ShadowDialog.getLatestDialog() instanceof UsageStatsDialog);
        } finally {
            // Restores the normal JSON answer, built from the server's current latestVersion.
            server.route("/apps/update", exchange -> StandInServer.send(exchange, 200, "{\"ret\":200,\"msg\":" + server.latestVersion + "}"));
        }
    }

    @Test
    public void aTaskForTheMainThreadRunsThereFromTheMainThreadAndFromAWorker() throws Exception {
        // An array, so the lambdas can store into its slots.
        Thread[] ran = new Thread[2];
        ThreadUtils.runOnMainThread(() -> ran[0] = Thread.currentThread());
        // The worker's call comes from off the main thread, so its task must be posted; the join
        // and then idle let that posted task run before the asserts.
        Thread worker = new Thread(() -> ThreadUtils.runOnMainThread(() -> ran[1] = Thread.currentThread()));
        worker.start();
        worker.join();
        WifiDevice.idle();
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
        assertSame(Looper.getMainLooper().getThread(), ran[1]);
    }
}
