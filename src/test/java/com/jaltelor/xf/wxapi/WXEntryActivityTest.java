/*
 * Drives WXEntryActivity the way the WeChat SDK would, by calling onResp with a SendAuth.Resp, and
 * checks each branch against the test server. An unknown WeChat user gets the phone-bind panel; a
 * code is requested, a wrong code is refused and the button recovers, and the right code opens
 * MainActivity. A second WeChat login for the same user then skips the panel. The helpers must run
 * in order: the panel is visible, the phone is typed and a code requested, then a code is typed
 * and confirmed. Server answers arrive asynchronously, so the steps that follow them use waitUntil
 * or waitForStart.
 */
package com.jaltelor.xf.wxapi;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.AppTest;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.register.RegisterActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.jaltelor.xf.login.LoginActivityTest.assertSessionHandedOn;
import static com.jaltelor.xf.login.LoginActivityTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WeChat login, and the phone bind of a WeChat user the server does not know yet (1098). */
public class WXEntryActivityTest extends AppTest {

    /** WXEntryActivity handed a SendAuth.Resp, as the WeChat SDK does through IWXAPIEventHandler.onResp. */
    private static WXEntryActivity wechat(int errCode, String code) {
        // The activity is created first and the response is handed in afterwards, so onResp always
        // runs on a fully built screen.
        WXEntryActivity wx = launch(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        wx.onResp(resp);
        return wx;
    }

    /** Waits for the 1098 bind panel, types the number and taps 获取验证码. */
    private static void requestBindCode(WXEntryActivity wx, String phone) {
        // The panel appears only after the server answers the WeChat code, so typing before it is
        // visible would race that answer.
        waitUntil(() -> wx.findViewById(R.id.ll_bind).getVisibility() == View.VISIBLE);
        ((EditText) wx.findViewById(R.id.edit_phone)).setText(phone);
        wx.findViewById(R.id.ll_get_verify_code).performClick();
    }

    private static void tapSure(WXEntryActivity wx, String code) {
        ((EditText) wx.findViewById(R.id.edit_identifying_code)).setText(code);
        wx.findViewById(R.id.tv_sure_bind).performClick();
    }

    @Test
    public void newWechatUserBindsPhoneThenSignsInDirectly() throws Exception {
        String phone = "13910000011", wxCode = "wx-" + phone;
        // The phone must already be registered; an unknown number sends the user to
        // RegisterActivity instead, as bindPanelRefusals shows.
        registered(phone);
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.iv_wechat_logo).performClick();
        // No WeChat app is installed under Robolectric, so the button only shows this toast, and
        // the WeChat login is then simulated by calling onResp directly.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        WXEntryActivity wx = wechat(BaseResp.ErrCode.ERR_OK, wxCode);
        requestBindCode(wx, phone);
        TextView countDown = wx.findViewById(R.id.tv_count_down);
        // The first countdown label shows the code request went through and the 60-second
        // countdown has started.
        waitUntil(() -> countDown.getText().toString().equals("重新获取 (60s)"));
        // The code the server issued for this phone is read back so that a known wrong code can be
        // tried first.
        String right = server.lastCode(phone, 2);
        // Any other code would do; choosing between two fixed values makes sure the wrong code
        // differs even when the right one is 000000.
        tapSure(wx, right.equals("000000") ? "111111" : "000000");
        TextView sure = wx.findViewById(R.id.tv_sure_bind);
        // The label changes as soon as the button is tapped, before the server answers.
        assertEquals("正在绑定...", sure.getText().toString());
        waitUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the label returns to 确定 and the button is enabled again, so the user
        // can try a second code.
        assertEquals("确定", sure.getText().toString());
        assertTrue(sure.isEnabled());
        tapSure(wx, right);
        assertTrue(waitForStart(wx, MainActivity.class).getBooleanExtra("isLogin", false));
        // The WeChat screen and the LoginActivity behind it are both finished, so back from
        // MainActivity cannot return to the login flow.
        assertTrue(wx.isFinishing() && login.isFinishing());
        assertEquals(phone, SPUtils.getInstance("login").getString("phone_num"));

        // Clearing the stored login makes the second pass prove that the session comes from the
        // server again, not from saved values.
        SPUtils.getInstance("login").clear(true);
        login = launch(LoginActivity.class, null);
        // The same WeChat code now belongs to a bound account, so the bind panel is skipped and
        // MainActivity opens directly.
        wx = wechat(BaseResp.ErrCode.ERR_OK, wxCode);
        waitForStart(wx, MainActivity.class);
        assertTrue(wx.isFinishing() && login.isFinishing());
        assertEquals(1, SPUtils.getInstance("login").getInt("register_status"));
        assertEquals(phone, SPUtils.getInstance("login").getString("phone_num"));
        assertFalse(SPUtils.getInstance("login").getString("refreshToken").isEmpty());
        assertSessionHandedOn();
    }

    /** Cancel and denial close the screen; a refused authorisation shows the server's message. */
    @Test
    public void cancelledDeniedOrRefusedAuthorisation() {
        // Both codes close the screen at once; the check runs right after onResp, with no wait.
        assertTrue(wechat(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertTrue(wechat(BaseResp.ErrCode.ERR_AUTH_DENIED, null).isFinishing());
        // ERR_OK with an empty code is still sent to the server, so the refusal toast arrives
        // later; the screen stays open and the bind panel stays hidden.
        WXEntryActivity wx = wechat(BaseResp.ErrCode.ERR_OK, "");
        waitUntil(() -> "微信授权码为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wx.isFinishing());
        assertEquals(View.GONE, wx.findViewById(R.id.ll_bind).getVisibility());
    }

    /** On the bind panel: bad numbers are refused; an unregistered one goes to RegisterActivity and gives 获取验证码 back. */
    @Test
    public void bindPanelRefusals() {
        WXEntryActivity wx = wechat(BaseResp.ErrCode.ERR_OK, "wx-13910000012");
        // An empty number and a ten-digit one are refused right away, since the toast is checked
        // with no wait; reset makes each pass see only its own toast.
        for (String phone : new String[]{"", "1391000001"}) {
            ShadowToast.reset();
            requestBindCode(wx, phone);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // A well-formed number that the server does not know as a registered account.
        requestBindCode(wx, "13910000998");
        waitForStart(wx, RegisterActivity.class);
        assertEquals("该账户尚未注册，请先去注册", ShadowToast.getTextOfLatestToast());
        // After the redirect the countdown never starts, so the label and the enabled state are
        // back for another try.
        assertEquals("获取验证码", ((TextView) wx.findViewById(R.id.tv_count_down)).getText().toString());
        assertTrue(wx.findViewById(R.id.ll_get_verify_code).isEnabled());
    }
}
