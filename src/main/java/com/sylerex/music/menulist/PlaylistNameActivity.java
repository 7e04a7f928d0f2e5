package com.sylerex.music.menulist;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylerex.music.R;
import com.sylerex.music.Setting;

/**
 * The create_playlist screen of the create and rename playlist activities: a prompt, the name
 * field, and a save button that is on only while the name is not blank and isAllowed accepts it.
 */
abstract class PlaylistNameActivity extends Activity implements View.OnClickListener, TextWatcher {
    private EditText mPlaylist;
    private Button mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_playlist);
        mPlaylist = (EditText) findViewById(R.id.playlist);
        mSave = (Button) findViewById(R.id.create);
        // The listener goes on before setText, so the start name passes through afterTextChanged.
        // That sets the button state and lets the subclass update its labels.
        mPlaylist.addTextChangedListener(this);
        mPlaylist.setText(getStartName());
        mSave.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void afterTextChanged(Editable s) {
        // Surrounding whitespace is trimmed, so an all-space name counts as blank; save gets the
        // same trimmed name.
        String name = s.toString().trim();
        mSave.setEnabled(name.length() > 0 && isAllowed(name));
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void onClick(View v) {
        if (v.getId() == R.id.create) {
            // Only the create button saves and flags the change; both buttons close the screen.
            save(mPlaylist.getText().toString().trim());
            Setting.getSetting().setPlayListChanged();
        }
        finish();
    }

    protected abstract String getStartName();

    protected abstract boolean isAllowed(String name);

    protected abstract void save(String name);

    /** The id of the playlist of that name, or -1 when there is none. */
    protected long getPlaylistId(String name) {
        // Exact match on the name; if several playlists share it, the first row's id is used.
        Cursor c = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[] {name}, null);
        long id = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }
        return id;
    }
}
