/*
 * Keeps a length value per picture name in a local SQLite table. The constructor opens one
 * writable handle, and every method reuses it until cleanup closes it and sets it to null.
 * insertOrUpdate reads all stored names through queryAllPicName, then either updates the matching
 * row or inserts a new one. queryLengthByPicName reads a length back and falls back to 0.
 */
package com.torberia.jwc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torberia.jwc.database.DBUser.PicLength;

public class DBPicLengthHelper {
	
	/*数据库相关*/
	public static final String DB_NAME = "pic.db";	
	/**
	 * Changing this number makes onUpgrade drop and recreate the table, so all stored lengths are
	 * lost.
	 */
	public static final int DB_VERSION = 1;
	public static final String PIC_TABLE_NAME = "pic_table";
	private SQLiteDatabase db;
	private DBOpenHelper dbOpenHelper;
	public static final String[] USER_COLS = { PicLength.PICNAME,  
			PicLength.PICLENGTH };
	
	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}	

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The _id column name comes from BaseColumns; picName has no unique constraint, so one
			// row per name holds only while rows go through insertOrUpdate.
			db.execSQL("create table " + PIC_TABLE_NAME + " (" + PicLength._ID + " integer primary key,"  //创建表，包括_id, picName, picLength
					+ PicLength.PICNAME + " text, " + PicLength.PICLENGTH + " INTEGER)"); 
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + PIC_TABLE_NAME);
			onCreate(db);
		}
	}
	
	public DBPicLengthHelper(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
		establishDb();
	}
	
	/** 打开数据库 */
	private void establishDb() {
		// establishDb is called only from the constructor, so once cleanup has run this helper
		// cannot reopen the database.
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
	}
	
	
	
	/*以下为对外函数*/
	public long insertOrUpdate(String picName, long length) {
		// On insert this returns the new row ID, or -1 if the insert fails or the database is
		// closed; on update it returns the affected-row count, e.g. 1 for an existing name.
		long rowID = -1;
		boolean isUpdate = false;
		String[] picnames = queryAllPicName();
		for(int i = 0; i < picnames.length; i++) {
			if(picName.equals(picnames[i])) {
				isUpdate = true;
				break;
			}
		}
		if(isUpdate == true) {
			rowID = update(picName, length);
		} else {
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put(PicLength.PICNAME, picName);
				values.put(PicLength.PICLENGTH, length);
				rowID = db.insert(PIC_TABLE_NAME, null, values);
			}
		}
		return rowID;
	}
	
	public long delete(String picName) {
		String where = PicLength.PICNAME + " = ?";
		// Returns the number of rows removed, 0 when no name matches.
		long rowID = db.delete(PIC_TABLE_NAME, where, new String[] { String.valueOf(picName) });	
		return rowID;
	}
	
	
	public long update(String picname, long length) {
		long rowID = -1;
		ContentValues values = new ContentValues();
		values.put(PicLength.PICNAME, picname);
		values.put(PicLength.PICLENGTH, length);
		String where = PicLength.PICNAME + " = ?";
		// Rewrites both columns of every row with this name and returns the count of changed rows.
		rowID = db.update(PIC_TABLE_NAME, values, where, new String[] { String.valueOf(picname) });
		return rowID;
	}
	
	
	public long queryLengthByPicName(String picname) {
		long length = 0;
		// The literal picName matches PicLength.PICNAME; only the first matching row is read, and
		// 0 comes back when none matches or the query throws.
		String sql = "select * from " + PIC_TABLE_NAME + " where picName = ?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(picname) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				length = cursor.getLong(cursor.getColumnIndex(PicLength.PICLENGTH));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			Log.e("nullPointer", picname);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return length;
	}
	
	
	public String[] queryAllPicName() { 
		String[] picNames = new String[0];
		Cursor cursor = null;
		try {
			if (db != null) {
				// If the picName column were absent, getColumnIndex would give -1 and getString
				// would throw; the catch then resets the result to an empty array.
				cursor = db.query(PIC_TABLE_NAME, null, null, null, null, null, null);				
				if(cursor!=null){
					int count = cursor.getCount();
					picNames = new String[count];
					if (count > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < count; i++) {
							picNames[i] = cursor.getString(cursor.getColumnIndex(PicLength.PICNAME));
							cursor.moveToNext();
						}
					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			picNames = new String[0];
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return picNames;
	}
	
	
	
	
	/** 注意使用完之后执行cleanup()，关闭数据库 */
	public void cleanup() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
