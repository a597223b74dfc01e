package com.garnenex.app;

import android.os.Bundle;

import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.fragment.DialogFragmentNotifyTimeline;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * Popup of a timeline post push (type 34) while the app is in the foreground: shows the post in
 * DialogFragmentNotifyTimeline; the page finishes with the dialog.
 */
public class TransparentNotifyTimelinePage extends TrackedActionBarActivity {
	private static final String TAG = "TransparentNotifyTimelinePage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			finishWithDialog("dialogTagNotifyTimeline");
			if (savedInstanceState == null) {
				TimelineFeed timelineFeed = getIntent().getParcelableExtra("com.garnenex.app.TimelineFeed");
				String header = Util.getValidString(getIntent().getStringExtra("Header"));
				DialogFragmentNotifyTimeline.newInstance(timelineFeed, header).show(getSupportFragmentManager(), "dialogTagNotifyTimeline");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
