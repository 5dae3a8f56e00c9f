/*
 * Base fragment for the app's screens that each host one X5 WebView. It sets the WebView up,
 * serves bundled fonts and PDF assets in place of network requests, and switches the status bar
 * and navigation state as pages load. Requests from page script reach native code as Message codes
 * on a main-looper Handler, which is shared with the JavaScriptObject bridge. The handler starts
 * activities, dialogs and permission checks, and sends results back by calling global JavaScript
 * functions through loadUrl("javascript:..."). Subclasses supply the start address through
 * getUrl() and fill urlList. The views must be found (initFindViewById) before initData and
 * initEvent use them.
 */
package com.jaltelor.xf.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.setting.SettingActivity;
import com.jaltelor.xf.util.base.BaseFragment;
import com.jaltelor.xf.util.dialog.BottomInputDialogFragment;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.RecordVideoActivity;
import com.jaltelor.xf.video.ReleaseVideoActivity;
import com.jaltelor.xf.video.VideoPlayActivity;
import com.jaltelor.xf.video.model.VideoBean;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Fragment的基类
 *
 */
public abstract class BaseMainFragment extends BaseFragment {

    /**
     * Holds the full-screen custom view (HTML5 video). MyWebChromeClient shows it while the
     * WebView is set to GONE, and onKeyDown reads that GONE state.
     */
    private FrameLayout mFrameLayout;
    protected WebView mWebView;
    private ProgressBar mProgressBar;
    private ImageView iamgeView;
    private FrameLayout mWebViewRoot;
    private boolean isGoBack;

    /**
     * Starts true and is cleared the first time the user goes back, either with the back key or
     * with the swipe gesture.
     */
    private boolean isFirst = true;

    private boolean isLoadPingFangSC = false;
    private boolean isLoadPingFangSC2 = false;

    //标记PDF等本地资源
    protected static String BASE_ASSERT_RES = "/webapp/PDF/";

    //其他页面跳转首页页面，希望显示栏目导航栏的页面
    protected List<String> urlList =new ArrayList<>();

    //打开视频播放或视频发布页面的请求码
    private static final int RESULT_RELEASE_CODE = 5;
    /**
     * Message.what codes that the handler built in initHandler dispatches on. JavaScriptObject
     * receives the same handler and can post these codes from page script.
     */
    public static final int LOGIN_DATA = 0;
    public static final int TAKE_VIDEO = 1;//开启录制视频页

    public static final int GET_REFRESHTOKEN = 2;//mWebView.loadUrl("javascript:transmitRefreshToken('" + refreshToken + "')");
    public static final int GET_INTO_SETTING = 3;//startActivity(new Intent(getActivity(), SettingActivity.class))

    public static final int GET_INTO_RELEASE = 4;//根据视频信息进入视频播放或视频发布页面

    public static final int BOTTOM_VISIBILITY_CODE = 7;//底部导航隐藏或显示
    public static final int START_PLAY_VIDEO_CODE = 8;
    public static final int RE_LOGIN = 9;//登录失效后原生重新登录
    public static final int SWITCH_NAVIGATION = 10;//底部导航刷新 mWebView.loadUrl("javascript:refreshH5()");
    public static final int  GET_NET_TYPE = 6;//javascript:currentlyNet()

    public static final int TAKE_VIDEO_RESULT_CODE = 11;//录制视频结果返回   mWebView.loadUrl("javascript:takeVideoFinish('" + isSuccess + "')");
    public static final int CLEAR_WEBVIEW_CACHE = 12;//清除H5的缓存  mWebView.clearCache(true);
    public static final int HIND_PUSH_WEBVIEW = 13;

    public static final int GET_SOFTKEYBOARD_HEIGHT = 15;//获取软键盘高度并发送给H5
    public static final int RECEIVE_ALL_UN_READ = 17;  //接收所有的未读消息的数量

    public static final int POP_DIALOG = 18;  //弹出系统底部输入框

    public static final int SHOW_BACK = 19;
    public static final int SHOW_MY_HINT = 20;


    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * ends the process.
     */
    private long firstTime = 0L;

