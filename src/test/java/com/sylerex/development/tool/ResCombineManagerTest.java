/*
 * Robolectric tests of ResCombineManager, which is expected to join raw resource parts into one
 * file in the app's private file directory. Each test builds a manager from a Resources object and
 * the split-description resource, then asks it for a named file. It compares that file's bytes
 * with the parts read directly and joined in order. The first test also checks that a file already
 * present is left as it is. The second uses a Resources whose stream for part 2 fails once, and
 * checks that the failed build leaves no file and that the next request builds it fully.
 */
package com.sylerex.development.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.sylerex.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResCombineManagerTest {

    @Test
    public void partsAreCombinedInOrderOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResCombineManager manager = ResCombineManager.initCombineInstantce(context,
                context.getResources(), R.raw.resource_split);

        manager.selectBglResourceFile("MUSICPLAYER.B3Z");
        File combined = context.getFileStreamPath("MUSICPLAYER.B3Z");
        // The expected text is part 1 followed by part 2, so a swapped order or a repeated part
        // makes the strings differ.
        String parts = read(R.raw.musicplayer_b3z_1, context) + read(R.raw.musicplayer_b3z_2, context);
        assertEquals(parts, new String(Files.readAllBytes(combined.toPath())));

        // An existing combined file is reused, not rebuilt.
        try (FileOutputStream out = new FileOutputStream(combined)) {
            // The file is overwritten with a marker so the test can tell whether the next select
            // rebuilds it; a rebuild would bring back the joined parts.
            out.write("kept".getBytes());
        }
        manager.selectBglResourceFile("MUSICPLAYER.B3Z");
        // A null name is passed as well, and the file must still hold the marker afterwards.
        manager.selectBglResourceFile(null);
        assertEquals("kept", new String(Files.readAllBytes(combined.toPath())));
    }

    @Test
    public void aCopyThatFailsLeavesNoFileAndIsBuiltAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources real = context.getResources();
        // A one-element array lets the anonymous subclass flip the flag, so the failure happens
        // only on the first open of part 2.
        boolean[] failed = {false};
        Resources failingOnce = new Resources(real.getAssets(), real.getDisplayMetrics(),
                real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                if (id == R.raw.musicplayer_b3z_2 && !failed[0]) {
                    failed[0] = true;
                    // The stream returned on that first open throws on its first read, so the copy
                    // fails after part 1 may already have been written.
                    return new InputStream() {
                        @Override
                        public int read() throws IOException {
                            throw new IOException("read error");
                        }
                    };
                }
                // Every other id, and part 2 after the one failure, is served by the real
                // resources.
                return real.openRawResource(id);
            }
        };
        ResCombineManager manager = ResCombineManager.initCombineInstantce(context, failingOnce,
                R.raw.resource_split);
        File combined = context.getFileStreamPath("MUSICPLAYER.B3Z");

        manager.selectBglResourceFile("MUSICPLAYER.B3Z");
        assertTrue(failed[0]);
        // No partial file may remain, or a later select could take a half-written file for a
        // finished one.
        assertFalse(combined.exists());
        // The second select finds no file and builds it again, this time from both real parts.
        manager.selectBglResourceFile("MUSICPLAYER.B3Z");
        assertEquals(read(R.raw.musicplayer_b3z_1, context) + read(R.raw.musicplayer_b3z_2, context),
                new String(Files.readAllBytes(combined.toPath())));
    }

    private static String read(int id, Context context) throws Exception {
        // Reads through the context's real resources, never the failing ones, to build the
        // expected text.
        return new String(context.getResources().openRawResource(id).readAllBytes());
    }
}
