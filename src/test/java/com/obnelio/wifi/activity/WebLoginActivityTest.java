/*
 * Tests the web login screen, built from an intent that carries a title and a URL. It checks the
 * title and the loaded URL after setup. It checks that an error for a request other than the page
 * keeps the finished page visible, with the no-network view r0 gone. It also checks that offline
 * the screen shows r0, whose r1 button opens the main screen and finishes this one.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnelio.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {
    /**
     * Shared by all three tests; the title and url extras are what the first test expects on
     * screen.
     */
    private final Intent login = new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class)
            .putExtra("title", "Log in").putExtra("url", "http://login.example/portal");

    @Test
    public void loadsTheGivenPageUnderItsTitle() {
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.kf)).getText().toString());
        assertEquals("http://login.example/portal", shadowOf((WebView) activity.findViewById(R.id.r2)).getLastLoadedUrl());
        // The view r3 is showing right after setup, before any page has finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.r3).getVisibility());
    }

    @Test
    public void anImageThatFailsLeavesTheLoadedPageShown() {
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
        WebView page = activity.findViewById(R.id.r2);
        // Every method of this proxy returns false, so the request reports that it is not for the
        // main frame, as a failed image would.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // The error arrives before the page finishes and carries a null WebResourceError; the page
        // must still be shown afterwards.
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://login.example/portal");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.r0).getVisibility());
    }

    @Test
    public void offlineShowsNoNetworkAndRetryGoesBackToTheMainScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, r0 is visible straight after setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.r0).getVisibility());
        activity.findViewById(R.id.r1).performClick();
        assertEquals(VpMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
