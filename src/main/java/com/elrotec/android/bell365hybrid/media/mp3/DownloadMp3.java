/*
 * Eagerly created singleton reached only through getInstance, offering one entry point that takes
 * a context and an Mp3Info to start an MP3 download.
 */
package com.elrotec.android.bell365hybrid.media.mp3;

import android.content.Context;

import com.elrotec.android.bell365hybrid.data.Mp3Info;

public class DownloadMp3 {
	private static DownloadMp3 downloadMp3 = new DownloadMp3();
	private DownloadMp3() {
		;
	}
	
	public static DownloadMp3 getInstance() {
		return downloadMp3;
	}
	
	public void startDownload(Context context, Mp3Info mp3Info) {
		;
	}	
}
