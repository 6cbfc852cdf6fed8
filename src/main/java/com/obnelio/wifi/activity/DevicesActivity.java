package com.obnelio.wifi.activity;

import android.os.Bundle;

import com.zennora.DeviceBean;
import com.zennora.DeviceFoundFragment;
import com.zennora.DeviceScanFragment;

import java.util.ArrayList;

/**
 * The LAN device tool: the scan page, then the list of the devices it found.
 */
public class DevicesActivity extends ToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, new DeviceScanFragment());
    }

    public void showDevices(ArrayList<DeviceBean> devices) {
        DeviceFoundFragment fragment = new DeviceFoundFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devices", devices);
        fragment.setArguments(bundle);
        show(fragment);
    }
}
