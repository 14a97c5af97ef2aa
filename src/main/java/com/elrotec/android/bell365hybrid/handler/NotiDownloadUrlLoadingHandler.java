/*
 * Turns a notification-sound download URL into a started download. The path, with its slashes
 * removed, becomes the service path, and smsbell_id, tgs_id and return_url are taken from the
 * query. The id is looked up as a NotiSoundInfo through Bell365Mp3Info with the argument 2, filled
 * with NotiSoundData and the notification setting type, and posted to the callback as
 * R.id.request_noti_download. A progress dialog is then shown, and a second lookup supplies the
 * download URL before BellDownloader starts. Everything runs on the calling thread, and true is
 * returned only when the download was started.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.NotiSoundData;
import com.elrotec.android.bell365hybrid.data.NotiSoundInfo;
import com.elrotec.android.bell365hybrid.data.SoundInfo;
import com.elrotec.android.bell365hybrid.media.BellDownloader;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.ui.DefaultProgressDialog;

import java.net.URLDecoder;

public class NotiDownloadUrlLoadingHandler implements UrlLoadingHandler {
	private static final String TAG = "[NotiDownloadUrlLoadingHandler]";
	private Context context;
	private Handler callback;
	private String url;
	private String mobileWebUrl;
	
	public NotiDownloadUrlLoadingHandler() {
		super();
	}

	public NotiDownloadUrlLoadingHandler(Context context) {
		this.context = context;
	}

	public NotiDownloadUrlLoadingHandler(Context context, Handler callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public NotiDownloadUrlLoadingHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public NotiDownloadUrlLoadingHandler(Context context, Handler callback, String url) {
		this.context = context;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public boolean execute() {
		boolean result = false;
		
		Uri uri = Uri.parse(url);
		// Strips every slash from the path: "/notiDown" becomes "notiDown", and "/a/b" becomes
		// "ab".
		String path = uri.getPath().replace("/", "");
		LogPrintUtil.d(TAG, "download path  : "+path);
		// Parsed again from the same url, so tgs_id comes out the same as it would from uri.
		Uri downloadUri = Uri.parse(url);
		final String soundId = uri.getQueryParameter("smsbell_id");
		final String giftId = downloadUri.getQueryParameter("tgs_id");
		LogPrintUtil.d(TAG, "gift id : "+giftId);
		String returnUrl = uri.getQueryParameter("return_url");
		if (null != returnUrl) {
			mobileWebUrl = URLDecoder.decode(returnUrl);
		}

		// The cast requires the lookup to return a NotiSoundInfo or null.
		final NotiSoundInfo soundInfo = (NotiSoundInfo) Bell365Mp3Info.getInstance().getRingtoneMp3MediaFullPath(context, soundId, 2);
		// On a null lookup no message is sent, no dialog is shown, and false is returned.
		if(soundInfo != null) {
			NotiSoundData notiSoundData = new NotiSoundData();
			notiSoundData.setItemId(soundId);
			notiSoundData.setName(soundInfo.getTitle());
			notiSoundData.setGiftId(giftId);
						
			soundInfo.setGiftId(giftId);
			soundInfo.setNotiSoundData(notiSoundData);
			soundInfo.setSettingType(RingtoneManager.TYPE_NOTIFICATION);
			soundInfo.setServicePath(path);
			
			// noti sound download request
			Message requestDownloadMessage = Message.obtain(callback);
			requestDownloadMessage.what = R.id.request_noti_download;
			requestDownloadMessage.obj = soundInfo;
			requestDownloadMessage.sendToTarget();
			
			// Shown after the request message is queued and before the download begins.
			DefaultProgressDialog.getInstance().show(context);
			
			// A second lookup with the same id and the argument 2; if it returns null, the request
			// message has already been posted and the dialog shown, but no download starts and
			// false is returned.
			SoundInfo downloadSoundInfo = Bell365Mp3Info.getInstance().getRingtoneMp3MediaFullPath(context, soundInfo.getNotiSoundData().getItemId(), 2);
			if(downloadSoundInfo != null) {
				// Copied onto soundInfo because startDownload receives soundInfo, not the second
				// lookup's result.
				soundInfo.setDownloadUrl(downloadSoundInfo.getDownloadUrl());
				BellDownloader.getInstance().startDownload(context, callback, soundInfo);
				result = true;
			} 	
		} 
		return result;
	}

	@Override
	public String getMobileWebUrl() {
		// Decodes return_url only if execute or setMobileWebUrl has not set a value; unlike the
		// preview handler, it has no context check.
		if (null == mobileWebUrl) {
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
