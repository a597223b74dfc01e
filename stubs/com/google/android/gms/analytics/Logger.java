// Stand-in for Google Analytics' logger: writes to android.util.Log at the level set; see README.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

	private static final String TAG = "GoogleAnalytics";

	private int logLevel = LogLevel.WARNING;

	public static final class LogLevel {
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 3;

		private LogLevel() {
		}
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	void info(String message) {
		if (logLevel <= LogLevel.INFO) {
			Log.i(TAG, message);
		}
	}
}
