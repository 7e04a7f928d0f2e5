/*
 * Binds album rows: the name and artist, with the unknown labels standing in for missing tags, and
 * the cover via bindArt. Column indices are read once per cursor in getColumnIndices.
 */
package com.sylerex.music.portview;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Albums;
import android.view.View;

/**
 * Cursor adapter for the album tab: album name, artist and cover of each album.
 */
public class AlbumListAdapter extends AbListCursorAdapter {
	/**
	 * These fields must stay free of initializers, since the base constructor already sets them
	 * through getColumnIndices.
	 */
	private int mAlbumIdIdx;
	private int mAlbumIdx;
	private int mArtistIdx;
	private int mAlbumArtIdx;

	AlbumListAdapter(Context context, TabListView view, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, view, layout, cursor, from, to);
	}

	@Override
	protected void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mAlbumIdIdx = cursor.getColumnIndexOrThrow(Albums._ID);
			mAlbumIdx = cursor.getColumnIndexOrThrow(Albums.ALBUM);
			mArtistIdx = cursor.getColumnIndexOrThrow(Albums.ARTIST);
			mAlbumArtIdx = cursor.getColumnIndexOrThrow(Albums.ALBUM_ART);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewholder = (ViewHolder) view.getTag();
		String name = cursor.getString(mAlbumIdx);
		boolean unknown = isUnknown(name);
		viewholder.line1.setText(unknown ? mUnknownAlbum : name);
		String artist = cursor.getString(mArtistIdx);
		viewholder.line2.setText(isUnknown(artist) ? mUnknownArtist : artist);

		String art = cursor.getString(mAlbumArtIdx);
		// Art is used only for a known album with a non-empty art path. Example: an album tagged
		// unknown with a valid path still gets the default icon.
		boolean hasArt = !unknown && art != null && art.length() != 0;
		bindArt(context, cursor, viewholder, cursor.getLong(mAlbumIdIdx), hasArt);
	}
}
