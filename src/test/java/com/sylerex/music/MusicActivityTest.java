/*
 * Robolectric tests that drive MusicActivity through a MusicHost instance, which the tests call to
 * add songs and playlists, launch and reopen the app, tap views, rows, tabs and keys, and wait on
 * conditions frame by frame. The checks cover the grouping tabs, and the play view whose controls
 * act on the bound playback service. They also cover the now-playing bar with the back key,
 * rebuilding the groups after media store changes, and cover art bitmaps. Finally they check what
 * the app selects when reopened after the playing song, its playlist membership or the playlist
 * itself has gone.
 */
package com.sylerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.menulist.EditPlaylistActivity;
import com.sylerex.music.util.BusyCursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    /**
     * One host per test instance; tearDown closes it after every test, including a failed one.
     */
    private final MusicHost mHost = new MusicHost();
    private MusicActivity mActivity;
    private ListView mList;

    private void start() throws Exception {
        mHost.addSampleLibrary();
        launch();
    }

    private void launch() throws Exception {
        mActivity = mHost.launch(null);
        mList = mActivity.findViewById(R.id.list);
        // The sample library yields three rows on the first tab, so this wait is met only once
        // those groups are loaded.
        mHost.framesUntil(() -> mList.getCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        mHost.close();
    }

    @Test
    public void tabsListTheGroupsOfTheMediaStore() throws Exception {
        start();
        assertEquals("Desert Roads", MusicHost.row(mList, 0, R.id.line1));
        assertEquals("Ana Reis", MusicHost.row(mList, 1, R.id.line2));
        assertTrue(mHost.shown(R.id.text_album_s));

        // Tab 1 groups by artist, giving two rows, the second of which has three songs.
        mHost.tab(1);
        mHost.framesUntil(() -> mList.getCount() == 2);
        assertEquals("Tom Vale", MusicHost.row(mList, 1, R.id.line1));
        assertEquals("3 songs", MusicHost.row(mList, 1, R.id.line2));
        assertTrue(mHost.shown(R.id.text_artist_s));
        assertTrue(!mHost.shown(R.id.text_album_s));

        mHost.tab(2);
        // The wait also checks the first row, because the artist list before it has two rows as
        // well and would otherwise pass at once.
        mHost.framesUntil(() -> mList.getCount() == 2 && MusicHost.row(mList, 0, R.id.line1).equals("Jazz"));
        assertTrue(mHost.shown(R.id.text_genre_s));

        mHost.tab(3);
        // Tab 3 lists playlists, and the sample library has one.
        mHost.framesUntil(() -> mList.getCount() == 1);
        assertEquals("Favourites", MusicHost.row(mList, 0, R.id.line1));
        assertTrue(mHost.shown(R.id.text_list_s));
    }

    private boolean showsImage(int id, int drawable) {
        ImageView v = mActivity.findViewById(id);
        // Compares the resource that the image view's drawable was created from, which is how the
        // button shows its state.
        return shadowOf(v.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void groupOpensThePlayViewWhoseControlsActOnTheService() throws Exception {
        start();
        IMediaBgtPlaybackService service = mHost.service;
        // Row 1 of the album tab is the album whose title and songs are checked in the play view.
        mHost.tapItem(mList, 1);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        assertEquals("Harbour Lights", mHost.text(R.id.play_txt_line1));

        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        mHost.framesUntil(() -> mHost.text(R.id.play_txt_line2).equals("Blue Hour"));
        assertTrue(service.isPlaying());
        // The cover shows, and under it the whole title line, on the screen.
        View cover = mActivity.findViewById(R.id.play_album);
        TextView title = mActivity.findViewById(R.id.play_txt_line2);
        int[] coverAt = new int[2];
        int[] titleAt = new int[2];
        cover.getLocationOnScreen(coverAt);
        title.getLocationOnScreen(titleAt);
        assertTrue(cover.getHeight() > 0 && title.getHeight() >= title.getLineHeight());
        // The title begins at or below the cover's bottom edge and ends within the activity's
        // height, so the cover does not push it off the screen.
        assertTrue(titleAt[1] >= coverAt[1] + cover.getHeight());
        assertTrue(titleAt[1] + title.getHeight() <= mActivity.getHeight());
        assertTrue(showsImage(R.id.play_btn_play, R.drawable.ic_play_pause_btn));

        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        assertTrue(!service.isPlaying());
        assertTrue(showsImage(R.id.play_btn_play, R.drawable.ic_play_play_btn));
        // Paused, the time bar seeks and the song stays paused.
        View seek = mActivity.findViewById(R.id.play_seek_time);
        // A touch a quarter of the way along the bar seeks to 50 s, within 10 s, so the song is
        // about 4 * 50 = 200 s long.
        mHost.touch(seek, seek.getWidth() / 4, seek.getHeight() / 2);
        assertTrue(!service.isPlaying());
        assertEquals(50, service.position() / 1000, 10);
        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        assertTrue(service.isPlaying());

        mHost.tap(mActivity.findViewById(R.id.play_btn_next));
        mHost.framesUntil(() -> mHost.text(R.id.play_txt_line2).equals("Salt Wind"));
        mHost.tap(mActivity.findViewById(R.id.play_btn_pre));
        mHost.framesUntil(() -> mHost.text(R.id.play_txt_line2).equals("Blue Hour"));

        // One tap on repeat sets mode 2 with the repeat-all image, and one tap on random sets
        // shuffle mode 1 with its on image.
        mHost.tap(mActivity.findViewById(R.id.play_btn_repeat));
        assertEquals(2, service.getRepeatMode());
        assertTrue(showsImage(R.id.play_btn_repeat, R.drawable.ic_play_repeat_all_btn));
        mHost.tap(mActivity.findViewById(R.id.play_btn_random));
        assertEquals(1, service.getShuffleMode());
        assertTrue(showsImage(R.id.play_btn_random, R.drawable.ic_play_random_on_btn));

        // At half the width the seek lands at about 100 s, and this time playback keeps running.
        mHost.touch(seek, seek.getWidth() / 2, seek.getHeight() / 2);
        assertEquals(100, service.position() / 1000, 10);
        assertTrue(service.isPlaying());

        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        View vol = mActivity.findViewById(R.id.play_seek_vol);
        // A touch at x = 1, the left end of the volume bar, sets music volume to 0 and shows the
        // mute image on the volume-down button.
        mHost.touch(vol, 1, vol.getHeight() / 2);
        mHost.framesUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        assertTrue(showsImage(R.id.play_btn_vol_down, R.drawable.play_butmnosound));
        mHost.tap(mActivity.findViewById(R.id.play_btn_vol_up));
        // One tap on volume up raises the volume to max / 10 in integer division; a maximum of 15,
        // for example, gives 1.
        mHost.framesUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max / 10);
    }

    @Test
    public void songListPlaysAndMarksTheTappedSong() throws Exception {
        start();
        mHost.tab(3);
        mHost.framesUntil(() -> mList.getCount() == 1);
        mHost.tapItem(mList, 0);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        assertEquals("Favourites", mHost.text(R.id.play_txt_line1));
        mHost.tap(mActivity.findViewById(R.id.play_btn_tolist));
        ListView songs = mActivity.findViewById(R.id.play_list);
        mHost.framesUntil(() -> songs.getVisibility() == View.VISIBLE);
        // In the playlist's own order.
        assertEquals(2, songs.getCount());
        assertEquals("Dust Devil", MusicHost.row(songs, 0, R.id.songname));
        assertEquals("Blue Hour", MusicHost.row(songs, 1, R.id.songname));

        mHost.tapItem(songs, 1);
        mHost.framesUntil(() -> "Blue Hour".equals(trackName()));
        assertTrue(mHost.service.isPlaying());
        // getView builds fresh rows for positions 1 and 0, and only the tapped song's row shows
        // the play marker.
        View marker = songs.getAdapter().getView(1, null, songs).findViewById(R.id.play_marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        marker = songs.getAdapter().getView(0, null, songs).findViewById(R.id.play_marker);
        assertEquals(View.INVISIBLE, marker.getVisibility());
    }

    private String trackName() {
        try {
            // The checked RemoteException is turned into an AssertionError, so callers can use
            // this inside wait conditions with no try block.
            return mHost.service.getTrackName();
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void nowPlayingBarOpensThePlayViewAndBackLeaves() throws Exception {
        start();
        mHost.tapItem(mList, 0);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        mHost.framesUntil(() -> "Copper Sky".equals(trackName()));

        // Back from the play view returns to the picker and shows the now-playing bar with the
        // playing song and its album.
        mHost.key(KeyEvent.KEYCODE_BACK);
        mHost.framesUntil(() -> mHost.shown(R.id.media_picker) && !mHost.shown(R.id.media_play));
        assertTrue(mHost.shown(R.id.nowplaying));
        assertEquals("Copper Sky", mHost.text(R.id.playing_title));
        assertEquals("Desert Roads", mHost.text(R.id.playing_subtitle));

        // A group tapped while a song plays plays at once.
        mHost.tapItem(mList, 2);
        // Because a song was already playing, row 2's album starts playing at once, and its play
        // view opens as well.
        mHost.framesUntil(() -> "Night Train".equals(trackName()) && mHost.shown(R.id.media_play));
        assertTrue(mHost.service.isPlaying());
        mHost.key(KeyEvent.KEYCODE_BACK);
        mHost.framesUntil(() -> mHost.shown(R.id.media_picker));

        mHost.tap(mActivity.findViewById(R.id.nowplaying));
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        // The bar opens the play view of the album now playing, row 2's, not the first one.
        assertEquals("Midnight Express", mHost.text(R.id.play_txt_line1));
        mHost.key(KeyEvent.KEYCODE_BACK);
        mHost.framesUntil(() -> mHost.shown(R.id.media_picker));
        // The first back only leaves the play view; a back on the picker is what finishes the
        // activity.
        assertTrue(!mActivity.isFinishing());
        mHost.key(KeyEvent.KEYCODE_BACK);
        assertTrue(mActivity.isFinishing());
    }

    private void scannerFinished() {
        // The broadcast the system sends when a media scan ends, with a file URI for the storage
        // root.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
    }

    @Test
    public void emptyMediaStoreGivesAnEmptyList() throws Exception {
        // Launched without launch(), because an empty store never reaches the three rows that
        // launch() waits for.
        mActivity = mHost.launch(null);
        scannerFinished();
        mHost.settle();
        assertEquals(0, ((ListView) mActivity.findViewById(R.id.list)).getCount());
        assertTrue(mHost.shown(R.id.media_picker));
    }

    @Test
    public void scannerFinishedRebuildsTheList() throws Exception {
        start();
        // One new song in a new album; after the scan broadcast the album tab has four rows, with
        // the new album sorted first.
        mHost.addSong("First Light", "Aurora", "Mia Holt", "Pop", 1, 150);
        scannerFinished();
        mHost.framesUntil(() -> mList.getCount() == 4);
        mHost.settle();
        newAlbumOpensFromItsRow();
    }

    @Test
    public void mediaStoreChangeWithoutTheScannerRebuildsTheList() throws Exception {
        start();
        mHost.addSong("First Light", "Aurora", "Mia Holt", "Pop", 1, 150);
        // The app reloads its groups once the media store has been quiet for a while.
        mHost.framesUntil(() -> BusyCursor.getBusyCursor().isBusy());
        mHost.settle();
        assertEquals(4, mList.getCount());
        newAlbumOpensFromItsRow();
    }

    private void newAlbumOpensFromItsRow() throws Exception {
        // The new album is row 0, and it opens its own play view.
        assertEquals("Aurora", MusicHost.row(mList, 0, R.id.line1));
        mHost.tapItem(mList, 0);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        assertEquals("Aurora", mHost.text(R.id.play_txt_line1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverArtShowsInTheListAndThePlayView() throws Exception {
        mHost.addSampleLibrary();
        // This album is row 1 of the sample library, and both checks below read its cover as red
        // at pixel (10, 10).
        mHost.setAlbumArt("Harbour Lights");
        launch();
        mHost.tapItem(mList, 1);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        ImageView big = mActivity.findViewById(R.id.play_album);
        Bitmap shown = ((BitmapDrawable) big.getDrawable()).getBitmap();
        // The play view's cover bitmap is as wide as the activity.
        assertEquals(mActivity.getWidth(), shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(10, 10));

        // The play view recycles its cover when it changes; the list's icon is its own.
        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        mHost.key(KeyEvent.KEYCODE_BACK);
        mHost.framesUntil(() -> mHost.shown(R.id.media_picker));
        // Leaving the play view recycled its cover bitmap, while a freshly built list row's icon
        // is a separate 96-pixel-wide bitmap that is still usable.
        assertTrue(shown.isRecycled());
        View icon = mList.getAdapter().getView(1, null, mList).findViewById(R.id.icon);
        Bitmap small = ((BitmapDrawable) icon.getBackground()).getBitmap();
        assertEquals(96, small.getWidth());
        assertTrue(!small.isRecycled());
        assertEquals(Color.RED, small.getPixel(10, 10));
    }

    /** The album view of that row of the album tab, its first song playing. */
    private void playAlbum(int row, String song) throws Exception {
        mHost.tapItem(mList, row);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        mHost.tap(mActivity.findViewById(R.id.play_btn_play));
        mHost.framesUntil(() -> song.equals(trackName()));
    }

    private MusicAlbumManager albums() {
        return MusicAlbumManager.getMusicAlbumManager();
    }

    private int mediaStoreWatches() {
        int count = 0;
        // Only MusicContentObserver instances on the audio media URI are counted, so other
        // observers do not affect the result.
        for (ContentObserver o : shadowOf(mHost.app.getContentResolver())
                .getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            count += o instanceof MusicContentObserver ? 1 : 0;
        }
        return count;
    }

    @Test
    public void reopenedAppKeepsTheRandomButtonsShuffleAndWatchesTheMediaStoreOnce() throws Exception {
        start();
        playAlbum(1, "Blue Hour");
        mHost.tap(mActivity.findViewById(R.id.play_btn_random));
        assertEquals(1, mHost.service.getShuffleMode());
        mHost.reopen();
        assertEquals(1, mHost.service.getShuffleMode());
        // After the reopen the shuffle mode set earlier survives, and exactly one observer watches
        // the media store, so the reopen did not register a second one.
        assertEquals(1, mediaStoreWatches());
    }

    @Test
    public void reopenedWhileSortedByPlaylistTheSongInNoneShowsInItsAlbum() throws Exception {
        start();
        mHost.tab(3);
        mHost.framesUntil(() -> mList.getCount() == 1);
        // The id of the playlist shown is saved before playing, because it is needed to delete the
        // playing song's membership row.
        long playlist = albums().getCurrentAlbumTypeId();
        playAlbum(0, "Dust Devil");
        // Another app takes the playing song out of the playlist; the app is left and opened again.
        mHost.app.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[] {"" + mHost.service.getAudioId()});
        mHost.reopen();
        mHost.settle();
        assertEquals("Dust Devil", trackName());
        // After the reopen the app groups by album again, selects row 0, and shows the album that
        // holds the playing song.
        assertEquals(Setting.GROUP_METHOD.REF_ALBUM, Setting.getSetting().getSortMode());
        assertEquals(3, albums().getAlbumCount());
        assertEquals(0, albums().getCurrentAlbum());
        assertEquals("Desert Roads", albums().getTitleInfo());
    }

    @Test
    public void reopenedAfterThePlayingSongLeftTheMediaStoreStartsFromTheMiddleAlbum() throws Exception {
        start();
        playAlbum(2, "Night Train");
        long song = mHost.service.getAudioId();
        // This deletes the playing song's own row from the media store, not just a membership.
        mHost.app.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song), null, null);
        mHost.reopen();
        mHost.settle();
        // With that album gone, two albums remain, and the app selects album 0, which has two
        // songs.
        assertEquals(2, albums().getAlbumCount());
        assertEquals(0, albums().getCurrentAlbum());
        assertEquals(2, albums().getCurrentAlbumSongCount());
        assertEquals("Copper Sky", albums().getCurrentSongShortName());
    }

    @Test
    public void playlistGoneBeforeAnEditReloadsFromTheMiddleOneAndClosesTheOldRows() throws Exception {
        mHost.addSampleLibrary();
        // A second playlist gives the playlist tab two rows, and row 1 is the one deleted below.
        mHost.addPlaylist("Evening");
        launch();
        mHost.tab(3);
        mHost.framesUntil(() -> mList.getCount() == 2);
        mHost.tapItem(mList, 1);
        mHost.framesUntil(() -> mHost.shown(R.id.media_play));
        assertEquals(2, albums().getCurrentAlbumSongCount());
        // Another app deletes the playlist; the edit screen then has no songs of it to save.
        mHost.app.getContentResolver().delete(ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, albums().getCurrentAlbumTypeId()), null, null);
        // The manager's cursor is kept before the edit, so the test can check afterwards that it
        // was closed.
        Cursor rows = albums().mCursor;
        // Menu.FIRST + 1 opens the playlist editor, and list_ok saves while none of the deleted
        // playlist's songs remain.
        EditPlaylistActivity edit = mHost.open(mHost.menu().findItem(Menu.FIRST + 1));
        ShadowView.clickOn(edit.findViewById(R.id.list_ok));
        mHost.back();
        // One playlist remains and is selected, with no songs according to the manager.
        assertEquals(1, albums().getAlbumCount());
        assertEquals(0, albums().getCurrentAlbum());
        assertEquals(0, albums().getCurrentAlbumSongCount());
        assertTrue(rows.isClosed());
    }
}
