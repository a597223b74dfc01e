package com.garnenex.app;

import android.app.Activity;

/**
 * Base of the screens without an action bar; tracks them as TrackedActionBarActivity does.
 */
public class TrackedActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		TrackedActionBarActivity.setScreenStarted(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrackedActionBarActivity.setScreenStarted(this, false);
	}
}
