/*
 * Opens the app. onCreate starts GCM registration and queues the store request. Both the success
 * and the error listener start AppConfigAsyncTask, whose onPostExecute calls openHome, so the home
 * screen opens only after the config step, whether or not the store loaded. A loaded store
 * replaces the program table with the full list and keeps the active programs in arrProgData for
 * AppHome. openHome reads the launch extras to stack a second screen above AppHome, reports an
 * opened push and closes the splash.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.google.android.gcm.GCMRegistrar;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher: starts GCM registration, loads the store (programs and config prefs) and the app
 * config file, then opens AppHome, routing the extras that pushes and reminders put on it.
 */
public class SplashScreen extends TrackedActivity {

	private static final String TAG = "SplashScreen::";
	private SharedPreferences sharedPref;
	// null while the store is not loaded
	private ArrayList<Program> arrProgData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
		try {
			// A registration error is only logged; the launch goes on to the store request.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		getStoreData();
	}

	/**
	 * Queues the getStore request (the store's programs and the app's config values) under the
	 * user's token, else the dummy token, else -1. Also used by ProgHome to find a program.
	 */
	static void requestStore(Context context, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, String tag) {
		final SharedPreferences sharedPref = context.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
		// The fallback chain is user token, then dummy token, then "-1", the same as in
		// registerTrackingEvent.
		String userToken = Util.getUserTokenNew(context);
		if (Util.isEmptyString(userToken)) {
			userToken = Util.getUserDummyTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}
		}
		String url = "https://api.backend.example/v1/api/store/getStore/" + userToken + "/29/"
				+ sharedPref.getString("spAppKeyId", Constants.API_DEFAULT_VALUE_STRING);
		Log.e(TAG, "Get App Store Data Url: " + url);
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, Uri.parse(url).buildUpon().toString(), null,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The header carries the stored access token, or an empty string when none is
				// stored.
				headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
				return headers;
			}
		};
		// The request goes out with the tag the caller passes, "rTagSplash" for the splash.
		AppContext.getInstance().addToRequestQueue(jsonObjRequest, tag);
	}

	private void getStoreData() {
		try {
			requestStore(this, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonRes) {
					try {
						// If parsing or the database throws, the catch leaves arrProgData null.
						// The program table is untouched when the failure comes before
						// deleteAllPrograms.
						ArrayList<Program> arrAllProgs = ProgramApi.parseStoreData(SplashScreen.this, jsonRes);
						ProgDataSource progDataSource = new ProgDataSource(SplashScreen.this);
						progDataSource.open();
						// The table is cleared before the insert, so afterwards it holds exactly
						// this response's programs.
						progDataSource.deleteAllPrograms();
						progDataSource.addAllPrograms(arrAllProgs);
						progDataSource.close();
						// The database keeps every program, while AppHome is handed only the
						// active ones.
						arrProgData = ProgramApi.getActiveProgramsOnly(arrAllProgs);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
					// This call sits outside the try, so the config step runs even when the store
					// data could not be used.
					new AppConfigAsyncTask().execute();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Get App Store Data Response Error: " + error.getMessage());
					new AppConfigAsyncTask().execute();
				}
			}, "rTagSplash");
		} catch (Exception e) {
			// If queuing itself throws, no listener will ever fire, so home is opened directly and
			// the config step is skipped.
			Log.e(TAG, e);
			openHome();
		}
	}

	/**
	 * Downloads the config file getStore named (pref configFilePath) into app_config.txt when it is
	 * another file than the one last downloaded (pref configFileDownloaded) or app_config.txt is
	 * missing, then applies app_config.txt.
	 */
	private class AppConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String configFilePath = sharedPref.getString("configFilePath", "");
				// For example, path "a" with "a" downloaded and the file present skips the
				// download; path "b", or a deleted file, downloads it again.
				if (!Util.isEmptyString(configFilePath) && (!configFilePath.equals(sharedPref.getString("configFileDownloaded", ""))
						|| !getFileStreamPath("app_config.txt").exists())) {
					String strConfig = Util.getResponse(SplashScreen.this, configFilePath);
					if (!Util.isEmptyString(strConfig)) {
						// Parsing first means invalid JSON throws before the file is overwritten.
						// The old file is kept, and configFileDownloaded is not updated, so the
						// next launch tries again.
						new JSONObject(strConfig.trim());
						FileOutputStream out = openFileOutput("app_config.txt", Context.MODE_PRIVATE);
						out.write(strConfig.getBytes("UTF-8"));
						out.close();
						// The path is recorded only after the file is fully written.
						sharedPref.edit().putString("configFileDownloaded", configFilePath).commit();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			// The file is applied on every launch, including when the download was skipped or
			// failed, so the last good file is used.
			ProgramApi.setupAppConfig(SplashScreen.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			openHome();
		}
	}

	private void openHome() {
		try {
			Intent intentHome = new Intent(this, AppHome.class);
			// This is null when the store did not load.
			intentHome.putParcelableArrayListExtra("com.garnenex.app.arrProgData", arrProgData);
			Intent intentNext = null;

			Intent intent = getIntent();
			String launchPageType = Util.getValidString(intent.getStringExtra("LPT"));
			String launchId = Util.getValidString(intent.getStringExtra("LID"));
			String scheduleId = Util.getValidString(intent.getStringExtra("ScheduleId"));
			// LPT picks the target screen. For example, "HomePage" with LID "2" opens AppHome on
			// tab 1 without a second screen.
			if ("HomePage".equals(launchPageType)) {
				// LID counts the home tabs from 1
				intentHome.putExtra("Tab", Util.parseInt(launchId) - 1);
			} else if ("ProgramPage".equals(launchPageType)) {
				// LID2 counts the program page's tabs from 1, as LID does the home tabs
				intentNext = getProgHomeIntent(launchId, Util.parseInt(intent.getStringExtra("LID2")) - 1);
			} else if ("ProgramPolls".equals(launchPageType)) {
				// Polls open the program's lounge tab, with LaunchTabType 2 passed on to ProgHome.
				intentNext = getProgHomeIntent(launchId, ProgHome.TAB_LOUNGE);
				intentNext.putExtra("LaunchTabType", 2);
			} else if ("LeaderboardPage".equals(launchPageType)) {
				// The leaderboard always opens on the app room program, whatever LID holds.
				intentNext = getProgHomeIntent(AppHome.APP_ROOM_PROG_ID, ProgHome.TAB_LEADERBOARD);
			} else if ("NotificationDetailPage".equals(launchPageType)) {
				AppNotification notification = intent.getParcelableExtra("com.garnenex.app.Notification");
				// Without the notification, only the home screen opens.
				if (notification != null) {
					intentNext = new Intent(this, NotificationDetailPage.class);
					intentNext.putExtra("com.garnenex.app.Notification", notification);
				}
			} else if (!Util.isEmptyString(scheduleId)) {
				// A found program is passed whole, whereas getProgHomeIntent passes only the id
				// with isLoadProg set.
				Program prog = Util.getProgDataByScheduleId(arrProgData, scheduleId);
				if (prog != null) {
					intentNext = new Intent(this, ProgHome.class);
					intentNext.putExtra("com.garnenex.app.ChildData", prog);
					intentNext.putExtra("Tab", ProgHome.TAB_CHAT);
				} else if (!Util.isEmptyString(intent.getStringExtra("ProgId"))) {
					// a reminder for a later schedule: the list holds each program's current one only
					intentNext = getProgHomeIntent(intent.getStringExtra("ProgId"), ProgHome.TAB_CHAT);
				}
			}

			String trackingId = intent.getStringExtra("TrackingId");
			if (!Util.isEmptyString(trackingId)) {
				registerTrackingEvent(58, trackingId);
			}
			if (intentNext != null) {
				// Both screens are started as one stack with AppHome below, so Back from the
				// target returns to AppHome.
				startActivities(new Intent[] {intentHome, intentNext});
			} else {
				startActivity(intentHome);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// This sits outside the try, so the splash closes even when starting the next screen
		// failed.
		finish();
	}

	private Intent getProgHomeIntent(String progId, int tab) {
		Intent intentProg = new Intent(this, ProgHome.class);
		intentProg.putExtra("ProgId", progId);
		intentProg.putExtra("isLoadProg", true);
		intentProg.putExtra("Tab", tab);
		return intentProg;
	}

	/** Reports that a push was opened (event 58; 57 is "shown", sent by GCMIntentService). */
	private void registerTrackingEvent(final int eventType, String notifyId) {
		try {
			String userToken = Util.getUserTokenNew(this);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(this);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			// The token falls back the same way as in requestStore.
			String url = "https://api.backend.example/v1/api/activity/setUserActivity/" + userToken + "/" + notifyId + "/" + eventType;
			Log.e(TAG, "Set Tracking Event Url: " + eventType + "- " + url);
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, Uri.parse(url).buildUpon().toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							Log.e(TAG, "Set Tracking Event Response: " + eventType + "- " + jsonRes.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Tracking Event Error: " + eventType + "- " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			// Unlike the store request, this request is queued without a tag.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
