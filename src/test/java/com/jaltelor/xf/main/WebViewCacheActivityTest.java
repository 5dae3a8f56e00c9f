/*
 * Checks WebViewCacheActivity, which hosts a single X5 WebView. It must load home.html only after
 * CookieHelper has copied OkGo's cookies into the WebView cookie store. Its appObject bridge must
 * also start screens and answer the page through javascript: URLs. Bridge methods here are called
 * straight on the test thread, so the looper is idled wherever the answer is posted to the main
 * thread.
 */
package com.jaltelor.xf.main;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.setting.SettingActivity;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.RecordVideoActivity;
import com.jaltelor.xf.video.ReleaseVideoActivity;
import com.jaltelor.xf.video.model.VideoBean;
import com.lzy.okgo.OkGo;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-WebView host loads home.html with the stored cookies and answers its page's bridge calls. */
public class WebViewCacheActivityTest extends AppTest {

    private static ShadowWebView web(WebViewCacheActivity activity) {
        // Without an X5 core the X5 WebView wraps a system WebView, and the shadow of that inner
        // view records loaded URLs and bridge objects.
        return shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(R.id.web_view)).getView());
    }

    @Test
    public void loadsHomeWithStoredCookies() throws Exception {
        // A real request through OkGo's client makes the server set its cookies,
        // XSRF-REQUEST-TOKEN among them, in OkGo's cookie store.
        try (Response r = OkGo.getInstance().getOkHttpClient().newCall(
                new Request.Builder().url(MyConfig.BASE_URL + "/api/antiforgery").build()).execute()) {
            assertEquals(200, r.code());
        }
        // setCookie copies the stored cookies into the WebView CookieManager. getCookieMap(null)
        // then reads the same map back for the expected token value.
        CookieHelper.setCookie();
        String token = CookieHelper.getCookieMap(null).get("XSRF-REQUEST-TOKEN");
        WebViewCacheActivity activity = launch(WebViewCacheActivity.class, null);
        assertTrue(web(activity).getLastLoadedUrl().matches(java.util.regex.Pattern.quote(
                MyConfig.BASE_URL + "/10119firemencloudclass/webapp/home.html?") + "\\d+"));
        String cookies = android.webkit.CookieManager.getInstance().getCookie(MyConfig.BASE_URL);
        assertTrue(cookies, cookies.contains("XSRF-REQUEST-TOKEN=" + token));
    }

    @Test
    public void bridgeCallsOpenScreensAndAnswerThePage() {
        // A fixed token makes the transmitRefreshToken argument predictable.
        SPUtils.getInstance("login").put("refreshToken", "rt-14");
        WebViewCacheActivity activity = launch(WebViewCacheActivity.class, null);
        ShadowWebView web = web(activity);
        JavaScriptObject page = (JavaScriptObject) web.getJavascriptInterface("appObject");

        page.takeVideo();
        Intent record = waitForStart(activity, RecordVideoActivity.class);
        // Recording is started for result with TAKE_VIDEO_RESULT_CODE. Only an answer carrying
        // that code is passed on to the page.
        assertEquals(WebViewCacheActivity.TAKE_VIDEO_RESULT_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("isSuccess", 1).putExtra("msg", "ok"));
        // isSuccess and msg are joined with three spaces, so 1 and ok become '1   ok' in the
        // takeVideoFinish call.
        assertEquals("javascript:takeVideoFinish('1   ok')", web.getLastLoadedUrl());

        page.toSetting();
        waitForStart(activity, SettingActivity.class);

        page.getRefreshToken();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:transmitRefreshToken('rt-14')", web.getLastLoadedUrl());

        page.getCurrentlyNetType();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:currentlyNet('" + MyConfig.getNetType() + "')", web.getLastLoadedUrl());

        page.intoRelease("{\"videoUrl\":\"upload/microvideo/v.mp4\",\"picUrl\":\"upload/microvideo/v.png\"}");
        VideoBean draft = (VideoBean) waitForStart(activity, ReleaseVideoActivity.class).getSerializableExtra("video_bean");
        assertEquals("upload/microvideo/v.mp4", draft.getFileurl());
        // JSON without picUrl is refused with a toast and no release screen is opened.
        page.intoRelease("{\"videoUrl\":\"upload/microvideo/v.mp4\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("信息有误", ShadowToast.getTextOfLatestToast());
    }
}
