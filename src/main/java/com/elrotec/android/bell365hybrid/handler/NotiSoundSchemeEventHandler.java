/*
 * Shows a confirmation dialog for buying a notification sound and, once the user confirms, sends a
 * billing request for it on a background thread. The dialog's content and the billing URL both
 * depend on the service path. Every result goes back to the caller's Handler as messages:
 * request_noti_sound_bill first, then either received_succeeded carrying the response body or
 * received_failed. Because there is a single shared instance, notiSoundInfo and billUrlPath are
 * overwritten by each popup and each confirm.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.NotiSoundData;
import com.elrotec.android.bell365hybrid.data.NotiSoundInfo;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.net.AndroidHttpClient;
import com.elrotec.android.net.Base64Encoder;
import com.elrotec.android.ui.DefaultProgressDialog;
import com.elrotec.android.util.AndroidUtil;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class NotiSoundSchemeEventHandler {
	protected static final String TAG = "[NotiSoundDownloadOnClickListener]";
	/**
	 * Created eagerly and never replaced, so every caller shares the same instance and the same
	 * two fields below.
	 */
	private static NotiSoundSchemeEventHandler notiSoundSchemeEventHandler = new NotiSoundSchemeEventHandler();
	private NotiSoundInfo notiSoundInfo = null;
	/**
	 * Set for each popup from its service path and read when confirm is pressed; it stays empty
	 * until the first popup with a known path.
	 */
	private String billUrlPath = "";
	
	private NotiSoundSchemeEventHandler(){
	}
	
	public static NotiSoundSchemeEventHandler getInstance(){
		return notiSoundSchemeEventHandler;
	}
	
	/**
	 * servicePath must not be null because equals is called on it. "service_menu" is matched
	 * case-sensitively, while the other two paths ignore case. Any other path shows a toast and
	 * returns without building a dialog.
	 */
	public void showNotiSoundDownloadPopup(final Context context, final Handler callback, final NotiSoundData notiSoundData, final String servicePath, final String memberIndex){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_setting_confirm, null);

		TextView soundTitle = (TextView) layout.findViewById(R.id.setting_title);
		soundTitle.setFocusable(true);
		soundTitle.setSelected(true);
		soundTitle.setText(notiSoundData.getName());

		TextView priceTextView = (TextView) layout.findViewById(R.id.setting_price);
		priceTextView.setText(notiSoundData.getPrice() + "원");
		
		LinearLayout priceArea = (LinearLayout) layout.findViewById(R.id.setting_price_area);
		
		TextView remainCountTextView = (TextView) layout.findViewById(R.id.setting_remain_count);
		remainCountTextView.setText(notiSoundData.getRemainCount());

		String songId = notiSoundData.getItemId();
		// For example, "service_menu" fills the menu URL template with songId and memberIndex, and
		// the price area stays visible.
		if(servicePath.equals("service_menu")){
			billUrlPath = String.format(context.getString(R.string.url_noti_sound_bill_api_for_menu), songId, memberIndex);
		}else if(servicePath.equalsIgnoreCase("my_archive")){
			billUrlPath = String.format(context.getString(R.string.url_noti_sound_bill_api_for_archive), songId, memberIndex);
			// Archive and SMS purchases hide the price row.
			priceArea.setVisibility(View.GONE);
		}else if(servicePath.equalsIgnoreCase("sms_callback")){
			try{
				// The gift id is Base64-decoded into a callback number, which becomes the third
				// value in the SMS URL template. If decoding or formatting throws, the handler
				// receives received_failed and the dialog is still built.
				String dataCallbackNum = new String(Base64Encoder.decode(notiSoundData.getGiftId()));
				LogPrintUtil.d(TAG, "org data : " + notiSoundData.getGiftId() + ", dst data : " + dataCallbackNum);
				billUrlPath = String.format(context.getString(R.string.url_noti_sound_bill_api_for_sms), songId, memberIndex, dataCallbackNum);
			}catch (Exception e) {
				callback.sendEmptyMessage(R.id.received_failed);
			}
			priceArea.setVisibility(View.GONE);
		}else{
			Toast.makeText(context, R.string.message_invalid_service_path, Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(context);
		popupBuilder.setView(layout);

		popupBuilder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

		    	DefaultProgressDialog.getInstance().show(context);
		    	// Stored in the shared field so that getNotiSoundInfo returns this purchase to the
		    	// handler's owner while billing runs.
		    	notiSoundInfo = new NotiSoundInfo();
		    	notiSoundInfo.setNotiSoundData(notiSoundData);
		    	notiSoundInfo.setSettingType(RingtoneManager.TYPE_NOTIFICATION);

				LogPrintUtil.d(TAG, "bell id : " + notiSoundInfo.getNotiSoundData().getItemId());
				LogPrintUtil.d(TAG, "bell title : " + notiSoundInfo.getNotiSoundData().getName());
				LogPrintUtil.d(TAG, "bell setting type : " + notiSoundInfo.getSettingType());
				LogPrintUtil.d(TAG, "bell download url : " + notiSoundInfo.getNotiSoundData().getContentUrl());
				LogPrintUtil.d(TAG, "requestBilling : " + billUrlPath);
		    	
		    	// Enqueued before the thread starts, so the handler sees this message ahead of
		    	// either result message that requestBilling posts to the same handler.
		    	Message message = Message.obtain(callback, R.id.request_noti_sound_bill);
				message.obj = notiSoundInfo;
				message.sendToTarget();
		    	
		    	// The HTTP call runs off the UI thread. The Runnable reads the fields
		    	// notiSoundInfo and billUrlPath when it runs, not their values at click time.
		    	Thread requestBillThread = new Thread(new Runnable(){
					public void run() {
				    	requestBilling(context, callback, notiSoundInfo, billUrlPath, memberIndex);
					}
		    	});
		    	
		    	requestBillThread.start();
			}
		});
		popupBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = popupBuilder.create();
		alertDialog.setTitle(R.string.label_setting_dialog);
		alertDialog.show();
	}

    /**
     * Sends a GET to billUrlPath and reads the whole body into memory. A 200 status posts
     * received_succeeded with the body string as obj, and any other status posts received_failed
     * with no obj. An exception is only logged, so no result message is sent.
     */
    private int requestBilling(Context context, Handler callback, NotiSoundInfo notiSoundInfo, String billUrlPath, String memberIndex) {
    	int billResultCode = -1;
        try {
        	LogPrintUtil.d(TAG, "noti bill url : " + billUrlPath);

        	// Produces, for example, "Android;appflag=y;app_version=<encoded version>;ctn=<phone
        	// number>".
        	StringBuffer userAgentBuffer = new StringBuffer();
        	userAgentBuffer.append("Android");
            userAgentBuffer.append(";appflag=y");
            userAgentBuffer.append(";app_version=" + URLEncoder.encode(AndroidUtil.getPackageVersion(context)));
            userAgentBuffer.append(";ctn=" + AndroidUtil.getPhoneNum(context));

            LogPrintUtil.d(TAG, "userAgent = " + userAgentBuffer.toString());
            
        	// The string is trimmed first because java.net.URI rejects spaces with
        	// URISyntaxException.
        	URI billReqURI = new URI(billUrlPath.trim());
            HttpGet reqHttp = new HttpGet(billReqURI);
            reqHttp.setHeader("Content-Type","text/html ; charset=UTF-8");

            AndroidHttpClient client = AndroidHttpClient.newInstance(userAgentBuffer.toString());
            HttpResponse response = client.execute(reqHttp);
            // Only exactly 200 counts as success; a redirect or any other 2xx status goes to the
            // failure branch.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                entity.writeTo(result);
                result.flush();
                result.close();
                
                LogPrintUtil.d(TAG, "HTTP returned " + response.getStatusLine().getStatusCode());
                LogPrintUtil.d(TAG, "HTTP message " + result.toString());
                
                Message message = Message.obtain(callback, R.id.received_succeeded);
                message.obj = result.toString();
                message.sendToTarget();
                
            } else {
                // On failure the body is still read, but only for the log.
                HttpEntity entity = response.getEntity();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                entity.writeTo(result);
                result.flush();
                result.close();
                
                LogPrintUtil.d(TAG, "HTTP returned " + response.getStatusLine().getStatusCode());
                LogPrintUtil.d(TAG, "HTTP message " + result.toString());
                
                Message message = Message.obtain(callback, R.id.received_failed);
                message.sendToTarget();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	LogPrintUtil.d(TAG, ex.getMessage());
        	LogPrintUtil.d(TAG, "bill request error : " + billUrlPath);
        }
        
        return billResultCode;
    }
    
    /**
     * Returns null until the first confirm, and afterwards the info from the most recent confirm.
     */
    public NotiSoundInfo getNotiSoundInfo() {
		return notiSoundInfo;
	}
	public void setNotiSoundInfo(NotiSoundInfo notiSoundInfo) {
		this.notiSoundInfo = notiSoundInfo;
	}
}
