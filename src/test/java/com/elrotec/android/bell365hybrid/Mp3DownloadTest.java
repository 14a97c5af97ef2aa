/*
 * Tests both MP3 download paths end to end. One is the single-song popup started by tapping an MP3
 * download link in Main's WebView. The other is the multi-song downloader: the page's JavaScript
 * bridge passes it an encrypted JSON list, the rows are queued in a database, and
 * MultiDownloaderService fetches them one after another. Files are compared byte for byte with the
 * song files, and a download counts as complete once its path reaches the media scanner. Gate, a
 * socket server on its own thread, can hold back, cut or shorten a transfer, so that stop, Range
 * resume and failure can each be seen. The menu keys the downloader screen sends back to Main are
 * checked too.
 */
package com.elrotec.android.bell365hybrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.data.Mp3DownloadListDBClass;
import com.elrotec.android.bell365hybrid.data.Mp3Info;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.service.MultiDownloaderService;
import com.elrotec.android.bell365hybrid.util.AndroidWebViewBridge;
import com.elrotec.android.security.StringEncrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** MP3 다운로드: 한 곡 팝업 (bell365mp3://download) 과 여러 곡 다운로더 (downloadMp3List -> 서비스) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mp3DownloadTest {
	/**
	 * The returnUrl placed in every queued list; the downloader's back key hands it back to Main,
	 * which loads it.
	 */
	private static final String RETURN_URL = "http://localhost:8365/mp3.html?list=1";
	/**
	 * Byte lengths of song1.mp3 and song2.mp3, checked against saved file lengths, size text and
	 * progress.
	 */
	private static final int SONG1 = 44304, SONG2 = 56216;
	private Application app;
	/**
	 * The instance built in setUp whose binder the app receives; tests read its foreground
	 * notification and its thread flag.
	 */
	private MultiDownloaderService service;
	/**
	 * Kept so that an intent can later be delivered to the running Main through newIntent.
	 */
	private ActivityController<Bell365HybridMain> mainController;
	private Bell365HybridMain main;
	/**
	 * Created only by tests that need a held or broken transfer; tearDown closes its socket when
	 * one exists.
	 */
	private Gate gate;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.start();
		// 호스트 몫: Robolectric 의 bindService 는 onServiceConnected(null, null) 만 부른다. 시스템처럼 서비스를 만들어
		// 앱(Bell365HybridApp)이 건 연결에 그 바인더를 넘긴다.
		service = Robolectric.buildService(MultiDownloaderService.class).create().get();
		// The binder comes from this instance's own onBind, so the app ends up talking to the same
		// object the test inspects.
		IBinder binder = service.onBind(new Intent(MultiDownloaderService.SERVICE_NAME));
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			// Every connection the application bound receives the binder, under the service's
			// component name.
			connection.onServiceConnected(new ComponentName(app, MultiDownloaderService.class), binder);
		}
		assertEquals(service, Bell365HybridApp.getMultiDownloaderService());
		mainController = Robolectric.buildActivity(Bell365HybridMain.class).setup();
		main = mainController.get();
	}

	@After
	public void tearDown() throws Exception {
		if (gate != null) {
			// Closing the socket makes accept throw; the exception is caught, and the loop then
			// ends because the socket is closed.
			gate.socket.close();
		}
		Host.stop();
	}

	@Test
	public void singleMp3DownloadSavesTheFileAndScansItsPath() throws Exception {
		String back = "http://localhost:8365/mp3.html?bell_id=3001";
		// The link carries the bell id and a URL-encoded return URL.
		tap(app.getString(R.string.scheme_mp3_download) + "?bell_id=3001&return_url=" + URLEncoder.encode(back, "UTF-8"));
		// The popup names the file after the song title alone.
		File file = mp3File("여름 바다.mp3");
		// Arrival of the path at the media scanner marks the end of the download.
		assertTrue(Host.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()), 10000));
		assertEquals(SONG1, file.length());
		assertArrayEquals(song("song1.mp3"), Files.readAllBytes(file.toPath()));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof DownloadMp3Popup && popup.isShowing());
		assertEquals("여름 바다", text(popup.findViewById(R.id.mp3_title)));
		// Size text reads "received/total"; after a full download both parts are 44304.
		assertEquals(SONG1 + "/" + SONG1, text(popup.findViewById(R.id.mp3_download_size)));
		assertEquals("100%", text(popup.findViewById(R.id.mp3_download_percent)));
		// The progress bar counts bytes, so its maximum progress equals the file size.
		assertEquals(SONG1, ((ProgressBar) popup.findViewById(R.id.mp3_download_progressbar)).getProgress());
		assertEquals(app.getString(R.string.message_mp3_download_success), text(popup.findViewById(R.id.mp3_download_state_message)));
		// After success, Main loads the return URL from the link.
		assertEquals(back, Host.loadedUrl(main));
		Host.screenshot(popup.getWindow().getDecorView(), "mp3-download-popup");
	}

	@Test
	public void multiDownloadQueuesTheListAndDownloadsOneByOne() throws Exception {
		Mp3MultiDownloaderActivity screen = queue(item(3001, "여름 바다", "파도소리", SONG1, "http://localhost:8365/files/song1.mp3"),
				item(3002, "가을 편지", "낙엽들", SONG2, "http://localhost:8365/files/song2.mp3"));
		// 첫 곡: 진행 알림, 현재 곡과 대기 목록 (0번 줄은 현재 곡 자리)
		assertTrue(Host.idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null
				&& screen.findViewById(R.id.downloader_download_layout).isShown(), 10000));
		View progress = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
		assertEquals("여름 바다.mp3", text(progress.findViewById(R.id.notification_title)));
		assertEquals("여름 바다/파도소리", text(screen.findViewById(R.id.downloader_now_download_title)));
		// Two rows while one song is current, because row 0 is the current song's slot.
		assertEquals(2, ((ListView) screen.findViewById(R.id.downloader_standbylist_listview)).getAdapter().getCount());
		Host.screenshot(screen.getWindow().getDecorView(), "mp3-multi-downloading");

		// Downloader files are named title_singer.mp3, unlike the popup's title.mp3.
		File first = mp3File("여름 바다_파도소리.mp3"), second = mp3File("가을 편지_낙엽들.mp3");
		awaitQueueEnd();
		assertTrue(screen.findViewById(R.id.downloader_complete_layout).isShown());
		assertEquals(SONG1, first.length());
		assertEquals(SONG2, second.length());
		assertArrayEquals(song("song2.mp3"), Files.readAllBytes(second.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(first.getPath(), second.getPath())));
		// Rows leave the queue table once their song has been saved.
		assertEquals(0, queuedRows());
		Host.screenshot(screen.getWindow().getDecorView(), "mp3-multi-complete");
	}

	@Test
	public void downloadsResumeFromAPartialFileWithRange() throws Exception {
		// 팝업: 디스크에 앞부분이 있으면 나머지만 받는다
		File file = mp3File("여름 바다.mp3");
		// Puts the first 10000 bytes on disk, so the popup must ask the server only for the rest.
		Files.write(file.toPath(), Arrays.copyOf(song("song1.mp3"), 10000));
		tap(app.getString(R.string.scheme_mp3_download) + "?bell_id=3001&return_url=" + URLEncoder.encode(RETURN_URL, "UTF-8"));
		assertTrue(Host.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()), 10000));
		assertArrayEquals(song("song1.mp3"), Files.readAllBytes(file.toPath()));
		assertEquals("bytes=10000-", lastFileRequest("/files/song1.mp3").get("range"));

		// 팝업: 받는 중에 중지, 다시 다운로드하면 멈춘 곳부터
		gate = new Gate(song("song2.mp3"), 20000, false);
		File stopped = mp3File("가을 편지.mp3");
		DownloadMp3Popup popup = popup("가을 편지", SONG2);
		// Waits until the popup's request has reached Gate, so the stop lands mid-transfer.
		assertTrue(Host.idleUntil(() -> gate.ranges.size() == 1, 5000));
		popup.findViewById(R.id.btn_download_stop).performClick();
		// 읽기가 끝나 스레드가 멈추기 전에는 다시 받을 수 없다 (두 스레드가 한 파일에 쓰지 않게)
		assertFalse(popup.findViewById(R.id.btn_download).isShown());
		// Releasing Gate lets the blocked read return, and the stopped thread can then finish.
		gate.open.countDown();
		assertTrue(Host.idleUntil(() -> app.getString(R.string.message_mp3_download_stop).equals(ShadowToast.getTextOfLatestToast()), 5000));
		long length = stopped.length();
		// At least the 20000 bytes sent before the latch are on disk, but not the whole song.
		assertTrue(length >= 20000 && length < SONG2);
		assertTrue(popup.findViewById(R.id.btn_download).isShown());
		Host.screenshot(popup.getWindow().getDecorView(), "mp3-download-popup-stopped");
		popup.findViewById(R.id.btn_download).performClick();
		assertTrue(Host.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(stopped.getPath()), 10000));
		assertArrayEquals(song("song2.mp3"), Files.readAllBytes(stopped.toPath()));
		// The resumed request starts exactly at the stopped file's length.
		assertEquals(Arrays.asList(0L, length), gate.ranges);

		// 다운로더: 대기열의 곡도 앞부분이 있으면 이어 받는다
		File queued = mp3File("가을 편지_낙엽들.mp3");
		// Pre-writes 30000 bytes of the downloader's own file name, so the queued row resumes from
		// there.
		Files.write(queued.toPath(), Arrays.copyOf(song("song2.mp3"), 30000));
		queue(item(3002, "가을 편지", "낙엽들", SONG2, "http://localhost:8365/files/song2.mp3"));
		awaitQueueEnd();
		assertArrayEquals(song("song2.mp3"), Files.readAllBytes(queued.toPath()));
		assertEquals("bytes=30000-", lastFileRequest("/files/song2.mp3").get("range"));
	}

	@Test
	public void aFailedLookupOrABrokenTransferIsReportedAsAFailure() throws Exception {
		// 없는 곡: 조회 실패가 핸들러에 닿아 페이지가 띄운 진행 대화상자를 닫는다
		bridge().showMp3CircleProgressDialog();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		tap(app.getString(R.string.scheme_mp3_download) + "?bell_id=3999&return_url=" + URLEncoder.encode(RETURN_URL, "UTF-8"));
		assertTrue(Host.idleUntil(() -> !loading.isShowing(), 5000));

		// 팝업: 전송이 중간에 끊기면 실패 안내 후 닫히고, 완료도 미디어 스캔도 없다
		gate = new Gate(song("song1.mp3"), 20000, true);
		DownloadMp3Popup popup = popup("끊긴 노래", SONG1);
		assertTrue(Host.idleUntil(() -> !popup.isShowing(), 5000));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.message_mp3_download_fail)));
		// The state text never moves past the start message, so no success was shown.
		assertEquals(app.getString(R.string.message_mp3_download_start), text(popup.findViewById(R.id.mp3_download_state_message)));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

		// 다운로더: 끊기면 실패 알림과 안내 대화상자, 줄과 받은 앞부분은 이어 받기용으로 남는다
		queue(item(3001, "끊긴 노래", "가수", SONG1, gate.url()));
		String networkMessage = app.getString(R.string.message_dialog_multidownload_network_exception_message);
		assertTrue(Host.idleUntil(() -> networkMessage.equals(alertMessage()), 5000));
		Notification failure = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MultiDownloaderService.NOTIFICATION_ID);
		// The failure notice replaces the notification posted under the service's NOTIFICATION_ID.
		assertEquals(app.getString(R.string.message_mp3_download_fail_simple), failure.tickerText.toString());
		assertEquals(1, queuedRows());
		// The failed row and its 20000 received bytes remain for a later resume.
		assertEquals(20000, mp3File("끊긴 노래_가수.mp3").length());
	}

	@Test
	public void aTransferThatEndsShortOfTheSizeIsAFailure() throws Exception {
		// 연결이 곡 크기보다 일찍 닫히면 (게이트를 interrupt: 앞부분만 보내고 닫는다, 스트림은 예외 없이 끝난다)
		// 팝업도 다운로더도 완료가 아니라 실패, 앞부분은 이어 받기용으로 남는다
		gate = new Gate(song("song1.mp3"), 20000, false);
		DownloadMp3Popup popup = popup("짧은 노래", SONG1);
		assertTrue(Host.idleUntil(() -> gate.ranges.size() == 1, 5000));
		// The interrupt wakes Gate from open.await; it closes the socket having sent only 20000 of
		// the promised bytes.
		gate.interrupt();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.message_mp3_download_fail)), 5000));
		assertFalse(popup.isShowing());
		assertEquals(20000, mp3File("짧은 노래.mp3").length());

		queue(item(3001, "짧은 노래", "가수", SONG1, gate.url()));
		// The downloader's file name differs from the popup's, so its request starts at 0 and
		// blocks in Gate again.
		assertTrue(Host.idleUntil(() -> gate.ranges.size() == 2, 5000));
		// The earlier InterruptedException cleared the interrupt flag, which is why Gate could
		// block a second time.
		gate.interrupt();
		String networkMessage = app.getString(R.string.message_dialog_multidownload_network_exception_message);
		assertTrue(Host.idleUntil(() -> networkMessage.equals(alertMessage()), 5000));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertEquals(1, queuedRows());
		assertEquals(20000, mp3File("짧은 노래_가수.mp3").length());
	}

	@Test
	public void aRowWhoseUrlCannotBeOpenedStopsWithAFailureNotice() throws Exception {
		// 열 수 없는 주소의 줄: 같은 줄을 끝없이 다시 잡지 않고 실패 알림과 안내 대화상자 뒤 멈춘다
		queue(item(3001, "여름 바다", "파도소리", SONG1, "files/song1.mp3"));
		String networkMessage = app.getString(R.string.message_dialog_multidownload_network_exception_message);
		assertTrue(Host.idleUntil(() -> networkMessage.equals(alertMessage()), 5000));
		Notification failure = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MultiDownloaderService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.message_mp3_download_fail_simple), failure.tickerText.toString());
		// The service's download thread has stopped instead of retrying the same row.
		assertFalse(service.isDownloadThreadFlag());
	}

	@Test
	public void interruptBackAndBarButtonsReturnToMainWithTheirMenuKey() throws Exception {
		gate = new Gate(song("song1.mp3"), 20000, false);
		Mp3MultiDownloaderActivity screen = queue(item(3001, "여름 바다", "파도소리", SONG1, gate.url()),
				item(3002, "가을 편지", "낙엽들", SONG2, "http://localhost:8365/files/song2.mp3"));
		assertTrue(Host.idleUntil(() -> screen.findViewById(R.id.downloader_download_layout).isShown(), 5000));
		// Interrupt is pressed while the first song is held at 20000 bytes; Gate is released only
		// afterwards.
		screen.findViewById(R.id.downloader_menu_interrupt).performClick();
		gate.open.countDown();
		assertTrue(Host.idleUntil(() -> screen.findViewById(R.id.downloader_complete_layout).isShown(), 10000));
		// Neither song file remains after the interrupt.
		assertFalse(mp3File("여름 바다_파도소리.mp3").exists());
		assertFalse(mp3File("가을 편지_낙엽들.mp3").exists());
		assertEquals(0, queuedRows());
		// The second song was never requested.
		assertEquals(null, lastFileRequest("/files/song2.mp3"));
		assertEquals(app.getString(R.string.message_dialog_multidownload_interrupt_message), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the interrupt dialog sends Main the key 9502.
		assertEquals(9502, returnedMenuKey(screen));
		assertTrue(screen.isFinishing());

		// Pairs of button id and the menu key that button must send to Main.
		int[][] buttons = { { R.id.downloader_menu_mybagmove, 9502 }, { R.id.downloader_back, 9504 }, { R.id.home_browsing_btn, 9500 },
				{ R.id.back_browsing_btn, 9504 }, { R.id.search_browsing_btn, 9501 }, { R.id.mybag_browsing_btn, 9502 },
				{ R.id.media_setting_btn, 9503 } };
		for (int[] button : buttons) {
			screen.findViewById(button[0]).performClick();
			assertEquals(button[1], returnedMenuKey(screen));
		}
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(9504, back.getIntExtra("menuKey", 0));
		// Main 은 돌려받은 페이지를 연다
		mainController.newIntent(back);
		assertEquals(RETURN_URL, Host.loadedUrl(main));
	}

	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert exists, so idleUntil can poll before the dialog appears.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private int returnedMenuKey(Mp3MultiDownloaderActivity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Bell365HybridMain.class.getName(), intent.getComponent().getClassName());
		// Every return goes to Main with CLEAR_TOP set, and key 9504 also carries RETURN_URL.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		if (intent.getIntExtra("menuKey", 0) == 9504) {
			assertEquals(RETURN_URL, intent.getStringExtra("returnUrl"));
		}
		return intent.getIntExtra("menuKey", 0);
	}

	/** 페이지의 링크 탭 */
	private void tap(String url) {
		WebView webView = Host.findWebView(main.getWindow().getDecorView());
		// Calls the WebViewClient the way a tap would; true means the app took the link instead of
		// letting the WebView load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	private AndroidWebViewBridge bridge() {
		WebView webView = Host.findWebView(main.getWindow().getDecorView());
		// The bridge is found under the name held in the string resource.
		return (AndroidWebViewBridge) shadowOf(webView).getJavascriptInterface(app.getString(R.string.android_webview_bridge_name));
	}

	/** 페이지가 암호화한 목록으로 downloadMp3List 를 부르고, 앱이 띄운 다운로더 화면을 연다 */
	private Mp3MultiDownloaderActivity queue(String... items) throws Exception {
		// Item values are inserted without escaping, so titles and URLs must not contain quotes.
		String json = "{\"returnUrl\":\"" + RETURN_URL + "\",\"data\":[" + String.join(",", items) + "]}";
		// Encrypted with the app's own key and IV resources, as the page would send it.
		bridge().downloadMp3List(new StringEncrypter(app.getString(R.string.security_key), app.getString(R.string.security_iv)).encrypt(json));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Mp3MultiDownloaderActivity.class.getName(), intent.getComponent().getClassName());
		// The downloader screen is built from the intent Main started.
		return Robolectric.buildActivity(Mp3MultiDownloaderActivity.class, intent).setup().get();
	}

	private static String item(int id, String title, String singer, int size, String url) {
		// The id is used twice, once for mp3Id and once in fileName.
		return String.format("{\"mp3Id\":%d,\"title\":\"%s\",\"singer\":\"%s\",\"fileSize\":%d,\"fileName\":\"%d.mp3\",\"mp3UrlPath\":\"%s\"}",
				id, title, singer, size, id, url);
	}

	/** 대기열이 끝나면 서비스가 저장소 전체를 스캔한다 (스레드가 끝날 때까지 기다린다) */
	private void awaitQueueEnd() throws Exception {
		String root = Environment.getExternalStorageDirectory().toString();
		// The limit is 20 s because a queue may hold two songs in a row.
		assertTrue(Host.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(root), 20000));
	}

	/** 게이트 서버의 곡을 받는 팝업 (Main 의 mp3DownloadHandler 가 결과를 받는다) */
	private DownloadMp3Popup popup(String title, int size) {
		// Builds the song information directly and skips the link lookup, so gate must exist
		// before this is called.
		Mp3Info info = new Mp3Info();
		info.setContext(main);
		info.setTitle(title);
		info.setFileSize(size);
		info.setDownloadUrl(gate.url());
		// Main's mp3DownloadHandler receives the popup's success, stop or failure.
		DownloadMp3Popup popup = new DownloadMp3Popup(main, info, main.mp3DownloadHandler);
		popup.show();
		return popup;
	}

	private int queuedRows() {
		// Opens and closes the database on every call, counting the rows left in the download
		// list.
		Mp3DownloadListDBClass db = new Mp3DownloadListDBClass(app).open();
		Cursor rows = db.fetchAllDownloadList();
		int count = rows.getCount();
		rows.close();
		db.close();
		return count;
	}

	private Map<String, String> lastFileRequest(String path) {
		Map<String, String> last = null;
		// Scans every request Host recorded and keeps the last one whose path matches; returns
		// null when there is none.
		for (Map<String, String> request : Host.server.requests) {
			if (path.equals(request.get("path"))) {
				last = request;
			}
		}
		return last;
	}

	private static File mp3File(String name) {
		// Only builds the path; the file may not exist yet.
		return new File(SaveForderData.EXTERNAL_ROOT_PATH + "/Bell365/media/audio/mp3", name);
	}

	private static byte[] song(String name) throws IOException {
		// Read relative to the working directory; these are the same files the server serves.
		return Files.readAllBytes(new File("stubs/data/files", name).toPath());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * 테스트 몫의 파일 서버: 처음부터 받는 요청에는 part 바이트만 보내고 open 이 열릴 때까지 기다린 뒤 나머지를 보낸다.
	 * cut 이면 part 바이트를 chunked 로 보내고 마지막 청크 없이 연결을 끊는다. "Range: bytes=N-" 에는 N 부터 보낸다.
	 */
	static class Gate extends Thread {
		/**
		 * Port 0 lets the system choose a free port; the socket is bound to localhost with a
		 * backlog of 50.
		 */
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
		/**
		 * Released once; every held first request then proceeds, and later ones no longer wait.
		 */
		final CountDownLatch open = new CountDownLatch(1);
		/**
		 * Start offset of each request, written by the Gate thread and read by the test thread.
		 */
		final List<Long> ranges = new CopyOnWriteArrayList<Long>();
		private final byte[] body;
		private final int part;
		private final boolean cut;

		Gate(byte[] body, int part, boolean cut) throws IOException {
			this.body = body;
			this.part = part;
			this.cut = cut;
			// A daemon thread does not keep the JVM alive if the socket is never closed.
			setDaemon(true);
			start();
		}

		String url() {
			return "http://localhost:" + socket.getLocalPort() + "/files/gate.mp3";
		}

		@Override
		public void run() {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					// ISO-8859-1 maps each header byte to one char.
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					int start = 0;
					// Reads header lines until the blank line that ends them.
					for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
						if (line.toLowerCase().startsWith("range: bytes=")) {
							// Keeps only the digits, so "Range: bytes=10000-" gives 10000; this
							// works for the open-ended bytes=N- form.
							start = Integer.parseInt(line.replaceAll("[^0-9]", ""));
						}
					}
					// A request without a Range header is recorded as 0.
					ranges.add((long) start);
					OutputStream out = s.getOutputStream();
					if (cut) {
						// The chunk size is hex: 20000 is written as 4e20.
						out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(part) + "\r\n").getBytes());
						out.write(body, 0, part);
						out.write("\r\n".getBytes());
						// continue leaves the try block, which closes the socket without ever
						// sending the final zero-length chunk.
						continue;
					}
					// A request with a start offset gets 206 Partial Content; with song1 and start
					// 10000, Content-Length is 44304 - 10000 = 34304.
					out.write(("HTTP/1.1 " + (start > 0 ? "206 Partial Content" : "200 OK") + "\r\nContent-Length: " + (body.length - start)
							+ "\r\nConnection: close\r\n\r\n").getBytes());
					// On a fresh request, part bytes are sent and flushed, then the thread waits
					// on open. An interrupt there throws, the catch swallows it, and the client
					// gets fewer bytes than Content-Length.
					if (start == 0) {
						out.write(body, 0, part);
						out.flush();
						open.await();
						start = part;
					}
					// Sends the rest: from part after the wait, or from the requested offset.
					out.write(body, start, body.length - start);
				} catch (Exception e) {
					// 앱이 먼저 연결을 닫은 경우
				}
			}
		}
	}
}
