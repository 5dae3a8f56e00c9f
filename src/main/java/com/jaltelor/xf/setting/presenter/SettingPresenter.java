/*
 * Contract for the settings screen's presenter: log out and set the default resolution.
 */
package com.jaltelor.xf.setting.presenter;

public interface SettingPresenter {
    void loginOut();
    void setDefaultArticulation(String resolution);
}
