package com.sylerex.music;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=MusicStart` runs the app in portrait on a small sample library
 * and saves the screen to target/music-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicStart {
    @Test
    public void start() throws Exception {
        MusicHost host = new MusicHost();
        host.addSampleLibrary();
        host.launch(null);
        host.settle();
        File png = host.screenshot(new File("target/music-start.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
        host.close();
    }
}
