/*
 * Runs as a Handler and carries out one action per incoming message, chosen by msg.what from
 * MediaFileManageType, with a MediaInfo in msg.obj: preview playback of an existing local file,
 * setting it as a system default sound, showing its details, or deleting it. Deletion removes the
 * MediaStore row when the item has a positive media id, deletes the file on disk, and posts
 * update_media_file with the same MediaInfo to the callback Handler. The context and callback come
 * from the two-argument constructor; the no-argument one leaves both null.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.media.MediaFileManageType;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365Mp3Info;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.ui.DialogUtils;

import java.io.File;

public class MediaFileManagerHandler extends Handler {

	private static final String TAG = "[MediaFileManagerHandler]";

	private Context context;
	private Handler callback;

	

	/**
	 * 기본생성자
	 */
	public MediaFileManagerHandler() {
		super();
	}

	/**
	 * @param context
	 * @param callback
	 */
	public MediaFileManagerHandler(Context context, Handler callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {

		LogPrintUtil.d(TAG, "handleMessage : " + msg.what);
		LogPrintUtil.d(TAG, "message data : " + msg.obj);

		// 응답 listener
		switch (msg.what) {
		case MediaFileManageType.PREVIEW_PLAY:
			// 리스트항목 클릭(미리듣기)
			MediaInfo mediaInfo = (MediaInfo) msg.obj;

			// 파일 존재 여부를 확인한다
			File localMediaFile = new File(mediaInfo.getPath());

			// A missing file only shows a not-found dialog; playback is never started for it.
			if (localMediaFile.exists()) {

				Bell365Mp3Info.getInstance().startLocalSoundPreviewPlay(context,
						null, mediaInfo);

			} else {
				DialogUtils.showDialog(
						context,
						R.string.label_notification,
						R.string.message_file_not_found,
						R.string.label_confirm
						);
			}

			break;
		case MediaFileManageType.DEFAULT_SETTING:
			// 리스트항목 클릭(선택 설정)
			MediaInfo selectedDeviceMediaInfo = (MediaInfo) msg.obj;

			// 단말 기본 설정
			Uri uri = Uri.parse(selectedDeviceMediaInfo.getUri());

			// Flags are tested in the order ringtone, notification, alarm, and the first one equal
			// to 1 decides the type, so an item flagged as both ringtone and alarm becomes only
			// the default ringtone; an item with no flag set falls back to the ringtone type.
			if (selectedDeviceMediaInfo.getIsRingtone() == 1) {

				LogPrintUtil.d(TAG, "default setting : ringtone : " + uri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, uri);

			} else if (selectedDeviceMediaInfo.getIsNotification() == 1) {
				LogPrintUtil.d(TAG, "default setting : notification : " + uri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, uri);

			} else if (selectedDeviceMediaInfo.getIsAlarm() == 1) {
				LogPrintUtil.d(TAG, "default setting : alarm : " + uri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, uri);
			} else {
				LogPrintUtil.d(TAG, "default setting : else : " + uri);
				
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);

			}

			// 성공 메시지 보여줌
			DialogUtils.showDialog(
					context,
					R.string.label_setting_dialog,
					R.string.message_setting_success,
					R.string.label_confirm
					);

			break;
		case MediaFileManageType.DETAIL_INFO:
			// 리스트항목 클릭(상세정보)
			MediaInfo detailMediaInfo = (MediaInfo) msg.obj;
			String message = context.getString(
					R.string.message_media_detail_info,
					detailMediaInfo.getTitle(),
					detailMediaInfo.getFileSize(),
					detailMediaInfo.getAddedDate()
			);

			// 상세정보 표시 (미디어파일 제목, 용량 정보)
			DialogUtils.showDialog(
					context,
					context
							.getString(R.string.label_detail_info),
					message,
					context
							.getString(R.string.label_confirm)
			);

			break;
		case MediaFileManageType.DELETE:
			// 리스트항목 클릭(삭제)
			MediaInfo deleteMediaInfo = (MediaInfo) msg.obj;
			
			// Exactly one update_media_file message reaches the callback either way: for a
			// positive id it is sent at the end of deleteMediaInfoAndFile, otherwise it is sent
			// here.
			if (deleteMediaInfo.getMediaId() > 0) {
				deleteMediaInfoAndFile(deleteMediaInfo);
			} else {
				Message msgUpdate = callback.obtainMessage(
						R.id.update_media_file, deleteMediaInfo);
				// GUI 스레드에 전송
				msgUpdate.sendToTarget();
			}

			// 파일이 존재한다면 해당 파일을 삭제
			File deleteFile = new File(deleteMediaInfo.getPath());

			// This runs after both branches above; File.delete also returns false when the file
			// does not exist, which shows the toast as well.
			if (!deleteFile.delete()) {
				String notDeleteMessage = context
						.getString(R.string.message_not_delete_media_file);
				Toast.makeText(context, notDeleteMessage, Toast.LENGTH_LONG)
						.show();
			}

			break;

		default:
			break;
		}

		super.handleMessage(msg);

	}

	/**
	 * DB에서 정보를 삭제한다
	 * 
	 * @param mediaInfo
	 */
	private void deleteMediaInfoAndFile(MediaInfo mediaInfo) {

		// 선택한 미디어파일 DB 정보 삭제
		Uri uri = Uri.parse(mediaInfo.getUri());

		// The id is numeric, so it goes into the clause unquoted; for media id 42 the clause is
		// "_id=42", limiting the delete to that row of the parsed URI.
		String where = MediaStore.MediaColumns._ID + "=" + mediaInfo.getMediaId();

		// 삭제
		int deletedCount = context.getContentResolver().delete(
				uri,
				where,
				null
		);

		LogPrintUtil.d(TAG, "delete media id = " + mediaInfo.getMediaId());
		LogPrintUtil.d(TAG, deletedCount + " deleted");

		String message = "";

		// A count of zero means no row matched; the user then sees a toast naming the title
		// instead of the dialog, and the update message is still sent below.
		if (deletedCount > 0) {

			String deletedMessage = context
					.getString(R.string.message_deleted);
			message = String.format(deletedMessage, mediaInfo.getTitle());

			// 삭제 안드로이드 시스템에 알림
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));

			DialogUtils.showDialog(
					context, 
					context.getString(R.string.label_notification), 
					message,
					context.getString(R.string.label_confirm)
					);


		} else {
			String notFileDeleteMessage = context
					.getString(R.string.message_not_delete_contact_admin);

			message = String.format(notFileDeleteMessage, mediaInfo.getTitle());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		Message msgUpdate = callback.obtainMessage(R.id.update_media_file, mediaInfo);

		// GUI 스레드에 전송
		msgUpdate.sendToTarget();

	}
}
