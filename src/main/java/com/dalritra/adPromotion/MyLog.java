package com.dalritra.adPromotion;

import android.util.Log;

/** The ad promotion's log: written through android.util.Log while enabled. */
public class MyLog {
	private static boolean enabled = false;

	public static void enable(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}
}
