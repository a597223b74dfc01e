package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;

public interface TimelineActivities {

	public abstract boolean isFollowProgram(String programId);
	
	/**
	 * isFollow and isBell arrive together, so following and its bell setting are set in one call.
	 */
	public void setFollowProgram(String programId, boolean isFollow, boolean isBell);

	public void openProgPage(String programId);
	
	public void getUserActivityDetails(TimelineFeed timelineFeed);

	public void getLikedByList(String id);
	
	public void setLike(String feedId, boolean isLike);

	/**
	 * Reply counts are keyed by feed id, paired with getReplyCount below.
	 */
	public void setReplyCount(String feedId, long replyCount);
	
	public long getReplyCount(String feedId);
	
	public void getQuizById(String quizId, String programId);
	public void submitQuizAnswer(Quiz quiz, View view1, View view2);
	public void submitRating(String quizId, int rating);
	public void submitFeedback(String feedbackType, String quizId);
	
	public TimelineFeed getTimelineFeedById(String feedId);
	
	/**
	 * Button labels are passed as resource ids; noteType and noteId identify what the dialog
	 * concerns.
	 */
	public void showDialog(String dialogTitle, String dialogMessage, int positionBtnResId, int negativeBtnResId, String noteType, String noteId);
	
	public void shareFeed(int pos, String chatId, String userId);
	
	public void showResults(Quiz quiz);
}
