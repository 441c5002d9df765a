/*
 * Stores notifications in the SQLite database "NotificationActionBar", which has one table of rows
 * holding an auto id, an insert timestamp, a title and a message. Callers must call
 * openNotificationActionBar before any query, because mDb is only set there. After that, they can
 * insert, search by message text, list newest first, count or delete all rows, and finally call
 * closeNotificationActionBar.
 */
package com.prirotor.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationActionBarDbAdapter {

	public static final String KEY_ROWID = "_id";

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";

	public static final String KEY_TOTAL = "total";

	private static final String TAG = "NotificationDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String SQLITE_TABLE = "NotificationTable";

	/**
	 * The title and message columns have no declared type, so SQLite stores whatever value is
	 * given. The "total" column holds CURRENT_TIMESTAMP text in UTC.
	 */
	private static final String DATABASE_CREATE =
	 "CREATE TABLE if not exists " + SQLITE_TABLE + " (" + 
	  
			 KEY_ROWID + " integer PRIMARY KEY autoincrement," + 
	    KEY_TOTAL + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP," + 
	   KEY_TITLE + "," + 
	    KEY_MESSAGE + "" +
	    
		");"; 
 



	private static final String DATABASE_NAME = "NotificationActionBar";

	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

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

			// Raising DATABASE_VERSION drops the table and recreates it, so every stored
			// notification is lost.
			db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE); 
			onCreate(db);
		}
	}

	public NotificationActionBarDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public NotificationActionBarDbAdapter openNotificationActionBar() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void closeNotificationActionBar() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public long insertNotificationDataActionBar(String code, String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put( KEY_TITLE, code);
		initialValues.put(KEY_MESSAGE, name);

		// Returns the new row id, or -1 if SQLite rejects the insert.
		return mDb.insert(SQLITE_TABLE, null, initialValues);
	}

	public boolean deleteAllNotificatioActionBar() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		// True only if at least one row was removed. An already empty table gives false.
		return doneDelete > 0;

	}

	public Cursor fetchNotificationByName(String inputText) throws SQLException {

		Cursor mCursor = null;
		// A null or empty search returns all rows in storage order. Any other text returns
		// distinct rows whose message contains it, and that text is passed as a bound argument
		// inside % wildcards.
		if (inputText == null || inputText.length() == 0) {
			mCursor = mDb.query(SQLITE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_MESSAGE}, null, null, null, null, null);

		} else {
			mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID, KEY_TITLE, KEY_MESSAGE}, KEY_MESSAGE + " like ?", new String[] { "%" + inputText + "%" }, null, null, null, null);

		}
		if (mCursor != null) {
			// Positions on the first row. On an empty result there is no row to read, so callers
			// should check the count first.
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor fetchAllNotificationActionBar() {

		// Sorting "total" descending puts the newest rows first, to the second. Rows inserted
		// within the same second have no fixed order.
		Cursor mCursor = mDb.query(SQLITE_TABLE, new String[] { KEY_ROWID, KEY_TOTAL,KEY_TITLE, KEY_MESSAGE}, null, null, null, null, KEY_TOTAL+" DESC");


		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	public long countAllNotificationActionBar() {
		// Counts every row. It works only after openNotificationActionBar has set mDb.
		String sql = "SELECT COUNT(*) FROM "+SQLITE_TABLE;
		long numRows = DatabaseUtils.longForQuery( mDb,sql, null);
		return numRows;
	}
 
}
