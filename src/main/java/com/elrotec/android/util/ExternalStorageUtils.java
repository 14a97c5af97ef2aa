/*
 * Checks that external storage is mounted and has at least the requested usable bytes; a request
 * of zero or less passes whenever storage is mounted.
 */
package com.elrotec.android.util;

import android.os.Environment;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class ExternalStorageUtils {
	private static final String TAG = "[ExternalStorageUtils]";

	/**
	 * 외장 메모리가 마운트되어 있고 남은 공간이 bytes 이상이면 true
	 */
	public static boolean isAvaliableDownloadFile(long bytes) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			LogPrintUtil.d(TAG, "external storage not mounted");
			return false;
		}
		long free = Environment.getExternalStorageDirectory().getUsableSpace();
		LogPrintUtil.d(TAG, "free : " + free + ", need : " + bytes);
		return free >= bytes;
	}
}
