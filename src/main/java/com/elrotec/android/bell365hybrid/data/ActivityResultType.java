package com.elrotec.android.bell365hybrid.data;

/**
 * Activity 간 requestCode, responseCode 정보 정의 클래스
 *
 */
public class ActivityResultType {
	/**
	 * Request codes for activities started from Main; each has its own cancel result code.
	 */
	public static final int ACTIVITY_SETTING = 9101; // Main -> setting
	public static final int ACTIVITY_SETTING_CANCEL = 9998;
	
	public static final int ACTIVITY_DOWNLOADER = 9202; // Main -> downloader
	public static final int ACTIVITY_DOWNLOADER_CANCEL = 9999;
	
	/**
	 * Intent extra key that carries the menu key chosen in a child activity.
	 */
	public static final String ACTIVITY_MENUKEY_COLUMN = "menuKey";
	
	public static final String ACTIVITY_SERVICE_STARTED = "serviceStart";
	
	// ACTIVITY_SETTING BACKPRESS or MENU KEY PARAM
	public static final int ACTIVITY_SETTING_MENU_PARAM_HOME = 9400;
	public static final int ACTIVITY_SETTING_MENU_PARAM_SEARCH = 9401;
	public static final int ACTIVITY_SETTING_MENU_PARAM_MYBAG = 9402;
	
	// ACTIVITY_DOWNLOADER BACKPRESS or MENU KEY PARAM
	public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_HOME = 9500;
	public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH = 9501;
	public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG = 9502;
	public static final int ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING = 9503;
	
	// DOWNLOADER ACTIVITY INNER 전용
	public static final int ACTIVITY_DOWNLOADER_REQUEST_RETURNURL = 9504;
	
	// MAIN ACTIVITY BROADCAST를 위한 값 설정
	public static final String SEND_BROADCAST_MAIN_ACTIVITY = "com.elrotec.android.bell365hybrid.Bell365HybridMain";	 

}
