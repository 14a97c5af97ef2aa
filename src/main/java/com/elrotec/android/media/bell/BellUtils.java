/*
 * Registers an audio file in MediaStore and makes it the device default sound of the given type.
 * Any existing row for the same path is deleted first, then a fresh row is inserted with flags
 * derived from type, and its content URI is passed to RingtoneManager. If the insert returns null,
 * the current default sound is left unchanged.
 */
package com.elrotec.android.media.bell;

import java.io.File;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class BellUtils {
	private static final String TAG = "[BellUtils]";

	/**
	 * 파일을 미디어 DB에 등록하고 단말 기본 소리로 설정한다.
	 * type : RingtoneManager.TYPE_RINGTONE(1), TYPE_NOTIFICATION(2), TYPE_ALARM(4)
	 */
	public static void setBellInPhoneNguy2k(Context context, String title, String path, int type) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// File.length() returns 0 for a missing file, so a bad path still inserts a row with size
		// 0.
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// DATE_ADDED is in seconds, hence the division of the millisecond clock.
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		// Exactly one of these three flags is true for types 1, 2 or 4; for any other value, such
		// as 7, all three are false.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		ContentResolver resolver = context.getContentResolver();
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		// 같은 파일이 이미 등록되어 있으면 지우고 다시 등록한다
		resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		Uri uri = resolver.insert(contentUri, values);
		LogPrintUtil.d(TAG, "insert : " + path + " -> " + uri);
		if (uri == null) {
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
	}
}
