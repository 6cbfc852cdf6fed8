/*
 * Inflates the home layout, gives every entry in ENTRIES the same click handler, and turns a
 * clicked view id into the activity class to start. onResume reads and clears the static request
 * in VpMainActivity.selectedDevice and sends it through the same open method, so a tap and a
 * notification request take one path.
 */
package com.zennora;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.activity.FlashLightActivity;
import com.obnelio.wifi.activity.NewsActivity;
import com.obnelio.wifi.activity.SettingActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.activity.VpMainActivity;

/**
 * The discovery page: one entry for each of the app's tools and screens. The notification's
 * device and speed buttons open this page with VpMainActivity.selectedDevice set (1 devices,
 * 2 speed test); the page then opens that tool once.
 */
public class WifiHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each id must be present in R.layout.home; findViewById would return null for a missing one,
     * and setOnClickListener would then throw.
     */
    private static final int[] ENTRIES = {R.id.home_speed, R.id.home_boost, R.id.home_devices,
            R.id.home_flashlight, R.id.home_applock, R.id.home_news, R.id.home_settings};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home, container, false);
        for (int entry : ENTRIES) {
            rootView.findViewById(entry).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int device = VpMainActivity.selectedDevice;
        // Cleared before opening because onResume runs again when the started tool closes; left
        // set, the tool would reopen each time the page came back.
        VpMainActivity.selectedDevice = 0;
        // Any other value, including the cleared 0, opens nothing.
        if (device == 1) {
            open(R.id.home_devices);
        } else if (device == 2) {
            open(R.id.home_speed);
        }
    }

    @Override
    public void onClick(View view) {
        open(view.getId());
    }

    private void open(int entry) {
        Class<?> screen;
        switch (entry) {
            case R.id.home_speed:
                screen = SpeedTestActivity.class;
                break;
            case R.id.home_boost:
                screen = BoostActivity.class;
                break;
            case R.id.home_devices:
                screen = DevicesActivity.class;
                break;
            case R.id.home_flashlight:
                screen = FlashLightActivity.class;
                break;
            case R.id.home_applock:
                screen = AppLockActivity.class;
                break;
            case R.id.home_news:
                screen = NewsActivity.class;
                break;
            // Catches home_settings and any id without its own case, so an entry added to ENTRIES
            // but not here opens SettingActivity.
            default:
                screen = SettingActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), screen));
    }
}
