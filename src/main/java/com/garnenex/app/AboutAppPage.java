/*
 * Builds the "about the app" screen. It applies a custom font to its text views, opens web links
 * stored in shared preferences when one is tapped, reports a screen view to three analytics
 * services on each start, and fills a bottom container with an ad banner. onCreate calls
 * checkAndShowAdBanner once, which reads the "isAdBannerEnabledPage" and "bottomPageAdBannerType"
 * preferences and builds either a PublisherAdView (type 1) or an AdtechBannerView (type 2) inside
 * rlAdContainer. The banner callbacks then show or hide that container. onResume, onPause and
 * onDestroy drive whichever banner exists, and nearly every method catches and logs its own
 * exceptions instead of throwing.
 */
package com.garnenex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class AboutAppPage extends TrackedActionBarActivity implements View.OnClickListener, AdBannerActivities {
	private final String TAG = "AboutPage::";
	private SharedPreferences sharedPref;
	private Typeface typeface;
	/**
	 * Created only when the preferred banner type is 1, so the lifecycle methods check it for null
	 * before use.
	 */
	private PublisherAdView adViewPub;
	private RelativeLayout rlAdContainer = null;
	/**
	 * Created only when the preferred banner type is 2; startAdTechBanner and stopAdTechBanner log
	 * instead of calling it while it is null.
	 */
	private AdtechBannerView adBannerAdTech;
	/**
	 * Set to true by either banner's success callback and to false by the AdMob failure callback.
	 */
	private boolean isAdLoaded = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_page);
		try
		{
			typeface = CustomFont.get(this);
			// The same private preference file is opened in AboutPage; the link URLs and every ad
			// setting read in this class come from it.
			sharedPref = getApplicationContext().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			
			ActionBar actionBar = getSupportActionBar();
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setHomeButtonEnabled(true);
		    actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
		    actionBar.setTitle(getResources().getString(R.string.ab_title_about_app));		    
			
			TextView txt = (TextView) findViewById(R.id.txt_about1_1);
			txt.setTypeface(typeface);
			TextView txt1 = (TextView) findViewById(R.id.txt_about1_2);
			txt1.setTypeface(typeface);
			txt1.setOnClickListener(this);
			// With GONE this view takes no taps, so while it stays hidden only txt_about2_2
			// reaches onClick.
			txt1.setVisibility(View.GONE);
			TextView txt2 = (TextView) findViewById(R.id.txt_about2_1);
			txt2.setTypeface(typeface);	
			TextView txt3 = (TextView) findViewById(R.id.txt_about2_2);
			txt3.setTypeface(typeface);
			txt3.setOnClickListener(this);
			
			
			// The container must be looked up before checkAndShowAdBanner runs, because that
			// method passes it to the banner builders and to hideAdBanner.
			rlAdContainer =  (RelativeLayout) findViewById(R.id.rl_admob_container_app_about_page);
			checkAndShowAdBanner(AboutAppPage.this, sharedPref);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		
		try
		{
			switch(v.getId())
			{
			case R.id.txt_about1_2:
				// The empty default makes an unset key log instead of launching; a non-empty URL
				// goes to ACTION_VIEW, and if no app can open it, the exception from startActivity
				// is caught below.
				String urlAbout = sharedPref.getString("urlAboutApp", "");
				if(!Util.isEmptyString(urlAbout))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);   
					i.setData(Uri.parse(urlAbout));   
					startActivity(i);  
				}	
				else
					Log.e(TAG, "App About Url is empty");
				break;
				
			// Same flow as the case above, using the "urlIcouchApp" key.
			case R.id.txt_about2_2:
				String url = sharedPref.getString("urlIcouchApp", "");
				if(!Util.isEmptyString(url))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);   
					i.setData(Uri.parse(url));   
					startActivity(i); 
				}
				else
					Log.e(TAG, "iCouchApp About Url is empty");
				break;
			
			}
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		try
		{
			// onStart runs on every return to this screen, not just the first, so each visit is
			// counted again by Flurry, Mixpanel and Google Analytics.
			FlurryAgent.logEvent("About App Page");
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(AboutAppPage.this, "YOUR_MIXPANEL_TOKEN");
			mixpanel.track("About App Page", null);
			trackGoogleAnalytics(AboutAppPage.this); 
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		try
		{
			getMenuInflater().inflate(R.menu.main, menu);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}		
		// A failed inflation is only logged; the superclass result still decides whether the menu
		// is shown.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) arrow does anything, and it closes this screen; returning true for
		// every item keeps selections from reaching the superclass.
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
	public void onResume()
    {
        super.onResume();
        try
        {
            if(adViewPub!=null)
            	adViewPub.resume();
            // The Adtech banner is only created and attached in onCreate, so this call is what
            // actually requests its ad, and it repeats on every resume while type 2 is configured.
            startAdTechBanner();
        }
        catch(Exception e)
        {
           Log.e(TAG, e);
        }
    }
	
	@Override
    public void onPause()
    {
		try
		{
	        // Mirrors onResume: the AdMob view is paused and the Adtech banner is stopped.
	        if(adViewPub!=null)
	        	adViewPub.pause();	      
	        super.onPause();
	        stopAdTechBanner();
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
    }
   
    @Override
    protected void onDestroy()
    {
    	try
    	{
	    	// Only the AdMob view is released here; the Adtech banner was already stopped in
	    	// onPause.
	    	if(adViewPub!=null)
	        	adViewPub.destroy();
	         super.onDestroy();
    	}
    	catch (Exception e) {
			Log.e(TAG, e);
		}
    }

	@Override
	public void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref) {
		try
		{
			Log.e(TAG, "checkAndShowAdBanner called");
			// Both preferences default to off or 0, so a missing setting hides the container. Type
			// values other than 1 or 2 build no banner and leave the container as the layout
			// defines it.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false))
			{
				Log.e(TAG, "Ad Banner is enabled");
				// 1 = AdMob banner, 2 = Adtech banner
				if(1 == sharedPref.getInt("bottomPageAdBannerType", 0))
				{
					// The "bottomPageAdBannerId" value is the ad unit id for type 1 and the Adtech
					// alias for type 2.
					initAdMobBanner(activity,rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));		
				}
				else if(2 == sharedPref.getInt("bottomPageAdBannerType", 0))
				{
					initAdTechBanner(activity,rlAdContainer, sharedPref.getString("bottomPageAdBannerId", ""));
				}		
			}
			else
			{
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void initAdTechBanner(Activity activity,final RelativeLayout rlContainer, String alias) {
		try
		{
			Log.e(TAG, "initAdTechBanner called");
			// Each call replaces the field with a new view; removeAllViews below takes any earlier
			// banner out of the container.
			adBannerAdTech = new AdtechBannerView(activity);
			
			// The configuration is named after the app_name string. Its domain and network ids are
			// fixed, so the alias from preferences is the only per-placement value.
			final AdtechAdConfiguration config = new AdtechAdConfiguration(getResources().getString(R.string.app_name));
	        config.setDomain("a.adtech.de");
	        config.setAlias(alias);
	        config.setNetworkId(1575);
	        config.setSubnetworkId(1);
	        config.enableImageBannerResize(true);
	        adBannerAdTech.setAdConfiguration(config);	
	        
	        adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
			    @Override
			    public void onAdSuccess() {
			    	try
			    	{
			    		Log.e(TAG, "Adtech onAdSuccess");
				        // Container visibility follows the callbacks: it is shown on success and
				        // hidden on failure. The suspend, resume and leave callbacks leave it
				        // unchanged.
				        showAdBanner(rlContainer);
				        isAdLoaded = true;	
			    	}
			    	catch (Exception e) {
						Log.e(TAG, e);
					}
			    }
			    @Override
			    public void onAdFailure(ErrorCause cause) {
			    	try
			    	{
			    		Log.e(TAG, "Adtech onAdFailure: "+cause.toString());
			    		hideAdBanner(rlContainer);
			    	}
			    	catch (Exception e) {
						Log.e(TAG, e);
					}
			        
			    }
			    @Override
			    public void onAdSuspend() {
			    }
			    @Override
			    public void onAdResume() {
			    }
			    @Override
			    public void onAdLeave() {
			    }
			});
	        
	        // Clearing the container first leaves this banner as its only child.
	        rlContainer.removeAllViews();
	        rlContainer.addView(adBannerAdTech);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void startAdTechBanner() {
		try
		{
			// The method re-reads the preferences instead of checking the field. If the settings
			// change to type 2 after onCreate built nothing, the null branch below is taken and
			// logged. Error is caught as well as Exception, so a failure thrown by the ad library
			// as an Error is only logged here.
			if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 2 == sharedPref.getInt("bottomPageAdBannerType", 0))
			{
				if(adBannerAdTech != null)
				{
				adBannerAdTech.load();
				}
				else
				{
					Log.e(TAG, "startAdTechBanner: "+"adBannerAdTech is null");
				}
					
				Log.e(TAG, "Ad Tech Banner is loaded");
			}
			else
			{
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
		catch (Error e) {
			Log.e(TAG, e);
		}
	}
	  
	 	@Override
		public void stopAdTechBanner() {
			try
			{
				// Same condition as startAdTechBanner, so stop is called only for a type-2
				// configuration.
				if(sharedPref.getBoolean("isAdBannerEnabledPage", false) && 2 == sharedPref.getInt("bottomPageAdBannerType", 0))
				{
					if(adBannerAdTech != null)
					{
						adBannerAdTech.stop();
					}
					else
					{
						Log.e(TAG, "stopAdTechBanner: "+"adBannerAdTech is null");
					}
					Log.e(TAG, "Ad Tech Banner stopped");
				}
				else
				{
					Log.e(TAG, "Ad Tech Banner not stopped");
				}
			}
			catch (Exception e) {
				Log.e(TAG, e);
			}
			catch (Error e) {
				Log.e(TAG, e);
			}
		}
	 
	@Override
	public void initAdMobBanner(Activity activity,final RelativeLayout rlContainer, String adUnitId) {
		try
		{
			Log.e(TAG, "initAdMobBanner called");
			// Create ads in the application.
			adViewPub = new PublisherAdView(activity);
			// AdSize.BANNER is the fixed standard banner size.
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			
			// Create an ad request.
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isAdLoaded = true;
					// Code to be executed when an ad finishes loading.
					Log.e(TAG, "onAdLoaded");
					showAdBanner(rlContainer);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					isAdLoaded = false;
					// Code to be executed when an ad request fails.
					Log.e(TAG, "onAdFailedToLoad");
					// Only these four codes get a specific message; any other code logs just the
					// generic line before the container is hidden.
					if (PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR == errorCode)
						Log.e(TAG, "error code: internal error");
					else if (PublisherAdRequest.ERROR_CODE_INVALID_REQUEST == errorCode)
						Log.e(TAG, "error code: invalid request");
					else if (PublisherAdRequest.ERROR_CODE_NETWORK_ERROR == errorCode)
						Log.e(TAG, "error code: network error");
					else if (PublisherAdRequest.ERROR_CODE_NO_FILL == errorCode)
						Log.e(TAG, "error code: no fill");
					
					hideAdBanner(rlContainer);
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.
					Log.e(TAG, "onAdOpened");
				}

				@Override
				public void onAdClosed() {
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
					Log.e(TAG, "onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					// Code to be executed when the user has left the app.
					Log.e(TAG, "onAdLeftApplication");
				}
			});

			// Initiate a generic request to load it with an ad.
			adViewPub.loadAd(adRequest);
			// The ad request was already sent above. The view is attached after it, and the
			// container becomes visible only once onAdLoaded fires.
			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}	
	}
	
	@Override
	public void showAdBanner(RelativeLayout rlAdContainer) {
		try
		{
			Log.e(TAG, "showAdBanner called");
			// showAdBanner and hideAdBanner accept a null container and simply do nothing.
			if(rlAdContainer != null)
				rlAdContainer.setVisibility(RelativeLayout.VISIBLE);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void hideAdBanner(RelativeLayout rlAdContainer) {
		try
		{
			Log.e(TAG, "hideAdBanner called");
			if(rlAdContainer != null)
				rlAdContainer.setVisibility(RelativeLayout.GONE);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	private void trackGoogleAnalytics(Context context) 
	{
		try
		{
			// The cast works only if the app's Application object is an AppContext; otherwise the
			// ClassCastException is logged and no screen view is sent.
			Tracker t = ((AppContext)context.getApplicationContext()).getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(R.string.screenname_about_app));
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
