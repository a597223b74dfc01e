/*
 * Shows a story screen built from intent extras: a title in the action bar, an optional top banner
 * with text and/or an image, and a timeline feed fragment that receives the banner id. Image paths
 * without a scheme are resolved against the streaming server URL and given a width query derived
 * from the screen width. The activity logs a view to Flurry and Mixpanel on each start and keeps
 * itself in portrait when its configuration changes.
 */
package com.garnenex.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class ContentStoryPage extends TrackedActionBarActivity {
	private static final String TAG = "ContentStoryPage";
	private ActionBar actionBar;
	private String bannerId = "";
	private String pageTitle = "";
	private String pageText1 = "";
	private String pageImage1 = "";
	/**
	 * Passed unchanged to the timeline fragment; it is false when the intent carries no extras.
	 */
	private boolean isBottomFeedStrip;

	/**
	 * Shared loader taken from the application singleton when the activity is constructed, before
	 * onCreate.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	/**
	 * Query string built in onCreate from the screen width and appended only to relative image
	 * paths.
	 */
	private String resizeBanner1 = "";
	private int imgWidthBanner1;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature has to run before setContentView, and the overlay feature is
			// only requested on Honeycomb and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			}
			setContentView(R.layout.content_story_page);
			Bundle bundle = getIntent().getExtras();
			// With no extras, every string keeps its empty default, so the title is blank and the
			// top banner is hidden.
			if (bundle != null) {
				bannerId = bundle.getString("BannerId");
				pageTitle = bundle.getString("Title");
				pageText1 = bundle.getString("PageText1");
				pageImage1 = bundle.getString("PageImage1");
				isBottomFeedStrip = bundle.getBoolean("IsBottomStrip");
			}

			screenWidth = Util.getScreenWidth(this);

			imgWidthBanner1 = Util.getElementWidth(screenWidth, 300);
			// For example, if getElementWidth returns 480, this becomes "?width=480".
			resizeBanner1 = "?width=" + imgWidthBanner1;

			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			// tell the user we support ActionBar's "Up" feature
			actionBar.setDisplayHomeAsUpEnabled(true);
			// tell the user "Up" is done through the icon

			actionBar.setHomeButtonEnabled(true);

			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);

			if (!Util.isEmptyString(pageTitle)) {
				actionBar.setTitle(pageTitle);
			}else {
				actionBar.setTitle("");
			}

			RelativeLayout rlBanner1Top = (RelativeLayout) findViewById(R.id.rl_banner1_top);
			TextView txtBanner1Top = (TextView) findViewById(R.id.txt_banner1_top);
			NetworkImageViewFadeIn imgBanner1Top = (NetworkImageViewFadeIn) findViewById(R.id.img_banner1_top);

			// The banner block is hidden only when both text and image are empty; otherwise the
			// text and the image are each shown or hidden separately.
			if (Util.isEmptyString(pageText1) && Util.isEmptyString(pageImage1)) {
				Log.e(TAG, "Content Banner Top is hidden as text1 and image1 is empty");
				rlBanner1Top.setVisibility(View.GONE);
			}else {
				Log.e(TAG, "Content Banner Top is shown");
				rlBanner1Top.setVisibility(View.VISIBLE);
				if (!Util.isEmptyString(pageText1)) {
					Log.e(TAG, "Content Banner Top text is shown");
					txtBanner1Top.setVisibility(View.VISIBLE);
					txtBanner1Top.setText(pageText1);
				}else {
					Log.e(TAG, "Content Banner Top text is hidden as text1 is empty");
					txtBanner1Top.setVisibility(View.GONE);
				}
				if (!Util.isEmptyString(pageImage1)) {
					Log.e(TAG, "Content Banner Top image is shown");
					imgBanner1Top.setVisibility(View.VISIBLE);
					// With no loader, the image view stays visible but no URL is set on it.
					if (imageLoader != null) {
						try {
							// relative paths are resolved against the streaming server and resized
							String img = pageImage1;
							if (!pageImage1.contains("http://") && !pageImage1.contains("https://")) {
								img = Util.getServerStreamingUrl(this) + pageImage1 + resizeBanner1;
							}
							Log.e(TAG, "Banner Image Top: "+img);
							imgBanner1Top.setImageUrl(img, imageLoader);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				}else {
					Log.e(TAG, "Content Banner Top image is hidden as image path is empty");
					imgBanner1Top.setVisibility(View.GONE);
				}
			}
			// Instantiate a new fragment.
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Begin a transaction. The transaction is committed by calling
			// commit().
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			// bannerId from the intent selects the feed, and isBottomFeedStrip is passed through;
			// the numeric arguments are fixed.
			transaction.replace(R.id.container_fragment_content_story_page,
					FragmentTimelineFeeds.newInstance(0,
							6, bannerId, 0,isBottomFeedStrip));

			transaction.commit();

		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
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
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logged on every start, with no try block around it.
		FlurryAgent.logEvent("Content Story Page");
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
				"YOUR_MIXPANEL_TOKEN");
		mixpanel.track("Content Story Page", null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requests portrait again whenever a configuration change reaches this activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
