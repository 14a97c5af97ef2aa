/*
 * Two int markers for whether an MP3 download is in progress (100) or not (200).
 */
package com.elrotec.android.bell365hybrid.media.mp3;

public interface CurrentDownloadMp3State {
	public static final int DOWNLOADING = 100;
	public static final int NO_DOWNLOADING = 200; 
}
