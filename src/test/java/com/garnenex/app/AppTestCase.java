package com.garnenex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.example.backend.BackendServer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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

	/** Runs the main looper until the condition holds: answers from the network arrive on other threads. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}
}
