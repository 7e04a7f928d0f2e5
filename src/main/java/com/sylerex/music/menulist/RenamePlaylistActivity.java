package com.sylerex.music.menulist;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.sylerex.music.R;
import com.sylerex.music.engine.MusicAlbumManager;

/**
 * Renames the current playlist; a name that another playlist has is refused.
 */
public class RenamePlaylistActivity extends PlaylistNameActivity {
    private long mPlaylistId;
    private String mName;

    @Override
    protected String getStartName() {
        // getStartName runs in onCreate before any isAllowed call, and isAllowed relies on
        // mPlaylistId set here.
        mPlaylistId = MusicAlbumManager.getMusicAlbumManager().getCurrentAlbumTypeId();
        mName = MusicAlbumManager.getMusicAlbumManager().getTitleInfo();
        return mName;
    }

    @Override
    protected boolean isAllowed(String name) {
        long id = getPlaylistId(name);
        // The playlist's own name counts as free, so keeping it is allowed.
        boolean allowed = id < 0 || id == mPlaylistId;
        ((TextView) findViewById(R.id.prompt)).setText(allowed
                ? getString(R.string.rename_playlist_same_prompt, mName)
                : getString(R.string.rename_playlist_diff_prompt, name));
        return allowed;
    }

    @Override
    protected void save(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Updates by id, so only this playlist's row is renamed.
        getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                mPlaylistId), values, null, null);
        Toast.makeText(this, R.string.playlist_renamed_message, Toast.LENGTH_SHORT).show();
    }
}
