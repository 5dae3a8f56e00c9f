package com.jaltelor.xf.main;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.setting.SettingActivity;
import com.jaltelor.xf.start.StartActivityTest;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.RecordVideoActivity;
import com.jaltelor.xf.video.ReleaseVideoActivity;
import com.jaltelor.xf.video.VideoPlayActivity;
import com.jaltelor.xf.video.model.VideoBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


import static com.jaltelor.xf.main.MainActivityTest.tab;
import static com.jaltelor.xf.main.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each window.appObject method, called from the page's JavaBridge thread, reaches its result. */
public class JavaScriptObjectTest extends AppTest {
    /** Runs the call on a JavaBridge thread as the WebView does, then lets the main thread handle it. */
    private static void page(Runnable call) throws InterruptedException {
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        new Handler(bridge.getLooper()).post(call);
        bridge.quitSafely();
        bridge.join(5000);
        ShadowLooper.idleMainLooper();
    }

    private static Intent started(Activity a, Class<? extends Activity> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pageCallsReachTheirResults() throws Exception {
        SPUtils.getInstance("login").clear(true);
        ActivityController<MainActivity> controller = MainActivityTest.loggedIn(StartActivityTest.issuedRefreshToken());
        MainActivity a = controller.get();
        waitUntil(() -> tab(a, 0) != null);
        BaseMainFragment home = tab(a, 0);
        ShadowWebView web = web(home);
        JavaScriptObject js = (JavaScriptObject) web.getJavascriptInterface("appObject");

        // without the camera the fragment asks for it first, and records once it is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page(js::takeVideo);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissions(a, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        started(a, RecordVideoActivity.class);
        page(js::takeVideo);
        started(a, RecordVideoActivity.class);
        page(js::toSetting);
        started(a, SettingActivity.class);
        page(js::getRefreshToken);
        String token = SPUtils.getInstance("login").getString("refreshToken");
        assertEquals("javascript:transmitRefreshToken('" + token + "')", web.getLastLoadedUrl());
        assertFalse(ShadowToast.getTextOfLatestToast().contains(token));

        page(() -> js.intoRelease("{\"videoUrl\":\"upload/v.mp4\",\"picUrl\":\"upload/v.png\"}"));
        assertEquals("upload/v.mp4", ((VideoBean) started(a, ReleaseVideoActivity.class).getSerializableExtra("video_bean")).getFileurl());
        page(() -> js.intoRelease("{\"videoUrl\":\"upload/v.mp4\",\"picUrl\":\"upload/v.png\",\"type\":\"2\",\"id\":\"7\"}"));
        started(a, VideoPlayActivity.class);
        page(() -> js.intoRelease("{\"videoUrl\":\"upload/v.mp4\"}"));
        assertEquals("信息有误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page(() -> js.intoRelease(""));
        assertEquals("信息有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        page(() -> js.playVideo("upload/v.mp4"));
        assertEquals("upload/v.mp4", started(a, VideoPlayActivity.class).getStringExtra("video_path"));

        page(() -> js.isFullScreen(false));
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom).getVisibility());
        page(() -> js.isFullScreen(true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom).getVisibility());

        MainActivityTest.setWifi(true);
        page(js::getCurrentlyNetType);
        assertEquals("javascript:currentlyNet('1')", web.getLastLoadedUrl());

        // the keyboard takes 200+ px off the window's visible height
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight((int) MyConfig.SCREEN_HEIGHT - 250);
        a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        page(js::getSoftKeyBoardHeight);
        assertEquals("javascript:sendKeyBoardHeight('250," + (int) MyConfig.SCREEN_HEIGHT + "')", web.getLastLoadedUrl());

        page(() -> js.receiveAllUnRead("5"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unread_view_message).getVisibility());
        Notification badge = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tapped = shadowOf(badge.contentIntent).getSavedIntent();
        assertEquals(5, tapped.getIntExtra("num", 0));
        controller.newIntent(tapped);
        ShadowLooper.idleMainLooper();
        assertFalse(tab(a, 4).isHidden());

        page(js::popDialog);
        DialogFragment input = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("input_pop_dialog");
        ((EditText) input.getDialog().findViewById(R.id.edt_input)).setText("好 'a'");
        input.getDialog().findViewById(R.id.tv_done).performClick();
        assertEquals("javascript:sendInputToH5('\\u597d\\u0020\\u0027a\\u0027')", web.getLastLoadedUrl());

        // the page's session ran out: the app logs in again and copies its cookies to the pages again
        CookieManager.getInstance().removeAllCookies(null);
        page(js::reLogin);
        waitUntil(() -> String.valueOf(CookieManager.getInstance().getCookie(home.getUrl())).contains("XF-SESSION="));
        assertTrue(a.getIntent().getBooleanExtra("isReLogin", false));

        page(js::showBackImg);
        View back = a.findViewById(R.id.iv_pdf_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());

        page(() -> js.popMsg("已提交"));
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        // the push page (activity_main's own web_view, after main_root) calls pushBack to hide itself
        a.fromPush("1", "webapp/xiaoxi.html");
        ViewGroup root = (ViewGroup) a.findViewById(R.id.main_root).getParent();
        com.tencent.smtt.sdk.WebView push = (com.tencent.smtt.sdk.WebView) root.getChildAt(root.indexOfChild(a.findViewById(R.id.main_root)) + 1);
        page(((JavaScriptObject) shadowOf((android.webkit.WebView) push.getView()).getJavascriptInterface("appObject"))::pushBack);
        assertEquals(View.GONE, push.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_root).getVisibility());
    }
}
