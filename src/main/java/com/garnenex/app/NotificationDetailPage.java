/*
 * Routes one notification. Type 4 passes its media path as "url" and its description as "Header"
 * to WebViewActivity and finishes without ever setting a layout. Any other notification, or a
 * missing one (null), goes to FragmentNotificationDetail. The fragment is added only on first
 * creation, because after a re-creation the fragment manager restores it.
 */
package com.garnenex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.fragment.FragmentNotificationDetail;
import com.synoto.icouch.util.Log;

/**
 * One notification (extra com.garnenex.app.Notification) in FragmentNotificationDetail: text,
 * image or video. A link notification (type 4) opens in WebViewActivity instead.
 */
public class NotificationDetailPage extends TrackedActionBarActivity {
	private static final String TAG = "NotificationDetailPage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppNotification notification = getIntent().getParcelableExtra("com.garnenex.app.Notification");
			// The null check comes first, so a missing extra falls through to the detail fragment
			// with null.
			if (notification != null && notification.getType() == 4) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", notification.getMediaPath());
				intent.putExtra("Header", notification.getDescription());
				startActivity(intent);
				finish();
				return;
			}

			setContentView(R.layout.notification_detail_page);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.title_notifications));

			// Skipped after re-creation, so a restored fragment is not replaced by a second one.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment_notification_detail,
						FragmentNotificationDetail.newInstance(notification)).commit();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu item reaches super.
		return true;
	}
}
