/*
 * Renders a list of Mp3DownloadData. Position 0 always shows the empty-row layout, whatever item
 * is at index 0. Every other position shows "N." and "title / singer" on alternating backgrounds.
 */
package com.elrotec.android.bell365hybrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrotec.android.bell365hybrid.R;
import com.elrotec.android.bell365hybrid.data.Mp3DownloadData;

import java.util.ArrayList;

public class MultiDownloaderStandByAdapter extends ArrayAdapter<Mp3DownloadData> {

	private static final String TAG = "[MultiDownloaderStandByAdapter]";
	private ArrayList<Mp3DownloadData> mp3StandbyData = null;
	private Context context;
	/**
	 * Kept in a field because it is fetched only when convertView is null, and later calls reuse
	 * it.
	 */
	LayoutInflater vi;

	public MultiDownloaderStandByAdapter(Context context, int textViewResourceId,
			ArrayList<Mp3DownloadData> mp3StandbyData) {
		super(context, textViewResourceId, mp3StandbyData);
		this.context = context;
		this.mp3StandbyData = mp3StandbyData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// convertView only decides whether the inflater is fetched; a fresh view is inflated on
		// every call below, so recycled rows are never reused.
		if (v == null) 
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(position != 0){
			v = vi.inflate(R.layout.row_mp3_standbylist, null);
			final Mp3DownloadData curMp3StandbyData = mp3StandbyData.get(position);
			
			// Position 2 gets list_bgb_2 and shows "3.", while position 3 gets list_bgb_1.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.drawable.list_bgb_2);
			} else {
				v.setBackgroundResource(R.drawable.list_bgb_1);
			}
			TextView orderNumber = (TextView) v.findViewById(R.id.mp3standbylist_order_number);
			orderNumber.setText(Integer.toString(position + 1)+".");
			TextView titleTextView = (TextView) v.findViewById(R.id.mp3standbylist_title);
			titleTextView.setText(curMp3StandbyData.getTitle()+" / "+curMp3StandbyData.getSinger());
		}
		else{
			// The first slot is always the empty layout, so the item at index 0 is never
			// displayed.
			v = vi.inflate(R.layout.row_mp3_standbylist_empty, null);
		}
		return v;
	}

}
