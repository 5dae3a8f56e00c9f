package com.jaltelor.xf.main.view;

import com.jaltelor.xf.start.model.StartImgBean;

/**
 * 主页
 */
public interface MainView {

    /**
     *
     * @param bestPic
     * @param localImgPath  闪屏图片本地存储路径
     */
    void getStartImgList(StartImgBean.BestPic bestPic, String localImgPath);

    /**
     *  下载完成
     */
    void downloadFinish();

    /**
     * 刷新token登录
     * @param isSuccess
     */
    void refreshTokenLoginSuccess(boolean isSuccess,String phone);

    /**
     * 获取用户在线状态失败
     */
    void userCheckOnlineFailed();
}
