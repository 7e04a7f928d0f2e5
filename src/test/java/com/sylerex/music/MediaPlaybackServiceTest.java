/*
 * Robolectric tests of MediaPlaybackService through its binder interface. setUp inserts three
 * songs into a stub media store provider and registers a fake player length for each path, so that
 * playback time can be advanced on the main looper. The tests cover opening, pausing and resuming,
 * next and previous under the repeat modes, shuffle, stopping, emptying the queue, and opening an
 * id the store lacks. Each check reads state back from the service or from the last broadcast sent
 * with an action.
 */
package com.sylerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sylerex.stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    /**
     * Media store ids of the three songs, in insertion order; they form the queue the tests open.
     */
    private final long[] mIds = new long[3];
    private Application mApp;
    private IMediaBgtPlaybackService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int i = 0; i < mIds.length; i++) {
            String path = "/sdcard/song" + i + ".mp3";
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, "Song " + i);
            v.put(MediaStore.Audio.Media.ALBUM, "Album " + i);
            v.put(MediaStore.Audio.Media.ARTIST, "Artist");
            v.put(MediaStore.Audio.Media.DATA, path);
            mIds[i] = ContentUris.parseId(mApp.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
            // (i + 1) * 1000 gives song 0 a length of 1000 ms, song 1 2000 ms and song 2 3000 ms,
            // which the timing checks below rely on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((i + 1) * 1000, 0));
        }
        // The service is created and bound directly, and every test talks to it only through the
        // returned interface.
        mService = IMediaBgtPlaybackService.Stub.asInterface(
                Robolectric.buildService(MediaPlaybackService.class).create().get().onBind(new Intent()));
    }

    private Intent lastBroadcast(String action) {
        // Each matching broadcast overwrites the previous one, so the loop returns the last one
        // sent with that action, or null if none was sent.
        Intent found = null;
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    private void play(long ms) {
        // The tests rely on main looper time moving the fake player's position and ending a song
        // once its length has passed.
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void openPlaysFirstSongAndResumesAfterPause() throws Exception {
        mService.open(mIds, 0);
        assertEquals(1000, mService.duration());
        mService.play();
        assertTrue(mService.isPlaying());
        assertEquals("Song 0", mService.getTrackName());
        assertEquals("Album 0", mService.getAlbumName());
        assertEquals(mIds[0], mService.getAudioId());
        Intent meta = lastBroadcast("com.sylerex.music.metachanged");
        assertEquals(mIds[0], meta.getLongExtra("id", 0));
        assertEquals("Song 0", meta.getStringExtra("track"));
        assertEquals("Album 0", meta.getStringExtra("album"));
        assertEquals("Artist", meta.getStringExtra("artist"));
        assertTrue(lastBroadcast("com.sylerex.music.playstatechanged").getBooleanExtra("playing", false));

        play(400);
        mService.pause();
        assertFalse(mService.isPlaying());
        assertFalse(lastBroadcast("com.sylerex.music.playstatechanged").getBooleanExtra("playing", true));
        long position = mService.position();
        // After 400 ms of looper time from play, the position is exactly 400.
        assertEquals(400, position);
        mService.play();
        assertTrue(mService.isPlaying());
        assertEquals(mIds[0], mService.getAudioId());
        // Play after pause resumes the same song at the same position rather than starting it
        // over.
        assertEquals(position, mService.position());
    }

    @Test
    public void nextPrevAndRepeatModes() throws Exception {
        mService.open(mIds, 0);
        mService.play();
        mService.next();
        assertEquals(1, mService.getQueuePosition());
        assertEquals(mIds[1], mService.getAudioId());
        assertTrue(mService.isPlaying());
        mService.prev();
        assertEquals(mIds[0], mService.getAudioId());
        mService.setQueuePosition(2);
        // Repeat mode 2 makes next wrap from the last index, 2, back to index 0.
        mService.setRepeatMode(2);
        assertEquals(2, mService.getRepeatMode());
        mService.next();
        assertEquals(mIds[0], mService.getAudioId());

        mService.setRepeatMode(1);
        // Repeat mode 1 replays the current song: song 0 lasts 1000 ms, so after 1500 ms it has
        // restarted once and stands at 1500 - 1000 = 500.
        play(1500);
        assertEquals(mIds[0], mService.getAudioId());
        assertTrue(mService.isPlaying());
        assertEquals(500, mService.position());

        mService.setRepeatMode(0);
        mService.setQueuePosition(2);
        mService.play();
        // From index 2 with repeat off, the 3000 ms song ends within 3100 ms and nothing follows,
        // so playback stops and the completion broadcast goes out.
        play(3100);
        assertFalse(mService.isPlaying());
        assertTrue(lastBroadcast("com.sylerex.music.playbackcomplete") != null);
    }

    @Test
    public void shufflePlaysEachSongOnceThenCompletes() throws Exception {
        mService.open(mIds, 1);
        // In shuffle mode 2, the test expects each queued song to play once, from the start
        // position, before playback completes.
        mService.setShuffleMode(2);
        assertEquals(2, mService.getShuffleMode());
        Set<Long> played = new HashSet<>();
        played.add(mService.getAudioId());
        mService.next();
        played.add(mService.getAudioId());
        mService.next();
        played.add(mService.getAudioId());
        assertEquals(new HashSet<>(Arrays.asList(mIds[0], mIds[1], mIds[2])), played);
        mService.next();
        // A fourth next, after all three songs, clears the current path and sends the completion
        // broadcast.
        assertNull(mService.getPath());
        assertTrue(lastBroadcast("com.sylerex.music.playbackcomplete") != null);
    }

    @Test
    public void stopEmptyQueueAndMissingSong() throws Exception {
        mService.open(mIds, 0);
        mService.stop();
        assertNull(mService.getPath());
        assertEquals(-1, mService.getAudioId());

        // removeTracks takes an inclusive range: 0 to length - 1 removes all three and returns 3,
        // while the empty range (0, -1) removes none.
        assertEquals(3, mService.removeTracks(0, mService.getQueue().length - 1));
        assertEquals(0, mService.removeTracks(0, -1));
        assertEquals(0, mService.getQueue().length);
        assertNull(mService.getPath());

        // mIds[2] + 100 matches no inserted row, so the open fails.
        mService.open(new long[] {mIds[2] + 100}, 0);
        assertNull(mService.getPath());
        Intent failed = lastBroadcast("com.sylerex.music.openfaild");
        // The failure broadcast carries id -1 and playing false.
        assertEquals(-1, failed.getLongExtra("id", 0));
        assertFalse(failed.getBooleanExtra("playing", true));
    }
}
