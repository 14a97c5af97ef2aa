/*
 * Opened from a push notification tap, this activity records the open on the server once and then
 * forwards the user. A shared-preferences flag decides whether the log request is sent: the push
 * service clears the flag when a message arrives, and this activity sets it after logging. The
 * activity then either opens the app intro screen with the link or hands the link to an outside
 * viewer, and finishes at once without showing a screen of its own.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import org.json.JSONObject;

/**
 * Gcm Notification Gateway Activity.
 * 
 */
public class GCMNotificationGatewayActivity extends Activity {
	
	private static final String TAG = "[GCMNotificationGatewayActivity]";
	Intent pushIntent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = this.getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
		// A missing flag reads as false, so a fresh install logs the first open it sees.
		boolean bIsSavePushLog = pref.getBoolean(getString(R.string.key_push_log_save), false);// 로그 기록 설정
		
		pushIntent = getIntent();
		if(!bIsSavePushLog){
			int pushId = pushIntent.getIntExtra("pushId", 0);
			LogPrintUtil.d(TAG, "로그저장 : "+pushId);
			
			AQuery aq = new AQuery(this);
			String connectedPushLogUrl = String.format(getString(R.string.url_connected_push_log), pushId);
			// AQuery sends the request asynchronously and does not hold up the redirect below.
			aq.ajax(connectedPushLogUrl, JSONObject.class, this, "connectedPushLogResult");
			
			SharedPreferences prefs = this.getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			// The flag is set right after the request is sent, before any reply, so tapping the
			// same notification again does not send a second log.
			edit.putBoolean(getString(R.string.key_push_log_save), true);
			edit.commit();
		}
		
		int pushId = pushIntent.getIntExtra("pushId", 0);
		String linkType = pushIntent.getStringExtra("linkType");
		String linkUrl = pushIntent.getStringExtra("linkUrl");
		LogPrintUtil.d(TAG, "linkType:"+linkType);
		LogPrintUtil.d(TAG, "linkUrl:"+linkUrl);
		LogPrintUtil.d(TAG, "pushId:"+pushId);
		
		Intent intent = null;
		
		
			// Only a linkType of "pageLink" stays inside the app. Every other value, including
			// null, opens linkUrl with ACTION_VIEW.
			if (linkType != null && linkType.equalsIgnoreCase("pageLink")) {

				intent = new Intent(this, Bell365HybridIntro.class);
				intent.putExtra("linkUrl", linkUrl);
				intent.putExtra("pushId", pushId);
				intent.putExtra(getString(R.string.key_is_connected_push_url), true);
				// CLEAR_TOP with SINGLE_TOP reuses a running intro screen and removes the screens
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				LogPrintUtil.d(TAG, "메인으로 이동 : "+linkType + " | "+linkUrl);
			} else {

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
				LogPrintUtil.d(TAG, "다른곳으로 이동 : "+linkUrl);
			}
			startActivity(intent);
			// Finishing right away keeps this screen out of the back stack.
			finish();
		

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogPrintUtil.d(TAG, "onDestroy(); ");
	}

}
