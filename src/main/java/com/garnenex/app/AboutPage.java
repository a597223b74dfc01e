/*
 * Shows the about menu as a list of topics built from the about_item string array, with the stored
 * server contact number appended to the fifth entry. onCreate reads the array and patches that
 * entry, getAboutPageTopics turns each string into an About bean in arrAbout, and AboutPageAdapter
 * binds that list to the ListView. Taps are routed by row position to AboutAppPage, to
 * WebViewActivity with a URL from shared preferences, or to HomeHelp. onStart reports the screen
 * to Mixpanel and Google Analytics on every start.
 */
package com.garnenex.app;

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
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoto.icouch.adapter.AboutPageAdapter;
import com.synoto.icouch.bean.About;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

public class AboutPage extends TrackedActionBarActivity {
	private static final String TAG = "AboutPage";
	private Typeface typeface;	
	private ListView lvAbout;
	private AboutPageAdapter aboutPageAdapter;
	private SharedPreferences sharedPref;
	private String[] aboutItems = {};
	/**
	 * This is the backing list passed to the adapter, and it is filled before the adapter is
	 * created from it.
	 */
	ArrayList<About> arrAbout = new ArrayList<About>();
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page_drawer_menu);
		try
		{
			sharedPref = getApplicationContext().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			// Adding contact no in about page string array
			aboutItems = getResources().getStringArray(R.array.about_item);
			// The array needs at least five entries. Otherwise the index error lands in the outer
			// catch, and the list and action bar are never set up. For example, "Contact us" with
			// a stored "12345" becomes "Contact us 12345"; an unset number leaves a trailing
			// space.
			aboutItems[4] = aboutItems[4]+ " "+ sharedPref.getString("serverContactNumber", "");
			// This must run after the patch above so that the list row shows the contact number.
			getAboutPageTopics();			
			
			ActionBar actionBar = getSupportActionBar();
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setHomeButtonEnabled(true);
		    actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);		   
		    actionBar.setTitle(getResources().getString(R.string.ab_title_about_app));		    
			
			typeface = CustomFont.get(this);
			aboutPageAdapter = new AboutPageAdapter(this, arrAbout);
			
			lvAbout = (ListView) findViewById(R.id.lv_about);
			lvAbout.setAdapter(aboutPageAdapter);
			lvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions match the order of the about_item array because getAboutPageTopics
					// adds rows in array order. Position 4, the contact row, has no branch.
					if (position == 0)
					{						
						Intent intent = new Intent(AboutPage.this, AboutAppPage.class);
						startActivity(intent);						
					}
					else if (position == 1)
					{
						try
						{
							FlurryAgent.logEvent("Facebook Page Click");
							Intent intent = new Intent(AboutPage.this, WebViewActivity.class);
							// Only the Facebook page gets NO_HISTORY, so that WebViewActivity
							// leaves the back stack once the user moves away from it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.putExtra("url", sharedPref.getString("fbPageUrl", ""));
							startActivity(intent);							
						}
						catch (Exception e) 
						{
							// If launching WebViewActivity throws, the trimmed URL is handed to
							// any app that can view it instead.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPref.getString("fbPageUrl", "").trim()));
							startActivity(intent);
						}
					}
					else if (position == 2)
					{
						try
						{
							FlurryAgent.logEvent("Twitter Page Click");							
							Intent intent = new Intent(AboutPage.this, WebViewActivity.class);
							intent.putExtra("url", sharedPref.getString("twPageUrl", ""));
							startActivity(intent);
						}
						catch (Exception e) 
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPref.getString("twPageUrl", "").trim()));
							startActivity(intent);
						}
					}
					else if (position == 3)
					{
						try
						{
							FlurryAgent.logEvent("Blog Page Click");
							Intent intent = new Intent(AboutPage.this, WebViewActivity.class);
							intent.putExtra("url", sharedPref.getString("urlBlog", ""));
							startActivity(intent);
						}
						catch (Exception e) 
						{
							// The blog row has no browser fallback; a failure is only logged.
							Log.e(TAG, e);
						}						
					}
			    	else if(position==5)
			    	{
			    		Intent intent = new Intent(AboutPage.this, HomeHelp.class);
						startActivity(intent);
			    	}
				}				  
			});			
		}
		catch (Exception e) 
		{
			Log.e(TAG, e);
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		try
		{
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(AboutPage.this, "YOUR_MIXPANEL_TOKEN");
	    	mixpanel.track("About Page Left Menu", null);
			trackGoogleAnalytics(AboutPage.this);
		}
		catch (Exception e) 
		{
			Log.e(TAG, e);
		}		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
			getMenuInflater().inflate(R.menu.main, menu);
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}		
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
		return true;
	}
	
	private void getAboutPageTopics()
	{
		try
		{
			// The loop creates one About per string, in order, so row i shows aboutItems[i], which
			// the click handler's position checks depend on.
			for(int i=0; i<aboutItems.length; i++)
			{
				About about = new About();
				about.setAboutTopic(aboutItems[i]);
				arrAbout.add(about);
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, e);
		}
	}	
	
	private void trackGoogleAnalytics(Context context) 
	{
		try
		{
			Tracker t = ((AppContext)context.getApplicationContext()).getTracker(AppContext.TrackerName.APP_TRACKER);
			t.setScreenName(context.getResources().getString(R.string.screenname_about_menu));
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		catch (Exception e) 
		{
			Log.e(TAG, e);
		}
	}
}
