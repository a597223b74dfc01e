package com.synoto.icouch.interfaces;

import android.content.Context;

/**
 * Actions a program list row hands back to the class implementing this.
 */
public interface ProgramActivities {

	/**
	 * Follows or unfollows the program; isShowNotification asks for a message on success.
	 */
	void setFollowProgram(Context context, String progId, String scheduleId, boolean isFollow, boolean isShowNotification);

	/**
	 * Opens the list item at position (a program or a content banner).
	 */
	void onSelectListItem(int position);
}
