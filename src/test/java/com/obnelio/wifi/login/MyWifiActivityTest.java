package com.obnelio.wifi.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.ServerWait;
import com.obnelio.wifi.login.bean.MyWifiBean;
import com.zennora.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyWifiActivityTest {

    @Before
    public void start() throws Exception {
        StandInServer.shared();
    }

    private MyWifiActivity open(String account) {
        Prefs.setStringPref("login_email_id", account);
        return Robolectric.buildActivity(MyWifiActivity.class).setup().get();
    }

    @Test
    public void listsTheAccountsSharedNetworksFirstThenTheMostUsed() throws Exception {
        final MyWifiActivity activity = open("ann+home@example.com");
        ServerWait.until(() -> activity.findViewById(R.id.fp).getVisibility() == View.VISIBLE);

        ListView list = activity.findViewById(R.id.fq);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MyWifiBean.WifiListBean) list.getAdapter().getItem(i)).ssid);
        }
        assertEquals(List.of("Cafe Nord", "Library", "Station", "Office"), names);
        assertEquals(View.GONE, activity.findViewById(R.id.fr).getVisibility());
    }

    @Test
    public void anAccountWithoutNetworksShowsTheEmptyView() throws Exception {
        final MyWifiActivity activity = open("bob@example.com");
        ServerWait.until(() -> activity.findViewById(R.id.ey).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fp).getVisibility());
    }

    @Test
    public void withoutNetworkShowsTheErrorView() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyWifiActivity activity = open("ann+home@example.com");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ew).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fr).getVisibility());
    }
}
