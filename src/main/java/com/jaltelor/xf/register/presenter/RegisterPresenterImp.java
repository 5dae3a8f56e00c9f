/*
 * Drives the registration screen's server calls: checking an ID code, checking that a phone number
 * is free, requesting an SMS verification code and submitting the registration. Each public method
 * fires one asynchronous OkGo request built from MyConfig.BASE_URL plus an Api path. It reports
 * back through a RegisterView callback with a success flag and a message. Responses are JSON
 * objects whose ErrorID "0" means success; other IDs pass ErrorMsg to the view, while parse
 * failures and network errors send fixed fallback texts. Registration takes two requests:
 * loginCSRF fetches an anti-forgery cookie, copies its value into a global X-XSRF-TOKEN header,
 * then calls register.
 */
package com.jaltelor.xf.register.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.register.view.RegisterView;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request state besides the view, so the checks are independent of each other; the one
 * chained sequence is loginCSRF calling register from its success callback.
 */
public class RegisterPresenterImp implements RegisterPresenter {

    /**
     * Set once by the constructor and used by every success and error callback below.
     */
    private RegisterView mView;

    public RegisterPresenterImp(RegisterView mView) {
        this.mView = mView;
    }

    /**
     * 校验编号
     *
     * @param idCode 待校验编号
     */
    @Override
    public void checkIdCode( String idCode) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_Check_idCode;
        LogUtils.e("注册----------校验编号------url：" + url);
        LogUtils.e("注册----------校验编号------idCode：" + idCode);
        // The ID code goes out as the IdCode query parameter of a GET.
        OkGo.<String>get(url)
                .params("IdCode", idCode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册----------校验编号返回成功："+response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // getString converts a numeric ErrorID to text, so both 0 and "0" in
                            // the JSON match here.
                            if (object.getString("ErrorID").equals("0")) {
                                mView.checkIdCodeSuccess(true,"");
                            } else {
                                // The server message is toasted here and also handed to the view,
                                // so the user sees it even if the view ignores msg.
                                MyConfig.makeToast(object.getString("ErrorMsg"));
                                mView.checkIdCodeSuccess(false, object.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the body is not valid JSON or lacks ErrorID or
                            // ErrorMsg; a missing ErrorMsg throws before the toast runs.
                            mView.checkIdCodeSuccess(false,  "数据异常");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册-------------------校验编号返回成功失败："+response.body());
                        // Network and HTTP failures give a fixed message; the body is only logged.
                        mView.checkIdCodeSuccess(false, "校验失败");
                    }
                });
    }

    /**
     * 校验手机号
     *
     * @param phoneNum 手机号
     */
    @Override
    public void checkPhoneNum( String phoneNum) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_Check_phone;
        LogUtils.e("注册------------校验手机号----------url：" + url);
        LogUtils.e("注册------------校验手机号----------mPhoneNum：" + phoneNum);
        // The number is sent as the mPhone query parameter and the answer is parsed in
        // handleCheckPhoneNumResponse.
        OkGo.<String>get(url)
                .params("mPhone", phoneNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册------------校验手机号接口返回成功"+response.body());
                        handleCheckPhoneNumResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册------------校验手机号接口返回失败"+response.body());
                        mView.checkPhoneNumSuccess(false, "手机号校验失败");
                    }
                });
    }

    /**
     * 处理手机号码校验的返回
     *
     * @param responseBody 返回结果
     */
    private void handleCheckPhoneNumResponse(String responseBody) {
        try {
            JSONObject object = new JSONObject(responseBody);
            // Only ErrorID 0 means the number is free. ErrorID 1 means it is already registered
            // and shows a fixed toast alongside the server message; any other ID passes the
            // server message on.
            if (object.getString("ErrorID").equals("0")) {
                mView.checkPhoneNumSuccess(true,"");
            } else if (object.getString("ErrorID").equals("1")) {
                MyConfig.makeToast("手机号已注册");
                mView.checkPhoneNumSuccess(false, object.getString("ErrorMsg"));
            } else {
                mView.checkPhoneNumSuccess(false, object.getString("ErrorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Same fallback as the ID code check when the JSON cannot be read.
            mView.checkPhoneNumSuccess(false,  "数据异常");
        }
    }

    /**
     * 获取验证码
     *
     * @param phoneNum 手机号码
     */
    @Override
    public void getVerifyCode( String phoneNum) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_GetVerCode;
        LogUtils.e("注册-----------获取验证码-------url："+url);
        LogUtils.e("注册-----------获取验证码-------MPhone："+phoneNum+"     Point_ID=1");
        // Tagged with its own URL, so OkGo can cancel it by that tag; MPhone and Point_ID go out
        // as POST form fields.
        OkGo.<String>post(url)
                .tag( url)
                .params("MPhone", phoneNum)
                .params("Point_ID", MyConfig.VERCODE_REGISTER)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册-----------获取验证码-------成功返回："+response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (object.getString("ErrorID").equals("0")) {
                                mView.getVerifyCodeSuccess(true,"");
                            } else {
                                mView.getVerifyCodeSuccess(false, object.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures report a fixed message, so the view gets a callback
                            // rather than a stuck waiting state.
                            mView.getVerifyCodeSuccess(false, "数据异常");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册-----------获取验证码-------请求失败："+response.body());
                        mView.getVerifyCodeSuccess(false, "获取验证码失败");
                    }
                });
    }

    /**
     * Runs register only after a GET to the antiforgery endpoint, so the server's
     * XSRF-REQUEST-TOKEN cookie can be turned into a header first.
     */
    @Override
    public void loginCSRF(RegisterBean mRegisterBean) {
        String url = MyConfig.BASE_URL + Api.Api_Get_Antiforgery;
        //首先请求GET，获取CSRF防伪跨域请求头TOKEN
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册-------------------CSRF漏洞接口返回数据："+response.body());
                        String cook=null;
                        HttpHeaders headers =new HttpHeaders();
                        // The cookie is read back from OkGo's cookie jar rather than from the
                        // response headers, so the lookup relies on the OkGo instance having a
                        // cookie store set up.
                        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();

                        // Cookies are looked up for BASE_URL, so only ones that match that host
                        // and path are seen.
                        HttpUrl httpUrl = HttpUrl.parse(MyConfig.BASE_URL);
                        List<Cookie> cookies = cookieStore.getCookie(httpUrl);
                        for (Cookie cookie : cookies) {
                            LogUtils.e( "注册-------------------遍历cookie："+cookie.name());
                            if (cookie.name().equals("XSRF-REQUEST-TOKEN")) {
                                cook = cookie.name() + "=" + cookie.value();
                                // addCommonHeaders affects every later OkGo request, not just
                                // register; a later put with the same key replaces the value.
                                headers.put("X-XSRF-TOKEN",cookie.value());
                                OkGo.getInstance().addCommonHeaders(headers);
                                LogUtils.e( "注册-------------------获取cookie："+cookie.name());
                                // Only the first cookie with the matching name is used.
                                break;
                            }
                        }
                        LogUtils.e("注册----------------------cook="+(cook != null));
                        // register runs whether or not the token was found; cook only feeds the
                        // log line above.
                        register(mRegisterBean);
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册-------------------CSRF漏洞接口返回失败："+response.body());
                        // If the token fetch fails, the view is told registration failed and
                        // register is never called.
                        mView.RegisterSuccess(false, "注册失败"+response.body());

                    }
                });
    }

    /**
     * 注册
     * @param bean
     */
    @Override
    public void register(RegisterBean bean){
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_Register;
        LogUtils.e("注册-------------url："+url);

        // The bean's values are sent unchanged as POST form fields; if loginCSRF installed it, the
        // X-XSRF-TOKEN common header goes along too.
        OkGo.<String>post(url)
                .params( "FileHeadPic",  bean.getFileHeadPic())
                .params("MPhone", bean.getMPhone())
                .params( "VerCode",  bean.getVerCode())
                .params( "UserName",  bean.getUserName())
                .params( "IdCode",bean.getIdCode())
                .params("Unit_ID", bean.getUnit_ID())
                .params("Org_ID", bean.getOrg_ID())
                .params("FireTitleCode", bean.getFireTitleCode())
                .params("FireGradeCode", bean.getFireGradeCode())
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // 处理接口返回的响应数据
                        LogUtils.e("注册--------------response-----注册："+response.body());
                        handleRegisterResponse(response.body());

                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // 处理接口返回的响应数据
                        mView.RegisterSuccess(false, "注册失败"+response.body());

                        LogUtils.e("注册--------------onError-----注册返回失败："+response.body());
                    }
                });
    }

    /**
     * 处理注册返回数据
     * @param responseBody
     */
    private void handleRegisterResponse(String responseBody) {
        try {
            JSONObject object = new JSONObject(responseBody);
            if (object.getString("ErrorID").equals("0")) {
                // register_status = 1 is committed synchronously (third argument true) before the
                // view is told, so code reacting to the success callback can already read the
                // flag.
                SPUtils.getInstance("login").put("register_status",1, true);

                mView.RegisterSuccess(true, "注册成功");
            } else {
                mView.RegisterSuccess(false, object.getString("ErrorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON problem in the register answer ends as a failure with this fixed text.
            mView.RegisterSuccess(false, "登录数据异常");
        }
    }

}
