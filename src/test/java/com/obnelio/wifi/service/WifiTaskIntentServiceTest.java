package com.obnelio.wifi.service;

import static com.zennora.FreeWifiPasswordTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.database.store.APEntityDao;
import com.zennora.AccessPointRepository;
import com.zennora.ApSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerRoutes;
import standin.StandInServer;

/**
 * Verified passwords are uploaded by the upload action, failed ones withdrawn by
 * uploadInvalidAps, and the download action brings the shared passwords of the stored APs.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTaskIntentServiceTest {
    /**
     * BSSID used both as the key of the stored row and as the key in the server's shared map.
     */
    private static final String HOME = "02:00:00:00:01:01";

    @Test
    public void uploadsVerifiedAndFailedPasswordsAndDownloadsSharedOnes() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        ApSyncManager sync = new ApSyncManager(app);
        // onHandleIntent is called by hand on this instance, so each action finishes before the
        // next assertion.
        WifiTaskIntentService service = Robolectric.setupService(WifiTaskIntentService.class);
        // The app's start has started its own service already.
        shadowOf(app).clearStartedServices();

        // Saving a password must start this service with the upload action. That intent is taken
        // and handled at once, after which the server holds the password under the BSSID.
        sync.savePassword(HOME, "HomeNet", "homepass1", 2, 1);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals("com.obnelio.wifi.service.action.UPLOAD_AP", upload.getAction());
        service.onHandleIntent(upload);
        assertEquals("homepass1", ServerRoutes.sharedAps.get(HOME).get("pwd").getAsString());

        sync.setApValidity(HOME, 0);
        // This upload does not go through the service, so the test polls with await until the
        // server drops the entry.
        sync.uploadInvalidAps();
        await(() -> !ServerRoutes.sharedAps.containsKey(HOME));

        APEntityDao dao = AccessPointRepository.getDaoSession(app).getAPEntityDao();
        APEntity library = new APEntity("a4:2b:b0:10:20:31");
        library.setSSID("Library-Guest");
        dao.insertOrReplace(library);
        service.onHandleIntent(new Intent("com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB"));
        assertEquals("readmore99", dao.load("a4:2b:b0:10:20:31").getPassword());
        assertFalse(dao.load(HOME).getPwdOrValidHasModified());
    }
}
