package com.qq.e.comm.util;

import android.util.Log;

/**
 * Every method logs under the single tag below; debug output is dropped and w(String) writes at
 * error level.
 */
public class GDTLogger {
	private static final String TAG = "gdt_ad_mob";
	public static final boolean DEBUG_ENABLE = false;

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	// Debug output is disabled.
	public static void d(String msg) {
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg , Throwable cause) {
		if (cause == null) {
			Log.e(TAG, msg);
		} else {
			Log.e(TAG, msg , cause);
		}
	}

	public static void w(String msg) {
		Log.e(TAG, msg);
	}

	public static void w(String msg , Throwable cause) {
		if (cause == null) {
			Log.w(TAG, msg);
		} else {
			Log.w(TAG, msg , cause);
		}
	}

	public static void report(String msg) {
		report(msg , null);
	}

	/**
	 * Logs the message, then hands it and the cause to the report service; the no-argument call comes first.
	 */
	public static void report(String msg , Throwable cause) {
		GDTLogger.e(msg , cause);
		com.qq.e.comm.services.a.a();
		com.qq.e.comm.services.a.a(msg , cause);
	}
}
