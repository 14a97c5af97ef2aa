/*
 * Holds one string constant, "is_load_home", shared as a key across the app.
 */
package com.elrotec.android.bell365hybrid;

public class Bell365HybridKey {
	
	public static final String IS_LOAD_HOME = "is_load_home";
}
