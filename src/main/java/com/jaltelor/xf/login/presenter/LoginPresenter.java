/*
 * Lists three login actions: log in, request a code, check a phone.
 */
package com.jaltelor.xf.login.presenter;

public interface LoginPresenter {
    void login(String phone,String verCode);
    void getVerifyCode(String phone);
    void checkPhoneNum(String phone);
}
