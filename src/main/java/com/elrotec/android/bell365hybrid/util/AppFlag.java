/*
 * Yes and no flags as the one-letter strings "Y" and "N".
 */
package com.elrotec.android.bell365hybrid.util;

public class AppFlag {

	public static final String YES = "Y";
	public static final String NO = "N";
	
}
