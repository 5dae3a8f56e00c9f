/*
 * Callbacks a WeChat login screen implements to receive results of phone checks, verification
 * codes, code login and phone binding.
 */
package com.jaltelor.xf.wxapi.view;

/**
 * 微信登录与绑定手机号的界面回调
 */
public interface WXEntryView {
    void checkPhoneNumSuccess(boolean isSuccess, String msg);

    void getVerifyCodeSuccess(boolean isSuccess, String msg);

    void loginByCodeSuccess(boolean isSuccess, String msg);

    void canBindPhone();

    void goToRegister();

    void bindPhoneAndLoginFailed(String msg);
}
