package com.sylerex.music.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.Toast;

import com.sylerex.music.IMediaBgtPlaybackService;
import com.sylerex.music.R;
import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.portview.TabListView;

import java.util.HashMap;

/**
 * Static helpers of the music app: the binding to the playback service, the songs of a group
 * (album, artist, genre or playlist) from the media store, their album art, and the playlist menu.
 */
public class MusicUtils {
	private static final String TAG = "MusicUtils";

	private static final int GROUP_ALBUM = 0;
	private static final int GROUP_ARTIST = 1;
	private static final int GROUP_GENRE = 2;
	private static final int GROUP_PLAYLIST = 3;
	// Size of the landscape CD cover textures.
	private static final int CD_COVER_SIZE = 256;

	/** The bound playback service, or null while none is bound. */
	public static IMediaBgtPlaybackService sService = null;

	/**
	 * Keyed by album id only, so the first default size an album is asked at is the size kept
	 * until clearAlbumArtCache.
	 */
	private static final HashMap<Long, Drawable> sArtCache = new HashMap<Long, Drawable>();

	public static class ServiceToken {
		private final Context mContext;
		private final ServiceConnection mConnection;

		ServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	/**
	 * Binds to the playback service. sService is set before the callback hears of the
	 * connection, so the callback may use it. Returns null when the service cannot be bound.
	 */
	public static ServiceToken bindToService(Context context, final ServiceConnection callback) {
		// Wraps the callback so sService is set or cleared before the callback runs.
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				sService = IMediaBgtPlaybackService.Stub.asInterface(service);
				callback.onServiceConnected(name, service);
			}

