package com.jaltelor.xf.main.view;

import com.jaltelor.xf.start.model.StartImgBean;

/**
 * 主页
 */
public interface MainView {

    /**
     *
     * @param bestPic
     * @param msg  出错信息
     */
    void getStartImgList(StartImgBean.BestPic bestPic, String msg);

    /**
     *  下载完成
     */
    void downloadFinish();

    /**
     * 刷新token登录
     * @param isSuccess
     */
    void refreshTokenLoginSuccess(boolean isSuccess,String msg);

    /**
     * 获取用户在线状态失败
     */
    void userCheckOnlineFailed();
}
