/*
 * Downloads a sound from its URL into an external-storage folder chosen by the sound's setting
 * type, sets the file's title tag and reports the outcome to a Handler. One shared instance holds
 * the context, sound, handler and target file. startDownload sets the context, prepares the
 * folders and runs downloadAudio on a new thread under the instance's lock. downloadAudio builds
 * the save path from the title, rejects paths that resolve outside the chosen folder, streams the
 * bytes to disk and sends received_succeeded with the sound or received_failed.
 */
package com.elrotec.android.bell365hybrid.media;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.data.SoundInfo;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import entagged.audioformats.AudioFile;
import entagged.audioformats.AudioFileIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BellDownloader {
	
	private static final String TAG="[BellDownloader]";

	/**
	 * Created at class load, so getInstance returns this same object each time; nothing shown sets
	 * it back to null.
	 */
	private static BellDownloader bellDownloader = new BellDownloader();
	
	private SoundInfo soundInfo;
	private Handler handler;
	private Context context;
	
	 private File downloadingMediaFile;
	/**
	 * Thousands of bytes written so far in the current download, for example 2500 bytes gives 2.
	 */
	private int totalKbRead = 0;

	private BellDownloader() {
	}

	public static BellDownloader getInstance() {
		if (bellDownloader == null) {
			bellDownloader = new BellDownloader();
		}
		return bellDownloader;
	}
	
	/**
	 * Overwrites the shared context and soundInfo fields on the single instance. The downloads
	 * take the instance in turn and each sets its own handler, so a second call during a download
	 * waits for it and keeps its messages apart.
	 */
	public void startDownload(Context context, final Handler handler, final SoundInfo soundInfo) {
		this.context = context;
		this.soundInfo = soundInfo;
		// Runs on the calling thread before the worker starts, so the folders exist before any
		// file is written; it needs the context set just above.
		initContentPath();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				synchronized (BellDownloader.this) {
					BellDownloader.this.handler = handler;
					try {
						downloadAudio(soundInfo);
					} catch (Exception e) {
						// Any exception thrown out of downloadAudio, including one from connecting
						// or from closing the streams, is reported here as a single failure.
						sendHandlerMessage(R.id.received_failed, null);
					}
				}
			}

		};
		
		Thread t = new Thread(r);
		t.start();
	
	}

	/**
	 * Each folder is made with mkdir, which creates only the last path part and whose result is
	 * not checked, so a folder whose parent is missing stays absent.
	 */
	public void initContentPath(){

		File file = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_bell365_new));
		LogPrintUtil.d(TAG, "SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell365_new):"+ SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_bell365_new));
		if (!file.exists()) {
			LogPrintUtil.d(TAG, "file.exists():false");
			file.mkdir();
		}

		file = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_media_new));
		LogPrintUtil.d(TAG, "SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_media_new):"+ SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_media_new));
		if (!file.exists()) {
			LogPrintUtil.d(TAG, "file.exists():false");
			file.mkdir();
		}
		
		file = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_audio_new));
		LogPrintUtil.d(TAG, "SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_audio_new):"+ SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_audio_new));
		if (!file.exists()) {
			LogPrintUtil.d(TAG, "file.exists():false");
			file.mkdir();
		}
		
		
		file = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_bell_repo_new));
		LogPrintUtil.d(TAG, "SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new):"+ SaveForderData.EXTERNAL_ROOT_PATH+context.getString(R.string.path_bell_repo_new));
		if (!file.exists()) {
			LogPrintUtil.d(TAG, "bellRepoFile.exists():false");
			file.mkdir();
		}
		// .nomedia 파일이 있으면 삭제
		if(file.exists()){
			// A .nomedia file makes the Android media scanner skip a folder, so removing it lets
			// the saved sounds be indexed; the notification and alarm folders below get the same
			// treatment.
			File noMediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH
					+ context.getString(R.string.path_bell_repo_new)+"/"+".nomedia");
			if(noMediaFile.exists()){
				noMediaFile.delete();
			}
		}
		
		file = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_notification_repo_new));
		if (!file.exists()) {
			file.mkdir();
		}
		// .nomedia 파일이 있으면 삭제
		if(file.exists()){
			File noMediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH
					+ context.getString(R.string.path_notification_repo_new)+"/"+".nomedia");
			if(noMediaFile.exists()){
				noMediaFile.delete();
			}
		}
		
		file = new File(SaveForderData.EXTERNAL_ROOT_PATH
				+ context.getString(R.string.path_alrams_repo_new));
		if (!file.exists()) {
			file.mkdir();
		}
		// .nomedia 파일이 있으면 삭제
		if(file.exists()){
			File noMediaFile = new File(SaveForderData.EXTERNAL_ROOT_PATH
					+ context.getString(R.string.path_alrams_repo_new)+"/"+".nomedia");
			if(noMediaFile.exists()){
				noMediaFile.delete();
			}
		}
	}
	
	public void downloadAudio(SoundInfo soundInfo) throws Exception {
		
		// Connection errors are thrown to the caller rather than reported here.
		URL url = new URL(soundInfo.getDownloadUrl());
		URLConnection cn = url.openConnection();
		cn.connect();
		
		InputStream stream = cn.getInputStream();
		if(stream == null){
			sendHandlerMessage(R.id.received_failed, null);
		}else{
			// The ringtone folder is the default and stays in use for any setting type other than
			// the three cases below.
			String soundSavePath = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new) + "//"+ soundInfo.getTitle() + ".mp3";
			String saveFolder = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_bell_repo_new);
	
			String fileName = soundInfo.getTitle();
			
			// 1: 벨소리, 2: 알림음, 4: 알람
			switch (soundInfo.getSettingType()) {
				case RingtoneManager.TYPE_RINGTONE:
					saveFolder = SaveForderData.EXTERNAL_ROOT_PATH
							+ context.getString(R.string.path_bell_repo_new);
					soundSavePath = SaveForderData.EXTERNAL_ROOT_PATH
							+ context.getString(R.string.path_bell_repo_new) + "//"
							+ fileName + ".mp3";
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					saveFolder = SaveForderData.EXTERNAL_ROOT_PATH
							+ context.getString(R.string.path_notification_repo_new);
					soundSavePath = SaveForderData.EXTERNAL_ROOT_PATH
							+ context.getString(R.string.path_notification_repo_new) + "//"
							+ fileName + ".mp3";
					break;
				case RingtoneManager.TYPE_ALARM:
					saveFolder = SaveForderData.EXTERNAL_ROOT_PATH
							+ context.getString(R.string.path_alrams_repo_new);
					soundSavePath = SaveForderData.EXTERNAL_ROOT_PATH
							+ context.getString(R.string.path_alrams_repo_new) + "//"
							+ fileName + ".mp3";
					break;
			}
			
			LogPrintUtil.d(TAG, "저장 위치 : " +soundSavePath);
			
			// The title becomes part of the path, so a title such as ../x resolves outside
			// saveFolder; that download is closed and reported as failed before any file is
			// written.
			if (!isInsideFolder(new File(soundSavePath), new File(saveFolder))) {
				stream.close();
				sendHandlerMessage(R.id.received_failed, null);
				return;
			}
			
			soundInfo.setSavedFilePath(soundSavePath);
			downloadingMediaFile = new File(soundSavePath);
			

			if (downloadingMediaFile.exists()) {
				downloadingMediaFile.delete();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(downloadingMediaFile);
				byte buf[] = new byte[2048];
				int totalBytesRead = 0, incrementalBytesRead = 0;
				do {
					int numread = stream.read(buf);
					// read returns -1 at end of stream; zero is treated as the end too.
					if (numread <= 0) {
						break;
					}
					
					out.write(buf, 0, numread);
					totalBytesRead += numread;
					incrementalBytesRead += numread;
					totalKbRead = totalBytesRead / 1000;
				} while (true);
				
				// mp3 태그의 제목을 변경
				AudioFile f = AudioFileIO.read(downloadingMediaFile);
				
				// The entagged library reads back the written file and commit saves the new title
				// into it; a file it cannot parse is reported as failed although its bytes stay on
				// disk.
				f.getTag().setTitle(soundInfo.getTitle());
				LogPrintUtil.d(TAG, "getTAG:"+f.getTag().toString());
				f.commit();
				
				sendHandlerMessage(R.id.received_succeeded, soundInfo);
			} catch (Exception e) {
				LogPrintUtil.d(TAG, "ERROR:"+e.toString());
				
				sendHandlerMessage(R.id.received_failed, null);
			} finally {
				if (out != null) {
					out.close();
				}
				if (stream != null) {
					stream.close();
				}
			}
		}
	}
	

	
	
	/**
	 * Canonical paths resolve .. and the doubled separators in the save path; the added trailing
	 * separator keeps /x/bell2/a.mp3 from matching folder /x/bell, while /x/bell/a.mp3 matches.
	 */
	private static boolean isInsideFolder(File file, File folder) throws java.io.IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	/**
	 * Uses the handler stored by startDownload, so it needs a download to have started; failures
	 * leave obj null.
	 */
	public void sendHandlerMessage(int arg, Object obj) {
			
		Message msg = new Message();
		msg.what = arg;
		if(obj != null){
			msg.obj = obj;
		}
		
		handler.sendMessage(msg);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * initContentPath and downloadAudio resolve the folder names through this context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
