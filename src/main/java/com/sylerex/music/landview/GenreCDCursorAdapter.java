/*
 * Adapts a MediaStore genres cursor for the CD browser. Each row is a genre, titled with its name,
 * and its album id and artwork come from an album that MusicUtils looks up by genre id.
 * getColumnIndices must run before any cursor-based getter. The position-based getters return only
 * empty strings or null.
 */
package com.sylerex.music.landview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.util.MusicUtils;

public class GenreCDCursorAdapter extends AbCDCursorAdapter {
	private static final String TAG = "GenreCDCursorAdapter";
	/**
	 * Both indices stay 0 until getColumnIndices reads them from a non-null cursor.
	 */
	private int mGenreIdIdx;
	private int mGenreIdx;

	public GenreCDCursorAdapter(Cursor c, Bitmap[] cdDefoCover,
			Bitmap[] cdDefoCoverPort) {
		super(c, cdDefoCover, cdDefoCoverPort);
	}

	public GenreCDCursorAdapter(Cursor c) {
		super(c);
	}

	@Override
	public void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mGenreIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
			mGenreIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
		}
	}

	@Override
	public String getTitleInfo(int pos) {
		return "";
	}

	@Override
	public String getTitleInfo(Cursor cursor) {
		String name = cursor.getString(mGenreIdx);
		return name;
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
		// If reading the id throws, gid stays 0 and the song lookup still runs with 0.
		long gid = 0;
		try {
			gid = cursor.getLong(mGenreIdIdx);
		} catch (Exception e) {
			Log.e(TAG, "getSongNameListForGenre error");
		}
		String[] songNameList = MusicUtils.getSongNameListForGenre(context,
				gid);
		return songNameList;
	}

	@Override
	public Bitmap getAlbumPicture(Context context, int pos) {
		return null;
	}

	@Override
	public Bitmap getAlbumPicture(Context context, Cursor cursor) {
		Bitmap art = null;
		long aid = 0l;
		if (cursor != null) {
			long gId = cursor.getLong(mGenreIdIdx);

			aid = MusicUtils.getAlbumIdForGenre(context, gId);
			if (MetaStoreCursorHelper.checkAlbumArt(context, aid)) {
				art = MusicUtils.getCachedArtwork(context, aid);
			}
		}
		return art;
	}

	@Override
	public long getAlbumId(Context context, Cursor cursor) {
		// A null cursor gives -1 here, whereas getArtAlbumId gives 0.
		long aid = -1;
		if (cursor != null) {
			long gId = cursor.getLong(mGenreIdIdx);
			aid = MusicUtils.getAlbumIdForGenre(context, gId);
		}
		return aid;
	}

	@Override
	public Bitmap getBigAlbumPicture(Context context, Cursor cursor) {
		Bitmap art = null;
		long aid = 0l;
		if (cursor != null) {
			long gId = cursor.getLong(mGenreIdIdx);
			aid = MusicUtils.getAlbumIdForGenre(context, gId);
			if (MetaStoreCursorHelper.checkAlbumArt(context, aid)) {
				art = MusicUtils.getPortBigArtwork(context, aid);
			}
		}
		return art;
	}

	@Override
	public long getArtAlbumId(Context context, Cursor cursor) {
		long aid = 0l;
		if (cursor != null) {
			long gId = cursor.getLong(mGenreIdIdx);
			aid = MusicUtils.getAlbumIdForGenre(context, gId);

		}
		return aid;
	}

}
