/*
 * Holds one MP3 item's metadata, such as singer, byte size and file name, and builds the URL used
 * to preview or download it. type and settingType are both fixed at 3 with no setters. setContext
 * must be called first, otherwise getMediaLocationQueryUrl returns an empty string.
 */
package com.elrotec.android.bell365hybrid.data;

import android.content.Context;

import com.elrotec.android.bell365hybrid.R;

/**
 * Mp3 음원 정보 클래스
 *
 */
public class Mp3Info implements SoundInfo {
	private int type = 3;

	private String soundId;
	private String title;
	private String singer; // 가수명
	/**
	 * Stored as an int, so sizes above Integer.MAX_VALUE, about 2 GB, cannot be represented.
	 */
	private int fileSize; // 파일 사이즈 (bytes)
	private String fileName; // 파일명
	private String fileType; // 다운로드/미리 듣기 구분 (Mp3FileType)
	private String savedFilePath;
	private String downloadUrl;
	private int settingType = 3;

	private Context context; // for Resource
	private String giftId;

	private String servicePath;

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public String getSavedFilePath() {
		return savedFilePath;
	}
	@Override
	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}

	@Override
	public int getSettingType() {
		return settingType;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}
	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String getSoundId() {
		return soundId;
	}
	@Override
	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Fills itemId into the url_mp3_preview_n_download format resource; returns an empty string,
	 * not null, when no Context has been set.
	 */
	@Override
	public String getMediaLocationQueryUrl(String itemId) {
		// context 가 없으면 빈 문자열
		if(context == null) {
			return "";
		}
		// 미디어 ID 지정
		return String.format(context.getString(R.string.url_mp3_preview_n_download), itemId);
	}

	@Override
	public int getType() {
		return type;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public String getGiftId() {
		return giftId;
	}
	@Override
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	@Override
	public String getServicePath() {
		return this.servicePath;
	}
	@Override
	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
}
