// Stand-in for the WizRocket SDK's session tracking: logs each activity the app resumes; see README.
package com.wizrocket.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleCallback {

	public static synchronized void register(Application application) {
		// This stub only logs resumes to Logcat and leaves the other callbacks empty; the real SDK
		// uses resumes and pauses to track sessions.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("activity", activity.getClass().getName());
				WizRocketAPI.record("activity", "resumed", props);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
