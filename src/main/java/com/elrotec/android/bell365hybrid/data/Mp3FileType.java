package com.elrotec.android.bell365hybrid.data;

/**
 * Mp3 파일 타입 구분 인터페이스
 * DOWNLOAD_FILE = 다운로드 파일
 * PREVIEW_PLAY_FILE = 미리 듣기 파일
 * 
 *
 */
public interface Mp3FileType {
	// 사운드 다운로드 및 플레이 한 항목 database type구분 key
	public static final String DOWNLOAD_FILE = "D";
	// 미리듣기 DB 값 에서 구분 용도
	public static final String PREVIEW_PLAY_FILE = "P";
}
