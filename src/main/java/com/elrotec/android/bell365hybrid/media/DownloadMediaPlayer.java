/*
 * Downloads an audio file on a background thread and plays it with a MediaPlayer, reporting each
 * stage to a caller's Handler as Message codes (the PlayerState values, or R.id.received_failed on
 * failure). A single shared instance holds the state: the current player, the file being
 * downloaded, a volatile interrupt flag and a counter for numbered playback copies. The context
 * and callback handler must be set through one of the overloads taking them before any download
 * starts. After a download finishes, work moves to the main handler: the file is copied to a
 * numbered cache file and played, while a self-rescheduling task updates the seek bar and time
 * text every second.
 */
package com.elrotec.android.bell365hybrid.media;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.ui.DialogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadMediaPlayer {
	private static final String TAG = "[DownloadMediaPlayer]";

	/**
	 * Created eagerly when the class is initialised, so the Handler field below is bound to the
	 * Looper of the thread that first touches this class.
	 */
	private static DownloadMediaPlayer downloadMediaPlayer = new DownloadMediaPlayer();
	
	/**
	 * Integer arithmetic gives 96*10/8 = 120; the value is only logged.
	 */
	private static final int INTIAL_KB_BUFFER = 96*10/8;//assume 96kbps*10secs/8bits per byte
	
	private long mediaLengthInKb, mediaLengthInSeconds;
	/**
	 * Whole kilobytes written so far, counting 1000 bytes per KB, so 5000 bytes gives 5.
	 */
	private int totalKbRead = 0;
	
	/**
	 * Target of the latest download; both download paths reassign it, playback copies from it, and
	 * fireDataFullyLoaded and cancelDownloadAutio delete it.
	 */
	private File downloadingMediaFile;
	/**
	 * Volatile because interrupt() sets it on one thread while a download loop polls it on a
	 * worker thread.
	 */
	private volatile boolean isInterrupted;
	private Context context;
	private MediaPlayer mediaPlayer;
	
	// UI Element
	private Dialog	progressDialog;
	private SeekBar progressBar;
	private ImageButton playButton;
	private TextView textPlayed;

	/**
	 * Every UI update and every player start or reload is posted here so it runs on this handler's
	 * thread rather than the download thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Several send paths do not check for null, so this must be set before
	 * startStreaming(String,long,long) or startDownloading is called directly.
	 */
	private Handler callbackHandler = null;
	
	/**
	 * Suffix for the playingMediaN.dat copies; each new copy takes the current value and
	 * increments it, and a reload deletes the file numbered counter-1.
	 */
	private int counter = 0;
	
	/**
	 * Posted one second after completion to pin the seek bar and time text at the full duration,
	 * e.g. 185000 ms shows "03:05".
	 */
	Runnable playEndNotification = new Runnable() {
		
		public void run() {
			if(mediaPlayer != null)
			{
				try {
					if(progressBar != null)
					{
						progressBar.setProgress(mediaPlayer.getDuration());
					}
					
					String curPlayTimeText = getSongDurationTime(mediaPlayer.getDuration());
					
					if(textPlayed != null)
					{
						textPlayed.setText(curPlayTimeText);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	public static DownloadMediaPlayer getInstance()
	{
		return downloadMediaPlayer;
	}
	
	/**
	 * Leaves any previously set progressBar in place.
	 */
	public void startStreaming(Context context, Handler handler, final String mediaUrl) throws IOException {
		this.context = context;
		this.callbackHandler = handler;
		startStreaming(mediaUrl, 0L, 0L);
	}
	
	public void startStreaming(Context context, Handler handler, final String mediaUrl, SeekBar progressBar) throws IOException {
		this.context = context;
		this.callbackHandler = handler;
		this.progressBar = progressBar;
		startStreaming(mediaUrl, 0L, 0L);
	}
	
	public void startLocal(Context context, Handler handler, final String mediaPath, SeekBar progressBar) {
		this.context = context;
		this.callbackHandler = handler;
		this.progressBar = progressBar;
		// Plays synchronously on the calling thread with no download step.
		startSaveFileMediaPlayer(mediaPath);
	}

	/** Download the media to a temporary location on a background thread, then start playback. */
	public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		LogPrintUtil.d("[DEBUG]", "DownloadMediaPlayer :: startStreaming :"+mediaUrl);
		this.mediaLengthInKb = mediaLengthInKb;
		this.mediaLengthInSeconds = mediaLengthInSeconds;
		// Releasing the current player first makes testMediaBuffer see null after this download
		// and build a fresh player.
		closeMediaPlayer();
		// interrupt() leaves the flag true; without this reset the loop would stop after its first
		// chunk and no end message would be sent.
		isInterrupted = false;
			Runnable r = new Runnable() {
				public void run() {
					try {
						// downloadAudioIncrement handles its own errors, so an IOException here
						// comes from closing the streams in its finally block.
						downloadAudioIncrement(mediaUrl);
					} catch (IOException e) {
						LogPrintUtil.e(TAG, "Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl, e);
						
						//send failed message
						Message downloadEndMessage = Message.obtain(callbackHandler, R.id.received_failed);
			            downloadEndMessage.sendToTarget();

						return;
					}
				}
			};
			new Thread(r).start();
		
	}
	
	private void closeMediaPlayer()
	{
		LogPrintUtil.d(TAG, "closeMediaPlayer()");
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/** Download the media into the app's "classics" directory on a background thread. */
	public void startDownloading(final int songId, final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		LogPrintUtil.d(TAG, "DownloadMediaPlayer :: startDownloading :"+mediaUrl);
		this.mediaLengthInKb = mediaLengthInKb;
		this.mediaLengthInSeconds = mediaLengthInSeconds;
		closeMediaPlayer();
			Runnable r = new Runnable() {
				public void run() {
					try {
						// Exceptions from downloadAudio propagate here, and the partial file has
						// already been deleted by then.
						downloadAudio(songId, mediaUrl);
					} catch (IOException e) {
						LogPrintUtil.e(this.getClass().getName(), "Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl, e);
						
						//send failed message
						Message downloadEndMessage = Message.obtain(callbackHandler, R.id.received_failed);
			            downloadEndMessage.sendToTarget();
			            
						return;
					}
				}
			};
			new Thread(r).start();
		
	}
	
	/** Downloads the media to the cache directory and starts playing it once the download has finished. */
	public void downloadAudioIncrement(final String mediaUrl) throws IOException {
		LogPrintUtil.d(TAG, "downloadAudioIncrement() - "+isInterrupted()+", Request media url = " + mediaUrl);
		
		//send start message
		Message downloadStartMessage = Message.obtain(callbackHandler, PlayerState.SONG_DOWNLOAD_START);
        downloadStartMessage.sendToTarget();
        
	    int incrementalBytesRead = 0;
	    InputStream stream = null;
	    FileOutputStream out = null;
	    try {
		    URLConnection cn = new URL(mediaUrl).openConnection();
		    cn.connect();
		    stream = cn.getInputStream();
		    
		    // Fixed name in the cache directory, so each streaming download replaces the previous
		    // one.
		    downloadingMediaFile = new File(context.getCacheDir(),"downloadingMedia.dat");
		    if(downloadingMediaFile.exists())
		    {
		    	LogPrintUtil.d(TAG, "downloadingMediaFile.exist => delete");
		    	downloadingMediaFile.delete();
		    }
		    
		    out = new FileOutputStream(downloadingMediaFile);
		    byte buf[] = new byte[2048];
		    int totalBytesRead = 0;
		    // Reads up to 2048 bytes per pass and stops at end of stream or when interrupted;
		    // being a do-while, one chunk is always read before the flag is checked.
		    do {
		    	int numread = stream.read(buf);
		        if (numread <= 0)
		            break;
		        out.write(buf, 0, numread);
		        totalBytesRead += numread;
		        incrementalBytesRead += numread;
		        totalKbRead = totalBytesRead/1000;
		    } while (!isInterrupted());
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    		LogPrintUtil.d(TAG, "downloadAudioIncreament Error : " + e.getMessage());
    		//send failed message
    		Message downloadEndMessage = Message.obtain(callbackHandler, R.id.received_failed);
            downloadEndMessage.sendToTarget();
            DialogUtils.closeDialog(progressDialog);
    		return;
    	}
    	finally
	    {
    		LogPrintUtil.d(TAG, "stream end : "+totalKbRead);
    		if(out != null)
    		{
				out.close();
    		}
    		if(stream != null)
    		{
				stream.close();
    		}
	    }

	    DialogUtils.closeDialog(progressDialog);
	    
	    // An interrupted download sends no end message and starts no playback.
	    if (!isInterrupted())
		{
		    //send success message
			Message downloadEndMessage = Message.obtain(callbackHandler, PlayerState.SONG_DOWNLOAD_END);
            downloadEndMessage.sendToTarget();
	    	
		    // Both calls only post runnables, and the handler runs them in post order, so the copy
		    // for playback is made before the downloaded file is deleted.
		    testMediaBuffer();
		    fireDataFullyLoaded();
		}
	}
	
	/**
	 * Stores the file permanently in the app's private "classics" directory; unlike the streaming
	 * path, errors reach the caller and nothing is played.
	 */
	public void downloadAudio(final int songId, final String mediaUrl) throws IOException {
	    int totalBytesRead = 0;
	    int incrementalBytesRead = 0;
	    URLConnection cn = new URL(mediaUrl).openConnection();
	    cn.connect();
	    InputStream stream = cn.getInputStream();
	    if (stream == null) {
	        LogPrintUtil.e(this.getClass().getName(), "Unable to create InputStream for mediaUrl:" + mediaUrl);
	    }
	    
	    // A songId of 42 gives the file name "42.dat".
	    downloadingMediaFile = new File(context.getDir("classics", Context.MODE_PRIVATE),""+songId+".dat");
	    if(downloadingMediaFile.exists())
	    {
	    	downloadingMediaFile.delete();
	    }
	    FileOutputStream out = new FileOutputStream(downloadingMediaFile);
	    try
	    {
		    byte buf[] = new byte[2048];
		    int numread;
		    do {
		    	
		        numread = stream.read(buf);
		        
		        if (numread <= 0)
		            break;
		        
		        out.write(buf, 0, numread);
		        
		        totalBytesRead += numread;
		        incrementalBytesRead += numread;
		        totalKbRead = totalBytesRead/1000;
		    } while (!isInterrupted());
	    }
	    catch (Exception e)
	    {
	    	downloadingMediaFile.delete();
	    	throw e;
	    }
	    finally
	    {
	    	if(out!=null)
	    	{
	    		out.close();
	    	}
	    	if(stream!=null)
	    	{
	    		stream.close();
	    	}
	    }
	    
	    DialogUtils.closeDialog(progressDialog);
	    
	    if (!isInterrupted())
		{
	    	LogPrintUtil.d("DEBUG", "Song Download And Save Success ===> song id : "+songId);
			Message msg = new Message();
			msg.what = PlayerState.SONG_DOWNLOAD_END;
			callbackHandler.sendMessage(msg);
	    }
	    else
    	{
	    	// An interrupted download is deleted, so a kept file is always complete.
	    	downloadingMediaFile.delete();
    	}
	}
	
	public void cancelDownloadAutio()
	{
		// Only deletes the file; a running download thread is not stopped.
		if(downloadingMediaFile != null && downloadingMediaFile.exists())
		{
			downloadingMediaFile.delete();
		}
	}
	
	private void stopMediaPlayer()
	{
		LogPrintUtil.d(TAG, "stopMediaPlayer");
		if(mediaPlayer != null)
		{	
			try
			{
				// stop() and prepare() are only attempted while playing; the finally block
				// releases the player in every case, so it is always null afterwards.
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					
					try {
						mediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}catch(IllegalStateException e)
			{
				e.printStackTrace();
				LogPrintUtil.d(TAG, "MediaPlayer Exception : " + e.getMessage());
			}
			finally
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Test whether we need to transfer buffered data to the MediaPlayer.
	 * Interacting with MediaPlayer on non-main UI thread can causes crashes to as it is not thread-safe. 
	 */
	private void testMediaBuffer() {
		LogPrintUtil.d(TAG, "DownloadMediaPlayer :: testMediaBuffer()");
	    Runnable updater = new Runnable() {
	        public void run() {
	            
			    // No player yet means first playback: build one from the downloaded file and
			    // announce SONG_PLAY_START.
			    if (mediaPlayer == null) {
			    	LogPrintUtil.d("[DEBUG]", "totalKbRead : "+totalKbRead+", INIT BUFFER : "+INTIAL_KB_BUFFER);
	                try {
	                	LogPrintUtil.d(TAG, "DownloadMediaPlayer :: testMediaBuffer() :: startMediaPlayer()");
	                	startMediaPlayer();
	                	Message msg = new Message();
	        			msg.what = PlayerState.SONG_PLAY_START;
	        			callbackHandler.sendMessage(msg);
	                } catch (Exception e) {
	                    LogPrintUtil.e(this.getClass().getName(), "Error copying buffered conent.", e);
	                }
			    } else if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) <= 1000) {     
			    	LogPrintUtil.d("[DEBUG]", "DownloadMediaPlayer :: testMediaBuffer() :: transferBufferToMediaPlayer()");
			        transferBufferToMediaPlayer();
			    }
	        }
	    };
	    
	    handler.post(updater);
	}

	private void startMediaPlayer()
	{
		LogPrintUtil.d("DEBUG", "DownloadMediaPlayer :: startMediaPlayer()");
		 try {
	    	// Playing a numbered copy keeps the player's file separate from downloadingMedia.dat;
	    	// the first call makes playingMedia0.dat.
	    	File bufferedFile = new File(context.getCacheDir(),"playingMedia"+(counter++)+".dat");
	    	moveFile(downloadingMediaFile,bufferedFile);
	        
	        LogPrintUtil.e(this.getClass().getName(), "Buffered File path: " + bufferedFile.getAbsolutePath());
	        LogPrintUtil.e(this.getClass().getName(), "Buffered File length: " + bufferedFile.length()+"");  
	        
	        mediaPlayer = createMediaPlayer(bufferedFile);
	        // Starting before the progress updater matters, because the updater only schedules
	        // itself while isPlaying() is true.
	        mediaPlayer.seekTo(0);
            mediaPlayer.start();
            initPlayProgressUpdater();
            startPlayProgressUpdater();
            fireDataPlayingUpdate();
            
	    } catch (IOException e) {
	        LogPrintUtil.e(this.getClass().getName(), "Error initializing the MediaPlayer.", e);
	        return;
	    }
	}
	
	private void initPlayProgressUpdater()
	{
		if(progressBar != null)
		{
			if(mediaPlayer != null)
			{
				// Max is in milliseconds, the same unit getCurrentPosition() uses for progress.
				progressBar.setMax(mediaPlayer.getDuration());
			}
		}
	}
	
	
	/** Plays a media file that is already stored on the device. */
	public void startSaveFileMediaPlayer(final String path)
	{
		LogPrintUtil.d("DEBUG", "startSaveFileMediaPlayer : " + path);
		closeMediaPlayer();
		try {
	    	File bufferedFile = new File(path);
	        mediaPlayer = createMediaPlayer(bufferedFile);
	        mediaPlayer.start();
	        
	        if(callbackHandler != null)
			{
				Message msg = new Message();
				msg.what = PlayerState.SONG_PLAY_START;
				callbackHandler.sendMessage(msg);
			}
	       
	        initPlayProgressUpdater();
            startPlayProgressUpdater();
            
            fireDataPlayingUpdate();
            
	    } catch (IOException e) {
	        LogPrintUtil.e(this.getClass().getName(), "Error initializing the MediaPlayer.", e);
	        return;
	    }
	  
	}
	
	/** Creates a prepared MediaPlayer for the given file, reporting playback completion to the callback handler. */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException
	{
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        	LogPrintUtil.d("DEBUG", "Play End Message Send");
	        	
	        	// Updates the seek bar and time text first, so the final position shows before
	        	// SONG_PLAY_COMPLETE is sent.
	        	setPlayedDuration();
	        	
	        	if(callbackHandler != null)
				{
					Message msg = new Message();
					msg.what = PlayerState.SONG_PLAY_COMPLETE;
					callbackHandler.sendMessage(msg);
				}
	        	
	        	handler.postDelayed(playEndNotification, 1000);
	        }
	    });
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		        LogPrintUtil.e(this.getClass().getName(), "Error in MediaPlayer: (" +what+") with extra (" +extra+")" );
		        // Returning false makes the MediaPlayer go on to call the completion listener
		        // above.
		        return false;
		    }
		});
		FileInputStream fis = new FileInputStream(mediaFile);
		try {
			// The stream is closed as soon as setDataSource returns, even if it throws.
			mPlayer.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		// Prepared synchronously, so getDuration() is valid as soon as this returns.
		mPlayer.prepare();
		
		return mPlayer;
	}

	/**
	 * Transfer buffered data to the MediaPlayer.
	 * Interacting with MediaPlayer on non-main UI thread can causes crashes to as it is not thread-safe.
	 */
	private void transferBufferToMediaPlayer() {
	    try {
		    // First determine if we need to restart the player after transferring data...e.g. perhaps the user pressed pause
	    	boolean wasPlaying = mediaPlayer.isPlaying();
	    	int curPosition = mediaPlayer.getCurrentPosition();
	    	
	    	
	    	mediaPlayer.seekTo(0);
	    	
	    	LogPrintUtil.d("DEBUG", "DownloadMediaPlayer :: transferBufferToMediaPlayer() :: curPosition = "+curPosition+", wasPlaying = "+wasPlaying);
	    	
	    	File oldBufferedFile = new File(context.getCacheDir(),"playingMedia"+(counter-1)+".dat");
	    	File bufferedFile = new File(context.getCacheDir(),"playingMedia"+(counter++)+".dat");
	    	bufferedFile.deleteOnExit();
	    	
	    	moveFile(downloadingMediaFile,bufferedFile);
	    	
	    	MediaPlayer oldMediaPlayer = mediaPlayer;
	    	mediaPlayer.pause();
	        // The new player is built before the old one is released; if createMediaPlayer throws,
	        // the field keeps the old paused player and the error is only logged.
	        mediaPlayer = createMediaPlayer(bufferedFile);
	        oldMediaPlayer.release();
	        mediaPlayer.seekTo(curPosition);
	        boolean atEndOfFile = false;

	        if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) <= 1000)
	        { 
	        	atEndOfFile = true; 
	        }
	        // Resumes if it was playing, or if the new file still ends within a second of the
	        // saved position.
	        if (wasPlaying || atEndOfFile){
	        	mediaPlayer.start();
	        }
	        oldBufferedFile.delete();
	    } catch (Exception e) {
	        LogPrintUtil.e(this.getClass().getName(), "Error updating to newly loaded content.", e);
	    }
	}
	
	/** Updates the played time text. Is invoked via a Handler so that it runs on the main UI thread. */
	private void fireDataPlayingUpdate() {
		Runnable updater = new Runnable() {
	        public void run() {
	             // Falls back to "00:00" when there is no player or it is in a state where the
	             // position cannot be read.
	             String curPlayTimeText = "00:00";
		          if (mediaPlayer != null) {
		        	  try
		        	  {
			              curPlayTimeText = getSongDurationTime(mediaPlayer.getCurrentPosition());
		        	  }catch (IllegalStateException e) {}
		          }
		        
		          LogPrintUtil.d("DEBUG", "curPlay Time Test = "+curPlayTimeText);
		          if(textPlayed != null)
		          {
		        	  textPlayed.setText(curPlayTimeText);
		          }
	        }
	    };
	    
	    handler.post(updater);
	}
	
	/**
	 * Converts milliseconds to mm:ss; 1000 or less gives "00:00", 125500 gives "02:05", and
	 * minutes do not wrap, so 3725000 gives "62:05".
	 */
	public static String getSongDurationTime(long time)
	{
		String s;
		
		if(time <= 1000)
		{
			s = "00:00";
		}
		else
		{
			long timeToSecond = time/1000;
		    String minute = String.format("%02d", timeToSecond/60);
		    String second = String.format("%02d", timeToSecond%60);
		    
		    s = minute + ":"+ second;
		}
	    return s;
	}
	
	/** Deletes the downloaded temporary file. Is invoked via a Handler on the main UI thread. */
	private void fireDataFullyLoaded() {
		LogPrintUtil.d(TAG, "fireDataFullyLoaded");
		Runnable updater = new Runnable() {
	        public void run() {
	            // Runs after the testMediaBuffer runnable posted just before it, once the copy has
	            // been made.
	            downloadingMediaFile.delete();
	        }
	    };
	    
	    handler.post(updater);
	}
	
    public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Each tick refreshes the display and calls this again, so the chain repeats every second
	 * until a tick finds the player not playing; start() begins a new chain.
	 */
	public void startPlayProgressUpdater() {
	     boolean isPlaying = false;
	     if(mediaPlayer != null)
    	 {
	         try{isPlaying = mediaPlayer.isPlaying();}catch(IllegalStateException e){}
	        
	         Runnable notification = new Runnable() {
	             public void run() {
	            	 setPlayedDuration();
	                 startPlayProgressUpdater();
	             }
	         };
	         if(isPlaying){
	         handler.postDelayed(notification, 1000);
	         }
    	 }
    }

	private void setPlayedDuration() {
		LogPrintUtil.d("DEBUG", "setPlayedDuration()");
    	if(progressBar != null && mediaPlayer != null)
    	{
    		try{
    		int curPlayingPosition = mediaPlayer.getCurrentPosition();
    		progressBar.setProgress(curPlayingPosition);
    		}catch(IllegalStateException e)
    		{
    			
    		}
    		// Refreshes the time text even when reading the position failed.
    		fireDataPlayingUpdate();
    	}
	}
	
	/**
	 * Only while playing; 42000 ms becomes 52000.
	 */
	public void nextSeek()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying())
		{
			int nextSeekPosition = mediaPlayer.getCurrentPosition()+10*1000;
			mediaPlayer.seekTo(nextSeekPosition);
		}
	}
	
	public void preSeek()
	{
		if(mediaPlayer != null && mediaPlayer.isPlaying())
		{
			// No lower clamp, so 3000 ms yields -7000, which is passed to seekTo as is.
			int preSeekPosition = mediaPlayer.getCurrentPosition()-10*1000;
			mediaPlayer.seekTo(preSeekPosition);
		}
	}
 
    //Interrupt the downloading of the file, and stop any playing media
	public void interrupt() {
		LogPrintUtil.d(TAG, "interrupt()");
	    // The flag stays set until the next startStreaming clears it.
	    setInterrupted(true);
	    stopMediaPlayer();
	}

	//Copy a file. Will overwrite the destination
	public void moveFile(File oldLocation, File newLocation) throws IOException {

	    // The source is left in place; callers delete it separately. A read or write error is
	    // rethrown as a new IOException naming both paths.
	    if ( oldLocation.exists( )) {
	        BufferedInputStream reader = new BufferedInputStream( new FileInputStream(oldLocation) );
	        BufferedOutputStream writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
	        try {
	            byte[] buff = new byte[8192];
	            int numChars;
	            while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
	                writer.write( buff, 0, numChars );
	            }
	        } catch( IOException ex ) {
	            throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
	        } finally {
	            if ( reader != null ){
	                try {
	                    writer.close();
	                    reader.close();
	                } catch( IOException ex ){
	                    LogPrintUtil.e(this.getClass().getName(), "Error closing files when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() ); 
	                }
	            }
	        }
	    } else {
	        throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() );
	    }
	}
	
	/**
	 * Replaces the reference without releasing the previous player.
	 */
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}
	
	public void pause()
	{
		if(mediaPlayer != null)
		{
			try
			{
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
				}
			}catch(IllegalStateException e){}
		}
	}
	
	public void start()
	{
	    if(mediaPlayer != null){
	        try {
	        	mediaPlayer.start();
	        } catch (IllegalStateException e) {}
	        // Restarts the once-per-second progress chain, which ends whenever playback stops.
	        startPlayProgressUpdater();
	        fireDataPlayingUpdate();
	    }
	}

	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	
	public void setInterrupted(boolean isInterrupted) {
		this.isInterrupted = isInterrupted;
	}

	public boolean isInterrupted() {
		return isInterrupted;
	}
}
