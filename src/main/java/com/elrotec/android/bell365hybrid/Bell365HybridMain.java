/*
 * Hosts the app's web shop in a single WebView and sends what its pages ask for to native code.
 * Each navigation URL is parsed into a UrlLoadingHandler by UrlLoadingHandlerFactory, and the
 * handler is given one of the Handler fields below as its callback; those Handlers run downloads,
 * ringtone setting, previews and payment logging on the main thread. The shared urlLoadingHandler
 * field holds the handler of the most recently parsed URL, and several callbacks read its mobile
 * web URL, so a callback must arrive before another URL replaces it. Startup, new intents and
 * results from child activities each decide which page to load. A payment runs as pre-logging,
 * then the in-app payment call, then result logging with retries.
 */
package com.elrotec.android.bell365hybrid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.elrotec.android.bell365hybrid.contact.Bell365Contact;
import com.elrotec.android.bell365hybrid.content.handler.PreviewDownloadHandler;
import com.elrotec.android.bell365hybrid.data.ActivityResultType;
import com.elrotec.android.bell365hybrid.data.BellInfo;
import com.elrotec.android.bell365hybrid.data.Mp3Info;
import com.elrotec.android.bell365hybrid.data.NotiSoundInfo;
import com.elrotec.android.bell365hybrid.data.SoundInfo;
import com.elrotec.android.bell365hybrid.gcm.util.CommonUtilities;
import com.elrotec.android.bell365hybrid.gcm.util.ServerUtilities;
import com.elrotec.android.bell365hybrid.handler.BellAppStartUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.BellDownloadUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.BellPreviewPlayUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.Mp3DownloadUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.Mp3PreviewPlayUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.NotiDownloadUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.NotiPreviewPlayUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.NotiSoundSchemeEventHandler;
import com.elrotec.android.bell365hybrid.handler.TstorePurcharseUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.UrlLoadingHandler;
import com.elrotec.android.bell365hybrid.handler.UrlLoadingHandlerFactory;
import com.elrotec.android.bell365hybrid.media.BellDownloader;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365Mp3Downloader;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365hybrid.net.http.Bell365UserAgent;
import com.elrotec.android.bell365hybrid.purchase.TstorePurchaseData;
import com.elrotec.android.bell365hybrid.purchase.tstore.IAPCallback;
import com.elrotec.android.bell365hybrid.purchase.tstore.TstoreIAP;
import com.elrotec.android.bell365hybrid.settings.ActivityCallbackType;
import com.elrotec.android.bell365hybrid.ui.PreviewDialog;
import com.elrotec.android.bell365hybrid.ui.PreviewPlayDialogBuffer;
import com.elrotec.android.bell365hybrid.util.AndroidBridge;
import com.elrotec.android.bell365hybrid.util.AndroidContactBridge;
import com.elrotec.android.bell365hybrid.util.AndroidWebViewBridge;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.media.bell.BellUtils;
import com.elrotec.android.net.NetworkThread;
import com.elrotec.android.ui.DefaultProgressDialog;
import com.elrotec.android.ui.DialogUtils;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 가치몰 메인 엑티비티.
 * 
 * (HOME, 검색, 나의가치몰, 음원관리 화면에 대한 제어)
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class Bell365HybridMain extends Activity implements IAPCallback {
	protected static final String TAG = "[Bell365HybridMain]";
	// Set to this in onCreate; the anonymous tasks, handlers and bridges use it as their Context,
	// so it is null until onCreate runs.
	private Bell365HybridMain mainContext = null;
	// Only the server-registration task is kept here, so onDestroy can cancel it; its
	// onPostExecute clears the field when it ends.
	AsyncTask<Void, Void, Void> mRegisterTask;
	// Built from the url_main format with "y". ownSiteUrl compares hosts against it and isMainUrl
	// prefix-tests the current page against it; the home, search and my-bag buttons rebuild it
	// from the same format.
	private String mainUrl;
	private String searchUrl;
	private String myBagUrl;
	// Replaced by a fresh instance before each payment logging request.
	private NetworkThread networkThread = new NetworkThread();
	private WebView webview = null;
	private ProgressBar webviewLoadingBar = null;
	// Last preview dialog handed back by a callback; closePreviewPlayDialog dismisses it on pause
	// and resume, and notiSoundPreviewDownloadHandler shows it when the preview is ready.
	private Dialog previewPlayDialog = null;
	// True after one back press on the main or error page has shown the exit toast; a second press
	// while it is still true finishes the activity. Page starts, touches and other key actions
	// reset it.
	private boolean isTouchBackHardKey = false;
	protected static final int DOWNLOAD_MP3_POPUP = 0;
	// Mirrors the resume/pause state; it is passed to DownloadMediaPlayer.setInterrupted before a
	// scheme handler runs, on resume, and before a sound preview starts.
	private boolean isPause = false;
	// Local page loaded by onReceivedError; isErrorPage compares the WebView's original URL with
	// it, so the back key on that page goes to the exit logic.
	private String errorPageUri = "";
	// Reassigned on every intercepted navigation, even to null when no scheme matches; initWebView
	// reads it through changeMainPageUrl and hasMobileWebUrl.
	private UrlLoadingHandler urlLoadingHandler = null;
	private DownloadMp3Popup downloadMp3Popup = null;
	// The payment in progress: set by pre-purchase message 100, then given a tid, log index,
	// purchase result and return URL as the flow advances; both logging handlers send this same
	// object.
	private TstorePurchaseData tstorePurchaseData;
	// Number of retries of the result-logging request; paymentSuccess resets it to zero.
	private int tstorePurchasedResultLoggingCount = 0;
	private Mp3Info mp3Info = null;
	private Handler previewDownloadHandler;
	// Holds the code of the last settings launch; onActivityResult switches on its own parameter
	// of the same name, not on this field.
	private int requestCode = 0;
	
	// Set together with eventPageCallbackUrl by eventPageHandler; onResume loads that URL once and
	// then clears both.
	private boolean eventPageGo = false;
	private String eventPageCallbackUrl ="";
	
	ImageButton mediaSettingBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainContext = this;
		// 쿠키동기화를 위해서 webkit 기능안을 사용하기 전에 createInstance를 반드시 선언한다.
		CookieSyncManager.createInstance(mainContext);
		// SD카드에 필요한 폴더를 생성한다.
		initBell365Folder();
		
		// The three page URLs are read before bindUIEvent, whose button listeners and the later
		// initWebView calls load them.
		mainUrl = String.format(getString(R.string.url_main), "y");
		searchUrl = getString(R.string.url_search);
		myBagUrl = getString(R.string.url_mybag);
		errorPageUri = getString(R.string.resource_error_html_page);
		
		// bindUIEvent must run before initPushSetting, which sets the icon on mediaSettingBtn, and
		// before initWebView, which loads into the WebView; both fields are null until bindUIEvent
		// finds them.
		bindUIEvent();
		
		initPushSetting();
		
		initPreviewPlayFileDownloadHandler();
		
		// A URL in the intent data is parsed and its handler run before any page loads, so
		// initWebView below can tell whether that handler supplies a mobile web page.
		String dataUrl = getIntent().getDataString();
		if(dataUrl != null) {
			urlLoadingHandler = urlSchemeParsing(dataUrl);
			if(urlLoadingHandler != null){
				setCallbackHandlerForUrlLoadingHandler(urlLoadingHandler);
				urlLoadingHandler.execute();
			}
		}
		LogPrintUtil.d(TAG, "카카오링크전 dataUrl:" + dataUrl);
		
		// A non-empty link-callback extra replaces dataUrl for page loading only; the handler
		// above was already chosen from the original intent data.
		String kakaoLinkUrl = getIntent().getStringExtra(getString(R.string.key_kakao_link_callback_url));
		if(kakaoLinkUrl != null && !kakaoLinkUrl.equalsIgnoreCase("")) {
			dataUrl = kakaoLinkUrl;
		}
		
		LogPrintUtil.d(TAG, "다른액티비티 실행전 dataUrl:" + dataUrl );
		
		Intent downloadActivityIntent = getIntent();
		/*
		 * 리소스관리에서 넘어오는 경우 menuKey가 넘어오며, 그에 대한 값을 읽어서 리소스관리에서 입력한 url의 웹이 실행된다.
		 * menuKey가 0인경우는 MAIN에서 실행된것이고, 나머지 값들은 다른 웹페이지에서 실행된것이다.
		 */
		int menuKey = downloadActivityIntent.getIntExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, 0);
		
		// Example: menu key SEARCH loads searchUrl; SETTING loads dataUrl and then opens the media
		// settings screen, whose result comes back under ACTIVITY_SETTING; any other non-zero key
		// loads nothing here.
		if(menuKey != 0) {
			switch(menuKey) {
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_HOME :
				initWebView(mainUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH :
				initWebView(searchUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG :
				initWebView(myBagUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING :
				initWebView(dataUrl);
				
				Intent intent = new Intent(this, MediaFileManageMenuActivity.class);				
				requestCode = ActivityResultType.ACTIVITY_SETTING;
				startActivityForResult(intent, requestCode);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL :
				String returnUrl = downloadActivityIntent.getStringExtra("returnUrl");
				
				initWebView(returnUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL :
				initWebView(dataUrl);
				break;
			default :
				break;
			}
		} else {
			//정상적으로 실행될때. scheme, push, 등
			LogPrintUtil.d(TAG,"main data string = " + dataUrl);
			initWebView(dataUrl);
		}
		
		// Payment setup comes last; tstorePrePurchaseHandler calls iap.requestPayment, so iap must
		// exist before any pre-purchase reply arrives. This activity implements IAPCallback, whose
		// paymentSuccess and paymentFail receive payment outcomes.
		initTstoreIAP();
	}
	
	/**
	 * SD카드에 필요한 폴더들을 생성할때 사용한다.
	 */
	private void initBell365Folder() {
		// Each downloader singleton receives the context before initContentPath is called on it.
		BellDownloader.getInstance().setContext(this);
		BellDownloader.getInstance().initContentPath();
		Bell365Mp3Downloader.getInstance().setContext(this);
		Bell365Mp3Downloader.getInstance().initContentPath();
	}
	
	/*
	 * 음원 미리듣기 다운로드할때 사용하는 핸들러를 설정한다.
	 */
	private void initPreviewPlayFileDownloadHandler() {
		// Also called from onNewIntent, so each new intent installs a fresh
		// PreviewDownloadHandler; UrlLoadingHandlers that were already given the old one keep that
		// reference.
		setPreviewDownloadHandler(new PreviewDownloadHandler(this));
	}
	
	private void initPushSetting() {
		/*
		 * 최초 실행시 푸시 수신여부는 true이다.
		 */
		SharedPreferences pref = getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
		// Push stays on unless the preference was stored as false; the version-code check below
		// runs either way.
		boolean pushYn = pref.getBoolean(getString(R.string.key_push_yn), true);
		
		int recentVersionCode = pref.getInt("recent_version_code", 0);
		int currentVersionCode = AndroidUtil.getPackageVersionCode(this);
		
		// Example: with no stored recent_version_code the default 0 never exceeds the installed
		// code, so the normal icon shows; the new-badge icon appears only when the stored code is
		// higher than the installed one.
		if(currentVersionCode >= recentVersionCode) {
			mediaSettingBtn.setImageResource(R.drawable.navibar_setting);
		} else {
			mediaSettingBtn.setImageResource(R.drawable.navibar_setting_new);
		}
		
		// 푸시 수신여부가 true일때에만 gcm을 실행한다.
		if(pushYn) {
			/*
			 * GCM 푸시 수신등록
			 */
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			LogPrintUtil.d(TAG, "gcm reg id = " + regId);
			// An empty registration ID means the device has none yet; GCMRegistrar.register starts
			// registration, and the ID arrives asynchronously outside this method.
			if (regId.equals("")) {
				/*
				 * GCM 수신등록 id를 받아온다.
				 */ 
				
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			} else {
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					/*
					 * GCM register id가 있으면 부가정보만 업데이트한다.
					 */
					LogPrintUtil.d(TAG, getString(R.string.already_registered));
					
					// Already registered: the device ID and encrypted phone number are sent again
					// in the background, with an empty number if encryption throws. This task is
					// not kept in a field, so onDestroy cannot cancel it.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							Bell365HybridApp application = (Bell365HybridApp)getApplication();
							String encryptedPhoneNum = "";
							try {
								encryptedPhoneNum = application.getPhoneInfo().getEncryptedPhoneNumber(true);
							} catch (Exception e) {
							}
							
							ServerUtilities.register(mainContext, regId, AndroidUtil.getDeviceId(mainContext), "GOOGLE", encryptedPhoneNum);
							return null;
						};
					}.execute();
				} else {
					/*
					 * GCM register id가 있는데 서버에 등록이 되어있지 않으면, 서버등록을 해준다.
					 */ 
					final Context main = this;
					
					mRegisterTask = new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							Bell365HybridApp application = (Bell365HybridApp)getApplication();
							String encryptedPhoneNum = "";
							try {
								encryptedPhoneNum = application.getPhoneInfo().getEncryptedPhoneNumber(true);
							} catch (Exception e) {
							}
							
							// A failed server registration also undoes the GCM registration,
							// keeping the two in step.
							boolean registered =
							ServerUtilities.register(main, regId, AndroidUtil.getDeviceId(mainContext), "GOOGLE", encryptedPhoneNum);
							if(!registered) {
								GCMRegistrar.unregister(main);
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Clearing the field keeps onDestroy from cancelling a task that has
							// already finished.
							mRegisterTask = null;
						}
					};
					
					// execute AsyncTask
					mRegisterTask.execute(null, null, null);
				}
			}
		}
	}
	
	/*
	 * urlLoadingHandler의 종류에 따라서 실행시킬 핸들러를 지정한다.
	 * 
	 * urlLoadingHandler의 execute() 메소드를 실행시켜서 해당 핸들러를 실행하며,
	 * 그 결과값은 이 핸들러를 통해서 받는다. 
	 */
	private void setCallbackHandlerForUrlLoadingHandler (UrlLoadingHandler urlLoadingHandler) {
		//미리듣기(벨)
		if(urlLoadingHandler instanceof BellPreviewPlayUrlLoadingHandler) {
			// Each handler type is paired with the Handler that receives its results; the three
			// preview types share the PreviewDownloadHandler, and a handler type not listed gets
			// no callback.
			urlLoadingHandler.setCallback(getPreviewDownloadHandler());
		}
		//다운로드 설정(벨)
		else if (urlLoadingHandler instanceof BellDownloadUrlLoadingHandler) {
			urlLoadingHandler.setCallback(bellDownloadHandler);
		}
		//미리듣기(알림음)
		else if (urlLoadingHandler instanceof NotiPreviewPlayUrlLoadingHandler) {
			urlLoadingHandler.setCallback(getPreviewDownloadHandler());
		}
		//다운로드 설정(알림음)
		else if (urlLoadingHandler instanceof NotiDownloadUrlLoadingHandler) {
			urlLoadingHandler.setCallback(notiSoundDownloadHandler);
		}
		//선결제
		else if (urlLoadingHandler instanceof TstorePurcharseUrlLoadingHandler) {
			urlLoadingHandler.setCallback(tstorePrePurchaseHandler);
			
		}
		//미리듣기(MP3)
		else if (urlLoadingHandler instanceof Mp3PreviewPlayUrlLoadingHandler) {
			urlLoadingHandler.setCallback(getPreviewDownloadHandler());
		}
		//다운로드(MP3)
		else if (urlLoadingHandler instanceof Mp3DownloadUrlLoadingHandler) {
			urlLoadingHandler.setCallback(mp3DownloadHandler);
		}
		//앱시작 url
		else if (urlLoadingHandler instanceof BellAppStartUrlLoadingHandler) {
			urlLoadingHandler.setCallback(appStartHandler);
		}
	}
	
	/**
	 * 전달된 Url을 웹뷰에 로딩한다.
	 * 
	 * @param url 인텐트로 전달된 url
	 */
	private void initWebView(String url) {
		// Precedence: an empty URL loads mainUrl; the settings scheme loads mainUrl and opens
		// settings; a return_url parameter comes next; then the current handler's mobile web URL;
		// then the URL itself only when no handler matched; otherwise mainUrl.
		if (url == null || url.equals("")) {
			/* scheme 없이 실행된 경우 */
			webview.loadUrl(mainUrl);
			return;
		}
		if (url.startsWith("bell365movesetting://move")) {
			webview.loadUrl(mainUrl);
			
			Intent intent = new Intent(this, MediaFileManageMenuActivity.class);	
			requestCode = ActivityResultType.ACTIVITY_SETTING;
			startActivityForResult(intent, requestCode);
		} else {
			// Example: if the return_url parameter holds a same-host address, the decoded address
			// is loaded; if it names another host, ownSiteUrl substitutes mainUrl.
			String returnUrl = Uri.parse(url).getQueryParameter("return_url");
			if (returnUrl != null && !returnUrl.equals("")) {
				try {
					returnUrl = URLDecoder.decode(returnUrl, "UTF-8");
					/* return_url 파라미터가 있는 경우 해당 주소가 이 앱의 사이트이면 로딩한다. */
					webview.loadUrl(ownSiteUrl(returnUrl));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					webview.loadUrl(mainUrl);
				}
			} else {
				// A URL that produced a handler is never loaded itself here; only the handler's
				// mobile web page or mainUrl is shown.
				if (hasMobileWebUrl()) {
					/*
					 * 핸들러가 가진 모바일웹 페이지 Url을 이 시점에 로딩한다.
					 */
					webview.loadUrl(ownSiteUrl(urlLoadingHandler.getMobileWebUrl()));
				} else if (changeMainPageUrl(url)) {
					webview.loadUrl(url);
				}else {
					webview.loadUrl(mainUrl);
				}
			}
		}
	}
	
	/**
	 * 전달받은 페이지 주소가 메인 페이지와 같은 호스트가 아니면 메인 페이지 주소를 돌려준다.
	 */
	private String ownSiteUrl(String url) {
		// Example: with mainUrl on host A, an address on host A is returned unchanged and one on
		// host B becomes mainUrl; null and empty strings are returned as they are, so callers may
		// still get null.
		return url == null || url.equals("") || Uri.parse(mainUrl).getHost().equals(Uri.parse(url).getHost()) ? url : mainUrl;
	}
	
	// Public entry for other classes to load a page into this WebView; like every WebView call it
	// must run on the main thread, and only after bindUIEvent.
	public void webviewLoadUrl(String url) {
		webview.loadUrl(url);
	}
	
	/**
	 * url이 있고 처리할 핸들러가 없으면 해당 url을 로딩해야 하는지 검사한다.
	 * 
	 * @param url 로딩할 url
	 * @return 해당 url을 로딩해야 하면 true, 아니면 false
	 */
	private boolean changeMainPageUrl(String url) {
		return url != null && !url.equals("") && urlLoadingHandler == null;
	}
	
	/**
	 * 모바일 웹 URL이 있는 경우 검사한다.
	 * 
	 * @return 모바일 웹 URL이 있는 경우 true, 아니면 false
	 */
	private boolean hasMobileWebUrl() {
		return urlLoadingHandler != null &&
				urlLoadingHandler.getMobileWebUrl() != null &&
				!urlLoadingHandler.getMobileWebUrl().equals("");
	}
	
	/**
	 * 결제창을 띄우고 결제하는 과정을 위해서 사용하는 부분
	 */
	private void initTstoreIAP(){
		iap = new TstoreIAP(mainContext);
		iap.init();
	}
	
	/**
	 * Urlscheme 에 대한 파싱을 해서 핸들러를 설정한다.
	 * 
	 * @param dataUrl 실행할 Url을 담은 문자열
	 * @return urlLoadingHandler
	 */
	public UrlLoadingHandler urlSchemeParsing(String dataUrl) {
		// Callers check the result for null, which they treat as no matching scheme.
		return UrlLoadingHandlerFactory.getInstance().getSchemeHandler(mainContext, dataUrl);
	}
	
	/**
	 * WebView 설정과 하단 메뉴 버튼들의 이벤트를 설정한다.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void bindUIEvent() {
		// Every other method that touches webview or webviewLoadingBar depends on these lookups
		// having run.
		webviewLoadingBar = (ProgressBar)findViewById(R.id.webview_loading_bar);
		webview = (WebView)findViewById(R.id.bell365_webview);
		webview.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = webview.getSettings();
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		
		final String androidBridgeName = getString(R.string.android_bridge_name);
		final String androidWebViewBridgeName = getString(R.string.android_webview_bridge_name);
		final String androidContactBridgeName = getString(R.string.android_contact_bridge_name);
		
		// Three JavaScript bridges are exposed under names from string resources;
		// AndroidWebViewBridge also receives eventPageHandler, the same Handler the exit dialog
		// uses to schedule a page for onResume.
		webview.addJavascriptInterface(new AndroidBridge(mainContext), androidBridgeName);
		webview.addJavascriptInterface(new AndroidWebViewBridge(mainContext, webview,eventPageHandler), androidWebViewBridgeName);
		webview.addJavascriptInterface(new AndroidContactBridge(mainContext), androidContactBridgeName);
		
		webSettings.setSupportZoom(true);
		
		// The user agent is replaced before any page loads, so the server sees the extra fields
		// from the first request.
		setBell365UserAgent(webSettings);
		
		LogPrintUtil.d(TAG, "User-Agent : " + webSettings.getUserAgentString());
		
		// The chrome client gets the progress bar; the page callbacks below only show, reset and
		// hide it.
		Bell365WebChromeClient webChromeClient = new Bell365WebChromeClient();
		webChromeClient.setContext(this);
		webChromeClient.setWebviewLoadingBar(webviewLoadingBar);
		webview.setWebChromeClient(webChromeClient);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogPrintUtil.d(TAG, "shouldOverrideUrlLoading : " + url);
				
				// Starts as true, so the URL is consumed unless a branch below sets otherwise.
				boolean result = true;
				
				// url에 따라서 핸들러를 설정한다.
				setUrlLoadingHandler(urlSchemeParsing(url));
				
				// 처리할 핸들러가 없는 경우
				if(getUrlLoadingHandler() == null) {
					// An .apk URL is fetched on a worker thread because downloadFile does blocking
					// network and file I/O; the base class result is returned for the navigation
					// itself.
					if(url.endsWith(".apk")){
						new Thread(new Runnable() {
							public void run() {
								downloadFile(url);
							}
						}).start();
						result = super.shouldOverrideUrlLoading(view, url);
						
					} else if (url.startsWith("intent")) {
						// intent: URLs are turned into Intents; a parse failure returns false so
						// the WebView handles the URL itself.
						Intent intent = null;
						try {
							intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
							LogPrintUtil.e("intent getScheme     +++===>", intent.getScheme());
							LogPrintUtil.e("intent getDataString +++===>", intent.getDataString());
						} catch (URISyntaxException ex) {
							LogPrintUtil.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
							return false;
						}

						// No app resolves the intent: a known package opens a store search for it;
						// with no package the URL is still consumed and nothing opens.
						if (getPackageManager().resolveActivity(intent, 0) == null) {
							String packagename = intent.getPackage();
							if (packagename != null) {
								Uri uri = Uri.parse("market://search?q=pname:" + packagename);
								intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								result = true;
							}
						} else {
							// Adding BROWSABLE and clearing the component restrict the launch to
							// activities that accept browsable links instead of a component named
							// by the page.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							try {
								// startActivityIfNeeded with -1 requests no result; an
								// ActivityNotFoundException makes the method return false.
								if (startActivityIfNeeded(intent, -1)) {
									result = true;
								}
							} catch (ActivityNotFoundException ex) {
								result = false;
							}
						}
						
					} else if (!url.startsWith("http:") && !url.startsWith("https:")) {
						// Any other non-HTTP scheme goes to the system as a VIEW intent; a failure
						// is only logged and the URL is still consumed.
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "Activity Start Error : " + e.getMessage());
						}
					}else {
						// HTTP and HTTPS pages are loaded into the same view explicitly, which is
						// why true is returned.
						view.loadUrl(url);
					}
				// 그 외
				}else {
					/* scheme이 있는 경우 해당하는 핸들러로 처리*/
					DownloadMediaPlayer.getInstance().setInterrupted(isPause);
					setCallbackHandlerForUrlLoadingHandler(urlLoadingHandler);
					result = getUrlLoadingHandler().execute();
				}
				return result;
			}
			
			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend)
			{
				// Resubmits the form data whenever the WebView asks, without prompting the user.
				resend.sendToTarget();
			}
			
			@Override
			public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {
				// D-pad left and right walk the history when possible and return true to keep the
				// key from the page; any other key returns false so the WebView handles it.
				boolean ret = true;
				
				int keyCode = event.getKeyCode();
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && webview.canGoBack()) {
					webview.goBack();
				}else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && webview.canGoForward()) {
					webview.goForward();
				}else {
					ret = false;
				}
				return ret;
			}
			
			private void hideWebviewLoadingBar() {
				webviewLoadingBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogPrintUtil.d(TAG, "onPageStarted : "  + view + ", " + url);
				webviewLoadingBar.setVisibility(View.VISIBLE);
				webviewLoadingBar.setProgress(0);
				// A new page start cancels a pending double-back exit.
				initBackHardKeyFlag();
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogPrintUtil.d(TAG, "onReceivedError : " + description);
				Toast.makeText(mainContext, R.string.message_webview_error, Toast.LENGTH_SHORT).show();
				view.stopLoading();
				hideWebviewLoadingBar();
				// The failing URL is kept in the view's tag before the error page replaces the
				// content.
				view.setTag(failingUrl);
				view.loadUrl(errorPageUri);
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				LogPrintUtil.d(TAG, "onPageFinished : "  + webview.getTitle() + ", " + url);
				hideWebviewLoadingBar();
			}
		});
		
		ImageButton homeBrowsingBtn = (ImageButton)findViewById(R.id.home_browsing_btn);
		homeBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainUrl = String.format(getString(R.string.url_main), "y");
				webview.loadUrl(mainUrl);
			}
		});
		
		ImageButton backBrowsingBtn = (ImageButton)findViewById(R.id.back_browsing_btn);
		backBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogPrintUtil.d(TAG, "webview.canGoBack() : " + webview.canGoBack() + ", " + webview.getUrl());
				LogPrintUtil.d(TAG, "webview.canGoBack() : " + webview.canGoBack());
				// With history the button goes back; with none it loads mainUrl unless the main
				// page is already showing, in which case it does nothing.
				if(webview.canGoBack()) {
					webview.goBack();
				} else if(!webview.canGoBack() && !isMainUrl()) {
					webview.loadUrl(mainUrl);
				}
			}
		});
		
		ImageButton SearchBrowsingBtn = (ImageButton)findViewById(R.id.search_browsing_btn);
		SearchBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogPrintUtil.d(TAG, "webview.canGoBack() : " + webview.canGoForward());
				mainUrl = String.format(getString(R.string.url_main), "y");
				webview.loadUrl(searchUrl);
			}
		});
		
		ImageButton myBagBrowsingBtn = (ImageButton)findViewById(R.id.mybag_browsing_btn);
		myBagBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogPrintUtil.d(TAG, "새로 고침 : " + webview.getUrl());
				mainUrl = String.format(getString(R.string.url_main), "y");
				webview.loadUrl(myBagUrl);
			}
		});
		
		mediaSettingBtn = (ImageButton)findViewById(R.id.media_setting_btn);
		mediaSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings screen's result is handled in onActivityResult under
				// ACTIVITY_SETTING.
				Intent intent = new Intent(Bell365HybridMain.this, MediaFileManageMenuActivity.class);
				requestCode = ActivityResultType.ACTIVITY_SETTING;
				startActivityForResult(intent, requestCode);
			}
		});
	}
	
	private void setBell365UserAgent(WebSettings webSettings) {
		// UserAgent에 추가적인 부분을 설정한다.
		String userAgent = webSettings.getUserAgentString();
		LogPrintUtil.d(TAG, "userAgent:" + userAgent);
		
		Bell365HybridApp bell365HybridApp = (Bell365HybridApp)getApplication();
		String market = "GOOGLE";
		
		// Encryption failures leave empty strings, so the user agent is still built, with empty
		// values for those fields.
		String encryptedDeviceId = "";
		try {
			encryptedDeviceId = bell365HybridApp.getPhoneInfo().getEncryptedDeviceId(true);
		} catch (Exception e) {
		}
		
		String encryptedPhoneNum = "";
		try {
			encryptedPhoneNum = bell365HybridApp.getPhoneInfo().getEncryptedPhoneNumber(true);
		} catch (Exception e) {
		}
		
		// The extra fields are a fixed market string, the flag "Y", the app version, and the
		// encrypted device ID and phone number, combined with the default agent by
		// Bell365UserAgent.
		String addUserAgent = Bell365UserAgent.getUserAgent(userAgent, market, "Y", AndroidUtil.getPackageVersion(mainContext), encryptedDeviceId, encryptedPhoneNum);
		
		webSettings.setUserAgentString(addUserAgent);
		
		LogPrintUtil.i(TAG,market + ":" + AndroidUtil.getPackageVersion(this));
		LogPrintUtil.d(TAG, "setBell365UserAgent : " + addUserAgent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogPrintUtil.d(TAG, "onActivityResult() : " + data);
		LogPrintUtil.d(TAG, "resultCode : " + resultCode);
		LogPrintUtil.d(TAG, "requestCode : " + requestCode);
		switch(requestCode) {
		case 1 :
			// Cases 1 and 2 both write a picked contact's number into the page element rcvCTN
			// through JavaScript; case 2 strips hyphens first, so "12-34" becomes "1234".
			if(resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				
				String phoneNumber = Bell365Contact.extractPhoneNumber(this, contactData);
				if(phoneNumber != null && !phoneNumber.equals("")) {
					LogPrintUtil.d(TAG, "pick phone number : " + phoneNumber);
					webview.loadUrl("javascript:document.getElementById('rcvCTN').value = '" + phoneNumber + "';");
				}
			}
			break;
		case 2 :
			if(resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				
				String phoneNumber = Bell365Contact.extractPhoneNumber(this, contactData);
				if(phoneNumber != null && !phoneNumber.equals("")) {
					phoneNumber = phoneNumber.replaceAll("-", "");
					
					LogPrintUtil.d(TAG, "pick phone number : " + phoneNumber);
					webview.loadUrl("javascript:document.getElementById('rcvCTN').value = '" + phoneNumber + "';");
				}
			}
			break;
		case 100 :
			// OK and CANCELED are handled alike after the payment screen closes: a data string in
			// the result is loaded, otherwise the WebView goes back one page. Both paths call
			// super and return, so the call at the end is not made twice.
			switch(resultCode) {
			case RESULT_OK :
			case RESULT_CANCELED : 
				/* 결제창 종료 후 호출되는 부분 */
				LogPrintUtil.d(TAG, "onActivityResult CANCEL : " + (data != null ? data.getDataString() : null));
				
				if(hasDataStringInIntent(data)) {
					webview.loadUrl(data.getDataString());
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				/* 일반적인 백키를 동작을 수행 */
				webview.goBack();
				
				super.onActivityResult(requestCode, resultCode, data);
				return;
				
			case RESULT_FIRST_USER :
				
				break;
			}
			break;
		// The settings screen reports which tab was chosen; this case then falls through to
		// default, which only breaks.
		case ActivityResultType.ACTIVITY_SETTING :
			if(resultCode == Activity.RESULT_OK) {
				int keyButton = data.getIntExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, 0);
				switch(keyButton) {
				case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_HOME :
					webview.loadUrl(mainUrl);
					break;
				case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_SEARCH :
					webview.loadUrl(searchUrl);
					break;
				case ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_MYBAG :
					webview.loadUrl(myBagUrl);
					break;
				default :
					break;
				}
			}
		default :
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Intent 파라미터에 전달된 Data String이 있는지 여부를 판단하여 true, false로 리턴
	 * @param data
	 * @return
	 */
	private boolean hasDataStringInIntent(Intent data) {
		return data != null && data.getDataString() != null;
	}
	
	@Override
	protected void onNewIntent(Intent data) {
		LogPrintUtil.d(TAG, "onNewIntent() : " + data + ", " + data.getBooleanExtra(Bell365HybridKey.IS_LOAD_HOME, false)); 
		// Unlike onCreate, menu keys load pages directly on the existing WebView, and a plain
		// intent changes the page only when it carries data.
		String dataUrl = data.getDataString();
		
		// A fresh preview handler is installed before any new scheme handler is paired with it
		// below.
		initPreviewPlayFileDownloadHandler();
		/*
		 * 리소스관리에서 넘어오는 경우 menuKey가 넘어오며, 그에 대한 값을 읽어서 리소스관리에서 입력한 url의 웹이 실행된다.
		 * menuKey가 0인경우는 MAIN에서 실행된것이고, 나머지 값들은 다른 웹페이지에서 실행된것이다.
		 */
		int menuKey = data.getIntExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, 0);
		
		// Menu keys not listed here, including the downloader cancel key, keep the current page.
		if(menuKey != 0) {
			switch(menuKey) {
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_HOME :
				webview.loadUrl(mainUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH :
				webview.loadUrl(searchUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG :
				webview.loadUrl(myBagUrl);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING :
				
				Intent intent = new Intent(this, MediaFileManageMenuActivity.class);				
				requestCode = ActivityResultType.ACTIVITY_SETTING;
				startActivityForResult(intent, requestCode);
				break;
			case ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL :
				String returnUrl = data.getStringExtra("returnUrl");
				
				webview.loadUrl(returnUrl);
				break;
			default :
				break;
			}
		} else {
			//정상적으로 실행될때. scheme, push, 등
			if(dataUrl != null) {
				// The handler runs before initWebView, which needs urlLoadingHandler set to prefer
				// the handler's mobile web page over the raw URL.
				urlLoadingHandler = urlSchemeParsing(dataUrl);
				if(urlLoadingHandler != null){
					setCallbackHandlerForUrlLoadingHandler(urlLoadingHandler);
					urlLoadingHandler.execute();
				}
				
				// 인자로 전달된 스킴에 해당하는 화면을 웹뷰에 띄운다.
				initWebView(dataUrl);
			}
		}
		LogPrintUtil.d(TAG, "onNewIntent :: main data string = " + dataUrl); 
		
		super.onNewIntent(data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LogPrintUtil.d(TAG, "onResume()");
		
		// Both resume and pause close the shared progress dialog and any preview dialog, so
		// neither outlives the screen change.
		setPause(false);
		DefaultProgressDialog.getInstance().closeDialog();
		closePreviewPlayDialog();
		
		DownloadMediaPlayer.getInstance().setInterrupted(isPause);
		
		// Set by the exit dialog's event button before it opens an external view; returning here
		// loads the event page once.
		if(eventPageGo) {
			webview.loadUrl(eventPageCallbackUrl);
			eventPageGo = false;
			eventPageCallbackUrl = "";
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		LogPrintUtil.d(TAG, "onPause()");
		
		setPause(true);
		
		DefaultProgressDialog.getInstance().closeDialog();
		closePreviewPlayDialog();
		
		// Stops preview playback when the screen leaves the foreground.
		DownloadMediaPlayer.getInstance().interrupt();
	}
	
	@Override
	protected void onDestroy() {
		// From here on webview is null, so nothing in this class may use it after destruction.
		webview.destroy();
		webview = null;
		
		if(mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// Only when a GCM registration exists; any exception from GCMRegistrar.onDestroy is
		// ignored.
		if (GCMRegistrar.isRegistered(mainContext)) {
			try {
				GCMRegistrar.onDestroy(mainContext);
			} catch (Exception e) {
			}
		}
		
		super.onDestroy();
	}
	
	private void closePreviewPlayDialog() {
		try {
			// Dismisses both the dialog stored here and the one held by PreviewPlayDialogBuffer;
			// any exception is swallowed so the lifecycle callback continues.
			if(previewPlayDialog != null) {
				previewPlayDialog.dismiss();
			}
			PreviewDialog newPreviewDialog = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
			if(newPreviewDialog != null) {
				newPreviewDialog.dismiss();
			}
		} catch (Exception e) {}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			// A touch resets the double-back exit state.
			initBackHardKeyFlag();
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN :
			LogPrintUtil.d(TAG,"하드웨어 키 누름");
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK : // 백키가 눌린 경우
				LogPrintUtil.d(TAG,"하드웨어 '뒤로' 키 누름");
				
				// Back key order: on an ordinary page go back, or load mainUrl when there is no
				// history; on the main or error page, show the exit event dialog if its
				// preferences allow, otherwise require a second press to finish.
				if(!isErrorPage() && !isMainUrl() && webview.canGoBack()) {
					webview.goBack();
					return true;
					
				}else if(!isErrorPage() && !isMainUrl() && !webview.canGoBack()) {
					webview.loadUrl(mainUrl);
					return true;
					
				}else {
					SharedPreferences pref = getSharedPreferences(getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = new Date();
					String todayDate = sdf.format(date);
					
					// Shown when popupyn is Y and either limityn is N, or limityn is Y and the
					// stored open date is not today. Example: with limityn Y and today's date
					// already stored by showEventDialog, the double-back toast appears instead.
					if((pref.getString(getString(R.string.key_endpopup_data_popupyn), "").equalsIgnoreCase("Y") &&
					   (pref.getString(getString(R.string.key_endpopup_data_limityn), "").equalsIgnoreCase("Y") && !pref.getString(getString(R.string.key_endpopup_data_open_date), "").equalsIgnoreCase(todayDate)
					    ||
					    pref.getString(getString(R.string.key_endpopup_data_limityn), "").equalsIgnoreCase("N")))) {
						
						showEventDialog();
						return true;
						
					}else {
						// The first press only warns and arms the flag; a second press before
						// anything resets it finishes the activity.
						if(!isTouchBackHardKey) {
							Toast.makeText(mainContext, R.string.message_more_backkey_finish, Toast.LENGTH_LONG).show();
							isTouchBackHardKey = true;
							return true;
							
						} else {
							finish();
							return super.onKeyDown(keyCode, event);
						}
					}
				}
			default :
				return super.onKeyDown(keyCode, event);
			}
		case KeyEvent.ACTION_UP :
			break;
		default :
			// Key actions other than down and up reset the double-back state.
			initBackHardKeyFlag();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isErrorPage() {
		boolean isErrorPage = false;
		// A page with no original URL counts as not the error page; the comparison ignores case.
		if(webview.getOriginalUrl() != null) {
			isErrorPage = webview.getOriginalUrl().equalsIgnoreCase(errorPageUri);
		}
		
		return isErrorPage;
	}
	
	private boolean isMainUrl() {
		boolean isMainUrl = false;
		String currentPageUrl = webview.getOriginalUrl();
		if(currentPageUrl != null) {
			// True when the current page URL is a prefix of mainUrl. Example: a page at mainUrl
			// without its query string counts as main, a longer URL under the same path does not,
			// and a null URL gives false.
			isMainUrl = mainUrl.startsWith(currentPageUrl);
			LogPrintUtil.d(TAG, "currentPageUrl:" + currentPageUrl);
			LogPrintUtil.d(TAG,"mainUrl:" + mainUrl);
			LogPrintUtil.d(TAG,"isMainUrl:" + isMainUrl);
		}
		return isMainUrl;
	}
	
	private void initBackHardKeyFlag() {
		isTouchBackHardKey = false;
	}
	
	public TstorePurchaseData getTstorePurchaseData() {
		return this.tstorePurchaseData;
	}
	public void setTstorePurchaseData(TstorePurchaseData tstorePurchaseData){
		this.tstorePurchaseData = tstorePurchaseData;
	}
	public int getTstorePurchasedResultLoggingCount() {
		return this.tstorePurchasedResultLoggingCount;
	}
	public void setTstorePurchasedResultLoggingCount(int tstorePurchasedResultLoggingCount) {
		this.tstorePurchasedResultLoggingCount = tstorePurchasedResultLoggingCount;
	}
	public UrlLoadingHandler getUrlLoadingHandler() {
		return urlLoadingHandler;
	}
	public void setUrlLoadingHandler(UrlLoadingHandler urlLoadingHandler) {
		this.urlLoadingHandler = urlLoadingHandler;
	}
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}
	public boolean isPause() {
		return isPause;
	}
	
	private void downloadFile(String fileUrl) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			// Saved under a fixed name in external storage; any earlier file there is deleted
			// first so createNewFile can succeed.
			String mPath = Environment.getExternalStorageDirectory() + "/v3mobile.apk";

			File f = new File(mPath);
			f.delete(); // 전에 받은 파일은 지우고 새로 받는다.
			if (f.createNewFile()) { // 원하는 경로에 파일과 경로 생성
				FileOutputStream fos = new FileOutputStream(mPath);
				int read;
				try {
					// Copies one byte per read; the finally block closes both streams and
					// disconnects even if a read fails.
					while ((read = is.read()) != -1) {
						fos.write(read);
					}
				} finally {
					fos.close();
					is.close();
					conn.disconnect();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure returns before the UI step, so no toast or installer appears.
			return;
		}
		// The toast and the activity launch need the main thread, hence runOnUiThread from this
		// worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(),
						"download complete", Toast.LENGTH_SHORT).show();

				File apkFile = new File(
						Environment.getExternalStorageDirectory() + "/v3mobile.apk");

				// A VIEW intent with the package-archive MIME type asks the system to open the
				// file with the package installer.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		});
	}

	public Handler getPreviewDownloadHandler() {
		return previewDownloadHandler;
	}

	public void setPreviewDownloadHandler(Handler previewDownloadHandler) {
		this.previewDownloadHandler = previewDownloadHandler;
	}
	// Given to AndroidWebViewBridge and used by showEventDialog; on EVENT_PAGE_GO it only records
	// the URL, which onResume loads later.
	Handler eventPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ActivityCallbackType.EVENT_PAGE_GO :
				eventPageGo = true;
				eventPageCallbackUrl = (String)msg.obj;
				break;
			}
		}
	};
	
	/*
	 *  event 다이얼로그 호출하는 부분.
	 */
	public void showEventDialog() {
		final SharedPreferences pref = getSharedPreferences(getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
		builder.setTitle(R.string.label_app_exit);
		// The message text comes from preferences; if none is stored the dialog shows an empty
		// message.
		builder.setMessage(pref.getString(getString(R.string.key_endpopup_data_message), ""));

		builder.setPositiveButton(R.string.label_app_exit_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Bell365HybridMain.this.finish();
					}
				});
		builder.setNegativeButton(R.string.label_app_exit_event_go,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A missing or empty stored redirect URL both fall back to mainUrl.
						String redirectUrl = pref.getString(getString(R.string.key_endpopup_data_url),mainUrl);
						
						if(redirectUrl.equalsIgnoreCase("")){
							redirectUrl = mainUrl;
						}
						// The URL is queued for onResume, then an external view opens on the
						// endpopup webview URL preference, with the connected market page as its
						// default.
						Message message = new Message();
						message.what = ActivityCallbackType.EVENT_PAGE_GO;
						message.obj = redirectUrl;
						
						eventPageHandler.sendMessage(message);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(pref.getString(getString(R.string.key_endpopup_webview_url),getString(R.string.url_connected_bell365_market))));
						startActivity(intent);
					}
				});
		builder.show();
		
		//limityn에 따라서 reopen 데이터 처리
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String popupShowDate = sdf.format(date);
		
		SharedPreferences.Editor editor = pref.edit();
		if(pref.getString(getString(R.string.key_endpopup_data_limityn), "").equalsIgnoreCase("N"))
			editor.putString(getString(R.string.key_endpopup_data_open_date), "");
		else
			editor.putString(getString(R.string.key_endpopup_data_open_date), popupShowDate);
		editor.commit();
	}
	
	
	//tstore를 위한 부분
	private TstoreIAP iap = null;

	
	@Override
	public void paymentSuccess() {
		// Marks the purchase as paid and queues message 103 to the result-logging handler with the
		// same data object. The message is only queued, so when both run on the main thread the
		// retry-count reset below happens before it is handled.
		tstorePurchaseData.setPurchasedResult("Y");
		/* 결제 성공이면 실결제 로깅을 요청한다. */
		Message message = tstorePurchasedResultLoggingHandler.obtainMessage(103);
		message.obj = tstorePurchaseData;
		message.sendToTarget();
		
		setTstorePurchasedResultLoggingCount(0);
		
		LogPrintUtil.d(TAG,"onItemPurchaseComplete : 실결제 로그 요청");
	}
	
	@Override
	public void paymentFail() {
	};

	/*
	 * 선결제 로깅 핸들러
	 */
	Handler tstorePrePurchaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Message 100 starts or restarts pre-purchase logging: it stores the data, shows a
				// progress dialog and posts it on a new NetworkThread whose replies come back to
				// this same Handler.
				case 100 : {
					tstorePurchaseData = (TstorePurchaseData) msg.obj;
					
					DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_loading_wait));
					
					/* tid는 빌코드_전화번호 형식으로 만든다. */
					StringBuffer tidBuffer = new StringBuffer();
					tidBuffer.append(tstorePurchaseData.getBillCode());
					tidBuffer.append("_");
					tidBuffer.append(AndroidUtil.getPhoneNum(mainContext));
					String tid = tidBuffer.toString();
					LogPrintUtil.d(TAG, "tid = " + tid);
					tstorePurchaseData.setTid(tid);
					
					LogPrintUtil.d(TAG, tstorePurchaseData.toString());
					
					networkThread = new NetworkThread();
					networkThread.setHttpMethod("POST");
					/* 결제요청 handler 설정, 결제요청 url, 로깅위한 data전달 */
					networkThread.setHandler(tstorePrePurchaseHandler);
					networkThread.setReqUrl(getString(R.string.url_pre_purchase_logging));
					networkThread.setReqData(tstorePurchaseData);
					networkThread.start();
					
					LogPrintUtil.d(TAG,networkThread.getReqUrl());
					LogPrintUtil.d(TAG,networkThread.getReqData().toString());
				}
				break;
				
				case R.id.received_succeeded : {
					String jsonResult = (String) msg.obj;
					LogPrintUtil.d(TAG, "json : " + jsonResult);
					
					DefaultProgressDialog.getInstance().closeDialog();
					
					try {
						final JSONObject jsonObject = new JSONObject(jsonResult);
						
						// getInt and getString throw JSONException if result or result_msg is
						// absent, which ends in the generic error toast.
						int result = jsonObject.getInt("result");
						final String resultMessage = jsonObject.getString("result_msg");
						
						// Result 0 and a non-empty log_index are both required; only then is the
						// payment requested, and its outcome comes back through paymentSuccess or
						// paymentFail.
						if(result == 0) {
							LogPrintUtil.d(TAG,"가결제 성공 :부분유료화 팝업 호출");
							/* 가결제 성공이면 ...
							 * 1. log index를 받아 저장한다.
							 * 2. 부분유료화 팝업 호출 : T store API 결제창 호출 위한 작업 수행
							 */
							String logIndex = jsonObject.getString("log_index");
							if(logIndex == null || logIndex.equals("")) {
								Toast.makeText(mainContext, resultMessage, Toast.LENGTH_SHORT).show();
								return;
							}
							tstorePurchaseData.setLogIndex(logIndex);
							iap.requestPayment(tstorePurchaseData);
						} else {
							/* 가결제 실패 메세지 */
							LogPrintUtil.d(TAG,"가결제 결과 에러 : " + resultMessage);
							Toast.makeText(mainContext, resultMessage, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogPrintUtil.d(TAG,e.getMessage());
						Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
				case R.id.received_failed : {
					/* 로깅서버와 통신 오류 */
					DefaultProgressDialog.getInstance().closeDialog();
					
					LogPrintUtil.d(TAG, "tstorePurchaseData");
					
					// On a network failure the user may retry: confirm queues message 100 with the
					// stored data, rerunning the whole pre-purchase step, including building a new
					// tid.
					AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
					builder.setTitle(R.string.label_notification);
					builder.setMessage(R.string.message_error_and_reconnect);
					
					builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message message = tstorePrePurchaseHandler.obtainMessage(100);
							message.obj = tstorePurchaseData;
							message.sendToTarget();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.show();
				}
				
				break;
			}
		}
	};
	
	/*
	 * 실결제 로깅 핸들러
	 */
	Handler tstorePurchasedResultLoggingHandler = new Handler() {
		@SuppressLint({ "HandlerLeak", "NewApi" })
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Message 103 posts the purchase result to the logging server on a new NetworkThread
			// that replies to this Handler.
			case 103 :
				networkThread = new NetworkThread();
				networkThread.setHttpMethod("POST");
				/* 결제요청 handler 설정, 결제요청 url, 로깅위한 data전달 */
				networkThread.setHandler(tstorePurchasedResultLoggingHandler);
				networkThread.setReqUrl(getString(R.string.url_purchase_result_logging));
				networkThread.setReqData(tstorePurchaseData);
				networkThread.start();
				
				LogPrintUtil.d(TAG,networkThread.getReqUrl());
				LogPrintUtil.d(TAG,networkThread.getReqData().toString());
				
				break;
				
			case R.id.received_failed :
				// The failure reply only replaces the stored data and closes the dialog; network
				// failures are not retried.
				tstorePurchaseData = (TstorePurchaseData) msg.obj;
				DefaultProgressDialog.getInstance().closeDialog();
				
				LogPrintUtil.d(TAG,"실결제 로깅 실패 : " + tstorePurchaseData.toString());
				break;
				
			case R.id.received_succeeded :
				String jsonResult = (String) msg.obj;
				LogPrintUtil.d(TAG, "json : " + jsonResult);
				
				DefaultProgressDialog.getInstance().closeDialog();
				
				try {
					JSONObject jsonObject = new JSONObject(jsonResult);
					int result = jsonObject.getInt("result");
					String resultMessage = jsonObject.getString("result_msg");
					
					// return_url is optional: a missing key is caught here so the result check
					// still runs.
					try {
						/* 실결제 로깅 응답에서 return_url을 가져온다. */
						String returnUrl = jsonObject.getString("return_url");
						tstorePurchaseData.setReturnUrl(returnUrl);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					
					/* 실결제 로그 성공이면 return_url에 대한 웹페이지 로드 */
					if(result != 0) {
						LogPrintUtil.d(TAG,"실결제 로깅 실패 : " + resultMessage);
						
						// Example: counts 0, 1 and 2 each add one and resend, so a purchase is
						// logged at most four times before the count reaches 3 and retries stop.
						if(getTstorePurchasedResultLoggingCount() < 3) {
							tstorePurchasedResultLoggingCount += 1;
							LogPrintUtil.d(TAG,"실결제 로깅 실패 재시도 : " + tstorePurchasedResultLoggingCount);
							
							Message message = tstorePurchasedResultLoggingHandler.obtainMessage(103);
							message.obj = tstorePurchaseData;
							message.sendToTarget();
						}
						
					} else {
						// On success the server's return URL is loaded if one was given; otherwise
						// the current page reloads.
						if(tstorePurchaseData != null
								&& tstorePurchaseData.getReturnUrl() != null
								&& !tstorePurchaseData.getReturnUrl().equals("")) {
							/* 로깅서버가 알려준 리턴 URL을 실행 */
							webview.loadUrl(tstorePurchaseData.getReturnUrl());
						} else {
							/* webview 갱신 */
							webview.reload();
						}
						
						LogPrintUtil.d(TAG,"실결제 로깅 성공");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				LogPrintUtil.d(TAG,"실결제 로깅 성공 : " + tstorePurchaseData.toString());
				
				break;
			}
		}
	};
	
	
	// GCM 서버로 부터 푸쉬를 받았을때 dialog를 출력해주는 부분 (forground상태일때)
	public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the push text from the message extra in a confirm dialog over the given
			// context.
			String newMessage = intent.getExtras().getString("message");
			LogPrintUtil.d(TAG, "onReceive = " + newMessage);
			
			DialogUtils.showConfirmDialog(context, getString(R.string.app_name), newMessage, getString(R.string.label_confirm), getString(R.string.label_cancel));
		}
	};
	
	
	Handler appStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case R.id.received_succeeded :
				// Loads the start handler's mobile web page, kept to this app's host by
				// ownSiteUrl.
				webview.loadUrl(ownSiteUrl(urlLoadingHandler.getMobileWebUrl()));
				break;
			}
		}
	};
	
	Handler mp3DownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case R.id.request_file_download :
				mp3Info = (Mp3Info)msg.obj;
				
				// Only one mp3 popup at a time: a request while it is showing opens nothing,
				// though the stored mp3Info is still replaced.
				if(downloadMp3Popup == null || !downloadMp3Popup.isShowing()) {
					downloadMp3Popup = new DownloadMp3Popup(Bell365HybridMain.this, mp3Info, mp3DownloadHandler);
					downloadMp3Popup.show();
					
					// Steps four entries back in history, then loads the handler's mobile web
					// page.
					webview.goBackOrForward(-4);
					webview.loadUrl(ownSiteUrl(urlLoadingHandler.getMobileWebUrl()));
				}
				break;
				
			case R.id.received_failed :
				DefaultProgressDialog.getInstance().closeDialog();
				break;
				
			case R.id.received_succeeded :
				LogPrintUtil.d(TAG, "mp3 download received success");
				Mp3Info mp3Info = (Mp3Info)msg.obj;
				
				DefaultProgressDialog.getInstance().closeDialog();

				String mp3FileLocalFullPath = mp3Info.getSavedFilePath();
				
				LogPrintUtil.d(TAG, "mp3 scan start : " + mp3FileLocalFullPath);
				
				// The media scanner is asked to index the saved file so the media store picks it
				// up; below API 8 a media-mounted broadcast rescans external storage instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			        // only the above Android API level 8 (FROYO), we should use this.
				        MediaScannerConnection.scanFile( getApplicationContext(),
				        new String[] { mp3FileLocalFullPath }, null, new MediaScannerConnection.OnScanCompletedListener() {
				            public void onScanCompleted(String path, Uri uri) {
				            	LogPrintUtil.i(TAG, "Scanned " + path + ":");
				            	LogPrintUtil.i(TAG, "-> uri=" + uri);
				            }
				        });
				} else {
				        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			    }
				
				break;
			}
		}
	};
	
	Handler bellDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case R.id.received_failed :
				LogPrintUtil.d(TAG, "bell down received_failed");
				DefaultProgressDialog.getInstance().closeDialog();
				
				Toast.makeText(mainContext, R.string.message_bell_download_n_set_fail, Toast.LENGTH_LONG).show();
				break;
				
			case R.id.received_succeeded :
				LogPrintUtil.d(TAG, "bell down received_succeeded");
				BellInfo savedBellInfo = (BellInfo)msg.obj;
				
				DefaultProgressDialog.getInstance().closeDialog();
				
				// History and cache are cleared after a successful download, before the file is
				// set as the ringtone.
				webview.clearHistory();
				/*
				 * webview의 캐시 삭제.
				 */
				webview.clearCache(true);
				LogPrintUtil.d(TAG, "webview.canGoBack() : " + webview.canGoBack() + ", " + webview.getUrl());
				
				// The bell is always set as TYPE_RINGTONE, while noti sounds use the type stored
				// in their info object.
				BellUtils.setBellInPhoneNguy2k(mainContext, savedBellInfo.getTitle(), savedBellInfo.getSavedFilePath(), RingtoneManager.TYPE_RINGTONE);
				
				DialogUtils.showDialog(mainContext, R.string.label_setting_dialog, R.string.message_setting_success, R.string.label_confirm);
				break;
			
			case R.id.request_bell_download :
				DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_downloading));
				// Shows progress while the download runs and loads the handler's mobile web page
				// meanwhile.
				webview.loadUrl(ownSiteUrl(urlLoadingHandler.getMobileWebUrl()));
				
				break;
			case R.id.receive_start_previewplay :
				LogPrintUtil.d(TAG, "preview play download start");
				/* 실제 미리 듣기를 시작하기 위해 Dialog를 start */
				previewPlayDialog = (Dialog)msg.obj;
				
				break;
			}
		}
	};
	
	Handler notiSoundDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case R.id.received_failed :
				LogPrintUtil.d(TAG, "noti sound down received_failed");
				DefaultProgressDialog.getInstance().closeDialog();
				
				Toast.makeText(mainContext, R.string.message_noti_sound_download_n_set_fail, Toast.LENGTH_LONG).show();
				break;
				
			case R.id.received_succeeded :
				LogPrintUtil.d(TAG, "noti sound down received_succeeded");
				NotiSoundInfo savedNotiSoundInfo = (NotiSoundInfo)msg.obj;
				
				DefaultProgressDialog.getInstance().closeDialog();
				
				webview.clearHistory();
				/*
				 * webview의 캐시 삭제.
				 */
				webview.clearCache(true);
				// Same as the bell case, but with the name from the sound data and the setting
				// type from the info object.
				BellUtils.setBellInPhoneNguy2k(mainContext, savedNotiSoundInfo.getNotiSoundData().getName(), savedNotiSoundInfo.getSavedFilePath(), savedNotiSoundInfo.getSettingType());
				
				DialogUtils.showDialog(mainContext, R.string.label_setting_dialog, R.string.message_setting_success, R.string.label_confirm);
				break;
			
			case R.id.request_noti_download :
				LogPrintUtil.d(TAG, "request_noti_download");
				DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_downloading));
				
				webview.loadUrl(ownSiteUrl(urlLoadingHandler.getMobileWebUrl()));
				
				break;
				
				
			case R.id.request_noti_sound_bill :
				LogPrintUtil.d(TAG,"noti sound down request bill");
				DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_loading_wait));
				break;
			case R.id.receive_start_previewplay :
				LogPrintUtil.d(TAG,"preview play download start");
				/* 실제 미리 듣기를 시작하기 위해 Dialog를 start */
				previewPlayDialog = (Dialog)msg.obj;
				
				break;
				
			case R.id.received_mp3_full_path :
				SoundInfo soundInfo = (SoundInfo)msg.obj;
				
				DownloadMediaPlayer.getInstance().setInterrupted(isPause);
				// 파일 url이 존재하는 경우에만 미리듣기를 시작한다.
				if (HttpUtils.exists(soundInfo.getDownloadUrl())) {
					previewPlayDialog = Bell365Mp3Info.getInstance().startSoundPreviewPlay(mainContext, notiSoundPreviewDownloadHandler, soundInfo);
				} else {
					Toast.makeText(Bell365HybridMain.this, R.string.message_not_found_url, Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	};
	
	Handler notiSoundPreviewDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Message 1 means the preview is ready: the progress dialog closes and the stored
			// preview dialog is shown.
			case 1 :
				DefaultProgressDialog.getInstance().closeDialog();
				previewPlayDialog.show();
				break;
			case R.id.received_failed :
				DefaultProgressDialog.getInstance().closeDialog();
				break;
			}
		}
	};
	
	
	Handler billReqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case R.id.received_succeeded :
				String responseMessage = (String)msg.obj;
				
				LogPrintUtil.d(TAG,"bill result : " + responseMessage);
				
				try {
					int result = -1;
					String resultMessage = "";
					
					JSONObject resultJsonObject = new JSONObject(responseMessage);
					result = resultJsonObject.getInt("result");
					resultMessage = resultJsonObject.getString("result_msg");
					
					LogPrintUtil.d(TAG,"result : " + result);
					
					// Result 0 starts the noti sound download: the sound info from the event
					// handler singleton gets this context and a download URL looked up by its item
					// id, then BellDownloader reports to notiSoundDownloadHandler. Any other
					// result shows the server's message in a dialog.
					switch(result) {
					case 0 :
						NotiSoundInfo notiSoundInfo = NotiSoundSchemeEventHandler.getInstance().getNotiSoundInfo();
						notiSoundInfo.setContext(mainContext);
						
						DefaultProgressDialog.getInstance().show(mainContext, getString(R.string.message_loading_wait));
						
						Bell365Mp3Info.getInstance().setInterrupt(false);
						SoundInfo soundInfo = Bell365Mp3Info.getInstance().getRingtoneMp3MediaFullPath(mainContext, notiSoundInfo.getNotiSoundData().getItemId(), 2);
						
						notiSoundInfo.setDownloadUrl(soundInfo.getDownloadUrl());
						
						BellDownloader.getInstance().startDownload(mainContext, notiSoundDownloadHandler, notiSoundInfo);
						break;
					default : 
						DefaultProgressDialog.getInstance().closeDialog();
						
						String dialogTitle = getString(R.string.label_notification);
						String buttonLabel = getString(R.string.label_confirm);
						
						DialogUtils.showDialog(mainContext, dialogTitle, resultMessage, buttonLabel);
						break;
					}
				} catch (JSONException e) {
					LogPrintUtil.d(TAG,"json error : " + e.getMessage());
					
					Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case R.id.received_failed :
				Toast.makeText(mainContext, R.string.message_error_message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
