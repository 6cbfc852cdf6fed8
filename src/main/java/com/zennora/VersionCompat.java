package com.zennora;

import android.os.Build;

/**
 * 适配不同系统的处理逻辑
 *
 */
public class VersionCompat {

	static final be.b FACTORY = new be.b() {
		@Override
		public be a() {
			// SDK 12 and above gets bg, lower levels get bf. Each get() builds a new be.
			return new be(Build.VERSION.SDK_INT >= 12 ? new bg() : new bf());
		}
	};
	
	public static be get() {
		return VersionCompat.FACTORY.a();
	}
}
