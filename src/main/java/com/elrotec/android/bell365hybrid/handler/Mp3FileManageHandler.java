/*
 * Handles three media-management message codes, each carrying a MediaInfo in msg.obj. A preview
 * plays the file only if it still exists on disk, and a details request shows the title, size and
 * added date in a dialog. A delete removes the file first, then its MediaStore audio rows, and
 * then tells the callback handler which entry went. The dialogs and toasts run on whatever looper
 * this handler is bound to, and any other code only reaches super.handleMessage.
 */
package com.elrotec.android.bell365hybrid.handler;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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

@TargetApi(Build.VERSION_CODES.FROYO)
public class Mp3FileManageHandler extends Handler {
	private static final String TAG = "[Mp3FileManageHandler]";
	
	/**
	 * Used for dialogs, string resources, toasts and the content resolver.
	 */
	private Context context;
	/**
	 * Receives R.id.update_media_file with the deleted MediaInfo after a successful delete.
	 */
	private Handler callback;
	
	public Mp3FileManageHandler(){}
	
	/**
	 * Needs both a context and a callback for DELETE; with the no-argument constructor both stay
	 * null and every case would fail.
	 */
	public Mp3FileManageHandler(Context context, Handler callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		// 전체 미디어 관리용
		case MediaFileManageType.PREVIEW_PLAY:
		{
			MediaInfo mediaInfo = (MediaInfo)msg.obj;
			// The existence check keeps a preview from starting on a file removed since the list
			// was built; a missing file gets the not-found dialog instead.
			File localMediaFile = new File(mediaInfo.getPath());
			if(localMediaFile.exists()) {
				Bell365Mp3Info.getInstance().startLocalSoundPreviewPlay(context, null, mediaInfo);
			} else {
				DialogUtils.showDialog(context, R.string.label_notification, R.string.message_file_not_found, R.string.label_confirm);
			}
		}
			break;
		case MediaFileManageType.DETAIL_INFO:
		{
			MediaInfo mediaInfo = (MediaInfo)msg.obj;
			// Fills the detail template in the order title, file size, added date.
			String message = context.getString(R.string.message_media_detail_info, mediaInfo.getTitle(), mediaInfo.getFileSize(), mediaInfo.getAddedDate());
			DialogUtils.showDialog(context, context.getString(R.string.label_detail_info), message, context.getString(R.string.label_confirm));
		}
			break;
		case MediaFileManageType.DELETE:
		{
			MediaInfo deleteMediaInfo = (MediaInfo)msg.obj;
			LogPrintUtil.d(TAG, "callback : "+callback+", deleteMediaInfo : "+deleteMediaInfo);
			File file = new File(deleteMediaInfo.getPath());
			// A false result means nothing was removed, so only the failure toast is shown and the
			// media store and callback are left alone.
			boolean result = file.delete();
			if(!result) {
				String notDeleteFileMessage = context.getString(R.string.message_not_delete_media_file);
				Toast.makeText(context, notDeleteFileMessage, Toast.LENGTH_LONG).show();
			} else {
				// remove the deleted file from the media store
				deleteMediaScanFile(deleteMediaInfo.getPath());
				String deleteFileMessage = String.format(context.getString(R.string.message_deleted), deleteMediaInfo.getTitle());
				Toast.makeText(context, deleteFileMessage, Toast.LENGTH_LONG).show();
				// The message goes to the callback's own handler with the deleted MediaInfo as
				// obj, so the receiver knows which entry to drop.
				Message updateMessage = callback.obtainMessage(R.id.update_media_file, deleteMediaInfo);
				updateMessage.sendToTarget();
			}
		}
			break;
		}
		// Handler's default handleMessage does nothing, so this call adds no behaviour after each
		// case.
		super.handleMessage(msg);
	}
	
	/**
	 * Finds every external audio row whose _data column equals filePath and deletes each one by
	 * row id.
	 */
	private void deleteMediaScanFile(String filePath) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] { filePath }, null);
		
		cursor.moveToFirst();
		// Loops once per matching row and advances after each delete; with zero matches nothing is
		// deleted, and if two rows share the path both are removed.
		for(int i=0;i<cursor.getCount();i++) {
			// Reads column 0 of the unprojected query as the row id.
			int rowId = cursor.getInt(0);
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId);
			LogPrintUtil.i(TAG, "URI:"+uri.toString());
			
			context.getContentResolver().delete(uri, null, null);
			cursor.moveToNext();
		}
		cursor.close();
	}

}
