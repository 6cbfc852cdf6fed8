package com.zennora;

import android.os.Bundle;
import android.view.View;

public class BaseActivity extends lb{

	public View getContentView() {
        return findViewById(android.R.id.content);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Every activity is registered on create and removed again in onDestroy.
        ActivityStackManager.getInstance().addActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Turns off the transition animation when this activity pauses.
		overridePendingTransition(0,0);
        ActivityTracker.onPause(this);
	}
	
	@Override
	public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
	}

}
