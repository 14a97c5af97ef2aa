package com.elrotec.android.bell365hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: mvn -q -Pstart test [-Dstart.uri=URI]. Launches Bell365HybridIntro as the launcher (or a link) would, under
 * Robolectric with the stand-in server and MediaStore, follows the activities it starts and writes target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Host is started before any activity is built and stopped in the finally below, so a
		// failing screen or a timeout never leaves it running.
		Host.start();
		try {
			// An empty property starts the app as the launcher icon would; any other value arrives
			// as ACTION_VIEW, as a tapped link does.
			String uri = System.getProperty("start.uri", "");
			Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setClass(RuntimeEnvironment.getApplication(), Bell365HybridIntro.class);
			// At most nine screens are followed, so a chain of activities that keeps starting
			// another one still ends; the loop also stops once nothing with a component was
			// started.
			for (int screen = 1; intent != null && screen < 10; screen++) {
				Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				final Activity activity = Robolectric.buildActivity(target, intent).setup().get();
				System.out.println("[start] activity: " + target.getSimpleName() + " " + intent.getDataString());
				final Intent[] started = new Intent[1];
				// the intro waits for its timer and the version query; another screen for its page or a dialog
				Host.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
						|| target != Bell365HybridIntro.class && Host.loadedUrl(activity) != null
						|| ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
				String url = Host.loadedUrl(activity);
				if (url != null) {
					System.out.println("[start] webview loaded: " + url);
				}
				System.out.println("[start] screen: " + Host.screenshot(activity.getWindow().getDecorView(), screen + "-" + target.getSimpleName()));
				Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("[start] dialog: " + Host.screenshot(dialog.getWindow().getDecorView(), screen + "-dialog"));
				}
				intent = started[0];
				// Intents with no component (for example a link meant for another app) cannot be
				// built here, so they are printed and the next started intent is taken instead.
				while (intent != null && intent.getComponent() == null) {
					System.out.println("[start] outside intent: " + intent);
					intent = shadowOf(activity).getNextStartedActivity();
				}
			}
		} finally {
			Host.stop();
		}
	}
}
