package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.obnelio.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Test
    public void loadsThePrivacyPageBehindTheLoadingView() throws Exception {
        StandInServer.shared();
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.gx);
        assertEquals("http://www.app-host.example/WifiApp/privacy.php", shadowOf(page).getLastLoadedUrl());
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gy).getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        // The page finish is delivered by hand through the activity's own WebViewClient, which is
        // what swaps the two views.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.gy).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void offlineShowsNoNetworkAndItsButtonOpensTheMainScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen takes its offline path when it is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gv).getVisibility());
        // A null last URL shows the WebView was never asked to load anything.
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.gx)).getLastLoadedUrl());

        activity.findViewById(R.id.gw).performClick();
        assertEquals(VpMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
