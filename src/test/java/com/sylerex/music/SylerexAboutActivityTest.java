/*
 * Opens the about screen through the main activity's options item Menu.FIRST + 16, checks the app
 * name and version it shows, and checks that its OK button closes it.
 */
package com.sylerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SylerexAboutActivityTest {
    private final MusicHost mHost = new MusicHost();

    @After
    public void tearDown() throws Exception {
        mHost.close();
    }

    @Test
    public void infoItemShowsTheNameAndVersion() throws Exception {
        mHost.launch(null);
        SylerexAboutActivity about = mHost.open(mHost.menu().findItem(Menu.FIRST + 16));
        assertEquals("3D Music", ((TextView) about.findViewById(R.id.about_main_app_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        ShadowView.clickOn(about.findViewById(R.id.about_ok));
        assertTrue(about.isFinishing());
    }
}
