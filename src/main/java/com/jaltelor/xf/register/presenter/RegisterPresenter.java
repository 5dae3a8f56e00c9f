/*
 * Register screen contract: phone and id-code checks, a verify-code request, and register and CSRF
 * login from one RegisterBean.
 */
package com.jaltelor.xf.register.presenter;

import com.jaltelor.xf.register.model.RegisterBean;

public interface RegisterPresenter {
    void checkPhoneNum(String phone);

    void getVerifyCode(String phone);

    void checkIdCode(String idCode);

    void register(RegisterBean bean);

    void loginCSRF(RegisterBean bean);

}
