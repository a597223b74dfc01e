/*
 * Creates and versions the one SQLite database file that stores the program table.
 * SQLiteOpenHelper calls onCreate when the file is first opened, and onUpgrade when
 * DATABASE_VERSION is above the stored version. The upgrade drops and recreates the table, so
 * every stored row is lost. The public column constants let other classes name columns without
 * repeating the strings.
 */
package com.synoto.icouch.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.synoto.icouch.util.Log;

/**
 * Holds the table `program`, a local copy of the program list. The columns are in the order of
 * ProgDataSource's allCols, which reads them by index.
 */
public class ProgSQLiteHelper extends SQLiteOpenHelper {
	// For Program Table
	public static final String COLUMN_ID_PROG				= BaseColumns._ID;				//Primary key
	/**
	 * Program id kept as text, separate from the autoincrement _ID key, which only numbers local
	 * rows.
	 */
	public static final String COLUMN_PROG_ID				= "prog_id";
	public static final String COLUMN_SCHEDULE_ID			= "schedule_id";
	public static final String COLUMN_TYPE					= "type";
	public static final String COLUMN_HEADER				= "header";
	public static final String COLUMN_NAME					= "name";
	public static final String COLUMN_IMAGE					= "image";
	public static final String COLUMN_IMAGE_BG				= "image_bg";
	/**
	 * Times and duration are text columns, so any ordering or comparison done in SQL compares
	 * strings, not numbers.
	 */
	public static final String COLUMN_PROG_START_TIME		= "prog_start_time";
	public static final String COLUMN_PROG_END_TIME			= "prog_end_time";
	public static final String COLUMN_CHAT_START_TIME		= "chat_start_time";
	public static final String COLUMN_CHAT_END_TIME			= "chat_end_time";
	public static final String COLUMN_PROG_DURATION			= "prog_duration";
	public static final String COLUMN_CHANNEL_ID			= "channel_id";
	public static final String COLUMN_CHANNEL_NAME			= "channel_name";
	public static final String COLUMN_CHANNEL_IMAGE			= "channel_image";
	/**
	 * Text affinity like the other flags; type and follow_count are the only integer columns
	 * besides the key.
	 */
	public static final String COLUMN_IS_FOLLOW				= "is_follow";
	public static final String COLUMN_FOLLOW_COUNT			= "follow_count";
	public static final String COLUMN_PROG_QUIZ_ID			= "prog_quiz_id";
	public static final String COLUMN_PROG_HASH_TAG			= "prog_hash_tag";
	public static final String COLUMN_ROOM_ID				= "room_id";
	public static final String COLUMN_PARTNER_IMAGE			= "partner_image";
	public static final String COLUMN_PARTNER_TEXT			= "partner_text";
	public static final String COLUMN_CHAT_SCHEDULE_ID		= "chat_schedule_id";
	public static final String COLUMN_IS_LIVE_CHAT			= "is_live_chat";
	public static final String COLUMN_CATEGORY				= "category";
	public static final String COLUMN_IS_ACTIVE				= "is_active";

	/**
	 * Used by both the create statement and the DROP in onUpgrade, so renaming it here keeps the
	 * two in step.
	 */
	public static final String TABLE_NAME_PROG = "program";

	//For Program Table; booleans are stored as "1"/"0"
	private static final String DATABASE_CREATE_PROG =
			"create table " + TABLE_NAME_PROG
			+ "(" + COLUMN_ID_PROG + " integer primary key autoincrement, "
			+ COLUMN_PROG_ID			+ " varchar(100), "
			+ COLUMN_SCHEDULE_ID		+ " varchar(100), "
			+ COLUMN_TYPE				+ " integer, "
			+ COLUMN_HEADER				+ " varchar(100), "
			+ COLUMN_NAME				+ " varchar(100), "
			+ COLUMN_IMAGE				+ " varchar(100), "
			+ COLUMN_IMAGE_BG			+ " varchar(100), "
			+ COLUMN_PROG_START_TIME	+ " varchar(100), "
			+ COLUMN_PROG_END_TIME		+ " varchar(100), "
			+ COLUMN_CHAT_START_TIME	+ " varchar(100), "
			+ COLUMN_CHAT_END_TIME		+ " varchar(100), "
			+ COLUMN_PROG_DURATION		+ " varchar(100), "
			+ COLUMN_CHANNEL_ID			+ " varchar(100), "
			+ COLUMN_CHANNEL_NAME		+ " varchar(100), "
			+ COLUMN_CHANNEL_IMAGE		+ " varchar(100), "
			+ COLUMN_IS_FOLLOW			+ " varchar(100), "
			+ COLUMN_FOLLOW_COUNT		+ " integer, "
			+ COLUMN_PROG_QUIZ_ID		+ " varchar(100), "
			+ COLUMN_PROG_HASH_TAG		+ " varchar(100), "
			+ COLUMN_ROOM_ID			+ " varchar(100), "
			+ COLUMN_PARTNER_IMAGE		+ " varchar(100), "
			+ COLUMN_PARTNER_TEXT		+ " varchar(100), "
			+ COLUMN_CHAT_SCHEDULE_ID	+ " varchar(100), "
			+ COLUMN_IS_LIVE_CHAT		+ " varchar(100), "
			+ COLUMN_CATEGORY			+ " varchar(100), "
			+ COLUMN_IS_ACTIVE			+ " varchar(100) "
			+ ");";

	/**
	 * Changing the file name opens a new, empty database instead of upgrading the old file.
	 */
	private static final String DATABASE_NAME = "icouchapp_program.db";
	/**
	 * Raising this value runs onUpgrade, which drops the table; the list is reloaded from the
	 * server anyway.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * A null cursor factory selects the default cursors; the file is opened only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public ProgSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_PROG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logged only, with the version pair such as 1 to 2; it does not stop the drop below.
		Log.e(ProgSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when there is no table. onCreate then rebuilds it
		// with the current columns and zero rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROG);
		onCreate(db);
	}

}
