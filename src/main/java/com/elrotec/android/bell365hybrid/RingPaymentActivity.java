/*
 * Hosts a WebView that loads the URL given as the launching intent's data, and reports back to the
 * caller through setResult. It finishes with RESULT_OK and the success URL as data when a page
 * starts or finishes under the complete-URL prefix, or when the user confirms the KT ring setup
 * dialog. It finishes with RESULT_CANCELED and the cancel URL when Back is pressed. The result
 * URLs come from intent extras keyed by string resources, and onNewIntent reads them again.
 * ktColoringSetupHandler is handed as callback to a KtRingSetupOkUrlLoadingHandler, which is
 * started whenever a page finishes under the KT setup OK URL.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elrotec.android.bell365hybrid.handler.KtRingSetupOkUrlLoadingHandler;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

public class RingPaymentActivity extends Activity {
	public static final int REQUEST_RING_PAYMENT = 100;
	protected static final String TAG = "[RingPaymentActivity]";
	private ProgressBar webviewLoadingBar = null;
	private WebView webView;
	private String initUrl;
	/**
	 * Prefix that ends the flow successfully; null or empty turns the automatic close off in both
	 * page callbacks.
	 */
	private String ringPaymentCompleteUrl;
	private String ringPaymentSuccessUrl;
	private String ringPaymentCancelUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_payment);

		// Must run before setWebviewInitUrl, which calls loadUrl on the webView field that this
		// call assigns.
		bindUiEvent();

		setWebviewInitUrl();
		// WebView callbacks arrive on the UI thread after onCreate returns, so the result URLs are
		// already set when onPageStarted first checks them.
		setRingPaymentResultUrl();

	}

	private void setRingPaymentResultUrl() {

		this.ringPaymentSuccessUrl = getIntent().getStringExtra(
				getString(R.string.key_ring_payment_success_url));
		this.ringPaymentCancelUrl = getIntent().getStringExtra(
				getString(R.string.key_ring_payment_cancel_url));

		// A missing extra leaves the field null; the page callbacks treat null and the empty
		// string set here the same way.
		try {
			this.ringPaymentCompleteUrl = getIntent().getStringExtra(
					getString(R.string.key_ring_payment_complete_url));
		} catch (Exception e) {
			this.ringPaymentCompleteUrl = "";
		}
	}

	/**
	 * The new intent replaces the first one: its page is loaded and its result URLs are used.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		setWebviewInitUrl();
		setRingPaymentResultUrl();
	}

	/**
	 * Only a Back key-down is handled: it sets a canceled result carrying the cancel URL,
	 * finishes, and still passes the event to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case (KeyEvent.ACTION_DOWN):
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				LogPrintUtil.d(TAG, "cancel url = " + ringPaymentCancelUrl);
				Intent intent = new Intent();
				intent.setData(Uri.parse(ringPaymentCancelUrl));
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setWebviewInitUrl() {
		// Uses the intent's data URI string as the start page, so a new intent reloads the
		// WebView.
		setInitUrl(getIntent().getDataString());
		this.webView.loadUrl(getInitUrl());
	}

	private void bindUiEvent() {
		this.webviewLoadingBar = (ProgressBar) findViewById(R.id.webview_loading_bar);
		setWebView((WebView) findViewById(R.id.ring_webview));

		WebSettings webSettings = this.webView.getSettings();

		webSettings.setAppCacheEnabled(true);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);

		webSettings.setDatabaseEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setSupportMultipleWindows(true);

		webSettings.setSupportZoom(true);

		// Page alerts become native dialogs that cannot be cancelled; returning true keeps the
		// page waiting until result.confirm() runs on OK. Load progress drives the progress bar.
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				new AlertDialog.Builder(RingPaymentActivity.this)
						.setTitle(R.string.label_confirm)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webviewLoadingBar.setProgress(newProgress);
			}
		});

		this.webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogPrintUtil.d(TAG, "shouldOverrideUrlLoading : " + url);
				// Only logs; navigation itself follows the default WebViewClient behaviour.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogPrintUtil.d(TAG, "onPageStarted : " + view + ", " + url);
				// Each new page shows the bar again from zero; onPageFinished hides it.
				webviewLoadingBar.setVisibility(View.VISIBLE);
				webviewLoadingBar.setProgress(0);

				// Matching is by prefix, so with a complete URL "abc" a page "abc?id=7" also
				// closes the activity, here as soon as loading starts.
				if (ringPaymentCompleteUrl != null
						&& !ringPaymentCompleteUrl.equalsIgnoreCase("")
						&& url.startsWith(ringPaymentCompleteUrl)) {
					closeRingPaymentActivity();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogPrintUtil.d(TAG, "onReceivedError : " + description);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogPrintUtil.d(TAG, "onPageFinished : " + view + ", " + url);
				hideWebviewLoadingBar();

				// A finished page under the KT setup OK URL starts the handler with this activity
				// and the full URL; its result comes back through ktColoringSetupHandler.
				String ktRingSetupOkUrl = getString(R.string.url_kt_colorring_ok);

				if (url.startsWith(ktRingSetupOkUrl)) {
					KtRingSetupOkUrlLoadingHandler handler = new KtRingSetupOkUrlLoadingHandler(
							RingPaymentActivity.this, url);
					handler.setCallback(ktColoringSetupHandler);
					handler.execute();
				}

				// Same prefix test as in onPageStarted, repeated once the page has finished
				// loading.
				if (ringPaymentCompleteUrl != null
						&& !ringPaymentCompleteUrl.equalsIgnoreCase("")
						&& url.startsWith(ringPaymentCompleteUrl)) {
					closeRingPaymentActivity();
				}
			}

			private void hideWebviewLoadingBar() {
				webviewLoadingBar.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Reports success to the caller, with the success URL as the result data, and closes the
	 * activity.
	 */
	private void closeRingPaymentActivity() {
		LogPrintUtil.d(TAG, "closeRingPaymentActivity : "
				+ ringPaymentSuccessUrl);
		Intent intent = new Intent();
		intent.setData(Uri.parse(ringPaymentSuccessUrl));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Created without a Looper, so it delivers on the thread that builds the activity. Only the
	 * kt_colorring_setup_ok message is handled; it carries a String in obj and shows a notice
	 * whose confirm button closes the activity with success.
	 */
	Handler ktColoringSetupHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case (R.id.kt_colorring_setup_ok):
				LogPrintUtil.d(TAG, "kt_colorring_setup_ok");
				String invId = (String) msg.obj;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						RingPaymentActivity.this);
				builder.setTitle(R.string.label_notification);
				builder.setMessage(R.string.message_kt_colorring_setup_ok);
				builder.setPositiveButton(R.string.label_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								closeRingPaymentActivity();
							}
						});
				builder.show();
				break;
			}
		}
	};

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public String getInitUrl() {
		return initUrl;
	}

	public void setInitUrl(String initUrl) {
		this.initUrl = initUrl;
	}

}
