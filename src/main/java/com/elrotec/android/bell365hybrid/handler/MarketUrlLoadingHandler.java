package com.elrotec.android.bell365hybrid.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * market:// 주소를 ACTION_VIEW intent 로 마켓 앱에 넘긴다.
 */
public class MarketUrlLoadingHandler implements UrlLoadingHandler {
	private static final String TAG = "[MarketUrlLoadingHandler]";

	private Context context;
	private Handler callback;
	private String url;

	public MarketUrlLoadingHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public boolean execute() {
		LogPrintUtil.d(TAG, "execute : " + url);
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// 마켓 앱이 없는 경우 무시
			LogPrintUtil.d(TAG, "market app not found : " + e.getMessage());
		}
		// Reached whether startActivity succeeded or hit ActivityNotFoundException.
		return true;
	}

	@Override
	public String getMobileWebUrl() {
		// 돌아갈 페이지 없음
		return null;
	}

	@Override
	public void setCallback(Handler callback) {
		this.callback = callback;
	}
}
