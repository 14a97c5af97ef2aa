package com.elrotec.android.bell365hybrid.service;

/**
 * 팝업 관련 서비스 경로 역참조
 *
 * SMS/Service Menu/ My Archive
 */

public class NotiSoundServicePath {
	/**
	 * String keys naming which menu path the notification-sound popup came from.
	 */
	public static final String SMS_CALLBACK = "sms_callback";		// 콜백 콜백 발신번호 추천
	public static final String SERVICE_MENU = "service_menu";		// 콜백 베플 콜백 사운드 (서비스 메뉴 화면)
	public static final String MY_ARCHIVE   = "my_archive";			// My Archive 메뉴 (콜박스 알림음)
}
