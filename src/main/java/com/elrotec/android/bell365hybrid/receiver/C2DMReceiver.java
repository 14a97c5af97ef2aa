/*
 * Handles C2DM broadcasts. Registration results are logged, and a new registration id is stored.
 * An incoming message has its "msg" extra stored and shown in a short toast.
 */
package com.elrotec.android.bell365hybrid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class C2DMReceiver extends BroadcastReceiver {

	/**
	 * Kept static so the latest values outlive any single onReceive call.
	 */
	static String registrationId = null;
	static String c2dmMsg = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			c2dmMsg = intent.getExtras().getString("msg");

			Toast.makeText(context, "메시지 도착!\n" + c2dmMsg, Toast.LENGTH_SHORT).show();

		}
	}

	private void handleRegistration(Context context, Intent intent) {

		// The extras are checked in the order error, unregistered, registration_id, so the first
		// one present decides the case. registrationId is left unchanged on an error or an
		// unregistration.
		if (intent.getStringExtra("error") != null) {
			// registration failed
			LogPrintUtil.d("pushdev", "@@@ Registration failed @@@");
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done, new messages from the authorized sender
			// will be rejected
			LogPrintUtil.d("pushdev", "@@@ unregistration done @@@");
		} else if (intent.getStringExtra("registration_id") != null) {

			registrationId = intent.getStringExtra("registration_id");
			LogPrintUtil.d("pushdev", "@@@ registration_id: " + registrationId);
		}

	}
}
