/*
 * Creates ValueAnimator objects through one static Factory, so callers get their animators from
 * get() rather than from the constructor.
 */
package com.zennora;

import android.animation.ValueAnimator;


/**
 * 适配不同系统的处理逻辑
 *
 */
public class VersionCompat {

	static final Factory FACTORY = new Factory() {
		@Override
		public ValueAnimator create() {
			// Each get() builds a new ValueAnimator.
			return new ValueAnimator();
		}
	};

	interface Factory {
		ValueAnimator create();
	}
	
	public static ValueAnimator get() {
		return VersionCompat.FACTORY.create();
	}
}
