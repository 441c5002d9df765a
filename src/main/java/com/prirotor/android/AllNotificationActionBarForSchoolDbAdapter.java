/*
 * Keeps notification title and message rows in a local SQLite table and returns cursors over them.
 * Callers build it with a context, call openNotificationActionBar before any insert, delete, query
 * or count, since only that call sets mDb, and call closeNotificationActionBar when done.
 * DatabaseHelper creates the table on first open, and drops and recreates it, losing every row,
 * when DATABASE_VERSION rises.
 */
package com.prirotor.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AllNotificationActionBarForSchoolDbAdapter {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ROWID = "_id";
    /**
     * The column default fills this with the insert time, and fetchAllNotificationActionBar sorts
     * on it newest first.
     */
    public static final String KEY_TOTAL = "total";
    private static final String TAG = "NotificationDbAdapter";
    private static final String DATABASE_NAME = "NotificationActionBarForSchool";
    private static final String SQLITE_TABLE = "NotificationTableForSchool";
    private static final int DATABASE_VERSION = 1;
    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE  + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_TOTAL + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    KEY_TITLE + "," +
                    KEY_MESSAGE + ");";



    public AllNotificationActionBarForSchoolDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this so calls can be chained; getWritableDatabase runs onCreate the first time the
     * database file is made.
     */
    public AllNotificationActionBarForSchoolDbAdapter openNotificationActionBar() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void closeNotificationActionBar() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }


    /**
     * The code argument goes to title and name to message; returns the new row id, or -1 if the
     * insert fails.
     */
    public long insertNotificationDataActionBar(String code, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, code);
        initialValues.put(KEY_MESSAGE,name);
        return mDb.insert(SQLITE_TABLE, null, initialValues);
    }


    public boolean deleteAllNotificatioActionBar() {

        // A null where clause removes every row, so this is true only if the table held any.
        int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        return doneDelete > 0;

    }


    public Cursor fetchNotificationByName(String inputText) throws SQLException {
        Cursor mCursor =null;
        // Null or empty text returns all rows unordered; otherwise only message is searched, so
        // "bus" becomes %bus% and matches "school bus late".
        if (inputText == null  ||  inputText.length () == 0)  {
            mCursor = mDb.query(SQLITE_TABLE, new String[] {KEY_ROWID,
                            KEY_TITLE, KEY_MESSAGE},
                    null, null, null, null, null);

        }
        else {
            mCursor = mDb.query(true, SQLITE_TABLE, new String[] {KEY_ROWID,
                            KEY_TITLE, KEY_MESSAGE},
                    KEY_MESSAGE + " like ?", new String[] {"%" + inputText + "%"},
                    null, null, null, null);
        }
        // moveToFirst returns false on an empty result, which is ignored here.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }


    public Cursor fetchAllNotificationActionBar() {

        Cursor mCursor = mDb.query(SQLITE_TABLE, new String[] {KEY_ROWID,
                        KEY_TITLE,KEY_MESSAGE},
                null,
                null,
                null,
                null,KEY_TOTAL+" DESC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public long countAllNotificationActionBar() {
        // COUNT(*) yields one row even on an empty table, so this returns 0 rather than failing.
        long numRows = DatabaseUtils.longForQuery(mDb, "SELECT COUNT(*) FROM "+SQLITE_TABLE, null);
        return numRows;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
            onCreate(db);
        }
    }
}
