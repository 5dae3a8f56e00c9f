/*
 * Runs the login screen's network calls through OkGo and reports each outcome to the LoginView
 * given to the constructor. Login is two chained requests: first a JSON POST of phone, code and
 * device fields, then, only when the reply's ErrorID is "0", a GET to the antiforgery endpoint.
 * loginSuccess(true, ...) is sent only after that second call succeeds, so every earlier failure
 * reports false. The verification-code and phone-check requests each report back through their own
 * view callback, with a fixed fallback message when the request fails or the reply cannot be
 * parsed.
 */
package com.jaltelor.xf.login.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.login.view.LoginView;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录实现层
 */

public class LoginPresenterImp implements LoginPresenter {
    /**
     * Receives every result and is called from the network callbacks, so it must be non-null for
     * the presenter's whole lifetime.
     */
    private LoginView mView;

    public LoginPresenterImp(LoginView view) {
        this.mView = view;
    }

    @Override
    public void login(String phone, String verCode) {
        String url = MyConfig.BASE_URL + Api.Api_Login_Post_LoginByPhone;
        LogUtils.e("登录--------------------------url=" + url);
        LogUtils.e("登录--------------------------MyConfig.DEVICE_TOKEN=" + MyConfig.DEVICE_TOKEN);
        JSONObject json = new JSONObject();
        try {
            json.put("mPhone", phone);  //手机号
            json.put("verCode", verCode);// 验证
            json.put("App_ID", MyConfig.APP_ID);
            json.put("DeviceType", MyConfig.DEVICE_TYPE);
            json.put("DeviceCode", MyConfig.DEVICE_CODE);
            // A null or empty device token is replaced by a fixed placeholder text, so the
            // DeviceToken field is never sent empty.
            String deviceToken = (MyConfig.DEVICE_TOKEN == null || MyConfig.DEVICE_TOKEN.equals("")) ?
                    "get token failed" : MyConfig.DEVICE_TOKEN;
            json.put("DeviceToken", deviceToken);
            // Login sends its fields as a raw JSON body, whereas the other two requests send them
            // as params().
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(json));
            LogUtils.e("登录--------------------------参数:" + json);
            OkGo.<String>post(url)
                    .upRequestBody(body)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            //登录成功后把返回的cookie存入信息到本地
                            CookieHelper.loginSuccessAddCookies();
                            // 返回内容含RefreshToken，不写入日志
                            LogUtils.e("登录-------------------登录返回成功");
                            // CookieHelper.loginSuccessAddCookies has already run at this point,
                            // so cookies are saved even when the body then reports a login error.
                            handleLoginResponse(response.body());
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            LogUtils.e("登录测试-------------------登录失败：" + response.body());
                            // A failed request ends the login flow here, and no antiforgery
                            // request is made.
                            mView.loginSuccess(false, "登录失败");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if building the JSON fails, in which case no request is sent at all.
            mView.loginSuccess(false, "登录失败");
        }

    }

    /**
     * Decides whether login continues. On Android, getString coerces a numeric ErrorID such as 0
     * to "0", so both numeric and string replies match. On "0" the RefreshToken is stored in the
     * "login" preferences and loginCSRF decides the final result. Any other ID is shown as a toast
     * and passed to the view as a failure.
     */
    private void handleLoginResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if(json.getString("ErrorID").equals("0")){
                // A missing RefreshToken throws here and falls into the catch, so the flow stops
                // and no success is reported.
                SPUtils.getInstance("login").put("refreshToken", json.getString("RefreshToken"), true);
                MyConfig.makeToast("登录成功");
                loginCSRF();//登录cscf漏洞接口
            }else {
                MyConfig.makeToast(json.getString("ErrorMsg"));
                mView.loginSuccess(false, json.getString("ErrorMsg"));
            }
        } catch (JSONException e) {
            // A malformed body, a missing ErrorID, or a missing ErrorMsg in the error branch all
            // end up here with a generic failure.
            e.printStackTrace();
            MyConfig.makeToast("登录数据异常");
            mView.loginSuccess(false, "登录数据异常");
        }
    }

    /***
     * 获取验证码接口
     *
     * @param phone
     */
    @Override
    public void getVerifyCode(String phone) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_GetVerCode;
        LogUtils.e("登录----------获取验证码url：" + url);
        LogUtils.e("登录-----------获取验证码-------MPhone：" + phone + "     Point_ID=2");
        // Sent as form parameters, with Point_ID taken from MyConfig.VERCODE_LOGIN.
        OkGo.<String>post(url)
                .params("MPhone", phone)
                .params("Point_ID", MyConfig.VERCODE_LOGIN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("登录----------获取验证码成功返回：" + response.body());
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // Success carries an empty message, while any other ErrorID passes the
                            // server's ErrorMsg to the view.
                            if (json.getString("ErrorID").equals("0")) {
                                mView.getVerifyCodeSuccess(true, "");
                            } else {
                                mView.getVerifyCodeSuccess(false, json.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.getVerifyCodeSuccess(false, "数据异常");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册----------获取验证码请求失败：" + response.body());
                        mView.getVerifyCodeSuccess(false, "获取验证码失败");
                    }
                });

    }

    /**
     * 模拟登录cscf漏洞接口
     */
    private void loginCSRF() {
        // This is the second step of login and the only place loginSuccess(true) is sent. The
        // refresh token is already stored when it runs, so a failure here reports a failed login
        // while that token stays saved.
        OkGo.<String>get(MyConfig.BASE_URL + Api.Api_Get_Antiforgery)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("登录-------------------CSRF漏洞接口返回数据：" + response.body());
                        //登录漏洞成功把模拟cookie发出去
                        CookieHelper.setCookie();
                        // CookieHelper.setCookie runs before the view is told, so it has completed
                        // by the time the view reacts to the success.
                        mView.loginSuccess(true, "登录成功");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("登录-------------------CSRF漏洞接口返回失败：" + response.body());
                        mView.loginSuccess(false, "登录数据异常");
                    }
                });
    }


    /***
     * 检验手机号
     *
     * @param phoneNum
     */
    @Override
    public void checkPhoneNum(String phoneNum) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_Check_phone;
        LogUtils.e("登录-------------------校验手机号----------url：" + url);
        LogUtils.e("登录-------------------校验手机号----------mPhoneNum：" + phoneNum);
        // Sent as a GET query parameter named mPhone, in lower case, whereas the verification-code
        // request names it MPhone.
        OkGo.<String>get(url)
                .params("mPhone", phoneNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("登录-------------------校验手机号接口返回成功" + response.body());
                        handleCheckPhoneNumResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("登录-------------------校验手机号接口返回失败" + response.body());
                        mView.checkPhoneNumSuccess(false, "手机号校验失败");
                    }
                });
    }

    /**
     * The success sense is inverted here. As the sample replies show, ErrorID "1" means the number
     * is not yet registered, and that counts as passing. ErrorID 0, meaning the number already
     * exists, is shown as a toast and reported as a failure with the server's message.
     */
    private void handleCheckPhoneNumResponse(String body) {
        //{"ErrorID":0,"ErrorMsg":"手机号已存在"}
        //{"ErrorID":1,"Data":1}
        try {
            JSONObject json = new JSONObject(body);
            if (json.getString("ErrorID").equals("1")) {
                //手机号不存在
                mView.checkPhoneNumSuccess(true, "");
            } else {
                MyConfig.makeToast(json.getString("ErrorMsg"));
                mView.checkPhoneNumSuccess(false, json.getString("ErrorMsg"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mView.checkPhoneNumSuccess(false, "数据异常");
        }
    }
}
