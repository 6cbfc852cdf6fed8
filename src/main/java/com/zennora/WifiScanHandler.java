/*
 * Repeats WifiManager.startScan on this handler's thread. startScan queues message 0, and each
 * handled message starts a scan and reschedules itself 10 s later when active, or 100 s later
 * otherwise. Three failed starts in a row end the loop until startScan is called again. stopScan
 * removes queued messages and clears the failure count.
 */
package com.zennora;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

public class WifiScanHandler extends Handler {

	private boolean active = false;
	private WifiManager wifiManager = null;
	private int retryCount = 0;

	public WifiScanHandler(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	void startScan() {
		// Dropping any queued message first keeps a single scan loop running.
		removeMessages(0);
		sendEmptyMessage(0);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	void stopScan() {
		retryCount = 0;
		removeMessages(0);
	}

	public void handleMessage(Message msg) {
		boolean started = this.wifiManager.startScan();
		if (started) {
			retryCount = 0;
		} else {
			retryCount++;

			// give up after three failed scan attempts in a row
			if (retryCount >= 3) {
				retryCount = 0;
				return;
			}
		}
		sendEmptyMessageDelayed(0, active ? 10000 : 100000);
	}
}
