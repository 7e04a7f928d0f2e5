/*
 * Exercises the playlist screens reached from the main activity's options menu, against the sample
 * library. playView launches the app, waits for the picker list, switches tab and taps a row to
 * reach the play view. Each test then opens an add, create, edit or rename screen through a menu
 * item, acts on it, returns with back, and reads the stored songs through MusicUtils to check the
 * outcome. The tests also check that coming back stops playback and that menu titles follow the
 * stored playlists.
 */
package com.sylerex.music.menulist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylerex.music.MusicActivity;
import com.sylerex.music.MusicHost;
import com.sylerex.music.R;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.util.MusicUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivitiesTest {
    private final MusicHost mHost = new MusicHost();
    private MusicActivity mActivity;

    @After
    public void tearDown() throws Exception {
        mHost.close();
    }

    /** Starts the app on the sample library and opens the play view of that row of the tab. */
    private void playView(int tab, int row, int groups) throws Exception {
        mActivity = mHost.launch(null);
        ListView list = mActivity.findViewById(R.id.list);
        mHost.framesUntil(() -> list.getCount() == 3);
        mHost.tab(tab);
        mHost.framesUntil(() -> list.getCount() == groups);
        mHost.tapItem(list, row);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
    }

    /**
     * Gives the playlist's song names as one bracketed string, so a single assertion checks both
     * the contents and the order.
     */
    private String songs(long playlist) {
        return Arrays.toString(MusicUtils.getSongNameListForPlaylist(mHost.app, playlist));
    }

    /**
     * Playback is confirmed here, so a later check that it stopped shows something actually
     * changed.
     */
    private void play() throws Exception {
        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        assertTrue(mHost.service.isPlaying());
    }

    @Test
    public void albumMenuAddsCheckedSongsToAPlaylistAndCreatesOne() throws Exception {
        mHost.addSampleLibrary();
        playView(0, 1, 3);
        play();
        // Existing playlists come first and the create item comes last: two items here are
        // Favourites plus create.
        SubMenu sub = mHost.menu().findItem(Menu.FIRST).getSubMenu();
        assertEquals(2, sub.size());
        assertEquals("Favourites", sub.getItem(0).getTitle().toString());
        // Each playlist item carries its id in the "playlist" extra; 0 is only the default when
        // the extra is missing.
        long favourites = sub.getItem(0).getIntent().getLongExtra("playlist", 0);

        AddPlaylistActivity add = mHost.open(sub.getItem(0));
        assertEquals("Harbour Lights", ((TextView) add.findViewById(R.id.list_title)).getText().toString());
        ListView songs = add.findViewById(R.id.songlist);
        assertEquals(3, songs.getCount());
        // Rows 2 and 1 (Low Tide, Salt Wind) are tapped out of order, yet they are appended in
        // list order, turning [Dust Devil, Blue Hour] into the four names below.
        mHost.tapItem(songs, 2);
        mHost.tapItem(songs, 1);
        ShadowView.clickOn(add.findViewById(R.id.list_ok));
        assertTrue(add.isFinishing());
        assertEquals("2 songs added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals("[Dust Devil, Blue Hour, Salt Wind, Low Tide]", songs(favourites));
        // The app reloads on its return, and that stops the song.
        mHost.back();
        assertTrue(!mHost.service.isPlaying());

        CreatePlaylistActivity create = mHost.open(mHost.menu().findItem(Menu.FIRST).getSubMenu().getItem(1));
        EditText name = create.findViewById(R.id.playlist);
        // With no playlist named "New playlist 1" the default takes that name; the third test gets
        // "New playlist 2" once it exists.
        assertEquals("New playlist 1", name.getText().toString());
        // A name of only blanks disables create.
        name.setText(" ");
        assertTrue(!create.findViewById(R.id.create).isEnabled());
        name.setText("Road Trip");
        ShadowView.clickOn(create.findViewById(R.id.create));
        assertTrue(create.isFinishing());
        mHost.back();
        sub = mHost.menu().findItem(Menu.FIRST).getSubMenu();
        assertEquals("Road Trip", sub.getItem(1).getTitle().toString());
        // A playlist created from the play view holds every song of the current group, in list
        // order.
        assertEquals("[Blue Hour, Salt Wind, Low Tide]", songs(sub.getItem(1).getIntent().getLongExtra("playlist", 0)));
    }

    @Test
    public void listMenuEditsRenamesAndDeletesThePlaylist() throws Exception {
        mHost.addSampleLibrary();
        mHost.addPlaylist("Evening");
        // Tab 3 shows the two playlists, and row 1 is Favourites, whose id the album manager then
        // holds as current.
        playView(3, 1, 2);
        long favourites = MusicAlbumManager.getMusicAlbumManager().getCurrentAlbumTypeId();
        play();

        EditPlaylistActivity edit = mHost.open(mHost.menu().findItem(Menu.FIRST + 1));
        ListView songs = edit.findViewById(R.id.songlist);
        assertEquals(2, songs.getCount());
        // The edit screen opens with every song checked; tapping row 0 unchecks Dust Devil, so
        // saving leaves [Blue Hour].
        assertTrue(songs.isItemChecked(0) && songs.isItemChecked(1));
        mHost.tapItem(songs, 0);
        ShadowView.clickOn(edit.findViewById(R.id.list_ok));
        assertTrue(edit.isFinishing());
        assertEquals("[Blue Hour]", songs(favourites));
        mHost.back();
        assertTrue(!mHost.service.isPlaying());
        mHost.tap(mActivity.findViewById(R.id.play_btn_tolist));
        ListView list = mActivity.findViewById(R.id.play_list);
        mHost.framesUntil(() -> list.getCount() == 1);
        assertEquals("Blue Hour", MusicHost.row(list, 0, R.id.songname));

        RenamePlaylistActivity rename = mHost.open(mHost.menu().findItem(Menu.FIRST + 20));
        EditText name = rename.findViewById(R.id.playlist);
        View save = rename.findViewById(R.id.create);
        assertEquals("Favourites", name.getText().toString());
        assertTrue(save.isEnabled());
        // A name another playlist already has disables save and names the clash in the prompt,
        // where create offers Overwrite instead.
        name.setText("Evening");
        assertTrue(!save.isEnabled());
        assertEquals("Another playlist is called Evening",
                ((TextView) rename.findViewById(R.id.prompt)).getText().toString());
        name.setText("Best");
        ShadowView.clickOn(save);
        assertEquals("Playlist renamed", ShadowToast.getTextOfLatestToast());
        mHost.back();
        assertEquals("Best", mHost.text(R.id.play_txt_line2));

        play();
        // Called on the activity directly. Deleting stops playback, leaves one album (Evening),
        // empties the old id's songs and returns to the picker, whose list then holds one row.
        mActivity.onOptionsItemSelected(mHost.menu().findItem(Menu.FIRST + 21));
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(!mHost.service.isPlaying());
        assertEquals(1, MusicAlbumManager.getMusicAlbumManager().getAlbumCount());
        assertEquals("[]", songs(favourites));
        mHost.framesUntil(() -> mHost.shown(R.id.media_picker));
        mHost.settle();
        assertEquals(1, ((ListView) mActivity.findViewById(R.id.list)).getCount());
        // A few more frames run on the picker after the delete before the host is closed.
        mHost.frames(3);
    }

    @Test
    public void addNeedsACheckedSongAndCreateOffersAFreeNameOrOverwrites() throws Exception {
        mHost.addSampleLibrary();
        mHost.addPlaylist("New playlist 1");
        playView(0, 1, 3);
        SubMenu sub = mHost.menu().findItem(Menu.FIRST).getSubMenu();
        long favourites = sub.getItem(0).getIntent().getLongExtra("playlist", 0);

        AddPlaylistActivity add = mHost.open(sub.getItem(0));
        // OK with nothing checked is refused with a toast and keeps the screen open.
        ShadowView.clickOn(add.findViewById(R.id.list_ok));
        assertEquals("No song selected", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        mHost.tapItem(add.findViewById(R.id.songlist), 0);
        // Cancel after checking a row adds nothing, so Favourites stays [Dust Devil, Blue Hour].
        ShadowView.clickOn(add.findViewById(R.id.list_cancle));
        assertTrue(add.isFinishing());
        assertEquals("[Dust Devil, Blue Hour]", songs(favourites));
        mHost.back();

        // With Favourites and "New playlist 1" present, create is item 2.
        CreatePlaylistActivity create = mHost.open(mHost.menu().findItem(Menu.FIRST).getSubMenu().getItem(2));
        EditText name = create.findViewById(R.id.playlist);
        Button save = create.findViewById(R.id.create);
        assertEquals("New playlist 2", name.getText().toString());
        assertEquals("Save", save.getText().toString());
        // Typing an existing name turns the button into Overwrite; saving replaces that playlist's
        // songs under the same id rather than adding a playlist.
        name.setText("Favourites");
        assertEquals("Overwrite", save.getText().toString());
        ShadowView.clickOn(save);
        mHost.back();
        // Still one playlist of that name, now with the group's songs.
        assertEquals(3, mHost.menu().findItem(Menu.FIRST).getSubMenu().size());
        assertEquals("[Blue Hour, Salt Wind, Low Tide]", songs(favourites));
    }
}
