/*
 * Splash screen that decides where the app goes next. It records any launch URI, from a widget or
 * a deep link, then waits WAIT_TIME ms. Next it initialises BellDownloader and checks free
 * storage, and if there is enough it asks the server for version data. The reply is saved to
 * SharedPreferences and run through isShowAppUpdatePopup. Every path, including network or parse
 * failure and the storage and update dialogs, ends in moveBell365Main, which starts the main
 * screen with the recorded URLs and finishes this activity.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elrotec.android.bell365hybrid.data.VersionPopupSetting;
import com.elrotec.android.bell365hybrid.data.response.VersionQueryResponse;
import com.elrotec.android.bell365hybrid.media.BellDownloader;
import com.elrotec.android.bell365hybrid.net.http.Bell365UserAgent;
import com.elrotec.android.bell365hybrid.settings.UpdatePopupSetting;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.ui.CircleProgressDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.ExternalStorageUtils;
import com.elrotec.android.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The activity is its own listener for the update dialog's buttons, handled in onClick.
 */
public class Bell365HybridIntro extends Activity implements OnClickListener {

    private static final String TAG = "[Bell365HybridIntro]";
    /**
     * Delay in milliseconds before the startup work in onCreate runs.
     */
    private final int WAIT_TIME = 1500;
    
    private UpdatePopupSetting updatePopupSetting;
    private String updateUrl;
    String intentUriParameter="";
    private String widgetStartUrl="";
    private Handler handler;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        Intent appStartIntent = getIntent();
        LogPrintUtil.d(TAG, "appStartIntent:"+appStartIntent);
        Uri intentUri = appStartIntent.getData();
        LogPrintUtil.d(TAG, "intentUri:"+intentUri);
        LogPrintUtil.d(TAG, "this.getPackageName():"+getPackageName());
        
        if(intentUri != null){
        	
        	// 위젯으로 실행하였을 경우
        	if(intentUri.toString().startsWith(getString(R.string.scheme_widget_start))){
        		widgetStartUrl = intentUri.toString().substring(intentUri.toString().indexOf("?")+1,intentUri.toString().length());
        	}
        	else{
	        	  // Non-widget URIs fill intentUriParameter, which moveBell365Main later passes as
	        	  // an extra rather than as intent data.
	        	  intentUriParameter = intentUri.toString().substring(intentUri.toString().indexOf("?")+1, intentUri.toString().length());
        	}
            LogPrintUtil.d(TAG, "intentUriParameter:"+intentUriParameter);
        }

        bindUiEvent();
        updatePopupSetting = new UpdatePopupSetting(this);

