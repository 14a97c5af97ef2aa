/*
 * Robolectric tests of the ringtone and notification-sound flows that begin when custom-scheme
 * links are handed to Main's WebViewClient: downloads that save a tagged MP3 and make it the
 * default sound, previews that stream a sound into a PreviewDialog, and failures for unknown ids,
 * a stopped server or missing sound files. In setUp each test starts Host's server and a fresh
 * Main, and tearDown stops the server. Downloads and previews finish on worker threads, so the
 * helpers poll with Host.idleUntil instead of asserting at once.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.data.BellInfo;
import com.elrotec.android.bell365hybrid.data.NotiSoundInfo;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.media.BellDownloader;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.stub.Bell365StubServer;
import com.elrotec.android.bell365hybrid.ui.PreviewDialog;
import com.elrotec.android.bell365hybrid.ui.PreviewPlayDialogBuffer;
import com.elrotec.android.security.StringEncrypter;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Ringtone / notification sound download and set, and the previews, each started by a link tapped in Main's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BellJobsTest {
	/**
	 * Must agree with Host.PORT, because return URLs and expected loaded pages are built from it.
	 */
	private static final String BASE = "http://localhost:8365";
	private Application app;
	private Bell365HybridMain main;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		Host.start();
		app = RuntimeEnvironment.getApplication();
		// Clears the dialog held by the singleton buffer so a dialog left by an earlier test can't
		// satisfy playingPreview.
		PreviewPlayDialogBuffer.getInstance().setPreviewPlayDialog(null);
		// the host can't decode MP3: every data source plays as a 3 s sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// setup drives Main through create, start and resume, so its WebView and client exist
		// before tap is used.
		main = Robolectric.buildActivity(Bell365HybridMain.class).setup().get();
		web = Host.findWebView(main.getWindow().getDecorView());
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Calls the client's shouldOverrideUrlLoading directly with the scheme string resource plus
	 * the rest of the link; true means the app took the link, false hands it back to the WebView.
	 */
	private boolean tap(int scheme, String rest) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app.getString(scheme) + rest);
	}

	/**
	 * Joins the root set by Host.start, the folder string resource, a slash, the title and ".mp3",
	 * which is where a download is expected to land.
	 */
	private File saved(int folder, String title) {
		return new File(SaveForderData.EXTERNAL_ROOT_PATH + app.getString(folder) + "/" + title + ".mp3");
	}

	/** The success dialog, once it shows (the progress dialog before it is an AlertDialog too). */
	private AlertDialog shownDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
		// Matching on the success message skips the progress dialog; null is returned until the
		// match appears, which is what callers poll for.
		return message != null && message.getText().toString().equals(app.getString(R.string.message_setting_success)) ? d : null;
	}

	/** The saved file carries the title tag, and the default sound of the type points at its MediaStore row. */
	private void assertSetAsDefault(File file, String title, int type) throws Exception {
		// More than 1000 bytes rules out an empty or cut-off file.
		assertTrue(file.getPath(), file.length() > 1000);
		assertEquals(title, AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
		assertNotNull(uri);
		// Reads back, through the content resolver, the MediaStore row that the default URI points
		// at, served by the MediaStoreProvider Host registered.
		Cursor c = app.getContentResolver().query(uri, new String[] { "_data", "title", "is_ringtone", "is_notification" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(file.getPath(), new File(c.getString(0)).getPath());
		assertEquals(title, c.getString(1));
		// Exactly one flag is set: a ringtone row has is_ringtone 1 and is_notification 0, a
		// notification row the reverse.
		assertEquals(type == RingtoneManager.TYPE_RINGTONE ? 1 : 0, c.getInt(2));
		assertEquals(type == RingtoneManager.TYPE_NOTIFICATION ? 1 : 0, c.getInt(3));
		c.close();
	}

	@Test
	public void ringtoneDownloadSetsDefaultRingtone() throws Exception {
		String back = BASE + "/mybag.html?tab=bell";
		// The return_url is URL-encoded so that its own query survives inside the link; after
		// success Main must load it unchanged.
		assertTrue(tap(R.string.scheme_bell_download, "?bell_id=1001&sec=16&return_url=" + URLEncoder.encode(back, "UTF-8")));
		// Ten seconds covers the lookup, the transfer and the tagging on worker threads.
		assertTrue(Host.idleUntil(() -> shownDialog() != null, 10000));
		assertSetAsDefault(saved(R.string.path_bell_repo_new, "봄날의 종소리(앞부분)"), "봄날의 종소리(앞부분)", RingtoneManager.TYPE_RINGTONE);
		assertEquals(back, Host.loadedUrl(main));
		Host.screenshot(shownDialog().getWindow().getDecorView(), "bell-download-success");
	}

	@Test
	public void ringtoneDownloadOldForm() throws Exception {
		// Older path form with the id and sec joined by an underscore.
		assertTrue(tap(R.string.scheme_bell_download, "/1002_18"));
		assertTrue(Host.idleUntil(() -> shownDialog() != null, 10000));
		assertSetAsDefault(saved(R.string.path_bell_repo_new, "아침 알람벨(뒷부분)"), "아침 알람벨(뒷부분)", RingtoneManager.TYPE_RINGTONE);
	}

	@Test
	public void ringtoneDownloadWithoutSec() throws Exception {
		// Without sec the saved title has no parenthesised suffix, as the expected file name
		// shows.
		assertTrue(tap(R.string.scheme_bell_download, "?bell_id=1002"));
		assertTrue(Host.idleUntil(() -> shownDialog() != null, 10000));
		assertSetAsDefault(saved(R.string.path_bell_repo_new, "아침 알람벨"), "아침 알람벨", RingtoneManager.TYPE_RINGTONE);
	}

	@Test
	public void notiSoundDownloadSetsDefaultNotification() throws Exception {
		assertTrue(tap(R.string.scheme_noti_download, "/menu?smsbell_id=2001&return_url=" + URLEncoder.encode(BASE + "/mybag.html", "UTF-8")));
		assertTrue(Host.idleUntil(() -> shownDialog() != null, 10000));
		assertSetAsDefault(saved(R.string.path_notification_repo_new, "딩동 알림음"), "딩동 알림음", RingtoneManager.TYPE_NOTIFICATION);
		// A notification download leaves the ringtone setting unset.
		assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
	}

	@Test
	public void notiSoundDownloadedWithNoRingtoneShowsInTheNotificationList() throws Exception {
		assertTrue(tap(R.string.scheme_noti_download, "/menu?smsbell_id=2002"));
		assertTrue(Host.idleUntil(() -> shownDialog() != null, 10000));
		// menu_index 2 opens the media manager on notifications; 300 ms of looper time lets its
		// list fill before reading it.
		MediaFileManageActivity notis = Robolectric.buildActivity(MediaFileManageActivity.class,
				new Intent(app, MediaFileManageActivity.class).putExtra("menu_index", 2)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		String[] titles = MediaFileManageTest.titles((ListView) notis.findViewById(R.id.media_file_list));
		// Exact titles in order, so any extra or missing entry fails.
		assertEquals("[짧은 문자음, 시스템 알림음]", java.util.Arrays.toString(titles));
		Host.screenshot(notis.getWindow().getDecorView(), "media-notifications-downloaded");
	}

	@Test
	public void twoDownloadsCloseTogetherEachTagTheirOwnFileAndReachTheirOwnHandler() throws Exception {
		// a notification sound starts while the ringtone is held mid-transfer
		Mp3DownloadTest.Gate gate = new Mp3DownloadTest.Gate(Files.readAllBytes(new File("stubs/data/files/bell1.mp3").toPath()), 2048, false);
		// Each list collects the message objects its own handler receives, so a crossed callback
		// shows up below.
		List<Object> bells = new CopyOnWriteArrayList<Object>(), notis = new CopyOnWriteArrayList<Object>();
		BellInfo bell = new BellInfo();
		bell.setTitle("첫 벨");
		bell.setDownloadUrl(gate.url());
		NotiSoundInfo noti = new NotiSoundInfo();
		noti.setTitle("둘째 알림");
		noti.setDownloadUrl(BASE + "/files/noti1.mp3");
		BellDownloader.getInstance().startDownload(main, new Handler(Looper.getMainLooper(), m -> bells.add(m.obj)), bell);
		// Waits until the gate has seen one request, so the second download starts while the first
		// is still in flight.
		assertTrue(Host.idleUntil(() -> gate.ranges.size() == 1, 5000));
		BellDownloader.getInstance().startDownload(main, new Handler(Looper.getMainLooper(), m -> notis.add(m.obj)), noti);
		gate.open.countDown();
		// The result is not asserted here; the equality checks below report which handler missed
		// its message.
		Host.idleUntil(() -> bells.size() + notis.size() == 2, 5000);
		gate.socket.close();
		// Each handler must receive exactly its own info object, once.
		assertEquals(Arrays.asList(bell), bells);
		assertEquals(Arrays.asList(noti), notis);
		// Each file's title tag must match its own info, proving the two tagging jobs did not swap
		// or overwrite each other.
		assertEquals("둘째 알림", AudioFileIO.read(saved(R.string.path_notification_repo_new, "둘째 알림")).getTag().getFirst(FieldKey.TITLE));
		assertEquals("첫 벨", AudioFileIO.read(saved(R.string.path_bell_repo_new, "첫 벨")).getTag().getFirst(FieldKey.TITLE));
	}

	/**
	 * True when the server logged a request to path and, if key is non-null, that request's key
	 * parameter equals value; with a null key any request to path matches.
	 */
	private boolean requested(String path, String key, String value) {
		for (Map<String, String> r : Host.server.requests) {
			if (r.get("path").equals(path) && (key == null || value.equals(r.get(key)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any exception, such as a null player before streaming starts or after release, counts as not
	 * playing, so polling can begin early.
	 */
	private static boolean playing() {
		try {
			return DownloadMediaPlayer.getInstance().getMediaPlayer().isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	/** The preview dialog is up, with its play button shown and checked, and the streamed sound playing. */
	private PreviewDialog playingPreview(String title, String singer, String listenFile) throws Exception {
		// Dialog, visible play button and active playback must all hold in the same poll, for up
		// to ten seconds.
		assertTrue(Host.idleUntil(() -> {
			PreviewDialog d = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
			return d != null && d.isShowing() && d.getPlayButton().isShown() && playing();
		}, 10000));
		PreviewDialog d = PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog();
		assertEquals(title, d.getTitleTextView().getText().toString());
		assertEquals(singer, d.getSingerTextView().getText().toString());
		assertTrue(d.getPlayButton().isChecked());
		// The sound must have been fetched from the server's /files/ path with the named file.
		assertTrue(requested("/files/" + listenFile, null, null));
		return d;
	}

	private String encryptedId(String id) throws Exception {
		// Uses the same key and IV resources the server was started with, so the result matches
		// the id parameter the app sent.
		return new StringEncrypter(app.getString(R.string.security_key), app.getString(R.string.security_iv)).encrypt(id);
	}

	@Test
	public void bellPreviewWithButtons() throws Exception {
		// f=Y gives the dialog with the extra bell button; f=N in the next test gives none.
		assertTrue(tap(R.string.scheme_bell_preview_play, "/1001?f=Y"));
		PreviewDialog d = playingPreview("봄날의 종소리", "하늘밴드", "bell1.mp3");
		assertTrue(requested("/preview/bell", "id", encryptedId("1001")));
		assertTrue(d.getWindow().isFloating());
		// The album image arrives separately, so it gets its own wait before the screenshot.
		assertTrue(Host.idleUntil(() -> ((ImageView) d.findViewById(R.id.album_image)).getDrawable() != null, 5000));
		Host.screenshot(d.getWindow().getDecorView(), "bell-preview-f-Y");
		// the bell button opens the bell page in Main's WebView and closes the dialog, which stops playback
		d.findViewById(R.id.button_bell).performClick();
		// A condition that never holds just runs the looper for 300 ms.
		Host.idleUntil(() -> false, 300);
		assertEquals(BASE + "/detail.html?bell_id=1001", Host.loadedUrl(main));
		assertFalse(d.isShowing());
		assertNull(DownloadMediaPlayer.getInstance().getMediaPlayer());
	}

	@Test
	public void bellPreviewWithoutButtons() throws Exception {
		assertTrue(tap(R.string.scheme_bell_preview_play, "/1002?f=N"));
		PreviewDialog d = playingPreview("아침 알람벨", "김벨소리", "bell2.mp3");
		assertNull(d.findViewById(R.id.button_bell));
		Host.screenshot(d.getWindow().getDecorView(), "bell-preview-f-N");
		// Unchecking must stop playback at once, while rechecking may take a while to restart,
		// hence the poll after it.
		d.getPlayButton().setChecked(false);
		assertFalse(playing());
		d.getPlayButton().setChecked(true);
		assertTrue(Host.idleUntil(BellJobsTest::playing, 10000));
		d.findViewById(R.id.button_close).performClick();
		assertFalse(d.isShowing());
		// The player must be released once the dialog closes, polled for up to two seconds.
		assertTrue(Host.idleUntil(() -> DownloadMediaPlayer.getInstance().getMediaPlayer() == null, 2000));
	}

	@Test
	public void notiPreview() throws Exception {
		assertTrue(tap(R.string.scheme_noti_preview_play, "/2001"));
		PreviewDialog d = playingPreview("딩동 알림음", "벨365", "noti1.mp3");
		assertTrue(requested("/preview/noti", "id", encryptedId("2001")));
		// Unlike the bell and mp3 buttons, the ring button leaves the dialog open.
		d.findViewById(R.id.button_ring).performClick();
		assertTrue(d.isShowing());
		d.dismiss();
		assertTrue(Host.idleUntil(() -> DownloadMediaPlayer.getInstance().getMediaPlayer() == null, 2000));
	}

	@Test
	public void mp3PreviewMp3Button() throws Exception {
		// This scheme takes bell_id as a query parameter rather than a path segment.
		assertTrue(tap(R.string.scheme_mp3_preview_play, "?bell_id=3001"));
		PreviewDialog d = playingPreview("여름 바다", "파도소리", "song1.mp3");
		d.findViewById(R.id.button_mp3).performClick();
		Host.idleUntil(() -> false, 300);
		assertEquals(BASE + "/mp3.html?bell_id=3001", Host.loadedUrl(main));
		assertFalse(d.isShowing());
		assertNull(DownloadMediaPlayer.getInstance().getMediaPlayer());
	}

	@Test
	public void previewReplayWithServerDownLeavesThePlayButtonOff() throws Exception {
		assertTrue(tap(R.string.scheme_bell_preview_play, "/1002?f=N"));
		PreviewDialog d = playingPreview("아침 알람벨", "김벨소리", "bell2.mp3");
		d.getPlayButton().setChecked(false);
		// With the server gone the replay's fetch fails, which must uncheck the play button.
		Host.stop();
		d.getPlayButton().setChecked(true);
		assertTrue(Host.idleUntil(() -> !d.getPlayButton().isChecked(), 3000));
		// A further 500 ms confirms the button is not rechecked later.
		Host.idleUntil(() -> false, 500);
		assertFalse(d.getPlayButton().isChecked());
	}

	/** The files under the cache folder that this process holds open. */
	private String openCacheFiles() throws Exception {
		StringBuilder open = new StringBuilder();
		// Walks /proc/self/fd, so this needs procfs; descriptors whose link can't be read, or that
		// close meanwhile, are skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String target = Files.readSymbolicLink(fd.toPath()).toString();
				// Only targets under the app's cache directory are kept, each followed by a space.
				open.append(target.startsWith(app.getCacheDir().getCanonicalPath()) ? target + " " : "");
			} catch (Exception e) {
			}
		}
		return open.toString();
	}

	@Test
	public void previewLeavesNoFileOpen() throws Exception {
		System.gc(); // so that no collection closes a dropped stream before the check
		assertTrue(tap(R.string.scheme_bell_preview_play, "/1001?f=Y"));
		playingPreview("봄날의 종소리", "하늘밴드", "bell1.mp3");
		// An empty string means no cache file stays open once playback has started.
		assertEquals("", openCacheFiles());
	}

	/** Nothing saved, no default sound set, no success dialog. */
	private void assertNothingSet() {
		// Checks the full-title files of bell 1001 and notification 2001, the ids the failure
		// tests use.
		assertFalse(saved(R.string.path_bell_repo_new, "봄날의 종소리").exists());
		assertFalse(saved(R.string.path_notification_repo_new, "딩동 알림음").exists());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertNull(shownDialog());
	}

	@Test
	public void unknownIdsFail() throws Exception {
		// a failed lookup hands the link back to the WebView (false), with nothing started
		assertFalse(tap(R.string.scheme_bell_download, "?bell_id=9999&sec=14"));
		assertFalse(tap(R.string.scheme_bell_download, "/9999_16"));
		// 1001 is a bell id; as a notification id the lookup finds nothing.
		assertFalse(tap(R.string.scheme_noti_download, "/menu?smsbell_id=1001"));
		// a preview of an unknown id comes back with no listen URL: the not-found toast, no dialog
		assertTrue(tap(R.string.scheme_bell_preview_play, "/9999?f=Y"));
		assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.message_not_found_url), ShadowToast.getTextOfLatestToast());
		assertNull(PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog());
		// No sound file may be fetched for the failed preview.
		assertFalse(requested("/files/bell1.mp3", null, null));
		assertNothingSet();
	}

	@Test
	public void serverDown() throws Exception {
		Host.stop();
		// With no server both download lookups fail and their links go back to the WebView; the
		// preview link is still taken, but no dialog follows.
		assertFalse(tap(R.string.scheme_bell_download, "?bell_id=1001&sec=14"));
		assertFalse(tap(R.string.scheme_noti_download, "/menu?smsbell_id=2001"));
		assertTrue(tap(R.string.scheme_bell_preview_play, "/1001?f=Y"));
		// One second of looper time for the preview's failed request to run its course.
		Host.idleUntil(() -> false, 1000);
		assertNull(PreviewPlayDialogBuffer.getInstance().getPreviewPlayDialog());
		assertNothingSet();
	}

	@Test
	public void soundFileMissingAtServerShowsFailureToasts() throws Exception {
		// the lookups answer, the sound files are gone
		Host.stop();
		// Only catalog.tsv and version.properties are copied into a temporary directory, next to
		// an empty files folder.
		File data = Files.createTempDirectory("bell365data").toFile();
		new File(data, "files").mkdir();
		Files.copy(new File("stubs/data/catalog.tsv").toPath(), new File(data, "catalog.tsv").toPath());
		Files.copy(new File("stubs/data/version.properties").toPath(), new File(data, "version.properties").toPath());
		// Assigned to Host.server so that requested reads this server's log and tearDown stops it.
		Host.server = new Bell365StubServer(Host.PORT, data, app.getString(R.string.security_key), app.getString(R.string.security_iv));
		Host.server.start();
		assertTrue(tap(R.string.scheme_bell_download, "?bell_id=1001&sec=14"));
		assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.message_bell_download_n_set_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(tap(R.string.scheme_noti_download, "/menu?smsbell_id=2001"));
		// Counting toasts tells the second failure toast apart from the first, which
		// getLatestToast alone can't.
		assertTrue(Host.idleUntil(() -> ShadowToast.shownToastCount() == 2, 10000));
		assertEquals(app.getString(R.string.message_noti_sound_download_n_set_fail), ShadowToast.getTextOfLatestToast());
		assertNothingSet();
	}
}
