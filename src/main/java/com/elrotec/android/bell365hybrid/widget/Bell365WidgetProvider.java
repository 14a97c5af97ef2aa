/*
 * Drives a 4x1 home-screen chart widget that shows one ranked song at a time and rotates through a
 * list fetched from the server. An update broadcast (from the system, the hourly alarm or the
 * Refresh button) sends the list query; receiveDataQuery replaces the shared list, resets the
 * position and redraws every widget, which also arms a five-second rolling alarm whose broadcasts
 * advance the position. Button taps return as broadcasts with custom actions, are logged to the
 * server, then open the intro activity with a URI naming search, settings or the song's detail
 * page. State sits in static fields because each broadcast gets a fresh provider instance, and the
 * static context must be set by onUpdate or onReceive before the static helpers run.
 */
package com.elrotec.android.bell365hybrid.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elrotec.android.bell365hybrid.Bell365HybridApp;
import com.elrotec.android.bell365hybrid.Bell365HybridIntro;
import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.WidgetData;
import com.elrotec.android.bell365hybrid.data.response.WidgetDataQueryResponse;
import com.elrotec.android.bell365hybrid.net.http.Bell365UserAgent;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.net.NetworkThread;
import com.elrotec.android.util.AndroidUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Bell365WidgetProvider extends AppWidgetProvider implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "[Bell365Widget]";

	/**
	 * Shared by every receiver instance and replaced whole by a successful list query; drawing
	 * reads the entry at currentPosition, so it is empty until the first reply arrives.
	 */
	private static ArrayList<WidgetData> widgetDataList = new ArrayList<WidgetData>();
	private WidgetDataQueryResponse response;

	/**
	 * Index of the song on screen: the rolling branch advances it and wraps it to 0, and a new
	 * list resets it to 0.
	 */
	private static int currentPosition = 0;

	/**
	 * setWidgetView assigns a new view here on every call and returns that same object.
	 */
	public static RemoteViews remoteViews;


	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between scheduled list updates.
	 */
	private static final int WIDGET_UPDATE_INTERVAL = 60 * 60 * 1000; // 1 시간
	/**
	 * Both stay null until the first update broadcast stores them, so removeWidgetUpdateAlarm does
	 * nothing before that.
	 */
	private static AlarmManager widgetUpdateAlarm;
	private static PendingIntent widgetUpdateMessageIntent;

	/**
	 * 5 * 1000 = 5,000 ms between list advances.
	 */
	private static final int WIDGET_ROLLING_INTERVAL = 5 * 1000;	//  5초
	/**
	 * Holds the pending rolling alarm under request code 1, which the rolling branch and
	 * registerWidgetRollingAlarm both use, so either one can cancel what the other armed.
	 */
	private static AlarmManager widgetRollingAlarm;
	private static PendingIntent widgetRollingMessageIntent;


	/**
	 * Saved from the last broadcast; static helpers such as setWidgetView and
	 * registerWidgetRollingAlarm need it set before they run.
	 */
	private static Context context;

	NetworkThread networkThread = null;

	// 재생 관련 설정
	private static MediaPlayer mediaPlayer;
	/**
	 * True from the start of a preview until releaseMediaPlayer; setWidgetView picks the pause or
	 * play icon from the value it is passed.
	 */
	public static boolean isPlayed = false;

	/**
	 * Runs for update broadcasts that carry widget ids, including those super.onReceive passes on;
	 * it only starts the fetch, and drawing waits for the reply.
	 */
	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		LogPrintUtil.d(TAG, "onUpdate");

		// Saved before the request because makeUserAgent and the reply handler read the static
		// context.
		Bell365WidgetProvider.context = context;
		requestUpdateListQuery(context);
	}

	/**
	 * Stops both alarms whenever any widget is removed, not only the last one.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		LogPrintUtil.d(TAG, "onDeleted");
		
		removeWidgetRollingAlarm();
		removeWidgetUpdateAlarm();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		LogPrintUtil.d(TAG, "onDisabled");
		
		removeWidgetRollingAlarm();
		removeWidgetUpdateAlarm();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Standard widget broadcasts are dispatched first, so an update with ids runs onUpdate and
		// its fetch before the branch below schedules the next hour.
		super.onReceive(context, intent);
		Bell365WidgetProvider.context = context;

		final String action = intent.getAction();

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {	// 1시간 간격으로 업데이트
			LogPrintUtil.d(TAG, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			
			// 미리듣기 재생 중이면 종료
			if(isPlayed) {
				releaseMediaPlayer();
			}

			// 기존 업데이트 알람 삭제
			removeWidgetUpdateAlarm();

			// 알람 등록
			long updateTime = System.currentTimeMillis();
			// AlarmManager.RTC uses wall-clock time and does not wake the device, so on a sleeping
			// device the alarm is delivered after it wakes.
			updateTime += WIDGET_UPDATE_INTERVAL;

			// The incoming intent is reused, so the alarm fires the same update broadcast again;
			// request code 2 keeps it apart from the Refresh button's (0), which cancelling it
			// would otherwise cancel too.
			widgetUpdateMessageIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
			widgetUpdateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			widgetUpdateAlarm.set(AlarmManager.RTC, updateTime, widgetUpdateMessageIntent);
		
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			LogPrintUtil.d(TAG, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
			
			removeWidgetRollingAlarm();
			removeWidgetUpdateAlarm();
			
		} else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING)) {	// 롤링
			LogPrintUtil.d(TAG, Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING);
			// Drawing errors are swallowed, for example get(0) on an empty list, so the re-arming
			// below still runs and the loop keeps going.
			try {
				// With 10 songs (positions 0 to 9): at 8, 8 > 8 is false, so it moves to 9; at 9,
				// 9 > 8 is true, so it wraps to 0. An empty list gives 0 > -2 and resets to 0.
				if (currentPosition > widgetDataList.size() - 2) {
					// 리스트의 마지막에 도달한 경우
					currentPosition = 0;
					updateAppWidget(context, true);
				} else {
					currentPosition++;
					updateAppWidget(context, true);
				}
			} catch (Exception e) {
				
			}

			// 롤링 처리
			removeWidgetRollingAlarm();

			// 알람 등록
			long updateTime = System.currentTimeMillis();
			updateTime += WIDGET_ROLLING_INTERVAL;

			// Same request code 1 and action as registerWidgetRollingAlarm, so this replaces the
			// alarm that updateAppWidget has just armed; one rolling alarm stays pending.
			widgetRollingMessageIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
			widgetRollingAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			widgetRollingAlarm.set(AlarmManager.RTC, updateTime, widgetRollingMessageIntent);
		} else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK)) {
			LogPrintUtil.d(TAG, Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK);
			// 클릭로그 호출
			logSaveActionQuery(action);
			
			// Each click branch opens the intro activity with data made of the widget start
			// scheme, '?', and the target page address.
			Intent moveSerarchIntent = new Intent(context, Bell365HybridIntro.class);
			moveSerarchIntent.setData(Uri.parse(context.getString(R.string.scheme_widget_start) + "?" + context.getString(R.string.url_search)));
			// Request codes 10 to 13 with FLAG_CANCEL_CURRENT build a fresh activity intent on
			// every tap, and send() starts it at once from the receiver.
			PendingIntent searchPendingIntent = PendingIntent.getActivity(context, 10, moveSerarchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			try {
				searchPendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}

		} else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK)) {
			LogPrintUtil.d(TAG, Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK);
			// 클릭로그 호출
			logSaveActionQuery(action);
			
			Intent settingIntent = new Intent(context, Bell365HybridIntro.class);
			// Unlike search, the target after '?' here is a literal string rather than a resource.
			settingIntent.setData(Uri.parse(context.getString(R.string.scheme_widget_start) + "?" + "bell365movesetting://move" ));
			PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 11, settingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			try {
				settingPendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		} else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE)) {
			LogPrintUtil.d(TAG, Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE);
			// 클릭로그 호출
			logSaveActionQuery(action);
			
			// 상세로 이동
			Intent moveDetailIntent = new Intent(context, Bell365HybridIntro.class);

			// bellId comes from the extra that setWidgetView put on the tapped intent and fills
			// the detail page format string.
			moveDetailIntent.setData(Uri.parse( context.getString(R.string.scheme_widget_start) 
					+ "?" 
					+ String.format(context.getString(R.string.url_widget_bell_detatil_page), intent.getStringExtra("bellId"))));

			PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 12, moveDetailIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			try {
				settingPendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		} else if (action.equals(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY)) {
			// Logged with menu index 4, but it otherwise opens the same detail page as the chart
			// tap, under request code 13; no playback starts in this branch.
			LogPrintUtil.d(TAG, Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY);
			LogPrintUtil.d(TAG, "isPlayed:" + isPlayed);
			
			// 클릭로그 호출
			logSaveActionQuery(action);
			
			// 상세로 이동하여 미리듣기 재생하기
			Intent playPrevIntent = new Intent(context, Bell365HybridIntro.class);

			playPrevIntent.setData(Uri.parse( context.getString(R.string.scheme_widget_start) 
					+ "?" 
					+ String.format(context.getString(R.string.url_widget_bell_detatil_page), intent.getStringExtra("bellId"))));

			PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 13, playPrevIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			try {
				settingPendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels both the PendingIntent and its alarm; the static fields keep their values after
	 * cancelling.
	 */
	public void removeWidgetUpdateAlarm() {
		if (widgetUpdateMessageIntent != null && widgetUpdateAlarm != null) {
			widgetUpdateMessageIntent.cancel();
			widgetUpdateAlarm.cancel(widgetUpdateMessageIntent);
		}
	}

	/**
	 * Sends the list query asynchronously and returns at once; the reply comes back to
	 * receiveDataQuery on this instance.
	 */
	private void requestUpdateListQuery(Context context) {
		LogPrintUtil.d(TAG, "requestUpdateListQuery Start ----------------------------------");
		
		AQuery ajaxQuery = new AQuery(context);
		String widgetApiUrl = String.format(context.getString(R.string.url_widget_list_request));
		LogPrintUtil.d(TAG, "widgetApiUrl = " + widgetApiUrl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		// The result reaches receiveDataQuery by name; renaming that method breaks the callback
		// without a compile error. The handler is held until then, as this receiver object is not.
		cb.url(widgetApiUrl).type(JSONObject.class).handler(this, "receiveDataQuery");

		// The header is rebuilt for each request from device data; see makeUserAgent.
		String addUserAgent = makeUserAgent();
		
		// set header
		cb.header("User-Agent", addUserAgent);
		
		ajaxQuery.ajax(cb);
	}
	
	/**
	 * Builds a browser-style base of the form "Mozilla/5.0 (Linux; U; Android <release>; ko-kr;
	 * );<model>;", then Bell365UserAgent adds the market, the app version and the encrypted device
	 * id and phone number. A lookup that throws leaves its part as an empty string.
	 */
	@SuppressWarnings("deprecation")
	private String makeUserAgent()
	{
		String userAgent = "Mozilla/5.0 (Linux; U; " + "Android " + Build.VERSION.RELEASE
				+ "; ko-kr; );" + Build.MODEL + ";";

		String currentMarket;
		String encDeviceId = "";
		String encPhoneNumber = "";

		// Relies on the static context that onReceive sets.
		Bell365HybridApp bell365HybridApp = (Bell365HybridApp) context.getApplicationContext();

		currentMarket = "GOOGLE";

		try {
			encDeviceId = bell365HybridApp.getPhoneInfo().getEncryptedDeviceId(true);
		} catch (Exception e) {
		}
		try {
			encPhoneNumber = bell365HybridApp.getPhoneInfo().getEncryptedPhoneNumber(true);
		} catch (Exception e) {
		}

		String addUserAgent = Bell365UserAgent.getUserAgent(userAgent, currentMarket, "Y",
				AndroidUtil.getPackageVersion(context), encDeviceId, encPhoneNumber);

		LogPrintUtil.d(TAG, "addUserAgent:"+ addUserAgent);

		return addUserAgent;
	}

	/**
	 * AQuery reply for the list query: a null json leaves the previous list and rolling untouched,
	 * and only a result code of 0 replaces the list, resets the position and redraws with rolling
	 * restarted.
	 */
	public void receiveDataQuery(String url, JSONObject json, AjaxStatus status) {

		LogPrintUtil.d(TAG, "receiveDataQuery url Result : " + url);
		LogPrintUtil.d(TAG, "receiveDataQuery Json Result : " + json);
		LogPrintUtil.d(TAG, "receiveDataQuery status Result : " + status);

		if (json != null) {
			try {
				response = WidgetDataQueryResponse.fromJson(json);

				if (response.getResult() == 0) {
					// 초기화
					currentPosition = 0;
					widgetDataList = response.getWidgetDataList();
					updateAppWidget(context, true);
				}
			} catch (Exception e) {
				// Parse errors, and drawing errors such as an empty list, are only logged.
				LogPrintUtil.d(TAG, "e = " + e.getMessage());
			}
		}
	}

	/**
	 * Redraws every placed widget with the song at currentPosition. With isInit true it shows the
	 * play icon and re-arms rolling from now; with false it keeps the current play state and
	 * leaves the alarm alone. With no widgets placed, nothing is drawn and no rolling alarm is
	 * armed.
	 */
	public static void updateAppWidget(Context context, boolean isInit) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context); 
		ComponentName thisWidget = new ComponentName(context, Bell365WidgetProvider.class);

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget); 
		LogPrintUtil.d(TAG, "Widget Count : " + String.valueOf(appWidgetIds.length)); 

		for (int widgetId : appWidgetIds) { 
			
				RemoteViews remoteViews = null; 
	
				if (appWidgetIds.length > 0) {
					if(isInit) {
						// Each pass of the loop removes and re-registers the rolling alarm under
						// request code 1, so with several widgets a single alarm remains.
						remoteViews = Bell365WidgetProvider.setWidgetView(widgetDataList.get(Bell365WidgetProvider.currentPosition), appWidgetIds, false);
						// 기존 롤링 알람 삭제
						removeWidgetRollingAlarm();
						// 롤링루프 등록
						registerWidgetRollingAlarm();
					} else {
						// 롤링 없이 현재 재생 상태로 새로 고침
						remoteViews = Bell365WidgetProvider.setWidgetView(widgetDataList.get(Bell365WidgetProvider.currentPosition), appWidgetIds, isPlayed);
					}
				}
				if (remoteViews != null) {
					// Update the widget 
					appWidgetManager.updateAppWidget(widgetId, remoteViews); 
				} 
		}
	}

	/**
	 * Static so that updateAppWidget and the media callbacks can stop rolling; cancelling the
	 * PendingIntent as well makes the next getBroadcast with code 1 build a new one.
	 */
	public static void removeWidgetRollingAlarm() {
		if (widgetRollingMessageIntent != null && widgetRollingAlarm != null) {
			widgetRollingMessageIntent.cancel();
			widgetRollingAlarm.cancel(widgetRollingMessageIntent);
		}
	}

	/**
	 * Arms a single one-shot alarm, not a repeating one; the rolling branch of onReceive re-arms
	 * it on every tick, which keeps the rotation going.
	 */
	private static void registerWidgetRollingAlarm() {
		// 알람(5초) 
		Intent rollingIntent = new Intent(context, Bell365WidgetProvider.class);
		rollingIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_LIST_ROLLING);

		long updateTime = System.currentTimeMillis();
		updateTime += WIDGET_ROLLING_INTERVAL;

		widgetRollingMessageIntent = PendingIntent.getBroadcast(context, 1, rollingIntent, 0);
		widgetRollingAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		widgetRollingAlarm.set(AlarmManager.RTC, updateTime, widgetRollingMessageIntent);
	}

	/**
	 * Builds a fresh view for one song and points every tap at a broadcast back to this provider;
	 * it needs the static context. appWidgetIds are used only for the Refresh intent.
	 */
	public static RemoteViews setWidgetView(WidgetData datum, int[] appWidgetIds, boolean isPlayed) {
		// Build the widget view
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1); 
		
		// Set the text 
		remoteViews.setTextViewText(R.id.widget_chart_number_text, datum.getRankingNumber()); 
		remoteViews.setTextViewText(R.id.widget_title_text, datum.getTitle()); 
		remoteViews.setTextViewText(R.id.widget_singer_text, datum.getSinger()); 
		// K, U, D and N, in any case, select the maintain, up, down and N icons; any other code
		// leaves the layout's default image.
		if (datum.getStatus().equalsIgnoreCase("K")) {
			remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_maintain);
		} else if (datum.getStatus().equalsIgnoreCase("U")) {
			remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_up);
		} else if (datum.getStatus().equalsIgnoreCase("D")) {
			remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_down);
		}  else if (datum.getStatus().equalsIgnoreCase("N")) {
			remoteViews.setImageViewResource(R.id.widget_chart_change_imageview, R.drawable.icon_n);
		}
		
		// 버튼 1. Search
		Intent moveSerarchIntent = new Intent(context, Bell365WidgetProvider.class);
		moveSerarchIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK);
		// All buttons share request code 0 but differ in action, so their PendingIntents stay
		// distinct; FLAG_UPDATE_CURRENT updates the extras of the existing one.
		PendingIntent searchPendingIntent = PendingIntent.getBroadcast(context, 0, moveSerarchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_button_search, searchPendingIntent);
		
		// 버튼 2. Setting
		Intent settingIntent = new Intent(context, Bell365WidgetProvider.class);
		settingIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK);
		PendingIntent settingPendingIntent = PendingIntent.getBroadcast(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_button_setup, settingPendingIntent);

		// MOVE 차트 이동
		Intent moveChartIntent = new Intent(context, Bell365WidgetProvider.class);
		moveChartIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE);
		moveChartIntent.putExtra("bellId", datum.getBellId());
		// After rolling, the stored bellId is replaced, so a tap opens the song that is shown now.
		PendingIntent chartPendingIntent = PendingIntent.getBroadcast(context, 0, moveChartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_title_area, chartPendingIntent);
		
		// 버튼 3. Refresh
		// Refresh를 누를때 발생하는 인텐트를 정의한 다. 
		// 위젯이 업데이트 될때와 인텐트의 액션이 같다. ACTION_APPWIDGET_UPDATE 
		Intent clickUpdateIntent = new Intent(context, Bell365WidgetProvider.class);
		// A tap therefore refetches through onUpdate and re-arms the hourly alarm; the ids extra
		// is what lets super.onReceive pass it on to onUpdate.
		clickUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
		clickUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds); 
		
		// 인텐트가 방송을 위한것임을 나타낸다. 
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, clickUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_button_refresh, refreshPendingIntent);

		// 버튼 4. Play
		if(isPlayed) {
			remoteViews.setImageViewResource(R.id.widget_play_imageview, R.drawable.icon_pause);
		} else {
			remoteViews.setImageViewResource(R.id.widget_play_imageview, R.drawable.icon_play);
		}

		Intent previewPlayIntent = new Intent(context, Bell365WidgetProvider.class);
		previewPlayIntent.setAction(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY);
		previewPlayIntent.putExtra("bellId", datum.getBellId());
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, previewPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_play_imageview, playPendingIntent);
	    
		return remoteViews;
	}

	/**
	 * Stops rolling, then prepares and plays the given address; prepare() blocks until the source
	 * is ready. A failure releases the player and re-arms rolling, and onCompletion does the same
	 * when playback ends, because this instance is registered as the completion listener.
	 */
	public void previewPlayMediaPlayer(String vodUrl) {
		
    	LogPrintUtil.d(TAG, "previewPlayMediaPlayer()");
    	
    	// 기존 롤링 알람 삭제
		removeWidgetRollingAlarm();    	
    	
	    isPlayed = true;
    	
	    // 미리듣기 재생하기
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setDataSource(vodUrl);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();

			mediaPlayer.start(); // * 중요! 재생시작
		} catch (Exception e) {
			// 재생 오류
			releaseMediaPlayer();
			// 기존 롤링 알람 삭제
			removeWidgetRollingAlarm();
			registerWidgetRollingAlarm();
		}
	}
	
	private void releaseMediaPlayer() {
		LogPrintUtil.d(TAG, "releaseMediaPlayer()");
		
	    // Cleared first so the flag is false even if stopping or releasing throws.
	    isPlayed = false;

		
		try {
			if (mediaPlayer != null) {
				// stop() is called only while playing, while reset and release run in either case;
				// on any error the field is nulled so a later call starts over.
				if (mediaPlayer.isPlaying() == true) {
					try {
						mediaPlayer.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer = null;
		}
	}

	/**
	 * Playback end returns the widget to rolling: the player is freed, then a single fresh rolling
	 * alarm is armed.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// 미리듣기 완료
		LogPrintUtil.d(TAG, "onCompletion()");
		
		// 미디어 플레이어 종료
		releaseMediaPlayer();
		
		// 기존 롤링 알람 삭제
		removeWidgetRollingAlarm();
		
		// 롤링 알람 재등록
		registerWidgetRollingAlarm();
	}
	
	/**
	 * Sends a click log request whose URL carries a menu index: 1 for chart move, 2 for search, 3
	 * for setting and 4 for preview play, with any other action falling back to 1. It is
	 * asynchronous, so the activity launch that follows does not wait for it.
	 */
	private void logSaveActionQuery(String action) {
		LogPrintUtil.d(TAG, "logSaveActionQuery Start ----------------------------------");
		
		AQuery ajaxQuery = new AQuery(Bell365WidgetProvider.context);
		String menuIdx = "1";
		String widgetLogApiUrl;
		if (action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_CHART_MOVE)) {
			menuIdx = "1";
		} else if (action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_SEARCH_CLICK)) {
			menuIdx = "2";
		} else if (action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_SETTING_CLICK)) {
			menuIdx = "3";
		} else if (action.equalsIgnoreCase(Bell365WidgetActionType.BELL365_WIDGET_PREVIEW_PLAY)) {
			menuIdx = "4";
		}
		widgetLogApiUrl = String.format(Bell365WidgetProvider.context.getString(R.string.url_widget_click_log), menuIdx);
		LogPrintUtil.d(TAG, "widgetLogApiUrl = " + widgetLogApiUrl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		cb.url(widgetLogApiUrl).type(JSONObject.class).weakHandler(this, "");

		String addUserAgent = makeUserAgent();
		
		// set header
		cb.header("User-Agent", addUserAgent);
		
		ajaxQuery.ajax(cb);
	}
}