    /**
     * Handles the back key in three tiers. If full-screen video is showing, it returns false so
     * the key is left unhandled. If the page can go back, it navigates back. Otherwise it applies
     * the double-press exit rule. For example, a press at t=10000 sets firstTime and shows the
     * toast; a second press at t=11500 gives 1500 < 2000 and calls System.exit(0). A second press
     * at t=12500 only shows the toast again and resets firstTime.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.getVisibility() == View.GONE) {           //全屏视频播放中
                LogUtils.e("H5---------onKeyDown------View.GONE");
                return false;
            } else if (mWebView.canGoBack()) {
                //初次加载首页不需要点击back键返回上一个页面
                isFirst = false;
                mWebView.goBack();
                return true;
            } else {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime < 2000) {
                    LogUtils.e("主页--------返回---------:" + (secondTime - firstTime));
                    System.exit(0);
                } else {
                    LogUtils.e("主页--------返回---------关闭StartActivity");
                    MyConfig.makeToast("再按一次返回键退出");
                    firstTime = System.currentTimeMillis();
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Null check so a reload requested before the views are found, or after teardown, does
     * nothing.
     */
    public void reloadWebView() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public static void loadUrl(final WebView webView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }


    private JavaScriptObject mJavaScriptObject;

    /**
     * Fragments are switched by hide/show, so this pauses the hidden page's WebView and resumes it
     * again when the fragment is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            mWebView.onPause();
        } else {
            mWebView.onResume();
        }
    }

    private float mPosX, mPosY, mCurPosX, mCurPosY;
    private MainActivity mMainActivity;

    /**
     * Inflates with a null parent, so the layout's root layout params are not applied against a
     * container here.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home_page, null);
    }

    @Override
    protected void initFindViewById(View view) {
        // Besides looking up the views, this triggers webSettings(). That method needs mWebView to
        // be non-null and builds the handler and the JS bridge, so every later handler use depends
        // on this having run.
        mFrameLayout = view.findViewById(R.id.video_view);
        mWebViewRoot = view.findViewById(R.id.root_fra);
        mWebView = view.findViewById(R.id.web_view);
        mProgressBar = view.findViewById(R.id.progress_load);
        iamgeView = view.findViewById(R.id.iv_animation);
        webSettings();
    }

    /**
     * mMainActivity comes from ActivityCollector and may be null. Some handler cases check for
     * null; onPageStarted, onPageFinished and SHOW_BACK use it directly.
     */
    @Override
    public void initData() {
        mMainActivity = ActivityCollector.getActivity(MainActivity.class);
    }

