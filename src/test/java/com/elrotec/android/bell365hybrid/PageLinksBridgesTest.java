/*
 * Robolectric tests drive Bell365HybridMain's WebViewClient and its JavaScript interfaces by
 * calling them directly, while a local HTTP host runs from setUp to tearDown. Most checks tap a
 * URL through the client's shouldOverrideUrlLoading. They then read either the URL the activity's
 * WebView last loaded, through Host.loadedUrl, or the next intent the activity started. started()
 * takes each intent off the shadow's queue, so consecutive assertions read the intents in the
 * order the taps produced them. The nested Contacts provider answers the two contact queries the
 * contact bridge makes after a pick result.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrotec.android.bell365hybrid.util.AndroidBridge;
import com.elrotec.android.bell365hybrid.util.AndroidContactBridge;
import com.elrotec.android.bell365hybrid.util.AndroidWebViewBridge;
import com.elrotec.android.security.StringEncrypter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: links tapped in the page (Main's WebViewClient) and the JavaScript bridges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLinksBridgesTest {
	/**
	 * The Robolectric application context, used for string resources and system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The main page URL: the url_main format filled with "y". The foreign-site and homeLoad checks
	 * expect exactly this string.
	 */
	private final String mainUrl = String.format(app.getString(R.string.url_main), "y");
	private Bell365HybridMain main;
	private WebView webView;

	/** The phone's contacts as the picker's result points at them: contact 7 has the number 010-1234-5678. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created, so the resolver routes queries to it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each row holds one value, so this only fits a one-column projection such as an id or
			// a number.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The picked contact URI ends in /contacts/7, so this lookup yields id "7". Any other
			// contact path gives an empty cursor.
			if (uri.getPath().startsWith("/contacts/7")) {
				cursor.addRow(new Object[] { "7" });
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
				cursor.addRow(new Object[] { "010-1234-5678" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// The host must be up before the activity is built, because Main starts loading pages from
		// localhost:8365 during setup.
		Host.start();
		// setup() runs create, start and resume, so the WebView, its client and its bridges all
		// exist before any test body.
		main = Robolectric.buildActivity(Bell365HybridMain.class, new Intent(app, Bell365HybridMain.class)).setup().get();
		// The WebView is found by searching the decor view, so the tests can reach it through its
		// shadow.
		webView = Host.findWebView(main.getWindow().getDecorView());
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private boolean tap(String url) {
		// A true result means the app handled the URL itself instead of letting the WebView load
		// it.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private Intent started() {
		// Returns null when no activity was started, which the https and apk checks rely on.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void linksTappedInThePage() throws Exception {
		String returnUrl = "http://localhost:8365/detail.html?bell_id=1001";
		// The app-start scheme carries an encoded return_url. It is consumed, and Main then loads
		// the decoded page.
		assertTrue(tap(app.getString(R.string.scheme_bell_app_start) + "?return_url=" + URLEncoder.encode(returnUrl, "UTF-8")));
		// Loading happens asynchronously, so this polls for up to 5000 ms until the loaded URL
		// equals the return URL.
		assertTrue(Host.idleUntil(() -> returnUrl.equals(Host.loadedUrl(main)), 5000));

		// A market link is handed to another app unchanged.
		assertTrue(tap("market://details?id=com.example.game"));
		assertEquals("market://details?id=com.example.game", started().getDataString());

		// An .mp3 link starts a player intent typed audio/mp3 on the same URL, rather than loading
		// the file in the page.
		tap("http://localhost:8365/files/song1.mp3");
		Intent player = started();
		assertEquals("audio/mp3", player.getType());
		assertEquals("http://localhost:8365/files/song1.mp3", player.getDataString());

		tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
		assertEquals("market://search?q=pname:com.example.scanner", started().getDataString());

		// A tel: link is opened with ACTION_VIEW on the same URI, not with a dial action.
		tap("tel:0212345678");
		Intent dial = started();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		// An https page on the same host loads in the WebView itself, and no intent is started.
		tap("https://localhost:8365/search.html?q=bell");
		assertEquals("https://localhost:8365/search.html?q=bell", Host.loadedUrl(main));
		assertNull(started());

		// a page link that starts the app with a return_url opens that page
		Bell365HybridMain linked = Robolectric.buildActivity(Bell365HybridMain.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8365/event.html?return_url=" + URLEncoder.encode(returnUrl, "UTF-8")))).setup().get();
		// The return_url is on the app's own host, so it is loaded instead of the main page.
		assertEquals(returnUrl, Host.loadedUrl(linked));
		// one on another site opens the main page
		Bell365HybridMain foreign = Robolectric.buildActivity(Bell365HybridMain.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8365/event.html?return_url=" + URLEncoder.encode("http://example.com/a.html", "UTF-8")))).setup().get();
		assertEquals(mainUrl, Host.loadedUrl(foreign));
		// a link handed on beside one whose handler holds a return page: that page stays
		Bell365HybridMain handedOn = Robolectric.buildActivity(Bell365HybridMain.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.scheme_noti_preview_play) + "/2001?return_url=" + URLEncoder.encode(returnUrl, "UTF-8")))
						.putExtra(app.getString(R.string.key_kakao_link_callback_url), "http://localhost:8365/event.html")).setup().get();
		// Here the return_url sits in the preview-play scheme while a callback URL comes as an
		// extra. The return page wins over the callback.
		assertEquals(returnUrl, Host.loadedUrl(handedOn));
	}

	@Test
	public void apkLinkDownloadsAndOpensTheInstaller() throws Exception {
		// the stand-in server hands out its files whatever the query; the link's name ends in .apk
		File apk = new File(Environment.getExternalStorageDirectory(), "v3mobile.apk");
		// An empty file is created first, so the length check below shows the download overwrote
		// it instead of appending to it.
		new FileOutputStream(apk).close(); // an earlier download's file is replaced
		tap("http://localhost:8365/files/bell1.mp3?name=v3mobile.apk");
		assertNull(started()); // the download runs off the UI thread
		// peek does not consume the intent, so started() below still returns the installer intent.
		assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		// The saved file must be as long as the served bell1.mp3. The query's name only picks the
		// local file name.
		assertEquals(new File("stubs/data/files/bell1.mp3").length(), apk.length());
		Intent installer = started();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
	}

	@Test
	public void pageErrorShowsToastAndErrorPageWhoseLinksReloadOrGoHome() throws Exception {
		// The failing URL is loaded first, so the error handler has an original URL for
		// orgUrlReload to come back to.
		webView.loadUrl("http://localhost:8365/search.html");
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The error callback is invoked directly with a host-lookup error, as if the load had
		// failed.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://localhost:8365/search.html");
		assertEquals(app.getString(R.string.message_webview_error), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.resource_error_html_page), Host.loadedUrl(main));
		Host.screenshot(main.getWindow().getDecorView(), "i8-error-page");

		// The bridge is fetched by the interface name Main registered on the WebView.
		AndroidWebViewBridge bridge = (AndroidWebViewBridge) shadowOf(webView).getJavascriptInterface(app.getString(R.string.android_webview_bridge_name));
		// orgUrlReload reloads the URL that failed, and homeLoad below loads the main page.
		bridge.orgUrlReload();
		assertEquals("http://localhost:8365/search.html", Host.loadedUrl(main));
		bridge.homeLoad();
		assertEquals(mainUrl, Host.loadedUrl(main));
	}

	@Test
	public void androidBridgeGivesPhoneNumberAndDeviceIdPlainAndEncrypted() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow TelephonyManager supplies the line number and device id that the bridge
		// reads.
		shadowOf(tm).setLine1Number("01098765432");
		shadowOf(tm).setDeviceId("358240051111110");
		AndroidBridge bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface(app.getString(R.string.android_bridge_name));
		assertEquals("01098765432", bridge.getPhoneNum());
		assertEquals("358240051111110", bridge.getDeviceId());
		// The key and IV come from the same resources the bridge uses, so a round trip must give
		// back the plain values.
		StringEncrypter encrypter = new StringEncrypter(app.getString(R.string.security_key), app.getString(R.string.security_iv));
		// The encrypted result is URL-encoded, so it is decoded before decrypting.
		assertEquals("01098765432", encrypter.decrypt(URLDecoder.decode(bridge.getEncryptPhoneNumber(true), "UTF-8")));
		assertEquals("358240051111110", encrypter.decrypt(URLDecoder.decode(bridge.getEncryptDeviceId(true), "UTF-8")));
	}

	@Test
	public void webViewBridge() throws Exception {
		AndroidWebViewBridge bridge = (AndroidWebViewBridge) shadowOf(webView).getJavascriptInterface(app.getString(R.string.android_webview_bridge_name));
		bridge.showCircleProgressDialog();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		bridge.dismissCircleProgressDialog();
		assertFalse(progress.isShowing());

		// The list is a JSON array of objects, each with a packageName, and it must include this
		// app itself.
		JSONArray packages = new JSONArray(bridge.getInstalledPackageList());
		assertTrue(packages.toString().contains("\"packageName\":\"" + app.getPackageName() + "\""));
		// Robolectric reports version code 10 for the test package in this setup.
		assertEquals(10, new JSONObject(bridge.getPackageInfo(app.getPackageName())).getInt("packageVersionCode"));
		// An unknown package yields an empty string rather than a JSON object.
		assertEquals("", bridge.getPackageInfo("com.example.absent"));

		// The scheme itself is started, with the launcher toast. The market URL is only the
		// fallback argument.
		bridge.launchScheme("bell365bell://preview?bell_id=1001", "market://details?id=x");
		assertEquals("bell365bell://preview?bell_id=1001", started().getDataString());
		assertEquals(app.getString(R.string.message_app_launcher), ShadowToast.getTextOfLatestToast());

		// The market page for the package opens now, and the callback URL is kept for when Main
		// comes back.
		bridge.launchMarketEventCallback("com.example.event", "http://localhost:8365/event.html?joined=1");
		assertEquals("market://details?id=com.example.event", started().getDataString());
		// Posted work runs first, then a pause and resume stand for returning from the market,
		// which makes Main load the callback URL.
		shadowOf(Looper.getMainLooper()).idle();
		main.onPause();
		main.onResume();
		assertEquals("http://localhost:8365/event.html?joined=1", Host.loadedUrl(main));

		// Opening the browser also finishes Main.
		bridge.launchWebBrowser("http://localhost:8365/notice.html");
		assertEquals("http://localhost:8365/notice.html", started().getDataString());
		assertTrue(main.isFinishing());
		bridge.launchMarket("com.example.game");
		assertEquals("market://details?id=com.example.game", started().getDataString());
	}

	@Test
	public void contactBridgePutsThePickedNumberIntoThePage() throws Exception {
		// Registers Contacts under the contacts authority, so the bridge's resolver queries reach
		// it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		AndroidContactBridge bridge = (AndroidContactBridge) shadowOf(webView).getJavascriptInterface(app.getString(R.string.android_contact_bridge_name));
		// The contact URI ends in /contacts/7, which matches the provider's path check.
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);

		bridge.pickPhoneNumber();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Delivers RESULT_OK with the contact URI, as the picker would, so Main's result handling
		// runs the two provider queries.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// pickPhoneNumber writes the number with its dashes removed, 010-1234-5678 becoming
		// 01012345678. It does this through a javascript: URL into the rcvCTN field.
		assertEquals("javascript:document.getElementById('rcvCTN').value = '01012345678';", Host.loadedUrl(main));

		bridge.pickContact();
		pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// pickContact writes the number exactly as the provider returned it, dashes included.
		assertEquals("javascript:document.getElementById('rcvCTN').value = '010-1234-5678';", Host.loadedUrl(main));
	}
}
