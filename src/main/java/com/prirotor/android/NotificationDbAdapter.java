/*
 * Same table name and schema as the action bar adapter, but kept in a separate database file named
 * "Notification", so the two stores never share rows. Call open before any other method, because
 * mDb is set there, and call close when done. There is no search here; rows are listed newest
 * first, counted, inserted or deleted all at once.
 */
package com.prirotor.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbAdapter {

	public static final String KEY_ROWID = "_id";

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";

	public static final String KEY_TOTAL = "total";

	private static final String TAG = "NotificationDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String SQLITE_TABLE = "NotificationTable";

	private static final String DATABASE_CREATE =
	 "CREATE TABLE if not exists " + SQLITE_TABLE + " (" + 
	  
			 KEY_ROWID + " integer PRIMARY KEY autoincrement," + 
	    KEY_TOTAL + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP," + 
	   KEY_TITLE + "," + 
	    KEY_MESSAGE + "" +
	    
		");"; 
 



	private static final String DATABASE_NAME = "Notification";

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

			// An upgrade drops and recreates the table, discarding every stored notification.
			db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE); 
			onCreate(db);
		}
	}

	public NotificationDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public NotificationDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public long insertNotificationData(String code, String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put( KEY_TITLE, code);
		initialValues.put(KEY_MESSAGE, name);

		// Returns the new row id, or -1 on failure. The "total" timestamp is filled in by its
		// column default.
		return mDb.insert(SQLITE_TABLE, null, initialValues);
	}

	public boolean deleteAllNotificatio() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		// False when there were no rows to delete.
		return doneDelete > 0;

	}

	

	public Cursor fetchAllNotification() {

		// Newest first, by insert time to the second. The cursor comes back positioned on its
		// first row if there is one.
		Cursor mCursor = mDb.query(SQLITE_TABLE, new String[] { KEY_ROWID, KEY_TOTAL,KEY_TITLE, KEY_MESSAGE}, null, null, null, null, KEY_TOTAL+" DESC");


		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	public long countAllNotification() {
		String sql = "SELECT COUNT(*) FROM "+SQLITE_TABLE;
		long numRows = DatabaseUtils.longForQuery( mDb,sql, null);
		return numRows;
	}
 
}
