/*
 * Runs the app's main screen: a timed splash layer, five bottom tabs whose fragments share the
 * fl_main container, and a separate full-screen WebView for pages opened from push notifications.
 * After the storage and phone-state permissions are settled, showStartImg may first fetch a push
 * token and then calls login. login chooses from the intent extras and the stored "login"
 * preferences whether to open LoginActivity, check the session online, or refresh the token. The
 * presenter's callbacks carry that chain on to setDefaultFragment, which builds the tabs. The
 * tabs, the network receiver and the WebView client share the static MyConfig flags IS_ONLINE and
 * DEVICE_TOKEN, plus mFragmentFs and mOldPosition. initFindView must run before initData, because
 * initData uses the views it looks up.
 */
package com.jaltelor.xf.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.presenter.MainPresenter;
import com.jaltelor.xf.main.presenter.MainPresenterImp;
import com.jaltelor.xf.main.view.MainView;
import com.jaltelor.xf.start.model.StartImgBean;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.base.BaseDialogFragment;
import com.jaltelor.xf.util.dialog.LoginFailedDialogFragment;
import com.jaltelor.xf.util.utils.BadgeUtil;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;
import com.jaltelor.xf.util.utils.MySensorHelper;
import com.jaltelor.xf.util.utils.SoftKeyBoardListener;
import com.jaltelor.xf.util.utils.Utility;
import com.jaltelor.xf.util.view.HintView;
import com.jaltelor.xf.util.view.UnReadRemindView;
import com.huawei.hms.aaid.HmsInstanceId;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements MainView {
    /**
     * mMainRootRl is the tab screen shown once the splash ends, mNoNetRl is the no-network panel,
     * and mStartBacRl is the splash layer laid over both.
     */
    private RelativeLayout mMainRootRl, mNoNetRl, mStartBacRl;
    /**
     * Last keyboard height reported by SoftKeyBoardListener; it stays 0 until the keyboard has
     * been shown once.
     */
    private int mSoftKeyBoardHeight;
    /**
     * Keeps showMyHint from stacking guide masks; set when a mask is shown and cleared only when
     * the user taps the guide.
     */
    private boolean isShowing;

    /**
     * 底部导航
     */
    private LinearLayout mHomeLl, mLectureLl, mClassLl, mMicroVideoLl, mMyLl, mBottomLl;
    /**
     * mBacIv holds the splash image; mBacPDFIv is a back button shown over handout pages and
     * hidden again after one tap.
     */
    private ImageView mBacIv, mBacPDFIv;
    private TextView mSkipTv;//跳过按钮
    /**
     * Unread-message badge on the bottom bar, set to "0" in initFindView and updated through
     * setUnReadNum.
     */
    private UnReadRemindView mUnReadRemindView;
    /**
     * mFrameLayout hosts the tab fragments and swaps visibility with the no-network panel; mMyFra
     * is the anchor the guide mask circles.
     */
    private FrameLayout mFrameLayout, mMyFra;

    //启动页倒计时
    private int count = 3;

    /**
     * fragment
     */
    private BaseMainFragment[] mFragmentFs;
    /**
     * Builds the fragment for a tab index the first time setFragment needs it.
     */
    private MainFragmentFactory mFragmentFactory;
    /**
     * Bottom tabs in index order 0 to 4, the same order as title and mFragmentFs, so one index
     * picks the tab, its tag and its fragment.
     */
    private List<LinearLayout> mLinearLayoutList;
    /**
     * Index of the visible tab. It starts at 0 while mFragmentFs[0] is still null, so a first
     * setFragment(0) would return early. That is why setDefaultFragment builds tabs 1 to 4 before
     * tab 0.
     */
    public int mOldPosition = 0;
    /**
     * Runs the network calls for the login flow and the splash image, reporting back through the
     * MainView callbacks below.
     */
    private MainPresenter mPresenter;
    /**
     * Listens for connectivity changes from initData onward; onDestroy unregisters it.
     */
    private NetWorkBroadcastReceiver mBroadcastReceiver;
    /**
     * 5dp in pixels, filled in initData and used as an extra vertical offset for the guide mask.
     */
    private int raduis5dp;
    /**
     * Fragment tags for each tab index, passed to transaction.add in setFragment.
     */
    private String[] title = {"首页", "大讲堂", "微课程", "微视频", "我的"};

    /**
     * Last login-failed dialog shown; refreshTokenLoginSuccess checks it so a second dialog is not
     * opened while one is visible.
     */
    private LoginFailedDialogFragment mLoginFailedDialogFragment;
    //推送页面WebView
    private WebView mWebView;

    //传感器工具
    private MySensorHelper sensorHelper;

    /**
     * 说明：Handler回调
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, so
        // these cases run on the UI thread. It hides the push WebView, drives the splash
        // countdown, and only logs relay messages. The same handler is passed to JavaScriptObject,
        // so the push page's script bridge can post to it.
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BaseMainFragment.HIND_PUSH_WEBVIEW:
                    LogUtils.e("H5--------主页handler--------推送返回  隐藏webView");
                    hindWebView();
                    break;
                case MyConfig.START_SKIP_CODE:
                    LogUtils.e("首页----------------------count=" + count);
                    // Countdown trace: initEvent posts the first tick at 0 ms, so count goes 3→2
                    // (shows 跳过 (2)), then 1 s later 2→1, then 1 s later 1→0. The splash therefore
                    // stays about two seconds.
                    count--;
                    if (count == 0) {
                        // Reaching zero only swaps layers and drops the full-screen flag added in
                        // initContentView; it does not build the tabs, which come from the login
                        // chain.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mMainRootRl.setVisibility(View.VISIBLE);
                        mStartBacRl.setVisibility(View.GONE);
                        // Drops any tick still queued, so a count that has reached 0 is not
                        // decremented again.
                        handler.removeMessages(MyConfig.START_SKIP_CODE);
                        LogUtils.e("首页------展示启动页------------count=0---图片消失");
                    } else {
                        mSkipTv.setVisibility(View.VISIBLE);
                        mSkipTv.setText("跳过 (" + count + ")");
                        handler.sendEmptyMessageDelayed(MyConfig.START_SKIP_CODE, 1000);

                    }
                    break;
                //测试传输
                case MyConfig.SIGNALR_RECEIVEMSG_CODE:
                    // Expects a non-null msg.obj; toString on a null obj would throw here.
                    String obj = msg.obj.toString();
                    LogUtils.e("Hub传输---------handler接收------:" + obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Action the token broadcast must carry to reach UpdateUIBroadcastReceiver once getToken has
     * registered it.
     */
    public static final String ACTION_UPDATEUI = "action.hwpush.updateUI";
    /**
     * Created only in getToken, so it stays null on every other path, and onDestroy checks for
     * that before unregistering.
     */
    public UpdateUIBroadcastReceiver broadcastReceiver;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_main);
        // Full screen is for the splash only; the countdown end and the skip button both clear
        // this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(22);
        //设置像素格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        MyConfig.getScreen(this);

    }

    /**
     * A zero result from isAllPermit goes straight to showStartImg. If the user has denied both
     * permissions and asked not to be asked again, the flow continues anyway. Otherwise it asks
     * again with the same code, so each plain denial brings the request back.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //通过requestCode来识别是否同一个请求
        if (MyConfig.isAllPermit(permissions, grantResults) == 0) {
            switch (requestCode) {
                case MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE:
                    showStartImg();
                    break;
            }
        } else if (requestCode == MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE && !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            //拒绝且不再询问：不再重复申请，继续登录
            showStartImg();
        } else {
            // Uses the same request code, so the result of the new request comes back through this
            // method again.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                    MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE);
        }
    }

    @Override
    protected void initFindView() {
        mMainRootRl = findViewById(R.id.main_root);
        mStartBacRl = findViewById(R.id.rl_start_bac);
        mFrameLayout = findViewById(R.id.fl_main);
        mNoNetRl = findViewById(R.id.rl_no_net);
        mSkipTv = findViewById(R.id.btn_skip);
        mBacIv = findViewById(R.id.iv_bac_start);
        mBacPDFIv = findViewById(R.id.iv_pdf_back);

        // Sets the starting state from the flag; NetWorkBroadcastReceiver and onResume keep these
        // two views in step afterwards.
        mNoNetRl.setVisibility(MyConfig.IS_ONLINE ? View.GONE : View.VISIBLE);
        mFrameLayout.setVisibility(MyConfig.IS_ONLINE ? View.VISIBLE : View.GONE);

        // Separate from the tab fragments' WebViews; it shows only push pages and sits over the
        // tab screen while visible.
        mWebView = findViewById(R.id.web_view);
        mHomeLl = findViewById(R.id.ll_home);
        mLectureLl = findViewById(R.id.ll_lecture);
        mClassLl = findViewById(R.id.ll_class);
        mMicroVideoLl = findViewById(R.id.ll_micro_video);
        mMyLl = findViewById(R.id.ll_my);
        mMyFra = findViewById(R.id.my_fra);
        mBottomLl = findViewById(R.id.ll_bottom);
        mUnReadRemindView = findViewById(R.id.unread_view_message);
        mUnReadRemindView.setNumber("0");

        // A known file name means an earlier download exists in the app's external files folder
        // "launch_pic", and Glide loads it from there. A null name falls back to the bundled
        // default image.
        String name = FileUtils.getStartImgName();
        LogUtils.e("登录------获取本地启动页--------" + name);
        if (name != null) {
            String path = getExternalFilesDir("launch_pic").getAbsolutePath()
                    + File.separator + name;
            LogUtils.e("登录------使用已下载到本地的启动页--------");
            Glide.with(this).load(path).into(mBacIv);
        } else {
            LogUtils.e("登录------使用包内的默认启动页--------");
            mBacIv.setImageResource(R.drawable.pic_default_start);
        }
        LogUtils.e("网络------当前网络类型--------" + NetworkUtils.getNetworkType());
    }


    /**
     * 说明：从推送界面过来
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A notification tap switches to tab 4. The "num" extra is only logged here; the badge is
        // not set from it.
        super.onNewIntent(intent);
        //推送的值，点击通知跳转
        if (intent.hasExtra("notification")) {
            int num = intent.getIntExtra("num", 0);
            LogUtils.e("设置桌面角标-----进入主页-----未读数--" + num);
            setFragment(4);
        }
    }

    @Override
    public void initData() {
        raduis5dp = Utility.dp2px(this, 5);
        // Needs mWebView, which initFindView has already looked up.
        initWebViewSetting();

        rgtNetReceiver();
        // Order must match title and the factory's positions, because setFragment uses one index
        // for all three.
        mLinearLayoutList = new ArrayList<>();
        mLinearLayoutList.add(mHomeLl);
        mLinearLayoutList.add(mLectureLl);
        mLinearLayoutList.add(mClassLl);
        mLinearLayoutList.add(mMicroVideoLl);
        mLinearLayoutList.add(mMyLl);

        mFragmentFs = new BaseMainFragment[5];
        mFragmentFactory = new MainFragmentFactory();
        mPresenter = new MainPresenterImp(this);

        //启动页
        if (MyConfig.checkPermission(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE)) {
            // showStartImg runs here only when the check passes. When it fails, only
            // onRequestPermissionsResult with this request code calls showStartImg.
            showStartImg();
        }
        // An empty default means no number is stored, and then no crash-report user id is set.
        String phone = SPUtils.getInstance("login").getString("phone_num", "");
        if (!phone.equals("")) {
            LogUtils.e("首页-----------本机手机号为：" + phone);
            //Bugly设置用户Id
            CrashReport.setUserId(this, phone);
        }
    }

    /**
     * 说明：显示新手指引遮罩
     */
    private void showMaskHint2() {
        // The guide layout is inflated with no parent; HintView is given it as the custom guide
        // view.
        final View hintView = getLayoutInflater().inflate(R.layout.main_mask_hint, null, false);
        View hintIv = hintView.findViewById(R.id.hint_img);
        final View conRl = hintView.findViewById(R.id.rl_con);

        //获取对应布局的高度
        hintIv.post(new Runnable() {
            @Override
            public void run() {
                // The post defers this until the image has been laid out, so getHeight returns a
                // real size rather than 0.
                hintIv.measure(0, 0);
                int height = hintIv.getHeight();
                LogUtils.e("动态设置height----------height=" + height);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) conRl.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                //内容距底部再多偏移三分之一高度
                int offset = height / 3;
                // Places the content above the image plus a third more; for example a 90px image
                // gives offset 30 and bottomMargin 120.
                params.bottomMargin = height + offset;
                conRl.setLayoutParams(params);
                LogUtils.e("动态设置height----------height=" + height);
            }
        });

        // The offset and radius read mMyFra's size at this moment, which is why showMyHint calls
        // this only after a 600 ms delay. With a 120px-wide anchor and 8dp = 24px, the radius is
        // 60 − 24 = 36px.
        HintView.Builder.newInstance(this)
                .setTargetView(mMyFra)
                .setCustomGuideView(hintView)

                .setOffset(-Utility.dp2px(this, 5),
                        -(mMyFra.getHeight() + raduis5dp))

                .setDirction(HintView.Direction.LEFT)//方向
                .setShape(HintView.MyShape.CIRCULAR)//显示范围
                .setOutsideShape(HintView.MyShape.CIRCULAR)//外面区域
                .setRadius(mMyFra.getWidth() / 2 - Utility.dp2px(this, 8))
                .setOnclickListener(new HintView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // Clears the guard, so a later showMyHint can show the guide again.
                        isShowing = false;
                    }
                })
                .build()
                .show();
    }

    /**
     * 说明：初始化webView设置
     */
    private void initWebViewSetting() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // IS_ONLINE is read once here; later changes from the network receiver do not reset this
        // cache mode.
        if (MyConfig.IS_ONLINE) {
            LogUtils.e("主页加载H5----当前缓存模式---------LOAD_DEFAULT");
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //断网时使用缓存
            LogUtils.e("主页加载H5----当前缓存模式---------LOAD_CACHE_ONLY");
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);//开启本地DOM存储
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAllowFileAccess(true);
        // File URLs keep file access but cannot read other file URLs or other origins.
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setMediaPlaybackRequiresUserGesture(false);//播放媒体不需要用户手势
        // The page reaches this object under the name "appObject".
        JavaScriptObject object = new JavaScriptObject(handler, "MainActivity");
        mWebView.addJavascriptInterface(object, "appObject");//添加js监听 这样html就能调用客户端
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains("PingFangSC")) {
                    LogUtils.e("主页加载H5-----------onLoadResource--PingFangSC--Url=" + url);
                }
                super.onLoadResource(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both font names are served from the app's assets in place of the network files.
                // "PingFangSC2.ttf" does not contain "PingFangSC.ttf", so the two checks never
                // overlap. When an asset fails to open, the catch falls through to the normal
                // network load at the end.
                if (url != null) {
                    if (url.contains("PingFangSC.ttf")) {
                        //用本地苹方字体替换网络字体
                        LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC--Url=" + url);
                        try {
                            //可以动态替换资源
                            return new WebResourceResponse("application/x-font-ttf", "UTF8",
                                    getAssets().open("fonts/PingFangSC.ttf"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC--IOException:" + e.getMessage());
                        }
                    } else if (url.contains("PingFangSC2.ttf")) {
                        //用本地苹方字体替换网络字体
                        LogUtils.e("H5-----------shouldInterceptRequest-----PingFangSC2--Url=" + url);
                        try {
                            //可以动态替换资源
                            return new WebResourceResponse("application/x-font-ttf", "UTF8",
                                    getAssets().open("fonts/PingFangSC2.ttf"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("H5-----------shouldInterceptRequest--PingFangSC2--IOException:" + e.getMessage());
                        }
                    } else if (BaseMainFragment.isPDFUrl(url)) {
                        //拦截替换PDF资源
                        String filePath = "PDF/" + url.substring(url.indexOf(BaseMainFragment.BASE_ASSERT_RES) + 1);
                        LogUtils.e("主页加载H5-----------shouldInterceptRequest----拦截加载本地资源=" + filePath);
                        try {
                            // The MIME type is "*"; an asset that cannot be opened falls through
                            // to the normal load below.
                            return new WebResourceResponse("*", "UTF-8", getAssets().open(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.e("主页加载H5-----------shouldInterceptRequest----拦截加载本地资源=" + e.getMessage());
                        }

                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                LogUtils.e("主页加载H5-----------onPageStarted----url=" + url);
                // Status-bar colour can only be set from API 21. Video pages get a black bar with
                // light text, other .html pages a transparent bar with dark text, and non-.html
                // URLs leave the bar unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();

                    if (url.contains("videoPlay.html")
                            || url.contains("videoDetails.html")
                            || url.contains("videoDetails2.html")) {
                        // Changes the bar only when its colour differs, so repeated loads of the
                        // same kind of page skip the extra calls.
                        if (window.getStatusBarColor() != Color.BLACK) {
                            window.setStatusBarColor(Color.BLACK);
                            //状态栏字体颜色改变为白色
                            MyConfig.setStatusBarTextColor(window, false);
                        }
                    } else {
                        if (url.contains(".html")) {
                            if (window.getStatusBarColor() != Color.TRANSPARENT) {
                                //状态栏颜色改变
                                window.setStatusBarColor(Color.TRANSPARENT);
                                //状态栏字体颜色改变为黑色
                                MyConfig.setStatusBarTextColor(window, true);
                            }
                        }
                    }
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.e("主页加载H5-----------onPageFinished----url=" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //全站相同链接处理，其他网站用浏览器打开
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (!Uri.parse(MyConfig.BASE_URL).getHost().equals(Uri.parse(url).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    BaseMainFragment.loadUrl(view, url);
                    return false;
                }
                return true;
            }

            /**
             * ssl 证书报错处理
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels the request, so the page is never shown over a failed
                // certificate check.
                sslErrorHandler.cancel();
            }
        });

        //开启插件
        settings.setPluginState(WebSettings.PluginState.ON);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //支持viewport属性，html页面的宽度是否能够随父窗口的变化而变化
        settings.setUseWideViewPort(true);
        //隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //禁用缩放
        settings.setSupportZoom(false);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        //软键盘监听
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Stored for getSoftKeyBoardHeight; hiding the keyboard leaves the last height in
                // place.
                mSoftKeyBoardHeight = height;
                LogUtils.e("获取当前键盘高度---------键盘弹出-----------" + height);

            }

            @Override
            public void keyBoardHide(int height) {

            }
        });

        // Skipping builds the tabs at once, unlike the countdown, which only hides the splash and
        // leaves the tabs to the login chain.
        mSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultFragment();
                handler.removeMessages(MyConfig.START_SKIP_CODE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mMainRootRl.setVisibility(View.VISIBLE);
                mStartBacRl.setVisibility(View.GONE);
            }
        });
        // First tick at no delay; each later tick re-posts itself after 1 s from handleMessage.
        handler.sendEmptyMessageDelayed(MyConfig.START_SKIP_CODE, 0);

        //布局变化时隐藏含有“QQ浏览器”文字的视图
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass of the window and hides only the first view whose text
                // contains that label.
                ArrayList<View> allChildViews = new ArrayList<>();
                getWindow().getDecorView().findViewsWithText(allChildViews, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (allChildViews.size() > 0) {
                    allChildViews.get(0).setVisibility(View.GONE);
                }
            }
        });

    }

    @SuppressLint("MissingPermission")
    private void showStartImg() {
        // Device info is saved once; later calls skip it while DEVICE_CODE holds a value.
        if (MyConfig.DEVICE_CODE == null || MyConfig.DEVICE_CODE.equals("")) {
            LogUtils.e("登录-------获取设备信息------");
            MyConfig.saveDeviceInfo(this);
        }

        //华为设备并且没有token的机型就调用推送，其他机型走正常登录
        if (MyConfig.DEVICE_TYPE == 2) {
            //华为提取token然后进行登录
            LogUtils.e("登录--华为推送---------本地token=" + MyConfig.DEVICE_TOKEN);
            // Only device type 2 needs a push token before login. With no stored token, login
            // starts from getToken's callbacks instead of here.
            if (MyConfig.DEVICE_TOKEN == null || MyConfig.DEVICE_TOKEN.equals("")) {
                LogUtils.e("登录--华为推送----------去获取token");
                getToken();
            } else {
                login();
            }

        } else {
            LogUtils.e("登录------正常登录--------");
            login();
        }
    }

    // 申请获取push token
    public void getToken() {
        //定义一个IntentFilter，用于接收动态注册的Push消息广播
        IntentFilter intentFilter = new IntentFilter();
        // Both the background thread below and this receiver call login when a token arrives, so
        // login can run from either path.
        intentFilter.addAction(ACTION_UPDATEUI);

        //创建广播接收器
        broadcastReceiver = new UpdateUIBroadcastReceiver();

        //动态注册Push消息广播
        registerReceiver(broadcastReceiver, intentFilter);
        // Fetching the token may block, so it runs off the UI thread, and login is posted back
        // with runOnUiThread because it touches views.
        new Thread() {
            @Override
            public void run() {
                HmsInstanceId instance = HmsInstanceId.getInstance(MainActivity.this);
                try {
                    String appId = "YOUR_HMS_APP_ID";
                    String tokenScope = "HCM";
                    String token = instance.getToken(appId, tokenScope);
                    LogUtils.e("华为推送-----------获取Token：" + token);
                    // An empty token neither stores nor logs in from this thread; only the
                    // broadcast receiver can continue the flow then.
                    if (!TextUtils.isEmpty(token)) {
                        MyConfig.DEVICE_TOKEN = token;
                        LogUtils.e("华为推送-------新版----MyConfig.DEVICE_TOKEN：" + MyConfig.DEVICE_TOKEN);
                        LogUtils.e("华为推送-------新版----device_token：" + token);
                        // Saved under "device_token" in the "login" preferences so later starts
                        // find it there.
                        SPUtils.getInstance("login").put("device_token", token, true);
                        runOnUiThread(MainActivity.this::login);
                    }
                } catch (Exception e) {
                    // Any failure still logs in, so a missing token never leaves the user stuck on
                    // the splash.
                    LogUtils.e("华为推送-----------getToken失败：" + e.getMessage());
                    //失败去登录
                    runOnUiThread(MainActivity.this::login);
                }
            }
        }.start();
    }


    /**
     * 说明：清除WebView缓存
     */
    public void clearWebViewCache() {
        LogUtils.e("H5--------clearWebViewCache--------清除缓存");
        // Fragments not yet created are skipped; each created one clears its own cache through its
        // handler.
        for (BaseMainFragment baseMainFragment : mFragmentFs) {
            if (baseMainFragment!=null) {
                LogUtils.e("H5----------------清除缓存" + baseMainFragment.getTag());
                baseMainFragment.getHandler().sendEmptyMessage(BaseMainFragment.CLEAR_WEBVIEW_CACHE);
            }
        }

    }


    /**
     * 说明：设置消息数
     *
     * @param num 未读消息数
     */
    public void setUnReadNum(String num) {
        // num must be a decimal integer string, because parseInt below throws on anything else,
        // including null.
        if (mUnReadRemindView != null) {
            LogUtils.e("加载H5-----MainActivity设置角标----未读数------" + num);
            mUnReadRemindView.setNumber(num);
        }
        //设置桌面角标
        BadgeUtil.setBadgeCount(this, Integer.parseInt(num), R.drawable.pic_app_logo);

    }

    /**
     * 说明：显示返回按钮
     */
    public void showBackImg() {
        LogUtils.e("加载H5-----讲义显示返回按钮--showBackImg----" + mBacPDFIv.getVisibility());
        // Visibility is logged before and after the change.
        mBacPDFIv.setVisibility(View.VISIBLE);
        LogUtils.e("加载H5-----讲义显示返回按钮--showBackImg----" + mBacPDFIv.getVisibility());
        // The listener acts on the tab visible at click time; if that tab's fragment is null, the
        // button stays visible.
        mBacPDFIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentFs[mOldPosition] != null) {
                    mFragmentFs[mOldPosition].getWebView().goBack();
                    mBacPDFIv.setVisibility(View.GONE);
                }
            }
        });
    }

    public ImageView getmBacPDFIv() {
        return mBacPDFIv;
    }

    /**
     * 说明：主页我的头像显示新手指引
     */
    public void showMyHint() {
        LogUtils.e("加载H5-----显示新手指引------");
        // The 600 ms delay gives mMyFra time to be laid out before showMaskHint2 reads its size.
        // isShowing drops repeat calls until the guide is tapped.
        mMyFra.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowing) {
                    isShowing = true;
                    LogUtils.e("加载H5-----显示新手指引------run");
                    showMaskHint2();
                }
            }
        }, 600);
    }

    /*推送通知打开H5页面*/
    public void fromPush(String remindId, String msgUrl) {
        // The page URL is BASE_URL plus "/" plus msgUrl; for example msgUrl "a/b.html" loads
        // BASE_URL/a/b.html. remindId is only passed in here.
        mWebView.setVisibility(View.VISIBLE);
        mMainRootRl.setVisibility(View.GONE);
        String url = MyConfig.BASE_URL + "/" + msgUrl;
        LogUtils.e("华为推送----加载H5----mWebView显示----mMainRootRl主页隐藏--url=" + url);
        mWebView.loadUrl(url);

    }

    public void hindWebView() {
        LogUtils.e("华为推送----加载H5----推送返回---");
        // Acts only while the push page is visible, so extra HIND_PUSH_WEBVIEW messages change
        // nothing.
        if (mWebView.getVisibility() == View.VISIBLE) {
            LogUtils.e("华为推送----加载H5----推送返回---隐藏");
            mWebView.setVisibility(View.GONE);
            mMainRootRl.setVisibility(View.VISIBLE);
        }

    }

    public void login() {
        Intent loginIntent = getIntent();
        // Coming from the login page with isLogin true skips every session check. Removing the
        // extra makes later login calls, such as one from the token broadcast, fall through to the
        // stored status.
        if (loginIntent.hasExtra("isLogin")) {
            boolean isLogin = loginIntent.getBooleanExtra("isLogin", false);
            LogUtils.e("登录--------------从登录页过来的isLogin=" + isLogin);
            if (isLogin) {
                //获取启动页
                mPresenter.getStartupImg();
                setDefaultFragment();
                //清除数据
                loginIntent.removeExtra("isLogin");
                return;
            }
        }
        LogUtils.e("登录------------------DEVICE_TOKEN=" + MyConfig.DEVICE_TOKEN);
        SPUtils sp = SPUtils.getInstance("login");
        // Status 0 goes to the login page and 1 checks the session; the switch has no default, so
        // any other value leaves the splash as it is, with no tabs.
        int status = sp.getInt("register_status", 0);
        LogUtils.e("登录-------------------status=" + status);
        switch (status) {
            case 0:
                toLogin();
                break;
            case 1:
                //0当天第一次1当天再次使用
                String sDate = MyDateFormat.getDateFormat().format(new Date());
                int times = sp.getInt(sDate, 0);
                if (times == 0) {//首次进入时
                    //检测是否在线
                    mPresenter.usercheckonline();
                } else {//非首次进入时
                    // A negative net type means no network: a toast is shown and the tabs load
                    // from cache without refreshing the token.
                    if (MyConfig.getNetType() < 0) {//无网
                        LogUtils.e("登录---启动页--------------无网--status=" + status);
                        MyConfig.makeToast(getResources().getString(R.string.no_net));
                        setDefaultFragment();
                    } else {//有网正常去走刷新token
                        refreshTokenLogin();
                    }
                }

                break;
        }

    }

    private void refreshTokenLogin() {
        // 拿本地token去获取新的userToken
        SPUtils sp = SPUtils.getInstance("login");
        String refreshToken = sp.getString("refreshToken");
        LogUtils.e("登录---启动页----------------refreshToken=" + !TextUtils.isEmpty(refreshToken));
        // A null or empty refresh token cannot renew the session, so the user is sent to the login
        // page.
        if (refreshToken != null && !refreshToken.equals("")) {
            mPresenter.loginByRefreshToken(refreshToken);
        } else {
            //跳转登录页
            toLogin();
        }
    }

    private void toLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        // Finishing removes this screen, so Back from the login page does not return to it.
        finish();
    }

    @Override
    public void userCheckOnlineFailed() {
        LogUtils.e("登录----------登录已经失效--------refreshTokenLogin");
        // A session found invalid online is given one more chance through the stored refresh
        // token.
        refreshTokenLogin();
    }

    @Override
    public void refreshTokenLoginSuccess(boolean isSuccess, String msg) {
        // On success, the push extras open the push page over the tabs, and the tabs still load
        // below. With isReLogin true, only the cookies of existing fragments are updated and it
        // returns without rebuilding tabs or fetching the splash.
        if (isSuccess) {
            //推送通知跳转H5界面
            if (this.getIntent().hasExtra("remind_id")) {
                String remind_id = this.getIntent().getStringExtra("remind_id");
                String msg_url = this.getIntent().getStringExtra("msg_url");
                LogUtils.e("华为推送-------从推动点击后登录成功--remind_id=" + remind_id);
                LogUtils.e("华为推送-------从推动点击后登录成功--msg_url=" + msg_url);
                fromPush(remind_id, msg_url);
            }
            //登录失效后重新登录成功
            if (this.getIntent().hasExtra("isReLogin")) {
                boolean isReLogin = this.getIntent().getBooleanExtra("isReLogin", false);
                LogUtils.e("华为推送-------登录失效后重新登录成功--isReLogin=" + isReLogin);
                if (isReLogin) {
                    //更新Cookie信息
                    for (final BaseMainFragment fragment : mFragmentFs) {
                        if (fragment != null) {
                            BaseMainFragment.setCookie(fragment.getUrl(), this);
                        }
                    }
                    return;
                }

            }
            //获取启动页
            mPresenter.getStartupImg();
            setDefaultFragment();
        } else {
            // A new dialog is opened only if none exists or the last one is hidden, so repeated
            // failures do not stack dialogs.
            if ((mLoginFailedDialogFragment == null)
                    || (mLoginFailedDialogFragment != null
                    && mLoginFailedDialogFragment.isHidden())) {
                loginFailedDialog(msg);
            }

        }
    }

    /**
     * 说明：登录失效
     */
    public void loginFailedDialog(String msg) {
        LogUtils.e("H5------------- 登录失效弹出框---------：" + msg);
        mLoginFailedDialogFragment = new LoginFailedDialogFragment();
        // executePendingTransactions below runs the show at once, so the dialog exists before its
        // cancel listener is attached.
        mLoginFailedDialogFragment.show(getSupportFragmentManager(), "login_failed_dialogFragment");
        Bundle bundle = new Bundle();
        bundle.putString("err_msg", msg);
        mLoginFailedDialogFragment.setArguments(bundle);
        getSupportFragmentManager().executePendingTransactions();
        mLoginFailedDialogFragment.setCancelable(false);
        mLoginFailedDialogFragment.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void cancel() {
                //跳转到登录界面
                LogUtils.e("H5-------------弹出框消失---------转登录页");
                SPUtils sp = SPUtils.getInstance("login");
                // Removing the refresh token makes the next refreshTokenLogin go straight to the
                // login page.
                sp.remove("refreshToken");
                mLoginFailedDialogFragment.dismiss();
                toLogin();
            }
        });

    }

    /**
     * 说明：设置默认fragment 首页
     */
    private void setDefaultFragment() {
        LogUtils.e("登录------登录成功----开始加载Home_Fragment");
        // Trace from mOldPosition 0 with no fragments: 1 is created and nothing is hidden, then 2
        // hides 1, 3 hides 2, 4 hides 3, and 0 is created and hides 4. Tab 0 ends up visible and
        // every tab exists.
        setFragment(1);
        setFragment(2);
        setFragment(3);
        setFragment(4);
        //首页放在最后加载
        setFragment(0);
        // Listeners are reattached on each call. A tap first tells that tab's fragment
        // SWITCH_NAVIGATION and then switches to it. Tapping the current tab only sends the
        // message, because setFragment returns early for it.
        for (int i = 0; i < mLinearLayoutList.size(); i++) {
            final int index = i;
            mLinearLayoutList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentFs[index] != null) {
                        //全部置顶
                        mFragmentFs[index].getHandler().sendEmptyMessage(BaseMainFragment.SWITCH_NAVIGATION);
                    }
                    setFragment(index);
                }
            });
        }
    }

    /**
     * 说明：切换fragment
     *
     * @param position
     */
    private void setFragment(int position) {
        // Returning for the current index stops it from hiding itself and keeps the selection
        // state unchanged.
        if (mOldPosition == position) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFragmentFs[position] == null) {
            // Fragments are created lazily and added once with their title tag; after that they
            // are only shown and hidden, never re-added.
            mFragmentFs[position] = mFragmentFactory.createMainFragment(position);
            transaction.add(R.id.fl_main, mFragmentFs[position], title[position]);
        }
        transaction.show(mFragmentFs[position]);
        if (mFragmentFs[mOldPosition] != null) {
            transaction.hide(mFragmentFs[mOldPosition]);
        }
        //这儿调用的是commit，而不是commitAllowingStateLoss
        transaction.commit();
        mLinearLayoutList.get(mOldPosition).setSelected(false);
        mLinearLayoutList.get(position).setSelected(true);
        mOldPosition = position;
    }

    /*拍摄返回*/
    public void noticeReleaseSuccess(int state) {
        // The state is boxed into msg.obj and reaches only the visible tab; a null fragment there
        // drops the result.
        if (mFragmentFs[mOldPosition] != null) {
            Message msg = new Message();
            LogUtils.e("拍摄返回---------------takeVideoFinish------页面--mOldPosition=" + mOldPosition);
            msg.obj = state;
            msg.what = BaseMainFragment.TAKE_VIDEO_RESULT_CODE;
            mFragmentFs[mOldPosition].getHandler().sendMessage(msg);
        }
    }

    /**
     * 说明：注册网络
     */
    private void rgtNetReceiver() {
        mBroadcastReceiver = new NetWorkBroadcastReceiver();
        // CONNECTIVITY_ACTION delivers a broadcast on every connectivity change while the receiver
        // is registered.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Wi-Fi down with mobile up, or Wi-Fi up, means online; both down means offline. Other
     * combinations with null info leave IS_ONLINE unchanged. Reloading happens only on a change
     * from offline to online: the first Wi-Fi broadcast reloads and sets the flag, and later ones
     * skip the reload.
     */
    class NetWorkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("网络------当前网络类型--------" + NetworkUtils.getNetworkType());
            //获得网络连接服务
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            //仅移动网络连接
            if (wifi != null && mobile != null
                    && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED == mobile) {
                if (!MyConfig.IS_ONLINE){
                    reloadWebView();
                    LogUtils.e("WebView网页-----------网络监测-----------------移动网络连接成功");
                }
                //移动网络连接成功
                MyConfig.IS_ONLINE = true;
            } else if (wifi != null && mobile != null
                    && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED != mobile) {
                //手机没有任何的网络
                LogUtils.e("WebView网页-----------网络监测-----------------手机没有任何的网络");
                MyConfig.IS_ONLINE = false;
            } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
                //wifi连接成功
                if (!MyConfig.IS_ONLINE) {
                    LogUtils.e("WebView网页-----------网络监测-----------------无线网络连接成功");
                    reloadWebView();
                }
                MyConfig.IS_ONLINE = true;
            }
            // Runs on every broadcast, so the panels follow IS_ONLINE even when no branch above
            // matched.
            mNoNetRl.setVisibility(MyConfig.IS_ONLINE ? View.GONE : View.VISIBLE);
            mFrameLayout.setVisibility(MyConfig.IS_ONLINE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 说明：重新加载WebView
     */
    private void reloadWebView() {
        for (BaseMainFragment mFragmentF : mFragmentFs) {
            //加载对应的数据。数据重置，重新开始网络请求
            if (mFragmentF != null) {
                // initData on a created fragment starts its requests again; uncreated tabs are
                // skipped.
                mFragmentF.initData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //推送页面显示时，先处理其回退
        if (mWebView.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    LogUtils.e("华为推送----加载H5-----webViwe返回最顶隐藏------显示主页");
                    mWebView.setVisibility(View.GONE);
                    mMainRootRl.setVisibility(View.VISIBLE);
                }

                return true;
            }
        }

        // Keys go to the visible tab's fragment; with no fragment yet, returning true consumes the
        // key, so Back does nothing.
        if (mFragmentFs[mOldPosition] != null) {
            return mFragmentFs[mOldPosition].onKeyDown(keyCode);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("主页-----------------onDestroy---");
        // Each receiver is unregistered only if it was registered, because the token receiver
        // exists only after getToken.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

    }

    /*设置底部导航栏*/
    public void setBottomVisibility(boolean isVisibility) {
        mBottomLl.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void getStartImgList(StartImgBean.BestPic bestPic, String msg) {
        // A null bestPic downloads nothing. A download starts when there is no local name or the
        // URL does not contain it; for example local "a.png" and URL "pic/b.png" trigger one.
        if (bestPic != null) {
            String path = null;
            String name = FileUtils.getStartImgName();
            LogUtils.e("主页-------获取启动页--------获取本地已存在的启动页图片文件名：" + name);
            String img_url = bestPic.getPicUrl();
            if (name == null || (name != null && !img_url.contains(name))) {
                path = MyConfig.BASE_URL + File.separator + img_url;
                LogUtils.e("主页-------获取启动页--------本地已存在的启动页图片文件名与请求获取的不一致,下载最新的图片");
                //下载图片，本地启动页文件可能第一次为空需要下载
                mPresenter.downloadImg(path, name);
            }
        }
    }

    @Override
    public void downloadFinish() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        //网络已恢复时隐藏无网提示
        if (mNoNetRl.getVisibility() == View.VISIBLE && MyConfig.getNetType() > 0) {
            MyConfig.IS_ONLINE = true;
            mNoNetRl.setVisibility(MyConfig.IS_ONLINE ? View.GONE : View.VISIBLE);
            mFrameLayout.setVisibility(MyConfig.IS_ONLINE ? View.VISIBLE : View.GONE);
        }
    }

    public int getSoftKeyBoardHeight() {
        return mSoftKeyBoardHeight;
    }

    /**
     * 说明：华为推送广播
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing, in which case null is stored as the token; login runs on
            // every such broadcast.
            String device_token = intent.getStringExtra("device_token");
            MyConfig.DEVICE_TOKEN = device_token;
            LogUtils.e("华为推送-------广播接收器----device_token：" + device_token);
            SPUtils.getInstance("login").put("device_token", device_token, true);
            //华为提取token然后进行登录
            login();
        }
    }
}
