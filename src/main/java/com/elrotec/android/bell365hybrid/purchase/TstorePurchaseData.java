/*
 * Request data for reporting a purchase. Setters fill the transaction id, ctn, bill code, member
 * id, price, log index and result, and getHttpEntity turns them into a UTF-8 URL-encoded form body
 * for ReqData users. The path, billCode, returnUrl and tid setters replace null with an empty
 * string; the other setters store values as given. path and returnUrl are stored but are not sent
 * in the form body.
 */
package com.elrotec.android.bell365hybrid.purchase;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.net.ReqData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class TstorePurchaseData implements ReqData {
	private static final String TAG = "[TstorePurchaseData]";
	/**
	 * call uri path
	 */
	private String path;
	
	/**
	 * the transaction Id
	 */
	private String tid="";
	/**
	 * phone number
	 */
	private String ctn;
	/**
	 * product id
	 */
	private String billCode;
	
	/**
	 * log index
	 */
	private String logIndex;
	/**
	 * user Id
	 */
	private String memberId;
	
	/**
	 * price value
	 */
	private int price;
	
	/*
	 * return url
	 */
	private String returnUrl="";
	
	/**
	 * purchase result for call the api result 
	 */
	private String purchasedResult="Y"; 
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		// Null becomes "", so getPath returns null only if setPath was never called.
		if( path==null )
		{
			path="";
		}
		this.path = path;
	}
	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		if( billCode==null ){
			billCode="";
		}
		this.billCode = billCode;
	}


	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		if( returnUrl==null ){
			returnUrl="";
		}
		this.returnUrl = returnUrl;
	}
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		if( tid == null )
		{
			tid = "";
		}
		this.tid = tid;
	}
	
	
	
	/**
	 * Sends tid, ctn, bill_code, member_id, price, result and log_index in that order, with price
	 * as decimal text, so 1000 becomes "1000". Returns null if the encoded entity cannot be built;
	 * the exception is logged, not thrown.
	 */
	@Override
	public HttpEntity getHttpEntity() {
		LogPrintUtil.d(TAG, "getHttpEntity : " + toString());
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair( "tid" , tid));
		param.add(new BasicNameValuePair( "ctn" , ctn ));
		param.add(new BasicNameValuePair( "bill_code" , billCode));
		param.add(new BasicNameValuePair( "member_id" , memberId ));
		param.add(new BasicNameValuePair( "price" , Integer.toString(price) ));
		param.add(new BasicNameValuePair( "result" , purchasedResult ));
		//로그 파라미터 추가
		param.add(new BasicNameValuePair( "log_index" , logIndex ));
		UrlEncodedFormEntity httpEntity = null;
		try {
			httpEntity = new UrlEncodedFormEntity(param, "UTF-8");
			
		} catch (Exception e) {
			e.printStackTrace();
			LogPrintUtil.d(TAG, e.getMessage() );
		}
		return httpEntity;
	}

	public String getCtn() {
		return ctn;
	}

	public void setCtn(String ctn) {
		this.ctn = ctn;
	}

	public String getPurchasedResult() {
		return purchasedResult;
	}

	/**
	 * Stored without a null check; it holds "Y" unless changed and is sent as the result field.
	 */
	public void setPurchasedResult(String purchasedResult) {
		this.purchasedResult = purchasedResult;
	}
	
	/*
	 * debug 
	 */
	public String toString()
	{
		// Joins the same fields with "&" for logging, but places log_index before result and
		// applies no URL encoding, so null fields print as "null".
		StringBuffer sb = new StringBuffer();
		
		sb.append("tid="+tid);
		sb.append("&");
		sb.append("ctn=" + ctn);
		sb.append("&");
		sb.append("bill_code="+ billCode);
		sb.append("&");
		sb.append("member_id="+ memberId);
		sb.append("&");		
		sb.append("price="+ price);
		sb.append("&");
		sb.append("log_index="+ logIndex);
		sb.append("&");
		sb.append("result="+ purchasedResult );
		
		return sb.toString();
	}
	

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getLogIndex() {
		return logIndex;
	}

	public void setLogIndex(String logIndex) {
		this.logIndex = logIndex;
	}
}
