/*
 * Feeds the albums of the shared MusicAlbumManager into a list. Count and items come from the
 * manager, and each row is a fresh CDDroswerListItemView filled with that album's title and
 * picture.
 */
package com.sylerex.music.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylerex.music.engine.MusicAlbumManager;

public class CDBroswerListAdapter extends BaseAdapter {

	private Context mContext;
	private MusicAlbumManager mMusicAlbumManager = null;
	private String[] mDataArray;

	public CDBroswerListAdapter(Context c) {
		mContext = c;
		mMusicAlbumManager = MusicAlbumManager.getMusicAlbumManager();
	}

	@Override
	public int getCount() {
		// Reports zero rows when there is no manager, so getItem and getView, which dereference it
		// unchecked, are not reached for any position.
		return mMusicAlbumManager != null ? mMusicAlbumManager.getAlbumCount()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return mMusicAlbumManager.getAlbum(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds and fills a new row view.
		CDDroswerListItemView item = new CDDroswerListItemView(mContext);
		item.setContext(mMusicAlbumManager.getTitleInfo(position),
				mMusicAlbumManager.getAlbumPicture(position));

		return item;
	}

}
