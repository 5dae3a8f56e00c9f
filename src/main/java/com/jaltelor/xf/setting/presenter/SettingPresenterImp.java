/*
 * Runs the settings screen's network calls with OkGo and reports the outcome to SettingView.
 * Neither request's response body is parsed: any HTTP success counts as success and any OkGo error
 * as failure. loginOut builds its form from the "login" preference store and MyConfig, while
 * setDefaultArticulation sends no fields and passes the chosen resolution back to the view.
 */
package com.jaltelor.xf.setting.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.setting.view.SettingView;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class SettingPresenterImp implements SettingPresenter {
    private SettingView mView;

    public SettingPresenterImp(SettingView mView) {
        this.mView = mView;
    }

    //退出当前账号
    @Override
    public void loginOut() {
        String url = MyConfig.BASE_URL + Api.Api_Setting_Post_Login_Out;
        LogUtils.e("设置----------退出账号----------url:" + url);

        // The refresh token is read here, before the activity clears the "login" store in
        // loginOutSuccess; SPUtils returns an empty string when the key is absent.
        SPUtils mySpUtils = SPUtils.getInstance("login");
        String refreshToken = mySpUtils.getString("refreshToken");
        HttpParams params = new HttpParams();
        params.put("RefreshToken", refreshToken);
        params.put("App_ID", MyConfig.APP_ID);
        // A null or empty device code leaves the DeviceCode field out of the form entirely instead
        // of sending it blank.
        if (!TextUtils.isEmpty(MyConfig.DEVICE_CODE)){
            params.put("DeviceCode", MyConfig.DEVICE_CODE);
        }
        //只记录参数名，不记录刷新令牌
        LogUtils.e("设置----------退出账号------params----url:" + params.urlParamsMap.keySet());

        OkGo.<String>post(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("设置----------退出账号---------请求成功" + response.body());
                        // The body is not inspected, so any HTTP success leads the activity to
                        // clear the local session.
                        mView.loginOutSuccess(true);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("设置----------退出账号---------请求失败" + response.body());
                        mView.loginOutSuccess(false);
                    }
                });
    }

    //默认清晰度
    @Override
    public void setDefaultArticulation(String articulation) {
        String url = MyConfig.BASE_URL + Api.Api_Setting_Post_Login_Out;
        LogUtils.e("设置----------设置默认清晰度----------url:" + url);

        OkGo.<String>post(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("设置----------设置默认清晰度---------请求成功" + response.body());
                        // The chosen value is echoed back so the activity can show it; on error
                        // the second argument carries the message "设置失败" instead.
                        mView.setDefaultSuccess(true, articulation);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("设置----------设置默认清晰度---------请求失败" + response.body());
                        mView.setDefaultSuccess(false, "设置失败");
                    }
                });
    }
}
