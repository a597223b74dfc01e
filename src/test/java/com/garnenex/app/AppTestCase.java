package com.garnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.example.backend.BackendServer;
import com.example.backend.Store;
import com.google.android.gcm.GCMBaseIntentService;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests: the backend stand-in runs on this machine, fresh from its data file for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startBackend() {
		BackendServer.start();
	}

	@Before
	public void resetBackend() {
		BackendServer.reset();
	}

	/**
	 * Mixpanel 4.6.4 reads its flush interval with getApplicationInfo().flags &= FLAG_DEBUGGABLE; under
	 * Robolectric that clears FLAG_INSTALLED of the app's package and later screens fail to resolve.
	 * Start it first and restore the flag.
	 */
	@Before
	public void startMixpanel() {
		MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "YOUR_MIXPANEL_TOKEN");
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED;
	}

	/** Runs the main looper's due work. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds: answers from the network arrive on other threads.
	 * The condition runs holding the store's lock, as the server does while it answers.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		Store store = BackendServer.store();
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				synchronized (store) {
					if (Boolean.TRUE.equals(condition.call())) {
						return;
					}
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Whether the backend stand-in has had a request that starts so ("GET https://host /path"); call it holding the store. */
	public static boolean requested(String start) {
		for (String r : BackendServer.store().requests) {
			if (r.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
	}

	/** Signed in as that user: the token the app keeps once registered. */
	public static void signIn(String token) {
		prefs().edit().putString("user_token_new", token).commit();
	}

	/** The activity started next from that one, which must be of the expected class. */
	public static Intent nextStarted(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("started " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Delivers an intent to GCMIntentService as the GCM client does, and waits until it is handled. */
	public static void deliver(Intent intent) {
		intent.setComponent(new ComponentName(app(), GCMIntentService.class));
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		waitFor("push handled", () -> shadowOf(service).isStoppedBySelf());
		idle();
	}

	/** A push: extras given as key, value pairs. */
	public static void push(String... keyValues) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		for (int i = 0; i < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		deliver(intent);
	}
}
