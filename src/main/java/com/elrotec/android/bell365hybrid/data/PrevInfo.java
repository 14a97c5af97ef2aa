/*
 * Holds the data for one preview item: title, comment, image, singer, listen/bell/ring/mp3 URLs
 * with their status strings, a result, a pop-up type and a saved file path. Callers fill fields
 * one at a time through the setters, and no setter checks any other field. A Context set through
 * setContext lets the two query-URL methods build request URLs from string resources.
 */
package com.elrotec.android.bell365hybrid.data;

import android.content.Context;

import com.elrotec.android.bell365hybrid.R;

import java.net.URLEncoder;

/**
 * new preview에서 정보 입수경로로 사용하는 클래스
 */
public class PrevInfo {
	private String title;
	private String result_comment;
	private String image;
	private String singer;
	private String listenURL;
	private String bellURL;
	private String ringURL;
	private String mp3URL;
	private String savedFilePath;
	

	private String bellstat;
	private String ringstat;
	private String mp3stat;
	private String result;
	/**
	 * Starts as "Y" instead of null, so getPopupType returns "Y" until setPopupType is called.
	 */
	private String popupType = "Y";



	private String servicePath;
	/**
	 * Both query-URL builders need this to read their format resources, and while it is null they
	 * return an empty string.
	 */
	private Context context;


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A null title is replaced by a fixed default, so getTitle returns null only if setTitle
		// has never been called.
		if(title == null){
			title = "\uBCA8365";
		}
		
		this.title = title;
	}

	public String getResult_comment() {
		return result_comment;
	}

	public void setResult_comment(String result_comment) {
		this.result_comment = result_comment;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getListenURL() {
		return listenURL;
	}

	public void setListenURL(String listenURL) {
		this.listenURL = listenURL;
	}

	public String getBellstat() {
		return bellstat;
	}

	public void setBellstat(String bellstat) {
		this.bellstat = bellstat;
	}

	public String getBellURL() {
		return bellURL;
	}

	public void setBellURL(String bellURL) {
		this.bellURL = bellURL;
	}

	public String getRingstat() {
		return ringstat;
	}

	public void setRingstat(String ringstat) {
		this.ringstat = ringstat;
	}

	public String getRingURL() {
		return ringURL;
	}

	public void setRingURL(String ringURL) {
		this.ringURL = ringURL;
	}

	public String getMp3stat() {
		return mp3stat;
	}

	public void setMp3stat(String mp3stat) {
		this.mp3stat = mp3stat;
	}

	public String getMp3URL() {
		return mp3URL;
	}

	public void setMp3URL(String url) {
		mp3URL = url;
	}

	public String getSavedFilePath() {
		return savedFilePath;
	}

	public void setSavedFilePath(String path) {
		savedFilePath = path;
	}
	
	/**
	 * Formats the url_new_preview_bellmp3 resource with the encoded argument, not the title field.
	 * URLEncoder.encode turns spaces into '+', so "a b" becomes "a+b".
	 */
	public String getMediaLocationQueryUrl(String title) {
		if(context == null){
			return "";
		}
		
		return String.format(context.getString(R.string.url_new_preview_bellmp3), URLEncoder.encode(title));
	}
	
	/**
	 * Works like getMediaLocationQueryUrl but formats the notification URL resource instead.
	 */
	public String getNotiMediaLocationQueryUrl(String title) {
		if(context == null){
			return "";
		}
		
		return String.format(context.getString(R.string.url_new_preview_notification), URLEncoder.encode(title));
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPopupType() {
		return popupType;
	}

	public void setPopupType(String popupType) {
		this.popupType = popupType;
	}

	private String title2;

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

}
