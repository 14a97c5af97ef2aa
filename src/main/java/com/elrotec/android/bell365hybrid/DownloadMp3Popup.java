/*
 * Shows a dialog that downloads one MP3 over HTTP into a local file named after the track title.
 * If a shorter partial file already exists, the download resumes from its end with a Range
 * request. The constructor measures any existing file, picks a starting state, builds the UI, and
 * then either starts the download thread or reports completion at once. A background thread
 * streams chunks into the file and posts progress and results to the UI thread through
 * networkHandler, while the shared downloadFlag lets the stop, close and back-key actions end the
 * loop after its current chunk. On success the updated Mp3Info goes to the caller's Handler and
 * the dialog closes three seconds later.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.data.Mp3Info;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.media.mp3.CurrentDownloadMp3State;
import com.elrotec.android.bell365hybrid.media.mp3.DownloadMp3InitState;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.ui.DefaultProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The two implemented interfaces supply the state constants (DOWNLOAD_NEW_START, DOWNLOAD_RESUME,
 * DOWNLOADING and the rest) that are used below without qualification.
 */
public class DownloadMp3Popup extends Dialog implements DownloadMp3InitState, CurrentDownloadMp3State {
	
	private static final String TAG = "[DownloadMp3Popup]";
	
	private Bell365HybridMain context = null;
	private Handler callback = null;
	private Mp3Info mp3Info = null;
	private int curPosition = 0;
	private String mp3FileLocalFullPath = "";
	private ProgressBar downloadProgressBar = null;
	private TextView downloadSizeTextView = null;
	private TextView downloadPercentTextView = null;
	private TextView downloadStateTextView = null;
	private ImageButton downloadButton = null;
	private ImageButton downloadStopButton = null;
	
	/**
	 * These streams are fields so the download thread's finally block can close whatever it
	 * opened; each download start reassigns them.
	 */
	FileOutputStream fos = null;  
    BufferedInputStream bis = null;
    private int downloadInitState = DOWNLOAD_NEW_START;
    private int downloadingState = NO_DOWNLOADING;
    /**
     * For a ranged request this is only the remaining length, e.g. 1000 of 5000 bytes on disk
     * gives 4000, and it is -1 when the server sends no length.
     */
    private int totalBytes = 0; 
    /**
     * Counts bytes in the file, starting at the resume offset; the download thread writes it and
     * the posted UI runnables read it.
     */
    private int downloadBytes = 0;
    byte[] buffer = new byte[2048];
    /**
     * Set true when a download thread starts and cleared by stop, close, back or a failure; the
     * read loop checks it after each chunk.
     */
    private boolean downloadFlag = false;
	
	public DownloadMp3Popup(Bell365HybridMain context, Mp3Info mp3Info, Handler callback) {
		super(context, R.style.Bell365DownloadDialog); // Dialog로부터 상속받은 생성자로...
		LogPrintUtil.d(TAG, "DownloadMp3Popup()");
		
		this.context = context;
		this.mp3Info = mp3Info;
		this.callback = callback;

		setTitle(R.string.label_mp3_download_dialog_title);
		setContentView(R.layout.dialog_mp3_download_popup);
		
		String mp3LocalPath = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new); // MP3 저장→새로 저장되는 형태
		// The file name depends only on the title, so reopening the same track finds the same
		// file, which is what makes resuming possible.
		mp3FileLocalFullPath = mp3LocalPath + "/" 
								+ toFileName(mp3Info.getTitle())
								+ ".mp3";
		
		LogPrintUtil.d(TAG, "isMoreDownloadMp3 : " + isAppendMp3File(mp3FileLocalFullPath, mp3Info.getFileSize()));
		LogPrintUtil.d(TAG, "local file size : " + getDownloadStartPosition(mp3FileLocalFullPath));
		LogPrintUtil.d(TAG, "download mp3 size : " + mp3Info.getFileSize());
		
