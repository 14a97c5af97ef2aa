/*
 * Carries a parsed version-check reply: result code, app version, market, version code, update
 * flag and message, URLs, view count, pop-up settings and end-pop-up fields. fromJson builds an
 * instance from a JSONObject, and the accessors expose each field as the stored string. Any parse
 * failure is absorbed, so callers get a partly filled object instead of an exception.
 */
package com.elrotec.android.bell365hybrid.data.response;

import org.json.JSONObject;

public class VersionQueryResponse {

	/**
	 * Stays -1 when the JSON is null or its "result" key is missing or not numeric, because the
	 * constructor leaves this default in place.
	 */
	private int result = -1;
	private String appsVersion;
	private String market;
	private String versionCode;
	private String updateYn;
	private String versionMsg;
	private String url;
	private String viewCnt;

	private String popSet;
	private String updateMsg;
	private String newUrl;

	private String endPopupYn;
	private String endPopupLimitYn;
	private String endPopupMessage;
	private String endPopupUrl;
	private String endPopupWebviewUrl;


	/**
	 * Reads the keys in a fixed order and stops at the first missing or mistyped one. That field
	 * and every later one stay null, while earlier fields keep their values. For example, if
	 * "pop_set" is missing, the fields through viewCnt are filled and popSet through
	 * endPopupWebviewUrl stay null.
	 */
	public static VersionQueryResponse fromJson(JSONObject json) {
		VersionQueryResponse res = new VersionQueryResponse();

		try {

			// This key is read first, so failing here leaves every field at its default. getInt
			// also accepts a numeric string such as "1".
			res.result = json.getInt("result");
			res.appsVersion = json.getString("apps_version");
			res.market = json.getString("market");
			res.versionCode = json.getString("version_code");
			// On Android, getString coerces values that are not strings, so a numeric field such
			// as view_cnt sent as 3 is stored as "3".
			res.updateYn = json.getString("update_yn");

			res.versionMsg = json.getString("version_msg");
			res.url = json.getString("url");
			res.viewCnt = json.getString("view_cnt");

			res.popSet = json.getString("pop_set");
			res.updateMsg = json.getString("update_msg");
			res.newUrl = json.getString("new_url");

			// The end-pop-up fields are filled through their setters, which only assign, so the
			// effect is the same as the direct assignments above.
			res.setEndPopupYn(json.getString("EPOP_use"));
			res.setEndPopupLimitYn(json.getString("EPOP_limit"));
			res.setEndPopupMessage(json.getString("EPOP_msg"));
			res.setEndPopupUrl(json.getString("EPOP_url"));
			res.setEndPopupWebviewUrl(json.getString("EPOP_Butt_url"));

		} catch(Exception e) {

		}

		return res;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getAppsVersion() {
		return appsVersion;
	}

	public void setAppsVersion(String appsVersion) {
		this.appsVersion = appsVersion;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateYn() {
		return updateYn;
	}

	public void setUpdateYn(String updateYn) {
		this.updateYn = updateYn;
	}

	public String getVersionMsg() {
		return versionMsg;
	}

	public void setVersionMsg(String versionMsg) {
		this.versionMsg = versionMsg;
	}
	public String getViewCnt() {
		return viewCnt;
	}

	public void setViewCnt(String viewCnt) {
		this.viewCnt = viewCnt;
	}

	public String getPopSet() {
		return popSet;
	}

	public void setPopSet(String popSet) {
		this.popSet = popSet;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public void setEndPopupYn(String endPopupYn) {
		this.endPopupYn = endPopupYn;
	}

	public String getEndPopupYn() {
		return endPopupYn;
	}

	public void setEndPopupLimitYn(String endPopupLimitYn) {
		this.endPopupLimitYn = endPopupLimitYn;
	}

	public String getEndPopupLimitYn() {
		return endPopupLimitYn;
	}

	public void setEndPopupMessage(String endPopupMessage) {
		this.endPopupMessage = endPopupMessage;
	}

	public String getEndPopupMessage() {
		return endPopupMessage;
	}
	
	public void setEndPopupUrl(String url)
	{
		endPopupUrl = url;
	}
	
	public String getEndPopupUrl()
	{
		return endPopupUrl;
	}
	
	public void setEndPopupWebviewUrl(String url)
	{
		endPopupWebviewUrl = url;
	}
	
	public String getEndPopupWebviewUrl()
	{
		return endPopupWebviewUrl;
	}
}
