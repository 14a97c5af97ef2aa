/*
 * Stand-in for the T store in-app billing plug-in's com.skplanet.dodo.IapPlugin, written for this project
 * (the plug-in is not served). No payment can be made through it: every request gets a request id and is
 * answered on the main thread with onResponse carrying a purchase answer whose result code is NOT_PAID
 * (not "0000", so the purchase counts as failed). Only a test's own call to
 * setPaidResponseForTest makes the next request answer paid, with onResponse carrying the body the test gave.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class IapPlugin {

	public static final String NOT_PAID = "NOT_PAID";

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private static String paidResponseForTest;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean exited;

	private IapPlugin() {
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	/** For tests only: the next payment request answers paid with this response body. */
	public static synchronized void setPaidResponseForTest(String jsonBody) {
		paidResponseForTest = jsonBody;
	}

	private static synchronized String takePaidResponse() {
		String body = paidResponseForTest;
		paidResponseForTest = null;
		return body;
	}

	/** Returns a Bundle with "req.id", or null after exit(). */
	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		if (exited) {
			return null;
		}
		final String reqId = UUID.randomUUID().toString();
		final String paidBody = takePaidResponse();
		// No payment screen appears, unlike the real plug-in; an answer is posted straight away.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (paidBody != null) {
					callback.onResponse(new IapResponse(paidBody));
				} else {
					callback.onResponse(new IapResponse("{\"api_version\":\"1\",\"identifier\":\"" + reqId
							+ "\",\"method\":\"purchase\",\"result\":{\"code\":\"" + NOT_PAID
							+ "\",\"message\":\"payment was not made\",\"txid\":\"\",\"receipt\":\"\"}}"));
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", reqId);
		return bundle;
	}

	public void exit() {
		exited = true;
	}
}
