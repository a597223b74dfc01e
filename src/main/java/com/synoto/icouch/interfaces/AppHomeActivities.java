package com.synoto.icouch.interfaces;

/**
 * What the home screen's tabs ask of the home screen.
 */
public interface AppHomeActivities {

	/**
	 * Shows newCount new items on the badge of tab tabIndex (1 timeline, 2 chat); 0 clears it.
	 * max caps the count shown.
	 */
	void setTabNewCount(int tabIndex, int newCount, int max);
}
