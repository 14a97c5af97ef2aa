/*
 * Public-field holder for a receipt verification reply; status starts at -1, so an unfilled object
 * never reads as success.
 */
package com.elrotec.android.bell365hybrid.purchase.tstore;

/**
 * 영수증 검증 응답
 */
public class VerifyReceipt {
	public int status = -1; // 0 이면 정상
	public String detail;
	public String message;
	public int count;

	@Override
	public String toString() {
		return "{status:" + status + ", detail:" + detail + ", message:" + message + ", count:" + count + "}";
	}
}
