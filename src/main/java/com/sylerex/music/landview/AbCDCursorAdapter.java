/*
 * Declares the accessors that turn the current row of a cursor into a title, subtitle, song-name
 * list, album id and cover bitmap, and keeps two arrays of default cover bitmaps for subclasses.
 * Each constructor calls getColumnIndices before anything else, so subclasses cache their column
 * positions while they are being built.
 */
package com.sylerex.music.landview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

public abstract class AbCDCursorAdapter {
	protected Bitmap[] mCDDefoCover;
    protected Bitmap[] mCDDefoCoverPort;
    protected Cursor mCursor;
    
	public abstract Bitmap getAlbumPicture(Context context,int position);
	public abstract Bitmap getAlbumPicture(Context context, Cursor cd);
	public abstract long getAlbumId(Context context, Cursor cd);
	public abstract String getTitleInfo(int position);
	public abstract String getSubTitleInfo(int position);
	public abstract String[] getSongShortNameList(Context context,int type);
	public abstract void getColumnIndices(Cursor cursor);
	public abstract Bitmap getBigAlbumPicture(Context context, Cursor cd);
	public abstract long getArtAlbumId(Context context, Cursor cd);
	public abstract String getSubTitleInfo(Context context, Cursor cursor);
	public abstract String getTitleInfo(Cursor cursor);
	public abstract String[] getSongShortNameList(Context context, Cursor cursor);
	
	/**
	 * getColumnIndices runs before subclass field initializers, so index fields set there must
	 * have no initializer, or the initializer would reset them after this call.
	 */
	public AbCDCursorAdapter(Cursor cursor, Bitmap[] cdDefoCover, Bitmap[] cdDefoCoverPort) {
		getColumnIndices(cursor);
		mCDDefoCover = cdDefoCover;
		mCDDefoCoverPort = cdDefoCoverPort;
	}
	
	public AbCDCursorAdapter(Cursor cursor) {
		getColumnIndices(cursor);
	}
	
	public void destory() {
		if(null != mCursor) {
			mCursor.close();
			mCursor = null;
		}
		mCDDefoCover = null;
		mCDDefoCoverPort = null;
	}
}
