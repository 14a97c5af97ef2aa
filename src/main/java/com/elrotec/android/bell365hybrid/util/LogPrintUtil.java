/*
 * Thin wrappers over android.util.Log that print only while the private LOG_PRINT flag is true;
 * since the flag starts false, every call prints nothing unless it is changed.
 */
package com.elrotec.android.bell365hybrid.util;

import android.util.Log;

public class LogPrintUtil {
	/**
	 * 로그 출력 여부
	 */		
	private static boolean LOG_PRINT = false;

	/**
	 * Logging - Debug
	 * @param tag
	 */
	public static void d(String tag) {
		if(LOG_PRINT) {
			// With only a tag, the fixed text "log" is printed as the message.
			Log.d(tag, "log");
		}
	}

	public static void d(String tag, String msg) {
		if(LOG_PRINT) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, int msg) {
		if(LOG_PRINT) {
			// Prefixing "" turns the value into its string form, so a null object prints as
			// "null".
			Log.d(tag, "" + msg);
		}
	}

	public static void d(String tag, Object msg) {
		if(LOG_PRINT) {
			Log.d(tag, "" + msg);
		}
	}	
	
	/**
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if(LOG_PRINT) {
			Log.e(tag, "" + msg);
		}		
	}

	
	/**
	 * @param tag
	 * @param msg
	 */	
	public static void e(String tag, Object msg) {
		if(LOG_PRINT) {
			Log.e(tag, "" + msg);
		}		
	}	
	
	public static void i(String tag, String msg) {
		if(LOG_PRINT) {
			Log.i(tag, "" + msg);
		}		
	}
	
	public static void e(String tag, String msg, Throwable e) {
		if(LOG_PRINT) {
			Log.e(tag, msg, e);
		}		
	}

	public static void v(String tag, String msg) {
		if(LOG_PRINT) {
			Log.v(tag, msg);
		}		
	}

	public static void w(String tag, String msg, Throwable e) {
		if(LOG_PRINT) {
			Log.w(tag, msg, e);
		}		
	}

}
