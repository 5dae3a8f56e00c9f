/*
 * Runs the splash screen that decides where the app goes after launch. initData asks for storage
 * and phone-state permissions; once they are settled, either at once or through
 * onRequestPermissionsResult, showStartImg fixes MyConfig.DEVICE_CODE, shows the cached launch
 * picture and calls readStartPic. That method reads the "login" preferences and then opens
 * LoginActivity, has StartPresenter check the session or log in by refresh token, or goes straight
 * to MainActivity when offline. The presenter answers through userCheckOnlineFailed and
 * refreshTokenLoginSuccess, which end on MainActivity or LoginActivity. A handler countdown and a
 * double back press can also end the screen.
 */
package com.jaltelor.xf.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.start.presenter.StartPresenter;
import com.jaltelor.xf.start.presenter.StartPresenterImp;
import com.jaltelor.xf.start.view.StartView;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;

import java.io.File;
import java.util.Date;

public class StartActivity extends BaseActivity implements StartView {

    private TextView mSkipTv;
    private ImageView mBacIv;
    /**
     * Seconds left for the START_SKIP_CODE countdown. Each tick subtracts one and reschedules itself
     * after 1000 ms, so the first tick shows "跳过 (7)" and MainActivity opens on the eighth.
     */
    private int count = 8;
    private StartPresenter mPresenter;
    /**
     * Result of the last refresh-token login; it is written and read only in
     * refreshTokenLoginSuccess.
     */
    private boolean isCanFinish;


