/*
 * Takes the text after an OFFSET= marker in the URL, URL-decodes it, reads its ring_id query
 * parameter, formats that id into a redirect string resource, keeps the result as the mobile web
 * URL and posts it to the callback Handler under kt_colorring_setup_ok. Only context and url come
 * from the constructor, so setCallback must run before execute; getMobileWebUrl stays null until
 * execute stores a value.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.net.URLDecoder;

public class KtRingSetupOkUrlLoadingHandler implements UrlLoadingHandler {
	
	// Debughing LogCat Tag name
	private static final String TAG = "KtRingSetupOkUrlLoadingHandler";
	
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;
	
	public KtRingSetupOkUrlLoadingHandler( Context context, String url ) {
		this.context = context;
		this.url = url;
	}

	@Override
	public boolean execute() {
		boolean bResult = false;
		
		String unescapedUrl = url;
		
		LogPrintUtil.d(TAG, "KtRingSetupOkUrlLoadingHandler execute : " + unescapedUrl);
		
		// Adding 7 skips the marker itself; for "...?OFFSET=x%3Fring_id%3D5" this keeps
		// "x%3Fring_id%3D5", which decodes to "x?ring_id=5" and yields ring id "5".
		String strOffeset = unescapedUrl.substring(unescapedUrl.indexOf("OFFSET=")+7);
		
		if( strOffeset != null && !"".equals(strOffeset) ) {
			LogPrintUtil.d(TAG, "offset " + strOffeset);
			
			strOffeset = URLDecoder.decode(strOffeset);
			String ringId = Uri.parse(strOffeset).getQueryParameter("ring_id");

			this.mobileWebUrl = String.format(context.getString(R.string.url_kt_coloring_ok_to_redirect), ringId);
			LogPrintUtil.d(TAG, "KtRingSetupOkUrlLoadingHandler mobileWebUrl : " + this.mobileWebUrl);

			bResult = true;
			
			// handler로 전달할 메시지 객체
			Message msg = callback
					.obtainMessage(R.id.kt_colorring_setup_ok);
			
			msg.obj = this.mobileWebUrl;
			
			// 메시지 전달한다
			msg.sendToTarget();
			
		}
		
		return bResult;
	}

	/**
	 * @param callback the callback to set
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	@Override
	public String getMobileWebUrl() {

		if (context == null) {
			throw new NullPointerException("context is null");
		}

		return mobileWebUrl;
	}
	
}
