/*
 * Shows a user profile fragment for the token passed in the userToken extra. A settings menu item
 * appears only when that token matches the logged-in user's stored token. onCreate reads the
 * extra, sets up the action bar and commits a FragmentProfile built from it. onPrepareOptionsMenu
 * compares the same field with Util.getUserTokenNew to toggle settings, and choosing settings
 * opens the Settings screen. onStart reports the page view to Flurry, Mixpanel and Google
 * Analytics.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.fragment.FragmentProfile;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class ProfilePage extends TrackedActionBarActivity {
	private static final String TAG = "ProfilePage";
	private ActionBar actionBar;
	/**
	 * Null when the intent has no extras or lacks the key; both the fragment and the menu check
	 * read this value.
	 */
	private String userToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If any step here throws, the catch logs it and steps after the failing one are skipped,
		// including adding the fragment.
		try {
			setContentView(R.layout.profile_page);

			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				userToken = extras.getString("userToken");
			}

			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(
					R.string.ab_title_profile));

			// This runs on every onCreate, including recreation, and commits a fresh
			// FragmentProfile that replaces whatever the container holds.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.container_fragment_profile, FragmentProfile.newInstance(userToken));
			transaction.commit();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String uToken = Util.getUserTokenNew(this);
		// settings are only shown on the logged-in user's own profile
		if (!Util.isEmptyString(uToken)
				&& uToken.equalsIgnoreCase(userToken)) {
			menu.findItem(R.id.action_settings).setVisible(true);
		} else {
			menu.findItem(R.id.action_settings).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_settings:
			// Reachable only while the settings item is visible, which means on the user's own
			// profile.
			Intent intent = new Intent(ProfilePage.this, Settings.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			FlurryAgent.logEvent("Profile Page");
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(ProfilePage.this,
			        "YOUR_MIXPANEL_TOKEN");
			mixpanel.track("Profile Page", null);
			trackGoogleAnalytics(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On every configuration change the screen asks again to be held in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// **************************************
	// GoogleAnalytics Related Methods Start
	// **************************************

	private void trackGoogleAnalytics(Context context) {
		try {
			// The cast requires the application to be AppContext; otherwise the catch logs it and
			// no hit is sent.
			Tracker t = ((AppContext) context.getApplicationContext())
					.getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(
					R.string.screenname_profile));
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

}
