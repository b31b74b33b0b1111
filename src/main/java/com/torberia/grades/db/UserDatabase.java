/*
 * Keeps login details in a SQLite user table with columns username, password, an issaved flag and
 * lockkey. A private helper drops and recreates the table whenever the version changes. The
 * constructor opens one writable handle that all methods share until close(). saveUser looks the
 * name up through getAllUsernames, then either updates password and issaved or inserts a full row.
 * The getters read a column from the first matching row and fall back to "" or 0.
 */
package com.torberia.grades.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberia.grades.db.DatabaseContract.UserColumns;

public class UserDatabase {
    private UserDbHelper helper = null;


    public static final String DATABASE_NAME = "example.db";
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "user_table";
    /**
     * The four data columns in schema order, after _id.
     */
    public static final String[] COLUMNS = {UserColumns.USERNAME,
            UserColumns.PASSWORD, UserColumns.IS_SAVED, UserColumns.LOCK_KEY};

    /**
     * Opens the database at once, so onCreate has built the table before any other call.
     */
    public UserDatabase(Context context) {
        helper = new UserDbHelper(context);
        openDatabase();
    }

    private SQLiteDatabase database;

    private void openDatabase() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Upserts by username. For an existing name the lockkey argument is ignored. For example,
     * saveUser("u","p1",1,"k") followed by saveUser("u","p2",0,"x") leaves password p2, issaved 0
     * and lockkey k. username must be non-null because equals is called on it.
     */
    public void saveUser(String username, String password, int isSaved, String lockkey) {
        String[] allUsernames = getAllUsernames();
        boolean isExists = false;
        for (int i = 0; i < allUsernames.length; i++) {
            if (username.equals(allUsernames[i])) {
                isExists = true;
                break;
            }
        }
        if (isExists) {
            updateUser(username, password, isSaved);
            return;
        }
        // With a closed handle nothing is inserted, and the void method gives no sign of it.
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(UserColumns.USERNAME, username);
            contentValues.put(UserColumns.PASSWORD, password);
            contentValues.put(UserColumns.IS_SAVED, isSaved);
            contentValues.put(UserColumns.LOCK_KEY, lockkey);
            database.insert(TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Deletes every row with this username and returns the count, 0 if none matched.
     */
    public long deleteUser(String username) {
        return database.delete(TABLE_NAME, "username" + " = ?",
                new String[]{String.valueOf(username)});
    }

    /**
     * Values are bound as arguments, so quotes inside them need no escaping. Every row with the
     * name changes, and a name with no row changes nothing without any error.
     */
    public void updateUser(String username, String newPassword, int isSaved) {
        database.execSQL("UPDATE " + TABLE_NAME + " SET password=?,issaved=? WHERE username=?",
                new Object[]{newPassword, isSaved, username});
    }

    /**
     * The only path that changes lockkey for an existing user; saveUser leaves it alone on update.
     */
    public void updateLockKey(String username, String lockkey) {
        database.execSQL("UPDATE " + TABLE_NAME + " SET lockkey=? WHERE  username=?",
                new Object[]{lockkey, username});
    }

    /**
     * Selects only lockkey, so column 0 holds it. Returns "" when no row matches or the query
     * throws.
     */
    public String getLockKey(String username) {
        String query = "select lockkey from " + TABLE_NAME
                + " where username = ?";
        String lockkey = "";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(username)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lockkey = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lockkey;
    }

    /**
     * Returns the password of the first matching row, or "" when none matches or the query throws.
     */
    public String getPassword(String username) {
        String query = "select * from " + TABLE_NAME
                + " where username = ?";
        String password = "";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(username)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                password = cursor.getString(cursor.getColumnIndex("password"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return password;
    }

    /**
     * Returns issaved from the first matching row, or 0 when none matches or the query throws.
     */
    public int getIsSaved(String username) {
        String query = "select * from " + TABLE_NAME
                + " where username = ?";
        int isSaved = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(username)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                isSaved = cursor.getInt(cursor.getColumnIndex("issaved"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSaved;
    }

    /**
     * Returns usernames in cursor row order. It returns an empty array when the table is empty,
     * the handle is closed or the query throws.
     */
    public String[] getAllUsernames() {
        String[] allUsernames = {};
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.query(TABLE_NAME, null, null, null, null,
                        null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    String[] usernames = new String[count];
                    if (count > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            usernames[i] = cursor.getString(cursor
                                    .getColumnIndex(UserColumns.USERNAME));
                            cursor.moveToNext();
                        }
                    }
                    // The finally block still closes the cursor before this array is returned.
                    return usernames;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allUsernames;
    }


    /**
     * Nulls the handle so a repeated close does nothing; the object cannot reopen afterwards.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static class UserDbHelper extends SQLiteOpenHelper {
        public UserDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names are written literally here but match UserColumns, which the other
            // methods use.
            db.execSQL("create table  user_table (_id integer primary key,username text, password text, issaved INTEGER, lockkey  text) ;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all saved users and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS user_table");
            onCreate(db);
        }
    }
}
