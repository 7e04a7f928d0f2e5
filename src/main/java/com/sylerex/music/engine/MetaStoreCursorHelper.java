package com.sylerex.music.engine;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Cursors over the groups of the media store: albums, artists, genres and playlists. With a
 * query handler the query runs in the background and its cursor arrives in onQueryComplete;
 * without one it runs at once. Both ways give the same rows in the same order, since the list
 * position is the group index.
 */
public class MetaStoreCursorHelper {

	/**
	 * where takes no selection arguments, so any values must be written into the string itself.
	 */
	public static Cursor getAlbumCursor(Context context, AsyncQueryHandler async, String where, String sortOrder) {
		return query(context, async, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART
		}, where, sortOrder, MediaStore.Audio.Albums.ALBUM);
	}

	public static Cursor getArtistCursor(Context context, AsyncQueryHandler async, String where, String sortOrder) {
		return query(context, async, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
				MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS
		}, where, sortOrder, MediaStore.Audio.Artists.ARTIST);
	}

	public static Cursor getGenreCursor(Context context, AsyncQueryHandler async, String where, String sortOrder) {
		return query(context, async, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME
		}, where, sortOrder, MediaStore.Audio.Genres.NAME);
	}

	public static Cursor getPlaylistCursor(Context context, AsyncQueryHandler async, String where, String sortOrder) {
		return query(context, async, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME
		}, where, sortOrder, MediaStore.Audio.Playlists.NAME);
	}

	/** True when the album has a cover image; false for an unknown album id. */
	public static boolean checkAlbumArt(Context context, long albumId) {
		// In SQL, NULL != '' is not true, so albums whose art is null or empty do not match. The
		// result is false for them, as for an unknown id.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Albums._ID},
				MediaStore.Audio.Albums._ID + " = ? AND " + MediaStore.Audio.Albums.ALBUM_ART + " != ''",
				new String[] {String.valueOf(albumId)}, null);
		boolean hasArt = false;
		if (c != null) {
			// Only the row count matters; no column is read.
			hasArt = c.getCount() > 0;
			c.close();
		}
		return hasArt;
	}

	private static Cursor query(Context context, AsyncQueryHandler async, Uri uri, String[] cols,
			String where, String sortOrder, String defaultSortOrder) {
		// A null sortOrder falls back to the group's name column, so both query paths sort alike.
		if (sortOrder == null) {
			sortOrder = defaultSortOrder;
		}
		if (async != null) {
			// Every kind uses token 0 and a null cookie, so onQueryComplete cannot tell them apart
			// by token. The null return means the cursor arrives later.
			async.startQuery(0, null, uri, cols, where, null, sortOrder);
			return null;
		}
		// ContentResolver.query may return null.
		return context.getContentResolver().query(uri, cols, where, null, sortOrder);
	}
}
