// Stand-in for the Applozic chat SDK's push handling: no Applozic server sends pushes here, so no push is Applozic's; see README.
package com.applozic.mobicomkit.api.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MobiComPushReceiver {

	private static final String TAG = "Applozic";

	public static boolean isMobiComPushNotification(Context context, Intent intent) {
		return false;
	}

	public static void processMessageAsync(Context context, Intent intent) {
		Log.i(TAG, "push ignored: " + intent);
	}
}
