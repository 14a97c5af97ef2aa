/*
 * Shows page-load progress on a ProgressBar and turns JavaScript alert calls into a modal
 * AlertDialog. Both setters must be called before the WebView loads anything, because onJsAlert
 * builds its dialog from context and onProgressChanged writes to webviewLoadingBar without null
 * checks.
 */
package com.elrotec.android.bell365hybrid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * 메인 WebView 용 WebChromeClient.
 * 페이지 로딩 진행률을 로딩바에 표시하고, 자바스크립트 alert 를 AlertDialog 로 보여준다.
 */
public class Bell365WebChromeClient extends WebChromeClient {
	private static final String TAG = "[Bell365WebChromeClient]";

	private Context context;
	private ProgressBar webviewLoadingBar;

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		LogPrintUtil.d(TAG, "onJsAlert : " + message);

		// 확인 버튼을 눌러야 스크립트가 계속 진행된다.
		new AlertDialog.Builder(context)
				.setTitle(R.string.label_confirm)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the JsResult lets the page script that is blocked on
								// the alert continue; since the dialog is not cancelable, this
								// button is the only way to release it.
								result.confirm();
							}
						}).setCancelable(false).create().show();
		// Returning true tells WebView the alert is handled here, so it shows no default dialog of
		// its own.
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		webviewLoadingBar.setProgress(newProgress);
		// 로딩 중에는 보이고, 100% 가 되면 숨긴다.
		webviewLoadingBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setWebviewLoadingBar(ProgressBar webviewLoadingBar) {
		this.webviewLoadingBar = webviewLoadingBar;
	}
}
