package com.elrotec.android.net;

import org.apache.http.HttpEntity;

/**
 * NetworkThread가 보내는 요청 데이터
 */
public interface ReqData {
	/**
	 * NetworkThread calls this only for POST. GET requests ignore it.
	 */
	HttpEntity getHttpEntity();
}
