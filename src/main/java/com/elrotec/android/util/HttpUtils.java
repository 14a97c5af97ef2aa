/*
 * Probes a URL and returns true only when it answers HTTP 200; any other status, timeout or
 * exception gives false, and the connection is disconnected in every case.
 */
package com.elrotec.android.util;

import java.net.HttpURLConnection;
import java.net.URL;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class HttpUtils {
	private static final String TAG = "[HttpUtils]";

	/**
	 * url이 200으로 응답하면 true, 그 밖의 응답이나 오류는 false
	 */
	public static boolean exists(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits keep an unresponsive host from blocking the
			// caller indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			LogPrintUtil.d(TAG, url + " : " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			LogPrintUtil.d(TAG, "exists error : " + url + " : " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
