package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.zennora.BoostFragment;
import com.zennora.BoostProgressFragment;
import com.zennora.Prefs;
import com.zennora.ResultFragment;
import com.zennora.ScanProgressFragment;
import com.zennora.WifiConnectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import android.net.wifi.WifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    @Test
    public void boostGoesThroughCheckScanAndBoostToTheResult() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setRssi(-55);
        WifiConnectManager.getInstance(RuntimeEnvironment.getApplication()).getConnectInfo().updateFromWifiInfo(info);

        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        BoostActivity activity = controller.get();
        List<Class<?>> pages = new ArrayList<>();
        List<ViewGroup> rows = new ArrayList<>();
        Fragment page = null;
        for (int i = 0; i < 1500 && !(page instanceof ResultFragment); i++) {
            page = activity.getSupportFragmentManager().findFragmentById(R.id.f0);
            if (pages.isEmpty() || pages.get(pages.size() - 1) != page.getClass()) {
                pages.add(page.getClass());
                rows.add((ViewGroup) page.getView().findViewById(R.id.gi));
            }
            // The rings fill on pool threads in real time, the rows and fades on the main clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList(BoostFragment.class, ScanProgressFragment.class, BoostProgressFragment.class, ResultFragment.class), pages);
        // Five check rows, four scan rows and seven boost rows, the check and boost pages with a spacer row.
        assertEquals(6, rows.get(0).getChildCount());
        assertEquals(4, rows.get(1).getChildCount());
        assertEquals(8, rows.get(2).getChildCount());
        assertTrue(Prefs.getLongPref("boost_time", 0) > 0);

        assertEquals("Cafe", page.getArguments().getString("chceck"));
        assertTrue(page.getArguments().getString("singal").endsWith("%"));
        assertEquals("Boost finished", page.getArguments().getString("boost"));
        assertEquals("Cafe is checked", ((TextView) activity.findViewById(R.id.lw)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View title = activity.findViewById(R.id.m1);
        // After the entrance animation the title lies in the top strip, the 60 dp above the panel lv.
        assertTrue(title.getY() >= 0 && title.getY() + title.getHeight() <= activity.findViewById(R.id.lv).getTop());
        // Coming back to the result page leaves the panel lz where it rose to, its last 60 dp above lv.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View panel = activity.findViewById(R.id.lz);
        assertEquals(activity.findViewById(R.id.lv).getTop(), panel.getY() + panel.getHeight(), 1);
    }

    @Test
    public void theScanAndBoostPagesFinishWhenTheRingFillsJustBeforeARow() throws Exception {
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        activity.showStep(0, "Cafe");
        for (Class<?> page : Arrays.asList(ScanProgressFragment.class, BoostProgressFragment.class, ResultFragment.class)) {
            for (int i = 0; i < 300 && !page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.f0)); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.f0)));
            if (page != ResultFragment.class) {
                // The scale ends, the first row is added and the ring starts filling; the next row
                // falls due before the full ring's message is queued behind it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
                ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
                Thread.sleep(page == ScanProgressFragment.class ? 5000 : 7500);
            }
        }
    }
}
