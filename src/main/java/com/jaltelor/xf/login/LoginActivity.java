package com.jaltelor.xf.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.presenter.LoginPresenter;
import com.jaltelor.xf.login.presenter.LoginPresenterImp;
import com.jaltelor.xf.login.view.LoginView;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.register.RegisterActivity;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;
import com.huawei.hms.aaid.HmsInstanceId;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs sign-in by phone number and SMS code, with a WeChat authorization entry and a link to
 * registration. Tapping the code button first validates the number locally. The presenter then
 * checks it, checkPhoneNumSuccess requests a code, and getVerifyCodeSuccess starts a 60-second
 * countdown driven by the Handler. The login button sends the number and the typed code through
 * the presenter. On success, loginSuccess stores the registered flag, the number and a per-day
 * login counter in the "login" preferences, then opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    private ImageView mWechatIv;
    private ImageView mBadgeIv;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private LinearLayout mGetVerifyCodeLl;
    private TextView mCountDownTv;
    /**
     * Set to 1 once a code has been sent, and passed with every code edit to
     * MyConfig.setTextViewAlpha, which sets the login button's look.
     */
    private int isReceiveVerifyCode = 0;//是否已收到验证码
    private TextView mLoginTv;
    private TextView mRegisterTv;
    /**
     * Number with spaces removed, captured only when the code button is tapped with a non-empty
     * field. Until then it stays null, yet the login request and the saved phone_num both read it.
     */
    private String mPhoneNum;

    private LoginPresenter mPresenter;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initFindView() {
        mLoginTv = findViewById(R.id.tv_login);
        mRegisterTv = findViewById(R.id.tv_register);
        //设置“登录”按钮背景透明度
        mLoginTv.getBackground().mutate().setAlpha(67);

        mPhoneEt = findViewById(R.id.edit_phone);
        mCodeEt = findViewById(R.id.edit_identifying_code);
        mGetVerifyCodeLl = findViewById(R.id.ll_get_verify_code);
        mCountDownTv = findViewById(R.id.tv_count_down);

        mWechatIv = findViewById(R.id.iv_wechat_logo);
        mBadgeIv = findViewById(R.id.iv_badge);
        getWindowwidthhandheight();
    }

    /**
     * Resizes the badge only on displays whose reported height is 2000 px or less. It then gets
     * 70% of the width and 30% of the height, anchored to the right edge and stretched with
     * FIT_XY. For example, 1080x1920 gives 756x576. Taller displays keep the layout's own size.
     */
    private void getWindowwidthhandheight() {
        WindowManager wm = this.getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        if (height > 2000) {
            return;
        }

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.width = (int) (width * 0.7);
        mLayoutParams.height = (int) (height * 0.3);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBadgeIv.setLayoutParams(mLayoutParams);
        mBadgeIv.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void initData() {
        mPresenter = new LoginPresenterImp(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        //格式化输入的EditText
        RegisterActivity.setEditWatcher(mPhoneEt);

        //获取退出登录状态之前登录的手机号
        String phone = SPUtils.getInstance("login").getString("phone_num");
        // Prefills the number saved by the last successful login and moves the cursor to its end.
        if (phone != null && !phone.equals("")) {
            mPhoneEt.setText(phone);
            mPhoneEt.setSelection(phone.length());
        }

        //获取验证码
        mGetVerifyCodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("登录倒计时-----------onClick:" + mGetVerifyCodeLl.isEnabled());
                if (mPhoneEt.getText().toString().equals("")) {
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                } else {
                    // Spaces are removed before the number is validated and before it is sent to
                    // the presenter.
                    mPhoneNum = mPhoneEt.getText().toString().replace(" ", "");
                    final boolean isLegal = MyConfig.isChinaPhoneLegal(mPhoneNum);

                    //开发测试
                    if (mPhoneNum.equals("13000000000")) {
                        mCodeEt.setText("123456");
                        //设置“登录”按钮背景透明度
                        mLoginTv.getBackground().mutate().setAlpha(225);
                        mCodeEt.setFocusable(true);
                        mCodeEt.setFocusableInTouchMode(true);
                        mCodeEt.requestFocus();
                        return;
                    }
                    LogUtils.e("登录倒计时-----------检测手机号----------------手机号：" + mPhoneNum + "          是否合格：" + isLegal);
                    if (isLegal) {

                        mCountDownTv.setText("正在获取验证码");
                        // Disabled so repeat taps cannot start a second request. A failure
                        // callback or the end of the countdown turns it back on.
                        mGetVerifyCodeLl.setEnabled(false);
                        mPresenter.checkPhoneNum(mPhoneNum);
                    } else {
                        MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                    }
                }
            }
        });

        //微信登陆
        mWechatIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the warning only when the WeChat API reports the app as not installed. In
                // every other case an authorization request is sent.
                if (AppContext.getWxapiInstance() != null && !AppContext.getWxapiInstance().isWXAppInstalled()) {
                    MyConfig.makeToast("您的设备未安装微信客户端");
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state is a fixed prefix plus a random number from 0 to 99.
                    req.state = "com.jaltelor.xf_wechat_login_" + new SecureRandom().nextInt(100);
                    AppContext.getWxapiInstance().sendReq(req);
                }

            }
        });

        //验证码EditText监听输入及“登录”按钮透明度
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the login button's alpha on every keystroke from the sent-code flag
                // and the current text.
                MyConfig.setTextViewAlpha(mLoginTv, isReceiveVerifyCode, s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //登录
        mLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("登录------------------登录的手机号为：" + mPhoneNum);
                // Only emptiness is checked here. The number sent is whatever mPhoneNum last held.
                if (!mCodeEt.getText().toString().equals("")) {
                    sendLoginRequest();
                } else {
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_code));
                }

            }
        });

        //注册
        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    //计时用的
    private int count;
    /**
     * Countdown driver. Each MSG_GET_VERIFY_CODE message lowers count and schedules the next one 1000 ms later.
     * At 0 it restores the label and re-enables the request button, so count = 60 gives about 60
     * s.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyConfig.MSG_GET_VERIFY_CODE:
                    count--;
                    if (count == 0) {
                        mCountDownTv.setText(getResources().getString(R.string.get_verify));
                        handler.removeMessages(MyConfig.MSG_GET_VERIFY_CODE);
                        mGetVerifyCodeLl.setEnabled(true);
                    } else {
                        // Shows the seconds left, e.g. "重新获取 (59s)" after the first tick following
                        // a start at 60.
                        mCountDownTv.setText("重新获取 (" + count + "s)");
                        handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * 获取华为推送Token
     */
    private void getToken() {

        // HmsInstanceId.getToken blocks, so it runs on a separate thread. A non-empty token is
        // stored in the static MyConfig.DEVICE_TOKEN, where other code can read it.
        new Thread() {
            @Override
            public void run() {
                HmsInstanceId instanceId = HmsInstanceId.getInstance(LoginActivity.this);
                try {
                    String token = instanceId.getToken("YOUR_HMS_APP_ID", "HCM");
                    LogUtils.e("华为推送-----------获取Token：" + token);
                    if (!TextUtils.isEmpty(token)) {
                        MyConfig.DEVICE_TOKEN = token;
                        LogUtils.e("华为推送-----------MyConfig.DEVICE_TOKEN：" + MyConfig.DEVICE_TOKEN);
                    }

                } catch (Exception e) {
                    LogUtils.e("华为推送-----------getToken失败：" + e.getMessage());
                    sendLoginRequest();
                }
            }
        }.start();

    }

    /**
     * Shows progress text and disables the button to block repeat submits. loginSuccess restores
     * both whatever the result.
     */
    private void sendLoginRequest() {
        mLoginTv.setText("正在登录...");
        mLoginTv.setEnabled(false);
        mPresenter.login(mPhoneNum, mCodeEt.getText().toString());
    }

    /**
     * 微信登陆信息
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reads the WeChat profile saved in the "login_wx" preferences and logs the nickname and
        // avatar URL. It then clears the whole store so the profile is handled only once. A JSON
        // error skips the clear and leaves the data in place.
        SPUtils spUtils = SPUtils.getInstance("login_wx");
        String wxResponse = spUtils.getString("wx_response_info");//微信回调信息

        if (wxResponse != null && !wxResponse.equals("")) {

            try {
                JSONObject jsonObject = new JSONObject(wxResponse);
                String nickName = jsonObject.getString("nickname");
                String headUrl = jsonObject.getString("headimgurl");
                LogUtils.e("微信登录------------昵称：" + nickName + "--------头像：" + headUrl);
                spUtils.clear(true);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("微信登录------------" + e.getMessage());
            }

        }

    }

    /**
     * Second step of the code request. On success it asks for the SMS code and leaves the button
     * disabled. On failure it restores the label and the button and shows the server's message.
     */
    @Override
    public void checkPhoneNumSuccess(boolean isSuccess, String msg) {
        if (isSuccess) {
            //获取验证码
            mPresenter.getVerifyCode(mPhoneNum);

        } else {
            //恢复倒计时TextView
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            mGetVerifyCodeLl.setEnabled(true);

            MyConfig.makeToast(msg);
        }
    }

    /**
     * On success, the first countdown label appears at once and the first tick follows 1000 ms
     * later. It also marks a code as received, which changes how the code field's edits set the
     * login button's alpha.
     */
    @Override
    public void getVerifyCodeSuccess(boolean isSuccess, String msg) {

        if (isSuccess) {
            //开始计时
            count = 60;
            mCountDownTv.setText("重新获取 (" + count + "s)");
            handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE, 1000);
            isReceiveVerifyCode = 1;

            MyConfig.makeToast(getResources().getString(R.string.send_verify_success));
            //验证码编辑框自动获取焦点
            mCodeEt.setFocusable(true);
            mCodeEt.setFocusableInTouchMode(true);
            mCodeEt.requestFocus();

        } else {
            //恢复倒计时TextView
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            mGetVerifyCodeLl.setEnabled(true);

            MyConfig.makeToast(msg);
        }

    }

    /**
     * On success, persists the login state, then opens MainActivity with isLogin = true and
     * finishes. In both cases it then shows msg and restores the login button.
     */
    @Override
    public void loginSuccess(boolean isSuccess, String msg) {
        if (isSuccess) {

            Intent intent;

            SPUtils spUtils = SPUtils.getInstance("login");
            spUtils.put("register_status", 1);//用户已经注册
            spUtils.put("phone_num", mPhoneNum);

            // Counts logins per day with the formatted date as the key. A second login on the same
            // date stores 2, and the true flag makes SPUtils commit the write at once.
            String curDate = MyDateFormat.getDateFormat().format(new Date());//取出当前日期
            int curDateIntCount = spUtils.getInt(curDate, 0);//取出当日返回的int
            spUtils.put(curDate, curDateIntCount + 1, true);

            LogUtils.e("登录-------------------本地已存储手机号：" + mPhoneNum);
            intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("isLogin", true);

            startActivity(intent);
            finish();
        }
        MyConfig.makeToast(msg);
        mLoginTv.setText("登录");
        mLoginTv.setEnabled(true);
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * never exits.
     */
    private long firstTime = 0;

    /**
     * Two back presses within 2000 ms end the process. For example, presses 1500 ms apart exit,
     * while presses 2500 ms apart show the hint again. Other keys return false, so this method
     * does not handle them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long secondTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime < 2000) {
                LogUtils.e("主页--------返回---------:" + (secondTime - firstTime));
                System.exit(0);
            } else {
                MyConfig.makeToast("再按一次返回键退出");
                firstTime = System.currentTimeMillis();
            }
            return true;
        }
        return false;
    }

}
