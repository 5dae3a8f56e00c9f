/*
 * Declares the two session requests the start screen makes.
 */
package com.jaltelor.xf.start.presenter;

public interface StartPresenter {

    void usercheckonline();

    void loginByRefreshToken(String RefreshToken);
}
