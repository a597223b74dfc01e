// Stand-in for the Facebook SDK's Graph API request as used: "me" answers with the signed-in account of stubs/signin-account.properties; see README.
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.signin.SignInAccount;

import org.json.JSONObject;

public class GraphRequest {

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** Answers on the main looper; the user is null unless the token was issued to the account. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject user = null;
				SignInAccount account = SignInAccount.load();
				if (account != null && accessToken != null && account.id.equals(accessToken.getUserId())) {
					try {
						user = new JSONObject();
						user.put("id", account.id);
						user.put("name", account.name);
						user.put("email", account.email);
						user.put("gender", account.gender);
					} catch (Exception e) {
						Log.e("GraphRequest", "me", e);
						user = null;
					}
				}
				if (callback != null) {
					callback.onCompleted(user, new GraphResponse());
				}
			}
		});
	}
}
