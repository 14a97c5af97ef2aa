package com.elrotec.android.bell365hybrid.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Update Popup 보였는지 여부를 저장 
 *
 */
public class UpdatePopupSetting {
	
	private static final String UPDATE_POPUP_PREFERENCE_NAME = "update_popup_pref";
	private static final String UPDATE_POPUP_KEY_NAME = "update_popup_date";
	
	private Context context;
	
	
	public UpdatePopupSetting(Context context) {
		setContext(context);
	}
	
	/**
	 * popup을 보여주었음을 flag로 저장한다 (같은 값이 저장되어 있으면 다시 보여지지 않도록 한다)
	 */
	public void setUpdatePopupFlag(String serverVersionTxt){
		// A null context or null version text silently skips saving, so the popup may show again.
		if(getContext() != null && serverVersionTxt != null){
			SharedPreferences pref = getContext().getSharedPreferences(UPDATE_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(UPDATE_POPUP_KEY_NAME, serverVersionTxt);
			// commit() writes synchronously, so a check right after this call sees the new value.
			editor.commit();
		}
	}
	
	/**
	 * 되어있는 플래그가 같으면 true, 다르면 false반환
	 * 
	 * @param serverVersionTxt  서버에서 내려오는 값
	 * @return   true: 이미 보여졌음, 보여주면 안됨, false: 처음 보여지는것, 보여주어야 함
	 */
	public boolean existUpdatePopupDate(String serverVersionTxt){
		
		boolean isExist = false;
		
		if(getContext() != null && serverVersionTxt != null){
			SharedPreferences pref = getContext().getSharedPreferences(UPDATE_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE);
			// An empty default means nothing saved never matches a non-empty server value; null
			// input always yields false.
			String oldServerVersionTxt = pref.getString(UPDATE_POPUP_KEY_NAME, "");
			isExist = serverVersionTxt.equals(oldServerVersionTxt);
		}

		return isExist;
	}
	
	/**
	 * 보여진 버전명을 반환한다
	 * @return 저장된 값, 없으면 빈 문자열
	 */
	public String getShowedPopupDate(){
		// Unlike the other methods this one does not guard a null context and would throw.
		SharedPreferences pref = getContext().getSharedPreferences(UPDATE_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return pref.getString(UPDATE_POPUP_KEY_NAME, "");
	}
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

}
