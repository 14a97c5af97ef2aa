/*
 * Turns a sound id into download details by building a query URL from a SoundInfo subclass,
 * reading the server's pipe-separated reply and filling that object. It also builds preview
 * dialogs that play a sound through DownloadMediaPlayer or LocalPreviewDialog. The queries run on
 * the calling thread and block until the reply is read. Another thread can abort them through the
 * shared volatile interrupt flag. These methods never reset that flag, so once it is set every
 * later query returns null until setInterrupt(false) is called.
 */
package com.elrotec.android.bell365hybrid.media.mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.BellInfo;
import com.elrotec.android.bell365hybrid.data.Mp3Info;
import com.elrotec.android.bell365hybrid.data.NotiSoundInfo;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.data.SoundInfo;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewDialog;
import com.elrotec.android.bell365hybrid.ui.LocalPreviewPlayDialogBuffer;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.security.StringEncrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Bell365Mp3Info {
	private final static String TAG = "[Bell365Mp3Info]";
	private static Bell365Mp3Info bell365Mp3Info = new Bell365Mp3Info();
	/**
	 * volatile so that a value set from another thread is seen by the read loops without extra
	 * locking.
	 */
	private volatile boolean isInterrupt = false;

	private Bell365Mp3Info() {
	}

	public static Bell365Mp3Info getInstance() {
		return bell365Mp3Info;
	}

	/**
	 * soundType 1 builds a BellInfo and 2 a NotiSoundInfo; any other value returns null before any
	 * network call. A null id shows a Toast and returns null.
	 */
	public SoundInfo getRingtoneMp3MediaFullPath(Context context, String soundId, int soundType) {
		LogPrintUtil.d(TAG, "getRingtoneMp3MediaFullPath : " + soundId);

		SoundInfo soundInfo = null;

		if (soundId == null) {
			Toast.makeText(context, R.string.message_unknown_bell_id , Toast.LENGTH_SHORT).show();

		} else {

			//선택곡에 대한 polymorphysm을 활용하기 위함.
			if (soundType == 1) {
				BellInfo bellInfo = new BellInfo();
				bellInfo.setContext(context);
				soundInfo = bellInfo;

			} else if (soundType == 2){
				NotiSoundInfo notiSoundInfo = new NotiSoundInfo();
				notiSoundInfo.setContext(context);
				soundInfo = notiSoundInfo;

			} else {
				return null;
			}

			//해당 mp3 파일 정보 요청
			String mp3Url = soundInfo.getMediaLocationQueryUrl(soundId);
			LogPrintUtil.d(TAG, "mp3 query full url : " + mp3Url);

			URL url;
			BufferedReader rd = null;
			try {
				url = new URL(mp3Url);
				URLConnection rc = url.openConnection();

				rd = new BufferedReader(new InputStreamReader(rc
						.getInputStream()));
				String line;
				StringBuffer sb = new StringBuffer();
				while ((line = rd.readLine()) != null) {
					sb.append(line);

					// Checked after each line, so an abort takes effect between reads. The
					// InterruptedException is caught below, and the method then returns null.
					if (isInterrupt == true) {
						throw new InterruptedException();
					}

				}

				LogPrintUtil.d(TAG, "받은 mp3 정보 : " + sb.toString());

				// 첫번째 데이터는 mp3 Full PATH 두번째 데이터는 가변 파일명이다
				String[] strArr = sb.toString().split("\\|");

				soundInfo.setSoundId(soundId);
				soundInfo.setDownloadUrl(strArr[0]);
				soundInfo.setTitle(strArr[1]);

				//종료 여부 체크
				if (isInterrupt() == true) {
					throw new InterruptedException();
				}



			} catch (Exception e) {
				LogPrintUtil.d(TAG, "getRingtoneMp3MediaFullPath "
						+ e.getMessage());
				soundInfo = null;
			} finally {
				// A failure while closing is ignored and does not change the result.
				try {
					if (rd != null) rd.close();
				} catch (IOException e) {
				}
			}



		}

		return soundInfo;
	}

	/**
	 * Same query flow as the ringtone lookup, but always with an Mp3Info carrying the given file
	 * type.
	 */
	public SoundInfo getMusicMp3MediaFullPath(Context context, String soundId, String mp3FileType) {

		LogPrintUtil.d(TAG, "getMusicMp3MediaFullPath : " + soundId);

		Mp3Info mp3Info = null;

		if (soundId == null) {
			Toast.makeText(context, R.string.message_unknown_bell_id , Toast.LENGTH_SHORT).show();

		} else {

			mp3Info = new Mp3Info();
			mp3Info.setContext(context);
			mp3Info.setFileType(mp3FileType);

			//해당 mp3 파일 정보 요청
			String mp3Url = mp3Info.getMediaLocationQueryUrl(soundId);
			LogPrintUtil.d(TAG, "mp3 query full url : " + mp3Url);

			URL url;
			BufferedReader rd = null;
			try {
				url = new URL(mp3Url);
				URLConnection rc = url.openConnection();

				rd = new BufferedReader(new InputStreamReader(rc
						.getInputStream()));
				String line;
				StringBuffer sb = new StringBuffer();
				while ((line = rd.readLine()) != null) {
					sb.append(line);

					if (isInterrupt == true) {
						throw new InterruptedException();
					}

				}

				// 첫번째 데이터는 곡명 두번째 데이터는 싱어명 세번째 데이터는 mp3 파일 크기 네번째 데이터는 파일명 다섯번째 데이터는 암호화된 mp3 주소
				String[] strArr = sb.toString().split("\\|");
				String securityKey = context.getString(R.string.security_key);
				String securityIV = context.getString(R.string.security_iv);

				StringEncrypter encrypter = new StringEncrypter(securityKey, securityIV);
				String temp_singTitle = strArr[0];
				String temp_singer = strArr[1];
				String temp_file_size = strArr[2];
				String temp_name = strArr[3];
				String temp_key_value = strArr[4];
				String decryptString = encrypter.decrypt(temp_key_value);

				mp3Info.setSoundId(soundId);
				mp3Info.setTitle(temp_singTitle);
				mp3Info.setSinger(temp_singer);
				mp3Info.setFileSize(Integer.parseInt(temp_file_size));
				mp3Info.setFileName(temp_name);
				mp3Info.setDownloadUrl(decryptString);

				LogPrintUtil.d(TAG, "mp3 url : " + decryptString);


				//종료 여부 체크
				if (isInterrupt() == true) {
					throw new InterruptedException();
				}


			} catch (Exception e) {
				LogPrintUtil.d(TAG, "getMusicMp3MediaFullPath "
						+ e.getMessage());
				mp3Info = null;
			} finally {
				try {
					if (rd != null) rd.close();
				} catch (IOException e) {
				}
			}

		}

		return mp3Info;
	}

	/**
	 * Returns the dialog without showing it, so the caller must call show. Streaming starts here,
	 * before the dialog is visible. Only IOException is caught, and by then the dialog has already
	 * been created, so it is still returned.
	 */
	public Dialog startSoundPreviewPlay(Context context, final Handler callback, final SoundInfo mp3Info) {
		LogPrintUtil.d(TAG, "startSoundPreviewPlay");

		Dialog previewPlayDialog = null;

		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.dialog_sound_play_popup,
			                               null);

			SeekBar previewPlayProgressBar = (SeekBar) dialogView.findViewById(R.id.bell_preview_play_progressbar);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(dialogView);
			dialogBuilder.setPositiveButton(R.string.label_dialog_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DownloadMediaPlayer.getInstance().interrupt();
					dialog.dismiss();
				}
			});

			previewPlayDialog = dialogBuilder.create();

			previewPlayDialog.setTitle(R.string.labal_preview_play_title);

			// Also runs when the close button dismisses the dialog, so on that path the player is
			// interrupted twice before dismissed_previewplay_dialog is posted.
			previewPlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					LogPrintUtil.d(TAG, "onDismiss");
					DownloadMediaPlayer.getInstance().interrupt();

					Message message = Message.obtain(callback, R.id.dismissed_previewplay_dialog);
					message.sendToTarget();
				}
			});

			DownloadMediaPlayer.getInstance().startStreaming(context, callback, mp3Info.getDownloadUrl(),
			                         previewPlayProgressBar);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return previewPlayDialog;
	}

	/**
	 * Plays a file on disk. Unlike the streaming version, this method shows the dialog itself, and
	 * it tolerates a null callback when the dialog is dismissed.
	 */
	public Dialog startLocalSoundPreviewPlay(Context context, final Handler callback, final String filePath) {

		Dialog previewPlayDialog = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_sound_play_popup,
		                               null);

		SeekBar previewPlayProgressBar = (SeekBar) dialogView.findViewById(R.id.bell_preview_play_progressbar);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton(R.string.label_dialog_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DownloadMediaPlayer.getInstance().interrupt();
				dialog.dismiss();
			}
		});

		previewPlayDialog = dialogBuilder.create();

		previewPlayDialog.setTitle(R.string.labal_preview_play_title);

		previewPlayDialog.show();

		previewPlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				DownloadMediaPlayer.getInstance().interrupt();

				if(callback != null) {
					Message message = Message.obtain(callback, R.id.dismissed_previewplay_dialog);
					message.sendToTarget();
				}
			}
		});

		// Clears the player's interrupt flag, which an earlier dismiss may have left set, before
		// local playback starts.
		DownloadMediaPlayer.getInstance().setInterrupted(false);

		DownloadMediaPlayer.getInstance().startLocal(context, callback, filePath, previewPlayProgressBar);


		return previewPlayDialog;
	}

	/**
	 * Builds a LocalPreviewDialog on the no-button layout, shows it and checks its play toggle. On
	 * an exception the null or partly built dialog is still registered in
	 * LocalPreviewPlayDialogBuffer.
	 */
	public Dialog startLocalSoundPreviewPlay(Context context, final Handler callback, final MediaInfo mediaInfo) {


		LocalPreviewDialog previewPlayDialog = null;

		LogPrintUtil.d(TAG, "startLocalSoundPreviewPlay");

		try {
			int id = R.layout.dialog_prev_nobutton;
            previewPlayDialog = new LocalPreviewDialog(id, context, mediaInfo, null);

			previewPlayDialog.show();
			previewPlayDialog.getPlayButton().setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogPrintUtil.e(TAG, "e:" + e);
		}

		LocalPreviewPlayDialogBuffer.getInstance().setPreviewPlayDialog(previewPlayDialog);

		return previewPlayDialog;
	}


	/**
	 * Compares the local copy's length with the expected size. File.length gives 0 for a missing
	 * file, so a missing file with a positive expected size also sets isDown. A 3,000-byte file
	 * expected at 5,000 bytes sets isDown and records smallerSize = 3000.
	 */
	public Dialog startMp3Download(Context context, final Handler callback, final Mp3Info mp3Info) {

		Dialog previewPlayDialog = null;

		String mp3LocalPath = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new);
		String mp3FileFullPath = mp3LocalPath + "/" + mp3Info.getTitle() + ".mp3";

		//mp3 파일 존재 및 파일 사이즈 확인
		boolean isDown = false;
		int smallerSize = 0;

		File oldFile = new File(mp3FileFullPath);
		long fileSize = oldFile.length();

		if (fileSize < mp3Info.getFileSize()) {
			isDown = true;
		}

		if (oldFile.exists() && isDown) {
			//mp3 파일이 존재하지만 파일 용량이 부족한 경우
			smallerSize = (int) fileSize;

		} else {
			LogPrintUtil.d(TAG, "start download mp3 file : " + mp3FileFullPath);
		}

		return previewPlayDialog;
	}


	/**
	 * After an abort this must be set back to false, or every later query returns null.
	 */
	public void setInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }
}
