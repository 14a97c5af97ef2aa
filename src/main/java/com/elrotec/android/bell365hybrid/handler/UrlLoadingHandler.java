/*
 * Contract for URL handlers that report results through a Handler.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.os.Handler;

public interface UrlLoadingHandler{
	public boolean execute();

	public String getMobileWebUrl();

	public void setCallback(Handler callback);
}
