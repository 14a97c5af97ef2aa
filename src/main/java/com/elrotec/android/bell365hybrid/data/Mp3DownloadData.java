/*
 * A serializable value holder for one MP3 download entry. Its constructor takes the same values
 * that Mp3DownloadListDBClass.createDownloadList stores, plus a row index, and its setters let
 * each value change afterwards.
 */
package com.elrotec.android.bell365hybrid.data;

import java.io.Serializable;

/**
 * Mp3 다운로드 파일 데이터 정보 클래스
 * 
 *
 */
public class Mp3DownloadData implements Serializable {

	/**
	 * A fixed serial version means that serialized instances still read after the fields change,
	 * unless the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;


	private int mp3Id;

	private String title;

	private String singer; // 가수명

	/**
	 * Held as an int, so sizes are limited to Integer.MAX_VALUE.
	 */
	private int fileSize; // 파일 사이즈

	private String fileName; // 파일명

	/**
	 * Both the initializer and the constructor set "E". Only setFileType changes it, and "E" is
	 * neither of the Mp3FileType codes "D" and "P".
	 */
	private String fileType = "E"; // 사운드 다운로드/미리 듣기 구분

	private String mp3UrlPath;

	private int dbIndex;



	public Mp3DownloadData(int dbIndex, int con_index, String con_title, String singer, int file_size, String file_name,
			String mp_url_path) {
		this.dbIndex = dbIndex;
		this.mp3Id = con_index;
		this.title = con_title;
		this.singer = singer;
		this.fileSize = file_size;
		this.fileName = file_name;
		this.fileType = "E";
		this.mp3UrlPath = mp_url_path;
	}


	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}


	public void setMp3Id(int mp3Id) {
		this.mp3Id = mp3Id;
	}
	public int getMp3Id() {
		return this.mp3Id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return this.title;
	}


	public void setMp3UrlPath(String mp3UrlPath) {
		this.mp3UrlPath = mp3UrlPath;
	}
	public String getMp3UrlPath() {
		return this.mp3UrlPath;
	}

	public void setDbIndex(int dbIndex) {
		this.dbIndex = dbIndex;
	}
	public int getDbIndex() {
		return this.dbIndex;
	}

}
