/*
 * Holds the external storage root path, read once when the class loads.
 */
package com.elrotec.android.bell365hybrid.data;

import android.os.Environment;

public class SaveForderData {
	
	/**
	 * 외부 메모리 디렉토리 경로
	 */
	public static String EXTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
