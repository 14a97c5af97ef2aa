/*
 * Process-wide singleton showing one untitled, non-cancelable dialog with the circle_progress
 * layout on a transparent window. show first closes any dialog still held, so only one is tracked
 * at a time, and closeDialog must be called to remove it.
 */
package com.elrotec.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * 제목 없이 원형 진행 표시(circle_progress)만 띄우는 대화상자
 */
public class CircleProgressDialog {
	private static final String TAG = "[CircleProgressDialog]";
	private static CircleProgressDialog instance = new CircleProgressDialog();
	private Dialog dialog;

	private CircleProgressDialog() {
	}

	public static CircleProgressDialog getInstance() {
		return instance;
	}

	public void show(Context context) {
		closeDialog();
		LogPrintUtil.d(TAG, "show");
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.circle_progress);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 떠 있는 대화상자를 닫는다. 없으면 아무것도 하지 않는다.
	 */
	public void closeDialog() {
		DialogUtils.closeDialog(dialog);
		// Clearing the reference makes a repeated close do nothing.
		dialog = null;
	}
}
