package com.synoto.icouch.interfaces;

/**
 * Receiver of the answer given in DialogRoomQuiz.
 */
public interface DialogActivities {

	/**
	 * Takes the chosen option (1 or 2), or 0 when the dialog closed without an answer.
	 */
	void submitQuiz(int answerId);
}
