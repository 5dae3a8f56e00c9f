/*
 * Robolectric tests for screens with little logic of their own, each started through AppTest's
 * launch helper. The first test checks that the upload screen shows a PhotoView, that the hub
 * stays open, that the auditing screen finishes when its back icon is clicked, and that the clip
 * screen finishes at once with a toast when its source file is missing. The second test calls
 * UploadFileActivity's split, join and write methods directly on a small file in the app cache.
 */
package com.jaltelor.xf;

import android.content.Intent;

import com.jaltelor.xf.activity.ClipPictureActivity;
import com.jaltelor.xf.register.AccountAuditingActivity;
import com.jaltelor.xf.upload.UploadFileActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens with little of their own open with their layouts; 审核 closes on its back icon, 裁切 closes at once. */
public class OtherScreensTest extends AppTest {

    @Test
    public void eachOpensWithItsLayout() {
        assertTrue(launch(UploadFileActivity.class, null).findViewById(R.id.photo_view) instanceof PhotoView);
        assertFalse(launch(HubTestActivity.class, null).isFinishing());

        AccountAuditingActivity auditing = launch(AccountAuditingActivity.class, null);
        assertFalse(auditing.isFinishing());
        auditing.findViewById(R.id.iv_bac).performClick();
        assertTrue(auditing.isFinishing());

        // The clip screen is built directly and only create() is run, with extras naming a source
        // path that does not exist; the assertions show it finishes and posts its toast during
        // create.
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class)
                        .putExtra("原图片路径", "/sdcard/none.jpg").putExtra("裁切后的图片路径", "/sdcard/out.jpg")).create().get();
        assertTrue(clip.isFinishing());
        assertEquals("源文件在SD卡上不存在", ShadowToast.getTextOfLatestToast());
    }

    /** A file split into parts under a folder not made yet, joined back whole; a write into a missing folder fails quietly. */
    @Test
    public void uploadSplitsAndJoinsAFile() throws Exception {
        UploadFileActivity upload = launch(UploadFileActivity.class, null);
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.bin");
        Files.write(source.toPath(), "0123456789".getBytes());
        // Ten bytes split with 4: part_3 holding "89" fits 4-byte parts numbered from 1, that is
        // 0123, 4567 and 89.
        upload.splitFile(source.getPath(), 4);
        assertEquals("分割完成", ShadowToast.getTextOfLatestToast());
        // The parts go under basePath + the source name + "/target/", a folder created by the
        // split itself.
        assertEquals("89", new String(Files.readAllBytes(new File(upload.basePath + "clip.bin/target/part_3").toPath())));
        // Joining reads every part in that folder and writes the whole file one level up, named
        // after the source, so the result must equal the original ten bytes.
        upload.combineFile(upload.basePath + "clip.bin/target/");
        assertEquals("0123456789", new String(Files.readAllBytes(new File(upload.basePath + "clip.bin/clip.bin").toPath())));
        // Writing into a folder that does not exist raises nothing here and creates no folder, as
        // the next assertion checks.
        upload.fileWrite("x", upload.basePath + "none/log.txt");
        assertFalse(new File(upload.basePath + "none").exists());
    }
}
