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

public class BellPreviewPlayUrlLoadingHandler implements UrlLoadingHandler {
	
	// Debughing LogCat Tag name
	private static final String TAG = "[BellPreviewPlayUrlLoadingHandler]";
	
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;

	/**
	 * WebView 화면의 벨소리가 재생될 때 응답하는 Handler  
	 * 
	 */
	public BellPreviewPlayUrlLoadingHandler() {
		super();
	}

	/**
	 * @param context
	 */
	public BellPreviewPlayUrlLoadingHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @param context
	 * @param url
	 */
	public BellPreviewPlayUrlLoadingHandler(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	/**
	 * @param context
	 * @param callback
	 */
	public BellPreviewPlayUrlLoadingHandler(Context context, Handler callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * @param context
	 * @param callback
	 * @param url
	 */
	public BellPreviewPlayUrlLoadingHandler(Context context, Handler callback,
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

		// The sound id is the path with all slashes removed, so "/12/3" becomes "123".
		final String soundId = uri.getPath().replace("/", "");
		
		String arg = uri.getQueryParameter("return_url");
		if (arg != null) {
			mobileWebUrl = URLDecoder.decode(arg);
		}
		
		// 팝업 처리를 위한 추가
		final String popupType = uri.getQueryParameter("f");
		
		// new 스레드를 생성
		new Thread(new Runnable() {
			public void run() {
				// 요청된 bell 음의 경로를 리턴
				PrevInfo preInfo = Bell365PrevUtil
						.getInstance().getRingtoneMp3MediaFullPath(context,
								soundId);

				// Nothing is posted if the lookup finds nothing or no callback was set.
				if( preInfo != null && callback != null ) {
					
					// An empty f is ignored. An f of "G", in any case, suppresses the message
					// entirely. Any other value is stored as the popup type.
					if (popupType != null && !popupType.equalsIgnoreCase("") ) {
						if ( popupType.equalsIgnoreCase("G") ) {
							return;
						}
						preInfo.setPopupType(popupType);
					}
					
					// MessageQueue에서 재생 요청 메시지를 획득
					Message msg = callback.obtainMessage(R.id.received_mp3_full_path);
	
					msg.obj = preInfo;
	
					// GUI 스레드에 전송
					msg.sendToTarget();
				}
				
			}
		}).start();

		return bResult;
	}

	@Override
	public String getMobileWebUrl() {

		if (context == null) {
			throw new NullPointerException("context is null");
		}

		// Lazily decodes return_url if execute() has not already set mobileWebUrl.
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
	 * @param mobileWebUrl
	 *            the mobileWebUrl to set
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
