/*
 * Launches StartActivity under Robolectric and checks which screen it opens next, based on the
 * stored login preferences and the permission answers. A stored session is modelled as
 * register_status 1 plus a refreshToken in the login preferences. A genuine token comes from
 * logging the server's test number in directly over HTTP, without the app.
 */
package com.jaltelor.xf.start;

import android.Manifest;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.utils.MyConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** StartActivity routes a fresh install, a stored session and a stale session. */
public class StartActivityTest extends AppTest {

    /** Logs the test number in straight against the server, as another device would, for a refresh token. */
    public static String issuedRefreshToken() throws Exception {
        // Logs in the number 13000000000, which the server already knows; the change-phone test
        // finds the same number taken.
        String json = "{\"mPhone\":\"13000000000\",\"verCode\":\"123456\",\"App_ID\":9,\"DeviceType\":3,\"DeviceCode\":\"d\",\"DeviceToken\":\"t\"}";
        Request request = new Request.Builder().url(MyConfig.BASE_URL + "/api/loginbymphone")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // Only the RefreshToken field of the reply is kept, and a reply without it makes
            // getString throw JSONException.
            return new JSONObject(response.body().string()).getString("RefreshToken");
        }
    }

    private StartActivity start() {
        // setup runs create, start, resume and visible, so the activity's start-up logic has run
        // before the test continues.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void freshInstallOpensLogin() {
        waitForStart(start(), LoginActivity.class);
    }

    /** Asked again while the user may still grant; refused for good (as storage is from Android 13), it moves on. */
    @Test
    public void refusedPermissionsAreAskedAgainUntilRefusedForGood() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity a = start();
        // Drops whatever the first launch started, so the next started activity checked is the one
        // caused by the answer below.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // The first requested permission is denied and the second granted. Because the rationale
        // can still be shown, the request is made again.
        answerPermissions(a, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // A rationale that can no longer be shown means the permission was refused for good, so
        // the same answer now lets StartActivity move on to login.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answerPermissions(a, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        waitForStart(a, LoginActivity.class);
    }

    @Test
    public void storedSessionLogsInByRefreshTokenAndOpensMain() throws Exception {
        String token = issuedRefreshToken();
        SPUtils.getInstance("login").put("register_status", 1);
        SPUtils.getInstance("login").put("refreshToken", token);
        waitForStart(start(), MainActivity.class);
        // Using the refresh token exchanges it: the stored token is replaced by a new one.
        assertNotEquals(token, SPUtils.getInstance("login").getString("refreshToken"));
    }

    @Test
    public void unknownRefreshTokenReturnsToLoginWithServerMessage() {
        SPUtils.getInstance("login").put("register_status", 1);
        SPUtils.getInstance("login").put("refreshToken", "not-issued");
        // The server rejects a token it never issued, and the user lands on login with the expiry
        // toast.
        waitForStart(start(), LoginActivity.class);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
