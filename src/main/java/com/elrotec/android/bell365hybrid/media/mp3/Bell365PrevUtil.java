/*
 * Fetches preview details for a ringtone or notification sound from a server and builds a dialog
 * to play it. Each fetch encrypts the bell id with key and IV string resources and asks PrevInfo
 * for the query URL. It then reads the whole response, decrypts it and copies JSON fields into a
 * new PrevInfo. The one shared instance holds an interrupt flag that both fetch methods check
 * while reading and after parsing, so setInterrupt(true) makes a running fetch return null. The
 * flag stays set until setInterrupt(false) is called. startSoundPreviewPlay then takes a fetched
 * PrevInfo and builds the dialog for it.
 */
package com.elrotec.android.bell365hybrid.media.mp3;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elrotec.android.bell365hybrid.Bell365HybridMain;
import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.PrevInfo;
import com.elrotec.android.bell365hybrid.ui.PreviewDialog;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;
import com.elrotec.android.security.StringEncrypter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class Bell365PrevUtil {
	private static final String TAG = "[Bell365PrevUtil]";
	
	/**
	 * Created when the class loads; every caller of getInstance shares this object and its
	 * interrupt flag.
	 */
	private static Bell365PrevUtil bell365PrevUtil = new Bell365PrevUtil();
	
	private Bell365PrevUtil() {
		;
	}
	
	public static Bell365PrevUtil getInstance() {
		return bell365PrevUtil;
	}
	
	/**
	 * Returns the encrypted bell id, or null if building the StringEncrypter or encrypting throws;
	 * both fetch methods treat null as an unknown bell id.
	 */
	private String encodeBellId(Context context , String bellId) {
		String secret_key = context.getString(R.string.security_key);
		String secret_iv  = context.getString(R.string.security_iv);
		String endoedData = null;
		try {
			StringEncrypter encrypter = new StringEncrypter(secret_key, secret_iv);
			endoedData = encrypter.encrypt(bellId);
			LogPrintUtil.d(TAG, "encordData:" + endoedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return endoedData;
		
	}
	
	/**
	 * Shared by both fetch methods and all callers of the singleton; once true, every later fetch
	 * also fails until it is set back to false.
	 */
	private boolean isInterrupt = false;
	/**
	 * Performs blocking network I/O on the calling thread. It returns null after a toast for an
	 * unknown id. It also returns null for any read, decrypt or JSON failure or an interrupt;
	 * otherwise all thirteen fields are filled from the response.
	 */
	public PrevInfo getRingtoneMp3MediaFullPath(Context context , String bellId) {
		LogPrintUtil.d(TAG, "getRingtoneMp3MediaFullPath : " + bellId);
		PrevInfo soundInfo = null;
		String bellCode = encodeBellId(context , bellId);
		
		if( bellCode == null )
		{
			Toast.makeText(context, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
			return null;
		}
		soundInfo = new PrevInfo();
		soundInfo.setContext(context);
		// The URL is built by PrevInfo from the encrypted code, so the plain bell id is never
		// placed in the request.
		String queryFullUrl = soundInfo.getMediaLocationQueryUrl(bellCode);
		LogPrintUtil.d(TAG, "mp3 query full url : " + queryFullUrl );
		
		BufferedReader br = null;
		try {

			URL url = new URL(queryFullUrl);
			URLConnection conn = url.openConnection();
			br = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			StringBuffer sb = new StringBuffer();
			String temp="";
					
			// Lines are joined without separators, so line breaks in the body are dropped before
			// decryption; the interrupt flag is checked after each line.
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
				if(isInterrupt())
					throw new InterruptedException();
			}
			
			LogPrintUtil.d(TAG, "\ubc1b\uc740 mp3 \uc815\ubcf4 : " + sb.toString());
			
			// the response body is encrypted with the same key and iv as the request
			String secret_key = context.getString(R.string.security_key);
			String secret_iv  = context.getString(R.string.security_iv);
			StringEncrypter decoder = new StringEncrypter(secret_key, secret_iv);
			String pureData = decoder.decrypt(sb.toString());
			
			LogPrintUtil.d(TAG, "\ubc1b\uc740 mp3 \uc815\ubcf4 : " + pureData);
			// getString throws if any of the keys below is absent, which sends control to the
			// catch and makes the method return null.
			JSONObject object = new JSONObject(decoder.decrypt(sb.toString()));
			
			
			soundInfo.setResult(object.getString("result"));
			soundInfo.setResult_comment(object.getString("result_comment"));
			soundInfo.setImage(object.getString("image"));
			soundInfo.setTitle(object.getString("title"));
			soundInfo.setTitle2(object.getString("title2"));
			soundInfo.setSinger(object.getString("singer"));
			soundInfo.setListenURL(object.getString("listenURL"));
			soundInfo.setBellstat(object.getString("bellstat"));
			soundInfo.setBellURL(object.getString("bellURL"));
			soundInfo.setRingstat(object.getString("ringstat"));
			soundInfo.setRingURL(object.getString("ringURL"));
			soundInfo.setMp3stat(object.getString("mp3stat"));
			soundInfo.setMp3URL(object.getString("mp3URL"));
			
			// Checked again after parsing so an interrupt raised during decryption or parsing
			// still discards the result.
			if(isInterrupt())
				throw new InterruptedException();
			
		} catch (Exception e) {
			LogPrintUtil.d(TAG,  "getRingtoneMp3MediaFullPath " + e.getMessage());
			// Discards the partly filled PrevInfo, so callers see either a fully populated object
			// or null.
			soundInfo = null;
		} finally {
			// Close failures are ignored so they cannot replace the result already decided above.
			try {
				if(br != null) br.close();
			} catch (Exception e) {
			}
		}
		
		return  soundInfo;
	}
	
	/**
	 * Follows the same flow as the ringtone fetch but uses the notification query URL. Only
	 * result, result_comment, title, title2, singer and listenURL must be in the response; the
	 * other fields are set to empty strings.
	 */
	public PrevInfo getNotificationMp3MediaFullPath(Context context , String bellId) {
		LogPrintUtil.d(TAG, "getNotificationMp3MediaFullPath : " + bellId);
		PrevInfo soundInfo = null;
		String bellCode = encodeBellId(context , bellId);
		
		if( bellCode == null )
		{
			Toast.makeText(context, R.string.message_unknown_bell_id, Toast.LENGTH_SHORT).show();
			return null;
		}
		soundInfo = new PrevInfo();
		soundInfo.setContext(context);
		String queryFullUrl = soundInfo.getNotiMediaLocationQueryUrl(bellCode);
		LogPrintUtil.d(TAG, "mp3 query full url : " + queryFullUrl );
		
		BufferedReader br = null;
		try {

			URL url = new URL(queryFullUrl);
			URLConnection conn = url.openConnection();
			br = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			StringBuffer sb = new StringBuffer();
			String temp="";
					
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
				if(isInterrupt())
					throw new InterruptedException();
			}
			
			LogPrintUtil.d(TAG, "\ubc1b\uc740 mp3 \uc815\ubcf4 : " + sb.toString());
			
			// the response body is encrypted with the same key and iv as the request
			String secret_key = context.getString(R.string.security_key);
			String secret_iv  = context.getString(R.string.security_iv);
			StringEncrypter decoder = new StringEncrypter(secret_key, secret_iv);
			String pureData = decoder.decrypt(sb.toString());
			
			LogPrintUtil.d(TAG, "\ubc1b\uc740 mp3 \uc815\ubcf4 : " + pureData);
			JSONObject object = new JSONObject(decoder.decrypt(sb.toString()));
			
			
			soundInfo.setResult(object.getString("result"));
			soundInfo.setResult_comment(object.getString("result_comment"));
			soundInfo.setImage(""); //image empty
			soundInfo.setTitle(object.getString("title"));
			soundInfo.setTitle2(object.getString("title2"));
			soundInfo.setSinger(object.getString("singer"));
			soundInfo.setListenURL(object.getString("listenURL"));
			soundInfo.setBellstat("");   //empty
			soundInfo.setBellURL("");    //empty
			soundInfo.setRingstat("");	 //empty
			soundInfo.setRingURL("");	 //empty
			soundInfo.setMp3stat("");	 //empty
			soundInfo.setMp3URL("");	 //empty
			
			if(isInterrupt())
				throw new InterruptedException();
			
		} catch (Exception e) {
			LogPrintUtil.d(TAG,  "getRingtoneMp3MediaFullPath " + e.getMessage());
			soundInfo = null;
		} finally {
			try {
				if(br != null) br.close();
			} catch (Exception e) {
			}
		}
		
		return  soundInfo;
	}
	
	/**
	 * Uses the dialog_prev layout unless the popup type is "N", compared ignoring case, which
	 * selects dialog_prev_nobutton. Returns null if getPopupType yields null or the PreviewDialog
	 * constructor throws.
	 */
	public PreviewDialog startSoundPreviewPlay(Bell365HybridMain context , Handler callback, PrevInfo prevInfo) {
		LogPrintUtil.d(TAG, "startSoundPreviewPlay");
		int resourceId = R.layout.dialog_prev;
		PreviewDialog dialog = null;
	
		try {
			if(prevInfo.getPopupType().equalsIgnoreCase("N"))
			{
				resourceId = R.layout.dialog_prev_nobutton;
			}
			dialog = new PreviewDialog(resourceId, context, prevInfo, callback);
		} catch (Exception e) {
			e.printStackTrace();
			LogPrintUtil.e(TAG, "e:" + e);

		}
		return dialog;
	}

	/**
	 * Setting true stops a running fetch at its next check; it must be reset to false before the
	 * next fetch can succeed.
	 */
	public void setInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
	}
	
	public boolean isInterrupt() {
		return isInterrupt;
	}
	
}
