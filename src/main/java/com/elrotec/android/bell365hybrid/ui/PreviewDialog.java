/*
 * Shows a transparent, title-less preview popup for a PrevInfo item, streaming its listen URL
 * through the shared DownloadMediaPlayer singleton and reporting back through the caller's
 * Handler. The constructor inflates the layout and calls bindUiEvent, which starts a spinning
 * loading image, hides the play toggle and, when the popup type is "Y", loads the album image with
 * AQuery and wires the bell, ring and mp3 buttons. Those buttons post move_preview_url with a
 * target URL and close the dialog. Closing by any path interrupts playback and posts
 * dismissed_previewplay_dialog, and the toggle posts the same message when it pauses running
 * audio.
 */
package com.elrotec.android.bell365hybrid.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elrotec.android.bell365hybrid.Bell365HybridMain;
import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.PrevInfo;
import com.elrotec.android.bell365hybrid.media.DownloadMediaPlayer;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/*
 * 미리듣기 팝업
 */
public class PreviewDialog extends Dialog {
    /**
     * 실행하는 액티비티를 기억하고 있는다.
     */
    private Bell365HybridMain context = null;

    /**
     * UI 쓰레드로 메시지를 보낸다.
     */
    private Handler callback = null;

    /**
     * 미리듣기 정보를 기억한다.
     */
    private PrevInfo prevInfo = null;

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
     * View references filled by bindUiEvent; albumImage and the three action buttons stay null
     * unless the popup type is "Y".
     */
    private TextView titleTextView = null;
    private TextView singerTextView = null;
    private ImageView albumImage = null;
    private ImageView loadingImage = null;
    private ImageButton closeButton = null;
    private ToggleButton playButton = null;
    private ImageButton bellButton = null;
    private ImageButton ringButton = null;
    private ImageButton mp3Button = null;
    
    private AQuery ajaxQuery;
    private boolean downloadFlag = false;
    private boolean isFake = false;
    
    private static final String TAG = "[PreviewMp3Popup]";
    /**
     * 생성자
     * 
     * @param id                   레이아웃 리소스
     * @param context              Context
     * @param prevInfo             미리듣기 정보
     * @param callback             UI 쓰레드
     */
    public PreviewDialog(int id, Bell365HybridMain context, PrevInfo prevInfo,
            Handler callback) {
        super(context, R.style.Bell365DownloadDialog);

        // Dialog title을 없앤다.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dialog를 투명하게 설정한다.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set after requestWindowFeature because a window rejects feature requests
        // once content is added; it must contain every id bindUiEvent looks up.
        setContentView(id);
        
        LogPrintUtil.d(TAG, "DownloadMp3Popup()");

        this.context = context;
        this.prevInfo = prevInfo;
        this.callback = callback;
        // Called last because bindUiEvent reads prevInfo immediately and its listeners use context
        // and callback.
        bindUiEvent();
    }

    protected void onStart() {
        super.onStart();
    }

