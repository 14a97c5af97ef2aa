/*
 * Chooses the handler for a WebView URL by testing it against scheme prefixes read from string
 * resources. The first prefix that matches wins. A URL ending in ".mp3" is the fallback, and null
 * means no handler applies. The three-argument overload builds the same handler and then attaches
 * a callback Handler to it.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.os.Handler;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class UrlLoadingHandlerFactory {
	private static final String TAG = "[UrlLoadingHandlerFactory]";
	private static UrlLoadingHandlerFactory schemeHandlerFactory = new UrlLoadingHandlerFactory();

	private UrlLoadingHandlerFactory() {

	}

	public static UrlLoadingHandlerFactory getInstance() {
		if (schemeHandlerFactory == null) {
			schemeHandlerFactory = new UrlLoadingHandlerFactory();
		}
		return schemeHandlerFactory;
	}

	/*
	 * 
	 * Context context : Activity context
	 * String url : Web view scheme url 여기서 Scheme 레벨까지만 구분하고 내용은 각각의 핸들러에서
	 * 파싱해서 처리한다. 해당하는 Scheme 이 없으면 null 을 반환한다.
	 */
	public UrlLoadingHandler getSchemeHandler(Context context, String url) {

		LogPrintUtil.d(TAG, "getSchemeHandler : " + url);

		String bellDownloadScheme = context
				.getString(R.string.scheme_bell_download);
		String notiDownloadScheme = context
				.getString(R.string.scheme_noti_download);
		String marketLaunchScheme = context
				.getString(R.string.scheme_market_launch);
		String tstoreRechargeScheme = context
				.getString(R.string.scheme_tstore_recharge);
		String mp3DownloadScheme = context
				.getString(R.string.scheme_mp3_download);
		String bellAppStartScheme = context
				.getString(R.string.scheme_bell_app_start);

		String bellPreviewPlayScheme = context
				.getString(R.string.scheme_bell_preview_play);
		String notiPreviewPlayScheme = context
				.getString(R.string.scheme_noti_preview_play);
		String mp3PreviewPlayScheme = context
				.getString(R.string.scheme_mp3_preview_play);

		// Order matters. A URL starting with the bell-download scheme gets the bell-download
		// handler even if it ends in ".mp3", and if one scheme string is a prefix of another, the
		// earlier test wins. The ".mp3" suffix is checked only after all nine prefixes fail.
		return (url.startsWith(bellDownloadScheme)) ? new BellDownloadUrlLoadingHandler(context, url) :

		(url.startsWith(notiDownloadScheme)) ? new NotiDownloadUrlLoadingHandler(context, url) :

		(url.startsWith(bellPreviewPlayScheme)) ? new BellPreviewPlayUrlLoadingHandler(context, url) :

		(url.startsWith(notiPreviewPlayScheme)) ? new NotiPreviewPlayUrlLoadingHandler(context, url) :

		(url.startsWith(marketLaunchScheme)) ? new MarketUrlLoadingHandler(context, url) :

		(url.startsWith(tstoreRechargeScheme)) ? new TstorePurcharseUrlLoadingHandler(context, url) :

		(url.startsWith(mp3PreviewPlayScheme)) ? new Mp3PreviewPlayUrlLoadingHandler(context, url) :

		(url.startsWith(mp3DownloadScheme)) ? new Mp3DownloadUrlLoadingHandler(context, url) :

		(url.startsWith(bellAppStartScheme)) ? new BellAppStartUrlLoadingHandler(context, url) :

		(url.endsWith(".mp3")) ? new Mp3UrlLoadingHandler(context, url) : null;
	}

	public UrlLoadingHandler getSchemeHandler(Context context,
			Handler callback, String url) {

		// Each handler is created through its two-argument constructor without a callback, so this
		// is where the callback gets attached. A null result is returned unchanged.
		UrlLoadingHandler urlLoadingHandler = getSchemeHandler(context, url);
		if (urlLoadingHandler != null) {
			urlLoadingHandler.setCallback(callback);
		}

		return urlLoadingHandler;
	}

}
