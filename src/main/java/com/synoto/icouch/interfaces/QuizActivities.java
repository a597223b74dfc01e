package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Quiz;

/**
 * Actions a quiz row hands back to the class implementing this.
 */
public interface QuizActivities {

	/**
	 * Sends the quiz's chosen answer; btnSubmit is hidden and pbResult shown while results load.
	 */
	void submitQuizAnswer(Quiz quiz, View btnSubmit, View pbResult);

	/**
	 * Fetches the results of the quiz at position, unless it already has them.
	 */
	void showResults(int pos);
}
