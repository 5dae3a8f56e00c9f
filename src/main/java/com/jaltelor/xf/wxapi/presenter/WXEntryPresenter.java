package com.jaltelor.xf.wxapi.presenter;

/**
 * WeChat sign-in steps; binding a phone applies only to first-time users.
 */
public interface WXEntryPresenter {

    /**
     * 微信登录
     * @param code
     */
    void loginByCode(String code);

    /**
     * 校验该手机号是否已注册
     * @param mPhoneNum
     */
    void checkPhoneNum(String mPhoneNum);

    /**
     * 获取验证码
     * @param mPhoneNum
     */
    void getVerifyCode(String mPhoneNum);

    /**
     * 绑定手机号并登录
     * @param mPhoneNum
     * @param verifyCode
     */
    void bindPhoneAndLogin(String mPhoneNum, String verifyCode);
}
