/*
 * Binds one artist row per cursor position: the artist name or the unknown-artist label, a
 * plural-aware song count, and cover art of an album found by a separate media store query.
 * getColumnIndices must run on a cursor before bindView reads rows, because bindView uses the
 * cached indices.
 */
package com.sylerex.music.portview;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Artists;
import android.view.View;

import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.util.MusicUtils;

/**
 * Cursor adapter for the artist tab: artist name, song count and the cover of one album of the
 * artist.
 */
public class ArtistListAdapter extends AbListCursorAdapter {
	private int mArtistIdIdx;
	private int mArtistIdx;
	private int mSongIdx;

	ArtistListAdapter(Context context, TabListView view, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, view, layout, cursor, from, to);
	}

	@Override
	protected void getColumnIndices(Cursor cursor) {
		// A null cursor leaves the earlier indices in place, and a missing column throws.
		if (cursor != null) {
			mArtistIdIdx = cursor.getColumnIndexOrThrow(Artists._ID);
			mArtistIdx = cursor.getColumnIndexOrThrow(Artists.ARTIST);
			mSongIdx = cursor.getColumnIndexOrThrow(Artists.NUMBER_OF_TRACKS);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewholder = (ViewHolder) view.getTag();
		String name = cursor.getString(mArtistIdx);
		viewholder.line1.setText(isUnknown(name) ? mUnknownArtist : name);
		viewholder.line2.setText(MusicUtils.makeSoungCountLabel(context, cursor.getInt(mSongIdx)));

		// The artist's first song, ordered by album then track, supplies the album, and an artist
		// without songs gives -1.
		long aid = MusicUtils.getAlbumIdForArtist(context, cursor.getLong(mArtistIdIdx));
		bindArt(context, cursor, viewholder, aid, MetaStoreCursorHelper.checkAlbumArt(context, aid));
	}
}
