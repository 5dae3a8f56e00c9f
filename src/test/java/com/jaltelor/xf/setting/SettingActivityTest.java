/*
 * Runs the settings screen and the change-phone screen against the test's server, starting from a
 * user who is registered and logged in the way the app itself does it. registerUser talks to the
 * server's API directly through its own cookie jar. logIn then drives LoginActivity and returns
 * the MainActivity it opened, and each test works on the settings screens from there. Verification
 * codes are read back from the server by phone and by point: 1 for registration, 2 for login and 3
 * for changing the phone. The cache test also checks how CacheDataManager formats sizes and that
 * clearing reaches every tab's WebView.
 */
package com.jaltelor.xf.setting;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.BaseMainFragment;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.utils.CacheDataManager;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingActivity shows the phone, changes it, chooses a resolution, clears the cache and logs out. */
public class SettingActivityTest extends AppTest {

    /** Posts a form to the server outside the app (another device or the registration screen). */
    private static String post(OkHttpClient client, String path, FormBody form) throws Exception {
        // Builds the URL from MyConfig.BASE_URL at call time and returns only the ErrorID field,
        // where "0" means success, as the register step checks. The response is closed by
        // try-with-resources.
        try (okhttp3.Response r = client.newCall(new Request.Builder().url(MyConfig.BASE_URL + path).post(form).build()).execute()) {
            return new JSONObject(r.body().string()).getString("ErrorID");
        }
    }

