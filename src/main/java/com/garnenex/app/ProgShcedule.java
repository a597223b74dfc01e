/*
 * Hosts the program schedule fragment under a support action bar whose up button closes the
 * screen. onCreate adds FragmentProgSchedule only on first start. onStart reports a "Calendar
 * Page" view to Mixpanel and sets the Google Analytics screen name before sending an app-view hit.
 */
package com.garnenex.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.fragment.FragmentProgSchedule;
import com.synoto.icouch.util.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class ProgShcedule extends TrackedActionBarActivity {
	private static final String TAG = "ProgShcedule::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the later methods, the layout and action bar setup are not wrapped in try, so an
		// exception here propagates out of onCreate.
		setContentView(R.layout.prog_shcedule);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.ab_title_calendar));

		// After recreation the restored fragment is kept; only a first start adds a new instance.
		if (savedInstanceState == null) {
			FragmentProgSchedule fragmentProgSchedule = FragmentProgSchedule.newInstance();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame_prog_schedule, fragmentProgSchedule)
					.commit();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			// This inflates the shared main menu; an inflation error is logged and the super
			// result is returned either way.
			inflater.inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Only Mixpanel and Google Analytics are notified here; no Flurry event is logged for
			// this screen.
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(ProgShcedule.this,
			        "YOUR_MIXPANEL_TOKEN");
			mixpanel.track("Calendar Page", null);
			trackGoogleAnalytics(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		
		default:
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	// **************************************
	// GoogleAnalytics Related Methods Start
	// **************************************
	
	private void trackGoogleAnalytics(Context context) {
		try {
			// The cast requires the application to be AppContext; if it is not, the catch logs it
			// and no hit is sent.
			Tracker t = ((AppContext) context.getApplicationContext())
					.getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(R.string.screenname_prog_schedule));
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
