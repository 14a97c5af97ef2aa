/*
 * Exposes native actions that take string arguments and return string or JSON results, all carried
 * out on the Activity and WebView given at construction: reloading or going home, finishing the
 * Activity, opening market, browser or custom-scheme links, starting the payment and MP3 download
 * screens, showing a shared progress dialog, and reporting installed packages. Most methods use
 * activity directly, so a bridge built with a null activity cannot serve them. Only
 * launchMarketEventCallback uses the Handler, posting an EVENT_PAGE_GO message before it opens the
 * market. Both payment launchers use request code 100, which the Activity's result handling must
 * match.
 */
package com.elrotec.android.bell365hybrid.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.Mp3MultiDownloaderActivity;
import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.RingPaymentActivity;
import com.elrotec.android.bell365hybrid.settings.ActivityCallbackType;
import com.elrotec.android.ui.DefaultProgressDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidWebViewBridge {

	private static final String TAG = "[AndroidWebViewBridge]"; 

	private Activity activity;
	private WebView webview;
	/**
	 * Receives the event message from launchMarketEventCallback; it stays null unless the
	 * three-argument constructor or setCallback supplied it.
	 */
	private Handler callback;
	
	
	/**
	 * 기본 생성자
	 * */
	public AndroidWebViewBridge(Activity activity, WebView webview) {
		this.webview = webview;
		this.activity = activity;
	}
	
	/**
	 * 기본 생성자
	 * */
	public AndroidWebViewBridge(Activity activity, WebView webview, Handler callback) {
		this.webview = webview;
		this.activity = activity;
		this.callback = callback;
	}
	
	/**
	 * Activity의 이전 URL 리로드
	 * */
	public void orgUrlReload() {
		if(webview != null) {
			// The URL to reload is read from the WebView's tag, so whoever loads pages must store
			// that URL there as a String.
			String url = (String) webview.getTag();
			webview.loadUrl(url);
		}
	}
		
	public void homeLoad() {
		// The url_main string resource is a format pattern whose single %s is filled with "y".
		String mainUrl = String.format(activity.getString(R.string.url_main), "y");
		webview.loadUrl(mainUrl);	
	}
	
	/**
	 * 해당 액티비티 종료
	 * */
	public void activityFinish() {
		if(activity != null) {
			activity.finish();
		}
	}
	
	/**
	 * Market 실행
	 * @param appId
	 */
	public void launchMarket(String appId) {
		if(activity != null) { 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appId));
			activity.startActivity(intent);
			// Finishing right after starting the market means returning from the market does not
			// land on this Activity.
			activity.finish();
		}
	}
	
	public void launchMarketEventCallback(String appId, String eventUrl) {
		
		LogPrintUtil.d(TAG, "appId:                " + appId);
		LogPrintUtil.d(TAG, "url  :                " + eventUrl);
		
		if(activity != null) { 
			// The event URL goes to the Handler before the market opens, and unlike launchMarket
			// the Activity is not finished, so the page can move on while the user is away;
			// callback must be non-null here.
			Message msg = new Message();
			msg.what = ActivityCallbackType.EVENT_PAGE_GO;
			msg.obj = eventUrl;
			callback.sendMessage(msg);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appId));
			activity.startActivity(intent);
		}
	}

	
	/**
	 * Web Browser 실행
	 * @param uri
	 */
	public void launchWebBrowser(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		activity.startActivity(intent);
		// Like launchMarket, the Activity finishes after handing off the URI; activity must be
		// non-null.
		activity.finish();
	}
	
	
	/**
	 * 결제 UI Activity 실행
	 */
	public void launchRingPaymentActivity(String paymentReqUrl, String successUrl, String cancelUrl) {
		LogPrintUtil.d(TAG, String.format("%s, %s, %s", paymentReqUrl, successUrl, cancelUrl));
		// The payment request URL travels as the intent data and the success and cancel URLs as
		// extras keyed by string resources; the result comes back through onActivityResult with
		// request code 100.
		Intent intent = new Intent(activity, RingPaymentActivity.class);
		intent.setData(Uri.parse(paymentReqUrl));
		intent.putExtra(activity.getString(R.string.key_ring_payment_success_url), successUrl);
		intent.putExtra(activity.getString(R.string.key_ring_payment_cancel_url), cancelUrl);
		activity.startActivityForResult(intent, 100);
	}
	
	/**
	 * Same as the three-URL version, plus the complete URL as a third extra under its own key.
	 */
	public void launchRingPaymentActivity(String paymentReqUrl, String successUrl, String cancelUrl, String completeUrl) {
		LogPrintUtil.d(TAG, String.format("%s, %s, %s, %s", paymentReqUrl, successUrl, cancelUrl, completeUrl));
		Intent intent = new Intent(activity, RingPaymentActivity.class);
		intent.setData(Uri.parse(paymentReqUrl));
		intent.putExtra(activity.getString(R.string.key_ring_payment_success_url), successUrl);
		intent.putExtra(activity.getString(R.string.key_ring_payment_cancel_url), cancelUrl);
		intent.putExtra(activity.getString(R.string.key_ring_payment_complete_url), completeUrl);
		activity.startActivityForResult(intent, 100);
	}
	
	
	/**
	 * Scheme 실행
	 * -> {SCHEME_URL} 실행 불가 시 {MARKET_URL}으로 이동
	 * @param schemeUrl
	 * @param marketUrl
	 */
	public void launchScheme(String schemeUrl, String marketUrl) {
		LogPrintUtil.d(TAG, String.format("%s, %s", schemeUrl, marketUrl));
		// <controller> 실행 
		try {
			LogPrintUtil.i(TAG, "schemeUrl:" + schemeUrl);
			
			// If no app handles the scheme, startActivity throws, which sends control to the catch
			// block and the market fallback; the launch toast therefore shows only on success.
			Intent schemeAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
			schemeAppIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(schemeAppIntent);
			
			Toast.makeText(activity, activity.getString(R.string.message_app_launcher), Toast.LENGTH_SHORT).show();
		} catch(Exception e) {
			LogPrintUtil.e(TAG, e);
			
			Toast.makeText(activity, activity.getString(R.string.message_app_marketgo), Toast.LENGTH_SHORT).show();
			
			// <controller> 실행 불가일 경우 마켓으로 이동
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
			// The fallback launch is outside any try, so a marketUrl that no app can open passes
			// the exception on to the caller.
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(marketIntent);
		}
	}
	
	
	/**
	 * Show Circle ProgressDialog
	 */
	public void showCircleProgressDialog() {
		// Both show methods and dismissCircleProgressDialog use the same getInstance() object;
		// only the message resource differs between the two show variants.
		DefaultProgressDialog.getInstance().show(activity, activity.getString(R.string.message_downloading));
	}
	
	public void showMp3CircleProgressDialog() {
		DefaultProgressDialog.getInstance().show(activity, activity.getString(R.string.message_loading_wait));
	}	
	
	/**
	 * Dismiss Circle ProgressDialog
	 */
	public void dismissCircleProgressDialog() {
		DefaultProgressDialog.getInstance().closeDialog();
	}	
	
	
	/**
	 * Android mp3 multi downloader launcher
	 */
	public void downloadMp3List(String jsonData) {
		LogPrintUtil.d(TAG, "jsonData:" + jsonData);
		// The JSON string is not parsed here; it is passed through unchanged as an extra under
		// key_download_json_data.
		Intent intent = new Intent(activity, Mp3MultiDownloaderActivity.class);
		intent.putExtra(activity.getString(R.string.key_download_json_data), jsonData);
		activity.startActivity(intent);
	}
	
	/**
	 * 전체 패키지 정보 가져오기
	 */
	public String getInstalledPackageList() {
		
		PackageManager manager = activity.getPackageManager();
		// Flags of 0 ask only for basic PackageInfo fields, which is all the loop reads.
		List<PackageInfo> installedPakageList = manager.getInstalledPackages(0);
		
		JSONArray jsonInstalledPackageList = new JSONArray();
		
		// Each package becomes an object with packageName, packageVersionCode and
		// packageVersionName; for example, three installed packages yield a JSON array string with
		// three elements.
		for(int i = 0 ; i < installedPakageList.size() ; i++) {
			JSONObject aPackage = new JSONObject();
			try {
				aPackage.put("packageName", installedPakageList.get(i).packageName);
				aPackage.put("packageVersionCode", installedPakageList.get(i).versionCode);
				aPackage.put("packageVersionName", installedPakageList.get(i).versionName);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error the loop stops and the packages collected so far are still
				// returned, without the failing one.
				break;
			}
			jsonInstalledPackageList.put(aPackage);
		}
		
		return jsonInstalledPackageList.toString();
	}
	
	/**
	 * 패키지명으로 패키지 정보 가져오기
	 * @param packageName
	 */
	public String getPackageInfo(String packageName){
		LogPrintUtil.d(TAG, "getPackageInfo("+packageName+") 호출");
		PackageManager manager = activity.getPackageManager();
		List<PackageInfo> installedPackageList = manager.getInstalledPackages(0);
		JSONObject jsonInstalledPackage = new JSONObject();
		boolean ischeck = false;
		
		for(int i = 0 ; i < installedPackageList.size() ; i++){
			// The match ignores case, and the loop keeps scanning after a hit instead of stopping;
			// the result holds only the two version keys, not the name.
			if(installedPackageList.get(i).packageName.equalsIgnoreCase(packageName)){
				try {
					jsonInstalledPackage.put("packageVersionCode", installedPackageList.get(i).versionCode);
					jsonInstalledPackage.put("packageVersionName", installedPackageList.get(i).versionName);
					ischeck = true;
					
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		// An empty string, not "{}", tells the caller that no installed package matched.
		return ischeck ? jsonInstalledPackage.toString() : "";

	}
	/**
	 * @return the callback
	 */
	public Handler getCallback() {
		return callback;
	}

	/**
	 * @param callback the callback to set
	 */
	public void setCallback(Handler callback) {
		this.callback = callback;
	}
		
}
