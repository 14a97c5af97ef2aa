/*
 * Downloads the queued MP3 entries stored in a local download-list database one at a time on a
 * background thread, writing each to a folder on external storage and showing an ongoing progress
 * notification. Binding runs init, which opens the database, gets the notification manager and
 * looks up the foreground methods. A bound activity then calls startMultiDownloadThread, whose
 * loop reloads the list through dataInit and hands its first row to startMp3Download. A successful
 * transfer deletes that row, so the next reload yields the next file, and each failure path clears
 * downloadThreadFlag to end the loop. The worker thread and the posted UI callbacks share
 * downloadFlag, downloadThreadFlag, interruptFlag, curProgress and mp3DataList; every listener
 * call goes through postHandler, and each one is skipped when no listener is registered.
 */
package com.elrotec.android.bell365hybrid.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.elrotec.android.bell365hybrid.Mp3MultiDownloaderActivity;
import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.ActivityResultType;
import com.elrotec.android.bell365hybrid.data.Mp3DownloadData;
import com.elrotec.android.bell365hybrid.data.Mp3DownloadListDBClass;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.util.ExternalStorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.FROYO)
public class MultiDownloaderService extends Service {
	public static final String TAG = "[MultiDownloaderService]";
	/**
	 * Threshold in percentage points between notification updates; with 0, any rise of at least
	 * one point counts, e.g. 12 to 13 gives 13 - 12 = 1 > 0.
	 */
	private static int PROGRESS_UPDATE_CYCLE = 0;
	public static final String SERVICE_NAME = "com.elrotec.android.bell365hybrid.multidownloaderservice";
	public static final String INTENT_EXTRA_NOTIFICATION = "INTENT_EXTRA_NOTIFICATION";

