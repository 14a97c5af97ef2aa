/*
 * Two single-letter string constants that name pop-up type codes.
 */
package com.elrotec.android.bell365hybrid.data;

/*
POPUP_TYPE[P:사전프리뷰 버전, A:신버전(RefreshPop)]
*/
public class VersionPopupSetting {
	public static final String PRE_VERSION = "P";
	public static final String ALL = "A";
}
