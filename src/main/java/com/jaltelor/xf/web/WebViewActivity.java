/*
 * Shows a web app from MyConfig.BASE_URL in a full-screen WebView and reloads it when connectivity
 * returns. initData registers a connectivity receiver, applies settings, keeps link clicks inside
 * the view, then loads the page. The receiver and the page share the static MyConfig.IS_ONLINE
 * flag, and a reload happens only on a change from offline to online. onDestroy tears down the
 * WebView and unregisters the receiver.
 */
package com.jaltelor.xf.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private NetWorkBroadcastReceiver mBroadcastReceiver;
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initFindView() {
        mWebView=findViewById(R.id.web_view);
    }

    @Override
    public void initData() {
        // Registered before the first load, so a connectivity change during loading can already
        // trigger a reload; onDestroy unregisters it.
        rgtNetReceiver();//网络监测
        getSetting();
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//链接在当前WebView中打开
                // Returning false lets the WebView load the clicked URL itself instead of handing
                // it to another app.
                return false;
            }
        });
        mWebView.loadUrl(MyConfig.BASE_URL + "/10119firemencloudclass/webapp/index.html");
    }

    /**
     * WebView的一些设置
     */
    private void getSetting(){
        WebSettings settings = mWebView.getSettings();
        String appCachePath=getFilesDir().getAbsolutePath()+"/cache/";
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheMaxSize(1024*1024*20);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);//设置支持JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setSupportZoom(true);//支持缩放
        // LOAD_NO_CACHE sends every load to the network, including the reload after reconnecting.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不从缓存中取
        settings.setAppCacheEnabled(false);//是否以应用程序缓存API可用
        //Android 下的WebView支持 H5 的 LocalStorage的使用
        settings.setDomStorageEnabled(true);
    }
    /**
     * 覆盖的onKeyDown方法，覆盖点击返回按钮时的响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page; other keys return false, so they are reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果浏览器能后退
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }
    private void rgtNetReceiver(){
        mBroadcastReceiver=new NetWorkBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver,intentFilter);
    }
    @Override
    protected void onDestroy() {
        if (mWebView!=null){
            LogUtils.e("WebView网页-----------------onDestroy");
            // The WebView is detached from its parent before stopLoading and destroy, since a
            // WebView still in the view hierarchy should not be destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
        // The receiver is created in initData, so this null check covers an activity destroyed
        // before initData ran.
        if (mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
        }
    }
    /**
     * 广播接收者处理网络变化情况 wifi移动数据
     */
    class NetWorkBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//wifi
            NetworkInfo.State state_wifi = networkInfo_wifi == null ? null : networkInfo_wifi.getState();
            NetworkInfo networkInfo_mobild = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//mobild
            NetworkInfo.State state_mobild = networkInfo_mobild == null ? null : networkInfo_mobild.getState();
            // The branches are checked in order. Mobile up with wifi down counts as online, both
            // down counts as offline, and wifi up counts as online whatever mobile is. If the
            // mobile state is null, only the wifi branch can match, so losing wifi then leaves
            // IS_ONLINE unchanged.
            if (state_wifi != null && state_mobild != null
                    && NetworkInfo.State.CONNECTED != state_wifi
                    && NetworkInfo.State.CONNECTED == state_mobild) {
                // Reloads only on the offline-to-online change; for example, switching from wifi
                // to mobile while IS_ONLINE is already true keeps the page as it is.
                if (!MyConfig.IS_ONLINE){
                    mWebView.reload();
                    LogUtils.e("WebView网页-----------网络监测-----------------手机网络连接成功");
                }
                MyConfig.IS_ONLINE =true;
            }else if (state_wifi != null && state_mobild != null
                    && NetworkInfo.State.CONNECTED != state_wifi
                    && NetworkInfo.State.CONNECTED != state_mobild) {
                LogUtils.e("WebView网页-----------网络监测-----------------手机没有任何的网络");
                MyConfig.IS_ONLINE =false;
            }else if (state_wifi != null
                    && NetworkInfo.State.CONNECTED == state_wifi) {
                if (!MyConfig.IS_ONLINE){
                    LogUtils.e("WebView网页-----------网络监测-----------------无线网络连接成功");
                    mWebView.reload();
                }
                MyConfig.IS_ONLINE =true;
            }
        }
    }
}
