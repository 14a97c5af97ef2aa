/*
 * Contract for a downloadable sound: paired accessors for title, sound id, gift id, service path,
 * download URL and saved file path, plus an id-based query URL and two integer type codes.
 */
package com.elrotec.android.bell365hybrid.data;

public interface SoundInfo {
	
	public String getTitle();
	public void setTitle(String title);
	
	public String getSoundId();
	public void setSoundId(String soundId);
	
	public String getGiftId();
	public void setGiftId(String giftId);
	
	public String getServicePath();
	public void setServicePath(String servicePath);
	
	public String getDownloadUrl();
	public void setDownloadUrl(String url);
	
	public String getSavedFilePath();
	public void setSavedFilePath(String path);
	
	public String getMediaLocationQueryUrl(String id);
	
	public int getType();
	
	public int getSettingType();
	
}
