/*
 * Settings screen for the app lock. One row flips the "applocktag" preference and redraws the
 * switch image from it. The change row wipes the stored PIN and pattern and opens AppLockActivity.
 * The back button and any other clicked view close the screen.
 */
package com.obnelio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zennora.AppLockSettings;
import com.zennora.BaseActivity;
import com.zennora.Prefs;
import com.obnelio.wifi.R;

/**
 * App lock settings: the lock on or off ("applocktag") and a new PIN or pattern.
 */
public class AppLockSettingActivity extends BaseActivity implements OnClickListener {
	private ImageView lockSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_setting);
		findViewById(R.id.lock_setting_back).setOnClickListener(this);
		findViewById(R.id.lock_setting_on).setOnClickListener(this);
		findViewById(R.id.lock_setting_change).setOnClickListener(this);
		lockSwitch = (ImageView) findViewById(R.id.lock_setting_switch);
		showLockState();
	}

	private void showLockState() {
		// On first run the preference is unset, so the default true makes the lock count as on and
		// shows the jj image.
		lockSwitch.setImageResource(Prefs.getBooleanPref("applocktag", true) ? R.drawable.jj : R.drawable.nq);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_setting_on:
			// Reads with the same default true as showLockState, so an unset preference becomes
			// false on the first tap.
			Prefs.setBooleanPref("applocktag", !Prefs.getBooleanPref("applocktag", true));
			showLockState();
			break;
		case R.id.lock_setting_change:
			// The old PIN and pattern go, so the lock screen asks for a new one.
			AppLockSettings.getInstance().setPinPassword("");
			AppLockSettings.getInstance().setPatternPassword("");
			AppLockSettings.getInstance().setUsingIndex(0);
			// CLEAR_TOP drops any activities above an existing AppLockActivity in the task instead
			// of stacking another one; finish then removes this screen.
			startActivity(new Intent(this, AppLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		default:
			finish();
			break;
		}
	}
}
