/*
 * Stand-in for the T store in-app billing plug-in's com.skplanet.dodo.IapResponse, written for this
 * project (the plug-in is not served). It holds the body of a payment answer as text.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {

	private final byte[] content;

	IapResponse(String content) {
		this.content = content.getBytes(StandardCharsets.UTF_8);
	}

	public int getContentLength() {
		return content.length;
	}

	public String getContentToString() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
