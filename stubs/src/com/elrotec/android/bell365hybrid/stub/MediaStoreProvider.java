/*
 * Stand-in for the system MediaStore provider (authority "media"), written for this project: the host
 * (Robolectric) has none. One SQLite table "audio" holds the MediaStore.Audio.Media rows of every volume
 * (column "volume": "internal", or "external" for any other volume name; a row whose _data lies on
 * external storage is filed as external whatever the insert uri says, as the host names every path's
 * volume "internal"). Uris:
 * content://media/<volume>/audio/media and content://media/<volume>/audio/media/<id>. Projections,
 * selections, arguments and sort orders go straight to SQLite. insert fills date_added (seconds),
 * title_key, _size and _display_name when missing. Tests and the launcher register it with
 * Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").
 * Like a phone, a new database holds the system's own sounds on the internal volume: one ringtone, one
 * notification sound and one alarm, small MP3s of this project's kept in stubs/data/system (read from the
 * working directory, the checkout). Their rows point at copies made in the app's files folder, outside the
 * checkout, when the database is created, so that a delete from the app's lists never removes a tracked file.
 */
package com.elrotec.android.bell365hybrid.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = "media";
	private static final String TABLE = "audio";
	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
		MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
	}

	/** The system sounds' files in the checkout, and their rows: file name, title, flag column. */
	private static final File SYSTEM_SOUNDS = new File("stubs/data/system");
	private static final String[][] SYSTEM_ROWS = {
		{ "ringtone.mp3", "시스템 벨소리", MediaStore.Audio.Media.IS_RINGTONE },
		{ "notification.mp3", "시스템 알림음", MediaStore.Audio.Media.IS_NOTIFICATION },
		{ "alarm.mp3", "시스템 알람", MediaStore.Audio.Media.IS_ALARM },
	};

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "mediastore.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
						+ " title TEXT, title_key TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
						+ " duration INTEGER, artist TEXT, album TEXT, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
						+ " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0, volume TEXT)");
				addSystemSounds(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private void addSystemSounds(SQLiteDatabase db) {
		File dir = new File(getContext().getFilesDir(), "system/media/audio");
		dir.mkdirs();
		for (String[] sound : SYSTEM_ROWS) {
			File copy = new File(dir, sound[0]);
			try {
				Files.copy(new File(SYSTEM_SOUNDS, sound[0]).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new IllegalStateException("No system sound " + sound[0], e);
			}
			ContentValues v = new ContentValues();
			v.put("_data", copy.getPath());
			v.put("title", sound[1]);
			v.put("mime_type", "audio/mpeg");
			v.put(sound[2], 1);
			insert(db, v, "internal");
		}
	}

	private static String volume(Uri uri) {
		return "internal".equals(uri.getPathSegments().get(0)) ? "internal" : "external";
	}

	/** The selection limited to the uri's volume (and row id), with its arguments. */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match != AUDIO && match != AUDIO_ID) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		String where = "volume=?" + (match == AUDIO_ID ? " AND _id=?" : "");
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		String[] own = MATCHER.match(uri) == AUDIO_ID
				? new String[] { volume(uri), uri.getLastPathSegment() } : new String[] { volume(uri) };
		if (selectionArgs == null) {
			return own;
		}
		String[] args = new String[own.length + selectionArgs.length];
		System.arraycopy(own, 0, args, 0, own.length);
		System.arraycopy(selectionArgs, 0, args, own.length, selectionArgs.length);
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		if (MATCHER.match(uri) != AUDIO_ID) {
			return MATCHER.match(uri) == AUDIO ? "vnd.android.cursor.dir/audio" : null;
		}
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != AUDIO) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		String data = values.getAsString("_data");
		String volume = volume(uri);
		if (data != null && new File(data).getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
			volume = "external";
		}
		long id = insert(helper.getWritableDatabase(), values, volume);
		if (id < 0) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	/** Adds the row on the volume, with date_added (seconds), title_key, _size and _display_name filled when missing. */
	private static long insert(SQLiteDatabase db, ContentValues values, String volume) {
		ContentValues v = new ContentValues(values);
		String data = v.getAsString("_data");
		File file = data == null ? null : new File(data);
		v.put("volume", volume);
		if (!v.containsKey("date_added")) {
			v.put("date_added", System.currentTimeMillis() / 1000);
		}
		if (!v.containsKey("title_key") && v.getAsString("title") != null) {
			v.put("title_key", v.getAsString("title").toLowerCase());
		}
		if (!v.containsKey("_size") && file != null) {
			v.put("_size", file.length());
		}
		if (!v.containsKey("_display_name") && file != null) {
			v.put("_display_name", file.getName());
		}
		return db.insert(TABLE, null, v);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/** Opens the row's file (_data), as the system provider does for players and ringtones. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (MATCHER.match(uri) != AUDIO_ID || !c.moveToFirst() || c.getString(0) == null) {
				throw new FileNotFoundException("No file for " + uri);
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			c.close();
		}
	}
}
