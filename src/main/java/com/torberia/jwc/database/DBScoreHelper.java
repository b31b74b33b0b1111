/*
 * Stores course score records taken from JSON objects in a local SQLite table that also has user
 * name, password and saved-flag columns. The constructor opens one writable handle, which every
 * method shares until cleanup closes it. insertOrUpdate first calls queryAllUserName, then either
 * rewrites the rows through update or inserts a fresh row from the JSON fields. The name lookups
 * return "" or 0 when no row matches.
 */
package com.torberia.jwc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DBScoreHelper {
	
	public static final String DB_NAME = "jwcscore.db";	
	/**
	 * Changing this version makes onUpgrade drop the score table and recreate it empty.
	 */
	public static final int DB_VERSION = 2;
	public static final String SCORE_TABLE_NAME = "score_table";
	private SQLiteDatabase db;
	private DBOpenHelper dbOpenHelper;
	/**
	 * These names serve both as table columns and as the keys read from each JSON score object.
	 */
	public static final String[] SCORE_COLS = { DBUser.DBScore.XNXQ,  
		DBUser.DBScore.KCDM, DBUser.DBScore.JCMC, DBUser.DBScore.KCXZ,
		DBUser.DBScore.XF, DBUser.DBScore.CJ, DBUser.DBScore.SFYX,
		DBUser.DBScore.KSZT, DBUser.DBScore.CJLX, DBUser.DBScore.SFCX, DBUser.DBScore.XFJD };
	
	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A single table holds the score fields and the user fields; every score column is
			// text, and issaved is the only integer column besides _id.
			db.execSQL("create table " + SCORE_TABLE_NAME + " (" + DBUser.User._ID + " integer primary key,"  //创建成绩表
					+ DBUser.DBScore.XNXQ + " text, " + DBUser.DBScore.KCDM + " text, "
					+ DBUser.DBScore.JCMC + " text, " + DBUser.DBScore.KCXZ + " text, "
					+ DBUser.DBScore.XF + " text, " + DBUser.DBScore.CJ + " text, "
					+ DBUser.DBScore.SFYX + " text, " + DBUser.DBScore.KSZT + " text, "
					+ DBUser.DBScore.CJLX + " text, " + DBUser.DBScore.SFCX + " text, "
					+ DBUser.DBScore.XFJD + " text, " + DBUser.User.USERNAME + " text, "
					+ DBUser.User.PASSWORD + " text, " + DBUser.User.ISSAVED + " integer)"); 
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + SCORE_TABLE_NAME);
			onCreate(db);
		}
	}
	
	public DBScoreHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		establishDb();
	}
	
	/** 打开数据库 */
	private void establishDb() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}

	public long insertOrUpdate(JSONObject jsonScore) {
		long rowID = -1;
		boolean isUpdate = false;
		String[] userNames = queryAllUserName();
		for(int i = 0; i < userNames.length; i++) {
			if("".equals(userNames[i])) {
				isUpdate = true;
				break;
			}
		}
		if(isUpdate == true) {
			rowID = update(jsonScore);
		} else {
			if (db != null) {
				ContentValues values = new ContentValues();
				// Only score columns are filled, so a newly inserted row leaves user name,
				// password and issaved unset; a key missing from the JSON throws JSONException,
				// which is printed and skips just that column.
				for(int i = 0; i < SCORE_COLS.length; i++) {
					try {
						values.put(SCORE_COLS[i], jsonScore.getString(SCORE_COLS[i]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				rowID = db.insert(SCORE_TABLE_NAME, null, values);
			}
		}
		return rowID;
	}
	
	public long delete(String userName) {
		String where = DBUser.User.USERNAME + " = ?";
		// Returns the number of deleted rows, 0 if the name is not stored.
		long rowID = db.delete(SCORE_TABLE_NAME, where, new String[] { String.valueOf(userName) });	
		return rowID;
	}
	
	
	public long update(JSONObject jsonScore) {
		long rowID = -1;
		ContentValues values = new ContentValues();
		// Keys missing from the JSON leave that column unchanged, because the column is simply
		// left out of the values.
		for(int i = 0; i < SCORE_COLS.length; i++) {
			try {
				values.put(SCORE_COLS[i], jsonScore.getString(SCORE_COLS[i]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The row updated is the one with the empty user name that insertOrUpdate looks for.
		String where = DBUser.User.USERNAME + " = ?";
		rowID = db.update(SCORE_TABLE_NAME, values, where, new String[] { "" });
		return rowID;
	}
	
	
	/** return "" if it doesn't have this user  **/
	public String queryPasswordByName(String name) {
		String password = "";
		String sql = "select * from " + SCORE_TABLE_NAME + " where " + DBUser.User.USERNAME + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Only the first row with this name is read.
			password = cursor.getString(cursor.getColumnIndex(DBUser.User.PASSWORD));
		}
		cursor.close();
		return password;
	}
	
	
	public int queryIsSavedByName(String name) {
		int issaved = 0;
		String sql = "select * from " + SCORE_TABLE_NAME + " where " + DBUser.User.USERNAME + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Stays 0 when the name is not stored.
			issaved = cursor.getInt(cursor.getColumnIndex(DBUser.User.ISSAVED));
		}
		cursor.close();
		return issaved;
	}
	
	
	/**
	 * Returns an empty array when the database is closed; the cursor is closed before returning.
	 */
	public String[] queryAllUserName() { 
		String[] userNames = new String[0];
		if (db != null) {
			Cursor cursor = db.query(SCORE_TABLE_NAME, null, null, null, null, null, null);
		    int count = cursor.getCount() ;
		    userNames = new String[count];
		    if (count > 0) {
		    	cursor.moveToFirst() ;
		        for (int i = 0; i < count; i++) {
		        	// The index is looked up for every row; if the column is absent, that entry of
		        	// the array stays null.
		        	int index = cursor.getColumnIndex(DBUser.User.USERNAME);
		        	if (index >= 0) {
		        		userNames[i] = cursor.getString(index);
		        	}
		        	cursor.moveToNext() ;
		        }
		    }
		    cursor.close();
		}
		return userNames;
	}
	
	/** 注意使用完之后执行cleanup()，关闭数据库 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
