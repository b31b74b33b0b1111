/*
 * Stores grade records in one SQLite table. Its columns are the eleven score fields plus username,
 * password and an integer issaved flag. A private helper drops and recreates the table on a
 * version change, and the constructor opens one writable handle that every method shares.
 * saveScore and updateScore copy each name in COLUMNS from a JSONObject into a row. saveScore
 * updates instead of inserting when getAllUsernames reports an empty username. getPassword and
 * getIsSaved read one column from the first row matching a username.
 */
package com.torberia.grades.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDatabase {
    private ScoreDbHelper helper = null;

    public static final String DATABASE_NAME = "jwcscore.db";
    /**
     * Raising this number makes onUpgrade drop the score table along with its rows.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "score_table";//表名
    /**
     * The eleven score fields in schema order. Each string is both a column name and the JSON key
     * read by saveScore and updateScore.
     */
    public static final String[] COLUMNS = {DatabaseContract.ScoreColumns.ACADEMIC_TERM, DatabaseContract.ScoreColumns.COURSE_CODE, DatabaseContract.ScoreColumns.COURSE_NAME, DatabaseContract.ScoreColumns.COURSE_NATURE, DatabaseContract.ScoreColumns.CREDIT, DatabaseContract.ScoreColumns.SCORE, DatabaseContract.ScoreColumns.IS_VALID, DatabaseContract.ScoreColumns.EXAM_STATUS, DatabaseContract.ScoreColumns.SCORE_TYPE, DatabaseContract.ScoreColumns.IS_RETAKE, DatabaseContract.ScoreColumns.GRADE_POINT};

    /**
     * Opens the database at once, so the table exists before any other call.
     */
    public ScoreDatabase(Context context) {
        helper = new ScoreDbHelper(context);
        openDatabase();
    }

    /**
     * Shared writable handle; null after close().
     */
    private SQLiteDatabase database;

    private void openDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Returns the new row id on insert, the count of updated rows on update, or -1 when insert is
     * chosen but the handle is closed.
     */
    public long saveScore(JSONObject jsonObject) {
        // An empty username among the stored rows means the record is updated instead of inserted
        String[] allUsernames = getAllUsernames();
        boolean isExists = false;
        for (int i = 0; i < allUsernames.length; i++) {
            if ("".equals(allUsernames[i])) {
                isExists = true;
                break;
            }
        }

        long rowCount = -1;
        if (isExists) {
            rowCount = updateScore(jsonObject);
        } else {
            if (database != null) {
                ContentValues contentValues = new ContentValues();
                // A key missing from the JSON is only logged. That column is left out of the
                // ContentValues and ends up NULL in the inserted row.
                for (int i = 0; i < COLUMNS.length; i++) {
                    try {
                        contentValues.put(COLUMNS[i], jsonObject.getString(COLUMNS[i]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // insert returns -1 if SQLite rejects the row.
                rowCount = database.insert(TABLE_NAME, null, contentValues);
            }
        }
        return rowCount;
    }

    /**
     * Deletes every row whose username column equals the argument and returns how many were
     * removed. A null argument is matched as the text "null".
     */
    public long deleteScore(String username) {
        return database.delete(TABLE_NAME, "username" + " = ?",
                new String[]{String.valueOf(username)});
    }

    /**
     * Builds the same values as the insert branch of saveScore, skipping keys missing from the
     * JSON. Returns the number of rows changed, so 0 means no row had an empty username.
     */
    public long updateScore(JSONObject jsonObject) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            try {
                contentValues.put(COLUMNS[i], jsonObject.getString(COLUMNS[i]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The row updated is the one with the empty username that saveScore looks for.
        return database.update(TABLE_NAME, contentValues, "username = ?", new String[]{""});
    }

    /**
     * Returns the password of the first row for this username, or "" when none matches. Exceptions
     * from the query reach the caller, because there is no catch here.
     */
    public String getPassword(String username) {
        String query = "select * from " + TABLE_NAME + " where "
                + "username" + " = ?";
        String password = "";
        Cursor cursor = null;
        cursor = database.rawQuery(query, new String[]{String.valueOf(username)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            password = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();
        return password;
    }

    /**
     * Returns the issaved value of the first row for this username, or 0 when none matches.
     */
    public int getIsSaved(String username) {
        String query = "select * from " + TABLE_NAME + " where "
                + "username" + " = ?";
        int isSaved = 0;
        Cursor cursor = null;
        cursor = database.rawQuery(query, new String[]{String.valueOf(username)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            isSaved = cursor.getInt(cursor.getColumnIndex("issaved"));
        }
        cursor.close();
        return isSaved;
    }

    /**
     * Returns one entry per row in cursor order. It returns an empty array when the handle is
     * closed or the table is empty.
     */
    public String[] getAllUsernames() {
        String[] allUsernames = {};
        Cursor cursor = null;
        if (database != null) {
            cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
            try {
                int count = cursor.getCount();
                String[] usernames = new String[count];
                if (count > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        // getColumnIndex gives -1 for an absent column; the guard then leaves that
                        // slot null instead of reading.
                        int index = cursor.getColumnIndex("username");
                        if (index >= 0) {
                            usernames[i] = cursor.getString(index);
                        }
                        cursor.moveToNext();
                    }
                }
                return usernames;
            } finally {
                cursor.close();
            }
        }
        return allUsernames;
    }


    /**
     * Nulls the handle so a repeated close does nothing; nothing reopens it afterwards.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static class ScoreDbHelper extends SQLiteOpenHelper {
        public ScoreDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every score field is stored as text. The three user columns follow, with issaved as
            // an integer; there is no lockkey column in this table.
            String SQL_CREATE_SCORE_TABLE = "create table " + TABLE_NAME + " (_id integer primary key,"
                    + DatabaseContract.ScoreColumns.ACADEMIC_TERM + " text, "
                    + DatabaseContract.ScoreColumns.COURSE_CODE + " text, "
                    + DatabaseContract.ScoreColumns.COURSE_NAME + " text, "
                    + DatabaseContract.ScoreColumns.COURSE_NATURE + " text, "
                    + DatabaseContract.ScoreColumns.CREDIT + " text, "
                    + DatabaseContract.ScoreColumns.SCORE + " text, "
                    + DatabaseContract.ScoreColumns.IS_VALID + " text, "
                    + DatabaseContract.ScoreColumns.EXAM_STATUS + " text, "
                    + DatabaseContract.ScoreColumns.SCORE_TYPE + " text, "
                    + DatabaseContract.ScoreColumns.IS_RETAKE + " text, "
                    + DatabaseContract.ScoreColumns.GRADE_POINT + " text, "
                    + DatabaseContract.UserColumns.USERNAME + " text, "
                    + DatabaseContract.UserColumns.PASSWORD + " text, "
                    + DatabaseContract.UserColumns.IS_SAVED + " integer"
                    + ")";
            db.execSQL(SQL_CREATE_SCORE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change discards every stored grade row.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
