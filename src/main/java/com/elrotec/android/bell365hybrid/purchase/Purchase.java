package com.elrotec.android.bell365hybrid.purchase;

/**
 * 구매 과정의 단계.
 * 
 * PRE_PURCHASE_LOGGING : 구매전 로깅
 * PURCHASE_START : 구매 자체 시작
 * PURCHASE_END : 구매 자체 끝
 * PURCHASED_RESULT_LOGGING : 구매 결과 로깅.
 */
public class Purchase {
	/**
	 * Step codes from 100 to 103, in the order the steps happen.
	 */
	public static final int PRE_PURCHASE_LOGGING=100;
	public static final int PURCHASE_START=101;
	public static final int PURCHASE_END=102;
	public static final int PURCHASED_RESULT_LOGGING=103;
}
