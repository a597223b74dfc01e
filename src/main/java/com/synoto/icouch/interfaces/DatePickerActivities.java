package com.synoto.icouch.interfaces;

/**
 * Receiver of the date picked in DialogFragmentDatePicker.
 */
public interface DatePickerActivities {

	/**
	 * Takes the picked date as "yyyy-MM-dd".
	 */
	void setDate(String strSelDate);

	/**
	 * Gives the date selected so far as "yyyy-MM-dd", or "" when none.
	 */
	String getDate();
}
