/*
 * Y and N string flags; TstorePurchaseData uses "Y" as its default purchase result.
 */
package com.elrotec.android.bell365hybrid.purchase;

public class PurchaseResult {
	public static final String  Y="Y";
	public static final String  N="N";
}
