/*
 * Keeps program listings in a SQLite "program" table and serves them back as Program beans, single
 * fields or search cursors. open() stores a writable database in the database field, and every
 * method except the two action-bar search cursors uses that field, so open() must run first. The
 * two action-bar cursors ask the helper for a readable database on each call. Programs are written
 * one column per bean field, with booleans stored as strings through Util. They are read back by
 * position in allCols order, so the column list, the inserts and the Program constructor call must
 * stay aligned.
 */
package com.synoto.icouch.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.HashMap;
import java.util.List;

public class ProgDataSource {
	private String TAG = "ProgDataSource : ";

	// Database fields	
	private SQLiteDatabase database;
	private ProgSQLiteHelper dbHelper;
	/**
	 * Order matters: getProgramByProgId reads these columns by index, where 0 is _id (skipped), 1
	 * is prog_id, 16 is is_follow, 24 is is_live_chat and 26 is is_active.
	 */
	private String[] allCols = {
			"_id", "prog_id", "schedule_id", "type", 
			"header", "name", "image", "image_bg", 
			"prog_start_time", "prog_end_time", "chat_start_time", 
			"chat_end_time", "prog_duration", "channel_id", 
			"channel_name", "channel_image", "is_follow", 
			"follow_count", "prog_quiz_id", "prog_hash_tag", "room_id", 
			"partner_image", "partner_text", "chat_schedule_id", 
			"is_live_chat", "category", "is_active"};

	//Search Actionbar Columns
	private String[] searchColsActionBar = {"_id", "name", "prog_id" };
	//Search Videos Columns
	private String[] searchColsVideos = {"_id", "name", "prog_id" };
	/**
	 * Projection map for the action-bar search; SQLiteQueryBuilder rewrites each requested column
	 * through it, so every name asked for in getCursorShowsSearch needs a key here.
	 */
	private HashMap<String, String> mAliasMap;

