package com.jaltelor.xf.setting.view;

/**
 * Each callback carries a success flag and a message string.
 */
public interface ChangePhoneView {

    /**
     * 获取短信验证码后的回调
     *
     * @param isSuccess
     */
    void getVerifyCodeSuccess(boolean isSuccess, String msg);

    /**
     * 更改完手机号的回调
     *
     * @param isSuccess
     */
    void changeSuccess(boolean isSuccess, String msg);
}
