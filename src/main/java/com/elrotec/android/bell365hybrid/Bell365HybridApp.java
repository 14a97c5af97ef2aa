/*
 * Runs once per process to set up shared state: it builds a PhoneInfo from an encrypter keyed by
 * two string resources, then binds to the downloader service. The bound service lands in a static
 * field that screens read through getMultiDownloaderService. Binding is asynchronous, so that
 * getter returns null until onServiceConnected has run, and null again after a disconnect.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elrotec.android.bell365hybrid.service.MultiDownloaderService;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.security.StringEncrypter;
import com.elrotec.android.util.PhoneInfo;

public class Bell365HybridApp extends Application {
	private static final String TAG = "[Bell365HybridApp]";
	private PhoneInfo phoneInfo;
	public static final String CURRENT_MARKET = "GOOGLE";
	/**
	 * Static so callers can reach it without an app instance. It is written only by the
	 * serviceConnection callbacks below.
	 */
	private static MultiDownloaderService multiDownloaderService;
	
	@Override
	public void onCreate() {
		LogPrintUtil.d(TAG, "onCreate");
		initPhoneInfoSecurity();
		startServiceDownloader();
	}

	/**
	 * If building the encrypter or PhoneInfo throws, the trace is printed and phoneInfo stays
	 * null, so every getPhoneInfo caller must tolerate null.
	 */
	private void initPhoneInfoSecurity() {
		String key = getString(R.string.security_key);
		String iv = getString(R.string.security_iv);
		try {
			StringEncrypter encrypter = new StringEncrypter(key, iv);
			setPhoneInfo(new PhoneInfo(getApplicationContext(), encrypter));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public PhoneInfo getPhoneInfo() {
		return phoneInfo;
	}

	public void setPhoneInfo(PhoneInfo phoneInfo) {
		this.phoneInfo = phoneInfo;
	}
	/**
	 * The action string plus setPackage limits resolution to this app's own service.
	 * BIND_AUTO_CREATE starts the service if it is not running. A false result, meaning no match
	 * or binding refused, is only logged.
	 */
	public void startServiceDownloader(){
		LogPrintUtil.d(TAG,"serviceConnection = "+serviceConnection);
		Intent intent = new Intent("com.elrotec.android.bell365hybrid.multidownloaderservice");
		intent.setPackage(getPackageName());
		LogPrintUtil.d(TAG,"intent = "+intent);
		boolean result = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		LogPrintUtil.d(TAG,"service result = "+result);    	
	}
    /**
     * Field initializers run at construction, before onCreate, so this is non-null when
     * startServiceDownloader binds with it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogPrintUtil.d(TAG, "************************************************");
            LogPrintUtil.d(TAG,"name = "+name);
            multiDownloaderService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogPrintUtil.d(TAG,"name = "+name+", service = "+service);
            if( service != null ){
            	// The cast assumes the service returns a MultiDownloadBinder; any other binder
            	// throws ClassCastException here.
            	multiDownloaderService = ((MultiDownloaderService.MultiDownloadBinder) service).getService();          }
        }
	};
	public static MultiDownloaderService getMultiDownloaderService(){
		return multiDownloaderService;
	}
}
