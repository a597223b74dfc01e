/*
 * Hosts the contact-us fragment under an action bar with an Up button, and optionally shows a
 * bottom ad banner chosen by values in the "GarneNexSharedPref" preferences. onCreate finds the ad
 * container and calls checkAndShowAdBanner, which builds either a Google publisher (AdMob) banner
 * or an Adtech banner into that container. The ad callbacks then show or hide the container.
 * onResume and onPause resume or pause the publisher view, and load or stop the Adtech view under
 * the same preference check. onStart reports a screen view to Flurry, Mixpanel and Google
 * Analytics.
 */
package com.garnenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.fragment.FragmentContactUs;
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

public class ContactUsPage extends TrackedActionBarActivity implements
		AdBannerActivities {
	private static final String TAG = "ContactUsPage";
	/**
	 * Created only in initAdTechBanner, when the banner type is 2; otherwise it stays null, which
	 * is why startAdTechBanner and stopAdTechBanner check it before loading or stopping.
	 */
	private AdtechBannerView adBannerAdTech;
	/**
	 * Created only in initAdMobBanner, for banner type 1; the lifecycle methods test it for null
	 * because the other banner type leaves it unset.
	 */
	private PublisherAdView adViewPub;
	/**
	 * Holds whichever banner view is active; the ad callbacks toggle this container's visibility,
	 * not the banner's.
	 */
	private RelativeLayout rlAdContainer = null;
	private ActionBar actionBar;
	private SharedPreferences sharedPref;
	/**
	 * Set true by either banner's success callback and set false by the AdMob failure callback.
	 */
	private boolean isAdLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		try {
			// The ad flag, banner type and banner id read by the ad methods below all come from
			// this preferences file.
			this.sharedPref = getApplicationContext().getSharedPreferences(
					"GarneNexSharedPref",
					Context.MODE_PRIVATE);

			actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			// tell the user we support ActionBar's "Up" feature
			actionBar.setDisplayHomeAsUpEnabled(true);
			// tell the user "Up" is done through the icon

			actionBar.setHomeButtonEnabled(true);

			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);

			actionBar.setTitle(getResources().getString(
					R.string.ab_title_contact_us));
			// Instantiate a new fragment.
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Begin a transaction. The transaction is committed by calling
			// commit().
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			transaction.replace(R.id.frame_contact_us,
					FragmentContactUs.newInstance());

			transaction.commit();
			// The container must be found before checkAndShowAdBanner runs, since the init methods
			// add the banner into it and the callbacks change its visibility.
			rlAdContainer = (RelativeLayout) findViewById(R.id.rl_admob_container_contact_us);
			// Running this in onCreate means an Adtech view already exists when onResume calls
			// startAdTechBanner to load it.
			this.checkAndShowAdBanner(this, sharedPref);
		} catch (Exception e) {
			// Any setup failure is only logged, so the screen can open without its fragment or
			// banner.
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
		// Returns true for every item, so the event is consumed even for items other than Up.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Reported on each start, so coming back to this screen counts as another view.
			FlurryAgent.logEvent("ContactUs Page");
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(this,
					"YOUR_MIXPANEL_TOKEN");
			mixpanel.track("ContactUs Page", null);
			trackGoogleAnalytics(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (adViewPub != null) {
				adViewPub.resume();
			}
			// Called on every resume, so the Adtech banner loads again each time the screen
			// returns to the foreground.
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (adViewPub != null) {
				adViewPub.pause();
			}

			super.onPause();
			// Stops the Adtech banner only under the same preference check that startAdTechBanner
			// uses.
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (adViewPub != null) {
				adViewPub.destroy();
			}
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void checkAndShowAdBanner(Activity activity,
			SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			// If the flag is true, type 1 builds an AdMob banner and type 2 builds an Adtech
			// banner, and both use "bottomPageAdBannerId" as the id. Any other type, including the
			// default 0, creates nothing and leaves the container as the layout set it. If the
			// flag is false, the container is hidden.
			if (sharedPref.getBoolean(
					"isAdBannerEnabledPage",
					false)) {
				Log.e(TAG, "Ad Banner is enabled");
				// banner type: 1 = AdMob, 2 = Adtech
				if (1 == sharedPref.getInt(
						"bottomPageAdBannerType",
						0)) {
					initAdMobBanner(activity, rlAdContainer, sharedPref
							.getString(
									"bottomPageAdBannerId",
									""));
				} else if (2 == sharedPref
						.getInt(
								"bottomPageAdBannerType",
								0)) {
					initAdTechBanner(activity, rlAdContainer, sharedPref
							.getString(
									"bottomPageAdBannerId",
									""));
				}
			} else {
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void initAdTechBanner(Activity activity,
			final RelativeLayout rlContainer, String alias) {
		try {
			Log.e(TAG, "initAdTechBanner called");
			// Each call makes a new view; any earlier one leaves the container when removeAllViews
			// runs below.
			adBannerAdTech = new AdtechBannerView(activity);

			AdtechAdConfiguration config = new AdtechAdConfiguration(
					getResources().getString(R.string.app_name));
			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);
			adBannerAdTech.setAdConfiguration(config);
			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {

				@Override
				public void onAdSuspend() {
				}

				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						// The container becomes visible only once an Adtech ad has arrived.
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
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});
			// Clearing first keeps only one banner in the container if an init method runs again.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			// Uses the same two preferences as the type-2 branch of checkAndShowAdBanner, so a
			// load is only tried when that branch could have created the view.
			if (sharedPref
					.getBoolean(
							"isAdBannerEnabledPage",
							false)
					&& 2 == sharedPref
							.getInt("bottomPageAdBannerType",
									0)) {
				if (null != adBannerAdTech) {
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
			if (sharedPref
					.getBoolean(
							"isAdBannerEnabledPage",
							false)
					&& 2 == sharedPref
							.getInt("bottomPageAdBannerType",
									0)) {
				if (null != adBannerAdTech) {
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
	public void initAdMobBanner(Activity activity,
			final RelativeLayout rlContainer, String adUnitId) {
		try {
			Log.e(TAG, "initAdMobBanner called");
			adViewPub = new PublisherAdView(activity);
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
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
					// Each known code only adds a log line; any other code skips these logs, and
					// the container is still hidden.
					if (errorCode == PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR) {
						Log.e(TAG, "error code: internal error");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_INVALID_REQUEST) {
						Log.e(TAG, "error code: invalid request");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_NETWORK_ERROR) {
						Log.e(TAG, "error code: network error");
					} else if (errorCode == PublisherAdRequest.ERROR_CODE_NO_FILL) {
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
			// The request is sent before the view is attached, and the listener set above receives
			// the result.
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
			if (null != rlAdContainer) {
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
			if (null != rlAdContainer) {
				// GONE rather than INVISIBLE, so the empty slot takes no layout space.
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	private void trackGoogleAnalytics(Context context) {
		try {
			// Get tracker.
			Tracker t = ((AppContext) context.getApplicationContext())
					.getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(
					R.string.screenname_contact_us_page));
			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
