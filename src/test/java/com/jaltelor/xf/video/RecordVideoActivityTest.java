/*
 * Runs RecordVideoActivity against two registered cameras and the Camcorder shadow, which hands
 * out a queued clip file as each recorded segment. The first test records two segments and merges
 * them on done. It then checks the merged file's length, frame rate, size and gallery entry, and
 * follows next into ReleaseVideoActivity. The second test covers camera switching and flash, the
 * refusal of a too-short recording, and redo through the confirm dialog. It ends with the
 * automatic stop at 60 s. The @Before method must register cameras and clear the queue before
 * open() builds the activity.
 */
package com.jaltelor.xf.video;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.dialog.MakeSureDialogFragment;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record in segments with Robolectric's camera; the camcorder's takes are real mp4 clips. */
@Config(shadows = {Clips.Camcorder.class, Clips.TorchCamera.class})
public class RecordVideoActivityTest extends AppTest {
    // The activity's external "video" folder, set by open() and read by videoFiles() to count
    // segment and merged files.
    private File videoDir;
    // Kept so a test can drive the activity's later lifecycle (pause, stop, destroy) itself.
    private ActivityController<RecordVideoActivity> screen;

    @Before
    public void cameras() {
        // Camera id 0 is back-facing and id 1 is front-facing; the assertions on
        // getLastOpenedCameraId rely on this mapping.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Takes are static, so clips a previous test left unconsumed are dropped here.
        Clips.Camcorder.takes.clear();
    }

    private RecordVideoActivity open() {
        // setup() takes the activity through create, start and resume before the surface exists.
        RecordVideoActivity a = (screen = Robolectric.buildActivity(RecordVideoActivity.class, new Intent()).setup()).get();
        videoDir = a.getExternalFilesDir("video");
        SurfaceView surface = a.findViewById(R.id.surface_view);
        // Fires surfaceCreated on every callback the activity registered, as a real display would,
        // so the camera preview can begin.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        return a;
    }

    /** Starts recording, lets the seconds pass, pauses; the camera delivers the clip as the segment. */
    private void take(RecordVideoActivity a, File clip, int seconds) {
        // Queues the clip before recording starts, so this segment consumes it.
        Clips.Camcorder.takes.add(clip);
        a.findViewById(R.id.iv_record).performClick();
        tick(seconds);
        a.findViewById(R.id.iv_record).performClick();
        tick(1);
    }

    private static void tick(int seconds) {
        // The extra 100 ms lets work due exactly on the last whole second run; tick(3) advances
        // 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
    }

    private String[] videoFiles() {
        String[] names = videoDir.list();
        // File.list() gives null when the folder is missing or unreadable; that case counts as no
        // files.
        return names == null ? new String[0] : names;
    }

