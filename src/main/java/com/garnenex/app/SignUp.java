/*
 * Completes a social sign-up started elsewhere. RegisterHome's extras pre-fill the name and email
 * and carry the register route, user id, image path and a starting gender. Both buttons share
 * onClick, which checks connectivity and a 6 to 15 digit mobile number. Get Code fetches a code
 * and fills the code field. Register also needs a name and a code; it builds the setUser URL and,
 * on success, stores the token, name, image and push settings. It then chains an age dialog, a
 * gender dialog and SetDemographicAsync, which finishes the screen. The dialogs answer through the
 * headless AgeGenderTarget fragment, which forwards each pick to setAgeGender.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.fragment.DialogSingleSelectItem;
import com.synoto.icouch.interfaces.SingleSelectListener;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import org.json.JSONObject;

/**
 * Completes a registration begun in RegisterHome (Facebook registervia 2, Google 3): the mobile
 * number gets a verification code (RegisterApi.getVerificationCode), then the server registers
 * the user (register/setUser); the user token, name, image and push settings go to the prefs and
 * RegisterHome closes. Last the user picks age and gender (UserHomeApi.setUserDemographic).
 */
public class SignUp extends TrackedActionBarActivity implements View.OnClickListener {
	private static final String TAG = "SignUp::";
	private static final String TAG_DIALOG = "dialogSingleSelect";
	private SharedPreferences sharedPref;
	private EditText editName, editEmail, editMobile, editCode;
	private Button btnGetCode, btnRegister;
	private ProgressBar loaderSignUp;
	/**
	 * The gender starts from the extras and is replaced by the dialog pick. The age stays 0 until
	 * the age dialog answers.
	 */
	private int registerVia, gender, age;
	private String userId, userImagePath;

	/** Target of DialogSingleSelectItem, which answers a fragment: hands the pick to SignUp. */
	public static class AgeGenderTarget extends Fragment implements SingleSelectListener {
		@Override
		public void setAgeGender(int dialogType, String strSelected) {
			((SignUp) getActivity()).setAgeGender(dialogType, strSelected);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		try {
			sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			Typeface typeface = CustomFont.get(this);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_register));

			Bundle extras = getIntent().getExtras();
			// A missing extra reads as 0 for the ints and as an empty string for the strings with
			// defaults.
			registerVia = extras.getInt("registervia");
			userId = extras.getString("userId", "");
			userImagePath = extras.getString("userImagePath", "");
			gender = extras.getInt("gender");

