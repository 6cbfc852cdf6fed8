/*
 * Exercises the main screen's three-page pager and what selects its page: tab clicks, the
 * goto.discovery.page broadcast, and the device and home extras. It also checks the tab label
 * colours that follow the selection, the confirm dialog on back, and the discovery page entries
 * that each start one screen. start builds a WifiDevice before the activity and calls
 * WifiDevice.idle after setup. The tests call it again after each action, before reading the
 * pager.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.zennora.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VpMainActivityTest {

    private VpMainActivity start(Intent intent) {
        new WifiDevice();
        VpMainActivity activity = Robolectric.buildActivity(VpMainActivity.class, intent).setup().get();
        WifiDevice.idle();
        return activity;
    }

    private int labelColor(VpMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void showsThreePagesOnTheListAndTabsMoveThePagerWithTheHighlight() {
        VpMainActivity activity = start(null);
        // There are three pages and the pager starts on the middle one. Its label takes colour d2
        // while the others take d3.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        int selected = activity.getResources().getColor(R.color.d2);
        assertEquals(selected, labelColor(activity, R.id.sd));

        activity.findViewById(R.id.s9).performClick();
        WifiDevice.idle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(selected, labelColor(activity, R.id.sa));
        assertEquals(activity.getResources().getColor(R.color.d3), labelColor(activity, R.id.sd));

        // The broadcast moves the pager to the last page, index 2.
        activity.sendBroadcast(new Intent("goto.discovery.page"));
        WifiDevice.idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(selected, labelColor(activity, R.id.sg));
    }

    @Test
    public void extrasPickThePage() {
        // With both extras, home wins and the pager stays on page 1. A later intent carrying
        // device 1 then moves it to page 2.
        VpMainActivity activity = start(new Intent().putExtra("device", 2).putExtra("home", 1));
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.onNewIntent(new Intent().putExtra("device", 1));
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void backAsksFirstAndConfirmLeavesTheApp() {
        VpMainActivity activity = start(null);
        // Back only opens a dialog; its l7 button is what finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.l7).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDiscoveryPageOpensEachToolAndTheOneTheNotificationAsksFor() {
        VpMainActivity activity = start(new Intent().putExtra("device", 1));
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Reading the DevicesActivity intent started by the device extra removes it, so the loop's
        // first read sees the speed entry's intent.
        assertEquals(DevicesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Entries and screens are parallel arrays: clicking entries[i] must start screens[i].
        int[] entries = {R.id.home_speed, R.id.home_boost, R.id.home_devices, R.id.home_flashlight,
                R.id.home_applock, R.id.home_news, R.id.home_settings};
        Class<?>[] screens = {SpeedTestActivity.class, BoostActivity.class, DevicesActivity.class, FlashLightActivity.class,
                AppLockActivity.class, NewsActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
