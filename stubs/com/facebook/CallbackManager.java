// Stand-in for the Facebook SDK's callback manager: the login stand-in answers its callback directly, so no activity result is its; see README.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	private CallbackManager() {
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** False: no login result travels through an activity result here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
