// Stand-in for the Facebook SDK's login: signs in the account of stubs/signin-account.properties and answers the registered callback; see README.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.signin.SignInAccount;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A login answers later on the main looper, through the callback registered by then: onSuccess
 * with a new token for the account, or onError when there is no account.
 */
public class LoginManager {

	private static final String TAG = "LoginManager";
	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final Set<String> granted = new HashSet<String>(permissions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback == null) {
					Log.w(TAG, "login answered with no callback registered");
					return;
				}
				SignInAccount account = SignInAccount.load();
				if (account == null) {
					callback.onError(new FacebookException("no sign-in account"));
					return;
				}
				Log.i(TAG, "signed in " + account.email);
				AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), account.id);
				callback.onSuccess(new LoginResult(token, granted));
			}
		});
	}
}
