/*
 * Shows an Android DatePickerDialog seeded from the receiver given to newInstance and reports the
 * picked date back to it. When the dialog is built, the date is read again from the receiver,
 * replacing the string passed in. It is parsed with a US-locale pattern; on a parse error the
 * error is logged and the dialog opens on today.
 */
package com.synoto.icouch.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.synoto.icouch.interfaces.DatePickerActivities;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date for the timeline's date filter: starts at the receiver's date ("yyyy-MM-dd", today
 * when none) and hands the picked one back as "yyyy-MM-dd".
 */
public class DialogFragmentDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private static final String TAG = "DialogFragmentDatePicker::";
	private DatePickerActivities datePickerActivities;
	private String strDate = "";

	public static DialogFragmentDatePicker newInstance(DatePickerActivities datePickerActivities, String strDate) {
		DialogFragmentDatePicker fragment = new DialogFragmentDatePicker();
		fragment.datePickerActivities = datePickerActivities;
		fragment.strDate = strDate;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = Calendar.getInstance();
		try {
			if (datePickerActivities != null) {
				strDate = datePickerActivities.getDate();
			}
			if (!Util.isEmptyString(strDate)) {
				cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(strDate));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is made
		// here.
		return new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		try {
			if (datePickerActivities != null) {
				// The picker's month is zero-based, hence the + 1; %02d pads, so month index 2 and
				// day 7 become "03-07".
				datePickerActivities.setDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
