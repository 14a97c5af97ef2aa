/*
 * Shows a transparent, title-less popup that plays a media file from a local path through the
 * shared DownloadMediaPlayer singleton. The constructor inflates the given layout, then
 * bindUiEvent finds the views, fills in the two text lines and wires the listeners. Checking the
 * toggle starts local playback of the item's path and hands the player a seek bar the user cannot
 * drag. Unchecking the toggle or dismissing the dialog interrupts that shared player.
 */
package com.elrotec.android.bell365hybrid.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.media.MediaInfo;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/*
 * 로컬 음원 미리듣기 팝업
 */
public class LocalPreviewDialog extends Dialog {
    /**
     * 실행하는 액티비티를 기억하고 있는다.
     */
    private Context context = null;

    /**
     * UI 쓰레드로 메시지를 보낸다.
     */
    private Handler callback = null;

    /**
     * 음원 정보를 기억한다.
     */
    private MediaInfo mediaInfo = null;

    /**
     * 재생이 중단된 위치를 나타낸다.
     */
    private int curPosition = 0;

    /**
     * MP3 Full Path Name
     */
    private String mp3FileLocalFullPath = "";
    
    /**
     * MP3 미리듣기 Player Bar
     */
    private SeekBar previewPlayProgressBar = null;
    
    /**
     * View references found by bindUiEvent during construction; they are null only until the
     * constructor reaches that call.
     */
    private TextView titleTextView = null;
    private TextView singerTextView = null;
    private ImageView loadingImage = null;
    private ImageButton closeButton = null;
    private ToggleButton playButton = null;
    
    private static final String TAG = "[LocalPreviewDialog]";
    /**
     * 생성자
     * 
     * @param id                   레이아웃 리소스
     * @param context              Context
     * @param mediaInfo            음원 정보
     * @param callback             UI 쓰레드
     */

    public LocalPreviewDialog(int id, Context context, MediaInfo mediaInfo,
            Handler callback) {
        super(context, R.style.Bell365DownloadDialog);

        // Dialog title을 없앤다.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dialog를 투명하게 설정한다.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView comes after requestWindowFeature because a window rejects feature
        // requests once content is added; the layout passed as id must contain every view id
        // bindUiEvent looks up, or the later calls on those views throw.
        setContentView(id);
        
        LogPrintUtil.d(TAG, "DownloadMp3Popup()");

        this.context = context;
        this.mediaInfo = mediaInfo;
        this.callback = callback;
        // bindUiEvent runs last because the title text and the listeners read mediaInfo, context
        // and callback, which must already be assigned.
        bindUiEvent();
    }

    protected void onStart() {
        super.onStart();
    }

    private void bindUiEvent() {

    	this.titleTextView = (TextView) this.findViewById(R.id.contents_title_textview);
    	this.singerTextView = (TextView) this.findViewById(R.id.contents_singer_textview);
    	this.loadingImage = (ImageView) this.findViewById(R.id.player_loading);
    	
    	this.playButton = (ToggleButton) this.findViewById(R.id.player_dialog_button);
    	this.closeButton = (ImageButton) this.findViewById(R.id.button_close);

    	// Unlike PreviewDialog, which starts with the spinner showing and the toggle hidden, this
    	// dialog hides the loading image and shows the play toggle at once, so it can be played as
    	// soon as it opens.
    	this.loadingImage.setVisibility(View.GONE);
    	this.playButton.setVisibility(View.VISIBLE);
    	
        // 버퍼링 정보를 담아둔다.
    	previewPlayProgressBar = (SeekBar)this
                .findViewById(R.id.dialog_seekbar);
    	previewPlayProgressBar.setClickable(false);
    	// Returning true consumes every touch before the SeekBar handles it, so the user cannot
    	// move the thumb; its position is left to the player the bar is passed to.
    	previewPlayProgressBar.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});

    	this.titleTextView.setText(mediaInfo.getTitle());
    	// The second text line shows the item's added date, although the view id is the same
    	// singer id that PreviewDialog fills with a singer name.
    	this.singerTextView.setText(mediaInfo.getAddedDate());
    	
    	this.playButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {

    			if(isChecked){

    				LogPrintUtil.e(TAG,"DownloadMediaPlayer.getInstance().getMediaPlayer().isPlaying():"+DownloadMediaPlayer.getInstance().getMediaPlayer());

    				try {
    					// Clears the interrupted state on the shared player before each start,
    					// since both the toggle-off branch and onDismiss call interrupt() on that
    					// same instance.
    					DownloadMediaPlayer.getInstance().setInterrupted(false);
    					// A failure that startLocal throws turns the toggle back off.
    					DownloadMediaPlayer.getInstance().startLocal(context, callback, mediaInfo.getPath(), previewPlayProgressBar);

    				} catch (Exception e) {
    					buttonView.setChecked(false);
    				}
    			}else{
    				// This branch also runs when the catch above unchecks the button after a
    				// failed start; the null and isPlaying checks make it do nothing when no
    				// player exists or nothing is playing.
    				if(DownloadMediaPlayer.getInstance().getMediaPlayer() != null && DownloadMediaPlayer.getInstance().getMediaPlayer().isPlaying()){
    					DownloadMediaPlayer.getInstance().interrupt();
    				}
    			}
    		}

    	});
    	
        // 닫기 버튼 - 다이얼로그를 닫는다. 
    	this.closeButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			dismiss();
    		}
    	});

    	// Runs on every close path, whether the close button, the back key or a dismiss() call
    	// from elsewhere, so playback on the shared player does not outlive the dialog.
    	this.setOnDismissListener(new DialogInterface.OnDismissListener(){

    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			// 재생을 중단한다.
    			DownloadMediaPlayer.getInstance().interrupt();
    		}
        });

    }

    private String makeUserAgent(){
        return "Mozilla/5.0 (Linux; U; Android "+Build.VERSION.RELEASE+"; ko-kr; );"+Build.MODEL+";";
    }

	/**
	 * These accessors expose the views bound in bindUiEvent so outside code can update them; a
	 * setter only replaces the field reference and does not change the view shown in the layout.
	 */
	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public TextView getSingerTextView() {
		return singerTextView;
	}

	public void setSingerTextView(TextView singerTextView) {
		this.singerTextView = singerTextView;
	}

	public SeekBar getPreviewPlayProgressBar() {
		return previewPlayProgressBar;
	}

	public void setPreviewPlayProgressBar(SeekBar previewPlayProgressBar) {
		this.previewPlayProgressBar = previewPlayProgressBar;
	}


	public ToggleButton getPlayButton() {
		return playButton;
	}


	public void setPlayButton(ToggleButton playButton) {
		this.playButton = playButton;
	}


	public ImageView getLoadingImage() {
		return loadingImage;
	}


	public void setLoadingImage(ImageView loadingImage) {
		this.loadingImage = loadingImage;
	}
}
