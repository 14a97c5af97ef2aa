/*
 * Holds one ringtone item's metadata and builds the URL used to look up where its media is
 * downloaded. type is fixed at 1 and settingType at RingtoneManager.TYPE_RINGTONE, and neither has
 * a setter. setContext must be called before getMediaLocationQueryUrl can return anything but an
 * empty string.
 */
package com.elrotec.android.bell365hybrid.data;

import android.content.Context;
import android.media.RingtoneManager;

import com.elrotec.android.bell365hybrid.R;

/**
 * 벨소리 정보 클래스
 *
 */
public class BellInfo implements SoundInfo {
	private int type = 1;

	private String soundId;
	private String title;
	private String savedFilePath;
	private String downloadUrl;
	private int settingType = RingtoneManager.TYPE_RINGTONE;

	private String sec;

	private Context context; // for Resource
	private String giftId;

	private String servicePath;

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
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
	 * Fills itemId into the url_bell_download_url_query format resource; with no Context there is
	 * no resource to read, so the result is an empty string, not null, and callers should check
	 * for that rather than for null.
	 */
	@Override
	public String getMediaLocationQueryUrl(String itemId) {
		// context 가 없으면 빈 문자열
		if(context == null) {
			return "";
		}
		// 미디어 ID 지정
		return String.format(context.getString(R.string.url_bell_download_url_query), itemId);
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
