/*
 * Shows an array of strings as ItemView rows. The row whose index equals the playing index gets a
 * pressed background and the playing icon, and every other row gets a flat grey background. Rows
 * are recycled through convertView.
 */
package com.sylerex.music.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sylerex.music.MusicPosition;
import com.sylerex.music.R;

public class ItemListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mDataArray;
	/**
	 * -1 matches no position, so no row is highlighted until setPlaying is called.
	 */
	private int mPlayingIndex = -1;
	private Drawable mItemNormalBack = null;
	private Drawable mItemPressBack = null;
	private Drawable mIconPlaying = null;
	private PackageManager mPackageManager = null;
	private Resources mResource = null;

	public ItemListAdapter(Context c, String[] DataArray) {
		mContext = c;
		mDataArray = DataArray;

		mPackageManager = mContext.getPackageManager();
		mResource = mContext.getResources();
	}

	@Override
	public int getCount() {
		return mDataArray != null ? mDataArray.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item = null;

		if (convertView == null) {

			item = new ItemView(mContext);

			// Uses elements 2 and 3 of the array MusicPosition returns as the row's width and
			// height for a 400x60 layout.
			int[] pos = MusicPosition.get(0, 0, 400, 60, true);
			item.setLayoutParams(new AbsListView.LayoutParams(pos[2], pos[3]));
		} else {
			item = (ItemView) convertView;
			// Clears a recycled row's highlight, so a row reused from the playing position does
			// not keep its background or icon.
			item.setBackgroundDrawable(null);
			item.setPlayingIcon(null);
		}

		if (position == mPlayingIndex) {
			item.setTitle(mDataArray[position], true);

			// Each drawable is loaded once on first use and then shared by every highlighted row.
			if (mItemPressBack == null) {
				mItemPressBack = mResource
						.getDrawable(R.drawable.mplistp);
			}

			Drawable back_Drawable = mItemPressBack;

			if (mIconPlaying == null) {
				mIconPlaying = mResource
						.getDrawable(R.drawable.mpicon);
			}

			Drawable playing_Drawable = mIconPlaying;

			item.setBackgroundDrawable(back_Drawable);
			item.setPlayingIcon(playing_Drawable);
		} else {
			item.setTitle(mDataArray[position], false);
			item.setBackgroundColor(0xFF666666);
		}

		return item;
	}

	/**
	 * Replaces only the array reference; the list shows the new data after the adapter is notified
	 * of the change.
	 */
	public void setData(String[] dataArray) {
		this.mDataArray = dataArray;

	}

	public void setData(int position, String data) {
		// Writes into the array shared with the caller; the position must be inside it.
		this.mDataArray[position] = data;

	}

	public void setPlaying(int index) {
		this.mPlayingIndex = index;
	}

	public int getPlayingIndex() {
		return this.mPlayingIndex;
	}
}
