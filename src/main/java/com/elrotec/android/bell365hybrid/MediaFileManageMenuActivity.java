/*
 * Shows a settings menu for media files, push alerts and app version. Tapping the ringtone or
 * notification row opens MediaFileManageActivity, and the MP3 row opens Mp3FileManageActivity,
 * each with a MediaFileMenu index extra. Both back buttons, the home, search and my-bag buttons,
 * and the hardware back key each put a menu key into the launching intent, return it with
 * RESULT_OK and finish. The push checkbox state is kept in shared preferences and drives GCM
 * registration. Version values stored in the same preferences decide whether the update button
 * appears, and that button's dialog opens the stored update URL.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.elrotec.android.bell365hybrid.data.ActivityResultType;
import com.elrotec.android.bell365hybrid.gcm.util.CommonUtilities;
import com.elrotec.android.bell365hybrid.media.MediaFileMenu;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.util.AndroidUtil;

/**
 * MediaFileManageMenuActivity
 * @Description: 미디어 파일 확인 액티비티
 *
 */
public class MediaFileManageMenuActivity extends Activity implements DialogInterface.OnClickListener {
    private static final String TAG = "[MediaFileManageMenuActivity]";
    
    /**
     * Dialog id that onCreateDialog turns into an indeterminate progress dialog showing the
     * loading message.
     */
    private static final int PROGRESS_DIALOG = 0; /* 데이터 진행 대화상자 */
    
    private ImageButton backButton = null;
    private LinearLayout pushCheckSettingLayout = null;
    private CheckBox pushCheckBox = null;
    private TextView recentVersionNameTextView = null;
    private TextView currentVersionNameTextView = null;
    private ImageButton appUpdateButton = null;
    private LinearLayout bellSettingLayout = null;
    private LinearLayout notiSettingLayout = null;
    private LinearLayout mp3SettingLayout = null;
    private TextView currentMarketName = null;
    
