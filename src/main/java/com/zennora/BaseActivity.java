/*
 * Base activity that registers each instance with ActivityStackManager from creation to
 * destruction and reports pause and resume to ActivityTracker.
 */
package com.zennora;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity{

	public View getContentView() {
        // Returns the window's android.R.id.content frame, which holds whatever layout the
        // subclass sets.
        return findViewById(android.R.id.content);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Turns off the transition animation when leaving this activity.
		overridePendingTransition(0,0);
        ActivityTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
	}

}
