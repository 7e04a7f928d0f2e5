/*
 * Maps playlist rows to the album-view data the base adapter asks for. Each cursor-based accessor
 * reads the playlist id from the current row and derives the album id, art or song names through
 * MusicUtils; the position-based overloads return only empty strings or null.
 */
package com.sylerex.music.landview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.util.MusicUtils;

/**
 * Cursor adapter for playlist rows: titles come from the playlist name, and art and album ids come
 * from one album looked up for the playlist.
 */
public class PlaylistCDCursorAdapter extends AbCDCursorAdapter {
	private int mPlaylistIdIdx;
	private int mPlaylistIdx;

	public PlaylistCDCursorAdapter(Cursor c) {
		super(c);
	}

	/**
	 * Must run for each new cursor before rows are read. A null cursor keeps the old indices, and
	 * a cursor without these columns makes getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	@Override
	public void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mPlaylistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
			mPlaylistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
		}
	}

	@Override
	public String getTitleInfo(int pos) {
		return "";
	}

	@Override
	public String getTitleInfo(Cursor cursor) {
		return cursor.getString(mPlaylistIdx);
	}

	@Override
	public String getSubTitleInfo(int pos) {
		return "";
	}

	@Override
	public String getSubTitleInfo(Context context, Cursor cursor) {
		return "";
	}

	@Override
	public String[] getSongShortNameList(Context context, int pos) {
		return null;
	}

	@Override
	public String[] getSongShortNameList(Context context, Cursor cursor) {
		// Reads the id at the cursor's current row, so the cursor must already be positioned on
		// the wanted playlist.
		return MusicUtils.getSongNameListForPlaylist(context, cursor.getLong(mPlaylistIdIdx));
	}

	@Override
	public Bitmap getAlbumPicture(Context context, int pos) {
		return null;
	}

	@Override
	public Bitmap getAlbumPicture(Context context, Cursor cursor) {
		Bitmap art = null;
		if (cursor != null) {
			long aid = MusicUtils.getAlbumIdForPlaylist(context, cursor.getLong(mPlaylistIdIdx));
			// Art is loaded only when the store confirms that album has a cover; otherwise the
			// result stays null.
			if (MetaStoreCursorHelper.checkAlbumArt(context, aid)) {
				art = MusicUtils.getCachedArtwork(context, aid);
			}
		}
		return art;
	}

	@Override
	public long getAlbumId(Context context, Cursor cursor) {
		// A null cursor yields -1 here but 0 in getArtAlbumId, so the two methods differ in that
		// case.
		long aid = -1;
		if (cursor != null) {
			aid = MusicUtils.getAlbumIdForPlaylist(context, cursor.getLong(mPlaylistIdIdx));
		}
		return aid;
	}

	@Override
	public Bitmap getBigAlbumPicture(Context context, Cursor cursor) {
		Bitmap art = null;
		if (cursor != null) {
			long aid = MusicUtils.getAlbumIdForPlaylist(context, cursor.getLong(mPlaylistIdIdx));
			if (MetaStoreCursorHelper.checkAlbumArt(context, aid)) {
				// Same lookup as getAlbumPicture, but loads the larger image.
				art = MusicUtils.getPortBigArtwork(context, aid);
			}
		}
		return art;
	}

	@Override
	public long getArtAlbumId(Context context, Cursor cursor) {
		long aid = 0;
		if (cursor != null) {
			aid = MusicUtils.getAlbumIdForPlaylist(context, cursor.getLong(mPlaylistIdIdx));
		}
		return aid;
	}
}
