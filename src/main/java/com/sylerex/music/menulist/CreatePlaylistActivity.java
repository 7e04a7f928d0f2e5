/*
 * Fills the name field with the first free default name and relabels the button when the typed
 * name already exists. On save, a missing playlist is inserted and an existing one is emptied,
 * then the current group's full song list is added.
 */
package com.sylerex.music.menulist;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

import com.sylerex.music.R;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.util.MusicUtils;

/**
 * Makes a playlist of the given name that holds the current group's songs; a playlist that
 * already has the name gets them in place of its own.
 */
public class CreatePlaylistActivity extends PlaylistNameActivity {

    @Override
    protected String getStartName() {
        String name;
        int i = 1;
        do {
            // Tries the template with 1, 2, 3... and queries the store once per try until no
            // playlist has that name.
            name = getString(R.string.new_playlist_name_template, i++);
        } while (getPlaylistId(name) >= 0);
        return name;
    }

    @Override
    protected boolean isAllowed(String name) {
        ((Button) findViewById(R.id.create)).setText(getPlaylistId(name) >= 0
                ? R.string.create_playlist_overwrite_text : R.string.create_playlist_create_text);
        // Any non-blank name is accepted, because an existing name means overwrite.
        return true;
    }

    @Override
    protected void save(String name) {
        long id = getPlaylistId(name);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            // The new playlist's id is parsed from the URI the insert returns.
            id = ContentUris.parseId(uri);
        } else {
            // Deletes every member, so the added songs take the place of the old contents.
            getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", id), null, null);
        }
        MusicUtils.addToPlaylist(this, MusicAlbumManager.getMusicAlbumManager().getSongList(), id);
    }
}
