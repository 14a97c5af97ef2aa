/*
 * Robolectric tests cover push handling end to end: GCM registration and unregistration, incoming
 * messages with their notifications, and the popup screen. push builds a GCM RECEIVE intent and
 * passes it to GCMBroadcastReceiver, which queues a start of GCMIntentService. runGcmService then
 * takes that queued intent and runs the service synchronously on the test thread. Server effects
 * are read from Host.server.requests, through count and last, and from Host.server.gcmIds.
 * Activity chains such as gateway to Intro to Main are followed by building each next activity
 * from the intent the previous one started.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.gcm.util.CommonUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Map;

/** Push: registration through the GCM stand-in, push messages and their notification, the push popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
	/**
	 * The local host's address, used for links and image URLs in the pushes.
	 */
	private static final String BASE = "http://localhost:" + Host.PORT;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The application context, whose shadow records started services and activities.
		app = RuntimeEnvironment.getApplication();
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Runs GCMIntentService on the intent the stand-in last started it with, as the host would. */
	private void runGcmService() {
		Intent service = nextGcmIntent();
		assertNotNull("no intent to GCMIntentService", service);
		// Runs create, handleIntent and destroy in turn, so onHandleIntent completes before the
		// test goes on.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent().destroy();
	}

	private Intent nextGcmIntent() {
		// Drains the queue of started services, dropping any not aimed at GCMIntentService. It
		// returns null once the queue is empty.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (i.getComponent() != null && GCMIntentService.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	/**
	 * Counts recorded requests to one path, for checking how many times something was posted.
	 */
	private int count(String path) {
		int n = 0;
		for (Map<String, String> r : Host.server.requests) {
			if (path.equals(r.get("path"))) n++;
		}
		return n;
	}

	/**
	 * Keeps overwriting the match, so it returns the most recent request for the path, or null if
	 * there is none.
	 */
	private Map<String, String> last(String path) {
		Map<String, String> found = null;
		for (Map<String, String> r : Host.server.requests) {
			if (path.equals(r.get("path"))) found = r;
		}
		return found;
	}

	/** A push as GCM delivers it: a RECEIVE broadcast that the manifest's receiver hands to GCMIntentService. */
	private void push(String pushId, String title, String message, String linkType, String linkUrl, String bigImgUrl) throws Exception {
		// Message and title are URL-encoded here, as the messages arrive. imgUrl is always empty
		// in these pushes.
		Intent push = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_MESSAGE).putExtra("pushId", pushId)
				.putExtra("message", URLEncoder.encode(message, "UTF-8")).putExtra("linkType", linkType).putExtra("linkUrl", linkUrl)
				.putExtra("imgUrl", "").putExtra("bigImgUrl", bigImgUrl);
		// A null title leaves the extra out, so the notification's fallback title is exercised.
		if (title != null) push.putExtra("title", URLEncoder.encode(title, "UTF-8"));
		new GCMBroadcastReceiver().onReceive(app, push);
		runGcmService();
	}

	private Notification notification(int id) {
		// The notification id is the numeric push id, so push "77" is read back with 77.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The activity the last started one leads to, after its own work (and the main looper) is done. */
	private Intent nextActivity(final Activity from) throws Exception {
		// A one-element array lets the lambda store the intent it found.
		final Intent[] next = new Intent[1];
		// Polls for up to 20 s, so work the activity posts to loopers can finish before the next
		// activity starts.
		Host.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
		return next[0];
	}

	@Test
	public void registersAtStartAndTogglesWithPushSetting() throws Exception {
		// Starting Main queues a registration with GCMIntentService, which runGcmService then
		// carries out.
		Robolectric.buildActivity(Bell365HybridMain.class).setup();
		runGcmService();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.length() > 0);
		assertEquals(regId, last("/gcm/register").get("regId"));
		// The registration post names the market as GOOGLE.
		assertEquals("GOOGLE", last("/gcm/register").get("market"));
		assertTrue(Host.server.gcmIds.containsValue(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// next start: no new registration, the server is only updated
		Robolectric.buildActivity(Bell365HybridMain.class).setup();
		// The second start posts /gcm/register again with the stored id, making two posts in all.
		assertTrue(Host.idleUntil(() -> count("/gcm/register") == 2, 10000));
		// No service intent was queued, so no new GCM registration took place.
		assertNull(nextGcmIntent());
		assertEquals(regId, last("/gcm/register").get("regId"));

		// push off in the settings menu: unregistered, at the server too
		Activity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class).setup().get();
		// Tapping the push setting area toggles push off here and back on below. Each toggle
		// queues a GCMIntentService run.
		menu.findViewById(R.id.noti_setting_menu_check_area).performClick();
		runGcmService();
		assertEquals(regId, last("/gcm/unregister").get("regId"));
		assertFalse(Host.server.gcmIds.containsValue(regId));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		// After unregistering, the stored registration id is the empty string.
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		// on again: a new registration
		menu.findViewById(R.id.noti_setting_menu_check_area).performClick();
		runGcmService();
		String newRegId = GCMRegistrar.getRegistrationId(app);
		// Registering again yields a different id, which the server now holds.
		assertNotEquals(regId, newRegId);
		assertTrue(Host.server.gcmIds.containsValue(newRegId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushShowsNotificationAndTapOpensLinkInMain() throws Exception {
		String link = BASE + "/event.html?no=7";
		push("77", "벨365 이벤트", "새 벨소리가\n나왔어요 50% 할인", "pageLink", link, BASE + "/files/album.png");
		// Receiving the push posts /push/received with the push id.
		assertTrue(Host.idleUntil(() -> count("/push/received") == 1, 10000));
		assertEquals("77", last("/push/received").get("push_id"));

		Notification n = notification(77);
		assertEquals("벨365 이벤트", shadowOf(n).getContentTitle().toString());
		FrameLayout parent = new FrameLayout(app);
		View normal = n.contentView.apply(app, parent);
		assertEquals("벨365 이벤트", text(normal, R.id.notification_title));
		// The newline in the message does not appear in the normal view's text.
		assertEquals("새 벨소리가나왔어요 50% 할인", text(normal, R.id.notification_message));
		// The big view exists only because the big image loaded; a failed image leaves it null.
		assertNotNull("big picture when the image loads", n.bigContentView);
		View big = n.bigContentView.apply(app, parent);
		assertEquals(View.VISIBLE, big.findViewById(R.id.notification_bigpicture_imageview).getVisibility());
		// The big view is measured at 480 px wide with free height and laid out, so the screenshot
		// has a size.
		big.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		big.layout(0, 0, 480, big.getMeasuredHeight());
		Host.screenshot(big, "push-notification-big");

		// tap (twice): the gateway logs the connection once and goes through Intro to Main, which loads the link
		Intent intro = null;
		// The same PendingIntent is sent twice. Each time the gateway is built and starts Intro,
		// and the last Intro intent is kept.
		for (int tap = 0; tap < 2; tap++) {
			n.contentIntent.send();
			Intent gateway = shadowOf(app).getNextStartedActivity();
			assertEquals(GCMNotificationGatewayActivity.class.getName(), gateway.getComponent().getClassName());
			intro = shadowOf(Robolectric.buildActivity(GCMNotificationGatewayActivity.class, gateway).setup().get()).getNextStartedActivity();
		}
		// Only one /push/connected post arrives across both taps, and the count is checked again
		// once Main has loaded.
		assertTrue(Host.idleUntil(() -> count("/push/connected") == 1, 10000));
		assertEquals("77", last("/push/connected").get("push_id"));
		assertEquals(Bell365HybridIntro.class.getName(), intro.getComponent().getClassName());
		// Intro starts Main after its own work, so nextActivity waits for it.
		Intent main = nextActivity(Robolectric.buildActivity(Bell365HybridIntro.class, intro).setup().get());
		assertEquals(Bell365HybridMain.class.getName(), main.getComponent().getClassName());
		// Main, built from Intro's intent, loads the pushed link.
		assertEquals(link, Host.loadedUrl(Robolectric.buildActivity(Bell365HybridMain.class, main).setup().get()));
		assertEquals(1, count("/push/connected"));
	}

	@Test
	public void pushOffShowsNothingAndPushWithoutLinkOpensMainPageOutside() throws Exception {
		// With the push setting false, a push shows no notification and posts no /push/received.
		app.getSharedPreferences(app.getString(R.string.key_pref_name), 0).edit().putBoolean(app.getString(R.string.key_push_yn), false).commit();
		push("5", "제목", "꺼져 있음", "pageLink", BASE + "/event.html", "");
		assertNull(notification(5));
		// Waits 500 ms so a late /push/received post would still be counted.
		Host.idleUntil(() -> false, 500);
		assertEquals(0, count("/push/received"));

		// push on, no title, no link, an image that does not load: app name, normal view only, main page outside
		app.getSharedPreferences(app.getString(R.string.key_pref_name), 0).edit().putBoolean(app.getString(R.string.key_push_yn), true).commit();
		// No title and no link, and none.png does not load.
		push("6", null, "링크 없는 알림", null, null, BASE + "/files/none.png");
		Notification n = notification(6);
		// With no title, the notification falls back to the app name.
		assertEquals(app.getString(R.string.app_name), text(n.contentView.apply(app, new FrameLayout(app)), R.id.notification_title));
		assertNull(n.bigContentView);
		n.contentIntent.send();
		Intent gateway = shadowOf(app).getNextStartedActivity();
		Intent outside = shadowOf(Robolectric.buildActivity(GCMNotificationGatewayActivity.class, gateway).setup().get()).getNextStartedActivity();
		// With no link, the gateway opens the main page URL with ACTION_VIEW instead of going
		// through Intro.
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(String.format(app.getString(R.string.url_main), "y"), outside.getDataString());
	}

	@Test
	public void popupShowsMessageAndImageConfirmRoutesCloseCloses() throws Exception {
		String link = BASE + "/event.html?no=9";
		// displayBell365GcmMessage starts PopupGcmMessageActivity, which shows the message in a
		// dialog.
		CommonUtilities.displayBell365GcmMessage(app, 9, "오늘의 인기 벨소리", "pageLink", link, BASE + "/files/album.png");
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		Activity popup = Robolectric.buildActivity(PopupGcmMessageActivity.class, popupIntent).setup().get();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final ImageView image = (ImageView) dialog.findViewById(R.id.gcmImage);
		assertEquals("오늘의 인기 벨소리", text(dialog.getWindow().getDecorView(), R.id.gcmMessage));
		// The image loads asynchronously, so this waits up to 10 s for a bitmap.
		assertTrue("image loaded", Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
		Host.screenshot(dialog.getWindow().getDecorView(), "push-popup");

		// Confirm starts Intro with the link and the push-connected flag, posts /push/connected
		// once and finishes the popup.
		dialog.findViewById(R.id.button_confirm).performClick();
		Intent intro = shadowOf(popup).getNextStartedActivity();
		assertEquals(Bell365HybridIntro.class.getName(), intro.getComponent().getClassName());
		assertEquals(link, intro.getStringExtra("linkUrl"));
		assertTrue(intro.getBooleanExtra(app.getString(R.string.key_is_connected_push_url), false));
		assertTrue(Host.idleUntil(() -> count("/push/connected") == 1, 10000));
		assertEquals("9", last("/push/connected").get("push_id"));
		assertTrue(popup.isFinishing());

		// The popup is rebuilt from the same intent to test the close button.
		Activity again = Robolectric.buildActivity(PopupGcmMessageActivity.class, popupIntent).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
		// The main looper is idled so work posted by close runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		// Close finishes the popup without starting any activity.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void popupWithoutPageLinkJustClosesWhenThereIsNoLinkOrNoAppForIt() throws Exception {
		shadowOf(app).checkActivities(true); // no browser here, as on a phone without one
		// One message has no link and one has a link. Both leave linkType null, so neither is
		// treated as a page link.
		String[] links = { null, BASE + "/event.html" };
		for (int i = 0; i < links.length; i++) {
			// Each message gets its own id, 20 and then 21.
			CommonUtilities.displayBell365GcmMessage(app, 20 + i, "링크 없는 팝업", null, links[i], "");
			Activity popup = Robolectric.buildActivity(PopupGcmMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			// In both cases confirm ends with the popup finished.
			ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(popup.isFinishing());
		}
	}
}
