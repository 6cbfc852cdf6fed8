package com.zennora;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.activity.VpMainActivity;

/**
 * The discovery page: one entry for each of the app's tools and screens. The notification's
 * device and speed buttons open this page with VpMainActivity.selectedDevice set (1 devices,
 * 2 speed test); the page then opens that tool once.
 */
public class WifiHomeFragment extends BaseFragment implements View.OnClickListener {
    private static final int[] ENTRIES = {R.id.home_applock};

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
    }

    @Override
    public void onClick(View view) {
        open(view.getId());
    }

    private void open(int entry) {
        Class<?> screen;
        switch (entry) {
            default:
                screen = AppLockActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), screen));
    }
}
