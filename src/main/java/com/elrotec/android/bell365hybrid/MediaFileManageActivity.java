/*
 * Lists the saved media files of one kind (ringtone, notification sound or MP3) and lets the user
 * manage them. onCreate reads the kind, marks the currently set sound in initTitle, builds the
 * list in bindUiEvent and shows a progress dialog. After a short delay it loads the files into the
 * shared mediaInfos list and sends message 200, which refreshes the list or shows the empty text.
 * Delete requests come back through mediaFileUpdateRequestHandler as a MediaInfo to remove.
 * Leaving the screen stops preview playback and closes the preview dialog.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.adapter.MediaFileAdapter;
import com.elrotec.android.bell365hybrid.handler.MediaFileManagerHandler;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.media.MediaFileMenu;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewDialog;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.bell365hybrid.util.MediaFileManager;

import java.util.ArrayList;

public class MediaFileManageActivity extends Activity {

	// Final
	private static final String TAG = "[MediaFileManageActivity]";
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 0;

	// Util
	private MediaFileManager mediaFileManager = null;

	// index
	private int mediaType = 1; // 벨소리

	// UI
	private ImageView titleImageView;
	private MediaFileAdapter mediaAdapter = null;
	private ListView mediaListView = null;
	private TextView noHaveMediaFileTextView = null;
	private MediaFileManagerHandler mediaFileManagerHandler = null;
	/**
	 * The adapter is built on this list, so loading adds to it instead of replacing it.
	 */
	private ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();// 미디어싸개

	// 지금설정
	int currentId = -99;

	/**
	 * What 200 means loading is done: the list or the empty-state text is shown, and the progress
	 * dialog is dismissed. What 300 shows the dialog again.
	 */
	Handler mediaInfoLoadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (mediaInfos.size() > 0) {
					mediaAdapter.notifyDataSetChanged();
					mediaListView.setVisibility(View.VISIBLE);
					noHaveMediaFileTextView.setVisibility(View.GONE);
				} else {
					noHaveMediaFileTextView.setVisibility(View.VISIBLE);
					mediaListView.setVisibility(View.GONE);
				}

				dismissDialog(PROGRESS_DIALOG);
				break;
			case 300:
				showDialog(PROGRESS_DIALOG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler mediaFileUpdateRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The message carries the MediaInfo of a deleted file, which is then removed from the
			// list.
			case R.id.update_media_file:
				MediaInfo mediaInfo = (MediaInfo) msg.obj;
				updateMediaFileList(mediaInfo);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_file_manage);

		// A missing extra falls back to ringtones.
		mediaType = getIntent().getIntExtra(MediaFileMenu.KEY_MENU_INDEX, MediaFileMenu.RINGTONE);

		titleImageView = (ImageView) findViewById(R.id.title_media_file_manage_imageview);
		
		// Title Init
		initTitle();

		// initTitle must run before bindUiEvent, because bindUiEvent hands currentId to the
		// adapter.
		mediaFileManagerHandler = new MediaFileManagerHandler(this, mediaFileUpdateRequestHandler);
		mediaFileManager = new MediaFileManager(this);
		bindUiEvent();

		// 로딩창 보여줌.
		showDialog(PROGRESS_DIALOG);
		// 잠시 후 미디어 정보를 불러오고 로딩 완료를 알림
		mediaInfoLoadingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The handler is created on the main thread, so this load runs there. The 200 ms
				// delay lets the progress dialog appear first.
				ArrayList<MediaInfo> loadedMediaInfos = loadMediaFile(mediaType);
				mediaInfos.addAll(loadedMediaInfos);
				// 로딩 관료 전달
				mediaInfoLoadingHandler.sendEmptyMessage(200);
			}
		}, 200);

	}

	private void initTitle() {
		if (mediaType == MediaFileMenu.RINGTONE) {
			titleImageView.setImageResource(R.drawable.top_title_bell);
			// The system default ringtone URI is queried, and the _ID of its first row becomes
			// currentId. An empty result keeps -99.
			Uri currentRingtone = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);

			LogPrintUtil.d(TAG, "currentRingtone : " + currentRingtone);
			if (currentRingtone != null) {
				Cursor c = getContentResolver().query(currentRingtone, null, null, null, null);

				if (c.getCount() < 1) {
					// 설정된 파일이 없다면!!!
					currentId = -99;
				} else {
					c.moveToFirst();
					currentId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
					LogPrintUtil.d(TAG, "id : " + currentId);
				}
				c.close();
			}
		} else if (mediaType == MediaFileMenu.NOTIFICATION) {
			titleImageView.setImageResource(R.drawable.top_title_munja);
			// Same lookup as for ringtones, but for the default notification sound.
			Uri currentNotification = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);

			LogPrintUtil.d(TAG, "currentnotification : " + currentNotification);
			if (currentNotification != null) {
				Cursor c = getContentResolver().query(currentNotification, null, null, null, null);

				if (c.getCount() < 1) {
					// 설정된 파일이 없다면!!!
					currentId = -99;
				} else {// 설정된 파일이 있다면!
					c.moveToFirst();
					currentId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
					LogPrintUtil.d(TAG, "id : " + currentId);
				}
				c.close();
			}
		} else if (mediaType == MediaFileMenu.MP3) {
			// MP3 mode marks no current file, so currentId stays -99.
			titleImageView.setImageResource(R.drawable.top_title_mp3);
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 아직 돌지 않은 미디어 검색과 완료 메시지 취소
		mediaInfoLoadingHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any download playback and closes an open preview dialog.
		DownloadMediaPlayer.getInstance().interrupt();
		closePreviewPlayDialog();
	}

	private void closePreviewPlayDialog() {
		try {
			// The buffer holds the last preview dialog. Any exception while dismissing it is
			// ignored.
			LocalPreviewDialog newPreviewDialog = LocalPreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
			if (newPreviewDialog != null) {
				newPreviewDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			// ProgressDialog.show already shows the dialog. It is indeterminate and has no title.
			dialog = ProgressDialog.show(MediaFileManageActivity.this, "", getString(R.string.message_loading_wait), true);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * UI Eventbind
	 */
	private void bindUiEvent() {

		mediaListView = (ListView) findViewById(R.id.media_file_list);
		// The adapter shares mediaInfos with the loader and reports user actions to
		// mediaFileManagerHandler.
		mediaAdapter = new MediaFileAdapter(this, -1, mediaInfos);
		mediaAdapter.setCallback(mediaFileManagerHandler);
		mediaAdapter.setCurrentInfo(currentId);// 지금설정된 아디값
		mediaListView.setAdapter(mediaAdapter);

		noHaveMediaFileTextView = (TextView) findViewById(R.id.media_file_no_have);
		// 텍스트 설정.
		switch (mediaType) {
		case MediaFileMenu.RINGTONE:
			noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_RINGTONE));
			break;

		case MediaFileMenu.NOTIFICATION:
			noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_NOTIFICATION));
			break;

		case MediaFileMenu.MP3:
			noHaveMediaFileTextView.setText(getString(R.string.message_no_have_media_info, MediaFileMenu.TITLE_MP3));
			break;
		default:
			// A type outside the three known kinds gets the generic menu label.
			noHaveMediaFileTextView.setText(R.string.label_media_file_menu_list);
			break;
		}

		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 저장된 미디어 리스트 가져오기
	 */
	private ArrayList<MediaInfo> loadMediaFile(int mediaType) {

		// MP3 files come from their own lookup; the other kinds go through getMediaFileInfos with
		// the type.
		return mediaType == MediaFileMenu.MP3 ? mediaFileManager.getBell365Mp3FileInfos() : mediaFileManager.getMediaFileInfos(mediaType);
	}

	/**
	 * MediaFile Delete 이후 List UI 업데이트를 위한 method
	 * 
	 * 
	 * @param mediaInfo
	 */
	public void updateMediaFileList(MediaInfo mediaInfo) {
		// The adapter is refreshed right away so the deleted row disappears.
		mediaAdapter.remove(mediaInfo);
		mediaAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is only handled on ACTION_DOWN. Back finishes the screen and consumes the event;
		// all other keys go to the default handling.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			LogPrintUtil.d(TAG, "하드웨어 키 누름");
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 건들지 마!
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
