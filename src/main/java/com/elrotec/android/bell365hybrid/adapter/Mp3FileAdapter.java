/*
 * Binds a list of MediaInfo to rows that show a 1-based order number and the title. Tapping a row
 * opens a three-choice dialog: preview, detail and delete. Each choice is posted as a Message,
 * with a MediaFileManageType constant in what and the row's MediaInfo in obj, to the Handler given
 * through setCallback. Delete is posted only after a second confirmation. Unlike MediaFileAdapter,
 * this adapter has no default-setting choice and no current-item icon, so the item numbers map
 * differently.
 */
package com.elrotec.android.bell365hybrid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.media.MediaFileManageType;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.util.ArrayList;

public class Mp3FileAdapter extends ArrayAdapter<MediaInfo> {

	private static final String TAG = "[Mp3FileAdapter]";
	private ArrayList<MediaInfo> mediaInfos = null;
	private Context context;
	private Handler callback;
	/**
	 * Index is the switch item number: 0 preview, 1 detail, 2 delete; keep the labels and cases in
	 * the same order.
	 */
	private final CharSequence[] items = { "미리듣기", "상세 정보", "삭제하기" };
	private AlertDialog alert;
	private MediaInfo curMediaInfo;

	public Mp3FileAdapter(Context context, int textViewResourceId,
			ArrayList<MediaInfo> mediaInfos) {
		super(context, textViewResourceId, mediaInfos);
		this.context = context;
		this.mediaInfos = mediaInfos;
	}

	private void showSettingDialog(final Context context,
			final MediaInfo mediaInfo) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.label_setting_dialog_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				// The message is sent right away for preview and detail, and only from the confirm
				// button for delete; cancelling a delete posts nothing.
				Message message = new Message();

				switch (item) {
				case 0:
					message.what = MediaFileManageType.PREVIEW_PLAY;
					message.obj = mediaInfo;
					callback.sendMessage(message);
					break;
				case 1:
					message.what = MediaFileManageType.DETAIL_INFO;
					message.obj = mediaInfo;
					callback.sendMessage(message);
					break;
				case 2:
					String deleteConfirmMessage = context.getString(
							R.string.message_delete_confirm,
							mediaInfo.getTitle());
					new AlertDialog.Builder(context)
							.setTitle(R.string.label_notification)
							.setMessage(deleteConfirmMessage)
							.setPositiveButton(R.string.label_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Uses the message created for this choice; callback
											// must be set by now or sendMessage fails.
											message.what = MediaFileManageType.DELETE;
											message.obj = mediaInfo;
											callback.sendMessage(message);
										}
									})
							.setNegativeButton(R.string.label_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
					break;
				}
			}
		});
		// Keeps a reference to the most recent choice dialog.
		alert = builder.create();
		alert.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused as is; the background, number, title and listener below are all
		// reset so that stale values from another position do not remain.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_media_info, null);
		}

		LogPrintUtil.d(TAG, "MediaFileAdapter :: getView :: " + position);

		final MediaInfo mediaInfo = mediaInfos.get(position);

		// Even positions, starting with 0, use the even selector, and odd positions use the odd
		// one.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.list_selector_media_even);
		} else {
			v.setBackgroundResource(R.drawable.list_selector_media_odd);
		}

		TextView orderNumber = (TextView) v.findViewById(R.id.media_order_number);
		// Order numbers are 1-based: position 0 shows "1".
		orderNumber.setText(Integer.toString(position + 1));

		TextView titleTextView = (TextView) v.findViewById(R.id.ringtone_title);
		titleTextView.setText(mediaInfo.getTitle());

		// A new listener per bind captures this row's MediaInfo; the clickable flag is restored as
		// soon as the dialog has been shown, without waiting for a choice.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setClickable(false);
				showSettingDialog(context, mediaInfo);
				v.setClickable(true);
			}
		});

		return v;
	}

	public Handler getCallback() {
		return callback;
	}

	public void setCallback(Handler callback) {
		this.callback = callback;
	}

}
