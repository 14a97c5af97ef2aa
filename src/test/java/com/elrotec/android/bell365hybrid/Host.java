/*
 * Shared Robolectric fixture: start launches a Bell365StubServer on PORT from stubs/data with the
 * app's security key and IV, registers MediaStoreProvider under the "media" authority, marks
 * external storage mounted and points the save root at it, and stop shuts the server. Tests then
 * drive the main looper through idleUntil, find the page's WebView, read its last loaded URL and
 * write PNG screenshots.
 */
package com.elrotec.android.bell365hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.stub.Bell365StubServer;
import com.elrotec.android.bell365hybrid.stub.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part under Robolectric: the stand-in web server, the MediaStore stand-in, a mounted card, screenshots. */
public final class Host {
	public static final int PORT = 8365;
	/**
	 * Null between stop and the next start; tests read its request log and may replace it.
	 */
	public static Bell365StubServer server;

	private Host() {
	}

	public static Bell365StubServer start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = new Bell365StubServer(PORT, new File("stubs/data"), app.getString(R.string.security_key), app.getString(R.string.security_iv));
		server.start();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// each test is a new device with its own card, but this static outlives the test in Robolectric's class loader
		SaveForderData.EXTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper (and waits for the app's worker threads) until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// A wall-clock deadline, because worker threads run in real time; each pass advances the
		// main looper by 100 ms, checks the condition, then sleeps 20 ms so those threads can
		// progress.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Depth-first search, returning the first WebView found, or null.
	 */
	public static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Null when the activity has no WebView.
	 */
	public static String loadedUrl(Activity activity) {
		WebView webView = findWebView(activity.getWindow().getDecorView());
		return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
	}

	/** Draws a window's views into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(View root, String name) throws Exception {
		// A root that was never laid out has zero size, so 480 by 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
