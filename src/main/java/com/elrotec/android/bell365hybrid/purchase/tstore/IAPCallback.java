package com.elrotec.android.bell365hybrid.purchase.tstore;

/**
 * Callback for IAP
 */
public interface IAPCallback {
	/**
	 * Called when a payment is success.
	 */
	public void paymentSuccess();
	
	/**
	 * Called when a payment is failed.
	 */
	public void paymentFail();
}
