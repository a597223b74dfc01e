package com.garnenex.app;

import android.app.Activity;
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
 * shows DialogFragmentQuiz for UpdateId (the page finishes with it); an update shows Header,
 * Description and a button (ButtonText) that shows OnSubmit and opens Href when there is one.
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
				finishWithDialog("dialogTagQuiz");
				if (savedInstanceState == null) {
					String updateId = Util.getValidString(intent.getStringExtra("UpdateId"));
					DialogFragmentQuiz.newInstance(updateId, updateId, intent.getStringExtra("ScheduleId"),
							pushType == 11 ? 1 : 2, header).show(getSupportFragmentManager(), "dialogTagQuiz");
				}
			} else {
				setPopupContent(this, header, Util.getValidString(intent.getStringExtra("Description")),
						Util.getValidString(intent.getStringExtra("ButtonText")), this);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Makes dialog_update_popup the page's content (also for TransparentNotifyLaunchActivity): the
	 * header, the description and the button's text; the button and the close icon go to listener.
	 */
	static void setPopupContent(Activity activity, String header, String description, String buttonText,
			View.OnClickListener listener) {
		activity.setContentView(R.layout.dialog_update_popup);
		TextView txtHeader = (TextView) activity.findViewById(R.id.txt_popup_header);
		txtHeader.setTypeface(CustomFont.getBold(activity));
		txtHeader.setText(header);
		TextView txtDescription = (TextView) activity.findViewById(R.id.txt_popup_description);
		txtDescription.setTypeface(CustomFont.get(activity));
		txtDescription.setText(description);
		Button btnAction = (Button) activity.findViewById(R.id.btn_popup_action);
		btnAction.setText(buttonText);
		btnAction.setOnClickListener(listener);
		activity.findViewById(R.id.img_popup_close).setOnClickListener(listener);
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
