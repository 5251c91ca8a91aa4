/*
 * Static wrappers that pass tags and messages straight to android.util.Log.
 */
package com.dormevio.zhiyue.android.utils;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		// A Throwable with no message is logged with the text null, together with its stack trace.
		android.util.Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
