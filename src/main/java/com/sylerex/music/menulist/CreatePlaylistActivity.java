package com.sylerex.music.menulist;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.sylerex.music.R;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.util.MusicUtils;

/**
 * Makes a playlist of the given name that holds the current group's songs.
 */
public class CreatePlaylistActivity extends PlaylistNameActivity {

    @Override
    protected String getStartName() {
        String name;
        int i = 1;
        do {
            name = getString(R.string.new_playlist_name_template, i++);
        } while (getPlaylistId(name) >= 0);
        return name;
    }

    @Override
    protected boolean isAllowed(String name) {
        return true;
    }

    @Override
    protected void save(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        MusicUtils.addToPlaylist(this, MusicAlbumManager.getMusicAlbumManager().getSongList(),
                ContentUris.parseId(uri));
    }
}
