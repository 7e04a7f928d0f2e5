/*
 * Shared setup for the tab list adapters. It loads the unknown-name strings, the play and pause
 * overlays and three default album icons scaled to 96x96. newView attaches a ViewHolder so each
 * subclass's bindView avoids view lookups, and bindArt chooses each row's art and play indicator.
 * changeCursor keeps the list view's cursor and the column indices in step with the adapter.
 * destory drops the held references.
 */
package com.sylerex.music.portview;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sylerex.music.R;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.util.BitmapUtils;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

/**
 * Base of the tab list adapters: rows of track_list_item, one group each. The adapter keeps
 * TabListView.mCursor pointing at its cursor.
 */
abstract class AbListCursorAdapter extends SimpleCursorAdapter {
	protected TabListView mListView;
	protected MusicAlbumManager mAlbumManager;
	protected MusicMediaManager mMediaManager;
	protected String mUnknownAlbum;
	protected String mUnknownArtist;
	protected BitmapDrawable[] mDefaultAlbumIcon;
	protected Drawable mNowPlayingOverlay;
	protected Drawable mNowPauseOverlay;
	protected String mConstraint = null;
	protected boolean mConstraintIsValid = false;

	/**
	 * Stored as the row view's tag in newView, where subclasses read it back.
	 */
	static class ViewHolder {
		TextView line1;
		TextView line2;
		ImageView icon;
		ImageView play_indicator;
	}

	AbListCursorAdapter(Context context, TabListView view, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		mListView = view;
		mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
		mMediaManager = MusicMediaManager.getMusicMediaManager();
		Resources r = context.getResources();
		mUnknownAlbum = r.getString(R.string.unknown_album_name);
		mUnknownArtist = r.getString(R.string.unknown_artist_name);
		mNowPlayingOverlay = r.getDrawable(R.drawable.listplay_yellowplayicon);
		mNowPauseOverlay = r.getDrawable(R.drawable.listplay_yellowpauseicon);
		int[] defaults = {
				R.drawable.listalbum_listalbumdefo_1, R.drawable.listalbum_listalbumdefo_2,
				R.drawable.listalbum_listalbumdefo_3
		};
		// The index getDefoIndexByAid returns must fall in 0..2 to match these three icons.
		mDefaultAlbumIcon = new BitmapDrawable[defaults.length];
		for (int i = 0; i < defaults.length; i++) {
			mDefaultAlbumIcon[i] = new BitmapDrawable(r, BitmapUtils.getScaleBitmap(r, defaults[i], 96, 96));
			mDefaultAlbumIcon[i].setFilterBitmap(false);
			mDefaultAlbumIcon[i].setDither(false);
		}
		// Runs before a subclass's own field initializers, so subclass index fields must have no
		// initializers or they would overwrite the values set here.
		getColumnIndices(cursor);
	}

	protected abstract void getColumnIndices(Cursor cursor);

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		ViewHolder vh = new ViewHolder();
		vh.line1 = (TextView) v.findViewById(R.id.line1);
		vh.line2 = (TextView) v.findViewById(R.id.line2);
		vh.icon = (ImageView) v.findViewById(R.id.icon);
		vh.play_indicator = (ImageView) v.findViewById(R.id.play_indicator);
		v.setTag(vh);
		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// A cursor arriving while the screen is finishing is closed at once and treated as null,
		// which detaches the list.
		if (mListView.isFinishing() && cursor != null) {
			cursor.close();
			cursor = null;
		}
		// Passing the cursor the list already holds does nothing. Otherwise the indices are
		// refreshed before the base class swaps cursors, and CursorAdapter.changeCursor closes the
		// old one.
		if (cursor != mListView.mCursor) {
			mListView.mCursor = cursor;
			getColumnIndices(cursor);
			super.changeCursor(cursor);
		}
	}

	/**
	 * The group's art, or the default icon its album id picks; on the current group's row while
	 * a song plays or pauses, the play or pause overlay on the playing song's art.
	 */
	protected void bindArt(Context context, Cursor cursor, ViewHolder vh, long aid, boolean hasArt) {
		Drawable d = mDefaultAlbumIcon[Util.getDefoIndexByAid(aid)];
		// Cached art is fetched with the default icon as its fallback drawable.
		if (hasArt) {
			d = MusicUtils.getCachedArtwork(context, aid, (BitmapDrawable) d);
		}
		Drawable overlay = null;
		// The overlay goes only on the row whose position equals the current album. Null managers,
		// which is the state after destory, skip this block.
		if (mAlbumManager != null && mMediaManager != null && cursor.getPosition() == mAlbumManager.getCurrentAlbum()) {
			MusicMediaManager.MediaState state = mMediaManager.getMediaState();
			if (state == MusicMediaManager.MediaState.stPlaying) {
				overlay = mNowPlayingOverlay;
			} else if (state == MusicMediaManager.MediaState.stPaused) {
				overlay = mNowPauseOverlay;
			}
			if (overlay != null) {
				// While a song plays or pauses, that row shows the playing song's art instead of
				// the group's art.
				d = MusicUtils.getPlayingArtwork(context, mDefaultAlbumIcon);
			}
		}
		vh.icon.setBackgroundDrawable(d);
		// A null overlay clears any indicator left on a recycled row.
		vh.play_indicator.setImageDrawable(overlay);
	}

	/**
	 * The media store marks a missing tag with UNKNOWN_STRING, and a null tag is treated the same
	 * way.
	 */
	protected boolean isUnknown(String name) {
		return name == null || name.equals(MediaStore.UNKNOWN_STRING);
	}

	/**
	 * After this call, bindArt and changeCursor would dereference the cleared fields, so the
	 * adapter must not bind rows or change cursors again.
	 */
	public void destory() {
		mListView = null;
		mAlbumManager = null;
		mMediaManager = null;
		mDefaultAlbumIcon = null;
		mNowPlayingOverlay = null;
		mNowPauseOverlay = null;
	}
}
