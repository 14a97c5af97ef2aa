/*
 * A Handler that turns download and playback messages into UI changes on a preview dialog, and
 * that opens that dialog. The Handler constructor with no Looper binds it to the looper of the
 * thread that builds it. A received_mp3_full_path message with a PrevInfo checks the listen URL,
 * gets a dialog from Bell365PrevUtil (passing this handler), shows it and records it in
 * PreviewPlayDialogBuffer. The start, end, complete and failed messages then swap the dialog's
 * loading image and play button. Until that first message sets previewPlayDialog, those state
 * messages change nothing.
 */
package com.elrotec.android.bell365hybrid.content.handler;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.Bell365HybridMain;
import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.PrevInfo;
import com.elrotec.android.bell365hybrid.media.PlayerState;
import com.elrotec.android.bell365hybrid.media.mp3.Bell365PrevUtil;
import com.elrotec.android.bell365hybrid.ui.PreviewDialog;
import com.elrotec.android.bell365hybrid.ui.PreviewPlayDialogBuffer;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.util.HttpUtils;

public class PreviewDownloadHandler extends Handler {
	private static final String TAG="[PreviewDownloadHandler]";
	/**
	 * The dialog that the state messages update. It is set only by the received_mp3_full_path
	 * case, and while it is null every other case except move_preview_url skips its UI work.
	 */
	private PreviewDialog previewPlayDialog;
	private Bell365HybridMain context= null;

	public PreviewDownloadHandler(Bell365HybridMain context) {
		this.context  = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what carries either PlayerState constants or R.id resource ids, so the two sets of
		// values must stay distinct. Any other value is ignored.
		switch(msg.what) {
		case PlayerState.SONG_DOWNLOAD_START:
			LogPrintUtil.d(TAG, "previewDownloadHandler >> SONG_DOWNLOAD_START");
			
			if(previewPlayDialog != null){

				try {

					// RESTART makes each repeat of the loaded animation begin again from its first
					// frame instead of playing in reverse.
					final Animation rotateImage = AnimationUtils.loadAnimation(context, R.anim.animation_lodingprogress);
					rotateImage.setRepeatMode(Animation.RESTART);
					previewPlayDialog.getLoadingImage().startAnimation(rotateImage);

					previewPlayDialog.getLoadingImage().setVisibility(View.VISIBLE);
					previewPlayDialog.getPlayButton().setVisibility(View.GONE);

					LogPrintUtil.i(TAG, "다운로드 스타트");

				} catch (Exception e){
				}
			}
			break;
		case PlayerState.SONG_DOWNLOAD_END:
			LogPrintUtil.d(TAG, "previewDownloadHandler >> SONG_DOWNLOAD_END");
			
			if(previewPlayDialog != null){
				try {
					// Starting this zero-duration translate replaces the running rotation, and
					// fillAfter keeps the image shifted down by its own height. For example, a 48
					// px tall image is moved 48 px at once.
					TranslateAnimation animate = new TranslateAnimation(0,0,0,previewPlayDialog.getLoadingImage().getHeight());
					animate.setDuration(0);
					animate.setFillAfter(true); 
					previewPlayDialog.getLoadingImage().startAnimation(animate);

					previewPlayDialog.getLoadingImage().setVisibility(View.GONE); 
					previewPlayDialog.getPlayButton().setVisibility(View.VISIBLE);

					// 재생 버튼이 클릭 상태가 아니면 클릭 상태로 변경
					if(!previewPlayDialog.getPlayButton().isChecked()) {
						previewPlayDialog.getPlayButton().setChecked(true);
					} 

					LogPrintUtil.i(TAG, "다운로드 end");
				} catch (Exception e){
					LogPrintUtil.e(TAG, "e:" + e);
				}

			}
			break;
			
		case PlayerState.SONG_PLAY_COMPLETE: //플레이 completed
			LogPrintUtil.d(TAG, "previewDownloadHandler >> SONG_PLAY_COMPLETE");
			LogPrintUtil.i(TAG, "플레이 complete");
			
			if(previewPlayDialog != null){
				try {
					// Same reset as at download end, except that the button is left unchecked
					// because playback has finished.
					TranslateAnimation animate = new TranslateAnimation(0,0,0,previewPlayDialog.getLoadingImage().getHeight());
					animate.setDuration(0);
					animate.setFillAfter(true); 
					previewPlayDialog.getLoadingImage().startAnimation(animate);

					previewPlayDialog.getLoadingImage().setVisibility(View.GONE); 
					previewPlayDialog.getPlayButton().setVisibility(View.VISIBLE);
					// 재생 완료 됐기 때문에 false
					previewPlayDialog.getPlayButton().setChecked(false); 
					
				} catch (Exception e){
				}
			}

			break;

		case R.id.received_failed:
			LogPrintUtil.d(TAG, "previewDownloadHandler >> received_failed");
			
			if(previewPlayDialog != null){
				try {
					// A failed receive resets the dialog exactly as a finished playback does.
					TranslateAnimation animate = new TranslateAnimation(0,0,0,previewPlayDialog.getLoadingImage().getHeight());
					animate.setDuration(0);
					animate.setFillAfter(true); 
					previewPlayDialog.getLoadingImage().startAnimation(animate);

					previewPlayDialog.getLoadingImage().setVisibility(View.GONE); 
					previewPlayDialog.getPlayButton().setVisibility(View.VISIBLE);

					previewPlayDialog.getPlayButton().setChecked(false); 
				} catch (Exception e){
				}
			}
			break;
			
		case R.id.received_mp3_full_path:
			// 소리 미리 듣기 호출
			LogPrintUtil.d(TAG, "previewDownloadHandler >> received_mp3_full_path");
			// msg.obj must be a PrevInfo. Another type throws ClassCastException, and null throws
			// NullPointerException at getListenURL.
			PrevInfo soundInfo = (PrevInfo)msg.obj;
			if(HttpUtils.exists(soundInfo.getListenURL())) { 
				// The returned dialog replaces any earlier one as the target of later state
				// messages, even when it is null.
				previewPlayDialog = Bell365PrevUtil.getInstance().startSoundPreviewPlay(context, this, soundInfo);
				 
				// Records the same dialog, which may be null, in the shared buffer so that other
				// code can reach it.
				PreviewPlayDialogBuffer.getInstance().setPreviewPlayDialog(previewPlayDialog);
				 
				if(previewPlayDialog != null){ 
					previewPlayDialog.show();
					// 재생 클릭된 상태로 변경
					previewPlayDialog.getPlayButton().setChecked(true);
				}
				
			} else {
				// When the URL check fails, only the toast appears and previewPlayDialog keeps its
				// previous value.
				Toast.makeText(context, R.string.message_not_found_url, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.move_preview_url:
			// 소리 미리 듣기 호출시 webview 브라우저로 해당 URL 로딩
			LogPrintUtil.d(TAG, "previewDownloadHandler >> R.id.move_preview_url");
			// msg.obj must be a String. The main activity loads it into its webview.
			String url = (String) msg.obj;
			context.webviewLoadUrl(url);
			break;
			
		}
	}
}
