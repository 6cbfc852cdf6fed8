package com.obnelio.wifi.activity;

import android.os.Bundle;

import com.zennora.BaseActivity;
import com.obnelio.wifi.R;

/**
 * Shows the app's name and what it does.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
