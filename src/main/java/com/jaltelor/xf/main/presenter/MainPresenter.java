/*
 * Contract for the main screen presenter: session checks, refresh-token login, keep-alive and
 * launch-image fetch and download.
 */
package com.jaltelor.xf.main.presenter;

import android.os.Handler;

public interface MainPresenter {

    void usercheckonline();

    void loginByRefreshToken(String refreshToken);

    void startKeepAlive(Handler handler);

    void getStartupImg();

    void downloadImg(String url, String old_pic_name);
}
