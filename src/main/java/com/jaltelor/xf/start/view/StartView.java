/*
 * Callbacks for a failed online check and a refresh-token login result with message.
 */
package com.jaltelor.xf.start.view;

public interface StartView {
    void userCheckOnlineFailed();
    void refreshTokenLoginSuccess(boolean loginSuccess, String msg);
}
