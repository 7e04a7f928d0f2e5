/*
 * Maps rows of an artist cursor onto the adapter accessors. The artist name is the title, a
 * song-count label built from number_of_tracks is the subtitle, and _id is an artist id. Since a
 * row holds no album, every cursor-based artwork and album-id method first resolves one album for
 * the artist through MusicUtils.getAlbumIdForArtist and then works with that id.
 */
package com.sylerex.music.landview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.util.MusicUtils;

public class ArtistCDCursorAdapter extends AbCDCursorAdapter{
	private int mGroupArtistIdIdx;
	private int mGroupArtistIdx;
	private int mGroupAlbumIdx;
	private int mGroupSongIdx;
	
	public ArtistCDCursorAdapter(Cursor cursor, Bitmap[] cdDefoCover, Bitmap[] cdDefoCoverPort) {
		super(cursor, cdDefoCover, cdDefoCoverPort);
	}
	
	public ArtistCDCursorAdapter(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	public void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mGroupArtistIdIdx = cursor.getColumnIndexOrThrow(
					"_id");
			mGroupArtistIdx = cursor.getColumnIndexOrThrow(
					"artist");
			mGroupAlbumIdx = cursor.getColumnIndexOrThrow(
					"number_of_albums");
			mGroupSongIdx = cursor.getColumnIndexOrThrow(
					"number_of_tracks");
		}
	}
	
	@Override
	public String getTitleInfo(int position) {
		return "";
	}
	
	@Override
	public String getTitleInfo(Cursor cursor) {
		String item = cursor.getString(mGroupArtistIdx);
		
		return item;
	}
	
	@Override
	public String getSubTitleInfo(int position) {
		return "";
	}
	
	@Override
	public String getSubTitleInfo(Context context, Cursor cursor) {
		int songNum = cursor.getInt(mGroupSongIdx);
		return MusicUtils.makeSoungCountLabel(context, songNum);
	}
	
	@Override
	public String[] getSongShortNameList(Context context, int position) {
		return null;
	}
	
	@Override
	public String[] getSongShortNameList(Context context, Cursor cursor) {
		long artistId = cursor.getLong(mGroupArtistIdIdx);
		
		String[] songNameList = MusicUtils.getSongNameListForArtist(context, artistId);
		
		return songNameList;
	}
	
	@Override
	public Bitmap getAlbumPicture(Context context, int position) {
		return null;
	}

	@Override
    public Bitmap getAlbumPicture(final Context context, final Cursor cd) {
		Bitmap bitmap = null;
		if (cd != null) {
			final long artistId = cd.getLong(mGroupArtistIdIdx);
			final long albumId = MusicUtils.getAlbumIdForArtist(context, artistId);
			if (MetaStoreCursorHelper.checkAlbumArt(context, albumId)) {
				bitmap = MusicUtils.getCachedArtwork(context, albumId);
			}
	    }
		return bitmap;
    }
	
	@Override
	public long getAlbumId(final Context context, final Cursor cd) {
		long id = -1;
		if (cd != null) {
			final long artistId = cd.getLong(mGroupArtistIdIdx);
			id = MusicUtils.getAlbumIdForArtist(context, artistId);
		}
		return id;
	}
	
	@Override
    public Bitmap getBigAlbumPicture(final Context context, final Cursor cd) {
		Bitmap bitmap = null;
		if (cd != null) {
			final long artistId = cd.getLong(mGroupArtistIdIdx);
			final long albumId = MusicUtils.getAlbumIdForArtist(context, artistId);
			if (MetaStoreCursorHelper.checkAlbumArt(context, albumId)) {
				bitmap = MusicUtils.getPortBigArtwork(context, albumId);
			}
	    }
		return bitmap;
    }
	
	@Override
	public long getArtAlbumId(Context context, Cursor cursor) {
		long albumId = 0;
		if(null != cursor) {
			final long artistId = cursor.getLong(mGroupArtistIdIdx);
			albumId = MusicUtils.getAlbumIdForArtist(context, artistId);
		}
		
		return albumId;
	}
}
