package com.garnenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.flurry.android.FlurryAgent;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.Log;
import com.wizrocket.android.sdk.WizRocketAPI;

/**
 * Base of the screens with an action bar: tracks each screen's session with Flurry and keeps the
 * app's foreground state, pref "checkInApp" (read by GCMIntentService to choose a popup or a
 * notification) and AppContext.setIsAppRunning (which refreshes the access token on return).
 */
public class TrackedActionBarActivity extends ActionBarActivity {

	private static final String TAG = "TrackedActionBarActivity::";
	private static int startedScreens = 0;
	protected WizRocketAPI wr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			wr = WizRocketAPI.getInstance(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setScreenStarted(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setScreenStarted(this, false);
	}

	static void setScreenStarted(Activity activity, boolean isStarted) {
		try {
			if (isStarted) {
				startedScreens++;
				FlurryAgent.onStartSession(activity);
			} else {
				startedScreens = Math.max(0, startedScreens - 1);
				FlurryAgent.onEndSession(activity);
			}
			SharedPreferences sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			sharedPref.edit().putBoolean("checkInApp", startedScreens > 0).commit();
			((AppContext) activity.getApplication()).setIsAppRunning(isStarted);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
