// Stand-in for Google Analytics: hands out trackers that record the hits they send; see README.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = new Logger();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The configuration resource is only noted: the stand-in sends nowhere. */
	public Tracker newTracker(int configResId) {
		return new Tracker(logger, configResId);
	}
}
