package com.elrotec.android.bell365hybrid.service;

/**
 * MP3 다운로드 상태값
 *
 */
public interface MultiDownloadMp3State {
	// 대기 상태 (초기상태)
	public static final String DOWNLOAD_READY = "A";
	
	// 다운로드 상태
	public static final String DOWNLOAD_ING = "D";
	
	// 다운로드 일시 정지 상태
	public static final String DOWNLOAD_RESUME = "P";
	
	//  다운로드 완료 상태
	public static final String DOWNLOAD_COMPLETE = "X";
	
	//  신규 다운로드 시작 상태
	public static final String DOWNLOAD_NEW_START = "E";
	
	//  파일 크기 오류 상태
	public static final String DOWNLOAD_FILESIZE_ERROR = "R";
}
