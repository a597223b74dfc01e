// Stand-in for the Flurry analytics SDK: records the events it is given and logs them; see README.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static final int MAX_EVENTS = 100;

	/** The last events logged, oldest first. */
	public static final List<String> events = new ArrayList<String>();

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

	/** Starts the session of one screen; recorded as an event "session start: <screen>". */
	public static void onStartSession(Context context) {
		logEvent("session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		logEvent("session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		synchronized (events) {
			if (events.size() == MAX_EVENTS) {
				events.remove(0);
			}
			events.add(eventId);
		}
		if (logEnabled) {
			Log.i(TAG, "event: " + eventId + (apiKey == null ? " (before init)" : ""));
		}
	}
}
