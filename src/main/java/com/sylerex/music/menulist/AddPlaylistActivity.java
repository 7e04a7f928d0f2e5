/*
 * Collects the checked songs and appends them to the playlist whose id the "playlist" extra
 * carries. It then reports the count in a toast, calls setPlayListChanged and closes.
 */
package com.sylerex.music.menulist;

import android.widget.Toast;

import com.sylerex.music.R;
import com.sylerex.music.Setting;
import com.sylerex.music.util.MusicUtils;

/**
 * Appends the checked songs of the current group to the playlist of the "playlist" extra.
 */
public class AddPlaylistActivity extends CheckedListActivity {

    @Override
    protected void save() {
        long[] songs = getSongs(true);
        // With nothing checked, the screen stays open so the user can still choose songs.
        if (songs.length == 0) {
            Toast.makeText(this, R.string.str_msg_nosongselected, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing "playlist" extra makes the playlist id 0.
        MusicUtils.addToPlaylist(this, songs, getIntent().getLongExtra("playlist", 0));
        Toast.makeText(this, getResources().getQuantityString(R.plurals.NNNtrackstoplaylist,
                songs.length, songs.length), Toast.LENGTH_SHORT).show();
        Setting.getSetting().setPlayListChanged();
        finish();
    }
}
