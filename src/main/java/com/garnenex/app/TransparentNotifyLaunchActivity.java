package com.garnenex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * Popup of a launch-page push (type 3) while the app is in the foreground: Header, description
 * and a button (buttonText) that opens the page the push names (LPT, LID, LID2) as its
 * notification would, through SplashScreen.
 */
public class TransparentNotifyLaunchActivity extends TrackedActionBarActivity implements View.OnClickListener {
	private static final String TAG = "TransparentNotifyLaunchActivity::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String buttonText = getIntent().getStringExtra("buttonText");
			UpdatePage.setPopupContent(this, Util.getValidString(getIntent().getStringExtra("Header")),
					Util.getValidString(getIntent().getStringExtra("description")),
					Util.isEmptyString(buttonText) ? getString(R.string.btn_popup_ok) : buttonText, this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			String launchPageType = getIntent().getStringExtra("LPT");
			if (v.getId() == R.id.btn_popup_action && !Util.isEmptyString(launchPageType)) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("LPT", launchPageType);
				intent.putExtra("LID", getIntent().getStringExtra("LID"));
				intent.putExtra("LID2", getIntent().getStringExtra("LID2"));
				intent.putExtra("TrackingId", getIntent().getStringExtra("notificationId"));
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		finish();
	}
}
