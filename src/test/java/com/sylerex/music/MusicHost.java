package com.sylerex.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylerex.minibgl.util.scene.BGLSceneSurfaceView;
import com.sylerex.minibgl.util.scene.BGLScenesRender;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.util.BusyCursor;
import com.sylerex.opengl.renderer.MiniBGLSurfaceView;
import com.sylerex.stubs.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running MusicActivity under Robolectric, which a device would do: the media
 * store with its songs, the playback service handed to bindService, the render thread's surface
 * and frames, taps and keys. The start class and the tests drive the app through it.
 */
public class MusicHost {
    /** Time a frame takes on the main looper's clock. */
    public static final int FRAME_MS = 40;

    public final Application app = RuntimeEnvironment.getApplication();
    public IMediaBgtPlaybackService service;
    public ActivityController<MusicActivity> controller;
    public MusicActivity activity;
    private BGLSceneSurfaceView mGLView;
    private BGLScenesRender mRender;

    public MusicHost() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Puts a song into the media store and tells MediaPlayer its length; returns its id. */
    public long addSong(String title, String album, String artist, String genre, int track, int seconds) {
        // The path is both the DATA column and the key ShadowMediaPlayer finds the length by, so
        // the two must match; two songs with the same artist and title would share one path.
        String path = "/sdcard/Music/" + artist + "/" + title + ".mp3";
        // Duration in milliseconds and no preparation delay, e.g. 200 s gives 200000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.GENRE, genre);
        v.put(MediaStore.Audio.Media.TRACK, track);
        v.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        v.put(MediaStore.Audio.Media.DATA, path);
        return ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** Gives the album a red cover image file, as the media scanner would. */
    public void setAlbumArt(String album) throws Exception {
        File art = new File(app.getCacheDir(), album + ".png");
        Bitmap cover = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(art)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
        // Sets ALBUM_ART on every song row of that album, so the songs must be added first; with
        // no matching row nothing changes.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v,
                MediaStore.Audio.Media.ALBUM + " = ?", new String[] {album});
    }

    /** Three albums of two artists in two genres, and a playlist of two songs. */
    public void addSampleLibrary() {
        long first = addSong("Blue Hour", "Harbour Lights", "Ana Reis", "Jazz", 1, 200);
        addSong("Salt Wind", "Harbour Lights", "Ana Reis", "Jazz", 2, 180);
        addSong("Low Tide", "Harbour Lights", "Ana Reis", "Jazz", 3, 240);
        addSong("Copper Sky", "Desert Roads", "Tom Vale", "Rock", 1, 210);
        long last = addSong("Dust Devil", "Desert Roads", "Tom Vale", "Rock", 2, 190);
        addSong("Night Train", "Midnight Express", "Tom Vale", "Rock", 1, 230);
        // The playlist runs in the reverse of insert order: Dust Devil, then Blue Hour.
        addPlaylist("Favourites", last, first);
    }

