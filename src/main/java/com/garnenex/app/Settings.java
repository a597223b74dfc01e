/*
 * Lets the user change which pushes to show and their display name, pre-filled from the shared
 * prefs, with every push box checked when nothing is stored yet. A Save click goes ahead only when
 * online: it disables the button, shows the loader and hands a snapshot of the three boxes and the
 * trimmed name to SaveSettingsAsync. That task calls the server for each value and writes a value
 * to the prefs only after the server accepts it. Its result re-enables the button and picks the
 * toast.
 */
package com.garnenex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * The registered user's settings (from ProfilePage's menu): the pushes to show (prefs
 * pushUpdates, pushQuizzes, pushAll, read by Util.isShowNotification) and the user's name. Both
 * are saved on the server first, then in the prefs.
 */
public class Settings extends TrackedActionBarActivity implements View.OnClickListener {
	private static final String TAG = "Settings::";
	private SharedPreferences sharedPref;
	private EditText editName;
	private CheckBox cbUpdates, cbQuizzes, cbAll;
	private Button btnSave;
	private ProgressBar loaderSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		try {
			// The same prefs file name is opened by SignUp and SplashScreen, so values written
			// here are the ones they read.
			sharedPref = getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			Typeface typeface = CustomFont.get(this);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ab_previous);
			actionBar.setTitle(getResources().getString(R.string.ab_title_settings));

			editName = (EditText) findViewById(R.id.edit_user_name);
			editName.setTypeface(typeface);
			editName.setText(sharedPref.getString("user_name", ""));
			cbUpdates = (CheckBox) findViewById(R.id.cb_push_updates);
			// The default true means a user who has never saved sees all three push kinds on.
			cbUpdates.setChecked(sharedPref.getBoolean("pushUpdates", true));
			cbQuizzes = (CheckBox) findViewById(R.id.cb_push_quizzes);
			cbQuizzes.setChecked(sharedPref.getBoolean("pushQuizzes", true));
			cbAll = (CheckBox) findViewById(R.id.cb_push_all);
			cbAll.setChecked(sharedPref.getBoolean("pushAll", true));
			loaderSettings = (ProgressBar) findViewById(R.id.loader_settings);
			btnSave = (Button) findViewById(R.id.btn_save_settings);
			btnSave.setTypeface(typeface);
			btnSave.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (!InternetConnectivity.isInternetConnected(this)) {
				Util.showToastNoInternet(this);
				return;
			}
			// The button stays disabled until onPostExecute, so a second click cannot start a
			// second save while one is running.
			btnSave.setEnabled(false);
			loaderSettings.setVisibility(View.VISIBLE);
			// The box states and the name are read here on the UI thread, because the background
			// task must not touch the views.
			new SaveSettingsAsync(new PushSettings(cbUpdates.isChecked(), cbQuizzes.isChecked(), cbAll.isChecked()),
					editName.getText().toString().trim()).execute();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private class SaveSettingsAsync extends AsyncTask<Void, Void, Boolean> {
		private final PushSettings pushSettings;
		private final String name;
		/**
		 * The application context is used for the API calls and the toast, so the toast can still
		 * show after the screen has closed.
		 */
		private final Context context = getApplicationContext();

		SaveSettingsAsync(PushSettings pushSettings, String name) {
			this.pushSettings = pushSettings;
			this.name = name;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The push result becomes the overall result, and the push prefs are written only when
			// the server accepted them.
			boolean isSuccess = UserHomeApi.setPushSettings(context, pushSettings);
			if (isSuccess) {
				Util.savePushSettings(sharedPref, pushSettings);
			}
			// The name call is skipped when the name is empty or equals the stored one. For
			// example, stored "Ana" and typed "Ana " (trimmed to "Ana") sends nothing, so the
			// result is the push result alone.
			if (!Util.isEmptyString(name) && !name.equals(sharedPref.getString("user_name", ""))) {
				if (UserHomeApi.updateUserName(context, name)) {
					sharedPref.edit().putString("user_name", name).commit();
				} else {
					// A failed name update makes the toast report an API error even if the push
					// settings were already saved and stored.
					isSuccess = false;
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			try {
				// This runs on the UI thread, so touching the views here is allowed, unlike in
				// doInBackground.
				btnSave.setEnabled(true);
				loaderSettings.setVisibility(View.GONE);
				Util.showToast(context, getString(isSuccess ? R.string.txt_settings_saved : R.string.txt_api_error));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}
}
