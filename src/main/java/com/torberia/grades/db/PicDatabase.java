/*
 * Keeps a SQLite table that maps a picture name to a stored length. A private SQLiteOpenHelper
 * creates the table and drops and recreates it on any version change. The constructor opens one
 * writable handle, and every method shares it until close() sets it to null. savePic reads every
 * stored name through getAllPicNames, then updates the matching rows or inserts a new one.
 * getPicLength reads one length back.
 */
package com.torberia.grades.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torberia.grades.db.DatabaseContract.PicColumns;

public class PicDatabase {
    /**
     * Created once in the constructor; supplies the writable handle and runs onCreate or onUpgrade
     * when needed.
     */
    private PicDbHelper helper = null;
    public static final String DATABASE_NAME = "pic.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "pic_table";
    public static final String[] COLUMNS = {PicColumns.PIC_NAME,
            PicColumns.PIC_LENGTH};

    /**
     * Opens the database at once, so onCreate has already built the table before any other method
     * runs.
     */
    public PicDatabase(Context context) {
        helper = new PicDbHelper(context);
        openDatabase();
    }

    /**
     * Shared writable handle; null after close().
     */
    private SQLiteDatabase database;

    /**
     * Asks the helper only while no handle is held, so a repeated call keeps the existing handle.
     */
    private void openDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Returns the new row id from insert, the number of rows changed from update, or -1 when no
     * name matches and the handle is closed. For example, saving "a" twice returns a row id first
     * and then 1. picName must be non-null because equals is called on it.
     */
    public long savePic(String picName, long picLength) {
        // Loads every stored name into memory, so the cost of each save grows with the table.
        String[] allPicNames = getAllPicNames();
        boolean isExists = false;
        for (int i = 0; i < allPicNames.length; i++) {
            if (picName.equals(allPicNames[i])) {
                isExists = true;
                break;
            }
        }

        long rowCount = -1;
        if (isExists) {
            rowCount = updatePic(picName, picLength);
        } else {
            if (database != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(PicColumns.PIC_NAME, picName);
                contentValues.put(PicColumns.PIC_LENGTH, picLength);
                // insert itself returns -1 if SQLite rejects the row.
                rowCount = database.insert(TABLE_NAME, null, contentValues);
            }
        }
        return rowCount;
    }

    /**
     * Removes every row with this name and returns how many went, or 0 if none matched.
     * String.valueOf turns a null name into the text "null".
     */
    public long deletePic(String picName) {
        return database.delete(TABLE_NAME, PicColumns.PIC_NAME + " = ?",
                new String[]{String.valueOf(picName)});
    }

    /**
     * Rewrites the length of every row with this name; the name is written back unchanged. Returns
     * the affected row count, which is 0 when the name is absent.
     */
    public long updatePic(String picName, long picLength) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PicColumns.PIC_NAME, picName);
        contentValues.put(PicColumns.PIC_LENGTH, picLength);
        return database.update(TABLE_NAME, contentValues, PicColumns.PIC_NAME
                + " = ?", new String[]{String.valueOf(picName)});
    }

    /**
     * Returns the length from the first matching row. It returns 0 when no row matches or the
     * query throws, so a stored 0 looks the same as a missing name.
     */
    public long getPicLength(String picName) {
        String query = "select * from " + TABLE_NAME + " where "
                + PicColumns.PIC_NAME + " = ?";
        long picLength = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(picName)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                picLength = cursor.getLong(cursor
                        .getColumnIndex(PicColumns.PIC_LENGTH));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("nullPointer", picName);
        } finally {
            // Runs on both the success and the error path, so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }

        return picLength;
    }

    /**
     * Returns names in cursor row order. It returns an empty array when the table is empty, the
     * handle is closed or the query throws. A row with a NULL name keeps a null slot in the array.
     */
    public String[] getAllPicNames() {
        String[] allPicNames = {};
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.query(TABLE_NAME, null, null, null, null,
                        null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    String[] picNames = new String[count];
                    if (count > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            picNames[i] = cursor.getString(cursor
                                    .getColumnIndex(PicColumns.PIC_NAME));
                            cursor.moveToNext();
                        }
                    }
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed first.
                    return picNames;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allPicNames;
    }


    /**
     * Nulls the handle so a second close does nothing. The object cannot reopen afterwards,
     * because only the constructor calls the private openDatabase.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static class PicDbHelper extends SQLiteOpenHelper {

        public PicDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table " + TABLE_NAME + " (_id integer primary key,"
                    + PicColumns.PIC_NAME
                    + " text, "
                    + PicColumns.PIC_LENGTH
                    + " INTEGER"
                    + ")";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
