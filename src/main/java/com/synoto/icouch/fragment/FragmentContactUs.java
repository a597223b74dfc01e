/*
 * Shows contact details from shared preferences and sends the text in the feedback box to the
 * server in the background. A click checks the text and the connection, then disables the send
 * button and shows a spinner. The AsyncTask restores both when the call returns. Views are kept in
 * fields because the click handler and the task both use them.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

/**
 * Contact screen: the app's contact email and number (from the config prefs) and a feedback box
 * sent to the server with UserHomeApi.setUserFeedback.
 */
public class FragmentContactUs extends Fragment implements View.OnClickListener {
	private static final String TAG = "FragmentContactUs::";
	private EditText editFeedback;
	private Button btnSend;
	private ProgressBar loaderFeedback;

	public static Fragment newInstance() {
		return new FragmentContactUs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_contact_us, container, false);
			Typeface typeface = CustomFont.get(getActivity());
			// Mode 0 is MODE_PRIVATE. Missing keys fall back to "", so the text is just a newline
			// when neither value is stored.
			SharedPreferences sharedPref = getActivity().getSharedPreferences("GarneNexSharedPref", 0);
			TextView txtContact = (TextView) view.findViewById(R.id.txt_contact_details);
			txtContact.setTypeface(typeface);
			txtContact.setText(sharedPref.getString("contactEmail", "") + "\n"
					+ sharedPref.getString("serverContactNumber", ""));
			editFeedback = (EditText) view.findViewById(R.id.edit_feedback);
			editFeedback.setTypeface(typeface);
			loaderFeedback = (ProgressBar) view.findViewById(R.id.loader_feedback);
			btnSend = (Button) view.findViewById(R.id.btn_send_feedback);
			btnSend.setTypeface(typeface);
			btnSend.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		try {
			// Trimmed, so input of only spaces counts as empty and shows the hint instead of being
			// sent.
			String feedback = editFeedback.getText().toString().trim();
			if (Util.isEmptyString(feedback)) {
				Util.showToast(getActivity(), getString(R.string.hint_feedback));
			} else if (!InternetConnectivity.isInternetConnected(getActivity())) {
				Util.showToastNoInternet(getActivity());
			} else {
				// While the request runs, the disabled button keeps a second tap from sending the
				// same feedback again.
				btnSend.setEnabled(false);
				loaderFeedback.setVisibility(View.VISIBLE);
				// The API call gets the application context, which stays valid even if the
				// activity is closed during the request.
				new SendFeedbackAsync(getActivity().getApplicationContext()).execute(feedback);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class SendFeedbackAsync extends AsyncTask<String, Void, Boolean> {
		private final Context context;

		SendFeedbackAsync(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return UserHomeApi.setUserFeedback(context, params[0]);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			try {
				// If the fragment was detached while the request ran, getActivity is null, so the
				// result is dropped without a toast.
				if (getActivity() == null) {
					return;
				}
				btnSend.setEnabled(true);
				loaderFeedback.setVisibility(View.GONE);
				// The box is cleared only on success, so after a failed send the user's text stays
				// for another try.
				if (isSuccess) {
					editFeedback.setText("");
					Util.showToast(getActivity(), getString(R.string.txt_thanks_feedback));
				} else {
					Util.showToast(getActivity(), getString(R.string.txt_api_error));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}
}
