/*
 * Holds one purchased sound item as string fields plus an order number that is 0 until set. The
 * public no-argument constructor leaves every field null, and NotiSoundInfo starts from such an
 * instance. The two package-private constructors differ only in whether purchasedDate is set.
 * setGiftId alone changes its input, by trimming it.
 */
package com.elrotec.android.bell365hybrid.data;

import java.io.Serializable;

/**
 *  pay sound 결제한 CID 
 * 
 *
 */ 
public class NotiSoundData implements Serializable {
 
	private static final long serialVersionUID = 1L;
 
	private String itemId;
	private String genreId;
	private String name;
	private String billingYn;
	private String purchasedYn;
	private String purchasedDate;
	private String price;
	private String billingCode;
	private String contentUrl;
	private String remainCount;
	private String giftId;

	/**
	 * An int that defaults to 0 until setPayNotiSoundOrderNumber assigns it.
	 */
	private int payNotiSoundOrderNumber;

	public NotiSoundData() {
	}

	NotiSoundData(String itemId, String genreId, String name, String billingYn,
			String purchasedYn, String purchasedDate, String price,
			String billingCode, String contentUrl) { 
		this.itemId = itemId;
		this.genreId = genreId;
		this.name = name;
		this.billingYn = billingYn;
		this.purchasedYn = purchasedYn;
		this.purchasedDate = purchasedDate;
		this.price = price;
		this.billingCode = billingCode;
		this.contentUrl = contentUrl;
	}

	/**
	 * Leaves purchasedDate null. Otherwise it fills the same eight fields as the nine-argument
	 * constructor.
	 */
	NotiSoundData(String itemId, String genreId, String name, String billingYn,
			String purchasedYn, String price,
			String billingCode, String contentUrl) { 
		this.itemId = itemId;
		this.genreId = genreId;
		this.name = name;
		this.billingYn = billingYn;
		this.purchasedYn = purchasedYn; 
		this.price = price;
		this.billingCode = billingCode;
		this.contentUrl = contentUrl;
	}

	// for debug
	@Override
	public String toString() {
		// Only the nine constructor fields are printed, each on its own line, with null shown as
		// "null". remainCount, giftId and the order number do not appear.
		StringBuffer buffer = new StringBuffer();
		buffer.append("itemId=" + itemId);
		buffer.append("\n");
		buffer.append("genreId=" + genreId);
		buffer.append("\n");
		buffer.append("name=" + name);
		buffer.append("\n");
		buffer.append("billingYn=" + billingYn);
		buffer.append("\n");
		buffer.append("purchasedYn=" + purchasedYn);
		buffer.append("\n");
		buffer.append("purchasedDate=" + purchasedDate);
		buffer.append("\n");
		buffer.append("price=" + price);
		buffer.append("\n");
		buffer.append("billingCode=" + billingCode);
		buffer.append("\n");
		buffer.append("contentUrl=" + contentUrl);
		buffer.append("\n");
		return buffer.toString();
	}

	public String getName() {
		return name;
	}

	public int getPayNotiSoundOrderNumber() {
		return payNotiSoundOrderNumber;
	}

	public void setPayNotiSoundOrderNumber(int payNotiSoundOrderNumber) {
		this.payNotiSoundOrderNumber = payNotiSoundOrderNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBillingYn() {
		return billingYn;
	}

	public void setBillingYn(String billingYn) {
		this.billingYn = billingYn;
	}

	public String getPurchasedYn() {
		return purchasedYn;
	}

	public void setPurchasedYn(String purchasedYn) {
		this.purchasedYn = purchasedYn;
	}

	public String getPurchasedDate() {
		return purchasedDate;
	}

	public void setPurchasedDate(String purchasedDate) {
		this.purchasedDate = purchasedDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBillingCode() {
		return billingCode;
	}

	public void setBillingCode(String billingCode) {
		this.billingCode = billingCode;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	} 

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getGenreId() {
		return genreId;
	}

	public void setGenreId(String genreId) {
		this.genreId = genreId;
	} 
	
	public String getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}
	
	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		// A null argument is ignored, so the previous giftId stays. Otherwise surrounding
		// whitespace is removed, for example "  g1 " is stored as "g1".
		if(giftId != null) {
			this.giftId = giftId.trim();
		}
	}  
}