			public void onServiceDisconnected(ComponentName name) {
				sService = null;
				callback.onServiceDisconnected(name);
			}
		};
		Intent intent = new Intent().setClassName("com.sylerex.music", "com.sylerex.music.MediaPlaybackService");
		// On failure no token is made, and unbindFromService(null) does nothing.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			return null;
		}
		return new ServiceToken(context, connection);
	}

	public static void unbindFromService(ServiceToken token) {
		if (token != null) {
			token.mContext.unbindService(token.mConnection);
			// Cleared here because onServiceDisconnected is not called on an unbind the app asks
			// for itself.
			sService = null;
		}
	}

	public static long[] getSongListForAlbum(Context context, long albumId) {
		return getLongs(querySongs(context, GROUP_ALBUM, albumId, MediaStore.Audio.Media._ID));
	}

	public static long[] getSongListForArtist(Context context, long artistId) {
		return getLongs(querySongs(context, GROUP_ARTIST, artistId, MediaStore.Audio.Media._ID));
	}

	public static long[] getSongListForGenre(Context context, long genreId) {
		// Genre and playlist member rows hold the song id in AUDIO_ID.
		return getLongs(querySongs(context, GROUP_GENRE, genreId, MediaStore.Audio.Genres.Members.AUDIO_ID));
	}

	public static long[] getSongListForPlaylist(Context context, long playlistId) {
		return getLongs(querySongs(context, GROUP_PLAYLIST, playlistId, MediaStore.Audio.Playlists.Members.AUDIO_ID));
	}

	public static String[] getSongNameListForAlbum(Context context, long albumId) {
		return getStrings(querySongs(context, GROUP_ALBUM, albumId, MediaStore.Audio.Media.TITLE));
	}

	public static String[] getSongNameListForArtist(Context context, long artistId) {
		return getStrings(querySongs(context, GROUP_ARTIST, artistId, MediaStore.Audio.Media.TITLE));
	}

	public static String[] getSongNameListForGenre(Context context, long genreId) {
		return getStrings(querySongs(context, GROUP_GENRE, genreId, MediaStore.Audio.Media.TITLE));
	}

	public static String[] getSongNameListForPlaylist(Context context, long playlistId) {
		return getStrings(querySongs(context, GROUP_PLAYLIST, playlistId, MediaStore.Audio.Media.TITLE));
	}

	/** The album of the group's first song stands for the group; -1 when it has none. */
	public static long getAlbumIdForArtist(Context context, long artistId) {
		return getFirst(getLongs(querySongs(context, GROUP_ARTIST, artistId, MediaStore.Audio.Media.ALBUM_ID)));
	}

	public static long getAlbumIdForGenre(Context context, long genreId) {
		return getFirst(getLongs(querySongs(context, GROUP_GENRE, genreId, MediaStore.Audio.Media.ALBUM_ID)));
	}

	public static long getAlbumIdForPlaylist(Context context, long playlistId) {
		return getFirst(getLongs(querySongs(context, GROUP_PLAYLIST, playlistId, MediaStore.Audio.Media.ALBUM_ID)));
	}

	/**
	 * One column of a group's songs, in play order. Ids and titles of a group come from this one
	 * query, so index i of both is the same song.
	 */
	private static Cursor querySongs(Context context, int group, long id, String column) {
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Every group but playlists keeps only rows marked as music.
		String where = MediaStore.Audio.Media.IS_MUSIC + " = 1";
		String sort = MediaStore.Audio.Media.TITLE;
		String[] args = null;
		switch (group) {
			case GROUP_ALBUM:
				where += " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
				// Album songs play in track order.
				sort = MediaStore.Audio.Media.TRACK;
				args = new String[] {String.valueOf(id)};
				break;
			case GROUP_ARTIST:
				where += " AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?";
				// Artist songs are grouped by album, then ordered by track.
				sort = MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK;
				args = new String[] {String.valueOf(id)};
				break;
			case GROUP_GENRE:
				// Genre members keep the music filter and the default title order.
				uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
				break;
			case GROUP_PLAYLIST:
				uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
				where = null;
				sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
				break;
		}
		// The result may be null. getLongs and getStrings turn that into an empty array and close
		// any cursor they get.
		return context.getContentResolver().query(uri, new String[] {column}, where, args, sort);
	}

	private static long[] getLongs(Cursor c) {
		if (c == null) {
			return new long[0];
		}
		// Sized from getCount, so row i always lands at index i.
		long[] list = new long[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			list[i] = c.getLong(0);
		}
		c.close();
		return list;
	}

	private static String[] getStrings(Cursor c) {
		if (c == null) {
			return new String[0];
		}
		String[] list = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			list[i] = c.getString(0);
		}
		c.close();
		return list;
	}

	private static long getFirst(long[] list) {
		// -1 stands for no album.
		return list.length > 0 ? list[0] : -1;
	}

	/** Cover of the album for a landscape CD texture, a new bitmap the caller recycles. */
	public static Bitmap getCachedArtwork(Context context, long albumId) {
		// Always 256 x 256 whatever the art's shape. The bitmap is decoded anew on each call, and
		// sArtCache is not used.
		return getArtwork(context, albumId, CD_COVER_SIZE, CD_COVER_SIZE);
	}

	/**
	 * Cover of the album at the size of the default, kept until clearAlbumArtCache; the default
	 * when the album has no art.
	 */
	public static Drawable getCachedArtwork(Context context, long albumId, BitmapDrawable defaultArtwork) {
		Drawable d = sArtCache.get(albumId);
		if (d == null) {
			// The default bitmap's size sets the decode size, so the art replaces it in the same
			// space.
			Bitmap b = getArtwork(context, albumId, defaultArtwork.getBitmap().getWidth(),
					defaultArtwork.getBitmap().getHeight());
			// Nothing is cached for an album without art, so the store is queried again on each
			// call.
			if (b == null) {
				return defaultArtwork;
			}
			d = new BitmapDrawable(context.getResources(), b);
			sArtCache.put(albumId, d);
		}
		return d;
	}

	public static void clearAlbumArtCache() {
		sArtCache.clear();
	}

	/** Cover of the album for the portrait play view, square at the shorter screen side. */
	public static Bitmap getPortBigArtwork(Context context, long albumId) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, 1080 x 1920 gives 1080 x 1080, in either orientation.
		int size = Math.min(dm.widthPixels, dm.heightPixels);
		return getArtwork(context, albumId, size, size);
	}

	public static Bitmap getPortPlayingArtwork(Context context) {
		return getPortBigArtwork(context, getPlayingAlbumId());
	}

	public static Bitmap getPlayingArtwork(Context context) {
		return getCachedArtwork(context, getPlayingAlbumId());
	}

	public static Drawable getPlayingArtwork(Context context, BitmapDrawable[] defaults) {
		long aid = getPlayingAlbumId();
		// defaults must hold an entry for every index getDefoIndexByAid returns, including the one
		// for -1 when nothing plays.
		return getCachedArtwork(context, aid, defaults[Util.getDefoIndexByAid(aid)]);
	}

	private static long getPlayingAlbumId() {
		try {
			if (sService != null) {
				return sService.getAlbumId();
			}
		} catch (RemoteException e) {
			Util.printErrorLog(TAG, e);
		}
		// -1 when no service is bound or the remote call fails.
		return -1;
	}

	// The album's art file decoded at the given size, or null when it has none.
	private static Bitmap getArtwork(Context context, long albumId, int width, int height) {
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
				new String[] {String.valueOf(albumId)}, null);
		String path = null;
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap b = BitmapUtils.decodeFile(path, width, height);
		// Scaled to the exact size with no regard to aspect. For example, a 500 x 300 decode is
		// stretched to 256 x 256.
		if (b != null && (b.getWidth() != width || b.getHeight() != height)) {
			Bitmap tmp = Bitmap.createScaledBitmap(b, width, height, true);
			// createScaledBitmap can return its source, which must not be recycled then.
			if (tmp != b) b.recycle();
			b = tmp;
		}
		return b;
	}

	/**
	 * Fills the "add to playlist" sub menu: one Menu.FIRST + 3 item per playlist, its id in the
	 * intent's "playlist" extra, and a Menu.FIRST + 4 item for a new playlist.
	 */
	public static void makePlaylistMenu(Context context, SubMenu sub) {
		sub.clear();
		Cursor c = MetaStoreCursorHelper.getPlaylistCursor(context, null, null, null);
		if (c != null) {
			int idIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
			int nameIdx = c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
			while (c.moveToNext()) {
				// Every playlist item shares one id. Only the "playlist" extra tells them apart.
				sub.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, c.getString(nameIdx))
						.setIntent(new Intent().putExtra("playlist", c.getLong(idIdx)));
			}
			c.close();
		}
		// The new playlist item is always added last, even when no playlist could be read.
		sub.add(Menu.NONE, Menu.FIRST + 4, Menu.NONE, R.string.new_playlist);
	}

	/** Puts the songs at the end of the playlist, their play order after its last member's. */
	public static void addToPlaylist(Context context, long[] songs, long playlistId) {
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		Cursor c = context.getContentResolver().query(uri,
				new String[] {MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		// The cursor is sorted by play order, so the last row holds the highest. An empty playlist
		// starts at 0, and a last order of 7 puts the songs at 8, 9 and on.
		int base = 0;
		if (c != null) {
			if (c.moveToLast()) {
				base = c.getInt(0) + 1;
			}
			c.close();
		}
		ContentValues[] values = new ContentValues[songs.length];
		for (int i = 0; i < songs.length; i++) {
			values[i] = new ContentValues();
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
		}
		// An empty songs array inserts nothing.
		context.getContentResolver().bulkInsert(uri, values);
	}

	public static String makeSoungCountLabel(Context context, int songCount) {
		// The count is passed twice: once to pick the plural form and once as the format argument.
		return context.getResources().getQuantityString(R.plurals.Nsongs, songCount, songCount);
	}

	/** Tells the user that the media store cannot be read. */
	public static void displayDatabaseError(TabListView v) {
		// No toast is shown for a view that is finishing.
		if (!v.isFinishing()) {
			Toast.makeText(v.getContext(), R.string.sdcard_error_message, Toast.LENGTH_LONG).show();
		}
	}
}
