/*
 * Robolectric tests cover the purchase link handled by Main's WebViewClient and the ring payment
 * screen Main starts for a result. A tapped recharge-scheme URL posts a pre-purchase log to
 * /purchase/pre, whose answer sets a log index on Main's purchase data. paymentSuccess then posts
 * /purchase/result and, on success, loads the return URL with that index appended.
 * Host.server.requests records each request as a map of path, method and form fields, and posts
 * filters it by path in arrival order. launchRing stores the intent Main started in ringIntent,
 * and returnToMain hands the ring activity's result back with it, so returnToMain must follow
 * launchRing.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrotec.android.bell365hybrid.purchase.TstorePurchaseData;
import com.elrotec.android.bell365hybrid.util.AndroidWebViewBridge;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: the T store purchase (pre-purchase log, billing, result log) and the ring payment page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
	/**
	 * The local host's address, which the return URLs and ring URLs point at.
	 */
	private static final String BASE = "http://localhost:" + Host.PORT;
	private Bell365HybridMain main;
	private WebView webView;
	/**
	 * Shared between launchRing and returnToMain, so Main receives its result for the same request
	 * it started.
	 */
	private Intent ringIntent;

	@Before
	public void setUp() throws Exception {
		Host.start();
		main = Robolectric.buildActivity(Bell365HybridMain.class).setup().get();
		webView = Host.findWebView(main.getWindow().getDecorView());
		// The condition is never true, so this just runs the loopers for 300 ms and lets the first
		// page load settle before any tap.
		Host.idleUntil(() -> false, 300);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private List<Map<String, String>> posts(String path) {
		// The stream keeps arrival order, so get(0) is the first matching post.
		return Host.server.requests.stream().filter(r -> path.equals(r.get("path"))).collect(Collectors.toList());
	}

	private void tapPurchase() throws Exception {
		// The path segment "charge" becomes the purchase data's path. The bill code, price and
		// member id go into the pre-purchase post. return_url is encoded so its own slashes stay
		// one parameter.
		String url = main.getString(R.string.scheme_tstore_recharge) + "/charge/?bill_code=B100&price=1000&member_id=m1&return_url="
				+ URLEncoder.encode(BASE + "/mybag.html", "UTF-8");
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	@Test
	public void purchaseIsLoggedThenBillingAnswersUnpaid() throws Exception {
		tapPurchase();
		// Billing reports the purchase unpaid, and the flow ends with this failure toast. The wait
		// is up to 20 s.
		assertTrue(Host.idleUntil(() -> "Failed to request to purchase a item".equals(ShadowToast.getTextOfLatestToast()), 20000));
		Map<String, String> pre = posts("/purchase/pre").get(0);
		assertEquals("POST", pre.get("method"));
		assertEquals("B100", pre.get("bill_code"));
		assertEquals("m1", pre.get("member_id"));
		assertEquals("1000", pre.get("price"));
		// The transaction id starts with the bill code and an underscore, for example B100_....
		assertTrue(pre.get("tid").startsWith("B100_"));
		TstorePurchaseData data = main.getTstorePurchaseData();
		assertEquals("charge", data.getPath());
		// The log index comes back from the pre-purchase post, so it must be set even though
		// billing failed.
		assertNotNull(data.getLogIndex());
		// A further 500 ms with no result post shows a failed purchase is never logged as a
		// result.
		Host.idleUntil(() -> false, 500);
		assertTrue(posts("/purchase/result").isEmpty());
	}

	@Test
	public void paymentSuccessLogsTheResultAndLoadsReturnUrl() throws Exception {
		// A paid answer goes on to TstoreIAP's receipt check at its hard-coded outside host, which no test calls:
		// the purchase is taken up behind it, at Main.paymentSuccess.
		tapPurchase();
		// Waits for the pre-purchase answer, because paymentSuccess needs its log index.
		assertTrue(Host.idleUntil(() -> main.getTstorePurchaseData() != null && main.getTstorePurchaseData().getLogIndex() != null, 20000));

		String logIndex = main.getTstorePurchaseData().getLogIndex();
		main.paymentSuccess();
		assertTrue(Host.idleUntil(() -> Host.loadedUrl(main).contains("log_index=" + logIndex), 20000));
		// Success loads the return URL with log_index and bill_code appended, for example
		// mybag.html?log_index=<index>&bill_code=B100.
		assertEquals(BASE + "/mybag.html?log_index=" + logIndex + "&bill_code=B100", Host.loadedUrl(main));
		Map<String, String> result = posts("/purchase/result").get(0);
		assertEquals("Y", result.get("result"));
		assertEquals(logIndex, result.get("log_index"));
		// One result post only: a success answer causes no retry.
		assertEquals(1, posts("/purchase/result").size());
	}

	@Test
	public void failuresRetry() throws Exception {
		// Result log answered result != 0: three retries, then nothing loads.
		String before = Host.loadedUrl(main);
		TstorePurchaseData unknown = new TstorePurchaseData();
		unknown.setBillCode("B100");
		// An index the server does not know makes the result post answer with a non-zero result.
		unknown.setLogIndex("no-such-index");
		main.setTstorePurchaseData(unknown);
		main.paymentSuccess();
		// Four posts is the first attempt plus three retries.
		assertTrue(Host.idleUntil(() -> posts("/purchase/result").size() == 4, 20000));
		// A further 500 ms with still four posts shows the retries stop there.
		Host.idleUntil(() -> false, 500);
		assertEquals(4, posts("/purchase/result").size());
		assertEquals(before, Host.loadedUrl(main));

		// Server down on the pre-purchase log: the retry dialog; confirm posts it again.
		Host.stop();
		tapPurchase();
		// the progress dialog shows first; the retry dialog follows once the post fails
		String retry = main.getString(R.string.message_error_and_reconnect);
		// Polls until the latest alert dialog is the retry one, since a progress dialog appears
		// before it.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& retry.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		Host.screenshot(dialog.getWindow().getDecorView(), "purchase-retry-dialog");
		// The host is restarted before confirming, so the repeated post can succeed.
		Host.start();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The repeated post arrives, and its answer again sets the log index.
		assertTrue(Host.idleUntil(() -> !posts("/purchase/pre").isEmpty() && main.getTstorePurchaseData().getLogIndex() != null, 20000));
		assertEquals("B100", posts("/purchase/pre").get(0).get("bill_code"));
	}

	/** The page calls the bridge; returns the RingPaymentActivity it starts. */
	private RingPaymentActivity launchRing(String... urls) {
		AndroidWebViewBridge bridge = (AndroidWebViewBridge) shadowOf(webView).getJavascriptInterface(main.getString(R.string.android_webview_bridge_name));
		// Four URLs use the overload that takes a completion URL as well. Three use the one
		// without.
		if (urls.length == 4) {
			bridge.launchRingPaymentActivity(urls[0], urls[1], urls[2], urls[3]);
		} else {
			bridge.launchRingPaymentActivity(urls[0], urls[1], urls[2]);
		}
		// The intent Main started for a result is kept for returnToMain and used to build the ring
		// activity, as the system would.
		ringIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		RingPaymentActivity ring = Robolectric.buildActivity(RingPaymentActivity.class, ringIntent).setup().get();
		// The first URL is the payment page the ring activity loads on start.
		assertEquals(urls[0], Host.loadedUrl(ring));
		return ring;
	}

	/** Hands the finished RingPaymentActivity's result back to Main, as the system would. */
	private String returnToMain(Activity ring, int expectedCode) {
		// The ring activity must have finished and set the expected result code before its result
		// is delivered.
		assertTrue(ring.isFinishing());
		assertEquals(expectedCode, shadowOf(ring).getResultCode());
		Intent data = shadowOf(ring).getResultIntent();
		// Delivers the result against the stored request intent, which runs Main's result
		// handling; Main then loads the matching URL.
		shadowOf(main).receiveResult(ringIntent, shadowOf(ring).getResultCode(), data);
		return Host.loadedUrl(main);
	}

	@Test
	public void ringPaymentCompletes() throws Exception {
		// The fourth URL, /ring/done, is the completion address that ends the payment.
		RingPaymentActivity ring = launchRing(BASE + "/ring/pay.html?ring_id=7", BASE + "/ring/ok.html", BASE + "/ring/cancel.html", BASE + "/ring/done");
		Host.screenshot(ring.getWindow().getDecorView(), "ring-payment");
		WebView ringView = Host.findWebView(ring.getWindow().getDecorView());
		WebViewClient client = shadowOf(ringView).getWebViewClient();
		// A page that is not the completion address leaves the activity running.
		client.onPageFinished(ringView, BASE + "/ring/step2.html");
		assertFalse(ring.isFinishing());
		// The completion address followed by a query still counts as done, finishing with
		// RESULT_OK.
		client.onPageFinished(ringView, BASE + "/ring/done?x=1");
		assertEquals(BASE + "/ring/ok.html", returnToMain(ring, Activity.RESULT_OK));
	}

	@Test
	public void ringPaymentColorringOkAndBack() throws Exception {
		// The colour-ring confirmation page: a dialog, and its confirm returns the success URL.
		RingPaymentActivity ring = launchRing(BASE + "/ring/pay.html", BASE + "/ring/ok.html", BASE + "/ring/cancel.html");
		WebView ringView = Host.findWebView(ring.getWindow().getDecorView());
		// The OFFSET parameter is encoded so its own ?ring_id=5 stays inside the one value.
		shadowOf(ringView).getWebViewClient().onPageFinished(ringView,
				main.getString(R.string.url_kt_colorring_ok) + "?OFFSET=" + URLEncoder.encode("a?ring_id=5", "UTF-8"));
		// Waits up to 2 s for the confirmation dialog to appear.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ring.getString(R.string.message_kt_colorring_setup_ok), shadowOf(dialog).getMessage().toString());
		Host.screenshot(dialog.getWindow().getDecorView(), "ring-colorring-ok-dialog");
		assertFalse(ring.isFinishing());
		// Confirming the dialog finishes the activity with RESULT_OK, so Main loads the success
		// URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(ring::isFinishing, 2000);
		assertEquals(BASE + "/ring/ok.html", returnToMain(ring, Activity.RESULT_OK));

		// Back: the cancel URL.
		ring = launchRing(BASE + "/ring/pay.html", BASE + "/ring/ok.html", BASE + "/ring/cancel.html");
		// Back on the payment page finishes with RESULT_CANCELED, and Main then loads the cancel
		// URL.
		ring.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BASE + "/ring/cancel.html", returnToMain(ring, Activity.RESULT_CANCELED));
	}
}
