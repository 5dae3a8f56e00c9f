/*
 * Drives a WeChat sign-in for one view. It sends the WeChat authorization code to the app's server
 * and, when the server does not know the account yet, lets the view check a phone number, request
 * a verification code and bind that phone to the WeChat identity. Every request runs
 * asynchronously through OkGo, and each outcome is reported through a WXEntryView callback. The
 * fields access and openId carry state from a 1098 reply in loginByCode to bindPhoneAndLogin. Both
 * successful login paths store the refresh token and then call loginCSRF, the only place that
 * reports loginByCodeSuccess(true).
 */
package com.jaltelor.xf.wxapi.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.wxapi.view.WXEntryView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryPresenterImp implements WXEntryPresenter {

    private WXEntryView mView;
    /**
     * WeChat access token and openid copied from the server's 1098 reply to loginByCode; until
     * such a reply arrives both are null.
     */
    private String access;
    private String openId;

    public WXEntryPresenterImp(WXEntryView mWXEntryView) {
        mView = mWXEntryView;
    }

    /**
     * 微信登录
     * 开发者可以以此时 code 换取 access_token
     */
    @Override
    public void loginByCode(String code) {
        // The request is posted as a JSON body, and the ErrorID in the reply selects one of three
        // outcomes in onSuccess.
        String url = MyConfig.BASE_URL + Api.api_login_post_login_wechat;

        LogUtils.e("微信登录-------------url=" + url);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Wechat_Code", code);
            jsonObject.put("App_ID", MyConfig.APP_ID);
            jsonObject.put("DeviceType", MyConfig.DEVICE_TYPE);
            jsonObject.put("DeviceCode", MyConfig.DEVICE_CODE);
            // A missing push token is replaced by a fixed placeholder: a DEVICE_TOKEN of null or
            // "" sends "get token failed", and any other value is sent unchanged.
            jsonObject.put("DeviceToken", MyConfig.DEVICE_TOKEN==null||MyConfig.DEVICE_TOKEN.equals("")?"get token failed":MyConfig.DEVICE_TOKEN);

            // The JSON is turned into a string once, here, so later changes to jsonObject would
            // not change what is sent.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(jsonObject));
            // Only the key names are logged, not their values.
            LogUtils.e("微信登录-----------参数---" + jsonObject.names());
            OkGo.<String>post(url)
                    .upRequestBody(body)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtils.e("微信登录----------------onSuccess：" + response.code());
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // ErrorID is compared as a string; a reply without ErrorID makes
                                // getString throw, and the catch below reports a generic failure.
                                if (jsonObject.getString("ErrorID").equals("0")) {//登录成功
                                    //添加cookies
                                    CookieHelper.loginSuccessAddCookies();

                                    SPUtils spUtils=SPUtils.getInstance("login");
                                    // MPhone is optional, so when it is absent the stored
                                    // phone_num keeps its old value instead of throwing.
                                    if(jsonObject.has("MPhone")){
                                        LogUtils.e("微信登录----------------MPhone=：" + jsonObject.getString("MPhone"));
                                        spUtils.put("phone_num",jsonObject.getString("MPhone"));//存入手机号
                                    }

                                    // RefreshToken is required here; without it getString throws
                                    // into the catch below, after the cookies were already added.
                                    // The third argument asks SPUtils for a synchronous commit.
                                    spUtils.put("refreshToken",jsonObject.getString("RefreshToken"),true);//存入登录token

                                    // The toast appears before the CSRF request finishes, so the
                                    // view's final result still depends on loginCSRF.
                                    MyConfig.makeToast("登录成功");

                                    //登陆成功后自动获取CSRF跨站请求伪造token
                                    loginCSRF();

                                } else if(jsonObject.getString("ErrorID").equals("1098")){//第一次登陆
                                    //获取access和openId
                                    access=jsonObject.getString("wechat_access_token");
                                    // Both values are kept in fields because bindPhoneAndLogin, a
                                    // later and separate request, must send them back with the
                                    // phone and code.
                                    openId=jsonObject.getString("wechat_openid");

                                    //第一次登陆需要绑定手机号跳转到绑定手机号界面
                                    mView.canBindPhone();
                                } else {
                                    // Any ErrorID other than 0 or 1098 is a plain failure carrying
                                    // the server's message.
                                    mView.loginByCodeSuccess(false,jsonObject.getString("ErrorMsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mView.loginByCodeSuccess(false,"登录数据异常");
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            LogUtils.e("微信登录----------------getAccessToken返回失败："+response.body());
                            mView.loginByCodeSuccess(false,"登录数据异常");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if building the request JSON fails, before any request is sent.
            mView.loginByCodeSuccess(false,e.getMessage());
        }

    }


    /**
     * 登陆成功后自动获取CSRF跨站请求伪造token
     */
    private void loginCSRF() {
        // Final step of both login paths, called only after the refresh token is stored.
        String url = MyConfig.BASE_URL + Api.Api_Get_Antiforgery;

        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //添加cookies
                        CookieHelper.setCookie();
                        LogUtils.e("微信登录------------登录成功--onSuccess-----CSRF漏洞接口返回数据：" + response.body());

                        // The only success report for login; the body of this reply is not parsed,
                        // so any successful HTTP response counts.
                        mView.loginByCodeSuccess(true,"");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("微信登录-----------登录数据异常--------CSRF漏洞接口返回失败：" + response.body());
                        // Here a failure is reported even though the login request itself
                        // succeeded and its token is already saved.
                        mView.loginByCodeSuccess(false,"登录失败");
                    }
                });
    }

    /**
     * 校验该手机号是否已注册
     * @param mPhoneNum 手机号
     */
    @Override
    public void checkPhoneNum(String mPhoneNum) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_Check_phone;

        LogUtils.e("微信登录------------校验手机号----------url："+url);
        LogUtils.e("微信登录------------校验手机号----------mPhoneNum："+mPhoneNum);

        // This is a GET, so the phone number travels as the mPhone query parameter.
        OkGo.<String>get(url)
                .params("mPhone", mPhoneNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("微信登录--------onSuccess----校验手机号接口返回成功"+response.body());
                        // The callback only logs, and the helper below decides the outcome.
                        handleCheckPhoneNumResponse(response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("微信登录------------校验手机号接口返回失败"+response.body());
                        mView.checkPhoneNumSuccess(false,"手机号校验失败");
                    }
                });
    }

    /**
     * 处理校验手机号返回的数据
     * @param data 返回的数据
     */
    private void handleCheckPhoneNumResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // ErrorID 1 lets the view continue binding and 0 sends it to registration. Any other
            // ID fails the check with the server's message.
            if (jsonObject.getString("ErrorID").equals("1")) {
                mView.checkPhoneNumSuccess(true,"");
            } else if (jsonObject.getString("ErrorID").equals("0")) {
                mView.goToRegister();
            } else {
                mView.checkPhoneNumSuccess(false,jsonObject.getString("ErrorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON and a missing ErrorID both end here as a failed check.
            mView.checkPhoneNumSuccess(false,"数据异常");
        }
    }

    /**
     * 获取验证码
     * @param mPhoneNum 手机号
     */
    @Override
    public void getVerifyCode(String mPhoneNum) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_GetVerCode;

        LogUtils.e("微信登录-----------获取验证码-------url："+url);
        LogUtils.e("微信登录-----------获取验证码-------MPhone："+mPhoneNum+"     Point_ID=1");

        // Unlike the login calls, the phone and purpose are sent as form parameters, not as a JSON
        // body; the URL tag lets OkGo's tag-based cancel find this request.
        OkGo.<String>post(url)
                .tag(url)
                .params("MPhone",mPhoneNum)
                .params("Point_ID", MyConfig.VERCODE_LOGIN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("微信登录-----------获取验证码-----onSuccess成功返回："+response.body());
                        try {
                            JSONObject jsObj = new JSONObject(response.body());
                            // Only ErrorID 0 counts as sent. Here 0 means success, while in the
                            // phone check 0 means the number is unregistered.
                            if (jsObj.getString("ErrorID").equals("0")) {
                                mView.getVerifyCodeSuccess(true,"");
                            }else {
                                mView.getVerifyCodeSuccess(false,jsObj.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.getVerifyCodeSuccess(false,"数据异常");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("微信登录-----------获取验证码-------请求失败："+response.body());
                        // Network or HTTP errors get a fixed message, not the server's ErrorMsg.
                        mView.getVerifyCodeSuccess(false,"获取验证码失败");
                    }
                });
    }

    /**
     * 绑定手机号并登录
     * @param mPhoneNum 手机号
     * @param verifyCode 验证码
     */
    @Override
    public void bindPhoneAndLogin(String mPhoneNum, String  verifyCode) {
        // Signs in by phone and verification code while linking the WeChat identity taken from
        // loginByCode's 1098 reply.
        String url = MyConfig.BASE_URL + Api.Api_Login_Post_LoginByPhone;

        LogUtils.e("微信登录----第一次微信登录   绑定手机号-----url="+url);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("MPhone", mPhoneNum);
            jsonObject.put("VerCode", verifyCode);
            // These come from the most recent 1098 reply; if loginByCode has not produced one, the
            // fields are still null.
            jsonObject.put("wechat_access_token", access);
            jsonObject.put("wechat_openid", openId);
            jsonObject.put("App_ID", MyConfig.APP_ID);
            jsonObject.put("DeviceType", MyConfig.DEVICE_TYPE);
            jsonObject.put("DeviceCode", MyConfig.DEVICE_CODE);
            jsonObject.put("DeviceToken", MyConfig.DEVICE_TOKEN==null||MyConfig.DEVICE_TOKEN.equals("")?"get token failed":MyConfig.DEVICE_TOKEN);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(jsonObject));

            LogUtils.e("微信登录-----第一次微信登录   绑定手机号--参数:" + jsonObject.names());
            OkGo.<String>post(url)
                    .upRequestBody(body)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            //添加cookies
                            CookieHelper.loginSuccessAddCookies();

                            // Cookies are added before the reply is parsed, so they are set
                            // whatever ErrorID the reply carries.
                            LogUtils.e("微信登录-----第一次微信登录   绑定手机号----onSuccess登录返回成功：" + response.code());
                            try {


                                JSONObject jsonObject = new JSONObject(response.body());
                                // Unlike loginByCode, a successful bind stores no phone number;
                                // only the refresh token is saved before loginCSRF reports the
                                // final result.
                                if (jsonObject.getString("ErrorID").equals("0")) {//登录成功

                                    SPUtils spUtils=SPUtils.getInstance("login");
                                    spUtils.put("refreshToken",jsonObject.getString("RefreshToken"),true);//存入登录token

                                    MyConfig.makeToast("登录成功");

                                    //登陆成功后自动获取CSRF跨站请求伪造token
                                    loginCSRF();

                                } else {
                                    // Any ErrorID other than 0 reaches the view with the server's
                                    // message, and no CSRF request is made.
                                    mView.bindPhoneAndLoginFailed(jsonObject.getString("ErrorMsg"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The raw JSON exception message goes to the view unchanged.
                                mView.bindPhoneAndLoginFailed(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            LogUtils.e("微信登录-----第一次微信登录   绑定手机号---登录失败：" + response.body());
                            mView.bindPhoneAndLoginFailed("登录失败");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if building the request JSON fails, so no request was sent.
            mView.bindPhoneAndLoginFailed(e.getMessage());
        }
    }
}
