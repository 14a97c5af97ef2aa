package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.BellInfo;
import com.elrotec.android.bell365hybrid.media.BellDownloader;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.net.URLDecoder;

/**
 * 벨다운로드 핵심 Handler 클래스
 */
public class BellDownloadUrlLoadingHandler implements UrlLoadingHandler {
	
	private static final String TAG = "[BellDownloadUrlLoadingHandler]";
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;

	/**
	 * WebView 화면에서 벨소리를 다운로드할 때 응답하는 Handler
	 * 
	 */
	public BellDownloadUrlLoadingHandler() {
		super();
	}

	/**
	 * @param context
	 */
	public BellDownloadUrlLoadingHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @param context
	 * @param url
	 */
	public BellDownloadUrlLoadingHandler(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	/**
	 * @param context
	 * @param callback
	 */
	public BellDownloadUrlLoadingHandler(Context context, Handler callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * @param context
	 * @param callback
	 * @param url
	 */
	public BellDownloadUrlLoadingHandler(Context context, Handler callback,
			String url) {
		super();
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {
		boolean bResult = false;
		
		Uri uri = Uri.parse(this.url);
		String bell_id = uri.getQueryParameter("bell_id");
		String sec = uri.getQueryParameter("sec");
		String tgs_id = uri.getQueryParameter("tgs_id");

		bResult = true;

		String arg = uri.getQueryParameter("return_url");
		if (arg != null) {
			mobileWebUrl = URLDecoder.decode(arg);
		}
		
		/**	bell id가 없으면 예전 방식으로 bell id를 얻는다  **/
		if( bell_id == null ){
			LogPrintUtil.d(TAG,"구버전 방식으로 벨 ID 얻기");
			
			// Older URLs carry the id in the path. For "/123_16", bell_id becomes "123" and sec
			// becomes "16". With no underscore, sec defaults to "14".
			String path		= uri.getPath().replace("/", "");
			String[] arg_str	= path.split("_");
			
			bell_id = arg_str[0];
			sec = "14";

			if (arg_str != null && arg_str.length > 1) {
				/**	경로의 두 번째 항목을 sec로 사용	**/
				sec = arg_str[1];
			}
		}

		LogPrintUtil.d(TAG, "download bell id : " + bell_id);

		BellInfo bellInfo = (BellInfo)Bell365Mp3Info.getInstance()
				.getRingtoneMp3MediaFullPath(context, bell_id, 1);
		
		if(bellInfo == null) { 
			bResult = false;
		} else {

			bellInfo.setSec(sec);
			bellInfo.setGiftId(tgs_id);
			// The service path has every slash removed, so "/a/b" is stored as "ab".
			bellInfo.setServicePath(uri.getPath().replace("/", ""));
						
			// Sec "16" and "18" mark partial clips, and a suffix is added to the title for each.
			// Any other value leaves the title unchanged.
			if( "16".equals(bellInfo.getSec()) ){
				bellInfo.setTitle(bellInfo.getTitle() + "(앞부분)");
			}
			else if( "18".equals(bellInfo.getSec()) ){
				bellInfo.setTitle(bellInfo.getTitle() + "(뒷부분)");
			}
			
			LogPrintUtil.d("[BellDownloadUrlLoadingHandler]", "bellInfo.title = " + bellInfo.getTitle());

			// 다운로드 요청을 알리는 메시지를 생성
			Message message = Message.obtain(callback);
			// The download request is posted to callback before the download starts, and the same
			// callback is given to BellDownloader.
			message.what = R.id.request_bell_download;
			message.obj = bellInfo;

			// 전송
			message.sendToTarget();

			BellDownloader.getInstance()
					.startDownload(context, callback, bellInfo);

		}

		return bResult;
	}

	@Override
	public String getMobileWebUrl() {

		// Throws whenever context is null, even though the value comes only from url.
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
