package com.elrotec.android.bell365hybrid;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.elrotec.android.bell365hybrid.gcm.util.CommonUtilities;
import com.elrotec.android.bell365hybrid.gcm.util.ServerUtilities;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "[GCMIntentService]";

	// GCM Sender Id
	public GCMIntentService() {
		// The sender id passed to the base class decides which GCM project this app registers
		// with; registration ids issued under it are what the server must use.
		super(CommonUtilities.SENDER_ID);
	}

	// 단말기가 푸시서비스에 등급이 된 이후 호출
	@Override
	protected void onRegistered(Context context, String registrationId) {
		LogPrintUtil.i(TAG, "Device registered: regId = " + registrationId);

		// 서버에 단말기 등록 처리
		Bell365HybridApp application = (Bell365HybridApp) getApplication();
		String phoneNum = "";

		// A failure reading the encrypted number is swallowed, so registration still proceeds with
		// an empty phone number.
		try {
			phoneNum = application.getPhoneInfo().getEncryptedPhoneNumber(true);
		} catch (Exception e) {
		}
		ServerUtilities.register(context, registrationId, AndroidUtil.getDeviceId(context), "GOOGLE", phoneNum);
	}

	// 단말기가 푸시서비스에서 등록이 해제된 이후 호출
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		LogPrintUtil.i(TAG, "Device unregistered");
		// The server is only told to unregister when the registrar records a prior server-side
		// registration; otherwise the callback is ignored.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			// 서버에 단말기 등록 해제 처리
			ServerUtilities.unregister(context, registrationId, AndroidUtil.getDeviceId(context), "GOOGLE");
		} else {
			LogPrintUtil.i(TAG, "Ignoring unregister callback");
		}
	}

	// gcm 메세지를 수신 한 경우 호출
	@Override
	protected void onMessage(Context context, Intent intent) {
		int pushId = 0; // Push Id
		String pushIdTxt = ""; // Push Id String
		String gcmMessage = ""; // Push 메세지 내용
		String gcmTitle = ""; // Push 타이틀 내용
		String linkType = ""; // link 타입
		String linkUrl = ""; // link 주소
		String imgUrl = ""; // Image(썸네일) Url
		String bigImgUrl = ""; // BigImage Url

		LogPrintUtil.i(TAG, "Received message");

		// Mode 0 is Context.MODE_PRIVATE; the same preference file is read here and in
		// GCMNotificationGatewayActivity.
		SharedPreferences pref = this.getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
		// Push display defaults to on when the user has never set the preference; when off, the
		// message is dropped without logging receipt.
		boolean bIsPush = pref.getBoolean(getString(R.string.key_push_yn), true);// 푸시 설정
		if (bIsPush) {

			// [1] 서버에 푸쉬 수신 로그 켠적
			pushIdTxt = intent.getStringExtra("pushId");
			// The receipt log is fire-and-forget: the result is ignored and any exception is
			// swallowed so a logging failure never blocks the notification.
			try {
				AQuery aq = new AQuery(GCMIntentService.this);
				String pushReceivedLogUrl = String.format(getString(R.string.url_received_push_log), pushIdTxt);
				aq.ajax(pushReceivedLogUrl, String.class, 0, "");
			} catch (Exception e) {
				// Nothing
			}

			// [2] 푸쉬 내용 뽑기
			String message = intent.getStringExtra("message");
			if (message != null) {
				// The single-argument decode uses the platform default charset; missing extras
				// leave the empty-string defaults in place.
				gcmMessage = URLDecoder.decode(message);
			}

			// [3] 푸시 내용 title 뽑기
			String title = intent.getStringExtra("title");
			if (title != null) {
				gcmTitle = URLDecoder.decode(title);
			}
			// [4] 푸시 옵션값 뽑기
			linkType = intent.getStringExtra("linkType");
			linkUrl = intent.getStringExtra("linkUrl");
			imgUrl = intent.getStringExtra("imgUrl");
			bigImgUrl = intent.getStringExtra("bigImgUrl");

			LogPrintUtil.d(TAG, String.format("pushId = %s, gcmMessage = %s, linkType = %s, linkUrl = %s, imgUrl = %s", pushIdTxt, gcmMessage, linkType, linkUrl, imgUrl));

			// A missing or non-numeric pushId becomes 0, so all such pushes share notification id
			// 0 and replace one another.
			pushId = StringUtils.parseInt(pushIdTxt, 0);// 푸시 ID

			// [5] 푸시 로그 저장 플래그 초기화
			SharedPreferences prefs = this.getSharedPreferences(getString(R.string.key_pref_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			// Resetting this flag lets the gateway activity send exactly one "connected" log for
			// the next notification tap.
			edit.putBoolean(getString(R.string.key_push_log_save), false);
			edit.commit();
			// [6] 푸시 띄우기
			generateNotification(context, pushId, gcmTitle, gcmMessage, linkType, linkUrl, imgUrl, bigImgUrl);
		}

	}

	// 삭제된 메세지 알림을 받은 경우 호출됨
	@Override
	protected void onDeletedMessages(Context context, int total) {
		LogPrintUtil.i(TAG, "Received deleted messages notification");
		// The formatted string is built but not used; only the log line has an effect.
		getString(R.string.gcm_deleted, total);
	}

	// 푸시관련 에러가 발생 시 호출 됨
	@Override
	public void onError(Context context, String errorId) {
		LogPrintUtil.i(TAG, "Received error: " + errorId);
	}

	// 푸시관련 복구 가능한 에러가 발생했을 때 호출 됨
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		LogPrintUtil.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, int pushId, String title, String gcmMessage, String linkType, String linkUrl, String imgUrl,
			String bigImgUrl) {
		// Builds and posts the notification on the calling thread, including blocking image
		// downloads, so this must not run on the main thread.
		LogPrintUtil.d(TAG, "generateNotification pushId = " + pushId + ", gcmMessage = " + gcmMessage + ", linkType = " + linkType + ", linkUrl = " + linkUrl);

		// Newlines are stripped so the message fits the single-line text views of the custom
		// layouts.
		gcmMessage = gcmMessage.replaceAll("\n", "");
		if (linkUrl == null) {
			// Link Url 이 설정되어 있지 않다면 설정한다.
			linkUrl = String.format(context.getString(R.string.url_main), "y");
		}

		// Title is never null here because onMessage passes "" when the extra is absent.
		if (title.equalsIgnoreCase("")) {
			title = context.getString(R.string.app_name);
		}

		Bitmap bigImage = null; // 큰이미지
		Bitmap largeIcon = null; // 큰아이콘
		if (bigImgUrl != null && !bigImgUrl.equalsIgnoreCase("")) {
			// 큰이미지 Url 이 있을 경우
			LogPrintUtil.d(TAG, "이미지 있다. : " + bigImgUrl + " | " + bigImgUrl);
			// A failed download yields null, which leaves the big-picture view hidden and the
			// expanded view unset.
			bigImage = getBitmapFromURL(bigImgUrl);
		}

		// With a remote icon that fails to download, largeIcon stays null rather than falling back
		// to the local icon.
		if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
			// Remote Icon Image
			LogPrintUtil.d(TAG, "이미지 있다. : " + imgUrl + " | " + imgUrl);
			largeIcon = getBitmapFromURL(imgUrl);
		} else {
			// Local Icon Image
			largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		}

		int androidSdkVersion = Build.VERSION.SDK_INT;

		LogPrintUtil.i(TAG, "androidSdkVersion = " + androidSdkVersion);
		Intent notificationIntent = new Intent(context, GCMNotificationGatewayActivity.class);

		notificationIntent.putExtra("linkUrl", linkUrl);
		notificationIntent.putExtra("linkType", linkType);
		notificationIntent.putExtra("pushId", pushId);
		notificationIntent.putExtra(context.getString(R.string.key_is_connected_push_url), true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Using pushId as the request code keeps PendingIntents for different pushes distinct;
		// flags 0 means an existing intent with the same code keeps its old extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, pushId, notificationIntent, 0);

		// Custom Sytle 적용 Notification
		RemoteViews contentNormalView;
		contentNormalView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.row_notification_gcm_normal);

		contentNormalView.setImageViewBitmap(R.id.notification_icon, largeIcon);
		contentNormalView.setTextViewText(R.id.notification_title, title);
		contentNormalView.setTextViewText(R.id.notification_message, gcmMessage);
		// "a hh:mm" puts the AM/PM marker before a 12-hour clock, e.g. 14:05 shows as "PM 02:05".
		contentNormalView.setTextViewText(R.id.notification_time, new SimpleDateFormat("a hh:mm").format(new Date()));

		RemoteViews bigStyleContentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.row_notification_gcm_bigpictrestyle);
		bigStyleContentView.setImageViewBitmap(R.id.notification_icon, largeIcon);
		bigStyleContentView.setTextViewText(R.id.notification_title, title);
		bigStyleContentView.setTextViewText(R.id.notification_message, gcmMessage);
		bigStyleContentView.setTextViewText(R.id.notification_time, new SimpleDateFormat("a hh:mm").format(new Date()));
		if (bigImage != null) {
			// Big Image가 존재할 경우
			bigStyleContentView.setImageViewBitmap(R.id.notification_bigpicture_imageview, bigImage);
			bigStyleContentView.setViewVisibility(R.id.notification_bigpicture_imageview, View.VISIBLE);
		}

		// 4-1 빌더 클래스 선언
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
		notiBuilder.setSmallIcon(R.drawable.icon);// ICON
		notiBuilder.setContentTitle(title); // NOTI TITLE
		notiBuilder.setContentText(gcmMessage); // MESSAGE
		notiBuilder.setAutoCancel(false); // 자동삭제
		// 128 is passed as the priority value as it stands.
		notiBuilder.setPriority(128); // API 16이상부터 지원함

		if (androidSdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			// JellyBean 버전이상일 경우 작용함.
			notiBuilder.setTicker(title); // TIKER
			notiBuilder.setContent(bigStyleContentView); // CUSTUM VIEW
		}

		// Notification builder를 notification 객체로 생성
		Notification notification = notiBuilder.build();
		// 4-3 ContentIntent 객체생성 즉 클릭 핸들러
		notification.contentIntent = pendingIntent;
		// 4-4 Contentview 객체 생성
		notification.contentView = contentNormalView;

		// Assigning fields after build() overrides the builder's settings: auto-cancel is turned
		// on despite setAutoCancel(false), and the normal view replaces setContent.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		if (androidSdkVersion >= Build.VERSION_CODES.JELLY_BEAN && bigImage != null) {
			// JellyBean 버전이상일 경우 작용함.
			notification.bigContentView = bigStyleContentView;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications with the same pushId replace each other instead of stacking.
		manager.notify(pushId, notification);

	}

	/**
	 * Returns null on any I/O failure.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
