package com.garnenex.app;

import android.os.Bundle;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.fragment.DialogFragmentNotification;
import com.synoto.icouch.util.Log;

/**
 * Popup of a notification push (types 1 and 32) while the app is in the foreground: shows
 * DialogFragmentNotification over the app; the page finishes with the dialog.
 */
public class TransparentNotificationPage extends TrackedActionBarActivity {
	private static final String TAG = "TransparentNotificationPage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			finishWithDialog("dialogTagNotification");
			// A recreated page keeps the retained dialog
			if (savedInstanceState == null) {
				AppNotification notification = getIntent().getParcelableExtra("com.garnenex.app.Notification");
				DialogFragmentNotification.newInstance(notification).show(getSupportFragmentManager(), "dialogTagNotification");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
