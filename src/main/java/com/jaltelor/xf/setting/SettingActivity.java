/*
 * Settings screen that shows the saved phone number and the cache size, and lets the user change
 * the phone number, pick a default resolution, clear caches and log out. Network work goes through
 * SettingPresenterImp, which answers through loginOutSuccess and setDefaultSuccess. Each action
 * disables its row or button until that answer, a dialog cancel or the cache handler turns it back
 * on. Cache clearing runs on a worker thread and reports back through a delayed Handler message
 * that measures the cache again. The "login" preference store supplies the phone number and is
 * emptied, apart from that number, on logout.
 */
package com.jaltelor.xf.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.setting.presenter.SettingPresenter;
import com.jaltelor.xf.setting.presenter.SettingPresenterImp;
import com.jaltelor.xf.setting.view.SettingView;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.base.BaseDialogFragment;
import com.jaltelor.xf.util.dialog.ChooseDefaultResolutionFragment;
import com.jaltelor.xf.util.dialog.MakeSureDialogFragment;
import com.jaltelor.xf.util.interfaces.ClickSure;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.CacheDataManager;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;

public class SettingActivity extends BaseActivity implements SettingView {
    private RelativeLayout mPhoneRl;
    private RelativeLayout mChooseResolutionRl;
    private RelativeLayout mClearCacheRl;
    private TextView mResolutionTv;
    private TextView mPhoneNumTv;
    private TextView mCacheTv;
    private ImageView mCancelIv;
    private TextView mLoginOutTv;
    /**
     * Created in initData with this activity as the view that receives its results.
     */
    private SettingPresenter mPresenter;
    private ChooseDefaultResolutionFragment mChooseFragment;
    /**
     * Kept so loginOutSuccess can dismiss the confirm dialog once the logout request finishes; it
     * is replaced on each confirmLoginOutDialog call.
     */
    private MakeSureDialogFragment makeSureDialogFragment;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_seting);
    }

    @Override
    protected void initFindView() {
        mPhoneRl = findViewById(R.id.rl_phone);
        mChooseResolutionRl = findViewById(R.id.rl_choose);
        mClearCacheRl = findViewById(R.id.rl_cache);
        mResolutionTv = findViewById(R.id.tv_resolution);
        mPhoneNumTv = findViewById(R.id.tv_phone_num);
        mCacheTv = findViewById(R.id.tv_cache);
        mCancelIv = findViewById(R.id.iv_cancel);
        mLoginOutTv = findViewById(R.id.tv_login_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // This is the request code passed when ChangePhoneActivity is started; only an OK result
            // reloads the number from the "login" store.
            if (requestCode == MyConfig.RESULT_CODE_CHANGE_PHONE_NUM) {
                //修改了手机号
                SPUtils mySPUtils = SPUtils.getInstance("login");
                mPhoneNumTv.setText(mySPUtils.getString("phone_num"));
            }
        }
    }

    @Override
    public void initData() {
        mPresenter = new SettingPresenterImp(this);
        //.显示手机号
        SPUtils mySPUtils = SPUtils.getInstance("login");
        mPhoneNumTv.setText(mySPUtils.getString("phone_num"));

        //.缓存
        try {
            // Sizes reported in Byte units are shown as 0KB, so anything under a kilobyte counts
            // as empty; the clear-cache click compares the label to exactly "0KB" to decide
            // whether there is work to do.
            String catchSize = CacheDataManager.getTotalCacheSize(this);
            if (catchSize.contains("Byte")) {
                catchSize = "0KB";
            }
            mCacheTv.setText(catchSize);
        } catch (Exception e) {
            // If measuring fails the label also reads 0KB, so a later clear-cache tap reports that
            // there is nothing to clear.
            mCacheTv.setText("0KB");
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        //返回
        mCancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //更换手机号
        mPhoneRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same request code is checked in onActivityResult to refresh the shown
                // number.
                startActivityForResult(new Intent(SettingActivity.this, ChangePhoneActivity.class), MyConfig.RESULT_CODE_CHANGE_PHONE_NUM);
            }
        });

        //选择默认清晰度
        mChooseResolutionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出选择清晰度的Fragment
                showChooseFragment();
            }
        });

        //清除缓存
        mClearCacheRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除h5的网页缓存
                MainActivity mainActivity = ActivityCollector.getActivity(MainActivity.class);
                if (mainActivity != null) {
                    LogUtils.e("H5--------onClick--------清除缓存");
                    mainActivity.clearWebViewCache();
                }

                //清除其他缓存
                if (!mCacheTv.getText().toString().equals("0KB")) {
                    // Disabled to block repeat taps; only the handler's message-0 branch turns the
                    // row back on.
                    mClearCacheRl.setEnabled(false);
                    new Thread(new ClearCache()).start();
                } else {
                    MyConfig.makeToast("无需清理");
                }
            }
        });

        //退出账号
        mLoginOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLoginOutDialog();

            }
        });
    }

    //退出时的确认弹窗
    public void confirmLoginOutDialog() {
        makeSureDialogFragment = new MakeSureDialogFragment();
        makeSureDialogFragment.show(getSupportFragmentManager(), "dialogFragment");

        Bundle bundle = new Bundle();
        bundle.putString("content", "是否确定退出该账号");
        makeSureDialogFragment.setArguments(bundle);

        /**
         * 立即执行挂起等待的事务，使Bundle参数生效
         * 调用dialog中getArguments方法时才会有效
         */
        getSupportFragmentManager().executePendingTransactions();
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // cancel listener or through loginOutSuccess.
        makeSureDialogFragment.setCancelable(false);

        //点击确定监听
        makeSureDialogFragment.setClickSureListener(new ClickSure() {
            @Override
            public void clickSure() {
                // The button stays disabled and the dialog stays open until the presenter calls
                // loginOutSuccess.
                mLoginOutTv.setEnabled(false);
                mPresenter.loginOut();
            }
        });

        makeSureDialogFragment.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void cancel() {
                makeSureDialogFragment.dismiss();
            }
        });
    }

    //开启分辨率切换fragment
    private void showChooseFragment() {
        // Disabled while the chooser is open; setDefaultSuccess or the chooser's cancel listener
        // turns it back on.
        mChooseResolutionRl.setEnabled(false);
        mChooseFragment = new ChooseDefaultResolutionFragment();
        mChooseFragment.show(getSupportFragmentManager(), "choose_fragment");

        getSupportFragmentManager().executePendingTransactions();
        mChooseFragment.setCancelable(false);

        mChooseFragment.setOnChooseClickListener(new ChooseDefaultResolutionFragment.OnChooseClickListener() {
            @Override
            public void switchClick(int type, String resolution) {
                //设置切换的清晰度
                mPresenter.setDefaultArticulation(resolution);
            }
        });
        mChooseFragment.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void cancel() {
                //如果不设置默认清晰度，则需要设置可点击
                mChooseResolutionRl.setEnabled(true);
            }
        });
    }

    //------------------setting view

    @Override
    public void loginOutSuccess(boolean isSuccess) {
        mLoginOutTv.setEnabled(true);
        if (makeSureDialogFragment != null) {
            makeSureDialogFragment.dismiss();
        }

        if (isSuccess) {
            // Cookies are cleared both in memory and in the "my_cookie" store, together with the
            // shared request headers, so later requests carry none of this session's data.
            OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
            OkGo.getInstance().getCommonHeaders().clear();
            SPUtils.getInstance("my_cookie").clear(true);

            // The whole login store is cleared except phone_num, which is read first and written
            // back so the number is still stored after logout.
            SPUtils mySPUtils = SPUtils.getInstance("login");
            String phoneNum = mySPUtils.getString("phone_num");
            mySPUtils.clear(true);
            mySPUtils.put("phone_num", phoneNum, true);

            //跳转到登录页面
            startActivity(new Intent(SettingActivity.this, LoginActivity.class));

            // Finishes every activity except LoginActivity, this one included, so back navigation
            // cannot return into the logged-out screens.
            ActivityUtils.finishOtherActivities(LoginActivity.class);
        } else {
            MyConfig.makeToast("请求出错，退出失败！");
        }
    }

    @Override
    public void setDefaultSuccess(boolean isSuccess, String resolution) {
        // On failure the resolution argument holds the presenter's error text, so it is shown as a
        // toast and not written to the label.
        mChooseResolutionRl.setEnabled(true);
        if (isSuccess) {
            //设置切换的清晰度
            mResolutionTv.setText(resolution);
        } else {
            MyConfig.makeToast(resolution);
        }
    }

    //清理缓存
    class ClearCache implements Runnable {

        @Override
        public void run() {
            try {
                LogUtils.e("缓存--------------清理缓存");
                CacheDataManager.clearAllCache(SettingActivity.this);
                // Message 0 is posted after 3000 ms, and the handler then measures the cache again
                // and re-enables the row; if clearing throws, no message is sent.
                handler.sendMessageDelayed(handler.obtainMessage(0), 3000);
            } catch (Exception e) {
                MyConfig.makeToast(getString(R.string.clear_cache_fail));
            }
        }
    }

    /**
     * Handles only message 0 from ClearCache: it reads the cache size again with the same
     * Byte-to-0KB rule as initData, updates the label and re-enables the clear row.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        String catchSize = CacheDataManager.getTotalCacheSize(SettingActivity.this);
                        if (catchSize.contains("Byte")) {
                            catchSize = "0KB";
                        }


                        LogUtils.e("缓存--------------清理完成");
                        MyConfig.makeToast("清理完成!");
                        mCacheTv.setText(catchSize);
                        mClearCacheRl.setEnabled(true);
                    } catch (Exception e) {
                        MyConfig.makeToast(getString(R.string.clear_cache_fail));
                    }
                    break;
            }
        }
    };
}
