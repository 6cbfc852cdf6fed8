package com.obnelio.wifi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obnelio.wifi.R;
import com.zennora.BaseActivity;

/**
 * A tool screen of pages: the close button and the page container of layout ad.
 */
abstract class ToolActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState, Fragment firstPage) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        findViewById(R.id.en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        show(firstPage);
    }

    /**
     * Pages also change from handlers and animation ends, which may come after the state is saved.
     */
    void show(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.f0, page).commitAllowingStateLoss();
    }
}
