/*
 * Drives MainActivity through Robolectric while the login, the page loads and the startup picture
 * download run against the server. A stored refresh token plus register_status makes the activity
 * check the session, log in and build five tab fragments. Each fragment shows one web page with
 * the session cookie. The static helpers loggedIn, tab, web and setWifi are also used by
 * JavaScriptObjectTest, so PAGES and TITLES must keep MainActivity's tab order and tags. Because
 * that work finishes off the test thread, every check that depends on it goes through waitUntil.
 */
package com.jaltelor.xf.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.start.StartActivity;
import com.jaltelor.xf.start.StartActivityTest;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell (splash, login check, five web tabs, no-network panel, startup picture). */
public class MainActivityTest extends AppTest {
    /**
     * Page names in tab order: PAGES[i], TITLES[i] and tab(a, i) all mean the same tab, so index 3
     * is expected to load smallVideo.html.
     */
    static final String[] PAGES = {"home", "lectureHall", "microClass", "smallVideo", "my"};
    /**
     * Fragment tags MainActivity gives the tabs. tab() looks fragments up by these strings, so a
     * tag that no longer matches makes tab() return null and the waitUntil calls on it never end.
     */
    static final String[] TITLES = {"首页", "大讲堂", "微课程", "微视频", "我的"};

    /**
     * Runs before every test so no token, register status or per-date entry from an earlier test
     * changes which login path the activity takes.
     */
    @Before
    public void noStoredLogin() {
        // The true argument writes the clearing with commit rather than apply, so it has finished
        // before the activity is built.
        SPUtils.getInstance("login").clear(true);
    }

