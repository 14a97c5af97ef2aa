/*
 * Wraps an Apache DefaultHttpClient so every request sent through it carries the User-Agent given
 * to newInstance; each instance builds its own client.
 */
package com.elrotec.android.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * 지정한 User-Agent를 보내는 HttpClient
 */
public class AndroidHttpClient {
	private DefaultHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
