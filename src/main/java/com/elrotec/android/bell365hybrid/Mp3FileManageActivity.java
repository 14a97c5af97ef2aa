/*
 * Lists the MP3 files returned by MediaFileManager.getBell365Mp3FileInfos and lets entries be
 * removed from the list. onCreate shows a progress dialog and posts the scan 200 ms later to
 * mediaInfoLoadingHandler. The scan fills mediaInfos, the list the adapter was built on, then
 * sends message 200, which shows either the list or the empty-text view and closes the progress
 * dialog. The adapter gets Mp3FileManageHandler as its callback, built with
 * mediaFileUpdateRequestHandler, whose update_media_file message removes an entry. Pausing stops
 * any preview playback and closes its dialog.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.adapter.Mp3FileAdapter;
import com.elrotec.android.bell365hybrid.handler.Mp3FileManageHandler;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.media.MediaFileMenu;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewDialog;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.bell365hybrid.util.MediaFileManager;

import java.util.ArrayList;

/**
 * Mp3FileManageActivity
 * @Description: mp3 미디어 파일 확인 액티비티
 */
public class Mp3FileManageActivity extends Activity {
    
	private static final String TAG = "[Mp3FileManageActivity]";
	
    protected static final int PROGRESS_DIALOG = 0; /** 데이터 진행 대화상자 */
    
    /* 멤버 변수 선언 */
	private Mp3FileAdapter mp3Adapter = null;
	private ListView mediaListView = null;
	private TextView noHaveMediaFileTextView = null;
    private ImageView titleImageView;

	
	/* 휴대폰 미디어 정보 리스트 */
	private ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
	private MediaFileManager mediaFileManager = null;
	
    private Mp3FileManageHandler mp3FileManagerHandler = null; 	/* 미디어 설정 업데이트 핸들러 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file_manage);
		LogPrintUtil.d(TAG, "Mp3FileManageActivity onCreate()");
		
		// Created before bindUiEvent, which passes it to the adapter as its callback.
		// mediaFileUpdateRequestHandler already exists here because field initializers run at
		// construction.
		mp3FileManagerHandler = new Mp3FileManageHandler(Mp3FileManageActivity.this,
		    mediaFileUpdateRequestHandler);
		
		mediaFileManager = new MediaFileManager(this);
        bindUiEvent();
        Mp3FileManageActivity.this.showDialog(PROGRESS_DIALOG);
        // The handler was created on the main thread, so the scan runs there too. The 200 ms delay
        // gives the progress dialog shown just above time to appear before the thread is busy.
        mediaInfoLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaInfo> loadedMediaInfos = mediaFileManager.getBell365Mp3FileInfos();
                mediaInfos.addAll(loadedMediaInfos);
                /* 완료 메시지 */
                mediaInfoLoadingHandler.sendEmptyMessage(200);
            }
        }, 200);
        
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* 아직 돌지 않은 파일 검색과 완료 메시지 취소 */
		mediaInfoLoadingHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * onPause()
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    /* 음원 미리듣기 정지 */
	    DownloadMediaPlayer.getInstance().interrupt();
        /*미리듣기 다이얼로그 정지*/
        closePreviewPlayDialog();
	}
	
    /**
     * 미리듣기 다이얼로그 정지
     */
    private void closePreviewPlayDialog() {
        // Exceptions are swallowed so that a failure in the shared preview buffer or its dialog
        // does not stop onPause.
        try {
            LocalPreviewDialog newPreviewDialog = LocalPreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
            if(newPreviewDialog != null) {
                newPreviewDialog.dismiss();
            }            
        } catch (Exception e) {
        }

    }
	
	/**
	 * UI 이벤트 바인딩
	 */
	private void bindUiEvent() {		
		mediaListView = (ListView) findViewById(R.id.media_file_list);
		mp3Adapter = new Mp3FileAdapter(this, -1, mediaInfos);
		mp3Adapter.setCallback(mp3FileManagerHandler);
		mediaListView.setAdapter(mp3Adapter);
        noHaveMediaFileTextView = (TextView) findViewById(R.id.media_file_no_have);
        noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_MP3));
        titleImageView = (ImageView)this.findViewById(R.id.title_media_file_manage_imageview);
        titleImageView.setImageResource(R.drawable.top_title_mp3);
        ImageButton backButton = (ImageButton)this.findViewById(R.id.back_btn);
        // Finishes without setting any result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
	}
	
	//모아둔 미디어 정보 쓰레드
	Handler mediaInfoLoadingHandler = new Handler() {
	    public void handleMessage(Message msg) {
        // Code 200 ends loading: with entries, the list is refreshed and shown; with none, the
        // empty-text view replaces it. Either way the progress dialog then closes. Code 300 shows
        // the progress dialog again.
        switch (msg.what) {
        case 200:
            /* 음원 정보 업데이트 */
            if(mediaInfos.size() > 0){
                mp3Adapter.notifyDataSetChanged();
                mediaListView.setVisibility(ListView.VISIBLE);
                noHaveMediaFileTextView.setVisibility(TextView.GONE);
            }else {
                noHaveMediaFileTextView.setVisibility(TextView.VISIBLE);
                mediaListView.setVisibility(ListView.GONE);
            }
            Mp3FileManageActivity.this.dismissDialog(PROGRESS_DIALOG);
            break;
        case 300:
            Mp3FileManageActivity.this.showDialog(PROGRESS_DIALOG);
            break;

        }
        super.handleMessage(msg);
	    }
	};
	
	/*
     * 진행바 타입 Dialog 생성
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog dialog;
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
	
    /* 
     * 하드웨어 버튼 처리 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    
        
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            LogPrintUtil.d(TAG, "하드웨어 키 눌림");
            
            
            
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key finishes with no result set and returns true, so the default
                // handler does not also act on it.
                finish();
                return true;
            }
            break;
        }
        
        return super.onKeyDown(keyCode, event);
    }

	
	
	/**
	 * 리스트 항목 변경 요청 처리 핸들러
	 */
	Handler mediaFileUpdateRequestHandler = new Handler(){
		
		public void handleMessage(Message message) {
			// Only update_media_file is handled, and its obj must be the MediaInfo to drop; other
			// codes are ignored.
			switch(message.what){
				case R.id.update_media_file:
				    /* 미디어 삭제 요청 */
					MediaInfo mediaInfo = (MediaInfo)message.obj;
					updateMediaFileList(mediaInfo);
					break;
			}
		};
	};

	public void updateMediaFileList(MediaInfo mediaInfo){
	    // Removal goes through the adapter, which matches the entry by its own equality, and the
	    // list is then redrawn.
	    mp3Adapter.remove(mediaInfo);
        mp3Adapter.notifyDataSetChanged();
	}
}
