/*
 * Encrypts the device ID or phone number read through AndroidUtil with the given StringEncrypter,
 * and can URL-encode the result as UTF-8 for use in a query string.
 */
package com.elrotec.android.util;

import java.net.URLEncoder;

import android.content.Context;

import com.elrotec.android.security.StringEncrypter;

/**
 * 단말 정보(디바이스 ID, 전화번호)를 암호화해서 돌려준다.
 */
public class PhoneInfo {
	private Context context;
	private StringEncrypter encrypter;

	public PhoneInfo(Context context, StringEncrypter encrypter) {
		this.context = context;
		this.encrypter = encrypter;
	}

	public String getEncryptedDeviceId(boolean urlEncode) throws Exception {
		return encrypt(AndroidUtil.getDeviceId(context), urlEncode);
	}

	public String getEncryptedPhoneNumber(boolean urlEncode) throws Exception {
		return encrypt(AndroidUtil.getPhoneNum(context), urlEncode);
	}

	private String encrypt(String value, boolean urlEncode) throws Exception {
		// A missing value becomes an empty string, returned without encryption or URL encoding.
		if (value == null) {
			return "";
		}
		String encrypted = encrypter.encrypt(value);
		return urlEncode ? URLEncoder.encode(encrypted, "UTF-8") : encrypted;
	}
}
