// Stand-in for the WizRocket analytics SDK: logs the events, profile and data pushes it is given; see README.
package com.wizrocket.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WizRocketAPI {

	private static final String TAG = "WizRocketAPI";

	private static WizRocketAPI instance;

	public final EventHandler event = new EventHandler();
	public final ProfileHandler profile = new ProfileHandler();
	public final DataHandler data = new DataHandler();

	private WizRocketAPI() {
	}

	/** The real SDK throws when the account meta-data or permissions are missing; this one has no account to check. */
	public static synchronized WizRocketAPI getInstance(Context context)
			throws WizRocketMetaDataNotFoundException, WizRocketPermissionsNotSatisfied {
		if (instance == null) {
			instance = new WizRocketAPI();
		}
		return instance;
	}

	/** Logs a push meant for WizRocket's own notifications (the real SDK would show it). */
	public static void createNotification(Context context, Bundle extras) {
		Map<String, Object> props = new HashMap<String, Object>();
		if (extras != null) {
			for (String key : extras.keySet()) {
				props.put(key, extras.get(key));
			}
		}
		record("notification", "push", props);
	}

	/** kind: event, profile, data, notification or activity. */
	static void record(String kind, String name, Map<String, ?> props) {
		Log.i(TAG, kind + " " + name + (props == null ? "" : " " + props));
	}

	public static class EventHandler {
		public void push(String eventName) {
			record("event", eventName, null);
		}

		public void push(String eventName, HashMap<String, Object> properties) {
			record("event", eventName, properties);
		}
	}

	public static class ProfileHandler {
		public void pushFacebookUser(JSONObject user) {
			Map<String, Object> props = new HashMap<String, Object>();
			if (user != null) {
				for (Iterator<String> keys = user.keys(); keys.hasNext();) {
					String key = keys.next();
					props.put(key, user.opt(key));
				}
			}
			record("profile", "facebookUser", props);
		}
	}

	public static class DataHandler {
		public void pushGcmRegistrationId(String gcmId, boolean register) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("id", gcmId);
			props.put("register", register);
			record("data", "gcmRegistrationId", props);
		}
	}
}
