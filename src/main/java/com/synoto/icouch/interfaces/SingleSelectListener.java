package com.synoto.icouch.interfaces;

/**
 * Target fragment of DialogSingleSelectItem, given the item the user tapped.
 */
public interface SingleSelectListener {

	/**
	 * dialogType 1 gives an age, 2 a gender, as the text of the tapped item.
	 */
	void setAgeGender(int dialogType, String strSelected);
}
