package com.sylerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.music.engine.LoadingThread;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.landview.BGLImageButton;
import com.sylerex.music.landview.MusicView;
import com.sylerex.music.util.BitSetMap;
import com.sylerex.music.util.BusyCursor;
import com.sylerex.music.util.ItemListAdapter;
import com.sylerex.music.util.ItemListLayout;
import com.sylerex.music.util.Util;

/**
 * The 3D album browser and album view in landscape, on the 1024x600 screen that MusicPosition's
 * layout values are made for. Touches go to the GL view at those layout values, and the centre CD
 * is found where the stand-in engine projects its placeholder geometry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicLandscapeTest {
    private static final String SCREEN = "w1024dp-h600dp-land";
    private final MusicHost mHost = new MusicHost();
    private View mGL;

    private void launch() throws Exception {
        launch(SCREEN);
    }

    private void launch(String screen) throws Exception {
        mHost.launch(screen);
        mHost.settle();
        // An empty store ends in the no-data state instead of the browser.
        mHost.framesUntil(() -> state() == MusicView.MSG_STATE_CDBROSWER
                || state() == MusicView.MSG_STATE_NODATA);
        mGL = mHost.activity.findViewById(R.id.glview);
    }

    @After
    public void tearDown() throws Exception {
        // activity stays null when the launch failed before the activity was built.
        if (mHost.activity != null) {
            mHost.close();
        }
    }

    /**
     * Uses the runtime class, so inherited fields cannot be reached this way.
     */
    private static Object field(Object owner, String name) throws Exception {
        return MusicHost.field(owner.getClass(), owner, name);
    }

    private int state() {
        try {
            return (Integer) field(mHost.scene(), "mViewState");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void until(int state) throws Exception {
        mHost.framesUntil(() -> state() == state);
    }

    private MusicAlbumManager albums() {
        return MusicAlbumManager.getMusicAlbumManager();
    }

    /** The texture bound to a material of MusicTextureHandler, one of an array when index >= 0. */
    private BGLTexture bound(String material, int index) throws Exception {
        Object m = field(MusicTextureHandler.getMusicTextureHandler(), material);
        // A negative index means the field is one material; otherwise it is an array of them.
        return ((BGLMaterial) (index < 0 ? m : ((Object[]) m)[index])).getTexture();
    }

    /** A tap inside the control placed at the layout position pos. */
    private void tap(int[] pos) throws Exception {
        // 10 px in from the control's top-left corner.
        mHost.touch(mGL, pos[0] + 10, pos[1] + 10);
    }

    /** A tap at the width fraction of the seek or volume bar placed at pos. */
    private void tapBar(int[] pos, float fraction) throws Exception {
        // E.g. fraction 0.5 touches half the bar's width in from its left edge, 5 px below its
        // top.
        mHost.touch(mGL, pos[0] + MusicPosition.getSeekBarSize()[0] * fraction, pos[1] + 5);
    }

    /** One touch event at (x, y) of the GL view, without frames. */
    private void press(int action, float x, float y) {
        mGL.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void openCentreAlbum() throws Exception {
        // Slot 4 is the centre CD; it is touched where the camera projects it.
        BGLFloatVector centre = MusicUIManager.getMusicUIManager().getObjectHandler().mFocuseCDbject[4]
                .getScreenPosition(mHost.scene().getCamera());
        mHost.touch(mGL, centre.getX(), centre.getY());
        until(MusicView.MSG_STATE_PLAYBACK);
        assertEquals(MusicView.VIEW_PLAYBACK, mHost.scene().mView);
    }

    private ItemListLayout songList(View v) {
        if (v instanceof ItemListLayout) {
            return (ItemListLayout) v;
        }
        // Depth first; the first list found is returned, null when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ItemListLayout list = songList(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheCentreAlbumWithItsCoverAndTitles() throws Exception {
        mHost.addSampleLibrary();
        mHost.setAlbumArt("Harbour Lights");
        launch();
        assertEquals(MusicView.MSG_STATE_CDBROSWER, state());
        assertEquals(MusicView.VIEW_CDBROSWER, mHost.scene().mView);
        assertTrue(!BusyCursor.getBusyCursor().isBusy());
        assertEquals(View.INVISIBLE, mHost.activity.findViewById(R.id.media_picker).getVisibility());
        // The middle of the three albums is in the centre slot, with its cover; its neighbours
        // have none and show a default one.
        assertEquals(1, albums().getCurrentAlbum());
        Bitmap[] covers = (Bitmap[]) field(MusicTextureHandler.getMusicTextureHandler(), "mCDCoverBitmap");
        // The red cover made by setAlbumArt.
        assertEquals(Color.RED, covers[4].getPixel(10, 10));
        assertNull(covers[3]);
        for (int slot = 3; slot <= 5; slot++) {
            assertNotNull(bound("mCDObjectMat", slot));
        }
        assertNotNull(bound("mMiddleTitleTextMat", -1));
        assertNotNull(bound("mMiddleSubTitleTextMat", -1));
        assertNotNull(bound("mLeftTitleTextMat", -1));
    }

    @Test
    public void emptyMediaStoreShowsTheNoDataView() throws Exception {
        launch();
        assertEquals(MusicView.MSG_STATE_NODATA, state());
        assertEquals(MusicView.VIEW_NODATA, mHost.scene().mView);
        assertTrue(!BusyCursor.getBusyCursor().isBusy());
        // With no songs the index stays at 0.
        albums().nextSong();
        assertEquals(0, albums().getCurrentSong());
    }

    @Test
    public void buttonClicksOnlyForATouchThatBeganOnIt() throws Exception {
        launch();
        int[] sort = MusicPosition.getSortBtnPos();
        float x = sort[0] + 10;
        float on = sort[1] + 10;
        // 200 px above the button, outside it.
        float off = sort[1] - 200;
        // Pressed, drawn off and let go outside; then a touch from outside lifted on it.
        press(MotionEvent.ACTION_DOWN, x, on);
        press(MotionEvent.ACTION_MOVE, x, off);
        press(MotionEvent.ACTION_UP, x, off);
        press(MotionEvent.ACTION_DOWN, x, off);
        press(MotionEvent.ACTION_UP, x, on);
        mHost.frames(3);
        // Neither touch counted as a click, so the grouping is still by album.
        assertEquals(Setting.GROUP_METHOD.REF_ALBUM, Setting.getSetting().getSortMode());
        tap(sort);
        // With no songs the regrouped browser shows the no-data state.
        until(MusicView.MSG_STATE_NODATA);
        assertEquals(Setting.GROUP_METHOD.REF_ARTIST, Setting.getSetting().getSortMode());
    }

    /** A horizontal slide across the middle of the GL view; returns the current album after it. */
    private int slide(float fromX, float toX, int steps) throws Exception {
        mHost.slide(mGL, fromX, 300, toX, steps);
        // 50 frames give the roll two seconds of looper time to come to rest.
        mHost.frames(50);
        return albums().getCurrentAlbum();
    }

    @Test
    public void slidesRollTheAlbumsAndTheSortButtonSwitchesTheGrouping() throws Exception {
        mHost.addSampleLibrary();
        launch();
        // Slow slides away from the CDs roll one album each way.
        assertEquals(2, slide(900, 600, 10));
        assertEquals(1, slide(100, 400, 10));
        // A slide short of half a CD springs back; a fast one rolls on, up to the end of the row.
        assertEquals(1, slide(900, 780, 10));
        assertEquals(0, slide(100, 400, 1));

        Setting.GROUP_METHOD[] modes = {Setting.GROUP_METHOD.REF_ARTIST, Setting.GROUP_METHOD.REF_GENRE,
                Setting.GROUP_METHOD.REF_LIST, Setting.GROUP_METHOD.REF_ALBUM};
        // Two artists, two genres, one playlist and three albums in the sample library.
        int[] counts = {2, 2, 1, 3};
        for (int i = 0; i < modes.length; i++) {
            tap(MusicPosition.getSortBtnPos());
            until(MusicView.MSG_STATE_CDBROSWER);
            assertEquals(modes[i], Setting.getSetting().getSortMode());
            assertEquals(counts[i], albums().getAlbumCount());
        }
    }

    @Test
    public void onAnotherScreenTheButtonsAreDrawnAndHitAtTheirScaledSize() throws Exception {
        mHost.addSampleLibrary();
        launch("w800dp-h480dp-land");
        // Unscaled, the list button's hit rectangle reached over the sort button's left edge, and
        // its list overlay kept the browser from coming back.
        int[] sort = MusicPosition.getSortBtnPos();
        // 3 px in from the sort button's left edge, where the list button's rectangle reached when
        // unscaled.
        mHost.touch(mGL, sort[0] + 3, sort[1] + 10);
        mHost.frames(20);
        until(MusicView.MSG_STATE_CDBROSWER);
        assertEquals(Setting.GROUP_METHOD.REF_ARTIST, Setting.getSetting().getSortMode());
        List<?> buttons = (List<?>) field(field(mHost.scene(), "mCurrentView"), "mButtons");
        // The button is scaled to 800/1024, about 0.78.
        assertEquals(800 / 1024f, ((BGLImageButton) buttons.get(2)).getBGLImage().getScale().x, 0.01f);
    }

    @Test
    public void centreCdOpensTheAlbumViewWhoseBarsListAndBackWork() throws Exception {
        mHost.addSampleLibrary();
        launch();
        openCentreAlbum();

        // Stopped, the time bar starts the album; playing, it seeks.
        int[] seek = MusicPosition.getSeekBarPos();
        tapBar(seek, 0.5f);
        assertTrue(mHost.service.isPlaying());
        // Blue Hour is track 1 of the centre album.
        assertEquals("Blue Hour", mHost.service.getTrackName());
        tapBar(seek, 0.75f);
        // Three quarters of Blue Hour's 200 s is 150 s; 148 ± 2 takes 146 to 150.
        assertEquals(148, mHost.service.position() / 1000, 2);
        assertTrue(mHost.service.isPlaying());
        // A press the system cancels leaves the song paused; a drag then held still on the bar
        // keeps it paused and seeks to where it is let go.
        float w = MusicPosition.getSeekBarSize()[0];
        press(MotionEvent.ACTION_DOWN, seek[0] + w * 0.75f, seek[1] + 5);
        press(MotionEvent.ACTION_CANCEL, seek[0] + w * 0.75f, seek[1] + 5);
        mHost.frames(3);
        press(MotionEvent.ACTION_DOWN, seek[0] + w * 0.75f, seek[1] + 5);
        press(MotionEvent.ACTION_MOVE, seek[0] + w * 0.25f, seek[1] + 5);
        mHost.frames(5);
        press(MotionEvent.ACTION_UP, seek[0] + w * 0.25f, seek[1] + 5);
        mHost.frames(3);
        assertTrue(!mHost.service.isPlaying());
        // A quarter of 200 s is 50 s; 48 ± 2 takes 46 to 50.
        assertEquals(48, mHost.service.position() / 1000, 2);

        AudioManager audio = (AudioManager) mHost.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        tapBar(MusicPosition.getVolumeBarPos(), 0.5f);
        // Integer half, e.g. 7 when the maximum is 15.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tapBar(MusicPosition.getVolumeBarPos(), 1f);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap(MusicPosition.getListBtnPos(true));
        until(MusicView.MSG_STATE_PLAYBACK_PLAYLIST);
        mHost.idle();
        ItemListLayout list = songList(mHost.activity.getWindow().getDecorView());
        ListView songs = list.getListView();
        assertEquals(3, songs.getCount());
        assertEquals("Harbour Lights", list.getUpperText().getText().toString());
        // Row 2 is Low Tide, track 3 of the album.
        mHost.tapItem(songs, 2);
        mHost.framesUntil(() -> "Low Tide".equals(MusicTextureHandler.getMusicTextureHandler().mCurrentSongShorName));
        assertEquals("Low Tide", mHost.service.getTrackName());
        mHost.touch(list.getCloseButton(), 5, 5);
        until(MusicView.MSG_STATE_PLAYBACK);
        mHost.idle();
        assertNull(songList(mHost.activity.getWindow().getDecorView()));

        tap(MusicPosition.getBackBtnPos());
        until(MusicView.MSG_STATE_CDBROSWER);
        assertEquals(MusicView.VIEW_CDBROSWER, mHost.scene().mView);
        assertEquals("Low Tide", mHost.service.getTrackName());
    }

    @Test
    public void serviceBroadcastsUpdateTheAlbumViewAndBackKeyReturns() throws Exception {
        mHost.addSampleLibrary();
        mHost.setAlbumArt("Harbour Lights");
        launch();
        openCentreAlbum();
        MusicTextureHandler textures = MusicTextureHandler.getMusicTextureHandler();
        BGLTexture cover = bound("mCDObjectMat", 4);
        assertNull(field(textures, "mTempBitmap"));

        // Once the service plays, the playing album's cover goes onto the centre CD.
        tapBar(MusicPosition.getSeekBarPos(), 0.5f);
        mHost.frames(3);
        assertEquals("Blue Hour", mHost.service.getTrackName());
        assertNotSame(cover, bound("mCDObjectMat", 4));
        assertEquals(Color.RED, ((Bitmap) field(textures, "mTempBitmap")).getPixel(10, 10));
        // A new track, from the service's own side: the song text follows it.
        mHost.service.next();
        mHost.frames(3);
        assertEquals("Salt Wind", textures.mCurrentSongShorName);
        // Salt Wind is the album's second song, index 1.
        assertEquals(1, albums().getCurrentSong());

        // The play state shows in the song list.
        tap(MusicPosition.getListBtnPos(true));
        until(MusicView.MSG_STATE_PLAYBACK_PLAYLIST);
        mHost.service.pause();
        mHost.frames(3);
        mHost.idle();
        ListView songs = songList(mHost.activity.getWindow().getDecorView()).getListView();
        // -1 while paused; 1, Salt Wind's row, once playing again.
        assertEquals(-1, playing(songs));
        mHost.service.play();
        mHost.frames(3);
        mHost.idle();
        assertEquals(1, playing(songs));
        tap(MusicPosition.getListBtnPos(true));
        until(MusicView.MSG_STATE_PLAYBACK);

        // The last song played to its end brings the album back to its first song and cover.
        mHost.service.next();
        mHost.frames(3);
        assertEquals("Low Tide", textures.mCurrentSongShorName);
        tapBar(MusicPosition.getSeekBarPos(), 1f);
        mHost.framesUntil(() -> "Blue Hour".equals(textures.mCurrentSongShorName));
        // The service holds no track once the album has played out.
        assertNull(mHost.service.getTrackName());
        assertEquals(0, albums().getCurrentSong());
        assertNull(field(textures, "mTempBitmap"));

        mHost.key(KeyEvent.KEYCODE_BACK);
        until(MusicView.MSG_STATE_CDBROSWER);
        assertEquals(MusicView.VIEW_CDBROSWER, mHost.scene().mView);
    }

    private int playing(ListView songs) {
        return ((ItemListAdapter) songs.getAdapter()).getPlayingIndex();
    }

    @Test
    public void turningKeepsTheGroupAndSong() throws Exception {
        mHost.addSampleLibrary();
        // Started in portrait, where the group list is shown.
        mHost.launch(null);
        ListView groups = mHost.activity.findViewById(R.id.list);
        mHost.framesUntil(() -> groups.getCount() == 3);
        // Row 2 is Midnight Express, whose only song is Night Train.
        mHost.tapItem(groups, 2);
        View play = mHost.activity.findViewById(R.id.media_play);
        mHost.framesUntil(() -> play.getVisibility() == View.VISIBLE);
        mHost.tap(mHost.activity.findViewById(R.id.play_btn_play));
        mHost.framesUntil(() -> "Night Train".equals(mHost.text(R.id.play_txt_line2)));

        mHost.turn("+land");
        mHost.settle();
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, mHost.activity.findViewById(R.id.media_picker).getVisibility());
        assertEquals(MusicView.VIEW_PLAYBACK, mHost.scene().mView);
        assertEquals(2, albums().getCurrentAlbum());
        assertEquals("Night Train", mHost.service.getTrackName());
        assertTrue(mHost.service.isPlaying());

        mHost.turn("+port");
        mHost.settle();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("Midnight Express", mHost.text(R.id.play_txt_line1));
        assertEquals("Night Train", mHost.text(R.id.play_txt_line2));
        assertTrue(mHost.service.isPlaying());
    }

    @Test
    public void rollingOffThePlayingCoverGivesItsSlotTheDefaultCoverBack() throws Exception {
        mHost.addSampleLibrary();
        mHost.setAlbumArt("Harbour Lights");
        launch();
        openCentreAlbum();
        tapBar(MusicPosition.getSeekBarPos(), 0.5f);
        tap(MusicPosition.getBackBtnPos());
        until(MusicView.MSG_STATE_CDBROSWER);
        // Paused, a roll stops the song; a next key from outside then plays on in its album, whose
        // cover shows in the centre over Midnight Express, which has none of its own.
        mHost.service.pause();
        assertEquals(2, slide(900, 600, 10));
        mHost.service.next();
        mHost.frames(3);
        assertEquals("Salt Wind", mHost.service.getTrackName());
        BGLTexture playing = bound("mCDObjectMat", 4);
        assertEquals(1, slide(100, 400, 10));
        // Midnight Express, now right of centre, gets a texture other than the playing cover it
        // carried in the centre.
        assertNotSame(playing, bound("mCDObjectMat", 5));
        assertNotNull(bound("mCDObjectMat", 5));
    }

    @Test
    public void playListReloadedOnTheRenderThreadKeepsThePlaceInTheSong() throws Exception {
        mHost.addSampleLibrary();
        launch();
        openCentreAlbum();
        tapBar(MusicPosition.getSeekBarPos(), 0.5f);
        tapBar(MusicPosition.getSeekBarPos(), 0.75f);
        long position = mHost.service.position();
        // Called on the render thread, where the app's own calls to it run.
        mHost.onRenderThread(() -> MusicMediaManager.getMusicMediaManager().updatePlayList());
        mHost.frames(3);
        assertEquals("Blue Hour", mHost.service.getTrackName());
        assertEquals(position, mHost.service.position(), 100);
        assertEquals(mHost.service.getPath(), Setting.getSetting().getCurrentFile());
    }

    @Test
    public void loaderStartedAtTheDoorOfItsIdleWaitRunsTheNewWork() throws Exception {
        LoadingThread loader = new LoadingThread();
        CountDownLatch ran = new CountDownLatch(1);
        try {
            // Holding the loader's lock stops it at its idle wait once its queue has stayed empty.
            synchronized (loader) {
                loader.start();
                // Waits until the loader is stopped on the lock this thread holds.
                while (loader.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(10);
                }
                loader.addToQueue(new Pair<Object, Runnable>(null, ran::countDown));
                // A second start while the loader is held there; the work queued before it must
                // still run once the lock is let go.
                loader.start();
            }
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            // Stops the loader so it does not outlive the test.
            loader.shutdown();
        }
    }

    @Test
    public void maskFileThatCannotBeReadIsNotReportedLoaded() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.msk");
        // A missing file must report false.
        assertFalse(Util.LoadBitSetMap(new BitSetMap(), missing.getPath(), 0, 0));
    }
}
