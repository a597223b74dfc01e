package com.synoto.icouch.util;

/**
 * The app's log calls, written to android.util.Log. A throwable is logged with its stack trace.
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable t) {
		android.util.Log.e(tag, String.valueOf(t), t);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
