package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.view.View;

import com.obnelio.wifi.R;
import com.zennora.BaseActivity;
import com.zennora.DeviceBean;
import com.zennora.DeviceFoundFragment;
import com.zennora.DeviceScanFragment;

import java.util.ArrayList;

/**
 * The LAN device tool: the scan page, then the list of the devices it found.
 */
public class DevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        findViewById(R.id.en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.f0, new DeviceScanFragment()).commit();
    }

    public void showDevices(ArrayList<DeviceBean> devices) {
        DeviceFoundFragment fragment = new DeviceFoundFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devices", devices);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.f0, fragment).commitAllowingStateLoss();
    }
}
