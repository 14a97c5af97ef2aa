/*
 * Integer ids for error and interrupt dialogs. The two interrupt ids differ by one, and the others
 * are distinct multiples of 10000.
 */
package com.elrotec.android.bell365hybrid.data;

/**
 * 다이얼로그 타입별 정의 클래스
 *
 */
public class DialogType {

	public static final int DIALOG_NETWORK_EXCEPTION = 10000;
	public static final int DIALOG_SDCARD_EMPTY_EXCEPTION = 20000;
	public static final int DIALOG_SDCARD_FULL_EXCEPTION = 30000;
	public static final int DIALOG_INTERRUPT_EXCEPTION = 40000;
	public static final int DIALOG_INTERRUPT_NO_EXCEPTION = 40001;
}
