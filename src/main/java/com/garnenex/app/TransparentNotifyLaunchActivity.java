package com.garnenex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * Popup of a launch-page push (type 3) while the app is in the foreground: Header, description
 * and a button (buttonText) that opens the page the push names (LPT, LID, LID2) as its
 * notification would, through SplashScreen.
 */
public class TransparentNotifyLaunchActivity extends TrackedActionBarActivity implements View.OnClickListener {
	private static final String TAG = "TransparentNotifyLaunchActivity::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.dialog_update_popup);
			TextView txtHeader = (TextView) findViewById(R.id.txt_popup_header);
			txtHeader.setTypeface(CustomFont.getBold(this));
			txtHeader.setText(Util.getValidString(getIntent().getStringExtra("Header")));
			TextView txtDescription = (TextView) findViewById(R.id.txt_popup_description);
			txtDescription.setTypeface(CustomFont.get(this));
			txtDescription.setText(Util.getValidString(getIntent().getStringExtra("description")));
			String buttonText = getIntent().getStringExtra("buttonText");
			Button btnAction = (Button) findViewById(R.id.btn_popup_action);
			btnAction.setText(Util.isEmptyString(buttonText) ? getString(R.string.btn_popup_ok) : buttonText);
			btnAction.setOnClickListener(this);
			findViewById(R.id.img_popup_close).setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			String launchPageType = getIntent().getStringExtra("LPT");
			if (v.getId() == R.id.btn_popup_action && !Util.isEmptyString(launchPageType)) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("LPT", launchPageType);
				intent.putExtra("LID", getIntent().getStringExtra("LID"));
				intent.putExtra("LID2", getIntent().getStringExtra("LID2"));
				intent.putExtra("TrackingId", getIntent().getStringExtra("notificationId"));
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		finish();
	}
}