        // The handler is kept in a field so onDestroy can cancel this delayed task if the activity
        // closes during the wait.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initBellDownloader();
                // The 1024 * 100 (102400) threshold goes to isAvaliableDownloadFile. When it
                // fails, the user sees a notice and the version check is skipped.
                if (ExternalStorageUtils.isAvaliableDownloadFile(1024 * 100)) {
                    // 앱 버전 체크
                    CircleProgressDialog.getInstance().show(Bell365HybridIntro.this);
                    requestVersionQuery();
                } else {
                    showNotEnoughStorageDialog();
                }
            }
        },  getIntroWaitTime());

    }

    private void requestVersionQuery() {
        LogPrintUtil.d(TAG, "requestVersionQuery >>>");
        
        String versionQueryUrl = String.format(getString(R.string.url_version_query), Bell365HybridApp.CURRENT_MARKET);
        LogPrintUtil.d(TAG, "versionQueryUrl = " + versionQueryUrl);
        AQuery ajaxQuery = new AQuery(this);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        // AQuery's weakHandler invokes receiveVersionQuery by name with (url, json, status). That
        // method must keep its public name and signature or the reply is never delivered.
        cb.url(versionQueryUrl).type(JSONObject.class).weakHandler(this, "receiveVersionQuery");
        String addUserAgent = makeBell365HttpUserAgent();
        cb.header("User-Agent", addUserAgent);
        ajaxQuery.ajax(cb);
		
    }
    
    /**
     * Builds a browser-style base string from the Android release and device model, then passes it
     * to Bell365UserAgent with the market, a fixed "Y", the package version and the encrypted ids.
     * If getPhoneInfo is null or encryption throws, the first failure leaves both ids empty. A
     * failure on the phone number clears the device id too.
     */
    private String makeBell365HttpUserAgent() {
		Bell365HybridApp bell365HybridApp = (Bell365HybridApp) getApplication();
		String currentMarket = Bell365HybridApp.CURRENT_MARKET;
		String encryptedDeviceId = "";
		String encryptedPhoneNum = "";
		try {
			encryptedDeviceId = bell365HybridApp.getPhoneInfo()
					.getEncryptedDeviceId(true);
			encryptedPhoneNum = bell365HybridApp.getPhoneInfo()
					.getEncryptedPhoneNumber(true);
		} catch (Exception e) {
			encryptedDeviceId = "";
		}

		String userAgent = "Mozilla/5.0 (Linux; U; Android "
				+ Build.VERSION.RELEASE + "; ko-kr; );" + Build.MODEL + ";";
		LogPrintUtil.d(TAG, userAgent);

		String addUserAgent = Bell365UserAgent.getUserAgent(userAgent,
				currentMarket, "Y", AndroidUtil.getPackageVersion(this),
				encryptedDeviceId, encryptedPhoneNum);
		LogPrintUtil.d(TAG, addUserAgent);

		return addUserAgent;
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Drops the pending startup task so it cannot touch a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    

    
    /**
     * Has the AQuery callback signature but only logs the JSON it receives.
     */
    public void connectedPushLogResult(String url, JSONObject json, AjaxStatus status) {
    	LogPrintUtil.d(TAG, "push connected log result = " + json);
    }
    
    /**
     * Receives the version query reply. A null json, which is how AQuery reports a failed request,
     * a non-zero "result", or any exception all fall through to moveBell365Main.
     */
    public void receiveVersionQuery(String url, JSONObject json, AjaxStatus status) {
        CircleProgressDialog.getInstance().closeDialog();
        LogPrintUtil.d(TAG, "<<< receiveVersionQuery json result : " + json);

        if (json == null)  {
            moveBell365Main();
            return;
        }

        try {
            int result = json.getInt("result");
            if (result != 0) {
                moveBell365Main();
                return;
            }

            VersionQueryResponse response = VersionQueryResponse.fromJson(json);

            updateUrl = response.getNewUrl();
            // A missing or non-numeric version code parses to 0.
            int recentVersionCode = StringUtils.parseInt(response.getVersionCode(), 0);
            // Both saves happen before the popup decision, so the stored values are written
            // whether or not the dialog appears.
            saveRecentVersionCode(recentVersionCode, response.getAppsVersion(), response.getUrl(), response.getUpdateMsg());
            saveEndPopupData(response.getEndPopupYn(),response.getEndPopupLimitYn(), response.getEndPopupMessage(),
                    response.getEndPopupUrl(),response.getEndPopupWebviewUrl());
            
            LogPrintUtil.d(TAG, String.format("%s, %s, %s, %d", response.getAppsVersion(), response.getVersionMsg(), updateUrl, recentVersionCode));

            int currentVersion = AndroidUtil.getPackageVersionCode(this);

            // When the dialog is shown the method returns without navigating, and onClick moves on
            // after a button press. The time is stored in the same "yyyy-MM-dd HH:mm:ss" format
            // that isOverShowedPopupHour parses and whose date prefix isFirstTodayPopup compares.
            if (isShowAppUpdatePopup(new Date(), currentVersion, response)) {
                showAppUpdateDialog(updateUrl, response.getVersionMsg());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String popupShowDate = sdf.format(new Date());
                updatePopupSetting.setUpdatePopupFlag(popupShowDate);
                LogPrintUtil.e(TAG, "팝업 띄우고 로깅 : " + popupShowDate);
                return;
            } else {
                moveBell365Main();
                return;
            }
        } catch(Exception e) {
            LogPrintUtil.e(TAG, "e = " + e.getMessage());
        }
        moveBell365Main();
    }
    
    /**
     * Applies the checks in order and returns false at the first that fails: null input, local
     * hour 0, non-GOOGLE market or updateYn "N", zero view count, unknown popSet, installed
     * version not older, and the PRE_VERSION gap. A first popup of the day passes at once;
     * otherwise enough hours must have passed since the last one. currentDate drives the hour and
     * interval checks, while isFirstTodayPopup reads the system clock.
     */
    public boolean isShowAppUpdatePopup(Date currentDate, int currentVersion, VersionQueryResponse response) throws ParseException {
        System.out.println("isShowAppUpdatePopup");
        
        if (response == null || currentDate == null) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        // Any time from 00:00 to 00:59 is rejected.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
            // 0시에 호출된 정보는 업데이트 팝업을 띄우면 안된다.
            return false;
        }

        // 이 기능은 구글 마켓에서만 쓰인다.
        if (!"GOOGLE".equalsIgnoreCase(response.getMarket()) ||
                response.getUpdateYn().equalsIgnoreCase("N")) {
            return false;
        }

        // viewCount is treated as popups per day. Unparsable text becomes 0, which disables the
        // popup.
        int viewCount = StringUtils.parseInt(response.getViewCnt(), 0);

        // 설정된 값이 0 이면 업데이트 팝업을 띄우지 않는다.
        if (viewCount == 0) {
            return false;
        }

        String popSet = response.getPopSet();
        if (popSet == null) return false;
        // Only the ALL and PRE_VERSION settings allow a popup.
        if (!popSet.equalsIgnoreCase(VersionPopupSetting.ALL) && !popSet.equalsIgnoreCase(VersionPopupSetting.PRE_VERSION)) {
            return false;
        }

        int recentVerion = StringUtils.parseInt(response.getVersionCode(), 0);
        if (currentVersion >= recentVerion) {
            return false;
        }

        // PRE_VERSION shows only to users exactly one version behind. With recent 42, current 41
        // qualifies but 40 does not.
        if (popSet.equalsIgnoreCase(VersionPopupSetting.PRE_VERSION)) {
            if (currentVersion != (recentVerion - 1)) {
                return false;
            }
        }

        if (isFirstTodayPopup()) {
            return true;
        }

        // Integer division spreads the popups over 24 hours. A count of 3 gives 8 hours and 5
        // gives 4. Any count above 24 gives 0, so any later time passes.
        int delayHour = 24 / viewCount;

        return isOverShowedPopupHour(currentDate, delayHour);
    }

    /**
     * Parses the stored last-shown time and returns true when strictly more than delayHour hours
     * have passed. For example, with delayHour 8 and a last showing at 09:00, 16:30 gives false
     * and 17:01 gives true.
     */
    private boolean isOverShowedPopupHour(Date currentDate, int delayHour) throws ParseException {
        String showedPopupTimeString = updatePopupSetting.getShowedPopupDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date showedPopupDate = format.parse(showedPopupTimeString);
        long difference = currentDate.getTime() - showedPopupDate.getTime();
        // The product is computed in int before widening. That is within range for delayHour up to
        // 24, which gives 86,400,000.
        long delayHourMilli = delayHour * 60 * 60 * 1000;
        return difference > delayHourMilli;
    }

    /**
     * Compares today's "yyyy-MM-dd" with the start of the stored "yyyy-MM-dd HH:mm:ss" value. Any
     * stored value from another day counts as the first popup today.
     */
    private boolean isFirstTodayPopup() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        
        String showedPopupDate = updatePopupSetting.getShowedPopupDate();
        LogPrintUtil.d(TAG, "popupShowDate : " + today + ", showedPopupDate : " + showedPopupDate);
        return !showedPopupDate.startsWith(today);
    }
    
    /**
     * commit writes synchronously, so the values are stored before the main screen is started.
     */
    private void saveRecentVersionCode(int versionCode, String versionName, String updateUrl,String popupMessage) {
        SharedPreferences pref = getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("recent_version_code", versionCode);
        editor.putString("recent_version_name", versionName);
        editor.putString("update_url", updateUrl);
        editor.putString("popup_message", popupMessage);
        editor.commit();
    }
    /**
     * Kept in a separate preferences file from the version data, with every key name read from
     * string resources.
     */
    private void saveEndPopupData(String endPopupYn, String endPopupLimitYn,String endPopupMessage, String endPopupUrl, String endPopupWebviewUrl) {
        SharedPreferences pref = getSharedPreferences(getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
        editor.putString(getString(R.string.key_endpopup_data_popupyn), endPopupYn);
        editor.putString(getString(R.string.key_endpopup_data_limityn), endPopupLimitYn);
        editor.putString(getString(R.string.key_endpopup_data_message), endPopupMessage);
        editor.putString(getString(R.string.key_endpopup_data_url), endPopupUrl);
        editor.putString(getString(R.string.key_endpopup_webview_url), endPopupWebviewUrl);
                
        editor.commit();
    }
    
    private void bindUiEvent() {
        TextView versionTextView = (TextView)findViewById(R.id.label_market_version);
        versionTextView.setText("v" + AndroidUtil.getPackageVersion(this));
        // With CURRENT_MARKET fixed to "GOOGLE", the market label is always filled in.
        if (!Bell365HybridApp.CURRENT_MARKET.equalsIgnoreCase("SAMSUNG")) {
            TextView marketTextView = (TextView)findViewById(R.id.market_name);
            marketTextView.setText(Bell365HybridApp.CURRENT_MARKET);
        }
    }
    /**
     * A push link becomes the intent data first. A widget URL with an accepted scheme is set
     * afterwards, so it replaces the push link when both exist. finish removes the intro so Back
     * does not return to it.
     */
    private void moveBell365Main() {
        Intent intent = new Intent(this, Bell365HybridMain.class);
    	
    	boolean isConnectedPushUrl = getIntent().getBooleanExtra(getString(R.string.key_is_connected_push_url),false);  
    	LogPrintUtil.d(TAG,"isConnectedPushUrl:"+isConnectedPushUrl);
    	if(isConnectedPushUrl){
            // 푸시메세지 클릭시 지정한 Url로 이동하는 로직
            intent.setData(Uri.parse(getIntent().getStringExtra("linkUrl")));
            LogPrintUtil.d(TAG,"intent.setData:"+getIntent().getStringExtra("linkUrl"));
    	}
    	// 위젯에서 넘어왔을 경우
    	if(widgetStartUrl != null && !widgetStartUrl.equalsIgnoreCase("") && (widgetStartUrl.startsWith("http://") || widgetStartUrl.startsWith("https://")||widgetStartUrl.startsWith("bell365movesetting://"))){
    		intent.setData(Uri.parse(widgetStartUrl));
    	}
        if(intentUriParameter != null && !intentUriParameter.equalsIgnoreCase("") && (intentUriParameter.startsWith("http://") || intentUriParameter.startsWith("https://"))){
        	intent.putExtra(getString(R.string.key_kakao_link_callback_url), intentUriParameter);
        }
        
        startActivity(intent);

        finish();
    }

    public int getIntroWaitTime() {
        return WAIT_TIME;
    }

    /**
     * Confirming still opens the main screen, without the version check having run.
     */
    private AlertDialog showNotEnoughStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_notification);
        builder.setMessage(R.string.message_not_enough_storage);
        builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveBell365Main();
                dialog.dismiss();
            }
        });
        return builder.show();
    }

    /**
     * Both buttons go to this activity's onClick.
     */
    private AlertDialog showAppUpdateDialog(String updateUrl, String popupMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_information);
        builder.setMessage(popupMessage);
        builder.setPositiveButton(R.string.label_confirm, this);
        builder.setNegativeButton(R.string.label_cancel, this);
        return builder.show();
    }
    /**
     * Runs inside the delayed task before the storage check, so the downloader is prepared on
     * every path.
     */
    private void initBellDownloader() {
        BellDownloader.getInstance().setContext(this);
        BellDownloader.getInstance().initContentPath();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Confirm starts the main screen and then opens updateUrl, the server's new URL, with
        // ACTION_VIEW. Cancel only starts the main screen.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 다운로드 URL 로 이동하자
            moveBell365Main();

            Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(updateUrl));
            startActivity(intent);
        } else {
            moveBell365Main();
        }
    }
}
