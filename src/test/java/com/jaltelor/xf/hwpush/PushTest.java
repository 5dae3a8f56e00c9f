/*
 * Tests how the push token and push clicks reach MainActivity. A session is stored in SPUtils
 * "login", and MainActivity counts as logged in once it has fragments. The first test gives the
 * push service an empty and then a real token and expects only the real one to log in and be
 * stored. The other tests send the notification's deep link, which the manifest resolves to
 * MediumActivity; that activity finishes at once. With a MainActivity running, the page then shows
 * in its reflected mWebView, and back or the page's pushBack returns to home. With none running, a
 * MainActivity is started that carries remind_id and msg_url and shows the page after login.
 */
package com.jaltelor.xf.hwpush;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.main.JavaScriptObject;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.MyConfig;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static com.jaltelor.xf.start.StartActivityTest.issuedRefreshToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Huawei push token logs MainActivity in; a push click opens its page in MainActivity. */
public class PushTest extends AppTest {
    /**
     * A path relative to the server; the tests expect it to be loaded as MyConfig.BASE_URL + "/" +
     * PAGE.
     */
    private static final String PAGE = "10119firemencloudclass/webapp/remind.html?id=12";

    /** A stored session, as the app keeps it after a login. */
    private static void storeSession() throws Exception {
        // register_status 1 together with a refresh token issued by the test server is what the
        // main screen needs to log in on its own.
        SPUtils.getInstance("login").put("register_status", 1);
        SPUtils.getInstance("login").put("refreshToken", issuedRefreshToken());
    }

    private static MainActivity loggedIn(MainActivity main) {
        // Fragments are added only after login, so a non-empty fragment list is the sign that
        // login is done.
        waitUntil(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        return main;
    }

    private static MainActivity launchMain(Intent intent) {
        return launch(MainActivity.class, intent);
    }

    /** The push click as the notification sends it, resolved through the manifest's VIEW filter. */
    private static MediumActivity click() {
        // The deep link carries type, remind_id and msg_url, and the manifest must resolve it to
        // MediumActivity.
        Intent click = new Intent(Intent.ACTION_VIEW,
                Uri.parse("pushscheme://com.jaltelor.xf/deeplink?type=remind&remind_id=12&msg_url=" + PAGE));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(click, 0);
        assertEquals(MediumActivity.class.getName(), info.activityInfo.name);
        MediumActivity medium = launch(MediumActivity.class, click);
        assertTrue(medium.isFinishing());
        return medium;
    }

    private static WebView pushWebView(MainActivity main) {
        // The page view is MainActivity's private mWebView field, read by reflection.
        return ReflectionHelpers.getField(main, "mWebView");
    }

    private static ShadowWebView shadowOfInner(WebView x5) {
        // The library WebView wraps a platform WebView, returned by getView(), and Robolectric's
        // shadow records loads on that inner view.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    @Test
    public void newTokenIsStoredAndLogsInAWaitingHuaweiMain() throws Exception {
        storeSession();
        // With DEVICE_TYPE at 2 and no token yet, the launched MainActivity adds no fragments, as
        // the first assertion after the empty token shows.
        MyConfig.DEVICE_TYPE = 2;
        MainActivity main = launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        HuaweiPushService service = Robolectric.setupService(HuaweiPushService.class);
        // An empty token is given ten looper passes about 30 ms apart, and it must neither log in
        // nor be kept as DEVICE_TOKEN.
        service.onNewToken("");
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(MyConfig.DEVICE_TOKEN == null || MyConfig.DEVICE_TOKEN.isEmpty());

        // A real token logs in the waiting MainActivity and is kept both in MyConfig and in
        // SPUtils "login" under device_token.
        service.onNewToken("hw-token-12");
        loggedIn(main);
        assertEquals("hw-token-12", MyConfig.DEVICE_TOKEN);
        assertEquals("hw-token-12", SPUtils.getInstance("login").getString("device_token"));
    }

    @Test
    public void clickShowsThePageInARunningMainUntilBackOrPushBack() throws Exception {
        storeSession();
        MainActivity main = loggedIn(launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        WebView web = pushWebView(main);
        View home = main.findViewById(R.id.main_root);

        click();
        // With MainActivity running, the click starts nothing new; the running screen swaps its
        // home view for the web view and loads the page.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(MyConfig.BASE_URL + "/" + PAGE, shadowOfInner(web).getLastLoadedUrl());
        // the page's links to the server stay in the bridged WebView, others open in the browser
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        // Links to the server stay in the web view (false), while another host is handed to an
        // ACTION_VIEW intent carrying that URL (true).
        assertFalse(inner.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(shadowOfInner(web).getWebViewClient().shouldOverrideUrlLoading(inner, MyConfig.BASE_URL + "/" + PAGE));
        assertTrue(shadowOfInner(web).getWebViewClient().shouldOverrideUrlLoading(inner, "https://elsewhere.example/a.html"));
        assertEquals(Uri.parse("https://elsewhere.example/a.html"), shadowOf(main).getNextStartedActivity().getData());

        // Back while the page shows hides the web view and brings home back, without finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());

        click();
        assertEquals(View.VISIBLE, web.getVisibility());
        ((JavaScriptObject) shadowOfInner(web).getJavascriptInterface("appObject")).pushBack();
        // Idling runs what pushBack posts to the main thread, so the visibility checks below see
        // its effect.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());
    }

    @Test
    public void clickWithNoMainStartsOneThatShowsThePageAfterLogin() throws Exception {
        // A MainActivity another test left open in this JVM would stand for a running app.
        MainActivity left = ActivityCollector.getActivity(MainActivity.class);
        if (left != null) left.finish();
        storeSession();

        // With no MainActivity running, MediumActivity starts one whose extras carry the link's
        // remind_id and msg_url.
        Intent started = waitForStart(click(), MainActivity.class);
        assertEquals("12", started.getStringExtra("remind_id"));
        assertEquals(PAGE, started.getStringExtra("msg_url"));

        // Launching that intent shows the page only after login, hence the wait in loggedIn before
        // the checks.
        MainActivity main = loggedIn(launchMain(started));
        WebView web = pushWebView(main);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(MyConfig.BASE_URL + "/" + PAGE, shadowOfInner(web).getLastLoadedUrl());
    }
}