		File mp3File = new File(mp3FileLocalFullPath);
		// This must run before bindUiEvent, whose switch chooses the status message and buttons
		// from downloadInitState.
		setDownloadState(mp3Info, mp3File);
		
		bindUiEvent();
		
		// 다운로드 처리.
		if(downloadInitState == DOWNLOAD_NEW_START || downloadInitState == DOWNLOAD_RESUME || downloadInitState == DOWNLOAD_FILESIZE_ERROR) { // 1. 다운로드 중이거나, 2.다운로드 시작 상태, 3. 다운로드 에러 상태.
			// mp3 다운로드 시작.
			showStopButton();
			// Every state except DOWNLOAD_COMPLETE starts downloading at once; for DOWNLOAD_RESUME
			// the showStopButton call above replaces the download button that bindUiEvent had
			// shown.
			startMp3Download();
		} else { 
			// 다운로드 완료 상태.
			downloadSuccessProcess();
		}

	}
	
	/**
	 * String.valueOf turns a null title into "null" instead of throwing, and only the platform
	 * separator is replaced, e.g. "A/B" becomes "A_B".
	 */
	private static String toFileName(String title) {
		return String.valueOf(title).replace(File.separatorChar, '_');
	}
	
	/**
	 * File.length() is 0 for a missing file, so with an expected size of 5000 a missing or empty
	 * file gives DOWNLOAD_NEW_START, 1000 gives DOWNLOAD_RESUME, 5000 gives DOWNLOAD_COMPLETE and
	 * 6000 gives DOWNLOAD_FILESIZE_ERROR, which later rewrites the file from the start.
	 */
	private void setDownloadState(final Mp3Info mp3Info, final File mp3File) {
		// 다운로드 시작시 파일이 있는 경우에 파일 여부 판단.
		// 1. 다운로드 이어 받기 상태.
		if(mp3File.length() > 0 && mp3File.length() < mp3Info.getFileSize()) {
			downloadInitState = DOWNLOAD_RESUME;
		}
		// 2.다운로드 완료 상태.
		else if(mp3File.length() == mp3Info.getFileSize()) {
			downloadInitState = DOWNLOAD_COMPLETE;
		}
		// 3. 다운로드 에러 상태.
		else if (mp3File.length() > mp3Info.getFileSize()) {
			downloadInitState = DOWNLOAD_FILESIZE_ERROR;
		}
		// 4. 다운로드 시작 상태.
		else {
			downloadInitState = DOWNLOAD_NEW_START;
		}
		LogPrintUtil.d(TAG, "initDownloadStat : " + downloadInitState);
	}
	
	/**
	 * 파일 사이즈 정보로 이어 받기 여부 판단.
	 * @param mp3FileLocalFullPath
	 * @param fileSize
	 * @return
	 */
	private boolean isAppendMp3File(String mp3FileLocalFullPath, int fileSize) {
		boolean isAppendMp3File = false;
		
		File mp3File = new File(mp3FileLocalFullPath);
		// A missing file counts as shorter too, e.g. 0 < 5000 returns true.
		if(mp3File.length() < fileSize) { // 로컬 파일 사이즈가 다운로드 파일의 사이즈가 적다면 다운로드 이어 받기.
			isAppendMp3File = true;
		}
		
		return isAppendMp3File;
	}
	
	/**
	 * 다운로드 포지션 파악.
	 * @param mp3FileLocalFullPath
	 * @return
	 */
	private long getDownloadStartPosition(String mp3FileLocalFullPath) {
		long startPosition = 0;
		
		File mp3File = new File(mp3FileLocalFullPath);
		if(mp3File.exists()) {
			// A missing file stays at 0, so the UI starts empty and no Range header is sent.
			startPosition = mp3File.length();
		}
		
		return startPosition;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Closes the shared DefaultProgressDialog instance as soon as this dialog starts showing.
		DefaultProgressDialog.getInstance().closeDialog();
	}
	
	private void bindUiEvent() {
		TextView titleTextView = (TextView)findViewById(R.id.mp3_title);
		titleTextView.setText(mp3Info.getTitle());
		
		downloadProgressBar = (ProgressBar)findViewById(R.id.mp3_download_progressbar);
		downloadProgressBar.setProgress(curPosition);
		downloadProgressBar.setMax(mp3Info.getFileSize()); // 전체 다운로드 사이즈
		
		// 다운로드 시작 포인터를 파일 사이즈로 세팅하자.
		downloadProgressBar.setProgress((int)getDownloadStartPosition(mp3FileLocalFullPath));
		
		downloadSizeTextView = (TextView)findViewById(R.id.mp3_download_size);
		downloadSizeTextView.setText(getDownloadStartPosition(mp3FileLocalFullPath) + "/" + mp3Info.getFileSize());
		
		downloadPercentTextView = (TextView)findViewById(R.id.mp3_download_percent);
		// The double division keeps the fraction before truncation, e.g. 2499 of 5000 gives 49.98
		// and shows 49%.
		int curDownloadPercent = (int)(100 * ((double)getDownloadStartPosition(mp3FileLocalFullPath) / mp3Info.getFileSize()));
		downloadPercentTextView.setText(curDownloadPercent + "%");
		
		downloadStateTextView = (TextView)findViewById(R.id.mp3_download_state_message);
		
		downloadButton = (ImageButton)findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setClickable(false); 
				downloadFlag = true;
				showStopButton();
				
				File mp3File = new File(mp3FileLocalFullPath);
				// The state is recomputed from the file on disk because the file has grown since
				// construction, so a restart after stop resumes in append mode from its current
				// length.
				setDownloadState(mp3Info, mp3File);
				
				// 다운로드 시작.
				startMp3Download();
				
				// 버튼 클릭 1초 후 가능
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 1000);
			}
		});
		
		downloadStopButton = (ImageButton)findViewById(R.id.btn_download_stop);
		downloadStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setClickable(false); 
				// Only clears the flag; the running thread stops after its current chunk and then
				// shows the download button again, so no second thread can start while a read is
				// still blocked.
				downloadFlag = false;
				
				// Hiding both buttons leaves nothing to tap until the ending thread posts
				// showDownloadButton.
				hideDownloadNStopButton();
				// 버튼 클릭 1초 후 가능
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 1000);
			}
		});

		// Closing clears the flag before dismissing, so the thread ends after its current chunk
		// instead of running on behind the closed dialog.
		ImageButton closeButton = (ImageButton)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 다운로드 중지.
				downloadFlag = false;
				// popup 닫기.
				dismiss();
			}
		});
			
		// The stop button shown for new or oversized files matches the download the constructor
		// starts right after this method returns.
		switch(downloadInitState) {
			case DOWNLOAD_NEW_START:
			case DOWNLOAD_FILESIZE_ERROR:
				downloadStateTextView.setText(R.string.message_mp3_download_start);
				showStopButton();
				break;
			case DOWNLOAD_COMPLETE:
				downloadStateTextView.setText(R.string.message_mp3_download_success);
				hideDownloadNStopButton();
				break;
			case DOWNLOAD_RESUME:
				downloadStateTextView.setText(R.string.message_mp3_resume_downloading);
				showDownloadButton();
				break;
		}
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}	        
	    });
	}
	
	//다운로드 스탑 버튼 show
	private void showStopButton() {
		// Each of these helpers sets downloadingState together with button visibility, so that
		// field follows the buttons rather than the thread.
		downloadingState = DOWNLOADING;
		downloadButton.setVisibility(View.GONE);
		downloadStopButton.setVisibility(View.VISIBLE);
	}

	//다운로드, 다운로드 스탑 버튼 hide
	private void hideDownloadNStopButton() {
		downloadingState = NO_DOWNLOADING;
		// 모두 hide
		downloadButton.setVisibility(View.GONE);
		downloadStopButton.setVisibility(View.GONE);
	}

	//다운로드 이미지 버튼 show
	private void showDownloadButton() {
		downloadingState = NO_DOWNLOADING;
		downloadStopButton.setVisibility(View.GONE);
		downloadButton.setVisibility(View.VISIBLE);
    }
	
	
	private void startMp3Download() {	
		LogPrintUtil.d(TAG, "startMp3Download : " + mp3FileLocalFullPath);
		final File file = new File(mp3FileLocalFullPath);
		
		// Creating the file up front means file.length() and append mode act on a real file even
		// for a first download.
		if(file.exists() == false) {  // 파일 생성.
			try {  
				LogPrintUtil.d(TAG, "file create new");
	           file.createNewFile();
		    } catch (Exception e) {  
		        e.printStackTrace(); 
		        LogPrintUtil.d(TAG, "file create error : " + e.getMessage());
		    } 
		}
		
		// Setting the flag before the thread starts means a stop tapped immediately afterwards is
		// not overwritten by the thread.
		downloadFlag = true;
		new Thread(new Runnable() {
			long currentLength = 0;

			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL(mp3Info.getDownloadUrl());
					urlConnection = (HttpURLConnection) url.openConnection();
					LogPrintUtil.d(TAG, "run() download url : " + mp3Info.getDownloadUrl());
				} catch (IOException e1) { 
					downloadFlag = false;
					networkHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.message_mp3_download_fail, Toast.LENGTH_SHORT).show();
							dismiss();
						}
					});
					return;
				}
				// 다운로드 시작 위치 설정.
				currentLength = 0;
				
				// The state is read when the thread runs; a resume over a 1000-byte file sets
				// currentLength to 1000 and sends "bytes=1000-".
				switch(downloadInitState) {
				case DOWNLOAD_NEW_START :
				case DOWNLOAD_FILESIZE_ERROR :
					currentLength = 0;
					break;
				case DOWNLOAD_RESUME :
					currentLength = file.length();
					break;
				case DOWNLOAD_COMPLETE :
					return;
				} 
				LogPrintUtil.d(TAG, "current start length : " + currentLength);
				if(currentLength > 0) {
					urlConnection.setRequestProperty("Range", "bytes=" + currentLength + "-");
					LogPrintUtil.d(TAG, "Range : " + currentLength + "-");
				}
				
				// getContentLength connects, so the Range header has to be set before this call;
				// HttpURLConnection rejects request properties after connecting.
				totalBytes = urlConnection.getContentLength(); // bytes로 파일 사이즈 가져오기.
				LogPrintUtil.d(TAG, "content length : " + totalBytes);
				
				try {
					// 다운로드 중단시 재다운로드를 대비에 처리.						
					switch(downloadInitState) {
					case DOWNLOAD_NEW_START :
					case DOWNLOAD_FILESIZE_ERROR :
						// Overwrite mode also discards an oversized file from
						// DOWNLOAD_FILESIZE_ERROR, so it is downloaded again from byte 0.
						fos = new FileOutputStream(file, false); // false : overwrite mode
						break;
					case DOWNLOAD_RESUME :
						fos = new FileOutputStream(file, true); // true : append mode
						break;
					case DOWNLOAD_COMPLETE :
						return;
					}
                    
                    // getInputStream throws IOException for error responses such as 404, which
                    // lands in the catch below.
                    bis = new BufferedInputStream(urlConnection.getInputStream());
                    // A server that ignores the Range header answers 200 with the whole file, which
                    // replaces the partial file instead of being appended to it.
                    if(currentLength > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    	fos.close();
                    	fos = new FileOutputStream(file, false);
                    	currentLength = 0;
                    }
                    downloadingState = DOWNLOADING;
                    // Starting from the offset keeps progress relative to the whole file, e.g.
                    // 1000 on disk plus a first 2048-byte chunk shows 3048.
                    downloadBytes = (int)currentLength;

                    do {
                    	int readCount = bis.read(buffer);
                        if( readCount == -1 ){
                            // A stream that ends short of the expected size is a broken transfer.
                            if( downloadBytes < mp3Info.getFileSize() ){
                                // This exception is caught just below, so the failure toast
                                // appears and the dialog closes while the partial file stays on
                                // disk for a later resume.
                                throw new IOException("stream ended at " + downloadBytes + " of " + mp3Info.getFileSize());
                            }
                            break;
                        }
                        fos.write(buffer, 0, readCount);
                        
                        // 다운로드 중간중간 파일 내용 체크 및 화면 반영.
                        downloadBytes = downloadBytes + readCount;
                        // The runnable reads downloadBytes when it runs, not when it was posted,
                        // so it may show a later total; views are only touched on the handler's
                        // thread.
                        networkHandler.post(new Runnable() {
							@Override
							public void run() {
								downloadProgressBar.setProgress(downloadBytes);								
								// Percent comes from the bar's progress over the expected size,
								// e.g. 3048 of 5000 shows 60%.
								int curDownloadPercent = (int)(100 * ((double)downloadProgressBar.getProgress() / (double)mp3Info.getFileSize()));
								downloadPercentTextView.setText(curDownloadPercent + "%");
								downloadSizeTextView.setText(downloadBytes + "/" + mp3Info.getFileSize());
							}
                        });
                        LogPrintUtil.d(TAG, "download bytes : " + downloadBytes);
                    } while( downloadFlag );
                    
                } catch (IOException e) { 
                    // Because the flag ends up false, the code after finally also posts the stop
                    // toast and showDownloadButton behind this failure toast and dismiss.
                    downloadFlag = false;
                    networkHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.message_mp3_download_fail, Toast.LENGTH_SHORT).show();
							dismiss();
						}
                    });
                } finally {
                    // Both streams are closed here whether the loop ended normally, was stopped,
                    // or failed.
                    if( bis != null ){
                        try { bis.close(); } catch ( IOException  e ){ e.printStackTrace();}
                    }
                    if( fos != null ){
                        try { fos.close(); } catch ( IOException  e ){ e.printStackTrace();}
                    }
                    LogPrintUtil.d(TAG, "file size : " + file.length()); 
                }
                
                // A false flag here means the user stopped or closed the dialog, or a failure set
                // it. A true flag means the stream reached its end at the expected size and the
                // download is reported as complete.
                if(downloadFlag == false) {
                	networkHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.message_mp3_download_stop, Toast.LENGTH_SHORT).show();
							showDownloadButton();
						}
                    });
                } else {
                	networkHandler.post(new Runnable() {
						@Override
						public void run() {
							// The state is set on the UI thread before downloadSuccessProcess
							// reports the saved path to the caller.
							downloadInitState = DOWNLOAD_COMPLETE;
							downloadStateTextView.setText(R.string.message_mp3_download_success);
							hideDownloadNStopButton();
							downloadSuccessProcess();
						}
                    });                	
                }
			}
		}).start();
	}
	
	/**
	 * Runs either from the constructor when the file is already complete or from a runnable posted
	 * by the download thread; in both cases new Handler() binds to the thread it runs on, and the
	 * caller gets a message whose what is received_succeeded and whose obj is the updated Mp3Info.
	 */
	private void downloadSuccessProcess() {
		mp3Info.setSavedFilePath(mp3FileLocalFullPath);
		
		// 목록에 적용시켜 주기 위해 핸들러 실행.
		Message downloadCompleteMessage = callback.obtainMessage(R.id.received_succeeded);
		downloadCompleteMessage.obj = mp3Info;
		downloadCompleteMessage.sendToTarget();
		
		// 팝업 닫기.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 3000);  // 3초 후에.
	}
	
	/**
	 * Created while the dialog is being constructed, so its looper is the constructing thread's;
	 * the download thread uses it only through post, to run view updates there.
	 */
	Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key ACTION_DOWN is consumed: it clears the flag so the download stops, and
		// returning true keeps back from closing the dialog, while other keys fall through to
		// Dialog.
		int action = event.getAction();
		switch (action) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				downloadFlag = false;	
				return true;
			}
		}
		 return super.onKeyDown(keyCode, event);
	}		
}
