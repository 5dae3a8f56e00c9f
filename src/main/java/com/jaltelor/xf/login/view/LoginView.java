/*
 * Receives the outcome of each login action as a success flag plus a message.
 */
package com.jaltelor.xf.login.view;

public interface LoginView {
    void loginSuccess(boolean isSuccess,String msg);
    void getVerifyCodeSuccess(boolean isSuccess,String msg);
    void checkPhoneNumSuccess(boolean isSuccess,String msg);

}
