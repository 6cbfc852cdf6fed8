/*
 * Base activity that lets the user drag the whole content view to the right to close the screen.
 * dispatchTouchEvent records the down point and moves the content by the horizontal drag while the
 * gesture stays mostly horizontal. On release it either slides the content off to the screen width
 * and finishes, or animates it back to 0, with a fifth of the width read in onCreate as the
 * threshold.
 */
package com.obnelio.wifi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.BaseActivity;
import com.zennora.LogUtil;

public class SlideToCloseActivity extends BaseActivity {
	private View contentView;
	float screenWidth;
	float screenHeight;
	float startX = 0;
	float startY = 0;

	/**
	 * Animates X from the release distance to screenWidth over 400 ms and finishes the activity
	 * when that ends; a view already at or left of 0 is left alone.
	 */
	private void animateToClose (float fromX) {
		LogUtil.logDebug ("continueMove");
		if (contentView.getX () <= 0) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat (fromX, screenWidth);
		animator.setDuration (400);
		animator.start ();
		animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener () {
			@Override
			public void onAnimationUpdate (ValueAnimator animator) {
				float value = (Float) animator.getAnimatedValue ();
				contentView.setX (value);
			}
		});

		animator.addListener (new AnimatorListenerAdapter () {
			@Override
			public void onAnimationEnd (Animator animation) {
				finish ();
			}
		});
	}

	private void dragContent (float deltaX, float deltaY) {
		if (contentView.getX () < 0) {
			return;
		}
		if (deltaX <= 0) {
			return;
		}
		// A drag more vertical than horizontal by over 20 px is ignored: deltaX 30 with deltaY 60
		// leaves the view in place, since 60 exceeds 50.
		if (Math.abs (deltaY) > Math.abs (deltaX) + 20) {
			return;
		}
		contentView.setX (deltaX);
	}

	private void snapBack (float deltaX) {
		LogUtil.logDebug ("rebackToLeft");
		if (contentView.getX () <= 0) {
			contentView.setX (0);
			return;
		}
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat (contentView, "X", deltaX, 0).setDuration (300);
		objectAnimator.start ();

	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		contentView = findViewById (android.R.id.content);
		DisplayMetrics metrics = new DisplayMetrics ();
		getWindowManager ().getDefaultDisplay ().getMetrics (metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

	}

	@Override
	public boolean dispatchTouchEvent (MotionEvent event) {
		LogUtil.logDebug ("onTouchEvent");
		switch (event.getAction ()) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.logDebug ("ACTION_DOWN");
			startX = event.getRawX ();
			startY = event.getRawY ();
			LogUtil.logDebug ("startx:" + startX + "starty:" + startY);
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil.logDebug ("ACTION_MOVE");
			float deltaX = event.getX () - startX;
			float deltaY = event.getY () - startY;
			dragContent (deltaX, deltaY);
			break;
		case MotionEvent.ACTION_UP:
			float dragDistance = event.getX () - startX;
			// Example: on a 1080 px wide screen the threshold is 216, so a 300 px drag closes and
			// consumes the event, while 150 px snaps back.
			if (dragDistance > screenWidth / 5) {
				animateToClose (dragDistance);
				return true;
			} else {
				LogUtil.logDebugWithTag ("csc", "reback to left");
				LogUtil.logValue ("csc", dragDistance);
				snapBack (dragDistance);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent (event);
	}
}
