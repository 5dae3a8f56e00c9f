/*
 * Launches VideoPlayActivity three times under Robolectric and reads back, through
 * ShadowVideoView, what each VideoView was given: a local file path, a full server URL, and a
 * VideoBean whose relative videoUrl the activity must join to MyConfig.BASE_URL. The helper
 * playing finds the VideoView among the direct children of R.id.video_player. The last launch also
 * presses back and checks the result returned to the caller.
 */
package com.jaltelor.xf.video;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.VideoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player plays a local file, a server file (BASE_URL/<fileurl>) and a video the page gives. */
public class VideoPlayActivityTest extends AppTest {
    /**
     * Only direct children of the player are searched, so a VideoView nested one level deeper
     * would not be found and the AssertionError below would fail the test.
     */
    private static ShadowVideoView playing(VideoPlayActivity a) {
        ViewGroup player = a.findViewById(R.id.video_player);
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof VideoView) return shadowOf((VideoView) player.getChildAt(i));
        }
        throw new AssertionError("no video view");
    }

    @Test
    public void playsLocalFileServerFileAndPageVideo() throws Exception {
        // The clip is written into the app's cache folder so the activity gets a path to a file
        // that exists.
        File clip = Clips.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "play.mp4"), 64, 48, 10, 1);
        ShadowVideoView local = playing(launch(VideoPlayActivity.class, new Intent().putExtra("video_path", clip.getAbsolutePath())));
        assertEquals(clip.getAbsolutePath(), local.getVideoPath());
        // START means the activity started playback by itself after taking the path; the test
        // never calls start().
        assertEquals(ShadowVideoView.START, local.getCurrentVideoState());

        String url = MyConfig.BASE_URL + "/upload/microvideo/a.mp4";
        ShadowVideoView net = playing(launch(VideoPlayActivity.class, new Intent().putExtra("video_path", url)
                .putExtra("video_img", MyConfig.BASE_URL + "/upload/microvideo/a.png")));
        // A remote path reaches the VideoView as a URI, so it is read with getVideoURIString and
        // not getVideoPath.
        assertEquals(url, net.getVideoURIString());
        assertEquals(ShadowVideoView.START, net.getCurrentVideoState());

        VideoBean bean = new VideoBean(new JSONObject().put("id", "5").put("type", "1").put("microVideoName", "演练")
                .put("videoUrl", "upload/microvideo/b.mp4").put("picUrl", "upload/microvideo/b.png"));
        VideoPlayActivity page = launch(VideoPlayActivity.class, new Intent().putExtra("video_bean", bean));
        // The bean's videoUrl has no leading slash, so this expected value shows the activity puts
        // one between BASE_URL and the relative path.
        assertEquals(MyConfig.BASE_URL + "/upload/microvideo/b.mp4", playing(page).getVideoURIString());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The -1 default is returned only if the extra is missing, so reading 0 proves a normal
        // back press sends isSuccess 0.
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("isSuccess", -1));
    }
}
