/*
 * Callbacks that a timeline feed list calls on its host to read and change program follow state,
 * look up feeds, like, track reply counts, handle quizzes, ratings and feedback, open the replies
 * dialog, share and show quiz results.
 */
package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;

public interface TimelineActivities {

	public abstract boolean isFollowProgram(String programId);
	
	/**
	 * The follow state set here is what isFollowProgram reads back for the same program id.
	 */
	public void setFollowProgram(String programId, boolean isFollow, boolean isBell);

	public void openProgPage(String programId);
	
	public void getUserActivityDetails(TimelineFeed timelineFeed);

	public void getLikedByList(String id);
	
	public void setLike(String feedId, boolean isLike);

	/**
	 * Reply counts are keyed by feed id, so getReplyCount takes the same id that setReplyCount was
	 * given.
	 */
	public void setReplyCount(String feedId, long replyCount);
	
	public long getReplyCount(String feedId);
	
	public void getQuizById(String feedId, String quizId);
	public void submitQuizAnswer(Quiz quiz, View btnSubmit, View pbResult);
	public void submitRating(String feedId, int rating);
	public void submitFeedback(String feedId, String strFeedback);
	
	public TimelineFeed getTimelineFeedById(String feedId);
	
	/**
	 * Opens the replies dialog of the feed.
	 */
	public void showDialog(String feedId, String header, int feedType, int feedActivityType, String progName, String progId);
	
	public void shareFeed(int type, String strShare, String strLink);
	
	public void showResults(Quiz quiz);
}
