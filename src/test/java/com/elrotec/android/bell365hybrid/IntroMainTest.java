/*
 * Robolectric tests of the launch screen and the web shell: Bell365HybridIntro's version request,
 * update dialog, storage warning and update-popup timing rule, then Bell365HybridMain's first
 * page, bottom bar, settings result, back-key branches and exit-event dialog. Each test starts
 * Host's server before and stops it after. SharedPreferences written by saveEndPopup or by the
 * intro decide what Main shows, and dialogs appear asynchronously, so waitForDialog polls for the
 * newest one.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.data.response.VersionQueryResponse;
import com.elrotec.android.bell365hybrid.settings.UpdatePopupSetting;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the intro with its version check and dialogs, the web shell with its bottom bar, back key and exit-event dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroMainTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The url_main pattern formatted with "y" is the page Main is expected to open and return to.
	 */
	private final String mainUrl = String.format(app.getString(R.string.url_main), "y");

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static AlertDialog waitForDialog() throws Exception {
		// Waits up to 15 s for the newest AlertDialog to be showing, then returns whatever is
		// newest even if the wait timed out, so callers fail on it.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs queued main-looper work so the button's effects, such as started intents, are
		// visible at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bell365HybridMain startMain() {
		Bell365HybridMain main = Robolectric.buildActivity(Bell365HybridMain.class, new Intent(RuntimeEnvironment.getApplication(), Bell365HybridMain.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static boolean back(Activity main) {
		// Calls onKeyDown directly, without the release that dispatchKeyEvent would also deliver;
		// the result tells whether Main consumed the key.
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Writes the exit-event settings Main reads: use and limit flags, a fixed message, the event
	 * page URL and the market link the dialog's negative button opens; commit writes
	 * synchronously, so a Main started next sees them.
	 */
	private void saveEndPopup(String use, String limit, String url) {
		app.getSharedPreferences(app.getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.key_endpopup_data_popupyn), use)
				.putString(app.getString(R.string.key_endpopup_data_limityn), limit)
				.putString(app.getString(R.string.key_endpopup_data_message), "이벤트에 참여하고 종료하세요.")
				.putString(app.getString(R.string.key_endpopup_data_url), url)
				.putString(app.getString(R.string.key_endpopup_webview_url), "market://details?id=event.app").commit();
	}

	@Test
	public void launchAsksVersionShowsUpdateDialogAndOpensMainAndUpdatePage() throws Exception {
		// Sets the version answer the intro's request will receive.
		Host.server.setLatestVersion(11, "1.1.0", "Y", 3, "A");
		Bell365HybridIntro intro = Robolectric.buildActivity(Bell365HybridIntro.class).setup().get();
		// The intro shows the version name with a "v" prefix and the market name.
		assertEquals("v1.0.0", ((TextView) intro.findViewById(R.id.label_market_version)).getText().toString());
		assertEquals("GOOGLE", ((TextView) intro.findViewById(R.id.market_name)).getText().toString());
		Host.screenshot(intro.getWindow().getDecorView(), "i8-intro");

		AlertDialog dialog = waitForDialog();
		// The intro's request must go to /version with the market parameter.
		assertTrue(Host.server.requests.stream().anyMatch(r -> "/version".equals(r.get("path")) && "GOOGLE".equals(r.get("market"))));
		assertEquals(Host.server.version.getProperty("version_msg"), shadowOf(dialog).getMessage().toString());
		Host.screenshot(dialog.getWindow().getDecorView(), "i8-update-dialog");
		// The intro stores the received version code and, from the same answer, the exit-event
		// URL.
		SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.key_pref_name), Context.MODE_PRIVATE);
		assertEquals(11, pref.getInt("recent_version_code", 0));
		assertEquals("http://localhost:8365/event.html", app.getSharedPreferences(app.getString(R.string.key_endpopup_pref_name), Context.MODE_PRIVATE)
				.getString(app.getString(R.string.key_endpopup_data_url), null));

		// The positive button starts both the update page and Main, then finishes the intro.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent update = shadowOf(intro).getNextStartedActivity(); // the latest first
		assertEquals(Bell365HybridMain.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(Host.server.version.getProperty("new_url"), update.getDataString());
		assertTrue(intro.isFinishing());

		// This Main sees the stored version code 11 and shows the new-version settings icon.
		Bell365HybridMain main = startMain();
		ImageButton setting = (ImageButton) main.findViewById(R.id.media_setting_btn);
		assertEquals(R.drawable.navibar_setting_new, shadowOf(setting.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void introGoesToMainWithoutServerOrWithErrorResultAndWarnsWhenStorageIsShort() throws Exception {
		// With no server the version request fails and the intro goes straight to Main without a
		// dialog.
		Host.stop();
		Bell365HybridIntro intro = Robolectric.buildActivity(Bell365HybridIntro.class).setup().get();
		assertTrue(Host.idleUntil(() -> intro.isFinishing(), 15000));
		assertEquals(Bell365HybridMain.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Bell365HybridIntro failed = Robolectric.buildActivity(Bell365HybridIntro.class).create().get();
		// result 1 in the answer is handled as an error and also leads straight to Main.
		failed.receiveVersionQuery("", new JSONObject("{\"result\":1}"), null);
		assertEquals(Bell365HybridMain.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

		// An unmounted card fails the storage check, so Main is not started until the warning is
		// accepted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Bell365HybridIntro full = Robolectric.buildActivity(Bell365HybridIntro.class).setup().get();
		AlertDialog dialog = waitForDialog();
		assertEquals(app.getString(R.string.message_not_enough_storage), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(full).getNextStartedActivity());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Bell365HybridMain.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updatePopupRule() throws Exception {
		Bell365HybridIntro intro = Robolectric.buildActivity(Bell365HybridIntro.class).create().get();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String today = day.format(new Date());
		// A fixed noon today keeps the checks independent of when the test runs.
		Date noon = time.parse(today + " 12:00:00");
		// Baseline that shows the popup; each following check changes one argument to show what
		// blocks it.
		assertTrue(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "11", "Y", "3", "A")));
		// 00:30 today gives false for the same version, and so does a null time.
		assertFalse(intro.isShowAppUpdatePopup(time.parse(today + " 00:30:00"), 10, version("GOOGLE", "11", "Y", "3", "A")));
		assertFalse(intro.isShowAppUpdatePopup(null, 10, version("GOOGLE", "11", "Y", "3", "A")));
		// Another market, update_yn N, view_cnt 0, pop_set X and a code equal to the installed 10
		// each give false.
		assertFalse(intro.isShowAppUpdatePopup(noon, 10, version("TSTORE", "11", "Y", "3", "A")));
		assertFalse(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "11", "N", "3", "A")));
		assertFalse(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "11", "Y", "0", "A")));
		assertFalse(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "11", "Y", "3", "X")));
		assertFalse(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "10", "Y", "3", "A")));
		// pop_set P allows the popup for code 11 but not for 12.
		assertTrue(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "11", "Y", "3", "P")));
		assertFalse(intro.isShowAppUpdatePopup(noon, 10, version("GOOGLE", "12", "Y", "3", "P")));
		// shown today at 01:00: again only after 24 / view_cnt hours
		new UpdatePopupSetting(intro).setUpdatePopupFlag(today + " 01:00:00");
		// With view_cnt 3 the gap is 24 / 3 = 8 hours after 01:00, so 08:59 is too early and 09:01
		// passes.
		assertFalse(intro.isShowAppUpdatePopup(time.parse(today + " 08:59:00"), 10, version("GOOGLE", "11", "Y", "3", "A")));
		assertTrue(intro.isShowAppUpdatePopup(time.parse(today + " 09:01:00"), 10, version("GOOGLE", "11", "Y", "3", "A")));
	}

	private static VersionQueryResponse version(String market, String code, String updateYn, String viewCnt, String popSet) throws Exception {
		// Builds the answer JSON with result 0 and every version field as a string, then parses it
		// with VersionQueryResponse.fromJson.
		return VersionQueryResponse.fromJson(new JSONObject().put("result", 0).put("apps_version", "x").put("market", market)
				.put("version_code", code).put("update_yn", updateYn).put("version_msg", "m").put("url", "u").put("view_cnt", viewCnt)
				.put("pop_set", popSet));
	}

	@Test
	public void webShellLoadsMainAndBottomBarNavigates() throws Exception {
		Bell365HybridMain main = startMain();
		WebView webView = Host.findWebView(main.getWindow().getDecorView());
		assertEquals(mainUrl, Host.loadedUrl(main));
		Host.screenshot(main.getWindow().getDecorView(), "i8-main");
		ImageButton setting = (ImageButton) main.findViewById(R.id.media_setting_btn);
		// No version code was stored in this test, and the plain settings icon shows.
		assertEquals(R.drawable.navibar_setting, shadowOf(setting.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.search_browsing_btn).performClick();
		assertEquals(app.getString(R.string.url_search), Host.loadedUrl(main));
		// Back with no WebView history returns to the main page.
		main.findViewById(R.id.back_browsing_btn).performClick();
		assertEquals(mainUrl, Host.loadedUrl(main));
		main.findViewById(R.id.mybag_browsing_btn).performClick();
		assertEquals(app.getString(R.string.url_mybag), Host.loadedUrl(main));
		// Once history is reported, back calls goBack instead of loading a URL.
		shadowOf(webView).setCanGoBack(true);
		main.findViewById(R.id.back_browsing_btn).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		main.findViewById(R.id.home_browsing_btn).performClick();
		assertEquals(mainUrl, Host.loadedUrl(main));

		setting.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaFileManageMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
		// Returning menuKey 9402 from the settings menu makes Main load the my-bag page.
		shadowOf(main).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("menuKey", 9402));
		assertEquals(app.getString(R.string.url_mybag), Host.loadedUrl(main));
	}

	@Test
	public void exitEventDialogOpensEventAndLoadsEventPageOnReturn() throws Exception {
		saveEndPopup("Y", "N", "http://localhost:8365/event.html");
		Bell365HybridMain main = startMain();
		// Both press and release are dispatched, as with a real key.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = waitForDialog();
		assertFalse(main.isFinishing()); // the key's release doesn't close Main under the dialog
		assertEquals("이벤트에 참여하고 종료하세요.", shadowOf(dialog).getMessage().toString());
		Host.screenshot(dialog.getWindow().getDecorView(), "i8-exit-dialog");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// The negative button opens the saved market link rather than exiting.
		assertEquals("market://details?id=event.app", shadowOf(main).getNextStartedActivity().getDataString());
		// Pausing and resuming, as on return from the event app, makes Main load the saved event
		// URL.
		main.onPause();
		main.onResume();
		assertEquals("http://localhost:8365/event.html", Host.loadedUrl(main));
	}

	@Test
	public void backKeyBranches() throws Exception {
		Bell365HybridMain main = startMain();
		WebView webView = Host.findWebView(main.getWindow().getDecorView());
		// a sub page with history: back; without history: main
		webView.loadUrl(app.getString(R.string.url_search));
		shadowOf(webView).setCanGoBack(true);
		// In each checked branch below, back returns true, meaning Main consumed the key.
		assertTrue(back(main));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		assertTrue(back(main));
		assertEquals(mainUrl, Host.loadedUrl(main));

		// the main page without an exit event: toast, then finish on the second press
		assertTrue(back(main));
		assertEquals(app.getString(R.string.message_more_backkey_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press finishes Main; its result is not checked.
		back(main);
		assertTrue(main.isFinishing());

		// the error page counts as the main page; an exit event limited to once a day shows once
		saveEndPopup("Y", "Y", "");
		Bell365HybridMain again = startMain();
		Host.findWebView(again.getWindow().getDecorView()).loadUrl(app.getString(R.string.resource_error_html_page));
		back(again);
		AlertDialog dialog = waitForDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// With an empty event URL, returning leaves Main on the main page.
		again.onPause();
		again.onResume();
		assertEquals(mainUrl, Host.loadedUrl(again));
		// Clearing the recorded dialogs lets the next check see whether a new one is created.
		ShadowAlertDialog.reset();
		// With limit Y, a second press on the same day is still consumed but shows no dialog.
		assertTrue(back(again));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
