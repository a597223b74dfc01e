/*
 * Application singleton that, at startup, stores a random UUID in shared preferences if none is
 * there, requests an API access token into the same preferences and starts the Facebook, Flurry
 * and Google Analytics SDKs. Other code reaches it through getInstance to share one lazily built
 * Volley queue and image loader; each request added gets a 45-second timeout and a tag that
 * cancelPendingRequests can match. setIsAppRunning shifts two static flags and refetches the token
 * on some calls, and getTracker caches one analytics tracker per name.
 */
package com.synoto.icouch.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.volley.LruBitmapCache;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.garnenex.app.R;
import com.wizrocket.android.sdk.ActivityLifecycleCallback;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class AppContext extends MultiDexApplication {

    private static String TAG = "AppContext";
    private static AppContext mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Static flags shared by every caller; lastCheckin receives the previous isAppRunning value
     * each time setIsAppRunning runs.
     */
    public static boolean lastCheckin = true;
    public static boolean isAppRunning = true;

    /**
     * Filled lazily by getTracker, which is synchronized, so a tracker is built once per name.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Moves the old flag into lastCheckin, stores the new one, then may reset it. Starting from
     * true and true, three calls with true go: lastCheckin true and running true, so the token is
     * refetched and running drops to false; then lastCheckin false and running true, so nothing
     * happens; then true and true again and another fetch. A false call while the flag is already
     * false sets it back to true.
     */
    public void setIsAppRunning(boolean isAppRunning) {
        AppContext.lastCheckin = AppContext.isAppRunning;
        AppContext.isAppRunning = isAppRunning;

        Log.e(TAG, "last Checkin: " + lastCheckin);
        Log.e(TAG, "isAppRunning: " + AppContext.isAppRunning);

        if (lastCheckin && AppContext.isAppRunning) {
            Log.e(TAG, "App checkin: true");
            getAccessToken();
            AppContext.isAppRunning = false;
        } else if (!lastCheckin && !AppContext.isAppRunning) {
            Log.e(TAG, "App checkin: false");
            AppContext.isAppRunning = true;
        }
    }

    public boolean isAppRunning() {
        return isAppRunning;
    }

    public static synchronized AppContext getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {

        ActivityLifecycleCallback.register(this);
        super.onCreate();

        Log.e(TAG, "onCreate");
        try {
            // Must be set before getAccessToken below, which queues its request through
            // getInstance; with a null instance that call throws inside getAccessToken's catch and
            // nothing is sent.
            mInstance = this;

            //Method to generate the dummy token
            SharedPreferences sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
            // A new UUID only when none is stored, so the stored one (or the one GCMIntentService
            // keeps there) stays the same across launches.
            if (TextUtils.isEmpty(sharedPref.getString("user_dummy_token_new", ""))) {
                UUID uuid = UUID.randomUUID();
                String strUUID = uuid.toString();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("user_dummy_token_new", strUUID);
                editor.commit();
                Log.e(TAG, "UUID saved: " + strUUID);
            }

            //To generate the tokens to be used in APIs
            getAccessToken();

            FacebookSdk.sdkInitialize(getApplicationContext());

            //Code to initialize Flurry SDK
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

            //Code to set Log Level for Google Analytics
            GoogleAnalytics.getInstance(this).getLogger()
                    .setLogLevel(Logger.LogLevel.VERBOSE);

        } catch (Exception e) {
            // Any exception above is only logged, and the steps after the failing one are skipped.
            Log.e(TAG, e);
        }
    }

    /**
     * Built on first use with the application context, so the queue is tied to the app rather than
     * to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect, so mRequestQueue is non-null before the loader below reads
        // the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // 45000 ms initial timeout with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(45000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A null or empty tag falls back to TAG, the same tag the one-argument overload uses, so
        // both kinds can be cancelled together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setRetryPolicy(new DefaultRetryPolicy(45000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, since the queue is only built on first use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Sends one GET to the auth URL and, on a reply, stores its "token" field and the "keyId"
     * inside its "user" object under spAccessToken and spAppKeyId in the preferences file onCreate
     * uses. If either field is missing the JSON call throws before the editor runs, so neither
     * value is stored; network errors are only logged.
     */
    private void getAccessToken() {
        try {

            final SharedPreferences sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
            String url = "https://api.example/auth/YOUR_AUTH_KEY";
            Uri.Builder builder = Uri.parse(url).buildUpon();

            Log.e(TAG, "Get Access Token Url: " + builder.toString());

            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e(TAG, "Get Access Token Response received");
                                String token = response.getString("token");
                                String appKeyId = response.getJSONObject("user")
                                        .getString("keyId");

                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("spAccessToken", token);
                                editor.putString("spAppKeyId", appKeyId);
                                editor.commit();
                            } catch (Exception e) {
                                Log.e(TAG, e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Get Access Token Response Error: " + error.getMessage());
                }
            });
            // Goes through getInstance rather than this, so it depends on mInstance already being
            // set.
            AppContext.getInstance().addToRequestQueue(jsonObjRequest);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    public enum TrackerName {
        APP_TRACKER;
    }

    /**
     * Synchronized so two threads cannot both build and store a tracker for the same name. The
     * only enum value, APP_TRACKER, is built from the R.xml.app_tracker config with advertising ID
     * collection on.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
                t.enableAdvertisingIdCollection(true);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
