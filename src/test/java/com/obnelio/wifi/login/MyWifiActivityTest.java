package com.obnelio.wifi.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.api.Auth;
import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.ServerWait;
import com.obnelio.wifi.activity.SettingActivity;
import com.obnelio.wifi.login.bean.MyWifiBean;
import com.obnelio.wifi.service.WifiTaskIntentService;
import com.zennora.ApSyncManager;
import com.zennora.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyWifiActivityTest {

    @Before
    public void start() throws Exception {
        StandInServer.shared();
    }

    /**
     * The account must be in the preference before the activity is built, since the list is
     * requested for it.
     */
    private MyWifiActivity open(String account) {
        Prefs.setStringPref("login_email_id", account);
        return Robolectric.buildActivity(MyWifiActivity.class).setup().get();
    }

    @Test
    public void listsTheAccountsSharedNetworksFirstThenTheMostUsed() throws Exception {
        final MyWifiActivity activity = open("ann+home@example.com");
        // The list arrives from the server off the main thread, so the test waits for fp to show.
        ServerWait.until(() -> activity.findViewById(R.id.fp).getVisibility() == View.VISIBLE);

        ListView list = activity.findViewById(R.id.fq);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MyWifiBean.WifiListBean) list.getAdapter().getItem(i)).ssid);
        }
        // The account's shared networks come first, then the rest by how often they are used.
        assertEquals(List.of("Cafe Nord", "Library", "Station", "Office"), names);
        assertEquals(View.GONE, activity.findViewById(R.id.fr).getVisibility());
    }

    @Test
    public void aNetworkTheSignedInAccountUploadsAsSharedIsListed() throws Exception {
        // Signs in through settings: ft opens the confirm dialog, l7 accepts, and the sign-in
        // result for the account is handed back as the activity result.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.l7).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                Auth.GoogleSignInApi.resultForTest("piet.vos@example.net"));
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the started services leaves savePassword's request as the next one.
        shadowOf(app).clearStartedServices();
        new ApSyncManager(app).savePassword("02:00:00:00:0b:01", "Piet Loft", "loft-pass-2024", 2, 1);
        // Runs the service's work on the test thread, so the upload is done before the list is
        // opened.
        Robolectric.buildIntentService(WifiTaskIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();

        // Built without open, so the account set by the sign-in above is the one listed.
        final MyWifiActivity activity = Robolectric.buildActivity(MyWifiActivity.class).setup().get();
        ServerWait.until(() -> activity.findViewById(R.id.fp).getVisibility() == View.VISIBLE);
        ListView list = activity.findViewById(R.id.fq);
        assertEquals(1, list.getAdapter().getCount());
        // The single entry is the uploaded network, counted once and marked shared.
        assertEquals("WifiListBean{ssid=Piet Loft, count=1, isShare=true}", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void anAccountWithoutNetworksShowsTheEmptyView() throws Exception {
        final MyWifiActivity activity = open("bob@example.com");
        // This account has no networks, so the empty view ey shows and the list stays hidden.
        ServerWait.until(() -> activity.findViewById(R.id.ey).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fp).getVisibility());
    }

    @Test
    public void withoutNetworkShowsTheErrorView() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, no wait is needed: the error view is showing right after setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyWifiActivity activity = open("ann+home@example.com");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ew).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fr).getVisibility());
    }
}
