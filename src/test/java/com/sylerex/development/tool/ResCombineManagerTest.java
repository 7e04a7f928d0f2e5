package com.sylerex.development.tool;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sylerex.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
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
        String parts = read(R.raw.musicplayer_b3z_1, context) + read(R.raw.musicplayer_b3z_2, context);
        assertEquals(parts, new String(Files.readAllBytes(combined.toPath())));

        // An existing combined file is reused, not rebuilt.
        try (FileOutputStream out = new FileOutputStream(combined)) {
            out.write("kept".getBytes());
        }
        manager.selectBglResourceFile("MUSICPLAYER.B3Z");
        manager.selectBglResourceFile(null);
        assertEquals("kept", new String(Files.readAllBytes(combined.toPath())));
    }

    private static String read(int id, Context context) throws Exception {
        return new String(context.getResources().openRawResource(id).readAllBytes());
    }
}
