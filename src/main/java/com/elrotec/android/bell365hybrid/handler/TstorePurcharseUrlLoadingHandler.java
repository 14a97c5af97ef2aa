/*
 * Turns a purchase-scheme URL into a TstorePurchaseData and delivers it to the callback Handler as
 * message 100. The URL path loses its slashes, the query supplies bill code, price, return URL and
 * member id, and the device's phone number is added as ctn. callback must be set, through the
 * three-argument constructor or setCallback, before execute is called, because execute
 * dereferences it.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.purchase.TstorePurchaseData;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.util.AndroidUtil;

public class TstorePurcharseUrlLoadingHandler implements UrlLoadingHandler {
	private static final String TAG = "[TstorePurcharseUrlLoadingHandler]";
	private Context context;
	private Handler callback;

	private String url;

	public TstorePurcharseUrlLoadingHandler() {

	}

	public TstorePurcharseUrlLoadingHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public TstorePurcharseUrlLoadingHandler(Context context, Handler callback,
			String url) {
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {

		Uri billParseUri = Uri.parse(url);

		// Every slash is removed, not just the outer ones, so "/charge" becomes "charge" and
		// "/a/b" becomes "ab".
		String path = billParseUri.getPath().replace("/", "");
		// getQueryParameter returns the decoded value, or null when the parameter is absent.
		String billcode = billParseUri.getQueryParameter("bill_code");
		String price = billParseUri.getQueryParameter("price");
		String returnUrl = billParseUri.getQueryParameter("return_url");
		String memberId = billParseUri.getQueryParameter("member_id");

		LogPrintUtil.d(TAG, "billCode = " + billcode);
		LogPrintUtil.d(TAG, "price = " + price);
		LogPrintUtil.d(TAG, "returnUrl = " + returnUrl);
		LogPrintUtil.d(TAG, "memberId = " + memberId);

		TstorePurchaseData tstorePurchaseData = new TstorePurchaseData();

		tstorePurchaseData.setPath(path);
		tstorePurchaseData.setBillCode(billcode);
		tstorePurchaseData.setMemberId(memberId);
		tstorePurchaseData.setCtn(AndroidUtil.getPhoneNum(context));
		// For example, "1000" becomes 1000, while a missing or non-numeric price makes parseInt
		// throw and the price falls back to 0.
		try {
			tstorePurchaseData.setPrice(Integer.parseInt(price));
		} catch (Exception e) {
			tstorePurchaseData.setPrice(0);
		}
		tstorePurchaseData.setReturnUrl(returnUrl);

		// The message is obtained from callback, so it targets that handler; the receiver must
		// dispatch on what == 100.
		Message m = callback.obtainMessage();
		m.what = 100;
		m.obj = tstorePurchaseData;
		m.sendToTarget();

		return true;
	}

	@Override
	public String getMobileWebUrl() {
		return null;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Handler getCallback() {
		return callback;
	}

	@Override
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
