// Stand-in for the Applozic chat SDK's push-id registration: there is no Applozic server here, so it logs the id and reports success; see README.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class PushNotificationTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "Applozic";

	private final String pushNotificationId;
	private final TaskListener taskListener;

	public interface TaskListener {
		void onSuccess(RegistrationResponse registrationResponse);

		void onFailure(RegistrationResponse registrationResponse, Exception exception);
	}

	public PushNotificationTask(String pushNotificationId, TaskListener listener, Context context) {
		this.pushNotificationId = pushNotificationId;
		this.taskListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.i(TAG, "push id registered: " + pushNotificationId);
		return pushNotificationId != null && pushNotificationId.length() > 0;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		RegistrationResponse response = new RegistrationResponse();
		if (ok) {
			taskListener.onSuccess(response);
		} else {
			taskListener.onFailure(response, new IllegalArgumentException("empty push id"));
		}
	}
}
