/*
 * Tests the phone number and SMS code login against the test server. call and registered talk to
 * the server directly, as another device would: registered fetches an antiforgery cookie, asks for
 * a code, registers with it, and has the server approve the phone. The screen tests type into
 * LoginActivity and check the toasts, the 60-second resend countdown and the button states. After
 * a good login they check that MainActivity is started, that the stored refresh token renews at
 * the server, and that the handed-on cookie session is live. Other tests cover the fixed test
 * number, locally refused numbers and a server that answers 404.
 */
package com.jaltelor.xf.login;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone number + SMS code login on LoginActivity. */
public class LoginActivityTest extends AppTest {

    /** Sends a request straight to the server, as another device would; returns the body. */
    public static String call(String path, FormBody form, String cookie) throws Exception {
        // A form turns the request into a POST; without one it is a GET.
        Request.Builder b = new Request.Builder().url(MyConfig.BASE_URL + path);
        if (form != null) b.post(form);
        // The XSRF header repeats the value of the XSRF-REQUEST-TOKEN cookie: "a=1;
        // XSRF-REQUEST-TOKEN=abc; b=2" gives "abc". A cookie string without that name is sent
        // unchanged.
        if (cookie != null) b.header("Cookie", cookie).header("X-XSRF-TOKEN", cookie.replaceAll(".*XSRF-REQUEST-TOKEN=([^;]*).*", "$1"));
        // try-with-resources closes the response once its body has been read.
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    /** A user registered and approved at the server (RegisterActivityTest covers the registration screens). */
    public static void registered(String phone) throws Exception {
        String xsrf;
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(MyConfig.BASE_URL + "/api/antiforgery").build()).execute()) {
            // Only the first name=value pair of Set-Cookie is kept, which is the form the Cookie
            // header takes.
            xsrf = r.header("Set-Cookie").split(";")[0];
        }
        call("/api/vercode_generate", new FormBody.Builder().add("MPhone", phone).add("Point_ID", "1").build(), null);
        // The code comes from the test server's record for this phone; registration also carries
        // the antiforgery cookie.
        String answer = call("/api/10040FireMenBase/register", new FormBody.Builder().add("MPhone", phone)
                .add("VerCode", server.lastCode(phone, 1)).add("UserName", "登录测试").add("IdCode", "LG" + phone)
                .add("Unit_ID", "1").add("Org_ID", "1011").add("FireTitleCode", "T01").add("FireGradeCode", "G02").build(), xsrf);
        // The answer is the failure message, so a non-zero ErrorID shows the server's reply.
        assertEquals(answer, 0, new JSONObject(answer).getInt("ErrorID"));
        server.approve(phone);
    }

    /** The session handed on in SPUtils "my_cookie" is live at the server and X-XSRF-TOKEN is its XSRF cookie. */
    public static void assertSessionHandedOn() throws Exception {
        // The cookies LoginActivity stored must be accepted by usercheckonline.
        String cookies = SPUtils.getInstance("my_cookie").getString("cookies");
        assertEquals("true", call("/api/usercheckonline", null, cookies));
        // OkGo's common X-XSRF-TOKEN header must equal the XSRF-REQUEST-TOKEN value inside those
        // cookies.
        assertTrue(cookies, cookies.contains("XSRF-REQUEST-TOKEN=" + OkGo.getInstance().getCommonHeaders().copy().get("X-XSRF-TOKEN")));
    }

    /**
     * Set by each test's launch and used by the view helpers below.
     */
    private LoginActivity login;

    private TextView view(int id) {
        return login.findViewById(id);
    }

    /** Types the number and taps 获取验证码. */
    private void requestCode(String phone) {
        ((EditText) view(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.ll_get_verify_code).performClick();
    }

    private void tapLogin(String code) {
        ((EditText) view(R.id.edit_identifying_code)).setText(code);
        view(R.id.tv_login).performClick();
    }

    @Test
    public void smsCodeLoginOpensMainWithSession() throws Exception {
        String phone = "13910000001";
        registered(phone);
        login = launch(LoginActivity.class, null);
        TextView countDown = view(R.id.tv_count_down), loginTv = view(R.id.tv_login);
        requestCode(phone);
        // The countdown text shows the code was requested before the toast and the server's code
        // are checked.
        waitUntil(() -> countDown.getText().toString().equals("重新获取 (60s)"));
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        String code = server.lastCode(phone, 2);
        View getCode = login.findViewById(R.id.ll_get_verify_code);
        int seconds = 0;
        // Steps one second of looper time until the button is enabled again, capped at 70, so
        // exactly 60 steps means a 60-second countdown.
        for (; !getCode.isEnabled() && seconds < 70; seconds++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(60, seconds);
        assertEquals("获取验证码", countDown.getText().toString());

        // Picks whichever of two fixed codes differs from the real one, so the login is sure to
        // fail.
        tapLogin(code.equals("000000") ? "111111" : "000000");
        // The login button is disabled while the request runs; once it is enabled again, the
        // failure toast has been posted and the label is back to 登录.
        waitUntil(loginTv::isEnabled);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", loginTv.getText().toString());

        tapLogin(code);
        // Success starts MainActivity with isLogin true and finishes LoginActivity.
        assertTrue(waitForStart(login, MainActivity.class).getBooleanExtra("isLogin", false));
        assertTrue(login.isFinishing());
        SPUtils sp = SPUtils.getInstance("login");
        assertEquals(1, sp.getInt("register_status"));
        assertEquals(phone, sp.getString("phone_num"));
        // The stored refresh token must be accepted by the server, ErrorID 0.
        String renewed = call("/api/loginbyrefreshtoken", new FormBody.Builder().add("RefreshToken", sp.getString("refreshToken")).build(), null);
        assertEquals(renewed, 0, new JSONObject(renewed).getInt("ErrorID"));
        assertSessionHandedOn();
    }

    @Test
    public void testNumberFillsItsCodeAndLogsIn() {
        login = launch(LoginActivity.class, null);
        // The spaced test number fills code 123456 locally, starts no countdown, and is stored
        // without its spaces as 13000000000.
        requestCode("130 0000 0000");
        assertEquals("123456", view(R.id.edit_identifying_code).getText().toString());
        assertEquals("获取验证码", view(R.id.tv_count_down).getText().toString());
        view(R.id.tv_login).performClick();
        waitForStart(login, MainActivity.class);
        assertEquals("13000000000", SPUtils.getInstance("login").getString("phone_num"));
    }

    /** Empty and malformed numbers are refused locally; a well-formed unregistered one gets the server's answer. */
    @Test
    public void badNumbersAreRefused() {
        login = launch(LoginActivity.class, null);
        // Empty, ten-digit, and prefixes 154, 179 and 129 are refused before any request, so the
        // button stays enabled.
        for (String phone : new String[]{"", "1391000000", "15410000000", "17910000000", "12910000000"}) {
            // Resetting the toasts first makes sure each refusal posts its own toast.
            ShadowToast.reset();
            requestCode(phone);
            assertEquals(phone, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            assertTrue(login.findViewById(R.id.ll_get_verify_code).isEnabled());
        }
        // These prefixes pass MyConfig.isChinaPhoneLegal, the check that separates local refusals
        // from server calls.
        for (String phone : new String[]{"14710000000", "19110000000", "19210000000", "16610000000", "17810000000", "15510000000", "18910000000"}) {
            assertTrue(phone, MyConfig.isChinaPhoneLegal(phone));
        }
        requestCode("13910000999");
        // A well-formed number disables the button until the server answers; an unregistered one
        // re-enables it with the server's message.
        assertFalse(login.findViewById(R.id.ll_get_verify_code).isEnabled());
        waitUntil(() -> login.findViewById(R.id.ll_get_verify_code).isEnabled());
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", view(R.id.tv_count_down).getText().toString());
    }

    /** A failed HTTP call (here 404) reaches the screen with the presenter's message and restores the buttons. */
    @Test
    public void serverFailuresRestoreTheButtons() {
        // Every request now goes under /gone, so the server answers 404 to both the code check and
        // the login.
        MyConfig.BASE_URL = server.baseUrl() + "/gone";
        login = launch(LoginActivity.class, null);
        requestCode("13910000002");
        waitUntil(() -> login.findViewById(R.id.ll_get_verify_code).isEnabled());
        assertEquals("手机号校验失败", ShadowToast.getTextOfLatestToast());
        tapLogin("123456");
        waitUntil(view(R.id.tv_login)::isEnabled);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
