package com.jaltelor.xf.setting.view;

/**
 * Only setDefaultSuccess carries a message; loginOutSuccess reports the flag alone.
 */
public interface SettingView {

    /**
     * 设置默认终端后的回调
     *
     * @param isSuccess
     */
    void setDefaultSuccess(boolean isSuccess, String msg);

    /**
     * 注销登录后的回调
     *
     * @param isSuccess
     */
    void loginOutSuccess(boolean isSuccess);

}
