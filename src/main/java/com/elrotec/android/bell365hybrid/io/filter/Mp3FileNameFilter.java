/*
 * Accepts only file names ending in .mp3, in any letter case, and logs each name it checks.
 */
package com.elrotec.android.bell365hybrid.io.filter;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <pre>
 * 파일명으로 필터
 * 	.mp3
 * </pre>
 */
public class Mp3FileNameFilter implements FilenameFilter{
	private final static String TAG = "[Mp3FileNameFilter]";
	
	@Override
	public boolean accept(File dir, String filename) {
		LogPrintUtil.d(TAG, "accept : "+filename);
		// For example, song.MP3 passes but song.mp3.tmp does not.
		return filename.toLowerCase().endsWith(".mp3");
	}

}
