/*
 * Runs two access-point sync jobs on the IntentService worker thread, one request at a time.
 * Callers use the static start methods, which tag an intent with an action string. onHandleIntent
 * matches that string and hands the work to ApSyncManager, either uploading valid APs or syncing
 * with the server.
 */
package com.obnelio.wifi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zennora.ApSyncManager;
import com.zennora.LogUtil;

public class WifiTaskIntentService extends IntentService {
    private Handler handler = new Handler();

    public WifiTaskIntentService() {
        super("TaskIntentService");
    }

    private void handleUploadAp() {
        LogUtil.logDebug("handleActionUploadAp");
        new ApSyncManager(this.getApplicationContext()).uploadValidAps();
    }

    /**
     * Any exception from startService is printed rather than thrown, so callers never see a failed
     * start.
     */
    public static void startUploadAp(Context context) {
        try {
            Intent intent = new Intent(context, WifiTaskIntentService.class);
            intent.setAction("com.obnelio.wifi.service.action.UPLOAD_AP");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDownloadScannedAndDb() {
        LogUtil.logDebug("handleActionDownloadScannedAndDb");
        new ApSyncManager(this.getApplicationContext()).syncApsWithServer(null, null);
    }

    public static void startDownloadScannedAndDb(Context context) {
        try {
            Intent intent = new Intent(context, WifiTaskIntentService.class);
            intent.setAction("com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.obnelio.wifi.service.action.UPLOAD_AP".equals(action)) {
                handleUploadAp();
            } else if ("com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB".equals(action)) {
                handleDownloadScannedAndDb();
			}
		}
	}

}
