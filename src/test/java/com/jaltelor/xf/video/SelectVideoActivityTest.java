/*
 * Covers SelectVideoActivity, reached from the recorder's local upload once storage permission is
 * granted. Gallery videos are listed with their durations. A pick of 60 s or less returns the
 * gallery path as is; a longer one is cut to 60 s and additionally compressed when its bitrate or
 * frame rate is above the targets. Picking toggles, confirming with nothing is refused, and a
 * failed cut keeps the picker open.
 */
package com.jaltelor.xf.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 本地上传 picks a gallery video; over 60 s it is cut to 60 s and compressed when above the targets. */
public class SelectVideoActivityTest extends AppTest {
    /**
     * A fresh folder per test instance, so clips from different tests never share names.
     */
    private final File tmp = new File(System.getProperty("java.io.tmpdir"), "sel" + System.nanoTime());

    /** Opens the picker on the gallery and waits for its grid. */
    private static SelectVideoActivity picker(Intent intent, int videos) {
        SelectVideoActivity picker = launch(SelectVideoActivity.class, intent);
        GridView grid = picker.findViewById(R.id.local_video_grid_view);
        // Waits both for the adapter's count and for the grid to lay out as many children, since
        // items are read from the children.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == videos && grid.getChildCount() == videos);
        return picker;
    }

    private static View item(Activity picker, int i, int id) {
        return ((GridView) picker.findViewById(R.id.local_video_grid_view)).getChildAt(i).findViewById(id);
    }

    /** Confirms and waits (the clock running) until the picker returns its "path". */
    private static String confirm(SelectVideoActivity picker) {
        picker.findViewById(R.id.tv_sure).performClick();
        // Each poll moves the main clock by 200 ms, so delayed work for the cut or compression can
        // run before finishing is checked.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picker.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra("path");
    }

    private static boolean inGallery(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            // True only when exactly one gallery row has that display name.
            return c.getCount() == 1;
        }
    }

    @Test
    public void longVideoIsCutCompressedAndPlays() throws Exception {
        // 64x48 at 40 fps for 62 s, registered in the gallery as 62000 ms.
        Clips.addToGallery(Clips.make(new File(tmp, "long.mp4"), 64, 48, 40, 62), 62000);
        // A stub bitmap so the thumbnail request returns an image.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordVideoActivity record = launch(RecordVideoActivity.class, new Intent());
        record.findViewById(R.id.ll_local_upload).performClick();
        // Without the permission, local upload asks for it with request code 22 instead of opening
        // the picker.
        assertEquals(22, shadowOf(record).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand; only then does the recorder start the picker.
        record.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = waitForStart(record, SelectVideoActivity.class);

        SelectVideoActivity picker = picker(request, 1);
        assertEquals("01:02", ((TextView) item(picker, 0, R.id.tv_duration)).getText().toString());
        waitUntil(() -> ((android.widget.ImageView) item(picker, 0, R.id.iv_thumbnail)).getDrawable() != null);
        item(picker, 0, R.id.iv_thumbnail).performClick();
        // An over-60 s pick is still selected, but a toast and a top notice warn that it will be
        // cut.
        assertEquals(picker.getString(R.string.select_video_time_out), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_top_remind).getVisibility());
        assertTrue(item(picker, 0, R.id.iv_select).isSelected());

        String path = confirm(picker);
        File out = new File(path);
        assertEquals(record.getExternalFilesDir("video"), out.getParentFile());
        // It is cut and compressed into the app's video folder; the frame rate falls from 40 to 30
        // and the size is kept.
        assertTrue(out.getName(), out.getName().startsWith("compress_cut_"));
        long[] m = Clips.measure(path);
        assertTrue("duration " + m[0], m[0] > 58900 && m[0] <= 60100);
        assertEquals("30 fps 64x48", m[1] + " fps " + m[2] + "x" + m[3]);
        assertTrue(inGallery(out.getName()));

        // The picker's result fed back to the recorder plays the new file, with the name as title.
        shadowOf(record).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        StandardGSYVideoPlayer player = record.findViewById(R.id.video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(out.getName().replace(".mp4", ""), player.getTitleTextView().getText().toString());
    }

    @Test
    public void shortVideoAsIsLongWithinTargetsOnlyCutSelectionToggles() throws Exception {
        android.net.Uri shortUri = Clips.addToGallery(Clips.make(new File(tmp, "short.mp4"), 64, 48, 10, 3), 3000);
        Clips.addToGallery(Clips.make(new File(tmp, "slow.mp4"), 64, 48, 10, 63), 63000);
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class);
        SelectVideoActivity picker = picker(request, 2);
        // Grid order isn't assumed; the short clip is found by its 00:03 label.
        int shortAt = ((TextView) item(picker, 0, R.id.tv_duration)).getText().toString().equals("00:03") ? 0 : 1;
        assertEquals("01:03", ((TextView) item(picker, 1 - shortAt, R.id.tv_duration)).getText().toString());

        // nothing selected, then a pick undone by tapping it again
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择一项", ShadowToast.getTextOfLatestToast());
        item(picker, shortAt, R.id.iv_thumbnail).performClick();
        // A pick of 60 s or less shows no cut notice.
        assertEquals(View.GONE, picker.findViewById(R.id.tv_top_remind).getVisibility());
        item(picker, shortAt, R.id.iv_thumbnail).performClick();
        picker.findViewById(R.id.tv_sure).performClick();
        assertFalse(picker.isFinishing());

        // up to 60 s: the gallery file itself
        item(picker, shortAt, R.id.iv_thumbnail).performClick();
        String path = confirm(picker);
        // The returned path is the gallery's own DATA value for that entry.
        try (Cursor c = picker.getContentResolver().query(shortUri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(c.getString(0), path);
        }

        // over 60 s but within bitrate and frame-rate targets: cut, not compressed
        picker = picker(request, 2);
        item(picker, 1 - shortAt, R.id.iv_thumbnail).performClick();
        path = confirm(picker);
        assertTrue(path, new File(path).getName().startsWith("cut_"));
        long[] m = Clips.measure(path);
        assertTrue("duration " + m[0], m[0] > 58900 && m[0] <= 60100);
        // The 10 fps clip is within target, so the cut keeps its frame rate.
        assertEquals(10, m[1]);
        // A file that is only cut isn't added to the gallery, unlike the compressed one above.
        assertFalse(inGallery(new File(path).getName()));

        // over 60 s but no mp4 to cut: the dialog goes and the picker stays
        File bad = new File(tmp, "bad.mp4");
        // 64 zero bytes: not a readable mp4, yet registered as 61 s so that a cut is attempted.
        java.nio.file.Files.write(bad.toPath(), new byte[64]);
        Clips.addToGallery(bad, 61000);
        SelectVideoActivity p = picker(request, 3);
        // Order is unknown, so the 01:01 entry is found by its label among the three.
        for (int i = 0; i < 3; i++) if (((TextView) item(p, i, R.id.tv_duration)).getText().toString().equals("01:01")) item(p, i, R.id.iv_thumbnail).performClick();
        p.findViewById(R.id.tv_sure).performClick();
        // The failure toast shows and the progress dialog is removed.
        waitUntil(() -> "视频剪切失败".equals(ShadowToast.getTextOfLatestToast()) && p.getSupportFragmentManager().findFragmentByTag("progress_dialogFragment") == null);
        assertFalse(p.isFinishing());
    }
}