	public ProgDataSource(Context context) {
		dbHelper = new ProgSQLiteHelper(context);
		mAliasMap = new HashMap<String, String>();
		// Renames the name column to the suggestion text column that the search framework reads
		// for the displayed line.
		mAliasMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "name as " + SearchManager.SUGGEST_COLUMN_TEXT_1);
		mAliasMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "_id as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		// Gives the cursor a plain _id column under the key "_ID", which is the name the search
		// query requests.
		mAliasMap.put("_ID", "_id as _id");
	}

	/***
	 * Get Cursor For Search in Database
	 * @param selectionArgs
	 * @return Cursor
	 */
	public Cursor getCursorShowsSearch(String[] selectionArgs) {
		// Only the first element is used, so a non-null array must hold at least one value.
		if(selectionArgs!=null){
			Log.e(TAG, "query text: "+selectionArgs[0]);
		}
		String selection = "name like ? and is_active ='1'";
		// The fallback below looks up the text as given, not wrapped.
		String[] progIdArgs = selectionArgs;
		// The caller's array is changed in place: a query "news" becomes "%news%" for LIKE, while
		// progIdArgs keeps the copy "news" for the exact prog_id lookup.
		if(selectionArgs!=null){
			progIdArgs = new String[]{selectionArgs[0]};
			selectionArgs[0] ="%"+selectionArgs[0] +"%";
		}
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setProjectionMap(mAliasMap);
		builder.setTables("program");
		String[] columns = {"_ID",SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
		String sortOrder = "name asc ";
		// Returns at most 10 name matches among active rows, sorted by name.
		Cursor c = builder.query(dbHelper.getReadableDatabase(),columns, selection, selectionArgs, null, null ,sortOrder,"10");
		// If no name matches, the query is retried as an exact prog_id match. When the first query
		// does find rows, the returned cursor is already on its first row.
		if(!c.moveToFirst()){
			c.close();
			selection = "prog_id = ? and is_active ='1'";
			c = builder.query(dbHelper.getReadableDatabase(),columns, selection, progIdArgs, null, null ,null,null);
		}
		return c;
	}

	/**
	 * get prog_id string for specific _Id
	 * @param _Id
	 * @return
	 */
	public String getProgIdByAutoId(int _Id) {
		Log.e(TAG,"getRequest for _Id: " +_Id);
		String progId = "";		
		// Needs open() first; returns "" when no row has this _id. Index 2 in searchColsActionBar
		// is prog_id.
		Cursor cursor = database.query("program", searchColsActionBar, "_id = "+_Id, null, null, null, null);
		if (cursor.moveToFirst()) {			
			progId = cursor.getString(2);
		}
		cursor.close();
		Log.e(TAG,"getRequest for _Id: " +progId);
		return progId;
	}

	/***
	 * get search Cursor for a program by its _id
	 * 
	 * @param id
	 * @return Cursor
	 */
	public Cursor getCursorShowSearchById (String id) {
		Log.e(TAG, "ID inside getShow : "+id);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("program");
		// Does not use the alias map, so the cursor has the raw columns _id, name and prog_id; the
		// limit "1" returns a single row at most.
		return builder.query(dbHelper.getReadableDatabase(),searchColsActionBar, "_id = ?", new String[]{id}, null, null ,null,"1");
	}
	/*=========================================================================================================
	 * Common Program Methods 
	 *==========================================================================================================*/
	public void open() throws SQLException {
		// Must be called before any method that uses the database field.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closes the helper's open database, which backs both the database field and the readable
		// handles used by the search cursors.
		dbHelper.close();
	}	

	public void addAllPrograms(List<Program> arrProg) {		
		// addProgram catches its own errors, so this catch is reached only when reading a list
		// element fails, for example a null entry, and that stops the remaining entries.
		try {
			if(arrProg!=null){
				for (Program prog : arrProg) {
					//addProgram only if its not banner type
					if(prog.getAdBannerType()<=0){
						addProgram(prog);
					}
				}				
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
	}

	/**
	 * Each call inserts a new row without checking for an existing prog_id, so repeated calls can
	 * leave duplicates; lookups then read whichever row comes first.
	 */
	public void addProgram(Program prog) {
		try {
			ContentValues values = new ContentValues();
			values.put("prog_id", prog.getId());
			values.put("schedule_id", prog.getScheduleId());
			values.put("type", prog.getType());	
			values.put("header", prog.getHeader());
			values.put("name", prog.getName());
			values.put("image", prog.getImage());			
			values.put("image_bg", prog.getImageBG());
			values.put("prog_start_time", prog.getStartTimeProg());
			values.put("prog_end_time", prog.getEndTimeProg());
			values.put("chat_start_time", prog.getStartTimeChat());
			values.put("chat_end_time", prog.getEndTimeChat());
			values.put("prog_duration", prog.getDuration());			
			values.put("channel_id", prog.getChannelId());
			values.put("channel_name", prog.getChannelName());
			values.put("channel_image", prog.getChannelImage());	
			// Stored as a string; getProgramByProgId and isFollowProg turn it back into a boolean
			// with Util.getBoolFromStr.
			values.put("is_follow", Util.getStrFromBool(prog.isParticipation()));
			values.put("follow_count", prog.getPartCount());
			values.put("prog_quiz_id", prog.getQuizId());
			values.put("prog_hash_tag", prog.getHashTag());			
			values.put("room_id", prog.getRoomId());
			values.put("partner_image", prog.getPartnerImage());
			values.put("partner_text", prog.getPartnerText());
			values.put("chat_schedule_id", prog.getChatScheduleId());
			values.put("is_live_chat", Util.getStrFromBool(prog.isLiveChat()));
			values.put("category", prog.getCategory());
			// The action-bar search filters on is_active = '1', so it finds only rows whose stored
			// string is '1'.
			values.put("is_active", Util.getStrFromBool(prog.isActive()));
			database.insert("program", null, values);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}


	/**
	 * delete all Program Entries
	 */
	public void deleteAllPrograms() {
		database.delete("program", null, null);
	}

	/**
	 * get Program for specific progId
	 * @param progId
	 * @return
	 */
	public Program getProgramByProgId (String progId) {
		Program prog = null;
		try {
			// A null or empty progId skips the query and returns null.
			if(!Util.isEmptyString(progId)){
				Log.e(TAG, "getProgByPorgId: " + progId);
				Cursor cursor = database.query("program", allCols, "prog_id = ?", new String[]{progId}, null, null, null);
				if (cursor.moveToFirst()) {
					// Arguments follow allCols positions 1 to 26. Positions 3 and 17 are read as
					// ints, and positions 16, 24 and 26 are converted back to booleans.
					prog = new Program(
							cursor.getString(1), 
							cursor.getString(2), 
							cursor.getInt(3), 
							cursor.getString(4), 
							cursor.getString(5), 
							cursor.getString(6), 
							cursor.getString(7),
							cursor.getString(8), 
							cursor.getString(9), 
							cursor.getString(10), 
							cursor.getString(11),
							cursor.getString(12), 
							cursor.getString(13), 
							cursor.getString(14), 
							cursor.getString(15), 
							Util.getBoolFromStr(cursor.getString(16)),
							cursor.getInt(17), 
							cursor.getString(18), 
							cursor.getString(19),
							cursor.getString(20), 
							cursor.getString(21), 
							cursor.getString(22), 
							cursor.getString(23),
							Util.getBoolFromStr(cursor.getString(24)), 
							cursor.getString(25), 
							Util.getBoolFromStr(cursor.getString(26)));
				}
				cursor.close();
			}	
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
		return prog;
	}

	/**
	 * isFollowProg
	 * @param progId
	 * @return
	 */
	public boolean isFollowProg(String progId) {
		Log.e(TAG, "isFollowProg: " + progId);
		boolean isFollow = false;
		try {
			// Returns false when progId is empty or no row matches.
			if(!Util.isEmptyString(progId)){
				Cursor cursor = database.query("program", new String [] {"is_follow"}, "prog_id = ?", new String[]{progId}, null, null, null);
				if (cursor.moveToFirst()) {
					isFollow = Util.getBoolFromStr(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
		return isFollow;
	}

	/**
	 * get schedule_id for specific progId
	 * @param progId
	 * @return
	 */
	public String getScheduleIdByProgId (String progId) {
		Log.e(TAG, "getScheduleIdByProgId: " + progId);
		// Returns "" when progId is empty or no row matches.
		String scheduleId = "";
		try {
			if(!Util.isEmptyString(progId)){
				Cursor cursor = database.query("program", new String [] {"schedule_id"}, "prog_id = ?", new String[]{progId}, null, null, null);
				if (cursor.moveToFirst()) {
					scheduleId = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
		return scheduleId;
	}
	/**
	 * update Follow count and isfollow value
	 * @param progId
	 * @param isFollow
	 * @return
	 */
	public boolean updateFollow(String progId, boolean isFollow) {
		// a null progId matches no row
		if(progId == null){
			return false;
		}
		int rowsAffected = 0;
		boolean isSuccess = false;
		int followCount = 0;
		// Reads the current count before writing it, so the adjustment is relative to the stored
		// value. A missing row leaves followCount at 0.
		Cursor cursor = database.query("program", new String[]{"follow_count"}, "prog_id = ?", new String[]{progId}, null, null, null);
		if (cursor.moveToFirst()) {
			followCount = cursor.getInt(0);
		}
		cursor.close();

		// Example: a stored count of 5 becomes 6 on follow and 4 on unfollow. A stored 0 stays 0
		// on unfollow, so the count never goes negative.
		if(isFollow){
			followCount++;
		}else{
			if(followCount>0){
				followCount--;
			}
		}
		String strFilter = "prog_id=?";
		ContentValues args = new ContentValues();
		args.put("is_follow", Util.getStrFromBool(isFollow));
		args.put("follow_count", followCount);
		rowsAffected = database.update("program", args, strFilter, new String[]{progId});
		// True only when exactly one row changed. No matching row gives false, and duplicate
		// prog_id rows are all updated but also give false.
		if(rowsAffected == 1){
			isSuccess = true;
		}			
		return isSuccess;
	}
	
	/**
	 * Unlike the action-bar search, this checks no is_active flag and applies no sort or limit. It
	 * uses the database field, so open() is required, and it also wraps selectionArgs[0] in place.
	 */
	public Cursor getCursorShowsVideosSearch(String[] selectionArgs) {
		if(selectionArgs!=null){
			Log.e(TAG, "query text: "+selectionArgs[0]);
		}
		String selection = "name like ? ";
		if(selectionArgs!=null){
			selectionArgs[0] ="%"+selectionArgs[0] +"%";
		}
		return database.query("program", searchColsVideos, selection, selectionArgs, null, null, null);
	}
}