    //子类实现onRequestPermissionsResult方法，在此方法中处理权限请求结果
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isAllPermit returns 0 only when every permission was granted. The request code must match
        // the one passed in initData. A denial asks for the same two permissions again, unless the
        // user chose not to be asked again: then the screen moves on without them.
        if (MyConfig.isAllPermit(permissions, grantResults) == 0) {// 允许了全部权限
            // Only the READ_EXTERNAL_STORAGE request code leads on; a full grant under any other
            // code does nothing here.
            switch (requestCode) {
                case MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE:
                    showStartImg();
                    break;
            }
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            showStartImg();
        } else {
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            }, MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE);
        }
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_start);
    }

    /**
     * 查找控件
     */
    @Override
    protected void initFindView() {
        mSkipTv = findViewById(R.id.btn_skip);
        mBacIv = findViewById(R.id.iv_bac_start);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        mSkipTv.setVisibility(View.GONE);
        mPresenter = new StartPresenterImp(this);
        // When check is false, not every permission is granted yet, and the flow resumes in
        // onRequestPermissionsResult under the same request code; otherwise showStartImg runs at
        // once.
        boolean check = MyConfig.checkPermission(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        }, MyConfig.PERMISSION_READ_EXTERNAL_STORAGE_CODE);
        if (check) {
            showStartImg();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                LogUtils.e("登录----------MainActivity");
                // Dropping START_SKIP_CODE keeps a pending countdown tick from opening MainActivity
                // after this screen has finished.
                handler.removeMessages(MyConfig.START_SKIP_CODE);
                finish();
            }
        });
    }

    /**
     * getDeviceId is called only below Android 10 with READ_PHONE_STATE granted.
     */
    @SuppressLint("MissingPermission")
    private void showStartImg() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // From Android 10, getDeviceId is unavailable to ordinary apps, so a generated ID is used
        // instead, as it is when READ_PHONE_STATE was refused. DEVICE_CODE is set before
        // readStartPic starts any login request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !MyConfig.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            MyConfig.DEVICE_CODE = MyConfig.getUniqueID(this);
            LogUtils.e("登录----------------DEVICE_CODE=" + MyConfig.DEVICE_CODE);
        } else {
            MyConfig.DEVICE_CODE = tm.getDeviceId();
            LogUtils.e("登录----------------DEVICE_CODE=" + MyConfig.DEVICE_CODE);
        }
        // The launch picture is read from the app's own external files folder "launch_pic", under
        // the name FileUtils.getStartImgName gives; Glide loads it from that path into the
        // background view.
        String localPic = getExternalFilesDir("launch_pic") + File.separator + FileUtils.getStartImgName();
        LogUtils.e("获取新启动页---------------" + localPic);
        if (localPic != null) {
            Glide.with(this).load(localPic).into(mBacIv);
        }
        // Routing starts only after the picture is set, so it shows while the login requests are
        // pending.
        readStartPic();
    }

    /**
     * 读取启动页信息，展示图片,并登录
     */
    private void readStartPic() {
        // Both keys live in the "login" preferences; register_status defaults to 0, which sends
        // the user to LoginActivity.
        SPUtils spUtils = SPUtils.getInstance("login");
        int status = spUtils.getInt("register_status", 0);
        LogUtils.e("登录---启动页----------------status=" + status);
        if (status == 0) {
            toLogin();
            finish();
        } else if (status == 1) {
            // The key is today's date as MyDateFormat formats it. A 0, which is also the default
            // when the key is absent, means no count is stored for today, so the session is
            // checked online first; a nonzero count skips that check.
            String strDate = MyDateFormat.getDateFormat().format(new Date());
            int isLogin = spUtils.getInt(strDate, 0);
            if (isLogin == 0) {
                mPresenter.usercheckonline();
            } else if (MyConfig.getNetType() < 0) {
                LogUtils.e("登录---启动页----------------status=" + status);
                MyConfig.makeToast(getResources().getString(R.string.no_net));
                startActivity(new Intent(this, MainActivity.class));
                LogUtils.e("登录----------MainActivity");
                finish();
            } else {
                refreshTokenLogin();
            }
        }
    }

    /**
     * RefreshToken登录
     */
    private void refreshTokenLogin() {
        SPUtils spUtils = SPUtils.getInstance("login");
        String refreshToken = spUtils.getString("refreshToken");
        // A null or empty token can't be sent, so the user goes to the login screen instead; the
        // log masks any real token as ***.
        boolean hasToken = refreshToken != null && !"".equals(refreshToken);
        LogUtils.e("登录---启动页----------------refreshToken=" + (hasToken ? "***" : ""));
        if (hasToken) {
            mPresenter.loginByRefreshToken(refreshToken);
        } else {
            toLogin();
        }
    }

    /**
     * 跳转到登录页面
     */
    private void toLogin() {
        startActivity(new Intent(StartActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public void userCheckOnlineFailed() {
        // Reached when the online check errors or answers anything but "true", so the stored
        // refresh token is tried next.
        LogUtils.e("登录----------登录已经失效--------refreshTokenLogin");
        refreshTokenLogin();
    }

    @Override
    public void refreshTokenLoginSuccess(boolean isRefreshSuccess, String msg) {
        isCanFinish = isRefreshSuccess;
        // Only a true result opens MainActivity; on false the presenter's message, such as "登录失败"
        // or the server's ErrorMsg, is toasted before LoginActivity opens.
        if (isCanFinish) {
            startActivity(new Intent(this, MainActivity.class));
            LogUtils.e("登录----------MainActivity");
            finish();
        } else {
            MyConfig.makeToast(msg);
            toLogin();
        }
    }

    //处理定时跳转到主界面的页面
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only START_SKIP_CODE messages count down. Each tick either schedules one more a
            // second later or, once count reaches zero, opens MainActivity and clears any queued
            // tick.
            if (msg.what == MyConfig.START_SKIP_CODE) {
                count--;
                if (count == 0) {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    LogUtils.e("登录----------MainActivity");
                    startActivity(intent);
                    handler.removeMessages(MyConfig.START_SKIP_CODE);
                    finish();
                } else {
                    mSkipTv.setText("跳过 (" + count + ")");
                    handler.sendEmptyMessageDelayed(MyConfig.START_SKIP_CODE, 1000);
                }
            }
        }
    };
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 puts the first press
     * far outside the two-second window.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long secondTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms exits. For example, presses at 10000 and 11500 ms
            // differ by 1500, so the screen finishes and the countdown stops; a press at 12500
            // instead leaves a 2500 gap, shows the toast again and restarts the window.
            if (secondTime - firstTime < 2000) {
                handler.removeMessages(MyConfig.START_SKIP_CODE);
                finish();
            } else {
                MyConfig.makeToast("再按一次返回键退出");
                firstTime = System.currentTimeMillis();
            }
            // The back key is consumed in both cases, so the default back handling never runs
            // here; other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
