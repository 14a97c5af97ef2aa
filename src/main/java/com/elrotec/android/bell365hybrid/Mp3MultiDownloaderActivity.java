/*
 * Runs a screen for a queued MP3 multi-download. On the first onResume it opens the download-list
 * database, decrypts the JSON passed in the launching intent and stores one row per entry, then
 * registers a listener with the application's shared downloader service and starts its download
 * thread unless one is already running. The service reports back through that listener, which
 * switches between the standby list, the current-file progress panel and the completion panel, and
 * raises dialogs for network failure or missing or full storage. Every navigation path returns to
 * the main activity with a menu key extra, and the database stays open until onDestroy.
 */
package com.elrotec.android.bell365hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.adapter.MultiDownloaderStandByAdapter;
import com.elrotec.android.bell365hybrid.data.ActivityResultType;
import com.elrotec.android.bell365hybrid.data.Mp3DownloadData;
import com.elrotec.android.bell365hybrid.data.Mp3DownloadListDBClass;
import com.elrotec.android.bell365hybrid.service.MultiDownloaderServiceListner;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.security.StringEncrypter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class Mp3MultiDownloaderActivity extends Activity{
	protected static final String TAG = "[Mp3MultiDownloaderActivity]";
	/**
	 * Managed dialog id handled by onCreateDialog and passed to showDialog and dismissDialog; it
	 * is separate from the dialog type codes below, which never go through onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 0; // 프로그래스 다이얼로그
	private ArrayList<Mp3DownloadData> mp3DataList = new ArrayList<Mp3DownloadData>();
	private ImageButton mybagButton; //내가 받은 Mp3 화면으로 이동
	private ImageButton backButton; // 벨리스트로 이동
	private ImageButton interruptButton; // 전체 다운로드 중단
	/**
	 * Stays empty unless downloadDataParser reads a value; a non-empty value makes the back
	 * handlers send the return-URL menu key with this URL instead of the cancel key.
	 */
	private String returnUrl = "";
	private ListView standbyListView = null;
	private MultiDownloaderStandByAdapter standbyAdapter = null;
	private LinearLayout nowDownloadLayout = null;
	private LinearLayout downloadLitstLayout = null;
	private RelativeLayout downloadAreaLayout = null;
	private LinearLayout completeLayout = null;
  	/**
  	 * Created and opened in openMp3DbData and closed in onDestroy; while it is null,
  	 * downloadDataParser skips writing rows.
  	 */
  	private Mp3DownloadListDBClass downloadMp3DB = null; 
  	/**
  	 * Separates the first onResume after onCreate, which loads data and starts the service thread,
  	 * from later resumes, which only reconnect the listener.
  	 */
  	private boolean onStarted = false; //OnCreate Flag
  	private TextView downloadTitleTextView = null; // 현재다운속보여지는 다운로드 타이틀
  	private TextView downloadFileSizeTextView = null;// 다운로드하는 파일사이즈 
  	private TextView downloadPercentTextView = null;// 파일다운로드 퍼센트 표시
  	private ProgressBar downloadProgressBar = null;
  	/**
  	 * Holds the dialog most recently built by showSettingDialog; each call replaces it.
  	 */
  	private AlertDialog alert = null;
  	
  	//다운로드 서비스 안내 다이얼로그
  	private final static int DOWNLOADSERVICE_NETWORK_EXCEPTION_DIALOG = 10000;
    private final static int DOWNLOADSERVICE_SDCARD_EMPTY_EXCEPTION_DIALOG = 20000;
    private final static int DOWNLOADSERVICE_SDCARD_FULL_EXCEPTION_DIALOG = 30000;
    private final static int DOWNLOADSERVICE_INTERRUPT_DIALOG = 40000;
    private final static int DOWNLOADSERVICE_INTERRUPT_NO_DIALOG = 40001;
  	
  	//서비스 다운로드 쓰레드 핸들러
  	private Handler postHandler = new Handler();
  	
	/**
	 * Binds views and click handlers only; loading the list and connecting to the service happen
	 * in onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_downloader);
		
		nowDownloadLayout = (LinearLayout)findViewById(R.id.downloader_download_layout);
		downloadLitstLayout = (LinearLayout)findViewById(R.id.downloader_listview_layout);
		downloadAreaLayout = (RelativeLayout)findViewById(R.id.downloader_download_total_layout);
		completeLayout = (LinearLayout)findViewById(R.id.downloader_complete_layout);
		
		
		standbyListView = (ListView)findViewById(R.id.downloader_standbylist_listview);
		mybagButton = (ImageButton)findViewById(R.id.downloader_menu_mybagmove);
		backButton = (ImageButton)findViewById(R.id.downloader_back);
		interruptButton = (ImageButton)findViewById(R.id.downloader_menu_interrupt);
		
		//현재 다운로드되는 정보
		downloadTitleTextView = (TextView)findViewById(R.id.downloader_now_download_title); 
		downloadFileSizeTextView = (TextView)findViewById(R.id.downloader_now_download_size);
		downloadPercentTextView = (TextView)findViewById(R.id.downloader_now_percent);
		downloadProgressBar = (ProgressBar)findViewById(R.id.downloader_now_progressbar);
				
		//상단 고정메뉴
		mybagButton.setOnClickListener(new View.OnClickListener() {
			//보관함으로 이동
			public void onClick(View v) {
				// Each navigation handler builds the same kind of intent: the main activity with
				// FLAG_ACTIVITY_CLEAR_TOP, plus a menu key extra telling it which screen to show.
				// finish() then removes this screen.
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG);
				startActivity(intent);
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			//벨신청화면으로 이동
			public void onClick(View v) {
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// A non-empty returnUrl from the decrypted data sends the return-URL key with the
				// URL; otherwise the cancel key is sent.
				if(!returnUrl.equalsIgnoreCase("")){
					intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL);
					intent.putExtra("returnUrl", returnUrl);
					startActivity(intent);
				}
				else{
					intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL);
					startActivity(intent);
				}
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		
		interruptButton.setOnClickListener(new View.OnClickListener() {
			//다운로드  중지
			public void onClick(View v) {
				// If the service is null, the button does nothing. The listener is registered
				// before acting so that later service callbacks reach this screen.
				if(Bell365HybridApp.getMultiDownloaderService()!= null){
					Bell365HybridApp.getMultiDownloaderService().registerMultiDownloaderServiceListner(multidownloadServiceListner);
					// A false thread flag means no download is running, so only the informational
					// dialog is shown.
					if( !Bell365HybridApp.getMultiDownloaderService().isDownloadThreadFlag() ){
						//쓰레드 매니저에 정지할 쓰레드가 없음. 현재 다운로드 중인 Mp3가 없음.
						showSettingDialog(Mp3MultiDownloaderActivity.this, DOWNLOADSERVICE_INTERRUPT_NO_DIALOG);
					}
					else{
						// Stops the thread first; confirming the dialog that follows goes to the
						// my-bag screen.
						Bell365HybridApp.getMultiDownloaderService().interruptMultiDownloadThread();
						//현재 다운로드 중지되었습니다. 알려주고 보관함 화면으로 이동시킨다.
						showSettingDialog(Mp3MultiDownloaderActivity.this, DOWNLOADSERVICE_INTERRUPT_DIALOG);
					}
				}
			} // End of onClick();
		}); // End of setOnClickListener();
		
		// The bottom browsing bar repeats the navigation pattern, each button with its own menu
		// key.
		ImageButton homeBrowsingBtn = (ImageButton)findViewById(R.id.home_browsing_btn);
		homeBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			//멀티다운로드 종료 하고 홈 화면으로 이동
			public void onClick(View v) {
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_HOME);
				startActivity(intent);
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		

		ImageButton backBrowsingBtn = (ImageButton)findViewById(R.id.back_browsing_btn);
		backBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			//벨리스트로 이동
			public void onClick(View v) {
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(!returnUrl.equalsIgnoreCase("")){
					intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL);
					intent.putExtra("returnUrl", returnUrl);
					startActivity(intent);
				}
				else{
					intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL);
					startActivity(intent);
				}
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		
		ImageButton SearchBrowsingBtn = (ImageButton)findViewById(R.id.search_browsing_btn);
		SearchBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			//트랙뷰 검색창으로 이동
			public void onClick(View v) {
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SEARCH);
				startActivity(intent);
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		
		ImageButton myBagBrowsingBtn = (ImageButton)findViewById(R.id.mybag_browsing_btn);
		myBagBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			//보관함으로 이동
			public void onClick(View v) {
				LogPrintUtil.d(TAG,"보관함 클릭");
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG);
				startActivity(intent);
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		
		ImageButton mediaSettingBtn = (ImageButton)findViewById(R.id.media_setting_btn);
		mediaSettingBtn.setOnClickListener(new View.OnClickListener() {
			//미디어 세팅 화면으로 이동
			public void onClick(View v) {
				LogPrintUtil.d(TAG,"보관함 클릭");
				Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_SETTING);
				startActivity(intent);
				finish();
			} // End of onClick();
		}); // End of setOnClickListener();
		
		
	}
	
	 /** onResume 이벤트*/
    protected void onResume() {
        // Either branch shows the loading dialog and closes it before returning.
        super.onResume();
        
        // First pass only: builds the default layout, loads the list into the database and starts
        // the service.
        if(!onStarted){
        	
        	//onResume 첫실행
        	onStarted = true;
        	
        	//기본 UI 표시 (기본적으로 대기중인 목록 다운로드 상태가 먼저 표시된다)
        	downloadUiView();
        	
        	//로딩 표시
        	showDialog(PROGRESS_DIALOG);
        	
        	// The database must open before parsing, because downloadDataParser writes every entry
        	// into it. If it fails, a toast is shown and the completion panel is displayed
        	// straight away.
        	if(openMp3DbData()){
        		
        		//Mp3 다중 다운로드를 위한 각 정보를 파싱한다.
        		LogPrintUtil.d(TAG,"getIntent().getStringExtra(getString(R.string.key_download_json_data)):"+getIntent().getStringExtra(getString(R.string.key_download_json_data)));
        		
        		//다운로드 목록 파싱 - 다운로드중 상태표시부분으로 뷰 변경
        		if(getIntent().getStringExtra(getString(R.string.key_download_json_data)) !=null){

        			// Only runs when the launching intent carries the encrypted download data;
        			// without it the service works from whatever rows the database already holds.
        			downloadDataParser(getIntent().getStringExtra(getString(R.string.key_download_json_data)));
        			
        		}
        		
        	}
        	else{
        		//DB 오픈 에러
        		Toast.makeText(this, getString(R.string.message_mp3_download_fail), Toast.LENGTH_SHORT).show();
        		
        		//모든 다운로드 리스트를 다운로드 화면에 나타낸다.
        		multidownloadServiceListner.downloadComplete();
        	}
        	
        	// When the service exists, this screen registers as its listener. It then either
        	// starts the download thread or, if one is already running, tells the service the
        	// activity was re-created.
        	LogPrintUtil.d(TAG,"Bell365HybridApp.getMultiDownloaderService():"+Bell365HybridApp.getMultiDownloaderService());
        	
        	//서비스가 정상적으로 실행되었다면, 서비스 리스너 연결 및 동작상태 체크
        	if(Bell365HybridApp.getMultiDownloaderService()!= null){
        		//리스너 연결
				Bell365HybridApp.getMultiDownloaderService().registerMultiDownloaderServiceListner(multidownloadServiceListner);
				//동작 상태 체크 및 동작
				if( !Bell365HybridApp.getMultiDownloaderService().isDownloadThreadFlag() ){
					// Starts only when no thread is running, so a second thread is never started
					// here.
					Bell365HybridApp.getMultiDownloaderService().startMultiDownloadThread();
				}
				else{
					//Mp3 다운로드 쓰레드가 가동중이므로, Activity가 재실행되는 시점을 나타내는 플래그를 true로 세팅한다.
					Bell365HybridApp.getMultiDownloaderService().setActivityReCreateFlag(true);
				}
			}
        	
        	// Closes the loading dialog once the synchronous setup above has finished.
        	dismissDialog(PROGRESS_DIALOG);
        	
        	
        }else{
        	//onResume 두번째 실행
        	showDialog(PROGRESS_DIALOG);
        	
        	//이미 onStarted 된 후에 다시 Mp3멀티다운로드 액티비티로 복귀하면 service와 리스너를 새롭게 연결한 다음, 쓰레드매니저의 쓰레드 동작 상태 체크 및 동작을 진행한다.
        	if(Bell365HybridApp.getMultiDownloaderService()!= null){
				// The listener is registered again on every later resume so that callbacks keep
				// reaching this instance.
				Bell365HybridApp.getMultiDownloaderService().registerMultiDownloaderServiceListner(multidownloadServiceListner);
				// The thread restarts only when none is running and no notice dialog is pending.
				// The storage dialogs clear that flag when confirmed, so a pending notice keeps
				// the download stopped until the user answers.
				if( !Bell365HybridApp.getMultiDownloaderService().isDownloadThreadFlag() 
						&& !Bell365HybridApp.getMultiDownloaderService().isActivityDialogNotiFlag() ){
					//안내 다이얼로그가 떠있는 동안에는 다운로드 쓰레드를 다시 시작하지 않는다.
					Bell365HybridApp.getMultiDownloaderService().startMultiDownloadThread();
				}
			}
        	
        	dismissDialog(PROGRESS_DIALOG);
        }
    }
    
    /**
     * Adds nothing to the bundle, so onStarted and returnUrl start fresh in any new instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
	/**
	 * Closes the download database before the activity is torn down; the boolean result is
	 * ignored.
	 */
	protected void onDestroy() {
		closeMp3DbData();
		super.onDestroy();
	} // End of onDestroy();
	
	/** 다이얼로그 생성 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case PROGRESS_DIALOG:
			// ProgressDialog.show both displays and returns an indeterminate dialog, which
			// showDialog then manages under PROGRESS_DIALOG.
			dialog = ProgressDialog.show(this, "", getString(R.string.message_loading_wait), true);
			break;
		default:
			// Any other id falls back to the framework default.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Only a back key press is intercepted: it navigates like the on-screen back buttons and
	 * finishes. Every key event still reaches super.onKeyDown afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			LogPrintUtil.d(TAG,"하드웨어 키 눌림");
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				LogPrintUtil.d(TAG,"하드웨어 '뒤로' 키 눌림");
				Intent intent = new Intent(this, Bell365HybridMain.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			if(!returnUrl.equalsIgnoreCase("")){
        				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_REQUEST_RETURNURL);
        				intent.putExtra("returnUrl", returnUrl);
        				startActivity(intent);
        			}
        			else{
        				intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_CANCEL);
        				startActivity(intent);
        			}
    			finish();
				break;
			} // End of switch(keyCode)
		break;
		} // End of switch(event.getAction())
      // Reached for all keys, including after the back-key navigation above.
      return super.onKeyDown(keyCode, event);
	} // End of onKeyDown()
	
	/**
	 * Decrypts the intent payload with the key and IV from string resources, parses it as JSON and
	 * writes each listed file into the download database.
	 */
	private void downloadDataParser(String jsonData){
		
		String key = getString(R.string.security_key);
		String iv = getString(R.string.security_iv);
		
		String decryptData = null;
		
		//복호화를 수행한다.
		try {
			// Any exception during decryption shows the parse-error toast and leaves decryptData
			// null.
			StringEncrypter encrypter = new StringEncrypter(key, iv);
			decryptData = encrypter.decrypt(jsonData);
			LogPrintUtil.d(TAG,"decryptData:"+decryptData);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.message_mp3_parse_error), Toast.LENGTH_SHORT).show();
		}
		
		//복호화 실패 시 파싱하지 않는다.
		if(decryptData == null){
			// With nothing decrypted, no rows are written and the adapter is not notified.
			return;
		}
		
		try {
			// Expected shape: an object with a "returnUrl" string and a "data" value, which is
			// read as a string and parsed again as an array.
			JSONObject receiveJsonObject = new JSONObject(decryptData);
			LogPrintUtil.d(TAG,receiveJsonObject.toString());
			
			//RetrunURL값을 파싱한다.
			returnUrl = receiveJsonObject.getString("returnUrl");
			LogPrintUtil.d(TAG,receiveJsonObject.toString());
			JSONArray listArray = new JSONArray(receiveJsonObject.getString("data")); //JSONArray 파싱 
			// Each element needs mp3Id, title, singer, fileSize, fileName and mp3UrlPath. A bad
			// element throws and ends the loop, and rows already written stay. With three entries
			// where the second lacks "singer", the first is stored, the toast shows and the third
			// is skipped.
			for(int i =0;i<listArray.length(); i++){
				//다운로드 파일정보들을 파싱해서 DB에 저장한다.
				if(downloadMp3DB != null){
					downloadMp3DB.createDownloadList(
							listArray.getJSONObject(i).getInt("mp3Id"), 
							listArray.getJSONObject(i).getString("title"), 
							listArray.getJSONObject(i).getString("singer"),
							listArray.getJSONObject(i).getInt("fileSize"), 
							listArray.getJSONObject(i).getString("fileName"),
							listArray.getJSONObject(i).getString("mp3UrlPath")
					);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.message_mp3_parse_error), Toast.LENGTH_SHORT).show();
		}
		
		// Null on the first pass, because the adapter is only created in downloadUIInit when the
		// service sends the list.
		if(standbyAdapter != null){
			standbyAdapter.notifyDataSetChanged();
		}
		
		
	}

	/**
	 * Builds a new database helper on every call and reports a failure to open as false rather
	 * than throwing.
	 */
	private Boolean openMp3DbData() {
		
		downloadMp3DB = new Mp3DownloadListDBClass(this);
		try{
			downloadMp3DB.open();
		}
		catch(Exception e){
			LogPrintUtil.d(TAG,"DB 오픈 실패");
			return false;
		}
		return true;
	}
	
	/**
	 * Does nothing when the database was never created; a failure to close is logged and returned
	 * as false.
	 */
	private Boolean closeMp3DbData() {
		if(downloadMp3DB != null){
			try{
				downloadMp3DB.close();
			}
			catch(Exception e){
				LogPrintUtil.d(TAG,"DB 닫기 실패");
				return false;
			}
		}
		return true;
	}
	
	/** 다운로드중 LinearLayout 레이아웃 표시/감춤 처리 */
	private void visibleDownloadLayout(boolean visible){
		// GONE, unlike INVISIBLE, removes the panel from layout, so the remaining panels take its
		// space.
		if(visible){
			nowDownloadLayout.setVisibility(LinearLayout.VISIBLE);
		}
		else{
			nowDownloadLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	/** 현재 멀티 다운로드 무언가 할 것이 남아있을 경우 - 대기중인 다운로드 리스트 표시 */
	private void visibleDownloadListLayout(boolean visible){
		if(visible){
			downloadLitstLayout.setVisibility(LinearLayout.VISIBLE);
		}
		else{
			downloadLitstLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	/** 현재 멀티 다운로드 리스트 레이아웃 표시/비표시 처리 */
	private void visibleDownloadAreaLayout(boolean visible){
		if(visible){
			downloadAreaLayout.setVisibility(LinearLayout.VISIBLE);
		}
		else{
			downloadAreaLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	/** 멀티 다운로드 종료  표시/비표시 처리 */
	private void visibleCompleteLayout(boolean visible){
		if(visible){
			completeLayout.setVisibility(LinearLayout.VISIBLE);
		}
		else{
			completeLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Initial state: the outer download area and standby list are shown, and the progress and
	 * completion panels are hidden until the listener changes them.
	 */
	private void downloadUiView(){
		
		//기본 다운로드 리스트가 표시된다.
		visibleDownloadAreaLayout(true);
		visibleDownloadLayout(false);
		visibleDownloadListLayout(true);
		visibleCompleteLayout(false);

	}
	
	/** 실제 다운로드 목록을 멥버 변수로 저장  */
	public void setMp3DataList(ArrayList<Mp3DownloadData> mp3DataList){
		// Keeps the caller's list reference and does not copy it.
		this.mp3DataList = mp3DataList;
	}
	
	public ArrayList<Mp3DownloadData> getMp3DataList(){
		return this.mp3DataList;
	}
	
	/**
     * 다운로드설정 다이얼로그
     * @param context
     * @param dialogType
     */
    private void showSettingDialog(Context context, int dialogType){

    	// Each case sets a title, a message and one confirm button. A type not listed still builds
    	// and shows a dialog with none of them.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	
    	
    	switch (dialogType) {
    	
    	// Confirming re-registers the listener and restarts the download thread only if none is
    	// running.
    	case DOWNLOADSERVICE_NETWORK_EXCEPTION_DIALOG:
    		//네트웍 동작에 이상이 생겨서 멀티다운로드 쓰레드가 중단되었을 때 표시되는 다이얼로그
    		builder.setTitle(R.string.label_information);
			builder.setMessage(R.string.message_dialog_multidownload_network_exception_message);
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(Bell365HybridApp.getMultiDownloaderService()!= null){
						Bell365HybridApp.getMultiDownloaderService().registerMultiDownloaderServiceListner(multidownloadServiceListner);
						if( !Bell365HybridApp.getMultiDownloaderService().isDownloadThreadFlag() ){
							//멀티다운로드 재시작
							Bell365HybridApp.getMultiDownloaderService().startMultiDownloadThread();
						}
					}
					dialog.dismiss();
				}
			});
    		break;
    	// Confirming clears the service's dialog notice flag, which lets a later onResume restart
    	// the thread.
    	case DOWNLOADSERVICE_SDCARD_EMPTY_EXCEPTION_DIALOG:
    		//SD카드가 없을 때 - 확인 시 Service DialogNotiFlag를 false로 돌린다.
    		builder.setTitle(R.string.label_dialog_multidownload_sdcard_empty_exception_title);
			builder.setMessage(R.string.message_dialog_multidownload_sdcard_empty_exception_message);
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(Bell365HybridApp.getMultiDownloaderService()!= null){
						Bell365HybridApp.getMultiDownloaderService().setActivityDialogNotiFlag(false);
					}
					dialog.dismiss();
				}
			});
    		break;
    	case DOWNLOADSERVICE_SDCARD_FULL_EXCEPTION_DIALOG:
    		
    		builder.setTitle(R.string.label_dialog_multidownload_sdcard_full_exception_title);
			builder.setMessage(R.string.message_dialog_multidownload_sdcard_full_exception_message);
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(Bell365HybridApp.getMultiDownloaderService()!= null){
						Bell365HybridApp.getMultiDownloaderService().setActivityDialogNotiFlag(false);
					}
					dialog.dismiss();
				}
			});
    		break;
    	// Confirming closes the dialog, then returns to the main activity's my-bag screen and
    	// finishes.
    	case DOWNLOADSERVICE_INTERRUPT_DIALOG:
    		//멀티다운로드 Activity에서 다운로드를 중단했을 때 나타나는 다이얼로그 - 확인 시 보관함으로 이동
    		builder.setTitle(R.string.label_information);
			builder.setMessage(R.string.message_dialog_multidownload_interrupt_message);
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					Intent intent = new Intent(Mp3MultiDownloaderActivity.this, Bell365HybridMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_DOWNLOADER_MENU_PARAM_MYBAG);
					startActivity(intent);
					finish();
				}
			});

    		break;
    	case DOWNLOADSERVICE_INTERRUPT_NO_DIALOG:
    		//현재 Service에서 동작하는 쓰레드가 없어 중단할 다운로드가 없음을 알려준다.
    		builder.setTitle(R.string.label_information);
			builder.setMessage(R.string.message_dialog_multidownload_interrupt_no_message);
			builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
    		break;
		}
    	
    	// Shown immediately; alert keeps a reference to the last one.
    	alert = builder.create();
		alert.show();
    }
    
    
    
    /**
     * 멀티 다운로드 서비스 리스너
     */
    private MultiDownloaderServiceListner multidownloadServiceListner = new MultiDownloaderServiceListner() {
		
    	// Hides the progress panel after each file; the next downloadStateInit shows it again.
    	public void downloadSuccess() {
    		//개별 단위 다운로드 성공시 진행상황 표시를 감춘다.
    		visibleDownloadLayout(false);
		}
		
    	// Replaces the whole download area with the completion panel; onResume also calls this
    	// directly when the database fails to open.
    	public void downloadComplete() {
    		//파일 다운로드 완료 화면
    		visibleDownloadAreaLayout(false);
    		visibleCompleteLayout(true);
		}
    	
		// Builds a fresh adapter over the list the service sends; downloadDataParser and
		// downloadUIRefresh later notify this adapter.
		public void downloadUIInit(ArrayList<Mp3DownloadData> argsMp3DataList) {
			LogPrintUtil.d(TAG, "downloadUIInit : "+argsMp3DataList);
			//남은 모든 다운로드 목록을 받아 대기리스트로 표시한다.
			setMp3DataList(argsMp3DataList);
			standbyAdapter = new MultiDownloaderStandByAdapter(Mp3MultiDownloaderActivity.this, R.layout.row_mp3_standbylist, getMp3DataList());
			standbyListView.setAdapter(standbyAdapter);
			standbyAdapter.notifyDataSetChanged();
			
		}
		
		// Shows the same managed progress dialog used in onResume.
		public void startLoadingProgress() {
			//MP3 DB 처리 또는 파일 추출 처리시 프로그래스바 표시
			showDialog(PROGRESS_DIALOG);
			
		}
		
		// Expects the dialog to have been shown by startLoadingProgress or onResume.
		public void endLoadingProgress() {
			//MP3 DB 처리 또는 MP3 파일 추출처리
			dismissDialog(PROGRESS_DIALOG);
		}
		
		// Sets the bar's maximum to the file size in bytes and its progress to bytes already
		// received. Sizes show in KB by integer division after the int cast: curLength 524288 and
		// fileSize 3145728 give "512KB/3072KB".
		public void downloadStateInit(final long curLength, final int initDownloadPercent, final Mp3DownloadData mp3Data) {
			//단위 파일다운로드 초기화
			postHandler.post(new Runnable() {
				public void run() {
					downloadProgressBar.setMax(mp3Data.getFileSize()); //Mp3 최대 size set!
					downloadProgressBar.setProgress((int)curLength); //현재 다운받은 사이즈 set!
					downloadFileSizeTextView.setText(((int)curLength/1024)+"KB/"+(mp3Data.getFileSize()/1024)+"KB");
					downloadTitleTextView.setText(mp3Data.getTitle()+"/"+mp3Data.getSinger());
					downloadPercentTextView.setText( initDownloadPercent+"%" );
					visibleDownloadLayout(true);
				}
			});
		}
		
		// Moves only the bar, size text and percent; title and maximum stay as set by
		// downloadStateInit.
		public void downloadStateUpdate(final long curProgress, final int curDownloadPercent , final Mp3DownloadData mp3Data) {
			//단위 파일다운로드 진행상황 Update!
			postHandler.post(new Runnable() {
				public void run() {
					downloadProgressBar.setProgress((int)curProgress);
					downloadFileSizeTextView.setText(((int)curProgress/1024)+"KB/"+(mp3Data.getFileSize()/1024)+"KB");
					downloadPercentTextView.setText( curDownloadPercent+"%" );
				}
			
			});
		}
		
		// Confirming this dialog clears the service's notice flag so that a later onResume can
		// restart the thread.
		public void notStorage() {
			//Sdcard 없을 때 설정 다이얼로그
			LogPrintUtil.d(TAG,"SD카드 없음 다이얼로그 보임");
			showSettingDialog(Mp3MultiDownloaderActivity.this, DOWNLOADSERVICE_SDCARD_EMPTY_EXCEPTION_DIALOG);
		}
		
		// Same confirm behaviour as the missing-storage dialog, with the storage-full title and
		// message.
		public void notEnoughStorage() {
			//Sdcard 사용 가능 공간이 부족해 다운로드 할 수 없을 때 설정 다이얼로그
			LogPrintUtil.d(TAG,"SD카드 FULL 다이얼로그 보임");
			showSettingDialog(Mp3MultiDownloaderActivity.this, DOWNLOADSERVICE_SDCARD_FULL_EXCEPTION_DIALOG);
		}
		
		// Stores the new list and re-attaches the adapter created in downloadUIInit, so
		// downloadUIInit must have run first or standbyAdapter is still null.
		public void downloadUIRefresh(ArrayList<Mp3DownloadData>  mp3DataList) {
			//다운로드할 목록 Refresh
			LogPrintUtil.d(TAG, "downloadUIRefresh : "+mp3DataList);
			setMp3DataList(mp3DataList);
			standbyListView.setAdapter(standbyAdapter);
			standbyAdapter.notifyDataSetChanged();
			
		}
		
		// Shows the network dialog, whose confirm button restarts the download thread if none is
		// running.
		public void downloadFail() {
			//다운로드 실패 처리 다이얼로그
			LogPrintUtil.d(TAG,"downloadFail 다이얼로그 보임");
			showSettingDialog(Mp3MultiDownloaderActivity.this, DOWNLOADSERVICE_NETWORK_EXCEPTION_DIALOG);
		}
	};

}
