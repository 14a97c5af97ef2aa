/*
 * Binds a list of MediaInfo to rows that show a 1-based order number, the title, and a marker icon
 * on the row whose media id equals the id given to setCurrentInfo. Tapping a row opens a
 * four-choice dialog. Each choice is posted to the Handler set through setCallback as a Message,
 * whose what is a MediaFileManageType constant and whose obj is the row's MediaInfo. Delete is
 * posted only after a second confirmation dialog. setCallback must be called before any choice is
 * made, because the dialog calls sendMessage on the handler directly.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.media.MediaFileManageType;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.util.ArrayList;

public class MediaFileAdapter extends ArrayAdapter<MediaInfo> {

	private static final String TAG = "[MediaFileAdapter]";
	private ArrayList<MediaInfo> mediaInfos = null;
	private Context context;
	private Handler callback;
	/**
	 * The array index is the item number in the switch below (0 preview, 1 default, 2 detail, 3
	 * delete), so reordering the labels changes which action is sent.
	 */
	private final CharSequence[] items = { "미리듣기", "기본음 설정하기", "상세 정보", "삭제하기" };
	private AlertDialog alert;
	/**
	 * Starting value: no row shows the icon until setCurrentInfo is given an id that matches a
	 * MediaInfo, unless some media id is -99.
	 */
	private int currentId = -99;

	public MediaFileAdapter(Context context, int textViewResourceId,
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

				// One Message per choice. In the delete branch it is filled and sent only from the
				// confirm button, so Cancel sends nothing.
				Message message = new Message();

				switch (item) {
				case 0:
					message.what = MediaFileManageType.PREVIEW_PLAY;
					message.obj = mediaInfo;
					callback.sendMessage(message);
					break;
				case 1:
					message.what = MediaFileManageType.DEFAULT_SETTING;
					message.obj = mediaInfo;
					callback.sendMessage(message);
					break;
				case 2:
					message.what = MediaFileManageType.DETAIL_INFO;
					message.obj = mediaInfo;
					callback.sendMessage(message);
					break;
				case 3:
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
		// The field holds only the most recently shown choice dialog.
		alert = builder.create();
		alert.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Rows are recycled, so every per-row setting below (background, icon visibility, click
		// listener) is set again on each call; otherwise a reused row would keep the values of its
		// previous position.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_media_info, null);
		}

		LogPrintUtil.d(TAG, "MediaFileAdapter :: getView :: " + position);

		final MediaInfo mediaInfo = mediaInfos.get(position);

		// Position 0 gets the even background and position 1 the odd one, and so on alternately.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.list_selector_media_even);
		} else {
			v.setBackgroundResource(R.drawable.list_selector_media_odd);
		}

		TextView orderNumber = (TextView) v.findViewById(R.id.media_order_number);
		// Position 4 displays "5".
		orderNumber.setText(Integer.toString(position + 1));

		ImageView settingIcon = (ImageView) v.findViewById(R.id.ringtone_icon);
		if (this.currentId == mediaInfo.getMediaId()) {
			settingIcon.setVisibility(View.VISIBLE);
		} else {
			settingIcon.setVisibility(View.GONE);
		}

		TextView titleTextView = (TextView) v.findViewById(R.id.ringtone_title);
		titleTextView.setText(mediaInfo.getTitle());

		// The listener is replaced on each bind so that it captures this position's MediaInfo.
		// Showing a dialog does not wait for a choice, so the row becomes clickable again as soon
		// as show returns.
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

	public void setCallback(Handler handler) {
		this.callback = handler;
	}

	/**
	 * Rows already on screen keep their old icon state until they are bound again.
	 */
	public void setCurrentInfo(int mediaId) {
		this.currentId = mediaId;
	}

}
