package com.elrotec.android.bell365hybrid.media.mp3;

/**
 * Int codes for the starting state of an mp3 download, from 0 to 3.
 */
public interface DownloadMp3InitState {
	public static final int DOWNLOAD_NEW_START = 0;
	public static final int DOWNLOAD_RESUME = 1;	
	public static final int DOWNLOAD_COMPLETE = 2;
	/**
	 * 이 상태는 전체 파일 사이즈 보다 다운로드 받다 만 데이터가 큰 경우임
	 */
	public static final int DOWNLOAD_FILESIZE_ERROR = 3;
}
