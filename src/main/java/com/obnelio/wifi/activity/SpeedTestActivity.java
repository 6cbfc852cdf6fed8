/*
 * Hosts the speed test. onCreate shows the progress fragment in the frame, and each wifi event
 * that arrives while the activity is started replaces it with a result fragment built from the
 * event type, message and done flag. A nonzero length is uploaded with the current SSID and BSSID
 * when an access point is connected. isStarted, set in onStart and cleared in onStop, keeps events
 * from changing fragments outside that span.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zennora.AppContext;
import com.zennora.BaseActivity;
import com.zennora.ConnectAccessPoint;
import com.zennora.IndexListener;
import com.zennora.LogUtil;
import com.zennora.ResultAnimFragment;
import com.zennora.SpeedProgressFragment;
import com.zennora.WifiCloudService;
import com.zennora.WifiConnectManager;
import com.zennora.WifiEventListener;
import com.obnelio.wifi.R;

public class SpeedTestActivity extends BaseActivity implements WifiEventListener, IndexListener {

	private RelativeLayout				closeLayout;
	private FrameLayout					contentFrame;
	private WifiConnectManager			speedTestManager;
	private boolean						isStarted;

	private void showSpeedTestFragment () {
		FragmentTransaction transaction = getSupportFragmentManager ().beginTransaction ();
		transaction.replace (R.id.f0, new SpeedProgressFragment ());
		transaction.commit ();
	}

	private void initViews () {
		closeLayout = (RelativeLayout) findViewById (R.id.en);
		contentFrame = (FrameLayout) findViewById (R.id.f0);
		closeLayout.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				finish ();
			}
		});
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.ad);
		speedTestManager = WifiConnectManager.getInstance (this);
		initViews ();
		showSpeedTestFragment ();
	}

	@Override
	public void onIndexChanged (int index) {

	}

	@Override
	public void onWifiEvent (String event, String msg, boolean isLast, long length) {
		if (isStarted) {
			FragmentTransaction transaction = getSupportFragmentManager ().beginTransaction ();
			ResultAnimFragment fragment = new ResultAnimFragment ();
			Bundle bundle = new Bundle ();
			bundle.putString ("type", event);

			bundle.putString ("message", msg);

			bundle.putBoolean ("isDone", isLast);
			fragment.setArguments (bundle);
			transaction.replace (R.id.f0, fragment);
			// commitAllowingStateLoss lets the commit go through even after the activity's state
			// has been saved, at the cost of this transaction not being restored.
			transaction.commitAllowingStateLoss ();
			// A length of 0 skips the upload, as does a missing or disconnected access point.
			if (length != 0) {
				final ConnectAccessPoint connectionAccessPoint = WifiConnectManager.getInstance (AppContext.getAppContext ()).getConnectInfo ();
				if (connectionAccessPoint != null && connectionAccessPoint.isConnected ()) {
					WifiCloudService cloudService = new WifiCloudService (AppContext.getAppContext ());
					cloudService.uploadSpeed (connectionAccessPoint.getSsid (), connectionAccessPoint.getBssid (), length);
				}

			}

		}
	}

	@Override
	protected void onStart () {
		LogUtil.logDebugWithTag ("csc", "onStart");
		isStarted = true;
		super.onStart ();
	}

	@Override
	protected void onStop () {
		LogUtil.logDebugWithTag ("csc", "onstop");
		isStarted = false;
		super.onStop ();
	}
}
