/*
 * Drives RecordActivity through its record/pause button, progress bar and countdown with the main
 * looper stepped by hand, so every timer fires at its due time. A first segment of about 5.5 s is
 * paused, and the test checks that nothing moves while paused. Asking to play then refuses the
 * take and resets it. A second take is then left running until the countdown ends, which hands the
 * recording to the player.
 */
package com.jaltelor.xf.video;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.iwgang.countdownview.CountdownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RecordActivity records in segments against a 20 s countdown; under 10 s is too short, the countdown's end plays it. */
public class RecordActivityTest extends AppTest {

    /**
     * Advances the clock in 10 ms slices instead of one jump, so each periodic tick runs at its
     * own time. For example, idle(5500) makes 550 steps.
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tooShortIsRedoneAndCountdownEndPlaysTheRecording() {
        ShadowChoreographer.setPaused(true);// frames follow the clock instead of advancing it
        RecordActivity activity = launch(RecordActivity.class, null);
        Button startPause = activity.findViewById(R.id.bt_start_pause);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        CountdownView countdown = activity.findViewById(R.id.count_down);
        View afterPause = activity.findViewById(R.id.after_pause_view);

        startPause.performClick();
        assertEquals("暂停", startPause.getText().toString());
        idle(5500);
        // Progress counts whole seconds: 5.5 s of recording reads as 5.
        assertEquals(5, progress.getProgress());
        startPause.performClick();
        assertEquals("继续录制", startPause.getText().toString());
        assertEquals(View.VISIBLE, afterPause.getVisibility());
        long left = countdown.getRemainTime();
        // The countdown starts at 20 s and 5.5 s have passed, so about 14.5 s should remain.
        assertTrue(left > 14000 && left < 15000);
        idle(3000);
        // Three seconds while paused change neither the progress nor the remaining time.
        assertEquals(5, progress.getProgress());
        assertEquals(left, countdown.getRemainTime());
        // Only about 5 s has been recorded, which is under the 10 s minimum, so play is refused
        // and the paused overlay is hidden again.
        activity.findViewById(R.id.bt_play).performClick();
        assertEquals("视频太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, afterPause.getVisibility());

        startPause.performClick();
        // Playback is still absent at 19 s and present by 21 s, so the redo must have restarted
        // the countdown at the full 20 s rather than the 14.5 s left before.
        idle(19000);
        assertEquals(View.GONE, activity.findViewById(R.id.main_video_view).getVisibility());
        idle(2000);
        StandardGSYVideoPlayer player = activity.findViewById(R.id.main_video_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_surface_view).getVisibility());
        // The player's title is expected to be exactly 17 digits.
        assertTrue(player.getTitleTextView().getText().toString().matches("\\d{17}"));
    }
}
