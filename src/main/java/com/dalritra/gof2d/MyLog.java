package com.dalritra.gof2d;

import android.util.Log;

/** The engine bridges' log: written through android.util.Log while enabled. */
public class MyLog {
	private static final String TAG = "gof2d";
	private static boolean enabled = false;

	public static void enable(boolean enable) {
		enabled = enable;
	}

	public static void k(String msg) {
		if (enabled)
			Log.d(TAG, msg);
	}
}
