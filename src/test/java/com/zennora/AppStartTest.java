/*
 * Checks that, once Robolectric has created the application, its start has set the shared app
 * context, given WifiSdk the connect manager singleton, and scheduled at least one alarm.
 */
package com.zennora;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppsStartCreatesTheWifiStoreAndSchedulesReports() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getAppContext());
        // assertSame proves both calls return one shared instance.
        assertSame(WifiConnectManager.getInstance(app), WifiSdk.getConnectManager());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
