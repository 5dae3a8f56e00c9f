/*
 * Sends the two change-phone requests with OkGo and turns each server reply into a success flag
 * and a message on ChangePhoneView. Replies are JSON in which an ErrorID of "0" means success, and
 * other values take ErrorMsg as the message. HTTP failures and bodies that cannot be parsed are
 * reported as failures too, so each request ends in a view callback on both the success and the
 * error path.
 */
package com.jaltelor.xf.setting.presenter;

import com.jaltelor.xf.setting.view.ChangePhoneView;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhonePresenterImp implements ChangePhonePresenter {

    /**
     * Receives every result and is held for the whole life of the presenter.
     */
    private ChangePhoneView mView;

    public ChangePhonePresenterImp(ChangePhoneView mView) {
        this.mView = mView;
    }

    //获取验证码
    @Override
    public void getVerifyCode(String phone) {
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_GetVerCode;
        LogUtils.e("更换手机号----------获取验证码url：" + url);
        LogUtils.e("更换手机号-----------获取验证码-------MPhone：" +
                phone + "     Point_ID=3");

        OkGo.<String>post(url)
                .params("MPhone", phone)
                .params("Point_ID",MyConfig.VERCODE_CHANGE_PHONE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("更换手机号----------------成功返回：" + response.body());
                        try {
                            JSONObject mObject = new JSONObject(response.body());

                            // getString throws when ErrorID or ErrorMsg is missing, and the catch
                            // below handles that JSONException, so a failure reply without
                            // ErrorMsg shows "数据异常" and not a server message.
                            if (mObject.getString("ErrorID").equals("0")) {
                                //成功
                                mView.getVerifyCodeSuccess(true, "");
                            } else {
                                mView.getVerifyCodeSuccess(false, mObject.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.getVerifyCodeSuccess(false, "数据异常");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("更换手机号-----------倒计时-------请求失败：" + response.body());
                        mView.getVerifyCodeSuccess(false, "获取验证码失败");
                    }
                });
    }

    //更换手机号
    @Override
    public void changePhoneNum(String phone, String code) {
        String url = MyConfig.BASE_URL + Api.Api_Setting_Post_Change_Phone_Num;
        LogUtils.e("更换手机号----------url:" + url);
        // Sends the new number together with the verification code, and hands the reply to
        // handleResponse for parsing.
        OkGo.<String>post(url)
                .params("MPhone", phone)
                .params("VerCode", code)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("更换手机号----------请求成功：" + response.body());
                        handleResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("更换手机号----------请求失败：" + response.body());
                        mView.changeSuccess(false,"更换失败");
                    }
                });
    }

    /**
     * Unlike getVerifyCode, this checks for ErrorMsg before reading it, so a failure reply without
     * it falls back to "更换失败", and a missing ErrorID or a non-JSON body also ends in "更换失败"
     * through the catch. Example: {"ErrorID":"2","ErrorMsg":"x"} gives changeSuccess(false, "x").
     */
    private void handleResponse(String body) {
        try {
            JSONObject mObject = new JSONObject(body);
            // getString also converts a numeric value, so an integer ErrorID of 0 counts as
            // success just like the string "0".
            if (mObject.getString("ErrorID").equals("0")) {
                //成功
                mView.changeSuccess(true, "更换成功");
            } else {
                if (mObject.has("ErrorMsg")) {
                    mView.changeSuccess(false,mObject.getString("ErrorMsg"));
                }else{
                    mView.changeSuccess(false, "更换失败");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("更换手机号----------数据异常：" + e.getMessage());
            mView.changeSuccess(false, "更换失败");
        }
    }
}
