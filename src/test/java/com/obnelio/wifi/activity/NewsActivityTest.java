/*
 * Checks the news screen's online and offline views, its refresh, and its closing animation, and
 * that LoadAdViewActivity shows its layout. Connectivity is controlled through the
 * ConnectivityManager shadow, which the activity reads when it loads and when p8 is clicked.
 * Looper idles make posted work run before the views are checked.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * null clears the active network, which the screen shows as offline; otherwise a connected
     * Wi-Fi NetworkInfo is set.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void showsTheNewsOnlineTheOfflineViewOtherwiseAndRefreshes() {
        setOnline(false);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Runs posted work so the offline state is set before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.p5).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.p3).getVisibility());

        // Switched before the click so the reload started by p8 sees a connected network.
        setOnline(true);
        activity.findViewById(R.id.p8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(R.id.p3);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.p5).getVisibility());
        // The online view holds a single child, a TextView with "News".
        assertEquals(1, content.getChildCount());
        assertEquals("News", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void closeSlidesThePanelDownThenFinishes() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        activity.findViewById(R.id.p2).performClick();
        // Clicking p2 does not finish at once; finishing waits for the slide.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms p0's top is at the screen height, so the panel is fully off screen, and
        // only then is the activity finishing.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, activity.findViewById(R.id.p0).getY(), 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadAdViewActivityShowsItsLayout() {
        LoadAdViewActivity activity = Robolectric.buildActivity(LoadAdViewActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // One child under android.R.id.content, the root of the inflated layout.
        assertEquals(1, content.getChildCount());
    }
}
