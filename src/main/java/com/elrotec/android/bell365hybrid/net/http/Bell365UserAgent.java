/*
 * Appends semicolon-separated key=value pairs for market, appflag, app_version, device_id and ctn
 * to the given agent, in that fixed order. For example, "UA" with market "m" begins
 * "UA;market=m;appflag=".
 */
package com.elrotec.android.bell365hybrid.net.http;

public class Bell365UserAgent {
	public static String getUserAgent(String originUserAgent , String market, String appFlag, String appVersion, String deviceId , String ctn)
	{
		StringBuffer userStringBuffer = new StringBuffer(originUserAgent);
		userStringBuffer.append(";" + "market=" + market);
		userStringBuffer.append(";" + "appflag=" + appFlag);
		userStringBuffer.append(";" + "app_version=" + appVersion);
		userStringBuffer.append(";" + "device_id=" + deviceId);
		userStringBuffer.append(";" + "ctn=" + ctn);
		return userStringBuffer.toString();
	}
}
