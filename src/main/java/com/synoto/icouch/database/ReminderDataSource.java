/*
 * Saves Program entries as rows of the reminder table and reads them back as Program beans, keyed
 * by schedule_id. open() sets the database field that every other method uses, so it must be
 * called first. Each program's chat start and end times are stored as the reminder's start and end
 * times. Errors are logged and swallowed, so callers get an empty list, null or false instead of
 * an exception.
 */
package com.synoto.icouch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReminderDataSource {
	private String TAG = "ReminderDataSource : ";
	
	// Database fields
	private SQLiteDatabase database;
	private ReminderSQLiteHelper dbHelper;
	/**
	 * Index order used when reading rows: 0 id, 1 prog_id, 2 schedule_id, 3 name, 4 image, 5 start
	 * time, 6 end time.
	 */
	private String[] allCols = {ReminderSQLiteHelper.COLUMN_ID_REMINDER, ReminderSQLiteHelper.COLUMN_PROG_ID_REMINDER,
			ReminderSQLiteHelper.COLUMN_SCHEDULE_ID_REMINDER, ReminderSQLiteHelper.COLUMN_PROG_NAME_REMINDER, 
			ReminderSQLiteHelper.COLUMN_PROG_IMAGE_REMINDER, ReminderSQLiteHelper.COLUMN_START_TIME_REMINDER, 
			ReminderSQLiteHelper.COLUMN_END_TIME_REMINDER};

	public ReminderDataSource(Context context) {
		dbHelper = new ReminderSQLiteHelper(context);
	}
	
	/*==============================================================================================
	 * Common Methods for Reminder
	 *==============================================================================================*/
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}	

	/**
	 * A null list is ignored. addReminder catches its own errors, so a failing entry, even a null
	 * one, does not stop the rest.
	 */
	public void addAllReminders(List<Program> arrProg) {
		
		try {
			if(arrProg!=null){
				for (Program prog : arrProg) {
					addReminder(prog);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
	}

	/**
	 * Inserts unconditionally, so the same schedule_id can be stored more than once.
	 */
	public void addReminder(Program prog) {		
		 
		try {
			ContentValues values = new ContentValues();			
			values.put(ReminderSQLiteHelper.COLUMN_PROG_ID_REMINDER, prog.getId());
			values.put(ReminderSQLiteHelper.COLUMN_SCHEDULE_ID_REMINDER, prog.getScheduleId());
			values.put(ReminderSQLiteHelper.COLUMN_PROG_NAME_REMINDER, prog.getName());
			values.put(ReminderSQLiteHelper.COLUMN_PROG_IMAGE_REMINDER, prog.getImage());			
			// Chat times, not program times, become the reminder window.
			values.put(ReminderSQLiteHelper.COLUMN_START_TIME_REMINDER, prog.getStartTimeChat());
			values.put(ReminderSQLiteHelper.COLUMN_END_TIME_REMINDER, prog.getEndTimeChat());
			database.insert(ReminderSQLiteHelper.TABLE_NAME_REMINDER, null, values);
			
		} catch (Exception e) {
			Log.e(TAG, e);
		} 		
	}


	/**
	 * delete all Reminder Entries
	 */
	public void deleteAllReminders() {
		database.delete(ReminderSQLiteHelper.TABLE_NAME_REMINDER, null, null);
	}
		
	/**
	 * get All Reminder
	 * @return
	 */
	public ArrayList<Program> getAllReminders () {
		ArrayList<Program> arrProg = new ArrayList<Program>();
		try {
			Log.e(TAG, "getAllReminders called");
			Cursor cursor = database.query(ReminderSQLiteHelper.TABLE_NAME_REMINDER, allCols, null, null, null, null, null);
			Program prog  = null;
			while (cursor.moveToNext()) {
				// The constructor takes prog_id, schedule_id, start, end, name, image, which is
				// why the indexes are out of column order.
				prog = new Program(cursor.getString(1), cursor.getString(2), 
						cursor.getString(5), cursor.getString(6), cursor.getString(3), 
						cursor.getString(4));
				arrProg.add(prog);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
		return arrProg;
	}
	
	/**
	 * get Reminder by scheduleId
	 * @param scheduleId
	 * @return
	 */
	public Program getReminderByScheduleId (String scheduleId) {
		Program prog = null;
		try {
			// A null or empty scheduleId returns null without querying. When several rows share
			// the id, the first one is used.
			if(!Util.isEmptyString(scheduleId)){
				Log.e(TAG, "getReminderByScheduleId: " + scheduleId);
				Cursor cursor = database.query(ReminderSQLiteHelper.TABLE_NAME_REMINDER, allCols, 
						ReminderSQLiteHelper.COLUMN_SCHEDULE_ID_REMINDER + " = ?", new String[]{scheduleId}, null, null, null);
				if (cursor.moveToFirst()) {		
					prog = new Program(cursor.getString(1), cursor.getString(2), 
							cursor.getString(5), cursor.getString(6), cursor.getString(3), 
							cursor.getString(4));
				}
				cursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
		return prog;
	}
	

	/**
	 * isReminderSet
	 * @param scheduleId
	 * @return
	 */
	public boolean isReminderSet(String scheduleId) {
		Log.e(TAG, "isReminderSet: " + scheduleId);
		boolean isSet = false;
		try {
			// Only checks whether any row exists for the id; a null or empty id gives false.
			if(!Util.isEmptyString(scheduleId)){
				Cursor cursor = database.query(ReminderSQLiteHelper.TABLE_NAME_REMINDER, allCols, 
						ReminderSQLiteHelper.COLUMN_SCHEDULE_ID_REMINDER + " = ?", new String[]{scheduleId}, null, null, null);
				if (cursor.moveToFirst()) {		
					isSet = true;
				}
				cursor.close();
			}			
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
		return isSet;
	}

}
