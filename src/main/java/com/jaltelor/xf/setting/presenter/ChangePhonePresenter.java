/*
 * Contract for the change-phone screen's presenter: request a verification code, then submit the
 * phone number with that code.
 */
package com.jaltelor.xf.setting.presenter;

public interface ChangePhonePresenter {
    void getVerifyCode(String phone);
    void changePhoneNum(String phone,String code);
}
