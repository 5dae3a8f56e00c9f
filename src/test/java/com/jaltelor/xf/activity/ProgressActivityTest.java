/*
 * Drives ProgressActivity's buttons against a paused choreographer and checks the bar's progress
 * after set stretches of looper time. After start, about one second gives 5 to 10; pause freezes
 * it; tv_end advances it by at most 5 in half a second; reset returns it to 0 and keeps it there.
 * From 0, 25 seconds fill the bar to its maximum of 100, and afterwards no 0x11 message stays
 * queued on the activity's handler. Clicking the keep view toasts at the start and at the end of a
 * ten-second countdown.
 */
package com.jaltelor.xf.activity;

import android.os.Handler;
import android.widget.ProgressBar;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ProgressActivity's bar starts, pauses, continues, resets and stops at its end; the Keep ring counts down 10 s. */
public class ProgressActivityTest extends AppTest {

    /** Lets ms pass in small steps, frames following the clock (each redraw holds ticks until the next frame). */
    static void idle(long ms) {
        // Advances the main looper 10 ms at a time, so a 1000 ms call makes 100 steps.
        for (long t = 0; t < ms; t += 10) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void barButtonsAndCountdownRing() {
        // With the choreographer paused, frames are driven by the looper clock, so the progress
        // counts below depend only on idle time.
        ShadowChoreographer.setPaused(true);
        ProgressActivity activity = launch(ProgressActivity.class, null);
        ProgressBar bar = activity.findViewById(R.id.progress_top);
        assertEquals(100, bar.getMax());
        activity.findViewById(R.id.tv_start).performClick();
        idle(1000);
        // The 5 to 10 window allows for ticks held back by frame timing within the first second.
        int started = bar.getProgress();
        assertTrue(started >= 5 && started <= 10);
        activity.findViewById(R.id.tv_pause).performClick();
        idle(1000);
        // Unchanged after a further second, so pause stops the ticks.
        assertEquals(started, bar.getProgress());
        activity.findViewById(R.id.tv_end).performClick();
        idle(500);
        // Half a second after tv_end the bar has moved, but by no more than 5.
        assertTrue(bar.getProgress() > started && bar.getProgress() <= started + 5);
        activity.findViewById(R.id.tv_reset).performClick();
        assertEquals(0, bar.getProgress());
        idle(1000);
        // Still 0 after a second, so reset also stops the ticks.
        assertEquals(0, bar.getProgress());
        activity.findViewById(R.id.tv_start).performClick();
        idle(25000);
        // 25 seconds is enough to reach the maximum of 100 from 0.
        assertEquals(100, bar.getProgress());
        activity.findViewById(R.id.tv_end).performClick(); // a full bar ends its chain again
        idle(500);
        // The handler field is read by reflection; no 0x11 message may stay queued once the full
        // bar's chain has ended.
        assertFalse(ReflectionHelpers.<Handler>getField(activity, "handler").hasMessages(0x11));

        // The countdown toasts "开始" at once, still shows it about 9.1 s in, and shows "结束" by
        // about 10.6 s.
        activity.findViewById(R.id.keep_view).performClick();
        idle(100);
        assertEquals("开始", ShadowToast.getTextOfLatestToast());
        idle(9000);
        assertEquals("开始", ShadowToast.getTextOfLatestToast());
        idle(1500);
        assertEquals("结束", ShadowToast.getTextOfLatestToast());
    }
}
