/*
 * Handles a preview-play URL by reading its bell_id, return_url and f query parameters. A
 * background thread looks the id up through Bell365PrevUtil and posts the resulting PrevInfo to
 * the callback as R.id.received_mp3_full_path. An f value of "G" suppresses that post entirely.
 * execute returns true at once without waiting for the lookup, so url, context and callback must
 * all be set before it is called. getMobileWebUrl decodes return_url lazily if execute has not
 * already done so.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.PrevInfo;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365PrevUtil;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.net.URLDecoder;

public class Mp3PreviewPlayUrlLoadingHandler implements UrlLoadingHandler {
	private static final String TAG = "[Mp3PreviewPlayUrlLoadingHandler]";
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;

	public Mp3PreviewPlayUrlLoadingHandler() {
		super();
	}

	public Mp3PreviewPlayUrlLoadingHandler(Context context) {
		this.context = context;
	}

	public Mp3PreviewPlayUrlLoadingHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public Mp3PreviewPlayUrlLoadingHandler(Context context, Handler callback) {
		this.context = context;
		this.callback = callback;
	}

	public Mp3PreviewPlayUrlLoadingHandler(Context context, Handler callback, String url) {
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {
		LogPrintUtil.d(TAG, "mp3 preview play handler execute");
		Uri uri = Uri.parse(url);
		final String soundId = uri.getQueryParameter("bell_id");

		String returnUrl = uri.getQueryParameter("return_url");
		if (null != returnUrl) {
			// The one-argument decode uses the platform default charset; for example
			// "%2Fmain%3Fa%3D1" becomes "/main?a=1".
			mobileWebUrl = URLDecoder.decode(returnUrl);
		}

		final String popupType = uri.getQueryParameter("f");

		LogPrintUtil.d(TAG, "preview play bell sound id : "+soundId);
		
		// The lookup runs off the calling thread, and the result reaches the callback on that
		// handler's own looper.
		Thread patchReqMp3Thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Without a bell_id nothing is looked up or posted.
				if(null != soundId) {
					PrevInfo soundInfo = Bell365PrevUtil.getInstance().getRingtoneMp3MediaFullPath(context, soundId);
					if(null != soundInfo) {
						// Matches case-insensitively: "G" or "g" drops the result; any other
						// non-empty value is stored on the PrevInfo; an absent or empty f leaves
						// it unchanged.
						if(null != popupType && !popupType.equalsIgnoreCase("")) {
							if(popupType.equalsIgnoreCase("G")) {
								return;
							} else {
								soundInfo.setPopupType(popupType);
							}
						}
						// Requires a callback at this point; the message's obj carries the
						// looked-up PrevInfo.
						Message msg = callback.obtainMessage(R.id.received_mp3_full_path);
						msg.obj = soundInfo;
						msg.sendToTarget();
					} 
				}
			}
		});
		
		patchReqMp3Thread.start();
		
		// True is returned whether or not a result is later posted.
		return true;
	}

	@Override
	public String getMobileWebUrl() {
		// Throws when no context is set, before any parsing.
		if(null == context) throw new NullPointerException("context is null");
		
		// Parses only when neither execute nor setMobileWebUrl has supplied a value; otherwise the
		// stored value wins.
		if(null == mobileWebUrl) {
			Uri uri = Uri.parse(url);
			String returnUrl = uri.getQueryParameter("return_url");
			if (null != returnUrl) {
				mobileWebUrl = URLDecoder.decode(returnUrl);
			}
		}
		return mobileWebUrl;
	}
	
	public void setMobileWebUrl(String mobileWebUrl) {
		this.mobileWebUrl = mobileWebUrl;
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
