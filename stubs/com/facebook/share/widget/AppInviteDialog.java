// Stand-in for the Facebook SDK's app invite dialog: shows once the SDK is initialised and records the invite; see README.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	/** The last invite shown. */
	public static volatile AppInviteContent lastShown;

	public static boolean canShow() {
		return FacebookSdk.isInitialized();
	}

	public static void show(Fragment fragment, AppInviteContent content) {
		lastShown = content;
		Log.i("AppInviteDialog", "invite " + content.getApplinkUrl() + " preview " + content.getPreviewImageUrl());
	}
}
