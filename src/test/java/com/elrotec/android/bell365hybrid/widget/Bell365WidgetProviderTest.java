package com.elrotec.android.bell365hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.Bell365HybridIntro;
import com.elrotec.android.bell365hybrid.Bell365HybridMain;
import com.elrotec.android.bell365hybrid.Host;
import com.elrotec.android.bell365hybrid.MediaFileManageMenuActivity;
import com.elrotec.android.bell365hybrid.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home-screen widget as the host drives it: broadcasts to the provider, its RemoteViews applied to real views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bell365WidgetProviderTest {
	private static final int[] IDS = { 7, 8 };
	private Application app;
	private AppWidgetManager manager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.start();
		manager = AppWidgetManager.getInstance(app);
		for (int id : IDS) {
			shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, Bell365WidgetProvider.class));
		}
		// 호스트가 위젯을 놓을 때 보내는 업데이트 방송 (Robolectric 이 매니페스트의 provider.onReceive 로 전달한다)
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Bell365WidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, IDS));
		assertTrue(Host.idleUntil(() -> shadowOf(manager).getViewFor(IDS[1]) != null, 20000));
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private View view(int widgetId, int viewId) {
		return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) view(widgetId, viewId)).getText().toString();
	}

	private String shown(int widgetId) {
		int icon = shadowOf(((ImageView) view(widgetId, R.id.widget_chart_change_imageview)).getDrawable()).getCreatedFromResId();
		return text(widgetId, R.id.widget_chart_number_text) + " " + text(widgetId, R.id.widget_title_text) + " "
				+ text(widgetId, R.id.widget_singer_text) + " " + app.getResources().getResourceEntryName(icon);
	}

	/** A tap on a widget view: the host sends the broadcast its PendingIntent carries; the provider starts an activity. */
	private Intent click(int viewId) throws Exception {
		view(IDS[1], viewId).performClick();
		final Intent[] started = new Intent[1];
		Host.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 3000);
		return started[0];
	}

	/** The rolling alarm goes off. */
	private void roll() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no rolling alarm");
	}

	private int requests(String path, String menu) {
		int n = 0;
		for (Map<String, String> r : Host.server.requests) {
			if (path.equals(r.get("path")) && (menu == null || menu.equals(r.get("menu")))) n++;
		}
		return n;
	}

	/** Intro started by the widget, followed to Main. */
	private Activity main(Intent introIntent) throws Exception {
		assertEquals(Bell365HybridIntro.class.getName(), introIntent.getComponent().getClassName());
		final Activity intro = Robolectric.buildActivity(Bell365HybridIntro.class, introIntent).setup().get();
		final Intent[] next = new Intent[1];
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null, 20000));
		return Robolectric.buildActivity(Bell365HybridMain.class, next[0]).setup().get();
	}

	@Test
	public void updateDrawsFirstItemOnEveryWidget() throws Exception {
		assertEquals(1, requests("/widget/list", null));
		assertEquals("1 봄날의 종소리 하늘밴드 icon_maintain", shown(IDS[0]));
		assertEquals("1 봄날의 종소리 하늘밴드 icon_maintain", shown(IDS[1]));
		View widget = shadowOf(manager).getViewFor(IDS[0]);
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 110);
		Host.screenshot(widget, "widget-4x1");
	}

	@Test
	public void refreshFetchesAgainAndShowsFirstItem() throws Exception {
		roll();
		assertEquals("2 아침 알람벨 김벨소리 icon_up", shown(IDS[1]));
		view(IDS[0], R.id.widget_button_refresh).performClick();
		assertTrue(Host.idleUntil(() -> requests("/widget/list", null) == 2 && shown(IDS[1]).startsWith("1 "), 20000));
	}

	@Test
	public void searchOpensIntroAndMainLoadsSearch() throws Exception {
		Intent started = click(R.id.widget_button_search);
		assertEquals(app.getString(R.string.scheme_widget_start) + "?" + app.getString(R.string.url_search), started.getDataString());
		assertEquals(app.getString(R.string.url_search), Host.loadedUrl(main(started)));
		assertTrue(Host.idleUntil(() -> requests("/widget/click", "2") == 1, 5000));
	}

	@Test
	public void setupOpensSettingsMenu() throws Exception {
		Activity main = main(click(R.id.widget_button_setup));
		assertEquals(MediaFileManageMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.idleUntil(() -> requests("/widget/click", "3") == 1, 5000));
	}

	@Test
	public void titleAndPlayOpenDetailOfShownBell() throws Exception {
		roll();
		String detail = String.format(app.getString(R.string.url_widget_bell_detatil_page), "1002");
		Intent started = click(R.id.widget_title_area);
		assertEquals(app.getString(R.string.scheme_widget_start) + "?" + detail, started.getDataString());
		assertEquals(started.getDataString(), click(R.id.widget_play_imageview).getDataString());
		assertEquals(detail, Host.loadedUrl(main(started)));
		assertTrue(Host.idleUntil(() -> requests("/widget/click", "1") == 1 && requests("/widget/click", "4") == 1, 20000));
	}

	@Test
	public void rollingWrapsAndFailedReplyKeepsList() throws Exception {
		roll();
		roll();
		roll();
		assertEquals("4 별빛 멜로디 이멜로 icon_n", shown(IDS[0]));
		roll();
		assertEquals("1 봄날의 종소리 하늘밴드 icon_maintain", shown(IDS[0]));
		roll();
		Host.server.widgetResult = 1;
		view(IDS[0], R.id.widget_button_refresh).performClick();
		assertTrue(Host.idleUntil(() -> requests("/widget/list", null) == 2, 20000));
		Host.idleUntil(() -> false, 500); // 실패 응답이 provider 에 닿을 시간
		assertEquals("2 아침 알람벨 김벨소리 icon_up", shown(IDS[0]));
		roll();
		assertEquals("3 여름 바다 파도소리 icon_down", shown(IDS[0]));
	}

	@Test
	public void searchAfterTheProcessRestartedOpensIntro() throws Exception {
		java.lang.reflect.Field saved = Bell365WidgetProvider.class.getDeclaredField("context");
		saved.setAccessible(true);
		saved.set(null, null); // a new process: no update broadcast yet
		assertEquals(Bell365HybridIntro.class.getName(), click(R.id.widget_button_search).getComponent().getClassName());
		assertTrue(Host.idleUntil(() -> requests("/widget/click", "2") == 1, 5000));
	}

	@Test
	public void updateReachesWidgetsAfterItsReceiverObjectIsGone() throws Exception {
		roll();
		// as Android does, a new provider object per broadcast, dropped when onReceive returns
		new Bell365WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, IDS));
		System.gc();
		assertTrue(Host.idleUntil(() -> { System.gc(); return shown(IDS[0]).startsWith("1 "); }, 10000));
	}
}