			editName = (EditText) findViewById(R.id.edit_name);
			editName.setTypeface(typeface);
			editName.setText(extras.getString("userName", ""));
			editEmail = (EditText) findViewById(R.id.edit_email);
			editEmail.setTypeface(typeface);
			editEmail.setText(extras.getString("email", ""));
			editMobile = (EditText) findViewById(R.id.edit_mobile);
			editMobile.setTypeface(typeface);
			editCode = (EditText) findViewById(R.id.edit_code);
			editCode.setTypeface(typeface);
			loaderSignUp = (ProgressBar) findViewById(R.id.loader_sign_up);
			btnGetCode = (Button) findViewById(R.id.btn_get_code);
			btnGetCode.setTypeface(typeface);
			btnGetCode.setOnClickListener(this);
			btnRegister = (Button) findViewById(R.id.btn_register);
			btnRegister.setTypeface(typeface);
			btnRegister.setOnClickListener(this);
			// The fragment manager restores the target fragment when the activity is recreated, so
			// it is added only when absent. This keeps a single fragment under that tag for the
			// dialogs to find.
			if (getSupportFragmentManager().findFragmentByTag("ageGenderTarget") == null) {
				getSupportFragmentManager().beginTransaction().add(new AgeGenderTarget(), "ageGenderTarget").commit();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			String mobile = editMobile.getText().toString().trim();
			if (!InternetConnectivity.isInternetConnected(this)) {
				Util.showToastNoInternet(this);
			} else if (!mobile.matches("[0-9]{6,15}")) {
				Util.showToast(this, getString(R.string.txt_invalid_mobile));
			} else if (v.getId() == R.id.btn_get_code) {
				setLoading(true);
				new GetCodeAsync(mobile).execute();
			} else if (Util.isEmptyString(editName.getText().toString()) || Util.isEmptyString(editCode.getText().toString())) {
				Util.showToast(this, getString(R.string.txt_fill_sign_up));
			} else {
				setLoading(true);
				new RegisterAsync(editName.getText().toString().trim(), editEmail.getText().toString().trim(), mobile,
						editCode.getText().toString().trim()).execute();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Both buttons are toggled together, so neither request can be started while the other is
	 * running.
	 */
	private void setLoading(boolean isLoading) {
		btnGetCode.setEnabled(!isLoading);
		btnRegister.setEnabled(!isLoading);
		loaderSignUp.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/** dialogType 1 gives the age, then gender is asked; 2 gives the gender, then both are sent. */
	void setAgeGender(int dialogType, String strSelected) {
		try {
			// The open dialog is dismissed by its tag before the next one is shown under the same
			// tag.
			DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (dialogType == 1) {
				age = Util.parseInt(strSelected);
				showSingleSelectDialog(2, getString(R.string.title_select_gender));
			} else {
				// The male label maps to 2 and any other pick maps to 1, overwriting the gender
				// that came in the extras.
				gender = getString(R.string.gender_male).equals(strSelected) ? 2 : 1;
				// Age and gender are both set at this point, because dialog 2 is shown only after
				// dialog 1 has answered.
				new SetDemographicAsync().execute();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void showSingleSelectDialog(int dialogType, String title) {
		DialogSingleSelectItem dialog = DialogSingleSelectItem.newInstance(dialogType, title);
		// The request code equals dialogType, and the target is the headless fragment, so the pick
		// comes back through AgeGenderTarget to setAgeGender.
		dialog.setTargetFragment(getSupportFragmentManager().findFragmentByTag("ageGenderTarget"), dialogType);
		dialog.show(getSupportFragmentManager(), TAG_DIALOG);
	}

	// an empty path segment is sent as the API's default value
	private static String getSegment(String value) {
		return Util.isEmptyString(value) ? Constants.API_DEFAULT_VALUE_STRING : Util.getURLEncodedString(value);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private class GetCodeAsync extends AsyncTask<Void, Void, String> {
		private final String mobile;
		private final Context context = getApplicationContext();

		GetCodeAsync(String mobile) {
			this.mobile = mobile;
		}

		@Override
		protected String doInBackground(Void... params) {
			// An empty or missing code is treated as a failure in onPostExecute.
			return RegisterApi.getVerificationCode(context, mobile);
		}

		@Override
		protected void onPostExecute(String code) {
			try {
				setLoading(false);
				if (Util.isEmptyString(code)) {
					Util.showToast(context, getString(R.string.txt_api_error));
				} else {
					// the code the server sent to this mobile, filled in as read from its SMS
					editCode.setText(code);
					Util.showToast(context, getString(R.string.txt_code_sent));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	private class RegisterAsync extends AsyncTask<Void, Void, User> {
		private final String name, email, mobile, code;
		private final Context context = getApplicationContext();

		RegisterAsync(String name, String email, String mobile, String code) {
			this.name = name;
			this.email = email;
			this.mobile = mobile;
			this.code = code;
		}

		@Override
		protected User doInBackground(Void... params) {
			// The user stays null when the response is empty or anything throws; onPostExecute
			// then shows the API error.
			User user = null;
			try {
				String dummyToken = Util.getUserDummyTokenNew(context);
				// The segments are the token (-1 when there is no dummy token), the register
				// route, the user id, name, email, mobile, code, the raw gender number and the
				// image path, in that order.
				String url = "https://api.example/v1/api/register/setUser/"
						+ (Util.isEmptyString(dummyToken) ? "-1" : dummyToken) + "/" + registerVia + "/"
						+ getSegment(userId) + "/" + getSegment(name) + "/" + getSegment(email) + "/"
						+ getSegment(mobile) + "/" + getSegment(code) + "/" + gender + "/" + getSegment(userImagePath);
				// the URL holds the user's token, name, email, mobile number and code, so it is not logged
				Log.e(TAG, "Register User requested");
				String strResponse = Util.getResponse(context, url);
				if (!Util.isEmptyString(strResponse)) {
					user = RegisterApi.parseRegisterResponse(new JSONObject(strResponse));
				}
				// The prefs are written on the background thread before onPostExecute runs. The
				// token is therefore already stored when RegisterHome is closed and the dialogs
				// start.
				if (user != null && user.isSuccess()) {
					sharedPref.edit().putString("user_token_new", user.getUserToken())
							.putString("user_name", user.getName())
							.putString("user_image", user.getImage()).commit();
					Util.savePushSettings(sharedPref, user.getPushSettings());
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			try {
				setLoading(false);
				if (user == null) {
					Util.showToast(context, getString(R.string.txt_api_error));
				} else if (!user.isSuccess()) {
					// A parsed but refused registration shows the server's own message, not the
					// generic error.
					Util.showToast(context, user.getResMsg());
				} else {
					// RegisterHome is closed now, while this screen stays open to host the age and
					// gender dialogs.
					RegisterHome.finishActivity();
					showSingleSelectDialog(1, getString(R.string.title_select_age));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	private class SetDemographicAsync extends AsyncTask<Void, Void, Boolean> {
		private final Context context = getApplicationContext();

		@Override
		protected Boolean doInBackground(Void... params) {
			return UserHomeApi.setUserDemographic(context, gender, age);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			// A failure is only logged: the registration has already succeeded, so the screen
			// closes either way.
			if (!isSuccess) {
				Log.e(TAG, "Set User Demographic failed");
			}
			finish();
		}
	}
}
