package com.synoto.icouch.interfaces;

import com.synoto.icouch.bean.Contestant;

/**
 * Action a vote row hands back to the class implementing this.
 */
public interface VoteActivities {

	/**
	 * Sends the user's vote for contestant.
	 */
	void submitVote(Contestant contestant);
}