    /**
     * Configures the WebView once per view creation. initHandler() must run before
     * JavaScriptObject is constructed, because the bridge is given the handler field and would
     * otherwise get null. The bridge is exposed to page script under the name "appObject".
     */
    private void webSettings() {
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // When MyConfig.IS_ONLINE is false, cached copies are used whenever they exist and the
        // network only fills gaps.
        if(MyConfig.IS_ONLINE){
            LogUtils.e("H5----当前缓存模式---------LOAD_DEFAULT");
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else {
            LogUtils.e("H5----当前缓存模式---------LOAD_CACHE_ONLY");
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setDomStorageEnabled(true);
        // The same external "cache" directory holds both the Web SQL database and the app cache.
        String path = setCacheDir();
        webSettings.setDatabasePath(path);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(path);
        //设置 缓存容量
        webSettings.setAppCacheMaxSize(1024 * 1024 * 200);
        webSettings.setAppCacheEnabled(true);
        // Enable zooming
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        initHandler();
        mJavaScriptObject = new JavaScriptObject(handler,getTag());
        mWebView.addJavascriptInterface(mJavaScriptObject, "appObject");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView webView, String url) {
                if(url.contains("PingFangSC")){
                    LogUtils.e("H5-----------onLoadResource--PingFangSC--Url="+url);
                }
                super.onLoadResource(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
                if (url != null) {
                    // Matches by substring. A URL ending in "PingFangSC2.ttf" does not contain
                    // "PingFangSC.ttf" ("SC2." versus "SC."), so it reaches the second branch
                    // correctly.
                    if(url.contains("PingFangSC.ttf")){
                        LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC--Url="+url);
                        try {
                            return new WebResourceResponse("application/x-font-ttf", "UTF8", getContext().getAssets().open("fonts/PingFangSC.ttf"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC--IOException:"+e.getMessage());
                        }
                    }else if(url.contains("PingFangSC2.ttf")) {
                        LogUtils.e("H5-----------shouldInterceptRequest-----PingFangSC2--Url="+url);
                        try {
                            return new WebResourceResponse("application/x-font-ttf", "UTF8", getContext().getAssets().open("fonts/PingFangSC2.ttf"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC2--IOException:"+e.getMessage());
                        }
                    }else if (BaseMainFragment.isPDFUrl(url)) {  //判断是否是本地资源
                        String filePath = "PDF/" + url.substring(url.indexOf(BASE_ASSERT_RES) + 1);
                        LogUtils.e("H5-----------shouldInterceptRequest----拦截加载本地资源="+filePath);
                        try {
                            return new WebResourceResponse("*", "UTF-8", getContext().getAssets().open(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest----拦截加载本地资源="+e.getMessage());
                        }
                    }
                }
                return super.shouldInterceptRequest(webview, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Request-object overload that the engine calls on newer API levels. Its branches
                // and asset paths match the string overload above.
                String url = request.getUrl().toString();
                if (url != null) {
                    if(url.contains("PingFangSC.ttf")){
                        LogUtils.e("H5-----------shouldInterceptRequest--使用PingFangSC--Url="+url);
                        try {
                            return new WebResourceResponse("application/x-font-ttf", "UTF8", getContext().getAssets().open("fonts/PingFangSC.ttf"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC--IOException:"+e.getMessage());
                            LogUtils.e("H5-----------shouldInterceptRequest-----使用PingFangSC出错,使用默认字体");
                        }
                    }else if(url.contains("PingFangSC2.ttf")) {
                        LogUtils.e("H5-----------shouldInterceptRequest-----使用PingFangSC2--Url="+url);
                        try {
                            return new WebResourceResponse("application/x-font-ttf", "UTF8", getContext().getAssets().open("fonts/PingFangSC2.ttf"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC2--IOException:"+e.getMessage());
                            LogUtils.e("H5-----------shouldInterceptRequest-----使用PingFangSC2出错,使用默认字体");
                        }
                    }else if (BaseMainFragment.isPDFUrl(url)) {  //判断是否是本地资源
                        String filePath = "PDF/" + url.substring(url.indexOf(BASE_ASSERT_RES) + 1);
                        LogUtils.e("H5-----------shouldInterceptRequest----拦截加载本地资源="+filePath);
                        try {
                            return new WebResourceResponse("*", "UTF-8", getContext().getAssets().open(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest----拦截加载本地资源="+e.getMessage());
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                LogUtils.e("H5--------加载fragment---onPageStarted----Url=" + str);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getActivity().getWindow();
                    if (str.contains("videoPlay.html") || str.contains("videoDetails.html")||str.contains("videoDetails2.html")) {
                        if (mMainActivity.getmBacPDFIv().getVisibility() == View.VISIBLE) {
                            LogUtils.e("加载H5-----讲义显示返回按钮--onPageStarted-mBacPDFIv---GONE");
                            mMainActivity.getmBacPDFIv().setVisibility(View.GONE);
                        }
                        if (window.getStatusBarColor() != Color.BLACK) {
                            window.setStatusBarColor(Color.BLACK);
                            MyConfig.setStatusBarTextColor(window, false);
                        }
                    } else if ( str.contains(".html")) {
                        if (window.getStatusBarColor() != Color.TRANSPARENT) {
                            window.setStatusBarColor(Color.TRANSPARENT);
                            MyConfig.setStatusBarTextColor(window, true);
                        }
                    }
                }
                // Office document viewer pages hide the PDF back icon while loading;
                // onPageFinished shows it again.
                if (str.contains("hk2-word-view.officeapps")) {
                    if (mMainActivity.getmBacPDFIv().getVisibility() == View.VISIBLE) {
                        LogUtils.e("加载H5-----讲义显示返回按钮--onPageStarted-mBacPDFIv---GONE");
                        mMainActivity.getmBacPDFIv().setVisibility(View.GONE);
                    }
                }
                // For .html pages, any urlList entry found as a substring sends isFullScreen(true)
                // and returns at once. Only when no entry matches is false sent. Non-.html URLs
                // leave the state unchanged.
                if(str.contains(".html")){
                    for (String utl : urlList) {
                        if(str.contains(utl)){
                            LogUtils.e("H5--------加载fragment---onPageStarted----显示导航栏url=" + str);
                            mJavaScriptObject.isFullScreen(true);
                            return;
                        }
                    }
                    LogUtils.e("H5--------加载fragment---onPageStarted----隐藏导航栏url=" + str);
                    mJavaScriptObject.isFullScreen(false);
                }
                super.onPageStarted(webView, str, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogUtils.e("H5------加载fragment-----onPageFinished----Url=" + url);
                if (url.contains("hk2-word-view.officeapps")) {
                    LogUtils.e("加载H5-----讲义显示返回按钮--onPageFinished--mBacPDFIv--VISIBLE");
                    mMainActivity.showBackImg();
                }
                SPUtils.getInstance("login").put("isHasCache",true);
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                if (str.startsWith("http:") || str.startsWith("https:")) {
                    loadUrl(webView, str);
                    return false;
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
                sslErrorHandler.cancel();
            }
        });

        // Zoom is turned off here, after setBuiltInZoomControls(true) above, so
        // setSupportZoom(false) is the effective setting.
        mWebView.setWebChromeClient(new MyWebChromeClient());
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        // Disable zooming
        webSettings.setSupportZoom(false);
    }


    /**
     * Substring test anywhere in the URL, so query strings and paths that merely contain
     * "/webapp/PDF/" also count. A null url would throw here, which is why callers check for null
     * first.
     */
    public static boolean isPDFUrl(String url) {
        if (url.contains(BASE_ASSERT_RES)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the app-specific external files directory "cache", which needs no storage permission.
     * getActivity() must be attached when this runs.
     */
    private String setCacheDir() {
        return getActivity().getExternalFilesDir("cache").getAbsolutePath();
    }


    //    WebChromeClient 允许播放视频
    private class MyWebChromeClient extends WebChromeClient {

        //视频播放相关的方法

        IX5WebChromeClient.CustomViewCallback mCallback;

        /**
         * 网页显示全屏时被调用(也就是包含视频时)，切换屏幕方向并显示被添加到mFrameLayout中的View
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // fullScreen() flips the current orientation. Entering from portrait therefore rotates
            // to landscape, and the paired call in onHideCustomView flips it back.
            LogUtils.e("H5----全屏---------onShowCustomView");
            fullScreen();
            mWebView.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.addView(view);

            // The engine's callback for this custom view is kept in mCallback.
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        /**
         * 退出全屏时被调用，移除被添加到mFrameLayout中的View并恢复mWebView
         */
        @Override
        public void onHideCustomView() {
            LogUtils.e("H5----全屏---------onHideCustomView");
            fullScreen();
            mWebView.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.GONE);
            // Removing the child view releases the video surface, so the next onShowCustomView
            // starts with an empty container.
            mFrameLayout.removeAllViews();
            super.onHideCustomView();
        }
    }


    /**
     * Rebuilds the engine's cookie jar from the values CookieHelper has saved. It removes every
     * cookie first, then writes each stored name=value pair against the stored URL, then adds the
     * literal "android" for getUrl. Finally it persists the jar: CookieSyncManager below Lollipop,
     * flush() from Lollipop on. Because everything is removed first, cookies set by pages earlier
     * in the session are lost.
     */
    public static void setCookie(String getUrl, Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie(); //先移除
        Map<String, String> cookieMap = CookieHelper.getCookieMap(activity);
        String url = CookieHelper.getSharedPreferencesUrl(activity);
        if (cookieMap != null && !cookieMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = cookieMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
            }
        } else {
            LogUtils.e("临时登录-----设置H5cookie---------------cookie为空:");
        }
        StringBuffer sb = new StringBuffer();
        sb.append("android");
        LogUtils.e("临时登录-----设置cookie---------------getUrl():" + getUrl);
        cookieManager.setCookie(getUrl, sb.toString());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        // The swipe listener is attached here, so mWebView must already have been found by
        // initFindViewById.
        setGestureListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    /**
     * remindId is only written to the log. The page loaded is always the message page under
     * MyConfig.BASE_URL.
     */
    public void fromSystemMgs(String remindId) {
        LogUtils.e("H5----华为推送---------向H5传递接收到的remind_id:" + remindId);
        String url = MyConfig.BASE_URL + "/webapp/xiaoxi.html";
        LogUtils.e("H5----华为推送---------向H5传递接收到的remind_id:" + url);
        mWebView.loadUrl(url);
    }

    //    可以操作widget
    private Handler handler;

    private void initHandler() {
        // Bound to the main looper, so every case runs on the UI thread, where the WebView and
        // activity may be touched even when a message is posted from another thread. msg.obj is
        // cast per case: boolean, int, or String, as each case expects.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Test codes from MyConfig that only show a fixed toast.
                    case MyConfig.TEST_CODE:
                        MyConfig.makeToast("111111111");
                        break;
                    case MyConfig.TEST_ERROR_CODE:
                        MyConfig.makeToast("2222222222222");
                        break;
                    case BOTTOM_VISIBILITY_CODE:
                        boolean isVisible = (boolean) msg.obj;
                        mMainActivity.setBottomVisibility(isVisible);
                        break;
                    case SWITCH_NAVIGATION:
                        LogUtils.e("H5-------------切换底部导航---通知H5刷新--------"+getTag());
                        mWebView.loadUrl("javascript:refreshH5()");
                        break;
                    case TAKE_VIDEO_RESULT_CODE:
                        int isSuccess = (int) msg.obj;
                        LogUtils.e("H5---------------takeVideoFinish---------"+isSuccess);
                        // isSuccess is an int, so it is inserted into the quoted script argument
                        // without escaping.
                        mWebView.loadUrl("javascript:takeVideoFinish('" + isSuccess + "')");
                        break;
                    case POP_DIALOG:
                        showBottomInputDialogFragment();
                        break;
                    case CLEAR_WEBVIEW_CACHE:
                        LogUtils.e("H5--------handler--------清除缓存"+getTag());
                        mWebView.clearCache(true);
                        // 无break：清除缓存后继续向H5发送键盘高度
                    case GET_SOFTKEYBOARD_HEIGHT:
                        if(mMainActivity!=null){
                            int height = mMainActivity.getSoftKeyBoardHeight();
                            LogUtils.e("加载H5---------H5-------当前键盘高度---"+height+"--------屏幕高"+(int)MyConfig.SCREEN_HEIGHT+"----------"+getTag());
                            if(height >0){
                                LogUtils.e("加载H5---------向H5发送当前键盘高度---"+height+"----------"+getTag());
                                // Sends "keyboardHeight,screenHeight" as one string argument, and
                                // only while the keyboard is open (height > 0). For example, a
                                // height of 800 and SCREEN_HEIGHT 2340.5 gives
                                // sendKeyBoardHeight('800,2340'), because the cast truncates the
                                // screen height.
                                mWebView.loadUrl("javascript:sendKeyBoardHeight('" + height+","+(int)MyConfig.SCREEN_HEIGHT + "')");
                            }
                        }
                        break;
                    case RECEIVE_ALL_UN_READ: //接收H5中设置的角标信息
                        String unReadInfo = (String) msg.obj;
                        LogUtils.e("加载H5-----设置角标----未读数------"+getTag()+unReadInfo);
                        if(mMainActivity!=null) {
                            mMainActivity.setUnReadNum(unReadInfo);
                        }

                        break;
                    case GET_REFRESHTOKEN:
                        String refreshToken = SPUtils.getInstance("login").getString("refreshToken");
                        MyConfig.makeToast("向H5传递refreshToken");
                        // The token comes from the "login" preferences file and goes through
                        // toJsString, so quotes or backslashes in it cannot break the script.
                        mWebView.loadUrl("javascript:transmitRefreshToken(" + toJsString(refreshToken) + ")");
                        break;
                    case GET_INTO_SETTING:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;
                    case GET_INTO_RELEASE:
                        String videoInfo = (String) msg.obj;
                        LogUtils.e("H5---------接收到的视频信息:"+videoInfo);
                        try {
                            JSONObject newData = new JSONObject(videoInfo);
                            // Both keys must be present before a VideoBean is built; otherwise
                            // only a toast is shown. An ID that is null or "0" opens the draft
                            // editor, and any other ID opens playback. Both use
                            // RESULT_RELEASE_CODE, whose result onActivityResult forwards to page
                            // script.
                            if (newData.has("videoUrl") && newData.has("picUrl")) {
                                VideoBean bean = new VideoBean(newData);
                                Intent intent1 = new Intent();
                                intent1.putExtra("video_bean", bean);
                                if (bean.getID() == null || bean.getID().equals("0")) {
                                    //跳转到视频草稿编辑界面
                                    intent1.setClass(getActivity(), ReleaseVideoActivity.class);
                                } else {
                                    //跳转到视频播放界面
                                    intent1.setClass(getActivity(), VideoPlayActivity.class);
                                }
                                startActivityForResult(intent1, RESULT_RELEASE_CODE);
                            } else {
                                MyConfig.makeToast("信息有误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e("H5---------接收到的视频信息转json出错:"+e.getMessage());
                        }

                        break;
                    case RE_LOGIN:
                        LogUtils.e("H5---------------H5调用原生 登录失效后重新登录---------");
                        if(mMainActivity!=null) {
                            // The isReLogin extra is placed on the activity's own intent before
                            // login() runs, so the login flow can read it from there.
                            getActivity().getIntent().putExtra("isReLogin",true);
                            mMainActivity.login();
                        }
                        break;
                    case TAKE_VIDEO: //开启录制视频页
                        // If any permission is missing, checkPermission returns false and this
                        // case stops. Recording is then started from onRequestPermissionsResult
                        // once all three permissions are granted.
                        if(!MyConfig.checkPermission(BaseMainFragment.this,new String[]{WRITE_EXTERNAL_STORAGE, CAMERA,RECORD_AUDIO},MyConfig.PERMISSION_RECORD_VIDEO_CODE)){
                            return;
                        }
                        startActivityForResult(new Intent(getContext(), RecordVideoActivity.class),TAKE_VIDEO_RESULT_CODE);
                        break;
                    case START_PLAY_VIDEO_CODE:
                        startActivity(new Intent(getActivity(), VideoPlayActivity.class).putExtra("video_path", (String) msg.obj));
                        break;
                    case SHOW_BACK:
                        mMainActivity.showBackImg();
                        break;
                    case GET_NET_TYPE:
                        String netType = MyConfig.getNetType()+"";
                        LogUtils.e("加载H5---------向H5发送网络类型---"+netType+"----------"+getTag());
                        mWebView.loadUrl("javascript:currentlyNet('" + netType + "')");
                        break;
                    default:
                }
            }
        };
    }

    /**
     * executePendingTransactions() commits the show at once, so the dialog is attached before its
     * cancelable flag and listener are set. Each input the listener reports is escaped and passed
     * to sendInputToH5.
     */
    private void showBottomInputDialogFragment() {
        LogUtils.e("H5-------------原生弹出底部输入框--------");
        BottomInputDialogFragment bottomInputDialogFragment = new BottomInputDialogFragment();
        bottomInputDialogFragment.show(getFragmentManager(),"input_pop_dialog");
        getFragmentManager().executePendingTransactions();
        bottomInputDialogFragment.setCancelable(true);
        bottomInputDialogFragment.setOnInputDoneListener(new BottomInputDialogFragment.OnInputDoneListener() {
            @Override
            public void input(String inputText) {
                LogUtils.e("H5-------------向H5发送用户输入内容------："+inputText);
                mWebView.loadUrl("javascript:sendInputToH5(" + toJsString(inputText) + ")");
            }
        });
    }

    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isAllPermit returning 0 is taken as every requested permission granted. Only then does
        // the video request code start recording.
        if(MyConfig.isAllPermit(permissions,grantResults)==0){
            if(requestCode==MyConfig.PERMISSION_RECORD_VIDEO_CODE){
                LogUtils.e("录制视频------------获取全部权限后录制视频");
                startActivityForResult(new Intent(getContext(), RecordVideoActivity.class),TAKE_VIDEO_RESULT_CODE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_RELEASE_CODE)
        {
            LogUtils.e("草稿发布回调--------------takeVideoFinish----------"+data.getIntExtra("isSuccess",0)+"   "+data.getStringExtra("msg"));
            mWebView.loadUrl("javascript:takeVideoFinish(" + toJsString(data.getIntExtra("isSuccess",0)+"   "+data.getStringExtra("msg")) + ")");
        }

    }




    @SuppressLint("SourceLockedOrientationActivity")
    private void fullScreen() {
        // Toggles orientation rather than setting a fixed one, so correct behaviour depends on
        // show and hide calls coming in pairs. The resulting configuration change reaches
        // onConfigurationChanged, which adjusts the full-screen flags.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.i("ToVmp", "横屏");
        } else {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.i("ToVmp", "竖屏");
        }

    }

    @Override
    public void onDestroy() {
        LogUtils.e("WebView网页-----------------onDestroy---"+getTag());
        // The WebView is detached from its parent before stopLoading and destroy, so destroy()
        // runs on a view no longer in the hierarchy. super.onDestroy() comes last, after the
        // WebView teardown.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    //提供给子类使用获取不同的网址
    public abstract String getUrl();


    /**
     * 清理缓存
     */
    public void clearWebViewCache() {
        // Targets the internal files directory's "cache" folder. That is a different place from
        // the external directory that setCacheDir() gives the WebView.
        File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/cache/");
        if (file.exists()) {
            deleteFile(file);
        }
    }

    /**
     * 递归删除文件或文件夹（包括文件夹本身）
     */
    public void deleteFile(File file) {
        // Depth-first: a directory's children are deleted before the directory itself, because a
        // non-empty directory cannot be deleted. A missing path is only logged.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            LogUtils.e("删除缓存文件夹----------------delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * 设置手势监听
     */
    private void setGestureListener() {
        // Detects horizontal swipes from the ACTION_DOWN and ACTION_UP positions.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String tag = getTag();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        float x = Math.abs(mCurPosX - mPosX);
                        float y = Math.abs(mCurPosY - mPosY);

                        // A swipe counts only when it ends below GESTURE_RANGE_HEIGHT, travels
                        // more than GESTURE_RANGE_WIDTH horizontally, and drifts less than
                        // GESTURE_RANGE_WIDTH vertically. For example, down at (100,900) and up at
                        // (400,920) gives x=300 and y=20, a rightward swipe if the width threshold
                        // lies between 20 and 300. Returning true consumes the event only when a
                        // navigation happened; otherwise false lets the WebView handle the touch
                        // normally.
                        if (mCurPosY > MyConfig.GESTURE_RANGE_HEIGHT && (mCurPosX - mPosX) > 0 && x > MyConfig.GESTURE_RANGE_WIDTH && y < MyConfig.GESTURE_RANGE_WIDTH) {
                            //从左向右滑动（左滑-前进）
                            if (mWebView.canGoForward()) {
                                mWebView.goForward();
                                return true;
                            }
                        } else if (mCurPosY > MyConfig.GESTURE_RANGE_HEIGHT && (mCurPosX - mPosX) < 0 && x > MyConfig.GESTURE_RANGE_WIDTH && y < MyConfig.GESTURE_RANGE_WIDTH) {
                            //从右向左滑动（右滑-返回）
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                                if (isFirst) {
                                    isFirst = false;
                                }
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Captures the activity's decor view through the drawing cache and crops off the status bar.
     * Its height is frame.top of the visible display frame. For example, a 1080x2340 display with
     * top=80 yields a 1080x2260 bitmap taken from y=80. The crop is made before
     * destroyDrawingCache() releases the cache.
     */
    public Bitmap onCut(Activity activity) {
        View view = activity.getWindow().getDecorView();
        //根据视图生成位图
        view.buildDrawingCache();
        //获取状态栏高度
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int windowWidth = display.getWidth();
        int windowHeight = display.getHeight();
        view.setDrawingCacheEnabled(true);
        //去掉状态栏后截取位图
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, windowWidth, windowHeight - statusBarHeight);
        view.destroyDrawingCache();
        return b;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Exposes the same handler the JS bridge uses, so other code can post the codes above and have
     * them run on the main thread.
     */
    public Handler getHandler() {
        return handler;
    }
}
