/*
 * Implements SoundInfo for a notification sound. It keeps its own download, path, gift and service
 * values and delegates the sound id and title to an embedded NotiSoundData. The media query URL
 * depends on a Context set through setContext. Without one, getMediaLocationQueryUrl returns an
 * empty string.
 */
package com.elrotec.android.bell365hybrid.data;

import android.content.Context;
import android.media.RingtoneManager;

import com.elrotec.android.bell365hybrid.R;

/**
 * 알림음 정보 클래스 
 *
 */
public class NotiSoundInfo implements SoundInfo {
	/**
	 * Fixed at 2 with no setter, so getType always returns 2 for this class.
	 */
	private int type = 2;

	/**
	 * Starts non-null. After setNotiSoundData(null), getSoundId and getTitle return "" and
	 * setSoundId and setTitle do nothing.
	 */
	private NotiSoundData notiSoundData = new NotiSoundData();

	private String savedFilePath; 
	private String downloadUrl;
	/**
	 * Defaults to the notification ringtone type until setSettingType changes it.
	 */
	private int settingType = RingtoneManager.TYPE_NOTIFICATION;   

	private String sec;

	private Context context; // for Resource  
	/**
	 * Kept apart from NotiSoundData's giftId and stored as given, without trimming.
	 */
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

	public NotiSoundData getNotiSoundData() {
		return notiSoundData;
	}
	public void setNotiSoundData(NotiSoundData notiSoundData) {
		this.notiSoundData = notiSoundData;
	}

	@Override
	public int getSettingType() {
		return settingType;
	}

	public void setSettingType(int settingType) {
		this.settingType = settingType;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}
 
	@Override
	public String getSoundId() {
		return notiSoundData != null ? notiSoundData.getItemId() : "";
	}
	@Override
	public String getTitle() {
		return notiSoundData != null ? notiSoundData.getName() : "";
	} 
	@Override
	public String getMediaLocationQueryUrl(String itemId) {
		// Without a Context this returns "" instead of throwing. Otherwise it formats the
		// url_noti_download_url_query string resource with itemId as its argument.
		if(context == null) {
			return "";
		} 
		// 미디어 ID 지정   
		return String.format(context.getString(R.string.url_noti_download_url_query), itemId);
	}

	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;		
	}
 
	@Override
	public void setSoundId(String soundId) {
		if(notiSoundData != null) {
			notiSoundData.setItemId(soundId);
		}
	}
	@Override
	public void setTitle(String title) {
		if(notiSoundData != null) {
			notiSoundData.setName(title);
		}  
	}
	@Override
	public int getType() {
		return type;
	}
 
	public Context getContext() {
		return context;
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
