/*
 * Message what codes DownloadMediaPlayer sends for download and playback stages.
 */
package com.elrotec.android.bell365hybrid.media;

public interface PlayerState {
	int SONG_DOWNLOAD_START = 0;
	int SONG_DOWNLOAD_END = 1;
	int SONG_PLAY_START = 2;
	int SONG_PLAY_COMPLETE = 3;
}
