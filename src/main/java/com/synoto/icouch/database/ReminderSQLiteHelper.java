/*
 * Creates and versions the SQLite file that holds the reminder table. ReminderDataSource uses the
 * column and table constants here to build its queries and inserts. Every column except the
 * autoincrement key is declared varchar(100). Any version upgrade drops the table and recreates
 * it, so stored reminders are lost.
 */
package com.synoto.icouch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.synoto.icouch.util.Log;

public class ReminderSQLiteHelper extends SQLiteOpenHelper{	
	private String TAG = "ReminderSQLiteHelper ::";
	// For Reminder Table
	public static final String COLUMN_ID_REMINDER				= BaseColumns._ID;				//Primary key
	public static final String COLUMN_PROG_ID_REMINDER	        = "prog_id";
	public static final String COLUMN_SCHEDULE_ID_REMINDER		= "schedule_id";	
	public static final String COLUMN_PROG_NAME_REMINDER        = "prog_name";
	public static final String COLUMN_PROG_IMAGE_REMINDER       = "prog_image";		
	public static final String COLUMN_START_TIME_REMINDER 	    = "start_time";
	public static final String COLUMN_END_TIME_REMINDER 	    = "end_time";
	
	public static final String TABLE_NAME_REMINDER = "reminder";

	//For Reminder Table
	private static final String DATABASE_CREATE_REMINDER = 
			"create table " + TABLE_NAME_REMINDER
			+ "(" + COLUMN_ID_REMINDER + " integer primary key autoincrement, " 
			+ COLUMN_PROG_ID_REMINDER 		+ " varchar(100), "
			+ COLUMN_SCHEDULE_ID_REMINDER 	+ " varchar(100), "
			+ COLUMN_PROG_NAME_REMINDER 	+ " varchar(100), " 
			+ COLUMN_PROG_IMAGE_REMINDER 	+ " varchar(100), "
			+ COLUMN_START_TIME_REMINDER 	+ " varchar(100), " 
			+ COLUMN_END_TIME_REMINDER 	    + " varchar(100) "			
			+ ");";
	
	private static final String DATABASE_NAME = "icouchapp_reminder.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file, which wipes all reminders.
	 */
	private static final int DATABASE_VERSION = 2;

	public ReminderSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {	
		// Called by SQLiteOpenHelper only when the database file does not exist yet.
		database.execSQL(DATABASE_CREATE_REMINDER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(ReminderSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when the table is absent, so onCreate can always
		// rebuild it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_REMINDER);
		onCreate(db);
	}

}
