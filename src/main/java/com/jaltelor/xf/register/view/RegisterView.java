/*
 * Receives RegisterPresenterImp's results: a success flag plus a message, empty for successful
 * checks and an error text otherwise.
 */
package com.jaltelor.xf.register.view;

public interface RegisterView {

    /**
     * 校验编号的返回
     */
    void checkIdCodeSuccess(boolean isSuccess, String msg);
    /**
     * 校验手机号的返回
     */
    void checkPhoneNumSuccess(boolean isSuccess, String msg);

    /**
     * 获取验证码的返回
     */
    void getVerifyCodeSuccess(boolean isSuccess, String msg);

    /**
     * 注册的返回
     */
    void RegisterSuccess(boolean isSuccess, String msg);

}
