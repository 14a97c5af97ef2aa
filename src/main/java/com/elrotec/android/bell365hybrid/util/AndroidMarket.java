/*
 * Fixed string tags for market sources; each value equals its constant's name except
 * LG_SMART_WORLD, whose value is "LGU".
 */
package com.elrotec.android.bell365hybrid.util;

public class AndroidMarket {

	public static final String GOOGLE = "GOOGLE";
	public static final String SAMSUNG = "SAMSUNG";
	public static final String OLLEH = "OLLEH";
	public static final String NAVER = "NAVER";
	public static final String TSTORE = "TSTORE";
	public static final String LG_SMART_WORLD = "LGU";
	public static final String OZ = "OZ";

}