	/**
	 * One ID is shared by the progress, failure and completion notifications, so each new one
	 * replaces the previous one.
	 */
	public static final int NOTIFICATION_ID = 3354687;
	/**
	 * These parameter lists match startForeground(int, Notification) and stopForeground(boolean)
	 * for the reflective lookup in init.
	 */
	private static final Class[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	private NotificationManager mNotificationManager;
	/**
	 * Stays null when init cannot find the method, which selects the fallback branch in the compat
	 * wrappers.
	 */
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * The progress notification built by initDownloadNotificationService;
	 * notifyNotificationProgress replaces its content view in place.
	 */
	private static Notification downloadNotification;

	private final IBinder downloadBinder = new MultiDownloadBinder();
	/**
	 * Only a scratch slot while dataInit builds rows; it is reset to null after each row is added.
	 */
	private Mp3DownloadData mp3Data;

	/**
	 * Bytes written so far. The posted runnables read this field when they run, not when they are
	 * posted.
	 */
	private long curProgress = 0;

	/**
	 * May be null; every call is guarded and wrapped so that listener exceptions are only logged.
	 */
	private MultiDownloaderServiceListner downloadCallback;
	private Mp3DownloadListDBClass downloadMp3DB = null;
	/**
	 * Replaced by dataInit only when the database returns rows; element 0 is the file that the
	 * loop downloads next.
	 */
	private ArrayList<Mp3DownloadData> mp3DataList = new ArrayList<Mp3DownloadData>();;
	private Mp3DownloadData curDownloadMp3Data;

	private String downloadInitState = MultiDownloadMp3State.DOWNLOAD_NEW_START;// 초기 파일 다운상태(E : 새로다운, P
											// : 이어받기, X : 이미다운됨, R : 다시받기)

	private volatile boolean interruptFlag = false;// 다운로드 인터럽터 상태를 담을 변수
	/**
	 * Keeps the read loop going and, after the transfer, separates the failure path from the
	 * success or cancel path. The thread's final completion check also reads it.
	 */
	private boolean downloadFlag = false;// 다운로드상태를 담을 변수

	/**
	 * Controls the outer loop in startMultiDownloadThread; cleared on failure, cancel, missing
	 * storage or an empty list.
	 */
	private boolean downloadThreadFlag = false;// 쓰레드 상태
	private boolean activityReCreateFlag = false;// 엑티비티 실행여부
	private boolean activityDialogNotiFlag = false;// Dialog 또는 종료 알림이 있는지
	/**
	 * These stream fields are reused for every file and are closed in the finally block of
	 * startMp3Download.
	 */
	private FileOutputStream fos = null;
	private BufferedInputStream bis = null;

	/**
	 * Running byte count for the current file. For a resume it starts at the existing length, so
	 * percentages cover the whole file.
	 */
	private int downloadBytes = 0;
 byte[] buffer = new byte[2048];

	/**
	 * Number of files attempted in the current run; gates the completion notice after the loop.
	 */
	private int downloadCount = 0;
	/**
	 * Reused argument arrays for the reflective calls; their element order must match the
	 * signatures above.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	private Thread downloadThread = null;

	/**
	 * Bound to the thread that created the service, so posted runnables run there rather than on
	 * the download thread.
	 */
	private Handler postHandler = new Handler();
	
	
	public void registerMultiDownloaderServiceListner(MultiDownloaderServiceListner downloadCallback) {
		this.downloadCallback = downloadCallback;
	}

	public MultiDownloaderServiceListner getMultiDownloaderServiceListner() {
		return this.downloadCallback;
	}

	/**
	 * Tells a caller whether the download loop is still running.
	 */
	public boolean isDownloadThreadFlag() {
		return this.downloadThreadFlag;
	}

	/**
	 * Returns the redraw request flag that setActivityReCreateFlag sets.
	 */
	public boolean isActivityOnFlag() {
		return this.activityReCreateFlag;
	}

	/**
	 * When true, the read loop re-sends the full list and the current state after the next chunk,
	 * then clears the flag.
	 */
	public void setActivityReCreateFlag(boolean activityReCreateFlag) {
		this.activityReCreateFlag = activityReCreateFlag;
	}

	/**
	 * Set to true just before failure and storage callbacks and reset to false when a new thread
	 * starts, so callers can tell that a dialog or end notice was issued.
	 */
	public void setActivityDialogNotiFlag(boolean activityDialogNotiFlag) {
		this.activityDialogNotiFlag = activityDialogNotiFlag;
	}

	public boolean isActivityDialogNotiFlag() {
		return activityDialogNotiFlag;
	}

	@Override
	public void onCreate() {
		LogPrintUtil.d(TAG, "Service onCreate*****************************************************************************************");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogPrintUtil.d(TAG, "intent onStart:" + intent);
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogPrintUtil.d(TAG, "intent onStartCommand:" + intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	 * 서비스와 액티비티의 바인딩, 초기화 후 바인더를 돌려준다
	 * 
	 * @param intent
	 * @return
	 */

	@Override
	public IBinder onBind(Intent intent) {
		LogPrintUtil.d(TAG, "intent:" + intent);
		LogPrintUtil.d(TAG, "downloadThreadFlag:" + downloadThreadFlag);
		init();
		return downloadBinder;
	}

	/**
	 * Closes the database helper that the last init opened.
	 */
	@Override
	public void onDestroy() {
		LogPrintUtil.d(TAG, "Service onDestroy****************************************************************************************");
		closeMp3DbData();
		super.onDestroy();
	}

	/**
	 * 
	 * SD카드 확인
	 */

	public static boolean isSdMounted() {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, returns false.
		boolean stat = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			stat = true;
		}
		return stat;
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			// The same argument array is overwritten on each call.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				// A reflection failure is only logged, and the method still returns without using
				// the fallback.
				mStartForeground.invoke(MultiDownloaderService.this, mStartForegroundArgs);
			} catch (InvocationTargetException e) {
				LogPrintUtil.w(TAG, "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				LogPrintUtil.w(TAG, "Unable to invoke startForeground", e);
			}
			return;
		}

		// Fall back on the old API.
		stopForeground(false);
		mNotificationManager.notify(id, notification);
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// TRUE asks stopForeground to remove the notification as well.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(MultiDownloaderService.this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				LogPrintUtil.w(TAG, "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				LogPrintUtil.w(TAG, "Unable to invoke stopForeground", e);
			}
			return;
		}
		// Fall back on the old API. Cancel the notification before changing the
		// foreground state.
		mNotificationManager.cancel(id);
		stopForeground(true);
	}

	/**
	 * 
	 * 다운로드 할 파일이 기존에 다운로드 한 파일이 잇음을 알린다.
	 * 
	 * 상태값은 ("E" : 첫 다운로드, "P" : 부분적으로 다운로드, "X" : 이전에 완전하게 다운받음, "R" : 파일이 더 커서 처음부터 다시 받음)
	 * 
	 * @param mp3Info
	 * @param mp3File
	 */

	private void setDownloadState(Mp3DownloadData mp3Info, File mp3File) {
		// Compares the local length with the expected size. For a size of 1000, a local file of
		// 400 gives DOWNLOAD_RESUME, 1000 gives DOWNLOAD_COMPLETE, 1200 gives
		// DOWNLOAD_FILESIZE_ERROR, and 0 or a missing file gives DOWNLOAD_NEW_START. An expected
		// size of 0 with an empty file matches the equality test and counts as complete.
		if (mp3File.length() > (long) 0 && mp3File.length() < mp3Info.getFileSize()) {
			downloadInitState = MultiDownloadMp3State.DOWNLOAD_RESUME;
		} else if (mp3File.length() == mp3Info.getFileSize()) {
			downloadInitState = MultiDownloadMp3State.DOWNLOAD_COMPLETE;
		} else if (mp3File.length() > mp3Info.getFileSize()) {
			downloadInitState = MultiDownloadMp3State.DOWNLOAD_FILESIZE_ERROR;
		} else {
			downloadInitState = MultiDownloadMp3State.DOWNLOAD_NEW_START;
		}
		LogPrintUtil.d(TAG, "initDownloadStat : " + downloadInitState);
	}

	/**
	 * 
	 * 다운로드 할 파일이 기존에 다운로드 한 파일이 잇는지 확인
	 * 
	 * @param mp3FileLocalPath
	 * @param fileSize
	 * @return
	 */

	private boolean isAppendMp3File(String mp3FileLocalPath, int fileSize) {
		// Used only for logging; a missing file has length 0 and so counts as appendable whenever
		// the size is positive.
		File mp3File = new File(mp3FileLocalPath);
		return (mp3File.length() < fileSize);
	}

	/**
	 * 
	 * 파일 다운로드 시작 위치
	 * 
	 * @param mp3FileLocalPath
	 * @return
	 */

	private long getDownloadStartPosition(String mp3FileLocalPath) {
		// Used only for logging the starting length.
		File mp3File = new File(mp3FileLocalPath);
		return (mp3File.exists()) ? mp3File.length() : 0;
	}

	/**
	 * Canonical paths resolve "." and ".." segments before the prefix test. The trailing separator
	 * stops a sibling such as "repo_old" from matching the base "repo". Any IOException counts as
	 * outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void startMp3Download(Mp3DownloadData mp3Data) {
		// Title and singer from the database row go into the file name unchanged, so the
		// containment check below is what keeps the result inside this folder.
		String mp3LocalPath = SaveForderData.EXTERNAL_ROOT_PATH + getString(R.string.path_mp3_repo_new);
		String mp3FileLocalFullPath = mp3LocalPath + "/" + mp3Data.getTitle() + "_" + mp3Data.getSinger() + ".mp3";
		LogPrintUtil.d(TAG, "startMp3Download : " + mp3FileLocalFullPath);
		// A rejected path stops the whole run: failDownloadNotificationNotify clears
		// downloadThreadFlag, so the outer loop does not pick up the same row again.
		if (!isInsideFolder(new File(mp3LocalPath), new File(mp3FileLocalFullPath))) {
			LogPrintUtil.d(TAG, "invalid file path : " + mp3FileLocalFullPath);
			downloadFlag = false;
			failDownloadNotificationNotify(mp3Data);
			postHandler.post(new Runnable() {
				public void run() {
					if (downloadCallback != null) {
						try {
							setActivityDialogNotiFlag(true);
							downloadCallback.downloadFail();
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "fail dl activity update");
						}
					}
				}
			});
			return;
		}
		LogPrintUtil.d(TAG, "isMoreDownloadMp3 : " + isAppendMp3File(mp3FileLocalFullPath, mp3Data.getFileSize()));
		LogPrintUtil.d(TAG, "local file size : " + getDownloadStartPosition(mp3FileLocalFullPath));
		LogPrintUtil.d(TAG, "download mp3 size : " + mp3Data.getFileSize());

		File mp3File = new File(mp3FileLocalFullPath);
		// The state is computed before the empty file is created, so a missing file is classed as
		// a new start.
		setDownloadState(mp3Data, mp3File);
		// HTTP Get 방식으로 파일 다운로드 받기위한 작업

		File file = new File(mp3FileLocalFullPath);
		// A failure to create the file is only logged; opening the output stream below then throws
		// and lands in the catch that marks the transfer failed.
		if (!file.exists()) {
			try {
				LogPrintUtil.d(TAG, "file create new");
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				LogPrintUtil.d(TAG, "file create error : " + e.getMessage());
			}
		}

		// Set before the transfer so that the do-while loop keeps reading until an explicit break.
		downloadFlag = true;

		HttpURLConnection urlConnection;
		try {
			// openConnection does not contact the server; the request is sent when the input
			// stream is opened below.
			urlConnection = (HttpURLConnection) new URL(mp3Data.getMp3UrlPath()).openConnection();
			LogPrintUtil.d(TAG, "run() download url : " + mp3Data.getMp3UrlPath());
		} catch (IOException e1) {
			// Like a rejected path: the failure notification also stops the outer loop, which
			// would otherwise take this same row again.
			downloadFlag = false;
			failDownloadNotificationNotify(mp3Data);
			postHandler.post(new Runnable() {
				public void run() {
					if (downloadCallback != null) {
						try {
							setActivityDialogNotiFlag(true);
							downloadCallback.downloadFail();
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "fail dl activity update");
						}
					}
				}
			});
			return;
		}

		// Stays 0 for a new start, a complete file and a size error, so only a resume sends a
		// Range header.
		long currentLength = 0;
		if (downloadInitState.equalsIgnoreCase(MultiDownloadMp3State.DOWNLOAD_FILESIZE_ERROR)) {
			currentLength = 0;
		} else if (downloadInitState.equalsIgnoreCase(MultiDownloadMp3State.DOWNLOAD_RESUME)) {
			currentLength = file.length();
		}
		LogPrintUtil.d(TAG, "currentLength:" + currentLength);

		final long curLength = currentLength;
		// Percent already on disk, e.g. 400 of 1000 gives 40. A zero expected size always arrives
		// here with a length of 0, giving 0/0 = NaN, which the int cast turns into 0.
		final int initDownloadPercent = (int) (100 * ((double) curLength / mp3Data.getFileSize()));

		LogPrintUtil.d(TAG, "initDownloadNotificationService(curLength,initDownloadPercent,mp3Data): " + curLength + "," + initDownloadPercent
				+ "," + mp3Data.getTitle());
		// The foreground notification appears before any bytes are read.
		initDownloadNotificationService(curLength, initDownloadPercent, mp3Data);

		// curLength and initDownloadPercent are final copies so that the runnable can capture
		// them.
		postHandler.post(new Runnable() {
			public void run() {
				if (downloadCallback != null) {
					try {
						downloadCallback.downloadStateInit(curLength, initDownloadPercent, mp3Data);
					} catch (Exception e) {
						LogPrintUtil.d(TAG, "fail dl activity update");
					}
				}
			}
		});

		LogPrintUtil.d(TAG, "current start length : " + currentLength);
		if (currentLength > 0) {
			// An open-ended Range header asks the server for the rest of the file.
			urlConnection.setRequestProperty("Range", "bytes=" + currentLength + "-");
			LogPrintUtil.d(TAG, "Range : " + currentLength + "-");
		}

		/**
		 * dowload file input stream을 읽어들인다.
		 */
		try {
			// A new start or a size error truncates the file; a resume appends. A complete file
			// opens no new stream here.
			if (downloadInitState.equalsIgnoreCase(MultiDownloadMp3State.DOWNLOAD_NEW_START) || downloadInitState.equalsIgnoreCase(MultiDownloadMp3State.DOWNLOAD_FILESIZE_ERROR)) {// 이녀석들은
																										// 처음부터
																										// 다시다운받음
				fos = new FileOutputStream(file, false);
			} else if (downloadInitState.equalsIgnoreCase(MultiDownloadMp3State.DOWNLOAD_RESUME)) {// 부분만 다운된 경우
																	// 이어받기
				fos = new FileOutputStream(file, true);
			}

			LogPrintUtil.d(TAG, "downloadInitState : " + downloadInitState);
			// 기존에 정상적 다운이 이미 된 경우
			if (downloadInitState.equalsIgnoreCase(MultiDownloadMp3State.DOWNLOAD_COMPLETE)) {
				notifyNotificationProgress(100, 100, mp3Data);
				postHandler.post(new Runnable() {
					public void run() {
						if (downloadCallback != null) {
							try {
								downloadCallback.downloadStateUpdate(mp3Data.getFileSize(), 100, mp3Data);
							} catch (Exception e) {
								LogPrintUtil.d(TAG, "fail dl activity update");
							}
						}
					}
				});
			} else {
				// 아래 서버에서 다운로드한 파일을 읽어오기 위한 스트림 작업
				bis = new BufferedInputStream(urlConnection.getInputStream());
				// A server that ignores the Range header answers 200 with the whole file, which
				// replaces the partial file instead of being appended to it.
				if (currentLength > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fos.close();
					fos = new FileOutputStream(file, false);
					currentLength = 0;
				}

				// Percent at the last reported update; progress is compared against it, not
				// against the start.
				int startDownloadPercent = initDownloadPercent;
				// For a resume of 400 bytes this starts at 400. After the 200-response reset above
				// it starts at 0.
				downloadBytes = (int) currentLength;// 재시작을 위해서는 필요
				// 버퍼크기만큼 읽어들인다. local 파일에 기록
				do {
					// Reads up to the 2048 bytes of the shared buffer.
					int readCount = bis.read(buffer);

					if (readCount == -1) {
						// A stream that ends short of the expected size is a failed transfer, so
						// its row stays for a resume.
						if (downloadBytes < mp3Data.getFileSize()) {
							downloadFlag = false;
						}
						break;
					}
					// The cancel check comes after the read, so the chunk just read is dropped.
					// downloadFlag stays true and control reaches the cancel branch below.
					if (interruptFlag) {
						break;
					}
					LogPrintUtil.d(TAG, "readCount : " + readCount);
					fos.write(buffer, 0, readCount);
					downloadBytes += readCount;

					curProgress = downloadBytes;
					// For example, 1536 bytes of 3000 gives 51.
					final int curDownloadPercent = (int) (100 * ((double) curProgress / mp3Data.getFileSize()));

					// After a redraw request the whole list and the state are re-sent, because the
					// new screen has none of it.
					if (activityReCreateFlag) {// 다운로드 도중 화면회전이 되었다면
						postHandler.post(new Runnable() {
							public void run() {
								setActivityReCreateFlag(false);// 화면회전 다 끝냄
								if (downloadCallback != null) {
									try {
										downloadCallback.startLoadingProgress();
										downloadCallback.downloadUIInit(mp3DataList);
										downloadCallback.endLoadingProgress();
										downloadCallback.downloadStateInit(curLength, initDownloadPercent, mp3Data);
										downloadCallback.downloadStateUpdate(curProgress, curDownloadPercent, mp3Data);
									} catch (Exception e) {
										LogPrintUtil.d(TAG, "fail dl activity update");
									}
								}
							}
						});
					}

					/** 전송률이 PROGRESS_UPDATE_CYCLE 퍼센트보다 더 올랐을 경우 **/
					if ((curDownloadPercent - startDownloadPercent) > PROGRESS_UPDATE_CYCLE) {
						LogPrintUtil.d(TAG, "notifyNotificationProgress(curProgress, curDownloadPercent, mp3Data) " + curProgress + ","
								+ curDownloadPercent + "," + mp3Data.getTitle());
						// The progress notification and the listener update only when the percent
						// passes the threshold, not on every chunk.
						notifyNotificationProgress(curProgress, curDownloadPercent, mp3Data);
						postHandler.post(new Runnable() {
							public void run() {
								if (downloadCallback != null) {
									try {
										downloadCallback.downloadStateUpdate(curProgress, curDownloadPercent, mp3Data);
									} catch (Exception e) {
										LogPrintUtil.d(TAG, "fail dl activity update");
									}
								}
							}
						});
						// Moves the baseline so that the next update needs another rise past the
						// threshold.
						startDownloadPercent = curDownloadPercent;
					}

					LogPrintUtil.d(TAG, "download bytes : " + downloadBytes);
				} while (downloadFlag);
			}

		} catch (Exception e) {
			e.printStackTrace();
			downloadFlag = false;
		} finally {
			// 모든 작업이 끝났으면 각종 자원을 해제해 준다.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			LogPrintUtil.d(TAG, "file size : " + file.length());
		}

		// 파일 다운로드 과정 오류로 중지
		if (!downloadFlag) {
			downloadThreadFlag = false;// 실패시 스레트 종료
			LogPrintUtil.d(TAG, "downloadFlag : " + downloadFlag);
			LogPrintUtil.d(TAG, "failDownloadNotificationNotify(mp3Data) " + mp3Data.getTitle());
			// This replaces the progress notification under the same ID and clears
			// downloadThreadFlag, which ends the outer loop.
			failDownloadNotificationNotify(mp3Data);
			postHandler.post(new Runnable() {
				public void run() {
					if (downloadCallback != null) {
						try {
							setActivityDialogNotiFlag(true);
							downloadCallback.downloadFail();
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "fail dl activity update");
						}
					}
				}
			});
		} else {
			try {
				// A cancel deletes the partial file and every queued row, so the next run finds
				// nothing to download. Clearing the thread flag ends the loop.
				if (interruptFlag) {
					downloadThreadFlag = false;// 실패시 스레트 종료
					boolean fileDeleteResult = file.delete();
					LogPrintUtil.d(TAG, "현재 다운로드중인 파일 삭제 : " + fileDeleteResult + ":" + file.getName());
					downloadMp3DB.deleteAllDownloadList();
				} else {// 해당 파일 정상적으로 마무리 됬다면 해당 디비 삭제
					// Build.VERSION.SDK is a string, so it is parsed before the comparison.
					// Scanning the file registers it with the media store.
					int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
					if (sdkVersion >= Build.VERSION_CODES.FROYO) {
						MediaScannerConnection.scanFile(getApplicationContext(),
								new String[] { mp3FileLocalFullPath }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(String path, Uri uri) {
										LogPrintUtil.i(TAG, "Scanned " + path + ":");
										LogPrintUtil.i(TAG, "-> uri=" + uri);
									}
								});
					} else {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
					}
					// Removing the finished row is what moves the queue forward: the next dataInit
					// returns the following entry.
					downloadMp3DB.deleteDownloadList(mp3Data.getDbIndex());
				}
			} catch (Exception e) {// 해당파일 삭제 불가능
				downloadThreadFlag = false;// 실패시 스레트 종료
			}
			
			downloadInitState = MultiDownloadMp3State.DOWNLOAD_COMPLETE;

			try {
				// This pause runs on the download thread and holds the loop for two seconds before
				// the progress notification is removed.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			stopForegroundCompat(NOTIFICATION_ID);// Notification 중지
			postHandler.post(new Runnable() {
				public void run() {
					if (downloadCallback != null) {
						try {
							// interruptFlag is read when the runnable runs, so a cancel reports
							// downloadComplete and a normal finish reports downloadSuccess.
							if (interruptFlag) {
								downloadCallback.downloadComplete();
							} else {
								downloadCallback.downloadSuccess();
							}
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "fail dl activity update");
						}
					}
				}
			});
		}
	}

	/**
	 * 다운로드 관련 DB개방
	 */

	private Boolean openMp3DbData() {
		// The helper field is assigned even when open throws; the method then only logs and
		// returns false.
		downloadMp3DB = new Mp3DownloadListDBClass(this);
		try {
			downloadMp3DB.open();
		} catch (Exception e) {
			LogPrintUtil.d(TAG, "DB 오픈 실패");
			return false;
		}
		return true;
	}

	/**
	 * 파일 다운로드 관련 DB 닫기
	 */

	private Boolean closeMp3DbData() {
		// Does nothing if no helper was ever created.
		if (downloadMp3DB != null) {
			try {
				downloadMp3DB.close();
			} catch (Exception e) {
				LogPrintUtil.d(TAG, "DB 닫기 실패");
				return false;
			}
		}
		return true;
	}

	/**
	 * 다운로드 펑션 데이터 초기화
	 */

	private boolean dataInit() {
		// Expired rows are removed first, so they are never downloaded. Columns are read by
		// position 0 to 8, so the order must match the query's column order; columns 7 and 8 are
		// read and discarded.
		downloadMp3DB.deleteTimeoutDownloadList();// 시간이 만료되어 삭제될것을 삭제한다
		Cursor curData = downloadMp3DB.fetchAllDownloadList();// 전체 로우 커서로
																// 넘겨받음

		if (curData != null && curData.getCount() > 0) {
			curData.moveToFirst();
			LogPrintUtil.d(TAG, "쿼리 불러온 커서 값 : " + curData);
			// A fresh list each pass; the posted UI runnable reads the field when it runs.
			mp3DataList = new ArrayList<Mp3DownloadData>();
			while (curData.isAfterLast() == false) {
				int rowDbIndex = curData.getInt(0);
				int rowMp3Id = curData.getInt(1);
				String rowTitle = curData.getString(2);
				String rowSinger = curData.getString(3);
				int rowFileSize = curData.getInt(4);
				String rowFileName = curData.getString(5);
				String rowMp3UrlPath = curData.getString(6);
				curData.getString(7);
				curData.getString(8);
				mp3Data = new Mp3DownloadData(rowDbIndex, rowMp3Id, rowTitle, rowSinger, rowFileSize, rowFileName, rowMp3UrlPath);
				if (mp3Data != null) {
					mp3DataList.add(mp3Data);
				}
				mp3Data = null;
				curData.moveToNext();
			}
			if (downloadCallback != null) {
				postHandler.post(new Runnable() {
					public void run() {
						try {
							downloadCallback.startLoadingProgress();
							downloadCallback.downloadUIInit(mp3DataList);// 로컬 DB에
																			// 담고
																			// 있는
																			// 데이터로
																			// 레이아웃
																			// 초기화
							downloadCallback.endLoadingProgress();
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "fail dl activity update");
						}
					}
				});
			}
			curData.close();
		} else {
			// An empty list reports downloadComplete and returns false, which stops the outer
			// loop.
			if (downloadCallback != null) {
				postHandler.post(new Runnable() {
					public void run() {
						try {
							downloadCallback.downloadComplete();
						} catch (Exception e) {
							LogPrintUtil.d(TAG, "fail dl activity update");
						}
					}
				});
			}
			curData.close();
			return false;// 다운로드 받을 컨텐츠 없음
		}
		return true;
	}

	/**
	 * Removes any earlier foreground notification, then builds a new ongoing one whose tap opens
	 * the download activity. It carries the ACTIVITY_SERVICE_STARTED extra set to true. The
	 * progress bar has a maximum of 100 and starts at the percent already on disk.
	 */
	private void initDownloadNotificationService(long currentLength, int initDownloadPercent, Mp3DownloadData mp3Data) {
		stopForegroundCompat(NOTIFICATION_ID);
		Intent notificationIntent = new Intent(this, Mp3MultiDownloaderActivity.class);
		notificationIntent.putExtra(ActivityResultType.ACTIVITY_SERVICE_STARTED, true);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

		downloadNotification = new Notification(R.drawable.info_down_icon, mp3Data.getTitle() + "-" + mp3Data.getSinger() + " 다운로드 중",
				System.currentTimeMillis());
		downloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;// 진행중 노티피케이션
		downloadNotification.contentIntent = contentIntent;// 클릭시 펜딩인텐트를
															// 연결한다
		downloadNotification.contentView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.row_notification_download_progress);
		downloadNotification.contentView.setImageViewResource(R.id.notification_icon, R.drawable.icon);
		// title - 제목은 파일이름
		downloadNotification.contentView.setTextViewText(R.id.notification_title, mp3Data.getTitle() + ".mp3");
		// 다운로드 퍼센트
		downloadNotification.contentView.setTextViewText(R.id.notification_download_percent, initDownloadPercent + " %");
		// progress bar - 파일사이즈 퍼센테이지
		downloadNotification.contentView.setProgressBar(R.id.notification_progress, 100, initDownloadPercent, false);
		startForegroundCompat(NOTIFICATION_ID, downloadNotification);// 노티바 생성
	}

	/**
	 * notification progress update
	 * 
	 * @param curProgress
	 * @param curDownloadPercent
	 * @param mp3Data
	 */

	private void notifyNotificationProgress(long curProgress, int curDownloadPercent, Mp3DownloadData mp3Data) {
		// Does nothing until initDownloadNotificationService has built the notification. A new
		// RemoteViews replaces the old one on every update, and the update is reposted under the
		// same ID.
		if (mp3Data != null && downloadNotification != null) {
			downloadNotification.contentView = new RemoteViews(getApplicationContext().getPackageName(),
					R.layout.row_notification_download_progress);
			downloadNotification.contentView.setImageViewResource(R.id.notification_icon, R.drawable.icon);
			// title - 제목은 파일이름
			downloadNotification.contentView.setTextViewText(R.id.notification_title, mp3Data.getTitle() + ".mp3");
			// 다운로드 퍼센트
			downloadNotification.contentView.setTextViewText(R.id.notification_download_percent, curDownloadPercent + " %");
			// progress bar - 파일사이즈 퍼센테이지
			downloadNotification.contentView.setProgressBar(R.id.notification_progress, 100, curDownloadPercent, false);
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			mNotificationManager.notify(NOTIFICATION_ID, downloadNotification); // 프로그레스
																				// 변화에
																				// 따라서
																				// 노티피케이션
																				// 업데이트!
		}
	}

	/**
	 * Clearing downloadThreadFlag here is how most failure paths end the outer loop. The error
	 * notice replaces the progress notification under the same ID and dismisses itself when
	 * tapped.
	 */
	private void failDownloadNotificationNotify(Mp3DownloadData mp3Data) {
		downloadThreadFlag = false;// 실패시 스레트 종료
		stopForegroundCompat(NOTIFICATION_ID);// Notification 중지
		Intent notificationIntent = new Intent(this, Mp3MultiDownloaderActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		Notification tickerNotification = new Notification(android.R.drawable.stat_notify_error,
				getString(R.string.message_mp3_download_fail_simple), System.currentTimeMillis());
		tickerNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		tickerNotification.setLatestEventInfo(getApplicationContext(), mp3Data.getTitle() + "-" + mp3Data.getSinger(),
				getString(R.string.message_mp3_download_fail_simple), contentIntent);
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		mNotificationManager.notify(NOTIFICATION_ID, tickerNotification);
	}

	/**
	 * Shows the completion notice and cancels it three seconds later. The sleep blocks the calling
	 * thread, and any exception is ignored.
	 */
	private void completeDownloadNotificationNotify() {
		LogPrintUtil.d(TAG, "다운로드 완료");
		stopForegroundCompat(NOTIFICATION_ID);// Notification 중지
		Intent notificationIntent = new Intent(this, Mp3MultiDownloaderActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		Notification tickerNotification = new Notification(R.drawable.icon, getString(R.string.message_mp3_download_success),
				System.currentTimeMillis());
		tickerNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		tickerNotification.contentIntent = contentIntent;
		tickerNotification.contentView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.row_notification_download_complete);

		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		mNotificationManager.notify(NOTIFICATION_ID, tickerNotification);

		try {
			Thread.sleep(3000);
			mNotificationManager.cancel(NOTIFICATION_ID);
		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * 다운로드 스레드 시작
	 */

	public void startMultiDownloadThread() {
		// Only the counter is reset here; the flags are reset inside the new thread before it
		// checks storage.
		LogPrintUtil.d(TAG, "startMultiDownloadThread()");
		downloadCount = 0;
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setActivityDialogNotiFlag(false);
				downloadThreadFlag = true;
				interruptFlag = false;
				LogPrintUtil.d(TAG, "downloadThreadFlag:" + downloadThreadFlag);
				// Without mounted storage the loop below is skipped, and since downloadCount stays
				// 0, no completion notice follows.
				if (!isSdMounted()) {
					downloadThreadFlag = false;
					if (downloadCallback != null) {
						postHandler.post(new Runnable() {
							public void run() {
								try {
									setActivityDialogNotiFlag(true);
									downloadCallback.notStorage();
								} catch (Exception e) {
									LogPrintUtil.d(TAG, "fail dl activity update");
								}
							}
						});
					}
				}
				// Each pass reloads the list from the database and takes its first row, so
				// progress depends on startMp3Download deleting finished rows.
				while (downloadThreadFlag) {
					boolean dataInitResult = dataInit();
					LogPrintUtil.d(TAG, "dataInit():" + dataInitResult);
					if (dataInitResult) {// 다운로드 할 데이터가 있는 경우
						if (mp3DataList != null) {
							curDownloadMp3Data = mp3DataList.get(0);
							LogPrintUtil.d(TAG, "curDownloadMp3Data:" + curDownloadMp3Data.getTitle());
							// When the helper rejects the expected size, the loop stops and the
							// listener gets notEnoughStorage.
							if (ExternalStorageUtils.isAvaliableDownloadFile(curDownloadMp3Data.getFileSize())) {
								startMp3Download(curDownloadMp3Data);
								// Counts every attempt, whether it succeeded or not; the final
								// check also needs downloadFlag to be true.
								downloadCount++;
							} else {
								downloadThreadFlag = false;
								if (downloadCallback != null) {
									postHandler.post(new Runnable() {
										public void run() {
											try {
												setActivityDialogNotiFlag(true);
												downloadCallback.notEnoughStorage();
											} catch (Exception e) {
												LogPrintUtil.d(TAG, "fail dl activity update");
											}
										}
									});
								}
							}
						} else {
							if (downloadCallback != null) {
								postHandler.post(new Runnable() {
									public void run() {
										try {
											downloadCallback.downloadComplete();
										} catch (Exception e) {
											LogPrintUtil.d(TAG, "fail dl activity update");
										}
									}
								});
							}
							downloadThreadFlag = false;
						}
					} else {
						downloadThreadFlag = false;
					}
				}
				// The completion notice and full-storage scan run only if at least one file was
				// attempted, the user did not cancel and the last transfer did not fail.
				if (downloadCount > 0 && !interruptFlag && downloadFlag) {// 해당 목록 모두 다 다운로드 받은경우
															// 알림
					completeDownloadNotificationNotify();
					LogPrintUtil.d(TAG, "file:// + Environment.getExternalStorageDirectory()" + "file://"
							+ Environment.getExternalStorageDirectory());
					LogPrintUtil.d(TAG, "file:// + Environment.getExternalStorageDirectory() Start");
					int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
					if (sdkVersion >= Build.VERSION_CODES.FROYO) {
						MediaScannerConnection.scanFile(getApplicationContext(), new String[] { Environment.getExternalStorageDirectory()
								.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								LogPrintUtil.i(TAG, "Scanned " + path + ":");
								LogPrintUtil.i(TAG, "-> uri=" + uri);
							}
						});
					} else {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
					}
					downloadCount = 0;
				}
			}
		});

		downloadThread.start();
	}

	/**
	 * 멀티 다운로드 서비스 중지
	 */

	public void interruptMultiDownloadThread() {
		// Only sets the volatile flag; the thread itself is not interrupted, and the read loop
		// sees the flag after its next read returns.
		interruptFlag = true;
	}

	/**
	 * 데이터 초기화
	 */

	public void init() {
		// Must run before startMultiDownloadThread, because the loop uses the database helper and
		// the notification manager set here.
		openMp3DbData();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Looks up the startForeground/stopForeground methods using
		// reflection. There is a fallback in place if they are not
		// available.
		try {
			// getMethod finds public methods, including inherited ones; a NoSuchMethodException
			// leaves both null and selects the fallbacks.
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			mStartForeground = mStopForeground = null;
		}
	}

	/**
	 * 내부 클래스 외에서 서비스를 이용할 수 있는 인터페이스
	 */
	public class MultiDownloadBinder extends Binder {

		/**
		 * Hands the bound caller the service instance itself, so it can call the public methods
		 * directly.
		 */
		public MultiDownloaderService getService() { // 서비스 객체를 리턴
			return MultiDownloaderService.this;
		}
	}

}