    private void bindUiEvent() {

    	// The AQuery instance is bound to the owning activity and is used only for the album image
    	// request below.
    	this.ajaxQuery = new AQuery(context);
    	this.titleTextView = (TextView) this.findViewById(R.id.contents_title_textview);
    	this.singerTextView = (TextView) this.findViewById(R.id.contents_singer_textview);
    	this.loadingImage = (ImageView) this.findViewById(R.id.player_loading);

    	Animation rotateImage = AnimationUtils.loadAnimation(this.context, R.anim.animation_lodingprogress);
    	// RESTART makes each cycle of the rotation begin again from its start instead of
    	// reversing; how often it repeats comes from the animation resource.
    	rotateImage.setRepeatMode(Animation.RESTART);
    	this.loadingImage.startAnimation(rotateImage);

    	
    	this.playButton = (ToggleButton) this.findViewById(R.id.player_dialog_button);
    	this.closeButton = (ImageButton) this.findViewById(R.id.button_close);

    	// The dialog opens with the spinner showing and the toggle hidden, and nothing in this
    	// class reverses that; getLoadingImage and getPlayButton expose both views so other code
    	// can swap them.
    	this.loadingImage.setVisibility(View.VISIBLE);
    	this.playButton.setVisibility(View.GONE);
    	
    	// 앨범자켓이 있다면 버튼도 있을 것이다.
    	if(this.prevInfo.getPopupType().equalsIgnoreCase("Y")){
    		// Only a popup type of "Y", in any letter case, looks up the album view and action
    		// buttons; for other values they stay null, so each later use sits behind the same
    		// check. A null popup type or a null prevInfo throws here.
    		this.albumImage = (ImageView) this.findViewById(R.id.album_image);
    		this.bellButton = (ImageButton) this.findViewById(R.id.button_bell);
    		this.ringButton = (ImageButton) this.findViewById(R.id.button_ring);
    		this.mp3Button = (ImageButton) this.findViewById(R.id.button_mp3);

    		/**
    		 *  앨범자켓 표시
    		 */
    		try{
    			// Overriding callback replaces the default handling, so the loaded bitmap is put
    			// into the view by hand and each result is logged.
    			BitmapAjaxCallback cb = new BitmapAjaxCallback(){
    				@Override
    				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
    					LogPrintUtil.d(TAG, "BitmapAjaxCallback url Result : "+url);
    					LogPrintUtil.d(TAG, "BitmapAjaxCallback iv Result : "+iv);
    					LogPrintUtil.d(TAG, "BitmapAjaxCallback iv bm : "+bm);
    					LogPrintUtil.d(TAG, "BitmapAjaxCallback status Result : "+status);
    					iv.setImageBitmap(bm);
    				}
    			};
    			// Sends a browser-style User-Agent with the image request; see makeUserAgent for
    			// its format.
    			String addUserAgent = makeUserAgent();
    			cb.header("User-Agent", addUserAgent);

    			// Loads the image URL into albumImage with memory caching on, file caching off, no
    			// target width and no fallback image. Any exception is swallowed, leaving the
    			// album view as the layout drew it while the rest of setup continues.
    			ajaxQuery.id(albumImage).image(this.prevInfo.getImage(), true, false, 0, 0, cb);
    		}catch(Exception e){
    		}

    	}

