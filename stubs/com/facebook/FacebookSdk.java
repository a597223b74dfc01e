// Stand-in for the Facebook SDK's entry point: notes that the app initialised it; see README.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		Log.i("FacebookSdk", "initialized");
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}
}
