/*
 * Turns a download URL into a background lookup: execute reads bell_id and return_url from the
 * query, then a new thread asks Bell365Mp3Info for the sound's details and posts either
 * received_failed or request_file_download to the callback Handler, which receives the SoundInfo
 * in msg.obj. execute returns true once parsing finishes, before the lookup has run, so callers
 * learn the outcome only through those messages. A callback must be supplied by the three-argument
 * constructor or setCallback before execute, since the thread obtains its message from it.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.Mp3FileType;
import com.elrotec.android.bell365hybrid.data.SoundInfo;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.net.URLDecoder;

public class Mp3DownloadUrlLoadingHandler implements UrlLoadingHandler {
	
	// Debughing LogCat Tag name
	private static final String TAG = "[Mp3DownloadUrlLoadingHandler]";
	
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;

	/**
	 * MP3 다운로드 요청 response를 위한 Handler
	 */
	public Mp3DownloadUrlLoadingHandler() {
		super();
	}

	/**
	 * @param context
	 * @param url
	 */
	public Mp3DownloadUrlLoadingHandler(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	/**
	 * @param context
	 * @param callback
	 * @param url
	 */
	public Mp3DownloadUrlLoadingHandler(Context context, Handler callback,
			String url) {
		super();
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {
		boolean bResult = false;

		LogPrintUtil.d(TAG, "mp3 download handler execute");

		Uri uri = Uri.parse(this.url);

		bResult = true;

		// When bell_id is absent, soundId is null and the thread ends without sending any message.
		final String soundId = uri.getQueryParameter("bell_id");
		
		String arg = uri.getQueryParameter("return_url");
		if (arg != null) {
			mobileWebUrl = URLDecoder.decode(arg);
		}

		// new 스레드를 생성
		new Thread(new Runnable() {
			public void run() {
				// 요청된 MP3 정보를 얻는다
				if(soundId != null) {

					SoundInfo soundInfo = Bell365Mp3Info.getInstance()
							.getMusicMp3MediaFullPath(context,
														soundId, Mp3FileType.DOWNLOAD_FILE);
	
					if(soundInfo == null) { 

						// 파일을 찾을 수 없는경우
						// MessageQueue에서 실패 메시지를 획득
						Message msg = callback.obtainMessage(R.id.received_failed);
		
						// soundInfo is null here, so receivers get only the received_failed code
						// with no payload.
						msg.obj = soundInfo;
		
						// GUI 스레드에 전송
						msg.sendToTarget();
					} else {
						
						// MessageQueue에서 다운로드 요청 메시지를 획득
						Message msg = callback.obtainMessage(R.id.request_file_download);
		
						msg.obj = soundInfo;
		
						// GUI 스레드에 전송
						msg.sendToTarget();
					}
				}
			}
		}).start();

		return bResult;
	}

	/**
	 * @param callback
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	@Override
	public String getMobileWebUrl() {
			
		if (context == null) {
			throw new NullPointerException("context is null");
		}

		// Reuses the value decoded by execute; if execute has not run or set it, return_url is
		// parsed from the stored url now, and the result stays null when that parameter is absent.
		if (mobileWebUrl == null) {
			Uri uri = Uri.parse(this.url);
			String arg = uri.getQueryParameter("return_url");
			if (arg != null) {
				mobileWebUrl = URLDecoder.decode(arg);
			}
		}
		
		LogPrintUtil.d(TAG, "Mp3 Download : mobileWebUrl = " + mobileWebUrl);
		
		return mobileWebUrl;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public Handler getCallback() {
		return callback;
	}

	/**
	 * @param mobileWebUrl
	 */
	public void setMobileWebUrl(String mobileWebUrl) {
		
		this.mobileWebUrl = mobileWebUrl;
	}
	
}