    @Test
    public void recordsSegmentsMergesPlaysAndGoesToRelease() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"), "rec" + System.nanoTime());
        // The arguments are file, width, height, frame rate and seconds, as the later assertions
        // confirm: 160x120 at 15 fps, lasting 3 s and 4 s.
        File a = Clips.make(new File(tmp, "a.mp4"), 160, 120, 15, 3), b = Clips.make(new File(tmp, "b.mp4"), 160, 120, 15, 4);
        RecordVideoActivity activity = open();
        // The back camera (id 0) is opened by default.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        Clips.Camcorder.takes.add(a);
        activity.findViewById(R.id.iv_record).performClick();
        tick(3);
        // After 3.1 s of clock the expected display is 00:02, with progress matching the counter.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tv_count_record)).getText().toString());
        assertEquals(2, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        activity.findViewById(R.id.iv_record).performClick();
        tick(1);
        // Pausing writes the first segment into the video folder under the xf_record_ prefix.
        String[] first = videoFiles();
        assertEquals(1, first.length);
        assertTrue(first[0], first[0].startsWith("xf_record_"));

        take(activity, b, 4);
        // The counter keeps adding across segments instead of restarting with the second take.
        assertEquals("00:06", ((TextView) activity.findViewById(R.id.tv_count_record)).getText().toString());
        assertEquals(2, videoFiles().length);

        // Done merges the two segments into one file that keeps the first segment's name, leaving
        // a single file.
        activity.findViewById(R.id.iv_record_done).performClick();
        String[] merged = videoFiles();
        assertEquals(1, merged.length);
        assertEquals(first[0], merged[0]);
        String path = new File(videoDir, merged[0]).getAbsolutePath();
        long[] m = Clips.measure(path);
        // 3 s plus 4 s gives 7000 ms, within 150 ms for container rounding; frame rate and size
        // pass through the merge unchanged.
        assertEquals(7000, m[0], 150);
        assertEquals("15 fps 160x120", m[1] + " fps " + m[2] + "x" + m[3]);
        // The merged file must also appear once in the gallery, looked up by display name.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{merged[0]}, null)) {
            assertEquals(1, c.getCount());
        }
        StandardGSYVideoPlayer player = activity.findViewById(R.id.video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's title is the file name without ".mp4".
        assertEquals(merged[0].replace(".mp4", ""), player.getTitleTextView().getText().toString());

        activity.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseVideoActivity.class.getName(), next.getComponent().getClassName());
        // Next hands the merged file's absolute path on as video_path and closes the recorder.
        assertEquals(path, next.getStringExtra("video_path"));
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();// leaving gives the system sounds back
        assertFalse(activity.getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void cameraControlsShortTakeRedoAndSixtySecondLimit() throws Exception {
        // A 96x64 clip at 10 fps lasting 2 s, reused for both recordings in this test.
        File clip = Clips.make(new File(System.getProperty("java.io.tmpdir"), "rec" + System.nanoTime() + "/c.mp4"), 96, 64, 10, 2);
        RecordVideoActivity activity = open();
        // switch camera and flash work while not recording; switching is ignored while recording
        activity.findViewById(R.id.ll_camera_turn).performClick();
        // The first switch opens the front camera (id 1), and the second returns to the back
        // camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.ll_camera_turn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.iv_flashlight).performClick();
        assertTrue(activity.findViewById(R.id.iv_flashlight).isSelected());
        Clips.Camcorder.takes.add(clip);
        activity.findViewById(R.id.iv_record).performClick();
        activity.findViewById(R.id.ll_camera_turn).performClick();
        // While recording, the camera stays on id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tick(3);
        activity.findViewById(R.id.iv_record).performClick();
        tick(1);

        // under 5 s: refused, nothing merged or played
        activity.findViewById(R.id.iv_record_done).performClick();
        assertEquals("时长不足5s,再拍一段吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.video_player).getVisibility());
        // The refused recording's segment file is kept.
        assertEquals(1, videoFiles().length);

        // redo asks first, then discards the segments and resets the count
        activity.findViewById(R.id.iv_record_again).performClick();
        MakeSureDialogFragment dialog = (MakeSureDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertEquals("是否确认重新拍摄？", ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
        // Opening the dialog alone deletes nothing; only tv_sure discards the segments.
        assertEquals(1, videoFiles().length);
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        assertEquals(0, videoFiles().length);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_count_record).getVisibility());
        // After the reset the local-upload entry is offered again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_local_upload).getVisibility());

        // at 60 s recording stops by itself, is merged and plays
        Clips.Camcorder.takes.add(clip);
        activity.findViewById(R.id.iv_record).performClick();
        tick(58);
        // At 58.1 s recording is still running and nothing plays yet.
        assertEquals(View.GONE, activity.findViewById(R.id.video_player).getVisibility());
        tick(5);
        // An empty queue shows the clip was consumed as this automatic segment.
        assertTrue(Clips.Camcorder.takes.isEmpty());
        // Progress stops at 60, the limit, although 63.1 s of clock passed.
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player).getVisibility());
        assertEquals(1, videoFiles().length);
    }
}
