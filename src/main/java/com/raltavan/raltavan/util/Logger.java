/*
 * Thin wrappers over android.util.Log at info and error level; the one-argument forms log under
 * the tag "raltavan".
 */
package com.raltavan.raltavan.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "raltavan";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		// String.valueOf turns a null message into "null", so Log always gets a non-null string.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