        // 버퍼링 정보를 담아둔다.
    	previewPlayProgressBar = (SeekBar)this
                .findViewById(R.id.dialog_seekbar);
    	previewPlayProgressBar.setClickable(false);
    	// Returning true consumes every touch, so the user cannot drag the thumb; the bar is only
    	// moved through the player it is passed to.
    	previewPlayProgressBar.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});

    	// Fills the title from getTitle2 and the second line from the singer.
    	this.titleTextView.setText(prevInfo.getTitle2());
    	this.singerTextView.setText(prevInfo.getSinger());
    	
		// 컨텐츠만의 재생 버튼을 제어하기 위해서 ToggleButton Listener를 등록한다. 			
    		this.playButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){

    			@Override
    			public void onCheckedChanged(CompoundButton buttonView,
    					boolean isChecked) {

    				if(isChecked){

    					LogPrintUtil.e(TAG,"DownloadMediaPlayer.getInstance().getMediaPlayer().isPlaying():"+DownloadMediaPlayer.getInstance().getMediaPlayer());

    					try {
    						// Streams from the listen URL; an exception turns the toggle back off.
    						DownloadMediaPlayer.getInstance().startStreaming(context, callback, prevInfo.getListenURL(),getPreviewPlayProgressBar());

    					} catch (Exception e) {
    						// Unchecking re-enters this listener through the else branch, where
    						// interrupt and the dismissed message happen only if the player
    						// reports that it is playing; a null player throws there and is
    						// caught.
    						buttonView.setChecked(false);
    					}
    				}else{

    					try{
    						// Pausing running audio posts dismissed_previewplay_dialog, the same
    						// message onDismiss posts, so the handler can get it twice when the
    						// user pauses and then closes the dialog.
    						if(DownloadMediaPlayer.getInstance().getMediaPlayer().isPlaying()){
    							DownloadMediaPlayer.getInstance().interrupt();
    							Message message = Message.obtain(callback, R.id.dismissed_previewplay_dialog);
    							message.sendToTarget();
    						}
    					} catch (Exception e2) {
    					}

    				}
    			}

    		});
    	
		// 벨/링 버튼 활성/비활성처리
		// 벨/링 기능이 꺼져있는경우	      
		if(prevInfo.getPopupType().equalsIgnoreCase("Y")){
			// Each of the three stat flags enables its button only when it equals "Y" in any case;
			// any other value leaves the button without a listener, unclickable and with an
			// inactive background. A null flag throws.
			if(prevInfo.getBellstat().equalsIgnoreCase("Y")){
				    // 벨버튼 클릭 - 벨 페이지로 이동한다.
			        this.bellButton.setOnClickListener(new View.OnClickListener() {
			        	public void onClick(View v) {
			                // The URL message is sent before dismiss(), and dismiss then posts
			                // dismissed_previewplay_dialog to the same handler, so the handler
			                // sees move_preview_url first and the dismissed message second.
			                Message msg = callback.obtainMessage(
			                        R.id.move_preview_url);
			                msg.obj = prevInfo.getBellURL();
			                msg.sendToTarget();		                
			        		dismiss();
			        	}
			        });
				} else {
					// No click listener is attached on this path, and setClickable(false) keeps
					// the button from reacting to taps.
					bellButton.setClickable(false);
					bellButton.setBackgroundResource(R.drawable.btn_bell_inactive);
				}
		   	
		   		//벨/링 기능이 꺼져있는경우	     
		    	if(prevInfo.getRingstat().equalsIgnoreCase("Y")){
		    	    // 링버튼 클릭 - 링 페이지로 이동한다.
			        this.ringButton.setOnClickListener(new View.OnClickListener() {
			        	// Same pattern as the bell button, sending the ring URL and then closing.
			        	public void onClick(View v) {
			                Message msg = callback.obtainMessage(
			                        R.id.move_preview_url);
			                msg.obj = prevInfo.getRingURL();
			                msg.sendToTarget();
			        		dismiss();
			        	}
			        });
		    	} else {
		      		ringButton.setClickable(false);
		      		ringButton.setBackgroundResource(R.drawable.btn_colorring_inactive);
		    	}

		    	if(prevInfo.getMp3stat().equalsIgnoreCase("Y")){
		    	    // mp3버튼 클릭 - mp3 페이지로 이동한다.
			        this.mp3Button.setOnClickListener(new View.OnClickListener() {
			        	// Same pattern, sending the mp3 URL and then closing.
			        	public void onClick(View v) {
			                Message msg = callback.obtainMessage(
			                        R.id.move_preview_url);
			                msg.obj = prevInfo.getMp3URL();
			                msg.sendToTarget();
			                dismiss();
			        	}
			        });
		    	} else {
		      		mp3Button.setClickable(false);
		      		mp3Button.setBackgroundResource(R.drawable.btn_mp3_inactive);
		    	}
      }

        // 닫기 버튼 - 다이얼로그를 닫는다. 
    	this.closeButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			dismiss();
    		}
    	});

    	this.setOnDismissListener(new DialogInterface.OnDismissListener(){

    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			// 재생을 중단하고 닫혔음을 알린다.
    			try{
    				// Runs on every close path, including the three action buttons and the close
    				// button, so the shared player never keeps streaming after the dialog is gone;
    				// any failure here is swallowed.
    				DownloadMediaPlayer.getInstance().interrupt();
    				Message message = Message.obtain(callback, R.id.dismissed_previewplay_dialog);
    				message.sendToTarget();
    			} catch (Exception e) {
    			}
    		}
        });

    }

    /**
     * Builds the header from the Android release and device model; for release 4.4 and model X it
     * yields "Mozilla/5.0 (Linux; U; Android 4.4; ko-kr; );X;".
     */
    private String makeUserAgent(){
        return "Mozilla/5.0 (Linux; U; Android "+Build.VERSION.RELEASE+"; ko-kr; );"+Build.MODEL+";";
    }

	/**
	 * These accessors expose the views bound in bindUiEvent; a setter only replaces the field
	 * reference and does not change the view shown in the layout.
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

	public boolean isFake() {
		return isFake;
	}

	public void setFake(boolean isFake) {
		this.isFake = isFake;
	}
}
