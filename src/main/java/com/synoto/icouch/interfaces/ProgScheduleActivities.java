package com.synoto.icouch.interfaces;

import com.synoto.icouch.bean.Program;

public interface ProgScheduleActivities {

	public abstract void setReminder(Program program);

	/**
	 * Takes the program's schedule id, while openProgPage takes its program id.
	 */
	public abstract boolean isReminderSet(String scheduleId);
	
	void openProgPage(String programId);
}
