/*
 * Shows the notifications list in a support action bar screen and, depending on stored
 * preferences, a bottom ad banner from one of two ad SDKs. onCreate sets up the bar, adds the list
 * fragment on first start and calls checkAndShowAdBanner. That method builds either a DFP
 * PublisherAdView, which loads at once, or an Adtech banner, which is loaded later by
 * startAdTechBanner from onResume. The two ad view fields are shared with the lifecycle methods,
 * which pause, resume, stop or destroy whichever view exists. onStart reports a page view to
 * Flurry, Mixpanel and Google Analytics, and most steps log exceptions instead of throwing them.
 */
package com.garnenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.fragment.FragmentNotifications;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class NotificationsPage extends TrackedActionBarActivity implements
		AdBannerActivities {
	private static final String TAG = "NotificationPage ::";
	private ActionBar actionBar;

	// Ad Related objects
	private SharedPreferences sharedPref;
	/**
	 * Set only when the stored banner type is 1 and stays null otherwise; the null checks in
	 * onResume, onPause and onDestroy rely on that.
	 */
	private PublisherAdView adViewPub;
	/**
	 * Set only when the stored type is 2; it is created in onCreate but not loaded until
	 * startAdTechBanner runs from onResume.
	 */
	private AdtechBannerView adBannerAdTech;

	/**
	 * Bound in onCreate before checkAndShowAdBanner, which passes it to every init, show and hide
	 * call.
	 */
	private RelativeLayout rlAdContainer = null;
	private boolean isAdLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_page);
		// If the action bar or a resource lookup throws here, the catch logs it and the fragment
		// and banner setup below are skipped.
		try {
			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(
					R.string.title_notifications));

			// Missing ad keys read as disabled, type 0 and an empty id.
			sharedPref = getApplicationContext().getSharedPreferences(
					"GarneNexSharedPref", Context.MODE_PRIVATE);

			// After recreation the restored list is kept; only a first start adds a new one.
			if (savedInstanceState == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.replace(R.id.container_fragment_notification,
						FragmentNotifications.newInstance()).commit();
			}

			// This must be looked up before checkAndShowAdBanner runs, or the init methods receive
			// null and fail inside their own catch blocks.
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_notifications);
			checkAndShowAdBanner(this, sharedPref);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			FlurryAgent.logEvent("Notifications Page");
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(NotificationsPage.this,
			        "YOUR_MIXPANEL_TOKEN");
			mixpanel.track("Notifications Page", null);
			trackGoogleAnalytics(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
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
		// Returning true for every item, including unhandled ones from the shared main menu, marks
		// each one as consumed here.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On every configuration change the screen asks again to be held in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (adViewPub != null) {
				adViewPub.resume();
			}
			// This runs on every resume, so the Adtech banner loads again each time the screen
			// returns; it does nothing unless the stored type is 2.
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		try {
			// The DFP view is paused before super.onPause, and the Adtech banner is stopped after
			// it.
			if (adViewPub != null) {
				adViewPub.pause();
			}
			super.onPause();
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (adViewPub != null) {
				// The DFP view is released before the activity is torn down.
				adViewPub.destroy();
			}
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	
	// **************************************
	// Ad Related Methods Start
	// **************************************

	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			// Preferences are read on each call. For example, enabled true with type 1 builds the
			// DFP banner from the stored id, while type 0 or any other value leaves the container
			// as it is.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)) {
				Log.e(TAG, "Ad Banner is enabled");
				// type 1: AdMob / DFP banner, type 2: Adtech banner
				if (1 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
					initAdMobBanner(activity, rlAdContainer,
							sharedPref.getString("bottomPageAdBannerId", ""));
				} else if (2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
					initAdTechBanner(activity, rlAdContainer,
							sharedPref.getString("bottomPageAdBannerId", ""));
				}
			} else {
				Log.e(TAG, "Ad Banner is disabled");
				// GONE collapses the container so it takes no layout space.
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdTechBanner(Activity activity, final RelativeLayout rlContainer, String alias) {
		try {
			Log.e(TAG, "initAdTechBanner called");
			// A new view is made on each call; the removeAllViews below drops any earlier one from
			// the container.
			adBannerAdTech = new AdtechBannerView(activity);
			AdtechAdConfiguration config = new AdtechAdConfiguration(
					getResources().getString(R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);
			// The configuration and callback are attached here, but load() is deferred to
			// startAdTechBanner in onResume.
			adBannerAdTech.setAdConfiguration(config);
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				@Override
				public void onAdSuspend() {
				}

				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						// The container becomes visible only once an ad has arrived.
						showAdBanner(rlContainer);
						isAdLoaded = true;
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				@Override
				public void onAdResume() {
				}

				@Override
				public void onAdLeave() {
				}

				@Override
				public void onAdFailure(ErrorCause cause) {
					try {
						Log.e(TAG, "Adtech onAdFailure: " + cause.toString());
						// On failure the container is hidden so no empty space is left at the
						// bottom.
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});
			// Clearing first keeps a single banner in the container even if init runs again.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			// This is the same preference test as the type 2 branch of checkAndShowAdBanner, so
			// load() is tried only when that branch would have created the view.
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)
					&& 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.load();
				} else {
					Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner is loaded");
			} else {
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void stopAdTechBanner() {
		try {
			if (sharedPref.getBoolean("isAdBannerEnabledPage", false)
					&& 2 == sharedPref.getInt("bottomPageAdBannerType", 0)) {
				if (adBannerAdTech != null) {
					// Paired with load() in startAdTechBanner: the banner is stopped on each pause
					// and loaded again on each resume.
					adBannerAdTech.stop();
				} else {
					Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner stopped");
			} else {
				Log.e(TAG, "Ad Tech Banner not stopped");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdMobBanner(Activity activity, final RelativeLayout rlContainer, String adUnitId) {
		try {
			Log.e(TAG, "initAdMobBanner called");
			adViewPub = new PublisherAdView(activity);
			// The size is the fixed standard banner; the unit id comes from the stored preference
			// and is empty if the key is missing.
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			// The listener is set before loadAd, so the load result reaches it.
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isAdLoaded = true;
					Log.e(TAG, "onAdLoaded");
					showAdBanner(rlContainer);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					isAdLoaded = false;
					Log.e(TAG, "onAdFailedToLoad");
					// Codes 0 to 3 get a named log line; any other code logs only the generic
					// failure before the container is hidden.
					if (errorCode == 0) {
						Log.e(TAG, "error code: internal error");
					} else if (errorCode == 1) {
						Log.e(TAG, "error code: invalid request");
					} else if (errorCode == 2) {
						Log.e(TAG, "error code: network error");
					} else if (errorCode == 3) {
						Log.e(TAG, "error code: no fill");
					}
					hideAdBanner(rlContainer);
				}

				@Override
				public void onAdOpened() {
					Log.e(TAG, "onAdOpened");
				}

				@Override
				public void onAdClosed() {
					Log.e(TAG, "onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					Log.e(TAG, "onAdLeftApplication");
				}
			});
			// The request starts before the view is attached; visibility is then decided by the
			// listener callbacks.
			adViewPub.loadAd(adRequest);
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void showAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "showAdBanner called");
			// A null container is skipped, so the show and hide calls do nothing before onCreate
			// has found it.
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "hideAdBanner called");
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	
	
	// **************************************
	// GoogleAnalytics Related Methods Start
	// **************************************

	private void trackGoogleAnalytics(Context context) {
		try {
			// The application context must be AppContext, or the cast throws and the catch logs it
			// without sending a hit.
			Tracker t = ((AppContext) context.getApplicationContext())
					.getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(
					R.string.screenname_notifications_page));
			// The screen name is set on the shared tracker first, so the app-view hit is recorded
			// under the notifications screen.
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

}
