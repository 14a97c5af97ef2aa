/*
 * Callbacks for reporting MP3 download work to a UI: list setup and refresh, per-item progress,
 * loading progress start and end, storage problems, and overall success, failure or completion.
 */
package com.elrotec.android.bell365hybrid.service;

import com.elrotec.android.bell365hybrid.data.Mp3DownloadData;

import java.util.ArrayList;

public interface MultiDownloaderServiceListner {
	public void downloadUIInit(ArrayList<Mp3DownloadData> arrDownloadMp3Data);
	public void downloadStateInit(long curLength, int initDownloadPercent, Mp3DownloadData downloadMp3Data);
	public void downloadUIRefresh(ArrayList<Mp3DownloadData> data);
	public void downloadStateUpdate(long curProgress, int curDownloadPercent, Mp3DownloadData data);
	public void downloadComplete();
	public void startLoadingProgress();
	public void endLoadingProgress();
	public void notStorage();
	public void notEnoughStorage();
	public void downloadFail();
	public void downloadSuccess();
}