    /** Puts a playlist of the songs, in that order, into the media store; returns its id. */
    public long addPlaylist(String name, long... songs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Playlists.NAME, name);
        long list = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v));
        for (int i = 0; i < songs.length; i++) {
            v = new ContentValues();
            v.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i]);
            // PLAY_ORDER counts from 0 in argument order; no songs gives an empty playlist.
            v.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", list), v);
        }
        return list;
    }

    /**
     * Starts MusicActivity (qualifiers such as "land" turn the screen; null keeps portrait) with
     * the playback service bound, the one started before if there is one, gives the render thread
     * its surface and runs frames until the app has loaded its scene.
     */
    public MusicActivity launch(String qualifiers) throws Exception {
        // Set before the activity is built so it starts with these qualifiers; null keeps whatever
        // the last call set.
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // The service is built once per host, so a relaunch binds the same one and its playback
        // goes on.
        if (service == null) {
            IBinder binder = Robolectric.buildService(MediaPlaybackService.class).create().get().onBind(new Intent());
            service = IMediaBgtPlaybackService.Stub.asInterface(binder);
            // Must be registered before setup, since the app binds while it starts.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.sylerex.music", "com.sylerex.music.MediaPlaybackService"), binder);
        }
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        activity = controller.get();
        // Runs what onCreate and onResume posted, so the views are laid out before their sizes are
        // read.
        idle();
        mGLView = activity.findViewById(R.id.glview);
        // The view keeps its renderer behind a WeakReference in a private field.
        mRender = (BGLScenesRender) ((WeakReference<?>) field(BGLSceneSurfaceView.class, mGLView, "mRender")).get();
        // With no real GL surface, the surface callbacks are made by hand with null GL objects, at
        // the view's laid-out size.
        onRenderThread(() -> {
            mRender.onSurfaceCreated(null, null);
            mRender.onSurfaceChanged(null, mGLView.getWidth(), mGLView.getHeight());
        });
        // The scene has loaded once the app drops its list of load steps.
        framesUntil(() -> MusicUIManager.getMusicUIManager() != null
                && MusicUIManager.getMusicUIManager().getTaskRunnable() == null);
        frames(3);
        return activity;
    }

    /** Draws n frames, letting the main looper run FRAME_MS after each. */
    public void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            onRenderThread(() -> mRender.onDrawFrame(null));
            // Each frame moves the main looper's clock 40 ms, so 25 frames make one second of app
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    /** Draws frames until the condition holds (the app's loading thread runs in real time). */
    public void framesUntil(BooleanSupplier condition) throws Exception {
        // At most 500 rounds: 20 s of looper time and at least 2.5 s of wall time before giving
        // up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            frames(1);
            // Gives the real-time loading thread wall time to make progress between frames.
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there");
        }
    }

    /** Draws frames until the app has handled what came in and is no longer loading. */
    public void settle() throws Exception {
        frames(2);
        framesUntil(() -> !BusyCursor.getBusyCursor().isBusy());
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on the view, then frames for the app to follow it. */
    public void tap(View v) throws Exception {
        v.performClick();
        frames(3);
    }

    /** A tap on a row of the list, then frames for the app to follow it. */
    public void tapItem(ListView list, int position) throws Exception {
        // The click gets a freshly built row view from the adapter, not the one on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        frames(3);
    }

    /** A finger put down and lifted at (x, y) of the view, then frames for the app to follow it. */
    public void touch(View v, float x, float y) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frames(3);
    }

    /**
     * A finger put down at (fromX, y) of the view, drawn to toX in steps frames apart, and
     * lifted, then frames for the app to follow it.
     */
    public void slide(View v, float fromX, float y, float toX, int steps) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= steps; i++) {
            frames(1);
            // The app times a slide by the wall clock, so each step takes a frame's time of it too.
            Thread.sleep(FRAME_MS);
            // Moves in equal steps that end on toX, e.g. 900 to 600 in 10 steps goes 870, 840, …
            // 600.
            float x = fromX + (toX - fromX) * i / steps;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
        frames(3);
    }

    /**
     * Turns the device (qualifiers such as "+land" or "+port") as the system does for an
     * activity that handles the change itself, and gives the render thread the turned surface.
     */
    public void turn(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Hands over the configuration that setQualifiers just changed.
        controller.configurationChange(app.getResources().getConfiguration());
        idle();
        // The surface takes the view's size after the turn.
        onRenderThread(() -> mRender.onSurfaceChanged(null, mGLView.getWidth(), mGLView.getHeight()));
        frames(3);
    }

    /** The scene controller the render thread runs. */
    public MusicViewController scene() {
        return (MusicViewController) mRender.getFocusController();
    }

    /** A press and release of the key, then frames for the app to follow it. */
    public void key(int keyCode) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(3);
    }

    public boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id in a row of the list. */
    public static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A touch on a tab of the portrait list's button bar (0 album, 1 artist, 2 genre, 3 list). */
    public void tab(int index) throws Exception {
        View bar = activity.findViewById(R.id.buttonbar);
        // Assumes four tabs of equal width; e.g. a 480 px bar gives 120 px per tab, so tab 2 is
        // touched at x 250.
        touch(bar, bar.getWidth() / 4 * index + 10, 10);
    }

    /** The options menu as the app prepares it when the menu key is pressed. */
    public RoboMenu menu() {
        RoboMenu menu = new RoboMenu(activity);
        // Only onPrepareOptionsMenu runs, so the menu holds just what the app adds there.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Picks the menu item and builds the screen it starts, over the paused app. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(MenuItem item) throws Exception {
        activity.onOptionsItemSelected(item);
        // The item must start an activity; with none, this is null and the next lines fail.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The app is paused before the new screen is built, in the order a real switch of screens
        // takes.
        controller.pause();
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
    }

    /** Back in the app from a screen it started, once it has reloaded what that screen changed. */
    public void back() throws Exception {
        controller.resume();
        frames(3);
        settle();
        frames(3);
    }

    /** Draws the window into a PNG file (with @GraphicsMode(NATIVE)). */
    public File screenshot(File file) throws Exception {
        // The window must be laid out; a zero width or height makes createBitmap throw.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file needs a parent directory, which is made if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Ends the activity as the system would, and the process with it. */
    public void close() throws Exception {
        // Skipped when the app has already finished itself, e.g. through the back key.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ((Thread) field(MiniBGLSurfaceView.class, mGLView, "mThread")).join(10000);
        // After waiting up to 10 s for the GL thread to end, posted work is run.
        idle();
        // Clears the Setting singleton so the next test starts from fresh settings.
        Setting.destroySetting();
    }

    /** Leaves the app as the back key does, the service playing on, and starts it again. */
    public MusicActivity reopen() throws Exception {
        controller.pause().stop().destroy();
        ((Thread) field(MiniBGLSurfaceView.class, mGLView, "mThread")).join(10000);
        idle();
        // null keeps the current qualifiers; the service from before is bound again.
        return launch(null);
    }

    /** A private field of the app that the host or a test has no other way to reach. */
    public static Object field(Class<?> cls, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on cls itself, so cls must be the declaring
        // class.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Runs r on the render thread, as the app's own calls there run. */
    public void onRenderThread(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Carries a failure out of the lambda; the latch makes the write seen by this thread after
        // await.
        Throwable[] error = new Throwable[1];
        mGLView.queueEvent(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                error[0] = t;
            }
            // Counted down after the catch, so a failure still frees the caller at once.
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("render thread stuck");
        }
        if (error[0] != null) {
            // A render-thread failure is raised on the test thread, with its cause.
            throw new AssertionError(error[0]);
        }
    }
}
