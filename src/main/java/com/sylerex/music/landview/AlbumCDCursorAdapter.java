/*
 * Maps rows of an album cursor with _id, album, artist and album_art columns onto the adapter
 * accessors. The album name is the title and the artist is the subtitle, while _id serves as the
 * album id for song lists and artwork. Artwork is fetched only for rows whose album_art value is
 * non-empty.
 */
package com.sylerex.music.landview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

public class AlbumCDCursorAdapter extends AbCDCursorAdapter{
    private static final String TAG = "AlbumCDCursorAdapter"; 
	
	private int mAlbumIdIdx;
	private int mAlbumIdx;
	private int mArtistIdx;
	private int mAlbumArtIndex;

	public AlbumCDCursorAdapter(Cursor cursor, Bitmap[] cdDefoCover, Bitmap[] cdDefoCoverPort) {
		super(cursor, cdDefoCover, cdDefoCoverPort);
	}
	
	public AlbumCDCursorAdapter(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	public void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mAlbumIdIdx = cursor.getColumnIndexOrThrow(
					"_id");
			mAlbumIdx = cursor.getColumnIndexOrThrow(
					"album");
			mArtistIdx = cursor.getColumnIndexOrThrow(
					"artist");
			
			mAlbumArtIndex = cursor.getColumnIndexOrThrow(
					"album_art");
		}
	}
	
	@Override
	public String getTitleInfo(int position) {
		return "";
	}
	
	@Override
	public String getTitleInfo(Cursor cursor) {
		String item = cursor.getString(mAlbumIdx);
		return item;
	}
	
	@Override
	public String getSubTitleInfo(int position) {
		return "";
	}
	
	@Override
	public String getSubTitleInfo(Context context, Cursor cursor) {
		String item = "" ;
		try {
			item = cursor.getString(mArtistIdx);
		} catch (Exception e) {
			Util.printErrorLog(TAG, e);
		}
		return item;
	}
	
	@Override
	public String[] getSongShortNameList(Context context, int position) {
		Log.e(TAG, "getSongShortNameList");
		return null;
	}
	
	@Override
	public String[] getSongShortNameList(Context context, Cursor cursor) {
		long albumId = cursor.getLong(mAlbumIdIdx);
		
		String[] songNameList = MusicUtils.getSongNameListForAlbum(context, albumId);
		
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
			final long id = cd.getLong(mAlbumIdIdx);
			final String albumart = cd.getString(mAlbumArtIndex);
			
			if (albumart != null && albumart.length() != 0) {
				bitmap = MusicUtils.getCachedArtwork(context, id);
			}
		}
        return bitmap;
    }
	
	@Override
	public long getAlbumId(Context context, Cursor cd) {
		long albumId = -1;
		if (cd != null) {
			albumId = cd.getLong(mAlbumIdIdx);
		}
		return albumId;
	}
	
	@Override
    public Bitmap getBigAlbumPicture(final Context context, final Cursor cd) {
		Bitmap bitmap = null;
		if (cd != null) {
			final long id = cd.getLong(mAlbumIdIdx);
			final String albumart = cd.getString(mAlbumArtIndex);
			
			if (albumart != null && albumart.length() != 0) {
				bitmap = MusicUtils.getPortBigArtwork(context, id);
			}
		}
        return bitmap;
    }

	@Override
	public long getArtAlbumId(Context context, Cursor cursor) {
		long id = 0;
		if(null != cursor)
			id = cursor.getLong(mAlbumIdIdx);
		return id;
	}
}
