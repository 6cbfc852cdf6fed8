package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obnelio.wifi.R;
import com.zennora.BoostFragment;
import com.zennora.BoostProgressFragment;
import com.zennora.ResultFragment;
import com.zennora.ScanProgressFragment;
import com.zennora.WifiConnectManager;
import com.zennora.WifiUtils;

/**
 * The boost tool: the check, scan and boost pages one after the other, then the result page.
 */
public class BoostActivity extends ToolActivity {

    private String ssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, new BoostFragment());
    }

    /**
     * Called by each page when it is done (0 check, 1 scan, 2 boost) to show the next one; the
     * check hands on the network's name for the result page.
     */
    public void showStep(int step, String ssid) {
        Fragment next;
        if (step == 0) {
            this.ssid = ssid;
            next = new ScanProgressFragment();
        } else if (step == 1) {
            next = new BoostProgressFragment();
        } else {
            next = new ResultFragment();
            Bundle bundle = new Bundle();
            bundle.putString("chceck", this.ssid);
            bundle.putString("singal", WifiUtils.rssiToPercent(WifiConnectManager.getInstance(this).getConnectInfo().getRssi()) + "%");
            bundle.putString("boost", getString(R.string.cp));
            next.setArguments(bundle);
        }
        show(next);
    }
}
