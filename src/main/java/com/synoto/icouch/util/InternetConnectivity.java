/*
 * Reports whether the device has a connected active network, answering false when none is active
 * or the connectivity lookup throws.
 */
package com.synoto.icouch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {
	private static final String TAG = "InternetConnectivity::";

	public static boolean isInternetConnected(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			// A null NetworkInfo means no active network at all, so it is checked before
			// isConnected.
			return networkInfo != null && networkInfo.isConnected();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}
}
