package com.garnenex.app;

import android.os.Bundle;

import com.synoto.icouch.fragment.DialogFragmentQuiz;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

/**
 * Poll (QuizType 2) or quiz (QuizType 1) of a notification: shows DialogFragmentQuiz for QuizId;
 * the page finishes with the dialog.
 */
public class NotificationQuizPage extends TrackedActionBarActivity {
	private static final String TAG = "NotificationQuizPage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			finishWithDialog("dialogTagQuiz");
			if (savedInstanceState == null) {
				String quizId = Util.getValidString(getIntent().getStringExtra("QuizId"));
				// The quiz id is the id its tracking events are kept under
				DialogFragmentQuiz.newInstance(quizId, quizId, Util.getValidString(getIntent().getStringExtra("ScheduleId")),
						getIntent().getIntExtra("QuizType", 0), Util.getValidString(getIntent().getStringExtra("Header")))
						.show(getSupportFragmentManager(), "dialogTagQuiz");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
