/*
 * Keeps a URL and its parsed Uri so query values can be read by key. Until setUrl is called,
 * getQueryParameter returns an empty string.
 */
package com.elrotec.android.bell365hybrid.net.http;

import android.net.Uri;

public class Bell365QueryParameterUtil {
	private Uri uri = null;
	private String url;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		uri = Uri.parse(url);
	}

	public Bell365QueryParameterUtil() {
	}
	
	/**
	 * Once a URL is set, a missing key yields Uri.getQueryParameter's null rather than "".
	 */
	public String getQueryParameter( String key ) {
		String value;
		value = "";
		if( uri != null  )
		{
			value = uri.getQueryParameter(key) ;
		}
		return value;
	}
}
