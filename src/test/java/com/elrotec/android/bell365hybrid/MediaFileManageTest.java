/*
 * Exercises the settings menu activity and the local media list activities under Robolectric. Each
 * activity is built from an intent, then driven by clicks, dialog item picks and main looper
 * idling. The helpers copy a served MP3 into the app's storage folders, insert matching MediaStore
 * rows flagged as ringtone or notification, and read a list back as its row titles. Tests check
 * what the user sees (texts, visibility, dialog messages), what the activities start or return,
 * and the effect on the phone: default sound URIs, deleted files and deleted rows. Host is started
 * before each test and stopped after it.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewDialog;
import com.elrotec.android.media.bell.BellUtils;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings menu and the local media screens (ringtones, notifications, MP3s) with files and MediaStore rows made here;
 * the MediaStore stand-in also holds the phone's own sounds (시스템 벨소리, 시스템 알림음, 시스템 알람) on the internal volume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFileManageTest {

	/**
	 * Initialised per test, because JUnit makes a new instance for each test method; serves as
	 * context, resources, preferences and content resolver.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving the clock; used after
		// clicks whose handlers post their work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file in the app's folder (e.g. path_bell_repo_new) with the bytes of a served MP3. */
	private File file(int folder, String name) throws Exception {
		// The folder resource is appended to the root exactly as it is, with no separator added
		// between them.
		File f = new File(SaveForderData.EXTERNAL_ROOT_PATH + app.getString(folder), name);
		// Creates the folder in case it is missing, so the copy does not fail; the result is
		// ignored, so an existing folder is fine.
		f.getParentFile().mkdirs();
		// Files.copy throws if the target already exists, so each name can be used only once per
		// test.
		Files.copy(new File("stubs/data/files/bell1.mp3").toPath(), f.toPath());
		return f;
	}

	/** A MediaStore row as the media scanner would have it (flag is_ringtone / is_notification). */
	private Uri row(File f, String title, String flag, long dateAdded) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		v.put(MediaStore.MediaColumns.TITLE, title);
		v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// DATE_ADDED is in seconds, which is why callers divide currentTimeMillis by 1000 or pass
		// values like 1700000000.
		v.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
		v.put(flag, 1);
		// getContentUriForPath picks the MediaStore volume from the file's path; the returned row
		// URI is what the default-sound checks compare against.
		return app.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(f.getPath()), v);
	}

	private <T extends Activity> T open(Class<T> type, int menuIndex) {
		// menu_index chooses the list as these tests use it: 1 ringtones, 2 notifications, 3 MP3s.
		T activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("menu_index", menuIndex)).setup().get();
		// Advancing 300 ms runs the screen's delayed 200 ms scan, so the list is filled by the
		// time this returns.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		return activity;
	}

	static String[] titles(ListView list) {
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			// Builds each row view fresh from the adapter, with no recycled view, so rows are read
			// even if the ListView was never laid out.
			titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ringtone_title)).getText().toString();
		}
		return titles;
	}

	/** Taps row POS and picks ITEM of its menu. */
	private static void pick(ListView list, int pos, int item) {
		// The click goes to a listener on the row view itself, not to the ListView's item
		// listener. For media rows the menu items are 0 preview, 1 set as default, 2 details and 3
		// delete; for MP3 rows they are 0 preview, 1 details and 2 delete.
		list.getAdapter().getView(pos, null, list).performClick();
		// The row's menu is the most recent alert dialog, and clickOnItem selects by index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void settingsMenuShowsVersionsUpdatesAndReturnsBarKeysToMain() throws Exception {
		// Stores a recent version (code 11, name 1.1.0) with an update link and popup text; the
		// menu shows it next to the current 1.0.0 and makes the update button visible.
		app.getSharedPreferences(app.getString(R.string.key_pref_name), 0).edit().putInt("recent_version_code", 11)
				.putString("recent_version_name", "1.1.0").putString("update_url", "http://localhost:8365/app.apk")
				.putString("popup_message", "새 버전").commit();
		// A bell365movesetting data URI makes Main start the settings menu right away; the
		// settings button then starts it a second time.
		Bell365HybridMain main = Robolectric.buildActivity(Bell365HybridMain.class,
				new Intent(app, Bell365HybridMain.class).setData(Uri.parse("bell365movesetting://move"))).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaFileManageMenuActivity.class.getName(), started.getComponent().getClassName());
		main.findViewById(R.id.media_setting_btn).performClick();
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaFileManageMenuActivity.class.getName(), started.getComponent().getClassName());

		// The menu is built from the intent Main itself started, so the test sees whatever extras
		// Main adds.
		MediaFileManageMenuActivity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class, started).setup().get();
		assertEquals("1.0.0", ((TextView) menu.findViewById(R.id.current_version_name)).getText().toString());
		assertEquals("1.1.0", ((TextView) menu.findViewById(R.id.recent_version_name)).getText().toString());
		assertEquals("(마켓 : GOOGLE)", ((TextView) menu.findViewById(R.id.current_market_textview)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_app_update).getVisibility());
		Host.screenshot(menu.getWindow().getDecorView(), "settings-menu");

		menu.findViewById(R.id.btn_app_update).performClick();
		assertEquals("새 버전", message(latest()));
		// The positive button opens the stored update link with ACTION_VIEW.
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8365/app.apk", view.getDataString());

		CheckBox push = (CheckBox) menu.findViewById(R.id.checkbox_push);
		assertTrue(push.isChecked());
		// Tapping the surrounding row area toggles the checkbox, not only the box.
		menu.findViewById(R.id.noti_setting_menu_check_area).performClick();
		assertFalse(push.isChecked());

		menu.findViewById(R.id.bell_setting_menu).performClick();
		assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("menu_index", 0));

		int[] buttons = { R.id.home_browsing_btn, R.id.search_browsing_btn, R.id.mybag_browsing_btn };
		String[] urls = { String.format(app.getString(R.string.url_main), "y"), app.getString(R.string.url_search), app.getString(R.string.url_mybag) };
		for (int i = buttons.length - 1; i >= 0; i--) { // home last: Main already shows the main page
			// A new controller is built for each button because every bar click finishes the
			// activity; new Intent(started) copies the intent Main sent.
			ActivityController<MediaFileManageMenuActivity> c = Robolectric.buildActivity(MediaFileManageMenuActivity.class, new Intent(started)).setup();
			c.get().findViewById(buttons[i]).performClick();
			assertTrue(c.get().isFinishing());
			Intent result = shadowOf(c.get()).getResultIntent();
			// The result key is 9400 plus the button index: home 9400, search 9401, mybag 9402.
			assertEquals(9400 + i, result.getIntExtra("menuKey", 0));
			// Feeding that result back into Main must load the matching page; the main URL format
			// takes "y".
			shadowOf(main).receiveResult(started, shadowOf(c.get()).getResultCode(), result);
			assertEquals(urls[i], Host.loadedUrl(main));
		}
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		// The back key also finishes the menu, with result key 9998.
		assertEquals(9998, shadowOf(menu).getResultIntent().getIntExtra("menuKey", 0));
	}

	@Test
	public void updateWithNoStoredLinkJustClosesTheDialog() {
		// Only a version code is stored, so the update dialog has no link to open.
		app.getSharedPreferences(app.getString(R.string.key_pref_name), 0).edit().putInt("recent_version_code", 11).commit();
		shadowOf(app).checkActivities(true); // a link no app can view fails as on a phone
		MediaFileManageMenuActivity menu = Robolectric.buildActivity(MediaFileManageMenuActivity.class).setup().get();
		menu.findViewById(R.id.btn_app_update).performClick();
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button only closes the dialog, and no activity is started.
		assertFalse(latest().isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void ringtoneListShowsFlaggedRowsNewestFirstWithDefaultMarked() throws Exception {
		// Current time in seconds; the rows are dated 100 s before it, at it, and 100 s after it.
		long now = System.currentTimeMillis() / 1000;
		row(file(R.string.path_bell_repo_new, "old.mp3"), "옛벨", MediaStore.Audio.Media.IS_RINGTONE, now - 100);
		row(file(R.string.path_bell_repo_new, "new.mp3"), "새벨", MediaStore.Audio.Media.IS_RINGTONE, now + 100);
		row(file(R.string.path_notification_repo_new, "noti.mp3"), "알림", MediaStore.Audio.Media.IS_NOTIFICATION, now);
		BellUtils.setBellInPhoneNguy2k(app, "지금벨", file(R.string.path_bell_repo_new, "cur.mp3").getPath(), RingtoneManager.TYPE_RINGTONE);

		MediaFileManageActivity bells = open(MediaFileManageActivity.class, 1);
		ListView list = (ListView) bells.findViewById(R.id.media_file_list);
		// Expected order: the row dated now+100, then the default set through BellUtils, then the
		// row dated now-100, then the system ringtone from the internal volume; the
		// notification-flagged row is left out.
		assertEquals("[새벨, 지금벨, 옛벨, 시스템 벨소리]", java.util.Arrays.toString(titles(list)));
		for (int i = 0; i < 4; i++) {
			// Only index 1, the current default, shows the ringtone icon.
			assertEquals(i == 1, list.getAdapter().getView(i, null, list).findViewById(R.id.ringtone_icon).getVisibility() == View.VISIBLE);
		}
		Host.screenshot(bells.getWindow().getDecorView(), "media-ringtones");

		MediaFileManageActivity notis = open(MediaFileManageActivity.class, 2);
		// List 2 shows only the notification-flagged row, followed by the system notification
		// sound.
		assertEquals("[알림, 시스템 알림음]", java.util.Arrays.toString(titles((ListView) notis.findViewById(R.id.media_file_list))));
		Host.screenshot(notis.getWindow().getDecorView(), "media-notifications");
	}

	@Test
	public void emptyListSaysSo() {
		// with no ringtone on the phone at all, the lists stay empty, even with the system notification sound there
		app.getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_RINGTONE + "=1", null);
		MediaFileManageActivity notis = open(MediaFileManageActivity.class, 2);
		TextView none = (TextView) notis.findViewById(R.id.media_file_no_have);
		// With no rows to show, the empty message replaces the list.
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("저장된 알림음 파일이 없습니다.", none.getText().toString());
		assertEquals(View.GONE, notis.findViewById(R.id.media_file_list).getVisibility());
	}

	@Test
	public void rowMenuPreviewsAndShowsDetails() throws Exception {
		row(file(R.string.path_bell_repo_new, "a.mp3"), "벨A", MediaStore.Audio.Media.IS_RINGTONE, 1700000000L);
		MediaFileManageActivity bells = open(MediaFileManageActivity.class, 1);
		ListView list = (ListView) bells.findViewById(R.id.media_file_list);

		// Item 0 opens a floating LocalPreviewDialog titled with the row's title.
		pick(list, 1, 0); // the system ringtone
		LocalPreviewDialog preview = (LocalPreviewDialog) ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing() && preview.getWindow().isFloating());
		assertEquals("시스템 벨소리", preview.getTitleTextView().getText().toString());
		Host.screenshot(preview.getWindow().getDecorView(), "media-preview");
		preview.dismiss();

		pick(list, 0, 2);
		// Item 2 shows details: the title, the file size in k, and the save date formatted from
		// DATE_ADDED as year-month-day-hour-minute-second.
		assertTrue(message(latest()).startsWith("제목 : 벨A\n크기 : 11k\n저장일 : 2023-11-14-22-13-20"));
		pick(list, 1, 2);
		// The system row's date is not checked, only that the label is there.
		assertTrue(message(latest()).startsWith("제목 : 시스템 벨소리\n크기 : 4k\n저장일 : "));
	}

	@Test
	public void mp3ScreenBeforeAnyDownloadAndScreensLeftBeforeTheirScan() throws Exception {
		// No MP3 folder exists yet, so the empty message shows.
		Mp3FileManageActivity mp3 = open(Mp3FileManageActivity.class, 3); // no MP3 folder yet
		assertEquals(View.VISIBLE, mp3.findViewById(R.id.media_file_no_have).getVisibility());
		file(R.string.path_mp3_repo_new, "a.mp3");
		for (Class<? extends Activity> type : java.util.Arrays.asList(Mp3FileManageActivity.class, MediaFileManageActivity.class)) {
			// back before the 200 ms scan: the scan must not run, its dialog is gone (a phone throws dismissing it)
			Activity left = Robolectric.buildActivity(type, new Intent(app, type)).setup().destroy().get();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			// The activity was destroyed before the 300 ms advance, so its 200 ms scan never
			// filled the adapter.
			assertEquals(0, ((ListView) left.findViewById(R.id.media_file_list)).getAdapter().getCount());
		}
	}

	@Test
	public void mp3ListShowsFolderFilesNewestFirstAndPreviewsDetailsDeletes() throws Exception {
		File old = file(R.string.path_mp3_repo_new, "old song.mp3");
		// lastModified is in milliseconds; the MP3 list orders by it, newest first.
		old.setLastModified(1600000000000L);
		file(R.string.path_mp3_repo_new, "new song.mp3").setLastModified(1700000000000L);
		file(R.string.path_mp3_repo_new, "cover.jpg");
		Mp3FileManageActivity mp3 = open(Mp3FileManageActivity.class, 3);
		ListView list = (ListView) mp3.findViewById(R.id.media_file_list);
		// Only .mp3 names are listed, cover.jpg is not, and titles are the full file names.
		assertEquals("[new song.mp3, old song.mp3]", java.util.Arrays.toString(titles(list)));
		Host.screenshot(mp3.getWindow().getDecorView(), "media-mp3");

		pick(list, 1, 0);
		assertEquals("old song.mp3", ((LocalPreviewDialog) ShadowDialog.getLatestDialog()).getTitleTextView().getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		pick(list, 1, 1);
		assertTrue(message(latest()).startsWith("제목 : old song.mp3\n크기 : 11k"));

		pick(list, 1, 2);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the delete removes the file, and the same adapter loses its row with no
		// reload.
		assertFalse(old.exists());
		assertEquals("[new song.mp3]", java.util.Arrays.toString(titles(list)));
	}

	@Test
	public void setDefaultAndDeleteChangeThePhone() throws Exception {
		File noti = file(R.string.path_notification_repo_new, "n.mp3");
		row(noti, "알림A", MediaStore.Audio.Media.IS_NOTIFICATION, 1700000000L);
		File bell = file(R.string.path_bell_repo_new, "b.mp3");
		Uri bellUri = row(bell, "벨B", MediaStore.Audio.Media.IS_RINGTONE, 1700000000L);

		// set as default: a notification row (here the system one, on the internal volume) becomes the notification sound, not the ringtone
		ListView notis = (ListView) open(MediaFileManageActivity.class, 2).findViewById(R.id.media_file_list);
		// Index 1 of the notification list is the system sound; item 1 sets it as the default
		// notification sound.
		pick(notis, 1, 1);
		Uri systemNoti = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		assertTrue(systemNoti.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/"));
		Cursor n = app.getContentResolver().query(systemNoti, new String[] { "title" }, null, null, null);
		assertTrue(n.moveToFirst());
		assertEquals("시스템 알림음", n.getString(0));
		n.close();
		// Setting the notification default leaves the ringtone default unset.
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals(app.getString(R.string.message_setting_success), message(latest()));
		ListView bells = (ListView) open(MediaFileManageActivity.class, 1).findViewById(R.id.media_file_list);
		pick(bells, 0, 1);
		// The ringtone default becomes exactly the URI the inserted row got.
		assertEquals(bellUri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

		// delete, cancelled: nothing goes
		pick(bells, 0, 3);
		latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(bell.exists());
		// The two rows are the user ringtone and the system ringtone.
		assertEquals(2, bells.getAdapter().getCount());

		// delete, confirmed: MediaStore row and file gone, the row leaves the list
		pick(bells, 0, 3);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(bell.exists());
		Cursor c = app.getContentResolver().query(bellUri, null, null, null, null);
		// The MediaStore row is gone as well as the file.
		assertEquals(0, c.getCount());
		c.close();
		assertEquals("[시스템 벨소리]", java.util.Arrays.toString(titles(bells)));
		// Deleting the ringtone leaves the notification file untouched.
		assertTrue(noti.exists());
	}
}
