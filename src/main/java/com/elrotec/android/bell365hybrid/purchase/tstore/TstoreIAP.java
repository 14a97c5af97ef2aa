/*
 * Runs an in-app purchase through the store's payment plugin, then confirms the returned receipt
 * over HTTP. requestPayment builds a parameter string and hands it to the plugin. Its callback
 * turns the reply into a Response: failures go to IAPCallback.paymentFail, while a successful
 * result is posted to mUiHandler, which wraps the app id, transaction id and receipt into JSON and
 * starts ReceiptConfirm. init must run before requestPayment or close, because it creates the
 * plugin and sets the callback.
 */
package com.elrotec.android.bell365hybrid.purchase.tstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.purchase.TstorePurchaseData;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TstoreIAP {
	private static final String TAG = "[TstoreIAP]";
	/**
	 * Message codes for mUiHandler: a log line, a successful purchase whose obj is a Response, and
	 * an error whose obj is the toast text.
	 */
	private static final int TSTORE_INAPP_LOG = 100;
	private static final int TSTORE_INAPP_SUCCESS = 101;
	private static final int TSTORE_INAPP_ERROR = 200;
	private Context context;
	private IAPCallback callback;
	private IapPlugin mPlugin;
	private String mRequestId;
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs this object.
	 * Plugin callbacks post here, so receipt handling and toasts run on that thread.
	 */
	private Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TSTORE_INAPP_LOG) {
				LogPrintUtil.i(TAG, msg.toString());
			} else if(msg.what == TSTORE_INAPP_SUCCESS) {
				Response response = (Response)msg.obj;
				JSONObject json = new JSONObject();
				
				try {
					json.put("appid", context.getString(R.string.tstore_app_id).toUpperCase());
					json.put("txid", response.result.txid);
					LogPrintUtil.d("[TstoreIAP]Receipt", response.result.receipt.length() + " is the receipt ");
					json.put("signdata", response.result.receipt);
				} catch (JSONException e) {
					e.printStackTrace();
					LogPrintUtil.e(TAG, "Failed while composing json data for verification receipt.");
				}
				
				ReceiptConfirm rc = new ReceiptConfirm();
				rc.execute(json.toString());
			} else if(msg.what == TSTORE_INAPP_ERROR){
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}			
		}
	};

	private class ReceiptConfirm extends AsyncTask<String, Void, String> {

		/**
		 * Copies the stream one byte at a time until read returns -1, then decodes the bytes with
		 * the platform default charset.
		 */
		final String convertStreamToString(InputStream is) throws IOException {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			for (int i = is.read(); i != -1; i = is.read()) {
				bs.write(i);
			}
			return bs.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null from doInBackground (an HTTP or I/O failure, or a non-200 status) and an
			// empty body both end here, and neither callback is called.
			if(TextUtils.isEmpty(result)){
				LogPrintUtil.e(TAG, "Failed to request to verify receipt");
			}else{
				LogPrintUtil.i(TAG, ConverterFactory.getConverter().fromJson2VerifyReceipt(result).toString());
				// paymentSuccess is reached only here, after the receipt server has answered with
				// a non-empty body.
				TstoreIAP.this.callback.paymentSuccess();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			String DEV_SERVER_URL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
			HttpPost httpPostRequest = new HttpPost(DEV_SERVER_URL);
			try {
				StringEntity se = new StringEntity(params[0], "UTF-8");
				httpPostRequest.setEntity(se);
				httpPostRequest.setHeader("Content-type", "application/json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				HttpResponse resp = client.execute(httpPostRequest);
				// Only a 200 status with an entity yields a result; every other path falls through
				// to return null.
				if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
					final HttpEntity respEntity = resp.getEntity();
					
					if (respEntity != null) {
						try {
							InputStream ins = respEntity.getContent();
							
							return convertStreamToString(ins);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}

	/**
	 *
	 * @param context
	 */
	public TstoreIAP(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Set callback for IAP
	 * @param callback
	 */
	public void setCallback(IAPCallback callback) {
		this.callback = callback;
	}

	/**
	 * Initialize DODO.
	 */
	public void init() {
		// The callback is taken from the context itself, so it replaces any callback set earlier
		// through setCallback.
		if (!(this.context instanceof IAPCallback)) {
			throw new IllegalStateException("Activity must implement IAPCallback callbacks.");
		}		
		this.setCallback((IAPCallback)context);
		
		// mPlugin stays null until this runs, so close and requestPayment depend on init having
		// been called first.
		mPlugin = IapPlugin.getPlugin(this.context, "release");
	}

	/**
	 * Close DODO.
	 */
	public void close(){
		mPlugin.exit();
	}

	/**
	 * Returns whether the plugin accepted the request, not whether the purchase succeeded; the
	 * outcome arrives later through the callbacks below.
	 */
	public boolean requestPayment(TstorePurchaseData tstorePurchaseData){
		 String params = makeRequest(tstorePurchaseData);
		 mUiHandler.obtainMessage(TSTORE_INAPP_LOG, params).sendToTarget();
		 
		 Bundle ret = mPlugin.sendPaymentRequest(params, new IapPlugin.RequestCallback() {
			
			@Override
			public void onResponse(IapResponse data) {
				// A null or empty reply, or one the converter cannot parse, is only logged, and
				// neither paymentSuccess nor paymentFail is called.
				if (data != null && data.getContentLength() > 0) {
					Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
					if (response ==  null) {
						mUiHandler.obtainMessage(TSTORE_INAPP_LOG, "onResponse() invalid response data").sendToTarget();
					}else{
						StringBuffer sb = new StringBuffer("onResponse() \n");
						sb.append("From:" + data.getContentToString()).append("\n");
						sb.append("To:" + response.toString());
						mUiHandler.obtainMessage(TSTORE_INAPP_LOG, sb.toString()).sendToTarget();
						
						// Any result code other than "0000" counts as a failed purchase; only
						// "0000" goes on to receipt verification.
						if(!response.result.code.equals("0000")){
							TstoreIAP.this.callback.paymentFail();
							mUiHandler.obtainMessage(TSTORE_INAPP_ERROR, "Failed to request to purchase a item").sendToTarget();
						}else{
							mUiHandler.obtainMessage(TSTORE_INAPP_SUCCESS, response).sendToTarget();
						}
					}
				} else {
					mUiHandler.obtainMessage(TSTORE_INAPP_LOG, "onResponse() response data is null").sendToTarget();
				}
			}
			
			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				TstoreIAP.this.callback.paymentFail();
				mUiHandler.obtainMessage(TSTORE_INAPP_LOG, "onError() identifier:"+reqid+" code:"+errcode+" msg:"+errmsg).sendToTarget();				
			}
		});
		 
		 // The request counts as sent only when the returned Bundle holds a non-empty "req.id",
		 // which is kept in mRequestId.
		 if (ret != null) {
			 mRequestId = ret.getString("req.id");
			 if (mRequestId != null && mRequestId.length() != 0) {
				 return true; 
			 }
		 }
		 
		return false;
	}

	/**
	 * Make a request for requesting to purchase a item
	 * @param tstorePurchaseData 
	 *
	 */
	private String makeRequest(TstorePurchaseData tstorePurchaseData){
		// tid joins the purchase's tid and log index with an underscore: tid 123 and log index 4
		// give "123_4". The bill code is trimmed before it is used as product_id.
		ParamsBuilder pb = new ParamsBuilder();
		pb.put("appid", this.context.getString(R.string.tstore_app_id).toUpperCase())
		.put("product_id", tstorePurchaseData.getBillCode().trim())
		.put("product_name", "")
		.put("tid", String.valueOf(tstorePurchaseData.getTid()) + "_" + String.valueOf(tstorePurchaseData.getLogIndex()))
		.put("bpinfo", this.context.getString(R.string.bp_name));

		return pb.build();
	}
}
