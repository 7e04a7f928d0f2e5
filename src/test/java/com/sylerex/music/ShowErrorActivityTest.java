/*
 * Drives the error screen as the app opens it. setUp calls ShowErrorActivity.show from a plain
 * caller activity, checks the recorded start request and its request code, then builds the screen
 * from that same intent, so every test sees the message the caller passed. The tests then check
 * the shown text, the two ways of closing with their result codes, and that a rotation keeps both
 * the activity and its text.
 */
package com.sylerex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowErrorActivityTest {

    private ActivityController<ShowErrorActivity> mController;
    private ShowErrorActivity mActivity;

    @Before
    public void setUp() {
        // Robolectric records a start instead of launching it, so the test reads the request back
        // and builds the screen by hand.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShowErrorActivity.show(caller, "Error", "SD card missing", true);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ShowErrorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ShowErrorActivity.ERROR_MESG_ACTIVITY, started.requestCode);
        // Building from started.intent rather than a fresh intent is what carries "SD card
        // missing" into the screen.
        mController = Robolectric.buildActivity(ShowErrorActivity.class, started.intent).setup();
        mActivity = mController.get();
    }

    private String content() {
        return ((TextView) mActivity.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void showOpensTheScreenWithTheMessage() {
        assertEquals("SD card missing", content());
    }

    @Test
    public void leaveButtonClosesWithoutResult() {
        mActivity.findViewById(R.id.lvl_leave).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void backClosesWithChainClose() {
        // Back is sent as a key event, so the screen's own key handling chooses the result:
        // RESULTCODE_CHAIN_CLOSE, where the leave button gives RESULT_CANCELED.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mActivity.isFinishing());
        assertEquals(ShowErrorActivity.RESULTCODE_CHAIN_CLOSE, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void turningKeepsTheMessage() {
        // "+land" adds to the current qualifiers, and configurationChange delivers the change to
        // the live activity.
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        // assertSame shows the activity took the change itself instead of being recreated, so the
        // text has to survive without any state restore.
        assertSame(mActivity, mController.get());
        assertEquals("SD card missing", content());
    }
}
