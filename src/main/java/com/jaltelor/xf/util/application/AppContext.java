/*
 * Application subclass that keeps itself in a static field and runs one-time setup in onCreate.
 * The setup registers the WeChat API, swaps the default font, initialises the utilities and crash
 * reporting, and gives OkGo an HTTP client with long timeouts and a SharedPreferences cookie
 * store. It also caches the default display. getInstance and getWxapiInstance return null until
 * onCreate has run.
 */
package com.jaltelor.xf.util.application;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.TypefaceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

public class AppContext extends Application {
    private static AppContext mAppContext;

    private Display mDisplay;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init, so getInstance already returns this instance while the setup calls
        // run.
        mAppContext = this;
        init();
    }

    public static AppContext getInstance() {
        return mAppContext;
    }

    private ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    private static IWXAPI wxapiInstance;

    public static IWXAPI getWxapiInstance() {
        return wxapiInstance;
    }

    /**
     * Creates the WeChat API object with the app id from MyConfig and registers it;
     * getWxapiInstance returns this object afterwards.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapiInstance = WXAPIFactory.createWXAPI(this, MyConfig.WX_APP_ID, false);
        // 将该app注册到微信
        wxapiInstance.registerApp(MyConfig.WX_APP_ID);
    }

    /**
     * 初始化方法
     */
    private void init() {
        // 微信分享到好友，朋友圈
        regToWx();

        // 初始化推送
        initPush();

        //字体
        TypefaceUtil.replaceSystemDefaultFont(this, "fonts/PingFangSC.ttf");

        //初始化工具类
        Utils.init(this);

        MyConfig.init(this);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        //必须调用初始化
        OkGo.getInstance().init(this);

        //以下都不是必须的，根据需要自行选择
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //全局的读取超时时间
        builder.readTimeout(300000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(300000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(300000, TimeUnit.MILLISECONDS);


        //使用sp保持cookie，如果cookie不过期，则一直有效
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));
        // The builder settings take effect only once its client is handed to OkGo here; 300000 ms
        // is 300 s, or five minutes, for each of read, write and connect.
        OkGo.getInstance().setOkHttpClient(builder.build());

        //初始化ImageLoader
        initImageLoader();
        //初始化手机Display
        if (mDisplay == null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mDisplay = wm.getDefaultDisplay();
        }


    }

    private void initPush() {


    }

    /**
     * 初始化图片加载器ImageLoader
     */
    public void initImageLoader() {

    }
}
