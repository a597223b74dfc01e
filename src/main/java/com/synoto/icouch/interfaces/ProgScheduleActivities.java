package com.synoto.icouch.interfaces;

import com.synoto.icouch.bean.Program;

public interface ProgScheduleActivities {

	public abstract void setReminder(Program program);

	/**
	 * Takes programIds as one string, while openProgPage takes a single programId.
	 */
	public abstract boolean isReminderSet(String programIds);
	
	void openProgPage(String programId);
}
