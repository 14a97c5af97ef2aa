/*
 * Integer result codes for a payment request: 0 is success and failures run from 1001 to 1009.
 * They are declared out of numeric order, with 1002 listed before 1001.
 */
package com.elrotec.android.bell365hybrid.purchase;

/**
 *	상품 결제에 대한 Bell365Server 결과 코드
 */
public class BillResultCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_INVALID_PHONENUM  = 1002;
	public static final int ERROR_NEED_LOGIN = 1001; 
	public static final int ERROR_DOWNLOADED_SONG_IN_24H = 1003;
	public static final int ERROR_NO_HAVE_SONG_INFO  = 1004;
	public static final int ERROR_NO_HAVE_SONG_FILE = 1005;
	public static final int ERROR_NOT_ENOUGH_POINT = 1006;
	public static final int ERROR_NO_USED_LOG = 1007;
	public static final int ERROR_NO_USED_APP = 1008;
	public static final int ERROR_NO_HAVE_CTN = 1009;
	
}
