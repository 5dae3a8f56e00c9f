/*
 * Exercises ReleaseVideoActivity against the test server. The first test publishes a fresh
 * recording, with its category chosen through SelectClassifyActivity, and checks the stored
 * fields, the cover size and the call made into the main page's WebView. The second walks the
 * publish checks in order, survives a failed upload and saves a draft. It then reopens that draft
 * as the page would and resaves and publishes it without adding a record. Each test must log in
 * first, because saved videos are looked up under PHONE.
 */
package com.jaltelor.xf.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.BaseMainFragment;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.ClassifyBean;
import com.jaltelor.xf.video.model.VideoBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a recording or a draft: checks, upload and save against the server stand-in. */
public class ReleaseVideoActivityTest extends AppTest {
    /**
     * Used both to log in and to query the server's videos, so the two always match.
     */
    private static final String PHONE = "13000000000";

    /** Logs in as the app does (test number, local code); returns the intent for MainActivity. */
    static Intent login() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        login.findViewById(R.id.ll_get_verify_code).performClick();
        login.findViewById(R.id.tv_login).performClick();
        return waitForStart(login, MainActivity.class);
    }

    private static ReleaseVideoActivity release(Intent intent) {
        ReleaseVideoActivity r = launch(ReleaseVideoActivity.class, intent);
        // Publishing checks text against the forbidden-word store, so tests wait until that list
        // has arrived before pressing anything.
        waitUntil(() -> "敏感词,违禁词,赌博".equals(SPUtils.getInstance("BiddenWords").getString("words")));
        return r;
    }

    private static void push(ReleaseVideoActivity r, int button, String expectedToast) {
        r.findViewById(button).performClick();
        // Runs the pending transaction at once, so the progress dialog is attached before it is
        // asserted.
        r.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(r.getSupportFragmentManager().findFragmentByTag("progress_dialogFragment"));
        // Success closes the screen; the toast and the removal of the dialog are checked only
        // after that.
        waitUntil(r::isFinishing);
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
        assertNull(r.getSupportFragmentManager().findFragmentByTag("progress_dialogFragment"));
    }

    private static JsonObject saved(String title) {
        JsonObject found = null;
        // Titles carry System.nanoTime() to be unique; if several match, the last one wins.
        for (JsonObject v : server.videos(PHONE)) if (v.get("MicroVideoName").getAsString().equals(title)) found = v;
        assertNotNull(title, found);
        return found;
    }

    /** Width of the cover the server made: 360 for a vertical video, 640 otherwise. */
    private static int coverWidth(JsonObject v) throws Exception {
        // The cover is fetched from the server's URL plus PicUrl and decoded only to read its
        // width.
        try (InputStream in = new URL(MyConfig.BASE_URL + "/" + v.get("PicUrl").getAsString()).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    @Test
    public void publishesRecordingForReviewAndTellsThePage() throws Exception {
        MainActivity main = launch(MainActivity.class, login());
        // The xf_record_ prefix in the app's video folder marks the file as a recording, which
        // decides the vertical cover.
        File clip = Clips.make(new File(main.getExternalFilesDir("video"), "xf_record_" + System.nanoTime() + ".mp4"), 96, 64, 10, 2);
        // The stubbed duration of 2000 ms becomes VideoSeconds "2" on the server.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ReleaseVideoActivity r = release(new Intent().putExtra("video_path", clip.getAbsolutePath()));
        String title = "消防演练" + System.nanoTime();
        ((EditText) r.findViewById(R.id.edit_title)).setText(title);
        ((EditText) r.findViewById(R.id.edit_summary)).setText("夜间演练");

        r.findViewById(R.id.rl_module).performClick();
        Intent pick = waitForStart(r, SelectClassifyActivity.class);
        SelectClassifyActivity s = launch(SelectClassifyActivity.class, pick);
        LinearLayout tabs = s.findViewById(R.id.ll_left);
        GridView grid = s.findViewById(R.id.grid_view);
        // Three first-level tabs, with the first tab's two items shown.
        waitUntil(() -> tabs.getChildCount() == 3 && grid.getChildCount() == 2);
        tabs.getChildAt(1).performClick();
        waitUntil(() -> grid.getChildCount() == 2 && ((TextView) grid.getChildAt(0).findViewById(R.id.tv_content)).getText().toString().equals("消防检查"));
        grid.getChildAt(0).findViewById(R.id.tv_content).performClick();
        grid.getChildAt(1).findViewById(R.id.tv_content).performClick();
        s.findViewById(R.id.tv_sure).performClick();
        // The picker ran as a separate activity, so its result intent is handed back to r by hand.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("消防检查,宣传教育", ((TextView) r.findViewById(R.id.tv_module)).getText().toString());

        push(r, R.id.tv_push_auditing, "提交成功");
        JsonObject v = saved(title);
        assertFalse(v.get("IsDraft").getAsBoolean());
        assertEquals("2", v.get("FClassifyID").getAsString());
        // FClassifyID is the tab's id, and ClassifyIDs joins the picked item ids with commas.
        assertEquals("21,22", v.get("ClassifyIDs").getAsString());
        assertEquals("消防检查,宣传教育", v.get("ClassifyNames").getAsString());
        assertEquals("2", v.get("VideoSeconds").getAsString());
        // VideoSize is the file's length in bytes, sent as text.
        assertEquals(String.valueOf(clip.length()), v.get("VideoSize").getAsString());
        assertEquals(360, coverWidth(v));// xf_record_ -> isVerticalScreen 1

        BaseMainFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The visible tab fragment is the one whose WebView gets told about the new video.
            if (f instanceof BaseMainFragment && !f.isHidden()) tab = (BaseMainFragment) f;
        }
        assertEquals("javascript:takeVideoFinish('1')", shadowOf((android.webkit.WebView) tab.getWebView().getView()).getLastLoadedUrl());
    }

    @Test
    public void checksInOrderRefusesForbiddenWordsSavesDraftsAndReopensThem() throws Exception {
        login();// no MainActivity runs: success must still close the screen
        // Placed in the cache folder and not named xf_record_, so it is treated as a local video.
        File clip = Clips.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "local" + System.nanoTime() + ".mp4"), 96, 64, 10, 2);
        ReleaseVideoActivity r = release(new Intent().putExtra("video_path", clip.getAbsolutePath()));
        EditText titleEt = r.findViewById(R.id.edit_title), summaryEt = r.findViewById(R.id.edit_summary);
        // The checks run in a fixed order (title, category, summary, forbidden words); each press
        // stops at the first that fails.
        r.findViewById(R.id.tv_push_auditing).performClick();
        assertEquals(r.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        String title = "草稿" + System.nanoTime();
        titleEt.setText(title);
        r.findViewById(R.id.tv_push_auditing).performClick();
        assertEquals(r.getString(R.string.select_classify), ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.rl_module).performClick();
        Intent pick = waitForStart(r, SelectClassifyActivity.class);
        ArrayList<ClassifyBean> picked = new ArrayList<>();
        // A hand-built pick, whose PClassifyID 3 becomes FClassifyID "3" below.
        picked.add(new ClassifyBean());
        picked.get(0).setID("31");
        picked.get(0).setClassifyName("基础体能");
        picked.get(0).setPClassifyID("3");
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));
        r.findViewById(R.id.tv_push_auditing).performClick();
        assertEquals(r.getString(R.string.input_summary), ShadowToast.getTextOfLatestToast());
        // The summary contains a word from the forbidden list, so publishing is refused and the
        // screen stays open.
        summaryEt.setText("含赌博内容");
        r.findViewById(R.id.tv_push_auditing).performClick();
        assertEquals(r.getString(R.string.bidden_words), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        summaryEt.setText("训练记录");

        // a draft whose upload failed is still a new video: its thumbnail plays the file, saving uploads it again
        String base = MyConfig.BASE_URL, failed = r.getString(R.string.request_error);
        // Nothing listens on port 1 of the loopback address, so the save fails with the
        // request-error toast; the real address is restored right after.
        MyConfig.BASE_URL = "http://127.0.0.1:1";
        r.findViewById(R.id.tv_save_draft).performClick();
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        MyConfig.BASE_URL = base;
        r.findViewById(R.id.iv_thumbnail).performClick();
        // After the failed save, the thumbnail still opens the local file path.
        assertEquals(clip.getAbsolutePath(), shadowOf(r).getNextStartedActivity().getStringExtra("video_path"));

        // new video saved as a draft
        push(r, R.id.tv_save_draft, "提交成功");
        JsonObject v = saved(title);
        assertTrue(v.get("IsDraft").getAsBoolean());
        assertEquals("3", v.get("FClassifyID").getAsString());
        assertEquals(640, coverWidth(v));// not xf_record_ -> isVerticalScreen 0
        // Taken so the later resave and publish can be shown to update this record instead of
        // adding new ones.
        int count = server.videos(PHONE).size();

        // the draft reopened as the page's intoRelease sends it: shown, played, resaved, then published
        JSONObject page = new JSONObject().put("id", v.get("ID").getAsString()).put("type", "0")
                .put("picUrl", v.get("PicUrl").getAsString()).put("videoUrl", v.get("VideoUrl").getAsString())
                .put("microVideoName", title).put("intro", "训练记录").put("videoSize", clip.length()).put("videoSeconds", 2)
                .put("classifyIDs", "31").put("classifyNames", "基础体能");
        // Built the same way the page's JSON would build it, and reused for both reopenings.
        Intent draft = new Intent().putExtra("video_bean", new VideoBean(page));
        r = release(draft);
        assertEquals(title, ((EditText) r.findViewById(R.id.edit_title)).getText().toString());
        assertEquals("基础体能", ((TextView) r.findViewById(R.id.tv_module)).getText().toString());
        r.findViewById(R.id.iv_thumbnail).performClick();
        Intent play = shadowOf(r).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // A draft that came from the server plays from the server's VideoUrl, not a local file.
        assertEquals(MyConfig.BASE_URL + "/" + v.get("VideoUrl").getAsString(), play.getStringExtra("video_path"));
        ((EditText) r.findViewById(R.id.edit_title)).setText(title + "改");
        push(r, R.id.tv_save_draft, "提交成功");
        v = saved(title + "改");
        assertTrue(v.get("IsDraft").getAsBoolean());

        r = release(draft);
        ((EditText) r.findViewById(R.id.edit_title)).setText(title + "发布");
        push(r, R.id.tv_push_auditing, "提交成功");
        v = saved(title + "发布");
        assertFalse(v.get("IsDraft").getAsBoolean());
        // The count is unchanged, so both saves updated the draft by its id.
        assertEquals(count, server.videos(PHONE).size());
    }
}
