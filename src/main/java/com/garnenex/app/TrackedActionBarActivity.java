package com.garnenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

	/**
	 * For the transparent pages that only host a dialog fragment: the page finishes when the
	 * dialog with that tag goes, also by Back, which dismisses only the dialog and would leave the
	 * invisible page on top taking the touches. Call in onCreate, also when the page is recreated.
	 */
	protected void finishWithDialog(final String dialogTag) {
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDetached(FragmentManager fm, Fragment f) {
				// A retained dialog is detached too while the page is recreated
				if (dialogTag.equals(f.getTag()) && !isChangingConfigurations()) {
					finish();
				}
			}
		}, false);
	}

	static void setScreenStarted(Activity activity, boolean isStarted) {
		try {
			boolean wasInApp = startedScreens > 0;
			if (isStarted) {
				startedScreens++;
				FlurryAgent.onStartSession(activity);
			} else {
				startedScreens = Math.max(0, startedScreens - 1);
				FlurryAgent.onEndSession(activity);
			}
			// Only when the app as a whole comes to the foreground or leaves it (the first screen
			// started, the last one stopped): setIsAppRunning counts on one call per change.
			if (wasInApp != startedScreens > 0) {
				SharedPreferences sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
				sharedPref.edit().putBoolean("checkInApp", startedScreens > 0).commit();
				((AppContext) activity.getApplication()).setIsAppRunning(isStarted);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
