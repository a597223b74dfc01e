// Stand-in for the Flurry analytics SDK: logs the events it is given; see README.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled = true;
	private static String apiKey;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
		if (logEnabled) {
			Log.i(TAG, "init with key " + key);
		}
	}

	/** Starts the session of one screen; logged as an event "session start: <screen>". */
	public static void onStartSession(Context context) {
		logEvent("session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		logEvent("session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		if (logEnabled) {
			Log.i(TAG, "event: " + eventId + (apiKey == null ? " (before init)" : ""));
		}
	}
}
