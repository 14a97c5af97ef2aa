/*
 * Handles a notification-sound preview URL whose path, with slashes removed, is the sound id. A
 * background thread looks that id up through Bell365PrevUtil.getNotificationMp3MediaFullPath and
 * posts the PrevInfo to the callback as R.id.received_mp3_full_path. The post is skipped when the
 * lookup is null, when no callback is set, or when the f parameter is "G". execute returns true
 * immediately, and return_url is decoded eagerly there or lazily in getMobileWebUrl.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.PrevInfo;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365PrevUtil;

import java.net.URLDecoder;

public class NotiPreviewPlayUrlLoadingHandler implements UrlLoadingHandler {
	private static final String TAG = "[NotiPreviewPlayUrlLoadingHandler]";
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;

	public NotiPreviewPlayUrlLoadingHandler() {
		super();
	}

	public NotiPreviewPlayUrlLoadingHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public NotiPreviewPlayUrlLoadingHandler(Context context, Handler callback) {
		this.context = context;
		this.callback = callback;
	}

	public NotiPreviewPlayUrlLoadingHandler(Context context, Handler callback, String url) {
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {
		Uri uri = Uri.parse(url);
		// Every slash is removed, so "/abc" gives the id "abc".
		final String soundId = uri.getPath().replace("/", "");
		String returnUrl = uri.getQueryParameter("return_url");
		if (null != returnUrl) {
			mobileWebUrl = URLDecoder.decode(returnUrl);
		}

		final String popupType = uri.getQueryParameter("f");

		// The thread is not kept, so the lookup cannot be cancelled or awaited.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PrevInfo soundInfo = Bell365PrevUtil.getInstance().getNotificationMp3MediaFullPath(context, soundId);
				// A null lookup result or an unset callback ends the thread silently.
				if (null != soundInfo && null != callback) {
					if (null != popupType && !popupType.equalsIgnoreCase("")) {
						// A case-insensitive "G" drops the result; any other non-empty f value is
						// stored as the popup type.
						if (popupType.equalsIgnoreCase("G")) {
							return;
						} else {
							soundInfo.setPopupType(popupType);
						}
					} 
					Message msg = callback.obtainMessage(R.id.received_mp3_full_path);
					msg.obj = soundInfo;
					msg.sendToTarget();
				}
			}
		}).start();
		// True is returned before the lookup finishes and regardless of its outcome.
		return true;
	}

	@Override
	public String getMobileWebUrl() {
		// Reparses url only when no value has been stored yet.
		if (null == mobileWebUrl) {
			Uri uri = Uri.parse(url);
			String returnUrl = uri.getQueryParameter("return_url");
			if (null != returnUrl) {
				mobileWebUrl = URLDecoder.decode(returnUrl);
			}
		}
		return mobileWebUrl;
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

	public void setMobileWebUrl(String mobileWebUrl) {
		this.mobileWebUrl = mobileWebUrl;
	}
}
