/*
 * Shows a quiz question with two options from a RoomQuiz and reports the player's answer to a
 * DialogActivities callback. Picking a radio button stores 1 or 2 in answerId. Submit passes that
 * value on, marks the quiz as submitted and dismisses the dialog. If no option is picked, submit
 * shows a toast instead. Any destruction without a submit reports 0.
 */
package com.synoto.icouch.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoto.icouch.bean.RoomQuiz;
import com.synoto.icouch.interfaces.DialogActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;

public final class DialogRoomQuiz extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private FragmentActivity activity;
	private String header = "";
	private static final String TAG = "DialogRoomQuiz::";
	private RoomQuiz roomQuiz;
	/**
	 * 0 means no option has been picked yet. Otherwise the value is 1 or 2, for the first or
	 * second radio button.
	 */
	private int answerId = 0;
	private DialogActivities dialogActivities;
	/**
	 * Set only on a successful submit. onDestroy reads it to decide whether to report a skip.
	 */
	private boolean isSubmit = false;

	public static DialogRoomQuiz newInstance(String header, RoomQuiz roomQuiz, DialogActivities dialogActivities) {
		Log.e(TAG, "newInstance called");
		DialogRoomQuiz fragment = new DialogRoomQuiz();

		Bundle args = new Bundle();
		args.putString("Header", header);
		fragment.setArguments(args);

		// Only the header goes into the Bundle. These two fields are plain references, so an
		// instance the system recreates has them null.
		fragment.roomQuiz = roomQuiz;
		fragment.dialogActivities = dialogActivities;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate called");

		Bundle args = getArguments();
		if (args != null) {
			header = args.getString("Header");
		}

		// A theme of 0 leaves the default dialog theme for this style.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		final View view = inflater.inflate(R.layout.dialog_room_quiz, container, false);
		try {
			activity = getActivity();
			getDialog().setCanceledOnTouchOutside(false);
			Typeface typeface = CustomFont.get(activity);

			TextView txtView = (TextView) view.findViewById(R.id.txt_header);
			txtView.setTypeface(typeface);
			txtView.setText(header);

			TextView txtQuestion = (TextView) view.findViewById(R.id.txt_question);
			txtQuestion.setTypeface(typeface);
			// If roomQuiz is null, this throws. The catch logs it, and the options and buttons
			// below stay unwired.
			txtQuestion.setText(roomQuiz.getQuestion());

			txtQuestion = (TextView) view.findViewById(R.id.txt_question);
			txtQuestion.setTypeface(typeface);
			txtQuestion.setText(roomQuiz.getQuestion());

			RadioButton rbOption1 = (RadioButton) view.findViewById(R.id.rb_option_1);
			rbOption1.setText(roomQuiz.getOption1());
			rbOption1.setTypeface(typeface);

			RadioButton rbOption2 = (RadioButton) view.findViewById(R.id.rb_option_2);
			rbOption2.setText(roomQuiz.getOption2());
			rbOption2.setTypeface(typeface);

			Button btn = (Button) view.findViewById(R.id.btn_submit);
			btn.setTypeface(typeface);
			btn.setOnClickListener(this);

			RadioGroup rgQuiz = (RadioGroup) view.findViewById(R.id.rg_quiz);
			rgQuiz.setOnCheckedChangeListener(this);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated called");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstance called");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// Other ids leave answerId as it was. For example, picking option 2 and then option 1
			// leaves answerId at 1.
			if (checkedId == R.id.rb_option_1) {
				Log.e(TAG, "1 selected");
				answerId = 1;
			} else if (checkedId == R.id.rb_option_2) {
				Log.e(TAG, "2 selected");
				answerId = 2;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_submit:

				if (answerId > 0) {
					// The callback runs before isSubmit is set. If submitQuiz throws, isSubmit
					// stays false, and onDestroy later reports 0 as well.
					dialogActivities.submitQuiz(answerId);
					isSubmit = true;
					// isSubmit is already true at this point, so the destruction that follows the
					// dismiss does not report a skip.
					getDialog().dismiss();
					FlurryAgent.logEvent("Room Quiz Submit Click");
				} else {
					// The dialog stays open until an option is chosen, because outside taps are
					// disabled in onCreateView.
					Util.showToast(activity, "Plz select an option");
				}

				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any destruction without a submit, including activity recreation, reports answer 0. A dialog
		// the system recreated has no dialogActivities to report to.
		if(!isSubmit && dialogActivities != null){
			dialogActivities.submitQuiz(0);
			FlurryAgent.logEvent("Room Quiz Skipped");
		}
	}

}
