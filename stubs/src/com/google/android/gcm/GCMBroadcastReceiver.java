/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver, written for this
 * project (the library is not served; the manifest names this receiver). It hands each GCM broadcast
 * (REGISTRATION, RECEIVE) on to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unlike the library's receiver, no wake lock is taken before starting the service.
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
