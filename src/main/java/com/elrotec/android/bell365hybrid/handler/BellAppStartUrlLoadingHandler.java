package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.net.URLDecoder;

public class BellAppStartUrlLoadingHandler implements UrlLoadingHandler {
	
	// Debughing LogCat Tag name
	private static final String TAG = "[BellAppStartUrlLoadingHandler]";
	
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;

	public BellAppStartUrlLoadingHandler() {
		super();
	}

	/**
	 * 
	 * @param context
	 */
	public BellAppStartUrlLoadingHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 
	 * @param context
	 * @param url
	 */
	public BellAppStartUrlLoadingHandler(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	/**
	 * 
	 * @param context
	 * @param callback
	 */
	public BellAppStartUrlLoadingHandler(Context context, Handler callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 
	 * @param context
	 * @param callback
	 * @param url
	 */
	public BellAppStartUrlLoadingHandler(Context context, Handler callback,
			String url) {
		super();
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {
		boolean bResult = false;

		LogPrintUtil.d(TAG, "bell preview play handler execute");

		Uri uri = Uri.parse(this.url);

		bResult = true;

		// return_url is optional. When it is absent, mobileWebUrl keeps any earlier value.
		String arg = uri.getQueryParameter("return_url");
		if (arg != null) {
			mobileWebUrl = URLDecoder.decode(arg);
		}

		// new 스레드를 생성
		new Thread(new Runnable() {
			// Posts only a success signal with no payload. It is sent from a new thread so that
			// the caller's Handler receives it asynchronously.
			public void run() {

				// MessageQueue에서 수신 성공 메시지를 획득
				Message msg = callback.obtainMessage(R.id.received_succeeded);

				// GUI 스레드에 전송
				msg.sendToTarget();
			}
		}).start();

		return bResult;
	}

	@Override
	public String getMobileWebUrl() {

		// Throws before reading mobileWebUrl whenever context is null, even though the value is
		// taken only from url.
		if (context == null) {
			throw new NullPointerException("context is null");
		}

		// Covers calls made before execute(). The decoded return_url is cached, so later changes
		// to url are not picked up once a value is set.
		if (mobileWebUrl == null) {
			Uri uri = Uri.parse(this.url);
			String arg = uri.getQueryParameter("return_url");
			if (arg != null) {
				mobileWebUrl = URLDecoder.decode(arg);
			}
		}
		return mobileWebUrl;
	}

	/**
	 * @param mobileWebUrl the mobileWebUrl to set
	 */
	public void setMobileWebUrl(String mobileWebUrl) {
		this.mobileWebUrl = mobileWebUrl;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the callback
	 */
	public Handler getCallback() {
		return callback;
	}

	/**
	 * @param callback
	 *            the callback to set
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
}