    /**
     * Mirrors the push checkbox. It is loaded from preferences in bindUiEvent and kept in step by
     * both the row click and the checkbox listener.
     */
    private boolean pushChecked = false;
    /**
     * Newest version code read from preferences. It defaults to 0 when none is stored, so any
     * installed version counts as current and the update button stays hidden.
     */
    private int recentVersionCode = 0;
    private String recentVersionName = "";
    /**
     * Update link and dialog text, both read from preferences. An empty updateUrl makes the
     * dialog's positive button do nothing but close the dialog.
     */
    private String updateUrl = "";
    private String popupMessage = "";
    private ImageButton mediaSettingBtn = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_file_setting_menu);
        bindUiEvent();
    }

    /* 
     * 진행바 타입 Dialog 생성
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog dialog;
        // Only PROGRESS_DIALOG is built here; any other id falls back to the default Activity
        // behaviour.
        switch(id) {
        case PROGRESS_DIALOG:
            dialog = ProgressDialog.show(
                this, "", getString(R.string.message_loading_wait), true);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * UI 컨트롤 이벤트 바인딩
     */
    private void bindUiEvent() {
    	// The views are looked up first because every listener and the version block below write
    	// to these fields. After that the method wires the menu rows, navigation buttons, push
    	// toggle and version display in turn.
    	backButton = (ImageButton)findViewById(R.id.btn_back);
    	pushCheckBox = (CheckBox)findViewById(R.id.checkbox_push);
    	recentVersionNameTextView = (TextView)findViewById(R.id.recent_version_name);
    	currentVersionNameTextView = (TextView)findViewById(R.id.current_version_name);
    	appUpdateButton = (ImageButton)findViewById(R.id.btn_app_update);
    	bellSettingLayout = (LinearLayout)findViewById(R.id.bell_setting_menu);
    	notiSettingLayout = (LinearLayout)findViewById(R.id.noti_setting_menu);
    	mp3SettingLayout = (LinearLayout)findViewById(R.id.mp3_setting_menu);
    	currentMarketName = (TextView)findViewById(R.id.current_market_textview);
    	pushCheckSettingLayout = (LinearLayout)findViewById(R.id.noti_setting_menu_check_area);
    	
    	bellSettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaFileManageMenuActivity.this,
                        MediaFileManageActivity.class);
                // The notification row opens the same activity; only this MediaFileMenu index
                // extra differs (RINGTONE here, NOTIFICATION there).
                intent.putExtra(MediaFileMenu.KEY_MENU_INDEX, MediaFileMenu.RINGTONE);
                MediaFileManageMenuActivity.this.startActivity(intent);
			}
		});
    	
    	notiSettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaFileManageMenuActivity.this,
                        MediaFileManageActivity.class);
                intent.putExtra(MediaFileMenu.KEY_MENU_INDEX, MediaFileMenu.NOTIFICATION);
                MediaFileManageMenuActivity.this.startActivity(intent);
			}
		});
    	
    	mp3SettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaFileManageMenuActivity.this, Mp3FileManageActivity.class);
			    // Unlike the two rows above, the MP3 row opens Mp3FileManageActivity, with the MP3
			    // index.
			    intent.putExtra(MediaFileMenu.KEY_MENU_INDEX, MediaFileMenu.MP3);
                MediaFileManageMenuActivity.this.startActivity(intent);
			}
		});    	

    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result data, so the menu key set here
				// reaches the starting activity together with RESULT_OK. The button counts as a
				// cancel through its menu key even though the result code is RESULT_OK.
				Intent intent = getIntent();
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_SETTING_CANCEL);
                setResult(RESULT_OK, intent);
                finish();
			}
		});
    	    	
    	ImageButton homeBrowsingBtn = (ImageButton) findViewById(R.id.home_browsing_btn);
        homeBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
                // Same result pattern as the back button, but it carries the HOME menu key.
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_HOME);
                setResult(RESULT_OK, intent);
                finish();
			}
		});
        
        ImageButton backBrowsingBtn = (ImageButton) findViewById(R.id.back_browsing_btn);
        backBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
                // This second back button returns the same cancel key as btn_back.
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_SETTING_CANCEL);
                setResult(RESULT_OK, intent);
                finish();
			}
		});
        
        ImageButton SearchBrowsingBtn = (ImageButton) findViewById(R.id.search_browsing_btn);
        SearchBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
                // Carries the SEARCH key; the my-bag button below does the same with the MYBAG
                // key.
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_SEARCH);
                setResult(RESULT_OK, intent);
                finish();
			}
		});
        
        ImageButton myBagBrowsingBtn = (ImageButton) findViewById(R.id.mybag_browsing_btn);
        myBagBrowsingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
                intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_SETTING_MENU_PARAM_MYBAG);
                setResult(RESULT_OK, intent);
                finish();
			}
		});
    	
        // Only its icon is changed, by the version check at the end of this method.
        mediaSettingBtn = (ImageButton) this.findViewById(R.id.media_setting_btn);
    	
    	pushCheckSettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogPrintUtil.d(TAG, "pushChecked:"+pushChecked);
				// Tapping the row flips the flag and pushes it into the checkbox. When the state
				// actually changes, setChecked fires the checkbox listener below, which saves the
				// value and updates GCM registration.
				if(pushChecked){
					pushChecked = false;
				}else{
					pushChecked = true;
				}
				pushCheckBox.setChecked(pushChecked);
			}
		});   	
    	
        /* PUSH 알람 받기 처리 */
        final SharedPreferences pref = getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
        // A missing preference counts as push enabled.
        pushChecked = pref.getBoolean(getString(R.string.key_push_yn), true);
        // The checked state is restored before the listener is attached, so setting it at startup
        // does not register or unregister with GCM.
        pushCheckBox.setChecked(pref.getBoolean(getString(R.string.key_push_yn), true));
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                pushChecked = isChecked;
                final SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getString(R.string.key_push_yn), isChecked);
                // commit writes synchronously, so the new value is stored before the registration
                // call below runs.
                editor.commit();
                if (isChecked) {
                    /* GCM 등록 */
                    GCMRegistrar.register(getBaseContext(), 
                        CommonUtilities.SENDER_ID);
                } else {
                    /* GCM 해지 */
                    GCMRegistrar.unregister(getBaseContext());
                }
                LogPrintUtil.d(TAG, "pushChecked = " + 
                    pref.getBoolean(getString(R.string.key_push_yn), true));
            }
        });
        
        /* 버전 처리 */
        recentVersionCode = pref.getInt("recent_version_code", 0);
        // When no recent version name is stored, the installed version name is shown as the
        // newest.
        recentVersionName = pref.getString("recent_version_name", AndroidUtil.getPackageVersion(MediaFileManageMenuActivity.this));
        updateUrl = pref.getString("update_url", "");
        popupMessage = pref.getString("popup_message", "");
        currentVersionNameTextView.setText(AndroidUtil.getPackageVersion(MediaFileManageMenuActivity.this));
        recentVersionNameTextView.setText(recentVersionName);
        int currentVersionCode = AndroidUtil.getPackageVersionCode(this);
        // Example: installed code 12 with stored code 13 shows the update button and the "new"
        // navigation icon, while a stored 12 or 0 hides the button. INVISIBLE keeps the button's
        // space in the layout.
        if(currentVersionCode >= recentVersionCode) {
        	appUpdateButton.setVisibility(TextView.INVISIBLE);
        	mediaSettingBtn.setImageResource(R.drawable.navibar_setting);
        }else {
        	appUpdateButton.setVisibility(TextView.VISIBLE);
        	mediaSettingBtn.setImageResource(R.drawable.navibar_setting_new);
        }
        // The market label is fixed text, not read from preferences.
        currentMarketName.setText("(마켓 : GOOGLE)");
    }
    
    /* 
     * 하드웨어 버튼 처리 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a key-down of the back key is handled. It returns the cancel menu key as the result
        // and finishes, and the event is still passed on to the default handler.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            LogPrintUtil.d(TAG, "하드웨어 키 눌림");
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    LogPrintUtil.d(TAG, "하드웨어 '뒤로' 키 눌림");                    
                    Intent intent = getIntent();
                    intent.putExtra(ActivityResultType.ACTIVITY_MENUKEY_COLUMN, ActivityResultType.ACTIVITY_SETTING_CANCEL);
                    setResult(RESULT_OK, intent);
                    finish();                    
                    return super.onKeyDown(keyCode, event);
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 최신 버전 업데이트 클릭 리스너
     * @param v
     */
    public void updateButtonOnClickListener(View v) {
    	// The View argument is not used; the dialog reads the updateUrl and popupMessage fields
    	// loaded in bindUiEvent.
    	LogPrintUtil.d(TAG, "updateButtonOnClickListener");
    	showAppUpdateDialog(updateUrl);
    }
    
    /**
     * 업데이트 다이얼로그 출력
     * @param updateUrl
     * @return
     */
    private AlertDialog showAppUpdateDialog(String updateUrl) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_recent_update_info);
        builder.setMessage(popupMessage);
        // Both buttons use this activity as their listener, so their clicks arrive in
        // onClick(DialogInterface, int) below.
        builder.setPositiveButton(R.string.label_now_update, this);
        builder.setNegativeButton(R.string.label_after, this);
        return builder.show();
    }

    /** 다이얼로그 버튼 클릭 핸들러 */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // A null or empty URL leaves only the dismissed dialog. Otherwise the URL is handed to
            // whatever app handles ACTION_VIEW for it.
            if (updateUrl != null && updateUrl.length() > 0) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse(updateUrl));
                startActivity(intent);
            }
        } else {
            // The negative button, and any other button, only closes the dialog.
            dialog.dismiss();
        }
    }
}
