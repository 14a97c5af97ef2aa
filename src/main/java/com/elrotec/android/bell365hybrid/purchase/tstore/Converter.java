/*
 * Converts IAP commands to JSON and parses JSON replies into Response or VerifyReceipt objects.
 */
package com.elrotec.android.bell365hybrid.purchase.tstore;

/**
 * Converter interface
 */
public interface Converter {
	public abstract String toJson(CommandRequest request);
	
	public abstract Response fromJson(String result);
	public abstract VerifyReceipt fromJson2VerifyReceipt(String response);
}
