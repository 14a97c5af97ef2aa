/*
 * Builds lists of MediaInfo records for audio from two sources: MP3 files in the app's download
 * folder on external storage, read straight from the file system, and ringtone, notification or
 * alarm sounds, read from MediaStore's external and internal audio tables. Both paths fill in a
 * title, a path, a URI, a size string in kilobytes and an added-date string; the MediaStore path
 * also sets the row ID and the three type flags. Both list methods need the context from the
 * one-argument constructor. Each call returns a new list.
 */
package com.elrotec.android.bell365hybrid.util;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.SaveForderData;
import com.elrotec.android.bell365hybrid.io.filter.Mp3FileNameFilter;
import com.elrotec.android.bell365hybrid.media.MediaInfo;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class MediaFileManager {

	private static final String TAG = "[MediaFileManager]";
	private Context context = null;
	
	/**
	 * 파일 등록일 기준 정렬
	 */
	private final static Comparator<MediaInfo> sortComparator = new Comparator<MediaInfo>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(MediaInfo object1, MediaInfo object2) {
			return collator.compare(object1.getAddedDate(), object2.getAddedDate());
		}
	};	
	
	/**
	 * 기본 생성자
	 * */
	public MediaFileManager() { }
	
	/**
	 * 기본 생성자
	 * */
	public MediaFileManager(Context context) {
		this.context = context;
	}

	/**
	 * Mp3FileInfo List
	 * @return
	 */
	public ArrayList<MediaInfo> getBell365Mp3FileInfos() {
		LogPrintUtil.d(TAG, "getBell365Mp3FileInfos");
		
		ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		// The MP3 folder is the external root path followed by the path_mp3_repo_new resource.
		String mp3Repo = SaveForderData.EXTERNAL_ROOT_PATH + context.getString(R.string.path_mp3_repo_new);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = new GregorianCalendar();
		
		File dir = new File(mp3Repo);
		if (!dir.isDirectory()) { // 아직 받은 MP3 가 없으면 폴더도 없다
			return mediaInfos;
		}
		// This count covers every file in the folder before the MP3 filter, so it can exceed the
		// number of entries returned.
		LogPrintUtil.d(TAG, "file count : " + dir.listFiles().length);
		File[] files = dir.listFiles(new Mp3FileNameFilter());
		
		for(File f : files) { //반복문 돌려서 ArrayList에 저장
			MediaInfo mediaInfo = new MediaInfo();

			mediaInfo.setTitle(f.getName());
			// The size is truncated to whole kilobytes with grouping separators; for example,
			// 1,536,000 bytes gives 1536000/1024 = 1500, shown as "1,500k" in an English locale,
			// and files under 1024 bytes show "0k".
			mediaInfo.setFileSize(String.format("%,dk", (f.length()/1024)));
			mediaInfo.setPath(f.getPath());
			mediaInfo.setUri(f.getPath());			

			// One Calendar and one formatter are reused for every file, and the file's
			// last-modified time serves as its added date.
			calendar.setTimeInMillis(f.lastModified());
			mediaInfo.setAddedDate(simpleDateFormat.format(calendar.getTime()));			
			LogPrintUtil.d(TAG, mediaInfo.toString());
			mediaInfos.add(mediaInfo);			
		}		
		
		Collections.sort(mediaInfos, sortComparator); // 파일 등록일 기준 정렬
		// Sorting ascending by date and then reversing puts the newest file first.
		Collections.reverse(mediaInfos);
		
		return mediaInfos;
	}
	
	
	/**
	 * Ringtone Uri Get
	 * <ul>
	 * 	<li>RingtoneManager.TYPE_RINGTONE      : 1</li> 
	 * 	<li>RingtoneManager.TYPE_NOTIFICATION  : 2</li> 
	 * 	<li>RingtoneManager.TYPE_ALARM         : 4</li> 
	 * 	<li>RingtoneManager.TYPE_ALL           : 7</li> 
	 * </ul>
	 * @param mediaType
	 * @return
	 */
	public ArrayList<MediaInfo> getMediaFileInfos(int mediaType) {
		LogPrintUtil.d(TAG, "getMediaFileInfos = " + mediaType);

		// The RingtoneManager cursor serves only as a gate: if it reports no sounds, an empty list
		// is returned and MediaStore is never queried.
		RingtoneManager manager = new RingtoneManager(context);
		Cursor c = manager.getCursor();
		
		LogPrintUtil.d(TAG, "ringtone count : " + c.getCount());
		
		ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		
		if(c.getCount() > 0) {		
			c.getColumnNames();
			c.close();
			LogPrintUtil.d(TAG, "**************************************");
			
			// External results come before internal ones in the combined list, and each part is
			// newest-first from the query's sort order.
			Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			
			// 외부 Media info Loading
			ArrayList<MediaInfo> eExtralInfos = loadMediaInfos(mediaType, external);
			LogPrintUtil.d(TAG, "external media count : " + eExtralInfos.size());
			
			if(eExtralInfos != null) {
				mediaInfos.addAll(eExtralInfos);
			}
			
			// 내부 Media info Loading
			ArrayList<MediaInfo> eInternalInfos = loadMediaInfos(mediaType, internal);
			LogPrintUtil.d(TAG, "internal media count : " + eInternalInfos.size());
			
			if(eInternalInfos != null) {
				mediaInfos.addAll(eInternalInfos);
			}
		
		}
		
		return mediaInfos;
	}	
	
	
	/**
	 * Media Info Loading 
	 * @param mediaType
	 * @param mediaUri
	 * @return
	 */
	private ArrayList<MediaInfo> loadMediaInfos(int mediaType, Uri mediaUri) {
		
		ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		Cursor c = null;
				
		String where = null;
		// Types 1, 2 and 4 filter on the matching IS_ flag; any other value, such as TYPE_ALL (7),
		// leaves where null, so every audio row in that table is returned.
		if(mediaType == RingtoneManager.TYPE_RINGTONE) {
			where = MediaStore.Audio.Media.IS_RINGTONE + "=1";
		}
		else if(mediaType == RingtoneManager.TYPE_NOTIFICATION) {
			where = MediaStore.Audio.Media.IS_NOTIFICATION + "=1";
		}		
		else if(mediaType == RingtoneManager.TYPE_ALARM) {
			where = MediaStore.Audio.Media.IS_ALARM + "=1";
		}
		
		// The fifth column converts the DATE_ADDED seconds into text with SQLite's strftime as
		// year-month-day-hour-minute-second and aliases it date_added, so the loop reads the date
		// back as a string by that alias.
		String[] queryCols = new String[] {
			    MediaStore.Audio.Media._ID,
			    MediaStore.Audio.AudioColumns.TITLE,
			    MediaStore.Audio.Media.DATA,
			    MediaStore.Audio.AudioColumns.SIZE,
			    "strftime('%Y-%m-%d-%H-%M-%S', " + MediaStore.Audio.AudioColumns.DATE_ADDED + ", 'unixepoch') AS 'date_added'",
			    MediaStore.Audio.Media.IS_RINGTONE,
			    MediaStore.Audio.Media.IS_NOTIFICATION,
			    MediaStore.Audio.Media.IS_ALARM
			};
		
		LogPrintUtil.d(TAG, "queryCols[4] : " + queryCols[4]);
		LogPrintUtil.d(TAG, "MediaStore.Audio.AudioColumns.DATE_ADDED:" + MediaStore.Audio.AudioColumns.DATE_ADDED);
		
		try {
			// Rows arrive newest first by DATE_ADDED; query must return a cursor, and the finally
			// block closes it even if reading a row throws.
			c = context.getContentResolver().query(mediaUri, queryCols, where, null, 
					MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");
			
			c.getColumnNames();
			// Each field is built in a StringBuffer that is filled once per row and cleared at the
			// end of that row, so each MediaInfo gets only its own row's values.
			StringBuffer titleBuffer = new StringBuffer();
			StringBuffer uriBuffer = new StringBuffer();
			StringBuffer pathBuffer = new StringBuffer();
			StringBuffer sizeBuffer = new StringBuffer();
			StringBuffer addedDateBuffer = new StringBuffer();
			
			while(c.moveToNext()) {
				// Columns are looked up by name through getColumnIndex, so their order in
				// queryCols does not matter.
				int isRingtone = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
				int isNotification = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));
				int isAlarm = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));
				int mediaId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
				
				 titleBuffer.append(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
				 pathBuffer.append(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
				 // The content URI is the table URI with the row ID appended; for example, ID 42
				 // gives the table's URI ending in /42.
				 Uri curMediaUri = Uri.withAppendedPath(mediaUri, Integer.toString(mediaId));
				 uriBuffer.append(curMediaUri);
				 
				 // SIZE is read as an int and divided by 1024; for example, 3,145,728 bytes gives
				 // 3072, formatted as "3,072k".
				 int nSize = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)) / 1024;
				 sizeBuffer.append(String.format("%,dk", nSize));
				 
				 addedDateBuffer.append(c.getString(c.getColumnIndex("date_added")));
				 
				 // 상세 파일 정보 모델 구성
				 MediaInfo mediaInfo = new MediaInfo();
				 mediaInfo.setMediaId(mediaId);
				 mediaInfo.setTitle(titleBuffer.toString());
				 mediaInfo.setPath(pathBuffer.toString());
				 mediaInfo.setFileSize(sizeBuffer.toString());
				 mediaInfo.setUri(uriBuffer.toString());
				 mediaInfo.setIsRingtone(isRingtone);
				 mediaInfo.setIsNotification(isNotification);
				 mediaInfo.setIsAlarm(isAlarm);
				 mediaInfo.setAddedDate(addedDateBuffer.toString());
				 LogPrintUtil.d(TAG, "*----------------------*");
				 LogPrintUtil.d(TAG, mediaInfo.toString());
				 LogPrintUtil.d(TAG, "*----------------------*");
				 mediaInfos.add(mediaInfo);				
				 
				 // reset
				 titleBuffer.delete(0, titleBuffer.length());
				 uriBuffer.delete(0, uriBuffer.length());
				 pathBuffer.delete(0, pathBuffer.length());
				 sizeBuffer.delete(0, sizeBuffer.length());
				 addedDateBuffer.delete(0, addedDateBuffer.length());			
			}
		} finally {
			if(c != null) c.close();
		}
		return mediaInfos;
	}

}
