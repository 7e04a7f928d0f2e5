/*
 * Builds on the checked list by checking every row at start, so save removes only the songs the
 * user unchecked.
 */
package com.sylerex.music.menulist;

import android.os.Bundle;
import android.provider.MediaStore;

import com.sylerex.music.Setting;
import com.sylerex.music.engine.MusicAlbumManager;

/**
 * Lists the current playlist's songs, all checked; OK removes the unchecked ones from it.
 */
public class EditPlaylistActivity extends CheckedListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, since it creates mList and its adapter.
        super.onCreate(savedInstanceState);
        for (int i = 0; i < mList.getCount(); i++) {
            mList.setItemChecked(i, true);
        }
    }

    @Override
    protected void save() {
        // The current album-type id is taken to be the playlist being edited.
        long playlist = MusicAlbumManager.getMusicAlbumManager().getCurrentAlbumTypeId();
        for (long song : getSongs(false)) {
            // Matches by audio id, so every entry of that song in the playlist is removed.
            getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[] {String.valueOf(song)});
        }
        Setting.getSetting().setPlayListChanged();
        finish();
    }
}
