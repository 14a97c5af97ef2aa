/*
 * Reads telephony and package details, turning every failure into a null, empty or zero result
 * instead of an exception.
 */
package com.elrotec.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class AndroidUtil {
	private static final String TAG = "[AndroidUtil]";

	/**
	 * 단말 전화번호 (없거나 읽을 수 없으면 null)
	 */
	public static String getPhoneNum(Context context) {
		try {
			// Any failure, such as a SecurityException when the phone-state permission is missing,
			// returns null; getLine1Number can also return null or an empty string by itself.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			LogPrintUtil.d(TAG, "getPhoneNum error : " + e.getMessage());
			return null;
		}
	}

	/**
	 * 단말 디바이스 ID (없거나 읽을 수 없으면 null)
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			LogPrintUtil.d(TAG, "getDeviceId error : " + e.getMessage());
			return null;
		}
	}

	/**
	 * 앱 버전 이름 (versionName)
	 */
	public static String getPackageVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed lookup and a missing versionName both yield an empty string, so callers never
		// get null.
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/**
	 * 앱 버전 코드 (versionCode)
	 */
	public static int getPackageVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed lookup yields 0.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for basic package info only, which already includes versionName and
			// versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			LogPrintUtil.d(TAG, "getPackageInfo error : " + e.getMessage());
			return null;
		}
	}
}
