/*
 * Callbacks that a chat message list calls on its host for liking, long press, deleting, image
 * zoom, activity details, profile pages and user mentions.
 */
package com.synoto.icouch.interfaces;

import android.view.View;

import com.synoto.icouch.bean.Message;

public interface ChatActivities {
	void setLike(View view);

	void onItemLongPress(int pos);

	void delete(int pos, String scheduleId, String msgId);

	void zoomImageInDialog(Message message);

	void getUserActivityDetails(Message message);

	void showProfilePage(String userId);
	
	/**
	 * Takes the name to mention and that user's token.
	 */
	void mentionUser(String userName, String userToken);
}
