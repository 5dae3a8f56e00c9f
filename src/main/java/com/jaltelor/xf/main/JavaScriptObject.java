/*
 * Bridges page script in a WebView to native code. Methods called from JavaScript run on a WebView
 * background thread, so most of them only post a Handler message, with a BaseMainFragment constant
 * as what and any argument as obj. The real work then runs on the Handler's thread. popMsg is the
 * exception and shows its toast directly. intoRelease posts only when it gets a non-empty path.
 * The tag only labels log lines.
 */
package com.jaltelor.xf.main;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;

/**
 * H5调用原生的通讯接口
 */
public class JavaScriptObject {
    private Handler mHandler;
    private String tag;

    /**
     * jsInfo is logged once and kept as tag for later log lines.
     */
    public JavaScriptObject(Handler handler, String jsInfo) {
        LogUtils.e("H5-------------" + jsInfo);
        this.mHandler = handler;
        this.tag = jsInfo;
    }

    //调整到视频拍摄页面
    @JavascriptInterface
    public void takeVideo() {
        LogUtils.e("加载H5------------------takeVideo");
        mHandler.sendEmptyMessage(BaseMainFragment.TAKE_VIDEO);
    }

    //获取存储的数据
    @JavascriptInterface
    public void getRefreshToken() {
        LogUtils.e("加载H5------------------takeVideo");
        // Only signals the request; nothing is returned to the page from here, so any reply must
        // come from whatever handles the message.
        mHandler.sendEmptyMessage(BaseMainFragment.GET_REFRESHTOKEN);
    }

    //进入原生设置页面
    @JavascriptInterface
    public void toSetting() {
        LogUtils.e("加载H5----------------H5进入原生设置页面");
        mHandler.sendEmptyMessage(BaseMainFragment.GET_INTO_SETTING);
    }

    //是否隐藏底部导航栏
    @JavascriptInterface
    public void isFullScreen(boolean isFullScreen) {
        LogUtils.e("加载H5----------------是否隐藏底部导航栏:" + isFullScreen);
        Message msg = new Message();
        // The boolean is boxed into obj, so the receiver must cast it back to Boolean.
        msg.obj = isFullScreen;
        msg.what = BaseMainFragment.BOTTOM_VISIBILITY_CODE;
        mHandler.sendMessage(msg);
    }

    //选择草稿视频发布
    @JavascriptInterface
    public void intoRelease(String videoPath) {
        LogUtils.e("加载H5---------H5选择草稿进原生发布视频页:" + videoPath);
        // A null or empty path shows a toast instead, and no message is sent.
        if (videoPath != null && !videoPath.equals("")) {
            Message msg = new Message();
            msg.obj = videoPath;
            msg.what = BaseMainFragment.GET_INTO_RELEASE;
            mHandler.sendMessage(msg);
        } else {
            MyConfig.makeToast("信息有误");
        }
    }

    //播放视频
    @JavascriptInterface
    public void playVideo(String url) {
        LogUtils.e("加载H5---------播放视频：" + url);
        Message msg = new Message();
        msg.obj = url;
        msg.what = BaseMainFragment.START_PLAY_VIDEO_CODE;
        // Unlike intoRelease, the URL is forwarded without a check, so obj may be null or empty.
        mHandler.sendMessage(msg);
    }

    //获取当前网络类型
    @JavascriptInterface
    public void getCurrentlyNetType() {
        LogUtils.e("加载H5------H5调用原生---获取当前网络类型---------" + tag);
        mHandler.sendEmptyMessage(BaseMainFragment.GET_NET_TYPE);
    }

    //弹出消息
    @JavascriptInterface
    public void popMsg(String msg) {
        LogUtils.e("加载H5---------弹出消息" + msg);
        // Handled in place without the Handler, and null or empty text is ignored.
        if (msg != null && !msg.equals("")) {
            MyConfig.makeToast(msg);
        }
    }

    //登录失效重新登录
    @JavascriptInterface
    public void reLogin() {
        LogUtils.e("加载H5------H5调用原生---登录失效后重新登录---" + tag);
        mHandler.sendEmptyMessage(BaseMainFragment.RE_LOGIN);
    }

    //推送返回
    @JavascriptInterface
    public void pushBack() {
        LogUtils.e("加载H5------推送返回---隐藏webView---" + tag);
        mHandler.sendEmptyMessage(BaseMainFragment.HIND_PUSH_WEBVIEW);
    }

    //获取软键盘的高度，以实现webView适应软键盘的正常显示问题
    @JavascriptInterface
    public void getSoftKeyBoardHeight(){
        LogUtils.e("加载H5------获取当前键盘高度------"+tag);
        mHandler.sendEmptyMessage(BaseMainFragment.GET_SOFTKEYBOARD_HEIGHT);
    }
    //处理未读数
    @JavascriptInterface
    public void receiveAllUnRead(String jsonStr) {
        LogUtils.e("加载H5------初始化获取的所有未读数------" + tag+jsonStr);
        Message msg = new Message();
        msg.obj = jsonStr;
        // The JSON text is passed on unparsed, and parsing is left to the receiver.
        msg.what = BaseMainFragment.RECEIVE_ALL_UN_READ;
        mHandler.sendMessage(msg);
    }
    //弹起输入框
    @JavascriptInterface
    public void popDialog(){
        LogUtils.e("加载H5------原生弹出底部输入框------"+tag);
        Message msg = new Message();
        // Carries no obj, so only what identifies the request.
        msg.what = BaseMainFragment.POP_DIALOG;
        mHandler.sendMessage(msg);
    }
    @JavascriptInterface
    public void showBackImg(){
        LogUtils.e("加载H5------讲义显示返回按钮------"+tag);
        Message msg = new Message();
        msg.what=BaseMainFragment.SHOW_BACK;
        mHandler.sendMessage(msg);
    }
    //获取设备号等登录必要参数,此接口废弃
    @JavascriptInterface
    public void getLoginDataDevice(){
    }
}
