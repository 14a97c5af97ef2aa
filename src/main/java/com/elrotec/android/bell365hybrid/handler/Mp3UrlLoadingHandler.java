/*
 * Hands the stored URL to another app as an ACTION_VIEW intent typed audio/mp3. Nothing is posted
 * to the callback, and getMobileWebUrl is always null, so no return page follows this action.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public class Mp3UrlLoadingHandler implements UrlLoadingHandler {
	private Context context;
	private Handler callback;
	private String url;
	
	public Mp3UrlLoadingHandler(){}
	
	public Mp3UrlLoadingHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}
	
	
	public Mp3UrlLoadingHandler(Context context, Handler callback, String url) {
		this.context = context;
		this.callback = callback;
		this.url = url;
	}


	@Override
	public boolean execute() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri mp3Uri = Uri.parse(url);
		// Data and type are set together because Intent.setData and setType each clear the other.
		it.setDataAndType(mp3Uri, "audio/mp3");
		try {
			// Needs a non-null context; if no app can handle audio/mp3, the exception is
			// swallowed.
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// no app can play mp3; ignored
		}
		
		// True is returned even when no activity was found.
		return true;
	}

	@Override
	public String getMobileWebUrl() {
		return null;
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
