/*
 * Binds one genre row per cursor position: the genre name as stored, with no unknown-name
 * substitution, and cover art of one album of the genre. Column indices are cached by
 * getColumnIndices and read by bindView.
 */
package com.sylerex.music.portview;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Genres;
import android.view.View;

import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.util.MusicUtils;

/**
 * Cursor adapter for the genre tab: genre name and the cover of one album of the genre.
 */
public class GenreListAdapter extends AbListCursorAdapter {
	private int mGenreIdIdx;
	private int mGenreIdx;

	GenreListAdapter(Context context, TabListView view, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, view, layout, cursor, from, to);
	}

	@Override
	protected void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mGenreIdIdx = cursor.getColumnIndexOrThrow(Genres._ID);
			mGenreIdx = cursor.getColumnIndexOrThrow(Genres.NAME);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewholder = (ViewHolder) view.getTag();
		viewholder.line1.setText(cursor.getString(mGenreIdx));

		// The album is that of the genre's first member ordered by title, and a genre with no
		// members gives -1.
		long aid = MusicUtils.getAlbumIdForGenre(context, cursor.getLong(mGenreIdIdx));
		bindArt(context, cursor, viewholder, aid, MetaStoreCursorHelper.checkAlbumArt(context, aid));
	}
}