    /** Registers phone through the server's API, as RegisterActivity would, and approves it. */
    static void registerUser(String phone) throws Exception {
        // Cookies are kept by name for any host, so a later cookie with the same name replaces the
        // earlier one.
        Map<String, Cookie> jar = new HashMap<>();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) { for (Cookie c : cookies) jar.put(c.name(), c); }
            public List<Cookie> loadForRequest(HttpUrl url) { return new ArrayList<>(jar.values()); }
        }).build();
        // This GET must come first, because it sets the XSRF-REQUEST-TOKEN cookie whose value the
        // register call echoes in its X-XSRF-TOKEN header. Without it, jar.get returns null and
        // building that header throws.
        client.newCall(new Request.Builder().url(MyConfig.BASE_URL + "/api/antiforgery").build()).execute().close();
        // Asks the server to issue a code for point 1, which lastCode(phone, 1) reads back for the
        // form.
        post(client, "/api/vercode_generate", new FormBody.Builder().add("MPhone", phone).add("Point_ID", "1").build());
        // The name and ID code are derived from the phone, so each test user is distinct: for
        // example, 13940000001 gives 设置13940000001 and SET13940000001.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("MPhone", phone)
                .addFormDataPart("VerCode", server.lastCode(phone, 1)).addFormDataPart("UserName", "设置" + phone)
                .addFormDataPart("IdCode", "SET" + phone).addFormDataPart("Unit_ID", "1").addFormDataPart("Org_ID", "1011")
                .addFormDataPart("FireTitleCode", "T01").addFormDataPart("FireGradeCode", "G01");
        try (okhttp3.Response r = client.newCall(new Request.Builder().url(MyConfig.BASE_URL + "/api/10040FireMenBase/register")
                .header("X-XSRF-TOKEN", jar.get("XSRF-REQUEST-TOKEN").value()).post(form.build()).build()).execute()) {
            assertEquals("0", new JSONObject(r.body().string()).getString("ErrorID"));
        }
        // Reached only after the register call returned "0"; logIn expects the user to be approved
        // before it logs in.
        server.approve(phone);
    }

    /** Registers phone and logs it in on LoginActivity as a user does; returns the MainActivity it opens. */
    static MainActivity logIn(String phone) throws Exception {
        registerUser(phone);
        // A null intent starts the login screen with no extras.
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.ll_get_verify_code).performClick();
        // The app requests the code asynchronously, so the test waits until the server holds a
        // point-2 code for this phone.
        waitUntil(() -> server.lastCode(phone, 2) != null);
        ((EditText) login.findViewById(R.id.edit_identifying_code)).setText(server.lastCode(phone, 2));
        login.findViewById(R.id.tv_login).performClick();
        // The intent that LoginActivity started is launched, so the MainActivity returned is a
        // live activity.
        return launch(MainActivity.class, waitForStart(login, MainActivity.class));
    }

    private static void setText(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void changePhoneStoresNewNumberAndSettingShowsIt() throws Exception {
        logIn("13940000001");
        SettingActivity setting = launch(SettingActivity.class, null);
        // The settings screen shows the phone stored by the login.
        assertEquals("13940000001", text(setting, R.id.tv_phone_num));
        setting.findViewById(R.id.rl_phone).performClick();
        // The phone row starts ChangePhoneActivity for a result. That same intent is launched next
        // so that its result can be routed back.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ChangePhoneActivity.class.getName(), started.intent.getComponent().getClassName());

        ChangePhoneActivity change = launch(ChangePhoneActivity.class, started.intent);
        setText(change, R.id.edit_new_phone_num, "13940000002");
        change.findViewById(R.id.tv_count_down).performClick();
        // The countdown label reading 60 s marks that the code request went through.
        waitUntil(() -> text(change, R.id.tv_count_down).equals("重新获取 (60s)"));
        setText(change, R.id.edit_identifying_code, server.lastCode("13940000002", 3));
        change.findViewById(R.id.tv_sure).performClick();
        waitUntil(change::isFinishing);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13940000002", SPUtils.getInstance("login").getString("phone_num"));

        // Robolectric does not pass results between activities by itself. The change screen's
        // result code and intent are therefore handed to the settings screen, which then shows the
        // new number.
        shadowOf(setting).receiveResult(started.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("13940000002", text(setting, R.id.tv_phone_num));
    }

    @Test
    public void changePhoneRefusesSameMalformedAndTakenNumbersAndAWrongCode() throws Exception {
        logIn("13940000011");
        ChangePhoneActivity change = launch(ChangePhoneActivity.class, null);
        TextView getCode = change.findViewById(R.id.tv_count_down), sure = change.findViewById(R.id.tv_sure);
        assertEquals("当前绑定的手机号码是13940000011", text(change, R.id.tv_phone_num));
        // Each pair is an input and its expected toast. The empty string and the ten-digit number
        // are malformed. The current number written with spaces counts as the same number, so
        // spaces are ignored in the comparison.
        for (String[] refused : new String[][]{{"", "请输入正确的手机号"}, {"1394000001", "请输入正确的手机号"},
                {"139 4000 0011", "输入手机号与当前绑定手机号相同，请重新输入！"}}) {
            setText(change, R.id.edit_new_phone_num, refused[0]);
            getCode.performClick();
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            assertTrue(getCode.isEnabled());
        }
        // None of the refused inputs reached the server, since no point-3 code exists for the
        // current number.
        assertNull(server.lastCode("13940000011", 3));
        // A code typed before any was sent does not enable 确定.
        setText(change, R.id.edit_identifying_code, "123456");
        assertFalse(sure.isEnabled());

        // A number someone already has: the server refuses the code and the button is restored.
        setText(change, R.id.edit_new_phone_num, "13000000000");
        getCode.performClick();
        // The button is disabled while the request is pending. When the server refuses, the button
        // comes back enabled with its original label.
        assertFalse(getCode.isEnabled());
        waitUntil(getCode::isEnabled);
        assertEquals("该手机号已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", getCode.getText().toString());

        // A free number: the countdown runs 60 s, and a wrong code keeps the page and the stored number.
        setText(change, R.id.edit_new_phone_num, "13940000012");
        getCode.performClick();
        waitUntil(() -> getCode.getText().toString().equals("重新获取 (60s)"));
        setText(change, R.id.edit_identifying_code, "1");
        // Once a code has been sent, even a one-character code enables 确定.
        assertTrue(sure.isEnabled());
        sure.performClick();
        waitUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // After the refused code, the stored number is still the old one.
        assertEquals("13940000011", SPUtils.getInstance("login").getString("phone_num"));
        // About 60 s later the button is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Halfway through, the label is still counting down and the button stays disabled.
        assertTrue(getCode.getText().toString().startsWith("重新获取 (") && !getCode.isEnabled());
        // 30 s plus 32 s passes the 60 s countdown, so the button is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void logoutEndsSessionKeepsOnlyThePhoneAndOpensLogin() throws Exception {
        MainActivity main = logIn("13940000021");
        // Read before logout, because afterwards the login preferences keep only phone_num.
        String token = SPUtils.getInstance("login").getString("refreshToken");
        SettingActivity setting = launch(SettingActivity.class, null);
        setting.findViewById(R.id.tv_login_out).performClick();
        assertEquals("是否确定退出该账号", ((TextView) dialog(setting).findViewById(R.id.tv_content)).getText().toString());
        // Logout first asks for confirmation in a dialog fragment, and only 确定 proceeds.
        dialog(setting).findViewById(R.id.tv_sure).performClick();

        waitForStart(setting, LoginActivity.class);
        // Logout closes both the settings screen and the MainActivity behind it.
        assertTrue(setting.isFinishing() && main.isFinishing());
        // Session state is wiped in three places: OkGo's cookies for the base URL, OkGo's common
        // headers and the my_cookie preferences.
        assertTrue(OkGo.getInstance().getCookieJar().getCookieStore().getCookie(HttpUrl.parse(MyConfig.BASE_URL)).isEmpty());
        assertTrue(OkGo.getInstance().getCommonHeaders().headersMap.isEmpty());
        assertTrue(SPUtils.getInstance("my_cookie").getAll().isEmpty());
        assertEquals(Collections.singleton("phone_num"), SPUtils.getInstance("login").getAll().keySet());
        assertEquals("13940000021", SPUtils.getInstance("login").getString("phone_num"));
        // The server has let go of the refresh token the app sent.
        assertNotEquals("0", post(new OkHttpClient(), "/api/loginbyrefreshtoken", new FormBody.Builder().add("RefreshToken", token).build()));
    }

    /** The window of the dialog fragment now shown on the activity. */
    private static android.view.View dialog(SettingActivity a) {
        // Assumes every fragment on the screen is a DialogFragment. Returns the decor view of the
        // first one whose dialog is showing, so dismissed dialogs are skipped.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            android.app.Dialog d = ((androidx.fragment.app.DialogFragment) f).getDialog();
            if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        }
        throw new AssertionError("no dialog shown");
    }

    @Test
    public void chooserShowsTheResolutionAndLogoutCancelOrFailureKeepsTheSession() throws Exception {
        // There is no login here. The preferences are seeded directly, which is enough for the
        // settings screen to open and gives logout a token to keep.
        SPUtils.getInstance("login").put("phone_num", "13940000031");
        SPUtils.getInstance("login").put("refreshToken", "kept");
        SettingActivity setting = launch(SettingActivity.class, null);
        android.view.View choose = setting.findViewById(R.id.rl_choose);
        choose.performClick();
        // The row is disabled while its dialog is open. It is re-enabled only after the dialog is
        // gone and the main looper has run.
        assertFalse(choose.isEnabled());
        dialog(setting).findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(choose.isEnabled());
        // Cancelling keeps the default, 720P.
        assertEquals("720P", text(setting, R.id.tv_resolution));
        choose.performClick();
        dialog(setting).findViewById(R.id.tv_480).performClick();
        // Picking 480 re-enables the row and shows 480P.
        waitUntil(choose::isEnabled);
        assertEquals("480P", text(setting, R.id.tv_resolution));

        setting.findViewById(R.id.tv_login_out).performClick();
        dialog(setting).findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel removes the logout dialog fragment entirely, leaving no fragments on the screen.
        assertTrue(setting.getSupportFragmentManager().getFragments().isEmpty());
        // A logout the server does not answer keeps the session.
        MyConfig.BASE_URL = server.baseUrl() + "/gone";
        setting.findViewById(R.id.tv_login_out).performClick();
        dialog(setting).findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "请求出错，退出失败！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request the logout button is usable again, the stored token stays, and
        // the screen stays open.
        assertTrue(setting.findViewById(R.id.tv_login_out).isEnabled());
        assertEquals("kept", SPUtils.getInstance("login").getString("refreshToken"));
        assertFalse(setting.isFinishing());
    }

    /**
     * Creates a file of exactly length bytes without writing them, and makes the parent folders
     * for names such as img/a.png.
     */
    private static File fill(File dir, String name, long length) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(length);
        }
        return f;
    }

    @Test
    public void clearCacheEmptiesCacheFoldersAndTabWebViews() throws Exception {
        // With external storage mounted, the external cache folder exists and counts toward the
        // total.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // Sizes: bytes, then KB, MB, GB and TB (sparse files: only the length counts).
        String[] shown = {"100Byte", "1.50KB", "5.00MB", "3.00GB", "1.50TB"};
        // Units step by 1024. 1536 = 1.5 × 1024 gives 1.50KB, 5 << 20 is 5 MB, 3 << 30 is 3 GB,
        // and 3 << 39 = 1.5 × 2^40 gives 1.50TB. Units above bytes are shown with two decimals.
        long[] sizes = {100, 1536, 5L << 20, 3L << 30, 3L << 39};
        for (int i = 0; i < sizes.length; i++) {
            File f = fill(app.getCacheDir(), "size", sizes[i]);
            assertEquals(shown[i], CacheDataManager.getTotalCacheSize(app));
            // Each file is deleted before the next one is made, so only one size is counted at a
            // time.
            assertTrue(f.delete());
        }

        MainActivity main = logIn("13940000041");
        fill(app.getCacheDir(), "img/a.png", 1536);
        fill(app.getExternalCacheDir(), "b.tmp", 1024);
        SettingActivity setting = launch(SettingActivity.class, null);
        // 1536 bytes in a subfolder of the internal cache plus 1024 bytes in the external cache
        // make 2560 bytes, shown as 2.50KB. Both folders are summed, subfolders included.
        assertEquals("2.50KB", text(setting, R.id.tv_cache));
        List<android.webkit.WebView> tabs = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseMainFragment) tabs.add((android.webkit.WebView) ((BaseMainFragment) f).getWebView().getView());
        }
        // MainActivity holds five tab fragments, each with its own WebView.
        assertEquals(5, tabs.size());
        assertFalse(shadowOf(tabs.get(0)).wasClearCacheCalled());
        setting.findViewById(R.id.rl_cache).performClick();
        // Clearing finishes asynchronously. Each poll advances the main looper by one second until
        // the toast appears.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "清理完成!".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals("0KB", text(setting, R.id.tv_cache));
        // Both folders end up empty, the img subfolder included.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);
        for (android.webkit.WebView tab : tabs) assertTrue(shadowOf(tab).wasClearCacheCalled());

        // Under 1 KB counts as nothing to clear.
        File small = fill(app.getCacheDir(), "c.tmp", 100);
        SettingActivity again = launch(SettingActivity.class, null);
        // The screen shows 0KB for 100 bytes, although getTotalCacheSize formatted the same 100
        // bytes as 100Byte above.
        assertEquals("0KB", text(again, R.id.tv_cache));
        again.findViewById(R.id.rl_cache).performClick();
        assertEquals("无需清理", ShadowToast.getTextOfLatestToast());
        // Nothing was deleted: the 100-byte file is still there.
        assertTrue(small.exists());
    }
}
