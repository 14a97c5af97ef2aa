package com.elrotec.android.bell365hybrid.gcm.util;

import static com.elrotec.android.bell365hybrid.gcm.util.CommonUtilities.SERVER_URL;

import android.content.Context;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GCM 등록 id 를 서버에 등록/해제하는 클래스
 */
public final class ServerUtilities {
	private static final String TAG = "[ServerUtilities]";

	/**
	 * 단말기를 서버에 등록한다. 성공하면 GCMRegistrar 에 서버 등록 상태를 기록한다.
	 * @param encPhone 암호화 후 URL 인코딩된 전화번호 (다시 인코딩하지 않고 그대로 전송)
	 * @return 서버 등록 성공 여부
	 */
	public static boolean register(Context context, String regId, String deviceId, String market, String encPhone) {
		LogPrintUtil.i(TAG, "registering device (regId = " + regId + ")");
		String serverUrl = SERVER_URL + "/register";
		// LinkedHashMap keeps insertion order, so the body reads regId, deviceId, market,
		// phoneNum.
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			params.put("regId", encode(regId));
			params.put("deviceId", encode(deviceId));
			params.put("market", encode(market));
			// encPhone is sent exactly as given. Encoding it again would turn each "%" into "%25",
			// for example "%2B" into "%252B". A null value is sent as an empty value.
			params.put("phoneNum", encPhone == null ? "" : encPhone);
			// post throws on any status other than 200, so the registered flag is set only after a
			// 200 response.
			post(serverUrl, params);
			// This records the registration in GCMRegistrar only after the server has accepted it.
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, "서버 등록 완료");
			return true;
		} catch (IOException e) {
			LogPrintUtil.e(TAG, "서버 등록 실패 : " + e.getMessage());
		}
		return false;
	}

	/**
	 * 단말기의 서버 등록을 해제한다. 성공하면 GCMRegistrar 의 서버 등록 상태를 해제한다.
	 */
	public static void unregister(Context context, String regId, String deviceId, String market) {
		LogPrintUtil.i(TAG, "unregistering device (regId = " + regId + ")");
		String serverUrl = SERVER_URL + "/unregister";
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			params.put("regId", encode(regId));
			params.put("deviceId", encode(deviceId));
			params.put("market", encode(market));
			post(serverUrl, params);
			// This clears the registered flag only when the server returns 200.
			GCMRegistrar.setRegisteredOnServer(context, false);
			CommonUtilities.displayMessage(context, "서버 등록 해제 완료");
		} catch (IOException e) {
			// 해제에 실패해도 서버 등록 상태는 그대로 둔다.
			LogPrintUtil.e(TAG, "서버 등록 해제 실패 : " + e.getMessage());
		}
	}

	private static String encode(String value) throws IOException {
		// A null value becomes an empty value rather than "null". URLEncoder also turns a space
		// into "+".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * 파라미터를 form 형식으로 POST 한다. 값은 인코딩된 상태로 받아 그대로 붙인다.
	 * @throws IOException 연결 실패 또는 HTTP 200 이 아닌 응답
	 */
	private static void post(String endpoint, Map<String, String> params) throws IOException {
		URL url = new URL(endpoint);
		StringBuilder bodyBuilder = new StringBuilder();
		for(Map.Entry<String, String> param : params.entrySet()) {
			// "&" is added only between pairs, for example "regId=a&deviceId=b".
			if(bodyBuilder.length() > 0) {
				bodyBuilder.append('&');
			}
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
		}
		String body = bodyBuilder.toString();
		LogPrintUtil.d(TAG, "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes("UTF-8");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The length is the UTF-8 byte count, not the String length. A mismatch breaks the
			// fixed-length stream.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			// The body must be fully written before getResponseCode, which completes the request
			// and waits for the status.
			out.close();
			int status = conn.getResponseCode();
			if(status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// Runs on every path, including the exception thrown for a status other than 200.
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
}
