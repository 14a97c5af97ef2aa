package com.elrotec.android.bell365hybrid.util;

import android.content.Context;

import com.elrotec.android.bell365hybrid.Bell365HybridApp;
import com.elrotec.android.util.AndroidUtil;

/**
 * Exposes device identifiers to callers. Each getter returns an empty string instead of null.
 */
public class AndroidBridge {
	private static final String TAG = "[AndroidBridge]";
	private Context context;

	/**
	 * 기본 생성자
	 * */
	public AndroidBridge(Context context) {
		setContext(context);
	}

	/**
	 * Get Phone Number
	 * 단말 전화번호 요청
	 * @return
	 */
	public String getPhoneNum(){
		String num = AndroidUtil.getPhoneNum(getContext());
		// A null number from AndroidUtil becomes "", so callers never receive null.
		if(num == null) {
			num = "";
		}
		return num;		
	}

	/**
	 * 암호화한 전화번호 (URL 인코딩은 항상 적용됨)
	 * @param urlEncode 
	 * @return
	 */
	public String getEncryptPhoneNumber(boolean urlEncode) {
		// The application object must be a Bell365HybridApp. The cast sits outside the try, so a
		// mismatch throws.
		Bell365HybridApp app = (Bell365HybridApp) getContext().getApplicationContext();
		String phoneNumber = "";
		// Any failure while encrypting yields "" instead of an exception.
		try {
			phoneNumber = app.getPhoneInfo().getEncryptedPhoneNumber(true);
		} catch (Exception e) {}
		
		return phoneNumber;
	}

	/**
	 * 암호화한 디바이스 ID (URL 인코딩은 항상 적용됨)
	 * @param urlEncode
	 * @return
	 */
	public String getEncryptDeviceId(boolean urlEncode) {
		Bell365HybridApp app = (Bell365HybridApp) getContext().getApplicationContext();
		String deviceId = "";
		try {
			deviceId = app.getPhoneInfo().getEncryptedDeviceId(true);
		} catch (Exception e) {}
		return deviceId;
	}

	/**
	 * 단말 디바이스 ID 요청
	 * @return
	 */
	public String getDeviceId(){
		String id = AndroidUtil.getDeviceId(getContext());
		if(id == null) {
			id = "";
		}
		return id;		
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
}
