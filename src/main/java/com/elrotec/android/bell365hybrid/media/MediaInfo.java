/*
 * Mutable bean describing one audio file on the device: MediaStore id, title, path, URI,
 * display-formatted size, added date and three int flags for ringtone, notification and alarm.
 * hashCode is not overridden either, so two instances with equal fields still hash and compare as
 * different objects. toString lists every field for logging.
 */
package com.elrotec.android.bell365hybrid.media;

/**
 * 단말기의 미디어 파일(벨소리/알림음/알람/MP3) 정보 클래스
 * equals 는 Object 의 것을 그대로 쓴다 (목록에서 같은 객체를 지우기 위함).
 */
public class MediaInfo {
	private int mediaId; // MediaStore id, MP3 파일은 0
	private String title;
	private String path;
	private String uri;
	private String fileSize; // 예) "1,234k"
	private String addedDate;
	/**
	 * Stored as an int rather than a boolean; the class sets no range, so any int is accepted.
	 */
	private int isRingtone;
	private int isNotification;
	private int isAlarm;

	public int getMediaId() {
		return mediaId;
	}
	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getAddedDate() {
		return addedDate;
	}
	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public int getIsRingtone() {
		return isRingtone;
	}
	public void setIsRingtone(int isRingtone) {
		this.isRingtone = isRingtone;
	}

	public int getIsNotification() {
		return isNotification;
	}
	public void setIsNotification(int isNotification) {
		this.isNotification = isNotification;
	}

	public int getIsAlarm() {
		return isAlarm;
	}
	public void setIsAlarm(int isAlarm) {
		this.isAlarm = isAlarm;
	}

	@Override
	public String toString() {
		return "MediaInfo [mediaId=" + mediaId + ", title=" + title + ", path=" + path + ", uri=" + uri
				+ ", fileSize=" + fileSize + ", addedDate=" + addedDate + ", isRingtone=" + isRingtone
				+ ", isNotification=" + isNotification + ", isAlarm=" + isAlarm + "]";
	}
}
