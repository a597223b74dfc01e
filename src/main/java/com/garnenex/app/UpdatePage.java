package com.garnenex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoto.icouch.fragment.DialogFragmentQuiz;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * Opened from a quiz, poll or update push notification (PushType 11, 17, 19). A quiz or poll
 * shows DialogFragmentQuiz for UpdateId; an update shows Header, Description and a button
 * (ButtonText) that shows OnSubmit and opens Href when there is one.
 */
public class UpdatePage extends TrackedActionBarActivity implements View.OnClickListener {
	private static final String TAG = "UpdatePage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			int pushType = intent.getIntExtra("PushType", 0);
			String header = Util.getValidString(intent.getStringExtra("Header"));
			if (pushType == 11 || pushType == 17) {
				if (savedInstanceState == null) {
					String updateId = Util.getValidString(intent.getStringExtra("UpdateId"));
					DialogFragmentQuiz.newInstance(updateId, updateId, intent.getStringExtra("ScheduleId"),
							pushType == 11 ? 1 : 2, header).show(getSupportFragmentManager(), "dialogTagQuiz");
				}
			} else {
				setContentView(R.layout.dialog_update_popup);
				TextView txtHeader = (TextView) findViewById(R.id.txt_popup_header);
				txtHeader.setTypeface(CustomFont.getBold(this));
				txtHeader.setText(header);
				TextView txtDescription = (TextView) findViewById(R.id.txt_popup_description);
				txtDescription.setTypeface(CustomFont.get(this));
				txtDescription.setText(Util.getValidString(intent.getStringExtra("Description")));
				Button btnAction = (Button) findViewById(R.id.btn_popup_action);
				btnAction.setText(Util.getValidString(intent.getStringExtra("ButtonText")));
				btnAction.setOnClickListener(this);
				findViewById(R.id.img_popup_close).setOnClickListener(this);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_popup_action) {
				String onSubmit = getIntent().getStringExtra("OnSubmit");
				if (!Util.isEmptyString(onSubmit)) {
					Util.showToast(getApplicationContext(), onSubmit);
				}
				String href = getIntent().getStringExtra("Href");
				if (!Util.isEmptyString(href)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href.trim())));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		finish();
	}
}
