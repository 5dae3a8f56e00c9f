/*
 * Sends the start screen's login requests with OkGo and reports every outcome back to StartView.
 * usercheckonline asks the server whether the current session is still online; loginByRefreshToken
 * posts the saved refresh token for a new login. Both success paths go on to loginCSRF, which
 * fetches the antiforgery endpoint, calls CookieHelper.setCookie and only then reports success, so
 * refreshTokenLoginSuccess(true, "") is sent from there alone. Failures of the online check itself
 * go to userCheckOnlineFailed; every other failure, including one in loginCSRF, goes to
 * refreshTokenLoginSuccess(false, msg).
 */
package com.jaltelor.xf.start.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.start.view.StartView;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPresenterImp implements StartPresenter {
    private StartView mView;

    public StartPresenterImp(StartView view) {
        this.mView = view;
    }

    @Override
    public void usercheckonline() {
        String url = MyConfig.BASE_URL + Api.Api_Loginr_Get_RefreshTokenCheckOnline;
        LogUtils.e("登录-----------检验登录是否失效--------url=：" + url);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("登录-----------usercheckonline--------登录返回成功：" + response.body());
                        handleLoginResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("登录----------usercheckonline--------登录失败：" + response.body());

                        mView.userCheckOnlineFailed();
                    }
                });
    }

    @Override
    public void loginByRefreshToken(String refreshToken) {
        String url = MyConfig.BASE_URL + Api.Api_Login_Post_LoginByRefreshToken;
        LogUtils.e("登录-----------refreshToken登录--------url=：" + url);
        OkGo.<String>post(url)
                .params("RefreshToken", refreshToken)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // the body carries the new RefreshToken, so it is not logged
                        LogUtils.e("登录-----------refreshToken登录--------登录返回成功");
                        handleLoginByRefreshResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("登录----------refreshToken登录--------登录失败：" + response.body());
                        mView.refreshTokenLoginSuccess(false, "登录失败");
                    }
                });
    }

    private void handleLoginByRefreshResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when ErrorID or another needed key is missing, which the catch
            // below turns into "登录数据异常"; only the exact string "0" counts as success.
            if (jsonObject.getString("ErrorID").equals("0")) {
                SPUtils spUtils = SPUtils.getInstance("login");
                // The returned token replaces the stored one before the CSRF request. The true
                // flag makes SPUtils commit synchronously instead of applying, so the value is
                // saved before loginCSRF starts.
                spUtils.put("refreshToken", jsonObject.getString("RefreshToken"), true);

                MyConfig.makeToast("登录成功");
                loginCSRF();
            } else {
                MyConfig.makeToast(jsonObject.getString("ErrorMsg"));
                mView.refreshTokenLoginSuccess(false, jsonObject.getString("ErrorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyConfig.makeToast("登录数据异常");
            mView.refreshTokenLoginSuccess(false, "登录数据异常");
        }
    }

    private void handleLoginResponse(String response) {
        // Only the exact body "true" means the session is still valid; any other text, including
        // "True" or text with surrounding whitespace, is treated as expired.
        if (response.equals("true")) {//未失效
            // setLoginCount runs before loginCSRF, so it has already run even if the CSRF request
            // then fails.
            MyConfig.setLoginCount();
            loginCSRF();
        } else {//已失效
            mView.userCheckOnlineFailed();
        }

    }

    /**
     * 登录成功后执行CSRF漏洞接口
     */
    private void loginCSRF() {
        String url = MyConfig.BASE_URL + Api.Api_Get_Antiforgery;
        LogUtils.e("登录----------loginCSRF--------url：" + url);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("登录-------------------CSRF漏洞接口返回数据：" + response.body());
                        // setCookie runs before the view is told of success, so it has finished by
                        // the time the view opens MainActivity.
                        CookieHelper.setCookie();
                        mView.refreshTokenLoginSuccess(true, "");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("登录-------------------CSRF漏洞接口返回失败：" + response.body());
                        mView.refreshTokenLoginSuccess(false, "登录数据异常");
                    }
                });
    }
}
