// Stand-in for a Google Analytics tracker: adds its own fields to each hit and logs it; see README.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Logger logger;
	private final int configResId;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(Logger logger, int configResId) {
		this.logger = logger;
		this.configResId = configResId;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		set("&adid", String.valueOf(enabled));
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		logger.info("hit (tracker " + configResId + "): " + hit);
	}
}
