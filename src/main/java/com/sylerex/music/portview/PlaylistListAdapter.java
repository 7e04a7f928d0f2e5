/*
 * Shows one row per playlist from a media-store cursor: the playlist name, artwork taken from an
 * album tied to the playlist, and a play or pause overlay on the row that matches the current
 * album. getColumnIndices resolves the name and id columns once per cursor, and bindView reads
 * those stored indices for each row. runQueryOnBackgroundThread reuses the current cursor for a
 * repeated constraint and otherwise asks the owning TabListView for a new playlist cursor.
 */
package com.sylerex.music.portview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.view.View;
import android.widget.ImageView;

import com.sylerex.music.engine.MetaStoreCursorHelper;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

public class PlaylistListAdapter extends AbListCursorAdapter {
	private static final String TAG = "PlaylistListAdapter";
    /**
     * Column indices of the playlist NAME and _ID, set by getColumnIndices and read in bindView;
     * both stay 0 until a cursor is seen.
     */
    private int mPlaylistIdx;
    private int mPlaylistIdIdx;

	PlaylistListAdapter(Context context, TabListView view, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, view, layout, cursor, from, to);
	}

	@Override
	protected void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			// If either column is missing the exception is dropped, and any index not yet reached
			// keeps its earlier value.
			try{
				mPlaylistIdIdx = cursor.getColumnIndexOrThrow(Playlists._ID);
				mPlaylistIdx = cursor.getColumnIndexOrThrow(Playlists.NAME);
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewholder = (ViewHolder) view.getTag();
		String name = cursor.getString(mPlaylistIdx);
        String displayname = name;
        // A null name or the media store's unknown marker shows mUnknownAlbum as the text and also
        // forces the default icon below.
        boolean unknown = (name == null) || name.equals(MediaStore.UNKNOWN_STRING);
        if (unknown) {
            displayname = mUnknownAlbum;
        }
        viewholder.line1.setText(displayname);
		
		ImageView iv = viewholder.icon;

		// defoIndex picks one of the default icons from the album id; cached art is used only for
		// a known name whose album checkAlbumArt reports as having art.
		long aid = MusicUtils.getAlbumIdForPlaylist(context, cursor.getLong(mPlaylistIdIdx));
		int defoIndex = Util.getDefoIndexByAid(aid);
		if (!unknown && MetaStoreCursorHelper.checkAlbumArt(context, aid)) {
			      Drawable d = MusicUtils.getCachedArtwork(context, aid, mDefaultAlbumIcon[defoIndex]);
			      iv.setBackgroundDrawable(d);
		} else {
		      iv.setBackgroundDrawable(mDefaultAlbumIcon[defoIndex]);
		}

		iv = viewholder.play_indicator;
        if (mAlbumManager != null) {
            int index = mAlbumManager.getCurrentAlbum();
            // Only the row whose cursor position equals the album manager's current album can get
            // an overlay; with no media manager the state counts as stopped.
            if (cursor.getPosition() == index) {
                MusicMediaManager.MediaState mediaState = MusicMediaManager.MediaState.stStopped;
                if (mMediaManager != null) {
                    mediaState = mMediaManager.getMediaState();
                }

                if (mediaState == MusicMediaManager.MediaState.stPlaying) {
                	iv.setImageDrawable(mNowPlayingOverlay);
    		      Drawable d = MusicUtils.getPlayingArtwork(context, mDefaultAlbumIcon);
    		      viewholder.icon.setBackgroundDrawable(d);
    		    // Returning here keeps the overlay, and the playing artwork replaces the icon set
    		    // above.
    		    return;
                } else if (mediaState == MusicMediaManager.MediaState.stPaused) {
                	iv.setImageDrawable(mNowPauseOverlay);
    		      Drawable d = MusicUtils.getPlayingArtwork(context, mDefaultAlbumIcon);
    		      viewholder.icon.setBackgroundDrawable(d);
                    return;
                }
            }
        }

        // Stopped state and every other row reach here; the overlay is cleared because row views
        // are reused.
        iv.setImageDrawable(null);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String s = constraint.toString();
        // A constraint equal to the last one queried returns the cursor already held instead of
        // querying again.
        if (mConstraintIsValid && ((s == null && mConstraint == null) || (s != null && s.equals(mConstraint)))) {
            return getCursor();
        }
        Cursor c = mListView.getPlaylistCursor(null, s);
        mConstraint = s;
        mConstraintIsValid = true;
        return c;
	}

}
