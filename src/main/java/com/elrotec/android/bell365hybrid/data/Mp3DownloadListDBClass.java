/*
 * Wraps the SQLite table DownloadList. open() must be called before any other method, because it
 * creates the helper and the writable database that those methods use, and close() releases both.
 * New rows start in state DOWNLOAD_NEW_START, and usedate defaults to the local time of insertion.
 * deleteTimeoutDownloadList later removes rows by that usedate. Any change of DATABASE_VERSION
 * drops and recreates the table, so stored rows are lost.
 */
package com.elrotec.android.bell365hybrid.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrotec.android.bell365hybrid.service.MultiDownloadMp3State;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class Mp3DownloadListDBClass {

	public static final String KEY_ROWID = "_id";
	public static final String COLUME_CONINDEX = "mp3Id";
	public static final String COLUME_TITLE = "title";
	public static final String COLUME_SINGER = "singer";
	public static final String COLUME_FILESIZE = "fileSize";
	public static final String COLUME_FILENAME = "fileName";
	public static final String COLUME_FILEURL = "mp3UrlPath";
	public static final String COLUME_DOWNLOADSTATE = "nowState";
	public static final String COLUME_USEDATE = "usedate";
	/**
	 * Spliced into the delete clause as text, so 30 becomes the modifier '-30 day'.
	 */
	public static final int deleteLimitDate = 30; // 날짜로 제한 체크

	private static final String TAG = "[Mp3DownloadListDBClass]";

	private static final String DATABASE_NAME = "DownloadListDB";
	private static final String DATABASE_TABLE = "DownloadList";
	private static final int DATABASE_VERSION = 2;

	/**
	 * usedate defaults to local datetime('NOW'), which is text in "YYYY-MM-DD HH:MM:SS" form. That
	 * is the same format the timeout delete compares against.
	 */
	private static final String DATABASE_CREATE =
			"create table DownloadList (_id integer primary key autoincrement , mp3Id int, title text, "+
					"singer text, fileSize int, fileName text, mp3UrlPath text, nowState varchar(2), usedate date not null default (datetime('NOW','localtime')));";

	private final Context downloadContext;

	private DatabaseHelper mp3listDbHelper;
	private SQLiteDatabase downloadListDb;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Every upgrade, whatever the old version, discards all rows and rebuilds the empty
			// table.
			db.execSQL("DROP TABLE IF EXISTS DownloadList");
			onCreate(db);
		}
	}   


	public Mp3DownloadListDBClass(Context context)
	{
		this.downloadContext = context;
	}

	public Mp3DownloadListDBClass open() throws SQLException 
	{
		mp3listDbHelper = new DatabaseHelper(downloadContext);
		// The first call creates the table, or runs onUpgrade when the version differs. It throws
		// if the database cannot be opened.
		downloadListDb = mp3listDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Calling this before open() throws NullPointerException, because both fields are still
		// null.
		downloadListDb.close();
		mp3listDbHelper.close();
	}

	public long createDownloadList(int con_index, String con_title, String singer, int file_size,
			String file_name, String mp_url_path)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUME_CONINDEX, con_index);
		initialValues.put(COLUME_TITLE, con_title);
		initialValues.put(COLUME_SINGER, singer);
		initialValues.put(COLUME_FILESIZE, file_size);
		initialValues.put(COLUME_FILENAME, file_name);
		initialValues.put(COLUME_FILEURL, mp_url_path);
		initialValues.put(COLUME_DOWNLOADSTATE, MultiDownloadMp3State.DOWNLOAD_NEW_START);
		// Returns the new _id, or -1 when the insert fails.
		return downloadListDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * 30 일이 지난 값은 삭제 한다
	 */
	public void deleteTimeoutDownloadList() 
	{
		LogPrintUtil.d(TAG, "Delete deleteTimeoutDownloadList" );
		// Builds the local time 30 days ago in the same text format as usedate and deletes every
		// row whose usedate sorts earlier. The comparison is between strings, and it works only
		// because both sides share that format.
		downloadListDb.delete(DATABASE_TABLE, " datetime(datetime('NOW','localtime'),'-"+deleteLimitDate+" day') > usedate", null);
	}

	/**
	 * 모든 값을 삭제 한다
	 */
	public void deleteAllDownloadList() 
	{
		LogPrintUtil.d(TAG, "Delete All DownloadList" );
		downloadListDb.delete(DATABASE_TABLE, null, null);
	}

	public boolean deleteDownloadList(long rowId) 
	{
		LogPrintUtil.d(TAG, "Delete called value__"+rowId );
		// The id is concatenated straight into the clause. Because _id is the primary key, at most
		// one row matches, and the method returns true only if it was deleted.
		return downloadListDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean updataDownloadListState(long rowId, String upValue) 
	{
		LogPrintUtil.d(TAG, "Update called value__"+rowId );

		ContentValues updateValues = new ContentValues();
		updateValues.put(COLUME_DOWNLOADSTATE, upValue);

		// Returns true only when the row with this _id exists and its nowState was written.
		return downloadListDb.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllDownloadList()
	{

		// Sorted by _id, so with autoincrement the rows come back in insertion order. The caller
		// must close the cursor.
		return downloadListDb.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, COLUME_CONINDEX, COLUME_TITLE,
				COLUME_SINGER,COLUME_FILESIZE, COLUME_FILENAME, COLUME_FILEURL, COLUME_DOWNLOADSTATE, COLUME_USEDATE
		}, null, null, null, null, KEY_ROWID, null);
	}

	public Cursor fetchBookDownloadList(long rowId) throws SQLException 
	{
		Cursor mCursor =

				downloadListDb.query(true, DATABASE_TABLE, new String[] {
						KEY_ROWID, COLUME_CONINDEX, COLUME_TITLE,
						COLUME_SINGER, COLUME_FILESIZE, COLUME_FILENAME, COLUME_FILEURL, COLUME_DOWNLOADSTATE, COLUME_USEDATE
				}, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		// When no row matches, moveToFirst returns false and the cursor is empty, so callers must
		// check before reading columns.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public void dropTable()
	{
		// Reuses onUpgrade to drop and recreate the table, clearing every row. open() must have
		// been called first.
		mp3listDbHelper.onUpgrade(downloadListDb, DATABASE_VERSION, DATABASE_VERSION);
	}

}
