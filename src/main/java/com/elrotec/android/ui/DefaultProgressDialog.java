/*
 * Singleton holding one indeterminate, non-cancelable ProgressDialog. Each show closes the one
 * currently held before creating another, and the one-argument form uses the message_loading_wait
 * string. The user cannot dismiss it, so closeDialog must be called.
 */
package com.elrotec.android.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * 앱 전체에서 하나만 띄우는 진행 대화상자
 */
public class DefaultProgressDialog {
	private static final String TAG = "[DefaultProgressDialog]";
	private static DefaultProgressDialog instance = new DefaultProgressDialog();
	private ProgressDialog dialog;

	private DefaultProgressDialog() {
	}

	public static DefaultProgressDialog getInstance() {
		return instance;
	}

	public void show(Context context) {
		show(context, context.getString(R.string.message_loading_wait));
	}

	public void show(Context context, String message) {
		closeDialog();
		LogPrintUtil.d(TAG, "show : " + message);
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 떠 있는 대화상자를 닫는다. 없으면 아무것도 하지 않는다.
	 */
	public void closeDialog() {
		DialogUtils.closeDialog(dialog);
		dialog = null;
	}
}
