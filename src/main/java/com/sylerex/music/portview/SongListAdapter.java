/*
 * Lists song titles for the play view and marks one position as playing. setList and setPlaying
 * only store values, so the caller must notify the adapter before the list redraws.
 */
package com.sylerex.music.portview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylerex.music.R;

/**
 * Songs of the current group for the play view, in queue order; the playing one is marked.
 */
public class SongListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mList;
	/**
	 * -1, or any index outside the list, marks no row.
	 */
	private int mPlayingIndex = -1;

	public SongListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setList(String[] songNames) {
		mList = songNames;
	}

	public void setPlaying(int index) {
		mPlayingIndex = index;
	}

	@Override
	public int getCount() {
		// Before setList, or after destory, the list counts as empty.
		return mList != null ? mList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.play_list_item, parent, false);
		}
		((TextView) v.findViewById(R.id.songname)).setText(mList[position]);
		// INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether or
		// not a row plays.
		v.findViewById(R.id.play_marker).setVisibility(position == mPlayingIndex ? View.VISIBLE : View.INVISIBLE);
		return v;
	}

	public void destory() {
		mList = null;
		mInflater = null;
	}
}
