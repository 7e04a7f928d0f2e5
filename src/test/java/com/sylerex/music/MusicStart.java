package com.sylerex.music;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=MusicStart` runs the app in portrait on a small sample library
 * and saves the screen to target/music-start.png, and in landscape to target/music-start-land.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicStart {
    @Test
    public void start() throws Exception {
        // Only the saved screenshot matters here, so the host is closed at once.
        start(null, "target/music-start.png").close();
    }

    @Test
    public void startLandscape() throws Exception {
        MusicHost host = start("land", "target/music-start-land.png");
        // The GL view fills the screen that the app lays its 3D browser out for.
        View gl = host.activity.findViewById(R.id.glview);
        assertEquals(host.activity.getWidth(), gl.getWidth());
        assertEquals(host.activity.getHeight(), gl.getHeight());
        host.close();
    }

    /**
     * Adds the sample library before launch so the screenshot shows albums. Null qualifiers keep
     * the default portrait screen, while "land" turns it. The host is returned still open, so the
     * caller must close it.
     */
    private MusicHost start(String qualifiers, String screenshot) throws Exception {
        MusicHost host = new MusicHost();
        host.addSampleLibrary();
        host.launch(qualifiers);
        host.settle();
        File png = host.screenshot(new File(screenshot));
        System.out.println("Screenshot: " + png.getAbsolutePath());
        return host;
    }
}
