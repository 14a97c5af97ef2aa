/*
 * Downloads an MP3 from a sound's download URL into the app's external mp3 folder on a background
 * thread, then tells a caller-supplied Handler whether it worked: received_succeeded carries the
 * SoundInfo, received_failed carries nothing. startDownload stores the context, handler, sound and
 * start position in the one shared instance. It then builds the folder chain on the caller's
 * thread and runs downloadAudio on a new Thread. Every caller shares these fields, so a later
 * startDownload replaces the handler and context that a running download reads.
 */
package com.elrotec.android.bell365hybrid.media.mp3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.data.SoundInfo;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Bell365Mp3Downloader {
	private static final String TAG = "[BellDownloader]";

	private static Bell365Mp3Downloader mp3Downloader = new Bell365Mp3Downloader();
	private Handler handler;

	private File downloadingMediaFile;

	private long startPosition = 0;
	/**
	 * Whole kilobytes received so far, counting 1000 bytes per unit: 5,500 bytes read gives 5.
	 */
	private int totalKbRead = 0;
	private SoundInfo soundInfo;

	private Context context;

	private Bell365Mp3Downloader() {
	}

	/**
	 * Returns the eagerly created instance; the null branch only runs if the static field has been
	 * cleared.
	 */
	public static Bell365Mp3Downloader getInstance() {
		if (mp3Downloader == null) {
			mp3Downloader = new Bell365Mp3Downloader();
		}
		return mp3Downloader;
	}

	/**
	 * Returns at once; the result arrives later as a Handler message. The context must be assigned
	 * before initContentPath, which reads path strings from resources.
	 */
	public void startDownload(Context context, Handler handler,
			final SoundInfo soundInfo, long startPosition) {
		this.context = context;
		this.handler = handler;
		this.soundInfo = soundInfo;
		this.startPosition = startPosition;

		// Runs on the calling thread so that the folders exist before the background thread opens
		// the output file.
		initContentPath();
		Runnable r = new Runnable() {
			public void run() {
				try {
					// 파일 다운로드 한다.
					downloadAudio(soundInfo);

				} catch (Exception e) {
					// Any exception escaping downloadAudio, such as a malformed URL, a network
					// error or a rejected file name, becomes a received_failed message with no
					// object.
					sendHandlerMessage(R.id.received_failed, null);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Creates the folders one level at a time and in this order, because mkdir makes only the last
	 * path element and fails when its parent is missing.
	 */
	public void initContentPath() {
		File rootFolder = null;

		// 기본 경로 생성
		rootFolder = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_bell365_new));
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}

		// 미디어 경로 생성
		rootFolder = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_media_new));
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}

		// 오디오 경로 생성
		rootFolder = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_audio_new));
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}

		// mp3 저장 경로 생성
		rootFolder = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_mp3_repo_new));
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}

		// mp3 저장 경로에 .nomedia 파일이 있으면 삭제한다.
		if (rootFolder.exists()) {
			File nomediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH
					+ context.getString(R.string.path_mp3_repo_new)
					+ "/.nomedia");
			if (nomediaFile.exists()) {
				nomediaFile.delete();
			}
		}
	}

	public void downloadAudio(final SoundInfo soundInfo) throws Exception {
		URL audioUrl = new URL(soundInfo.getDownloadUrl());
		URLConnection ucon = audioUrl.openConnection();
		ucon.connect();

		InputStream is = ucon.getInputStream();
		if (is == null) {
			LogPrintUtil.e(TAG,
					"Unable to create InputStream for mediaUrl:"
							+ soundInfo.getDownloadUrl());
			sendHandlerMessage(R.id.received_failed, null);
			return;
		}

		LogPrintUtil.d(TAG, "mp3 url : " + soundInfo.getDownloadUrl());

		// 벨 저장 경로 (사용되지 않음)
		String filenameWithoutExtension = soundInfo.getTitle();
		String loadedFileFullPath = SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_bell_repo_new) + "//"
				+ filenameWithoutExtension + ".mp3";

		filenameWithoutExtension = soundInfo.getTitle();
		String mp3RepoPath = SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_mp3_repo_new) + "//"
				+ filenameWithoutExtension + ".mp3";
		LogPrintUtil.d(TAG, "저장 위치 : " + mp3RepoPath);

		File mp3RepoFolder = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_mp3_repo_new));
		// Canonical resolution catches titles containing "..", which would place the file outside
		// the mp3 folder. The thrown IOException reaches startDownload's catch and is reported as
		// received_failed.
		if (!isInsideFolder(mp3RepoFolder, new File(mp3RepoPath))) {
			is.close();
			throw new IOException("Invalid file name : " + filenameWithoutExtension);
		}

		// The path is recorded before writing, so the SoundInfo sent with the success message
		// already carries it.
		soundInfo.setSavedFilePath(mp3RepoPath);

		downloadingMediaFile = new File(mp3RepoPath);
		// Remove file if it exists, nuke it!
		if (downloadingMediaFile.exists()) {
			downloadingMediaFile.delete();
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(downloadingMediaFile);
			byte buf[] = new byte[2048];
			int totalBytesRead = 0, incrementalBytesRead = 0;
			int numRead = 0;
			// read returns -1 at end of stream, which ends the loop; the success message is sent
			// only after every byte has been written.
			while ((numRead = is.read(buf)) > 0) {
				fos.write(buf, 0, numRead);
				totalBytesRead += numRead;
				incrementalBytesRead += numRead;
				totalKbRead = totalBytesRead / 1000;

			}

			// Download 완료 후 play command
			sendHandlerMessage(R.id.received_succeeded, soundInfo);

			return;
		} catch (Exception e) {
			// A write failure is reported here and not rethrown, so the partly written file stays
			// on disk.
			sendHandlerMessage(R.id.received_failed, null);
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * The trailing separator stops a sibling folder from matching by prefix: for base /x/mp3, the
	 * path /x/mp3extra/a.mp3 does not start with "/x/mp3/".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Requires the handler set by startDownload. The message is processed on that Handler's
	 * thread, and obj stays null when no object is given.
	 */
	public void sendHandlerMessage(int messageType, Object object) {
		Message msg = new Message();
		msg.what = messageType;

		if (object != null)
			msg.obj = object;
		handler.sendMessage(msg);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
