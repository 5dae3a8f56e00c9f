/*
 * Hosts the app's H5 home page in an X5 WebView and bridges it to native screens. initData
 * configures the WebView, installs cookies and then loads the page; page script reaches native
 * code through the object registered as "appObject", whose handler turns message codes into native
 * actions. Native results go back to the page by loading "javascript:" URLs that call page
 * functions such as takeVideoFinish or transmitLoginData. Video playback switches between the
 * WebView and a FrameLayout, and the screen orientation flips, which in turn sets or clears the
 * window fullscreen flags in onConfigurationChanged.
 */
package com.jaltelor.xf.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.setting.SettingActivity;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.CookieHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.RecordVideoActivity;
import com.jaltelor.xf.video.ReleaseVideoActivity;
import com.jaltelor.xf.video.model.VideoBean;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewCacheActivity extends BaseActivity {

    protected WebView mWebView;
    private FrameLayout mFrameLayout;
    /**
     * LOGIN_DATA through GET_INTO_RELEASE and GET_NET_TYPE are Message.what codes read by the
     * handler, while RESULT_RELEASE_CODE and TAKE_VIDEO_RESULT_CODE are startActivityForResult
     * request codes matched in onActivityResult.
     */
    public static final int LOGIN_DATA = 0;
    public static final int TAKE_VIDEO = 1;
    public static final int GET_REFRESHTOKEN = 2;
    public static final int GET_INTO_SETTING = 3;
    public static final int GET_INTO_RELEASE = 4;
    private static final int RESULT_RELEASE_CODE = 5;
    public static final int TAKE_VIDEO_RESULT_CODE = 11;
    public static final int GET_NET_TYPE = 6;
    private Handler handler;
    private JavaScriptObject mJavaScriptObject;
    private ProgressBar mProgressBar;

    /**
     * URL fragments for pages that should be shown full screen; onPageFinished tests each finished
     * .html URL with contains() against every entry. It is empty here, so every .html page gets
     * isFullScreen(false).
     */
    protected List<String> urlList=new ArrayList<>();
    private String url;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_web_view_cache);
    }

    @Override
    protected void initFindView() {
        mFrameLayout=findViewById(R.id.video_view);
        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.progress_load);
    }

    /**
     * Both request codes end the same way: the result's isSuccess int and msg are joined with
     * three spaces into one quoted JS argument, e.g. isSuccess 1 and msg "ok" give
     * takeVideoFinish('1   ok'). Nothing is sent to the page unless resultCode is RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("拍摄返回------------------------");
        if (resultCode == RESULT_OK ) {
            switch (requestCode) {
                case RESULT_RELEASE_CODE:
                    LogUtils.e("草稿发布回调------------------------"+data.getIntExtra("isSuccess", 0)+"   "+data.getStringExtra("msg"));
                    mWebView.loadUrl("javascript:takeVideoFinish('" + data.getIntExtra("isSuccess", 0)+"   "+data.getStringExtra("msg") + "')");

                    break;
                case TAKE_VIDEO_RESULT_CODE:
                    LogUtils.e("拍摄返回------------------------"+data.getIntExtra("isSuccess", 0)+"   "+data.getStringExtra("msg"));
                    mWebView.loadUrl("javascript:takeVideoFinish('" + data.getIntExtra("isSuccess", 0)+"   "+data.getStringExtra("msg")+ "')");
                    break;
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This is the second half of the TAKE_VIDEO path: when the handler's permission check
        // fails it stops, and the recorder is launched here instead, only if MyConfig.isAllPermit
        // returns 0 for the PERMISSION_RECORD_VIDEO_CODE request.
        if (MyConfig.isAllPermit(permissions,grantResults)==0){
            switch (requestCode) {
                case MyConfig.PERMISSION_RECORD_VIDEO_CODE:
                    LogUtils.e("录制视频------------获取全部权限后录制视频");
                    startActivityForResult(new Intent(WebViewCacheActivity.this, RecordVideoActivity.class), TAKE_VIDEO_RESULT_CODE);
                    break;
            }
        }

    }

    @Override
    public void initData() {
        // Order matters: webSettings must run first because it creates the handler and registers
        // appObject before any page script runs, and cookies are installed before the first
        // request is made.
        webSettings();
        setCookie();
        // A random int from 0 to 99 is appended as a query string, e.g. "home.html?42", so the
        // start URL differs from launch to launch.
        url = MyConfig.BASE_URL + "/10119firemencloudclass/webapp/home.html?" + (int) (Math.random() * 100);
         mWebView.loadUrl(url);
    }

    /**
     * 创建监听H5的handler
     */
    private void initHandler() {
        // Created with the no-arg constructor, so messages are processed on the looper of the
        // thread that runs initHandler, which is the thread calling initData.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOGIN_DATA:
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userName", "测试管理员");
                            json.put("userId", "666");
                            json.put("isLogin", true);
                            json.put("uniId", "6208");
                            json.put("sessionId", "SESSION_ID_PLACEHOLDER");
                            String data = json.toString();
                            LogUtils.e("加载H5-----------------向H5页面传输一次基本数据:" + data);
                            // The JSON is embedded inside single quotes in a javascript: URL, so
                            // the page function receives it as one string argument.
                            mWebView.loadUrl("javascript:transmitLoginData('" + data + "')");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e("加载H5-----------------向H5页面传输数据失败，原因：" + e.getMessage());
                        }
                        break;
                    case TAKE_VIDEO://拍摄视频
                        // Requests write storage, camera and audio together under
                        // PERMISSION_RECORD_VIDEO_CODE; onRequestPermissionsResult handles that
                        // code.
                        if (!MyConfig.checkPermission(WebViewCacheActivity.this,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA","android.permission.RECORD_AUDIO"},MyConfig.PERMISSION_RECORD_VIDEO_CODE)){
                            return;
                        }
                        startActivityForResult(new Intent(WebViewCacheActivity.this, RecordVideoActivity.class), TAKE_VIDEO_RESULT_CODE);
                        break;
                    case GET_REFRESHTOKEN:
                        String refreshTokenString = SPUtils.getInstance("login").getString("refreshToken");
                        MyConfig.makeToast("向H5传递refreshToken");
                        mWebView.loadUrl("javascript:transmitRefreshToken('" + refreshTokenString + "')");

                        break;

                    case GET_INTO_SETTING:
                        startActivity(new Intent(WebViewCacheActivity.this, SettingActivity.class));
                        break;
                    case GET_INTO_RELEASE:
                        // The draft is expected as a JSON string in msg.obj; the release screen
                        // opens only when both videoUrl and picUrl keys are present, otherwise a
                        // toast is shown, and a parse failure is only logged.
                        String draftData = (String) msg.obj;
                        LogUtils.e("加载H5---------接收到的视频信息:" + draftData);
                        try {
                            JSONObject jsonObject = new JSONObject(draftData);
                            if (jsonObject.has("videoUrl")&&jsonObject.has("picUrl")){
                                Intent intent = new Intent(WebViewCacheActivity.this, ReleaseVideoActivity.class);
                                VideoBean videoBean = new VideoBean(jsonObject);
                                intent.putExtra("video_bean", videoBean);
                                startActivityForResult(intent, RESULT_RELEASE_CODE);
                            }else {
                                MyConfig.makeToast("信息有误");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e("加载H5---------接收到的视频信息转json出错:" + e.getMessage());
                        }


                        break;
                    case GET_NET_TYPE:
                        // The network type from MyConfig is passed to the page function
                        // currentlyNet as a quoted string.
                        mWebView.loadUrl("javascript:currentlyNet('" + MyConfig.getNetType() + "')");
                        break;
                }
            }
        };

    }


    /**
     * 设置WebView属性
     */

    private void webSettings() {
        WebSettings settings = mWebView.getSettings();
        // 设置支持javascript  使能JavaScript，return 当前JavaScript是否可用
        settings.setJavaScriptEnabled(true);
        //提高渲染的优先级  as far as possible 尽量
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //缓存
        if (MyConfig.IS_ONLINE) {
            LogUtils.e("H5----当前缓存模式---------LOAD_DEFAULT");
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            LogUtils.e("H5----当前缓存模式---------LOAD_CACHE_ONLY");
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // setDomStorageEnabled()，设置适当开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Database storage and app cache share one directory under the app's private files
        // directory.
        String dir = getFilesDir().getAbsolutePath() + "/cache/";// 用PATH保存了数据
        settings.setDatabasePath(dir);
        settings.setAppCachePath(dir);
        settings.setAppCacheEnabled(true);
        /**
          * 设置支持缩放
          */
        settings.setBuiltInZoomControls(true);
        //设置是否允许WebView使用File协议
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        //支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否允许通过file url加载的Js代码读取其他的本地文件
        settings.setAllowUniversalAccessFromFileURLs(false);
        //启用地理定位
        settings.setGeolocationEnabled(true);
        //创建监听H5的handler
        initHandler();
         /*
         创建JavaScriptObject对象
         * *JavaScriptObject对象中拥有一个接口，该接口用来接收JS中传递过来的参数
         * *利用WebView的addJavascriptInterface()方法，该方法接收两个参数
         * *第一个参数是一个对象  JavaScriptObject对象
         * *第二个参数是该对象的名称
         */
        mJavaScriptObject = new JavaScriptObject(handler, "");
        mWebView.addJavascriptInterface(mJavaScriptObject, "appObject");

        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            // The progress bar shown here is hidden again on every exit path of onPageFinished.
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            /**
             * 页面加载完成后设置状态栏颜色和全屏状态
             *
             * @param webView
             * @param s
             */
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Every finished page load records isHasCache = true in the "login" preferences.
                SPUtils.getInstance("login").put("isHasCache",true);
                //视频页面使用黑色状态栏，其他页面使用透明状态栏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    // URLs are matched with contains(), so query strings do not matter;
                    // "videoDetails2.html" needs its own test because "videoDetails.html" is not a
                    // substring of it. The colour is changed only when it differs, so repeated
                    // loads of the same kind of page do nothing.
                    if (s.contains("videoPlay.html")||s.contains("videoDetails.html")||s.contains("videoDetails2.html")){
                        if (window.getStatusBarColor() != Color.BLACK) {
                            window.setStatusBarColor(Color.BLACK);
                            MyConfig.setStatusBarTextColor(window,false);
                        }
                    }else if (s.contains(".html")){
                        if (window.getStatusBarColor() != Color.TRANSPARENT) {
                            window.setStatusBarColor(Color.TRANSPARENT);
                            MyConfig.setStatusBarTextColor(window,true);
                        }
                    }
                }
                // The first urlList match sets full screen and returns early, so the page-finished
                // super call at the end is skipped on that path.
                if (s.contains(".html")) {
                    for (String url : urlList) {
                        if (s.contains(url)) {
                            mJavaScriptObject.isFullScreen(true);
                            super.onLoadResource(webView, s);
                            mProgressBar.setVisibility(View.GONE);
                            return;
                        }
                    }
                    mJavaScriptObject.isFullScreen(false);
                }

                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Schemes other than http and https are reported as handled and so are never
                // opened by the WebView; http(s) URLs return false, which lets the WebView load
                // them itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    return true;
                }
                loadUrl(webView, url);
                return false;
            }
            /**
             * SSL证书错误时取消加载
             *
             * @param webView
             * @param sslErrorHandler
             * @param sslError
             */
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request, so the page is not shown.
                sslErrorHandler.cancel();
            }

        });
        //设置Web视图
        mWebView.setWebChromeClient( new MyWebChromeClient());
         ///////////////////////////////////////////////////////
        // 支持插件

        settings.setPluginState(WebSettings.PluginState.ON);

        // Wide viewport plus overview mode fit the page width to the screen; zoom support is
        // switched off and the display zoom controls hidden.
        settings.setUseWideViewPort(true); // 关键点
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(false);// 设置不支持缩放
        ////////////////////////////////////////
    }

   public void setCookie() {
        //初始化CookieManager
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Existing cookies are cleared first so that only the entries from CookieHelper and the
        // "android" marker apply to the new session.
        cookieManager.removeAllCookie();
        Map<String, String> cookieMap =CookieHelper.getCookieMap(this);
        String cookieUrl =CookieHelper.getSharedPreferencesUrl(this);
        if (cookieMap != null && !cookieMap.isEmpty()) {
            for (Map.Entry<String, String> stringStringEntry : cookieMap.entrySet()) {
                String value = stringStringEntry.getValue();
                String key = stringStringEntry.getKey();
                // Each stored entry becomes a "key=value" cookie for the single URL returned by
                // CookieHelper.
                cookieManager.setCookie(cookieUrl, key + "=" + value );
            }
        } else {
            LogUtils.e("临时登录-----设置cookie---------------cookie为空:");
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("android");//代表移动端
        // The "android" cookie string is set whether or not the map was empty.
        cookieManager.setCookie(cookieUrl, stringBuilder.toString());
        // Before Lollipop cookies are persisted through CookieSyncManager.sync; from Lollipop on
        // CookieManager.flush is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        //configuration.orientation 屏幕方向==ORIENTATION_LANDSCAPE = 2== 横屏 ，ORIENTATION_PORTRAIT = 1= 竖屏
        switch (configuration.orientation) {
            // Each branch clears the opposite flag before adding its own, so FLAG_FULLSCREEN and
            // FLAG_FORCE_NOT_FULLSCREEN are never set together; rotations requested by fullScreen
            // reach this method.
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        IX5WebChromeClient.CustomViewCallback mCallback;

        /**
         * Swaps the WebView out for the player view supplied by the page and requests the other
         * orientation; onHideCustomView reverses both.
         */
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            LogUtils.e("H5----全屏---------onShowCustomView");
            fullScreen();
            mWebView.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.addView(view);
            this.mCallback = callback;
            super.onShowCustomView(view, callback);

        }

        @Override
        public void onHideCustomView() {
            LogUtils.e("H5----全屏---------onHideCustomView");
            // fullScreen flips orientation again, so a portrait start goes to landscape on show
            // and back to portrait on hide.
            fullScreen();
            mWebView.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.GONE);
            // Removes the player view added in onShowCustomView so the next show starts from an
            // empty container.
            mFrameLayout.removeAllViews();
            super.onHideCustomView();
        }
    }

    /**
     * Requests the opposite of the current orientation: portrait becomes landscape, and any other
     * value, including landscape, becomes portrait.
     */
    private void fullScreen() {
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
            Log.i("ToVmp", "横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
            Log.i("ToVmp", "竖屏");
        }

    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent and stopped before destroy, and super.onDestroy
        // runs last.
        if (mWebView != null) {
            LogUtils.e("WebView网页-----------------onDestroy");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A GONE WebView means the custom player view is showing; returning false here without
            // calling super keeps Back from navigating or finishing the activity.
            if (mWebView.getVisibility() == View.GONE) {
                LogUtils.e("H5---------onKeyDown------View.GONE");
                return false;
            }
            // Back walks the WebView history first and closes the activity only when there is no
            // page to return to; both branches consume the key.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void reloadWebView() {
        // Guarded because this public method may be called before initFindView has set mWebView.
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void loadUrl(final WebView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });

    }

}
