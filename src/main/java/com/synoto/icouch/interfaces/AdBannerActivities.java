package com.synoto.icouch.interfaces;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

/**
 * Bottom ad banner of a screen: DFP (AdMob) or AdTech, as the stored ad settings choose.
 */
public interface AdBannerActivities {

	/**
	 * Reads the ad settings from sharedPref and sets up the banner they enable, if any.
	 */
	void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref);

	void initAdTechBanner(Activity activity, RelativeLayout rlContainer, String alias);

	void startAdTechBanner();

	void stopAdTechBanner();

	void initAdMobBanner(Activity activity, RelativeLayout rlContainer, String adUnitId);

	/**
	 * Shows the container once an ad has loaded; hideAdBanner hides it when none is there.
	 */
	void showAdBanner(RelativeLayout rlAdContainer);

	void hideAdBanner(RelativeLayout rlAdContainer);
}
