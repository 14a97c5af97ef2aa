/*
 * Public-field holder for a payment reply with its result section as a nested object, filled
 * directly by the converter; toString renders both levels in braces for logging.
 */
package com.elrotec.android.bell365hybrid.purchase.tstore;

/**
 * 결제 요청(sendPaymentRequest)에 대한 응답
 */
public class Response {
	public String api_version;
	public String identifier;
	public String method;
	public Result result;

	public static class Result {
		public String message;
		public String code; // "0000" 이면 성공
		public String txid;
		public String receipt;

		@Override
		public String toString() {
			return "{message:" + message + ", code:" + code + ", txid:" + txid + ", receipt:" + receipt + "}";
		}
	}

	@Override
	public String toString() {
		return "{api_version:" + api_version + ", identifier:" + identifier + ", method:" + method
				+ ", result:" + result + "}";
	}
}
