package com.elrotec.android.net;

import android.util.Base64;

public class Base64Encoder {

	/**
	 * Base64 문자열을 바이트로 바꾼다. 잘못된 문자열이면 IllegalArgumentException
	 */
	public static byte[] decode(String data) {
		// DEFAULT also accepts input wrapped with line breaks.
		return Base64.decode(data, Base64.DEFAULT);
	}
}
