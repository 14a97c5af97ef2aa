/*
 * Builds an unescaped k=v&k=v string in insertion order; putting an existing key again replaces
 * its value but keeps its first position.
 */
package com.elrotec.android.bell365hybrid.purchase.tstore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 결제 요청 파라미터 문자열 "k=v&k=v" 를 만든다 (넣은 순서대로).
 */
public class ParamsBuilder {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> param : params.entrySet()) {
			if(sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are appended as given, so a null value prints as "null" and special
			// characters are not encoded.
			sb.append(param.getKey()).append('=').append(param.getValue());
		}
		return sb.toString();
	}
}
