package com.elrotec.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class DialogUtils {
	private static final String TAG = "[DialogUtils]";

	/**
	 * One shared listener that only dismisses, so buttons using it trigger nothing else.
	 */
	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 확인 버튼 하나짜리 알림 대화상자 (문자열 리소스 id)
	 */
	public static void showDialog(Context context, int title, int message, int button) {
		// title, message and button are string resource ids. An unknown id throws
		// Resources.NotFoundException.
		showDialog(context, context.getString(title), context.getString(message), context.getString(button));
	}

	/**
	 * 확인 버튼 하나짜리 알림 대화상자
	 */
	public static void showDialog(Context context, String title, String message, String button) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(button, DISMISS)
			.show();
	}

	/**
	 * 확인/취소 버튼 대화상자 (두 버튼 모두 닫기만 한다)
	 */
	public static void showConfirmDialog(Context context, String title, String message, String ok, String cancel) {
		// Both buttons only dismiss, so the caller never learns which one was pressed.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ok, DISMISS)
			.setNegativeButton(cancel, DISMISS)
			.show();
	}

	/**
	 * 대화상자가 떠 있으면 닫는다. null이어도 된다.
	 */
	public static void closeDialog(Dialog dialog) {
		if (dialog == null) {
			return;
		}
		try {
			// Checking isShowing avoids dismissing a dialog that is already closed.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// 창이 이미 사라진 경우
			LogPrintUtil.d(TAG, "closeDialog error : " + e.getMessage());
		}
	}
}
