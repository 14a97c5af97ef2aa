package com.elrotec.android.util;

public class StringUtils {

	/**
	 * 숫자 문자열을 int로 바꾼다. null이거나 숫자가 아니면 defaultValue
	 */
	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; out-of-range input like
			// "3000000000" also gives defaultValue.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
