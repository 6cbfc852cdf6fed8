/*
 * Shows the aa layout and has no logic beyond setting its content.
 */
package com.obnelio.wifi.activity;

import android.os.Bundle;

import com.zennora.BaseActivity;
import com.obnelio.wifi.R;

public class LoadAdViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
    }
}