    /**
     * Both values are stored before the activity exists because MainActivity reads them during
     * setup to choose its login path. setup() returns the controller already created, started,
     * resumed and visible.
     */
    static ActivityController<MainActivity> loggedIn(String refreshToken) {
        SPUtils.getInstance("login").put("register_status", 1);
        SPUtils.getInstance("login").put("refreshToken", refreshToken);
        // The explicit Intent gives the activity a non-null getIntent() for the extras it reads,
        // such as isReLogin.
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /**
     * Returns null until MainActivity has added the fragment with that tag, which is why callers
     * first wait for tab(a, 0) != null.
     */
    static BaseMainFragment tab(MainActivity a, int i) {
        return (BaseMainFragment) a.getSupportFragmentManager().findFragmentByTag(TITLES[i]);
    }

    /** The system WebView the X5 WebView wraps (no X5 core here). */
    static ShadowWebView web(BaseMainFragment f) {
        return shadowOf((WebView) f.getWebView().getView());
    }

    /** Wi-Fi up or down, mobile data down. */
    static void setWifi(boolean up) {
        // Down reports no active network at all, so code reading getActiveNetworkInfo sees
        // offline. Up makes the connected Wi-Fi info the active one.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Mobile data is always reported disconnected, so with Wi-Fi up the only connected type is
        // Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    private static int visibility(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static boolean showsDownloadedPicture(ImageView view) {
        // True only when a drawable is set and it was not made from pic_default_start, that is,
        // when the splash shows the downloaded picture and not the bundled default.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.pic_default_start;
    }

    @Test
    public void mainShellLogsInShowsFiveTabsWithCookiesAndKeepsTheStartupPicture() throws Exception {
        String token = StartActivityTest.issuedRefreshToken();
        MainActivity a = loggedIn(token).get();
        assertFalse(showsDownloadedPicture(a.findViewById(R.id.iv_bac_start)));
        TextView skip = a.findViewById(R.id.btn_skip);
        // The skip countdown starts at 2 and ticks once per second on the main looper. Idling one
        // second moves it from 2 to 1.
        assertEquals("跳过 (2)", skip.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过 (1)", skip.getText().toString());

        // no session yet: usercheckonline fails, the stored refresh token logs in and is replaced
        waitUntil(() -> tab(a, 0) != null);
        // Logging in with the stored token makes the server issue a new refresh token, so the
        // stored value is no longer the one issued above.
        assertNotEquals(token, SPUtils.getInstance("login").getString("refreshToken"));
        // Skipping hides the splash panel at once and shows the tab area.
        skip.performClick();
        assertEquals(View.GONE, visibility(a, R.id.rl_start_bac));
        assertEquals(View.VISIBLE, visibility(a, R.id.main_root));
        for (int i = 0; i < 5; i++) {
            String url = web(tab(a, i)).getLastLoadedUrl();
            // Pattern.quote keeps the dots and '?' of the base URL literal. After the '?' only one
            // or more digits may follow, e.g. home.html?123.
            assertTrue(url, url.matches(Pattern.quote(MyConfig.BASE_URL + "/10119firemencloudclass/webapp/" + PAGES[i] + ".html?") + "\\d+"));
            // The session cookie from the login has been copied into the WebView cookie store for
            // each tab's own URL.
            assertTrue(CookieManager.getInstance().getCookie(url).contains("XF-SESSION="));
            // Only tab 0 is shown after login; the other four are added hidden.
            assertEquals(i != 0, tab(a, i).isHidden());
        }
        a.findViewById(R.id.ll_micro_video).performClick();
        ShadowLooper.idleMainLooper();
        // The micro video button maps to tab 3, which is now the only tab not hidden.
        for (int i = 0; i < 5; i++) assertEquals(i != 3, tab(a, i).isHidden());
        assertTrue(a.findViewById(R.id.ll_micro_video).isSelected());
        // Switching to a tab also tells its page to refresh through refreshH5.
        assertEquals("javascript:refreshH5()", web(tab(a, 3)).getLastLoadedUrl());

        // the startup picture: listed, the first at least as wide as the screen downloaded and compressed
        waitUntil(() -> FileUtils.getStartImgName() != null);
        // The stored name records which listed size getPictureSize chose for this screen, and the
        // downloaded file is kept under it.
        assertEquals("launch_1080x1920.png", FileUtils.getStartImgName());

        // next start: the picture on the splash; the session is still alive, so the refresh token stays
        String renewed = SPUtils.getInstance("login").getString("refreshToken");
        // A second launch with the renewed token: the session cookie is still valid, so the online
        // check passes and no token login runs.
        MainActivity next = loggedIn(renewed).get();
        // The splash now shows the file saved on the first start instead of the default drawable.
        waitUntil(() -> showsDownloadedPicture(next.findViewById(R.id.iv_bac_start)) && tab(next, 0) != null);
        assertEquals(renewed, SPUtils.getInstance("login").getString("refreshToken"));
        // The login store holds an entry keyed by today's date, formatted with MyDateFormat, and
        // after these starts it is 1.
        assertEquals(1, SPUtils.getInstance("login").getInt(MyDateFormat.getDateFormat().format(new Date())));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> ((ImageView) start.findViewById(R.id.iv_bac_start)).getDrawable() != null);
        // StartActivity also shows the downloaded picture and then moves on to MainActivity.
        waitForStart(start, MainActivity.class);
    }

    /** Storage refused for good (as it is from Android 13) does not stop the login. */
    @Test
    public void storageRefusedForGoodStillLogsIn() throws Exception {
        // Denied before launch, so MainActivity has to ask for it during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = loggedIn(StartActivityTest.issuedRefreshToken()).get();
        // One result for each permission asked for. The storage one is denied, yet the login below
        // still completes.
        answerPermissions(a, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        waitUntil(() -> tab(a, 0) != null);
    }

    /** A relogin flag left on the intent meets tabs not created yet: the login still ends without a crash. */
    @Test
    public void reloginFlagBeforeTheTabsExist() throws Exception {
        String token = StartActivityTest.issuedRefreshToken();
        SPUtils.getInstance("login").put("register_status", 1);
        SPUtils.getInstance("login").put("refreshToken", token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isReLogin", true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Stored cookies are the last effect the test can observe. Reaching it shows the relogin
        // path ran to the end even though the tabs were missing.
        waitUntil(() -> !CookieHelper.getCookieMap(a).isEmpty()); // stored right before the view hears of the login
    }

    @Test
    public void failedRefreshTokenLoginShowsDialogWhoseOkClearsTokenAndOpensLogin() {
        // The server never issued this token, so the token login fails and the activity shows the
        // expiry dialog instead of tabs.
        MainActivity a = loggedIn("not-issued").get();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("login_failed_dialogFragment") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login_failed_dialogFragment");
        assertEquals("登录已过期，请重新登录", ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
        // Confirming removes the stored refresh token, opens LoginActivity and finishes
        // MainActivity; the three lines below check each of these.
        dialog.getDialog().findViewById(R.id.tv_sure).performClick();
        waitForStart(a, LoginActivity.class);
        assertFalse(SPUtils.getInstance("login").contains("refreshToken"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineShowsNoNetAndTabsFromCacheUntilConnectivityReturns() {
        setWifi(false);
        // MyConfig.IS_ONLINE is a static the app reads, so it is set to agree with the
        // disconnected network built above.
        MyConfig.IS_ONLINE = false;
        // Today's date entry is set to 1 before launch, the value the first test found after a
        // start.
        SPUtils.getInstance("login").put(MyDateFormat.getDateFormat().format(new Date()), 1);
        MainActivity a = loggedIn("offline").get();
        assertEquals(a.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(a, R.id.rl_no_net));
        assertEquals(View.GONE, visibility(a, R.id.fl_main));
        // While offline the tab WebViews read from their cache before trying the network.
        assertEquals(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK, ((WebView) tab(a, 4).getWebView().getView()).getSettings().getCacheMode());
        // Three seconds covers the countdown that starts at 2, so the splash hides without a skip
        // click.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the countdown runs out by itself
        assertEquals(View.GONE, visibility(a, R.id.rl_start_bac));

        // A known last URL: the startsWith check below then passes only if the reconnect really
        // reloads the tab.
        tab(a, 4).getWebView().loadUrl("about:blank");
        setWifi(true);
        // The connectivity broadcast is how the activity learns the network came back; setWifi
        // alone changes nothing it watches.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, visibility(a, R.id.rl_no_net));
        assertTrue(web(tab(a, 4)).getLastLoadedUrl().startsWith(MyConfig.BASE_URL + "/10119firemencloudclass/webapp/my.html?"));
        // Losing the network again brings the no-network panel back, so the receiver handles both
        // directions.
        setWifi(false);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(a, R.id.rl_no_net));
    }

    /** From the login page the tabs open without another login check; pages get their fonts from the assets. */
    @Test
    public void fromLoginPageTheTabsOpenWithoutAnotherLoginCheckAndServeFontsFromAssets() throws Exception {
        // isLogin means the user just logged in on the login page. Setup then adds all the tabs
        // without a session check or token login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLogin", true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(tab(a, 4).isAdded());
        // MainActivity removes the extra from its own intent once it has read it.
        assertFalse(a.getIntent().hasExtra("isLogin"));
        // Nothing was started, so no login screen was opened.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The startup picture is still fetched on this path.
        waitUntil(() -> FileUtils.getStartImgName() != null);

        WebView view = (WebView) tab(a, 0).getWebView().getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Requests ending in the font file are answered from the APK assets with a TTF mime type.
        // The byte counts match the asset's.
        WebResourceResponse font = client.shouldInterceptRequest(view, MyConfig.BASE_URL + "/webapp/css/PingFangSC2.ttf");
        assertEquals("application/x-font-ttf", font.getMimeType());
        assertEquals(a.getAssets().open("fonts/PingFangSC2.ttf").available(), font.getData().available());
        // Ordinary page requests are not intercepted; null lets the WebView load them itself.
        assertNull(client.shouldInterceptRequest(view, MyConfig.BASE_URL + "/10119firemencloudclass/webapp/home.html"));
        assertTrue(BaseMainFragment.isPDFUrl(MyConfig.BASE_URL + "/10119firemencloudclass/webapp/PDF/a.pdf"));
    }
}
