/*
 * Sends one HTTP request on a background thread and reports the outcome to a Handler. Callers set
 * reqUrl and, as needed, httpMethod, reqData and handler, then start the thread. A fresh
 * DefaultHttpClient is built for each run and shut down in finally.
 */
package com.elrotec.android.net;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * reqUrl로 reqData를 보내고 결과를 handler로 알린다.
 * HTTP 200 : R.id.received_succeeded (obj = 응답 본문 String)
 * 그 밖의 응답이나 오류 : R.id.received_failed (obj = reqData)
 */
public class NetworkThread extends Thread {
	private static final String TAG = "[NetworkThread]";
	private String httpMethod = "POST";
	private Handler handler;
	private String reqUrl;
	private ReqData reqData;

	@Override
	public void run() {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpUriRequest request;
			// The match ignores case, and any other value, including null or PUT, takes the POST
			// branch.
			if ("GET".equalsIgnoreCase(httpMethod)) {
				request = new HttpGet(reqUrl);
			} else {
				HttpPost post = new HttpPost(reqUrl);
				// A null reqData sends a POST with no body.
				if (reqData != null) {
					post.setEntity(reqData.getHttpEntity());
				}
				request = post;
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so it can be logged on failure too; a
			// missing entity becomes an empty string.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			LogPrintUtil.d(TAG, reqUrl + " : " + status + " : " + body);
			if (status == HttpStatus.SC_OK) {
				sendMessage(R.id.received_succeeded, body);
			} else {
				// On failure obj is the original reqData, not the response body, so the receiver
				// gets back what was sent.
				sendMessage(R.id.received_failed, reqData);
			}
		} catch (Exception e) {
			LogPrintUtil.d(TAG, "request error : " + reqUrl + " : " + e.getMessage());
			// Any exception, including a null or malformed reqUrl, is reported the same way as a
			// non-200 status.
			sendMessage(R.id.received_failed, reqData);
		} finally {
			// Releases the connections of this run's client, which no other code holds.
			client.getConnectionManager().shutdown();
		}
	}

	private void sendMessage(int what, Object obj) {
		// With no handler set the result is dropped without notice.
		if (handler != null) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public ReqData getReqData() {
		return reqData;
	}

	public void setReqData(ReqData reqData) {
		this.reqData = reqData;
	}
}
