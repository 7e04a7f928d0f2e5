/*
 * Fills a multiple-choice list from the album manager's song ids and short names, which are
 * matched by position. The ListView owns each row's checked state, and the check boxes only mirror
 * it. getSongs turns that state back into song ids for the save method each subclass supplies.
 */
package com.sylerex.music.menulist;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sylerex.music.R;
import com.sylerex.music.engine.MusicAlbumManager;

/**
 * The checkedlist screen of the add and edit playlist activities: the current group's songs, each
 * with a check box, and OK and Cancel. OK calls save; Cancel only closes.
 */
abstract class CheckedListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    protected ListView mList;
    private long[] mSongs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkedlist);
        MusicAlbumManager albumManager = MusicAlbumManager.getMusicAlbumManager();
        ((TextView) findViewById(R.id.list_title)).setText(albumManager.getTitleInfo());
        // getSongs indexes this array by list position, so it must have the same length and order
        // as getSongShortNameList.
        mSongs = albumManager.getSongList();
        mList = (ListView) findViewById(R.id.songlist);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<String>(this, R.layout.checkedlist_item, R.id.list_line1_c,
                albumManager.getSongShortNameList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows would otherwise keep the check box state of the row they last
                // showed.
                View v = super.getView(position, convertView, parent);
                ((CheckBox) v.findViewById(R.id.check_c)).setChecked(mList.isItemChecked(position));
                return v;
            }
        });
        mList.setOnItemClickListener(this);
        findViewById(R.id.list_ok).setOnClickListener(this);
        findViewById(R.id.list_cancle).setOnClickListener(this);
    }

    /**
     * In multiple-choice mode the ListView toggles the item's checked state before this listener
     * runs, so the box is set from that new state.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckBox) view.findViewById(R.id.check_c)).setChecked(mList.isItemChecked(position));
    }

    public void onClick(View v) {
        if (v.getId() == R.id.list_ok) {
            save();
        } else {
            finish();
        }
    }

    protected abstract void save();

    /** The ids of the songs whose check box is in the given state, in list order. */
    protected long[] getSongs(boolean checked) {
        // Positions never touched read as false, so they count as unchecked. Example: 4 songs with
        // positions 1 and 3 checked gives [s1, s3] for true and [s0, s2] for false.
        SparseBooleanArray states = mList.getCheckedItemPositions();
        int count = 0;
        long[] songs = new long[mSongs.length];
        for (int i = 0; i < mSongs.length; i++) {
            if (states.get(i) == checked) {
                songs[count++] = mSongs[i];
            }
        }
        // The ids are first gathered into a full-size array, then trimmed to the matching count.
        long[] result = new long[count];
        System.arraycopy(songs, 0, result, 0, count);
        return result;
    }
}
