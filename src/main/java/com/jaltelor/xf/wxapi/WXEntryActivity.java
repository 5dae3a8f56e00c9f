/*
 * Receives the WeChat SDK's auth response and logs the user in with the returned code. When the
 * presenter asks for it, the user first binds a phone number by SMS code. initData creates the
 * presenter and hands the launching intent to IWXAPI, which calls onResp. The presenter answers
 * through the WXEntryView callbacks: loginByCodeSuccess ends the flow, canBindPhone shows the bind
 * form, and goToRegister opens RegisterActivity. The bind form runs three steps in order: check
 * the number, send the code, then bind. mPhoneNum and the countdown state are shared between the
 * listeners, the callbacks and the Handler.
 */
package com.jaltelor.xf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.login.LoginActivity;
import com.jaltelor.xf.main.MainActivity;
import com.jaltelor.xf.register.RegisterActivity;
import com.jaltelor.xf.util.dialog.ProgressBarDialogFragment;
import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.MyDateFormat;
import com.jaltelor.xf.wxapi.presenter.WXEntryPresenter;
import com.jaltelor.xf.wxapi.presenter.WXEntryPresenterImp;
import com.jaltelor.xf.wxapi.view.WXEntryView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, WXEntryView {

    private TextView mSureTv,mCountDownTv;//确定  重新获取
    private EditText mPhoneNumEt,mCodeVerifyEt;//输入手机号  输入验证码
    private LinearLayout mBindLl,mGetVerifyCodeLl;//绑定手机号
    /**
     * mPhoneNum is captured when the get-code button is tapped and reused by the bind request and
     * the saved login prefs. Later edits to the phone field are not picked up until the code is
     * requested again.
     */
    private String mPhoneNum,openId,access;//手机号
    private int count;//倒计时
    /**
     * Stays 0 until a verify code has been sent, then becomes 1; it is passed to
     * MyConfig.setTextViewAlpha on every keystroke in the code field.
     */
    private int isReceiveVerifyCode = 0;//是否收到验证码
    private ProgressBarDialogFragment mProgressBarDialogFragment;
    private WXEntryPresenter mPresenter;
    private IWXAPI iwxapi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        initFindView();
        initEvent();
        initData();
    }

    protected void initFindView() {
        MyConfig.setStatusBarTextColor(this,true);
        mBindLl=findViewById(R.id.ll_bind);
        RelativeLayout relativeLayout=findViewById(R.id.rl_bind_phone_num);
        relativeLayout.setVisibility(View.VISIBLE);
        mSureTv=findViewById(R.id.tv_sure_bind);
        // mutate() gives this view its own drawable state, so setting alpha 67 (out of 255) does
        // not change other views that share the same background.
        mSureTv.getBackground().mutate().setAlpha(67);
        mPhoneNumEt=findViewById(R.id.edit_phone);
        mCodeVerifyEt=findViewById(R.id.edit_identifying_code);
        mGetVerifyCodeLl=findViewById(R.id.ll_get_verify_code);
        mCountDownTv=findViewById(R.id.tv_count_down);
    }
    private void initEvent() {
        RegisterActivity.setEditWatcher(mPhoneNumEt);
        mCodeVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyConfig.setTextViewAlpha(mSureTv,isReceiveVerifyCode,s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mGetVerifyCodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码的逻辑思路：
                // 检察手机号是否合法------检查是否注册--------发送验证码------
                if (!mPhoneNumEt.getText().toString().equals("")){
                    // The emptiness check runs on the raw text; spaces are stripped only
                    // afterwards, before validation.
                    mPhoneNum=mPhoneNumEt.getText().toString().replace(" ","");
                    boolean phoneNumLegal= MyConfig.isChinaPhoneLegal(mPhoneNum);
                    LogUtils.e("注册-----------检测手机号----------------手机号："+mPhoneNum+"          是否合格："+phoneNumLegal);
                    if (phoneNumLegal){//手机号合格
                        mCountDownTv.setText("正在获取验证码");
                        // Disabled to block repeat requests. It is re-enabled only by a failed
                        // check, a failed send, goToRegister, or the countdown reaching zero.
                        mGetVerifyCodeLl.setEnabled(false);
                        mPresenter.checkPhoneNum(mPhoneNum);
                    }else {//手机号不合格  给出提示
                        MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                    }
                }else {
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                }
            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e("微信登录---------第一次微信登录  绑定手机号---------绑定的手机号为："+mPhoneNum);
                String numCode=mCodeVerifyEt.getText().toString();
                // Only the code field is checked here; mPhoneNum holds whatever was stored at the
                // last get-code tap and is null if none happened.
                if (!numCode.equals("")){
                    mSureTv.setText("正在绑定...");
                    mSureTv.setEnabled(false);
                    mPresenter.bindPhoneAndLogin(mPhoneNum,numCode);
                }else {
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_code));
                }
            }
        });
    }
    public void initData() {
        mPresenter=new WXEntryPresenterImp(this);
        regToWx();
    }

    /**
     * Must run after mPresenter is created, because handleIntent can deliver onResp, which calls
     * the presenter.
     */
    private void regToWx(){
        //通过WXAPIFactory创建一个IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, MyConfig.WX_APP_ID, false);
        //处理微信传入的Intent
        iwxapi.handleIntent(getIntent(), this);

        //微信发送的请求将回调到onReq方法
        //发送到微信请求的响应结果将回调到onResp方法
    }
    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e("微信登录----------------onReq："+baseReq.toString());
    }

    //发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e("微信登录----------------"+baseResp.openId);
        // Denied or cancelled auth closes the activity; any other error code falls to default and
        // leaves it open with no message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.e("微信登录----------------用户拒绝授权");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.e("微信登录----------------用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes an ERR_OK response comes from a SendAuth request; the presenter
                // exchanges the code for a login.
                String code = ((SendAuth.Resp) baseResp).code;
                LogUtils.e("微信登录----------------已获取code");
                mPresenter.loginByCode(code);
                break;
            default:
                break;
        }
    }

    @Override
    public void checkPhoneNumSuccess(boolean isSuccess, String msg) {
        if (isSuccess){
            //发送验证码
            mPresenter.getVerifyCode(mPhoneNum);
            mCodeVerifyEt.setFocusable(true);
            mCodeVerifyEt.setFocusableInTouchMode(true);
            mCodeVerifyEt.requestFocus();
        }else {
            MyConfig.makeToast(msg);
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            mGetVerifyCodeLl.setEnabled(true);
        }
    }

    @Override
    public void getVerifyCodeSuccess(boolean isSuccess, String msg) {
        LogUtils.e("微信登录---------获取验证码----------isSuccess="+isSuccess+"       msg="+msg);
        if (isSuccess){
            // Starts a 60-second countdown. The first tick comes after 1000 ms, so the label reads
            // 60s, then 59s a second later, and so on down to the reset at 0.
            count=60;
            mCountDownTv.setText("重新获取 ("+count+"s)");
            handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE,1000);
            LogUtils.e("登录按钮----------------isReceiveVerifyCode="+isReceiveVerifyCode);
            isReceiveVerifyCode=1;
            MyConfig.makeToast(getResources().getString(R.string.send_verify_success));
            mCodeVerifyEt.setFocusable(true);
            mCodeVerifyEt.setFocusableInTouchMode(true);
            mCodeVerifyEt.requestFocus();
        }else {
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            mGetVerifyCodeLl.setEnabled(true);
            MyConfig.makeToast(msg);
        }
    }

    @Override
    public void loginByCodeSuccess(boolean isSuccess, String msg) {
        if (isSuccess){
            SPUtils spUtils= SPUtils.getInstance("login");
            spUtils.put("register_status",1);
            // mPhoneNum is null when WeChat login succeeded without the bind form being used, so
            // no phone number is stored in that case.
            if (mPhoneNum!=null){
                spUtils.put("phone_num",mPhoneNum);
            }
            String date = MyDateFormat.getDateFormat().format(new Date());
            int count_login=spUtils.getInt(date,0);
            // Per-day login counter keyed by the formatted date: if today already holds 2, it
            // becomes 3. The true flag writes with commit instead of apply.
            spUtils.put(date, count_login+1,true);
            Intent intent=new Intent(WXEntryActivity.this,MainActivity.class);
            intent.putExtra("isLogin",true);
            startActivity(intent);
            // Closes a LoginActivity still tracked by ActivityCollector, so pressing back from
            // MainActivity does not return to the login screen.
            LoginActivity loginActivity= ActivityCollector.getActivity(LoginActivity.class);
            if (loginActivity!=null){
                loginActivity.finish();
            }
            finish();
        }else {
            MyConfig.makeToast(msg);
        }
        mSureTv.setText("确定");
        mSureTv.setEnabled(true);
    }

    @Override
    public void canBindPhone() {
        mBindLl.setVisibility(View.VISIBLE);
    }

    @Override
    public void goToRegister() {
        Toast.makeText(WXEntryActivity.this,"该账户尚未注册，请先去注册",Toast.LENGTH_LONG).show();
        Intent intent=new Intent(WXEntryActivity.this, RegisterActivity.class);
        startActivity(intent);
        mCountDownTv.setText(getResources().getString(R.string.get_verify));
        mGetVerifyCodeLl.setEnabled(true);
    }

    @Override
    public void bindPhoneAndLoginFailed(String msg) {
        MyConfig.makeToast(msg);
        mSureTv.setText("确定");
        mSureTv.setEnabled(true);
    }

    /**
     * Runs on the thread that creates the activity, here the main thread. Each tick decrements
     * count and posts the next tick one second later, until count reaches 0.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MyConfig.MSG_GET_VERIFY_CODE){
                count--;
                LogUtils.e("微信登录--倒计时-------------------count="+count);
                // At 0 no further tick is posted, so the chain ends and the get-code button is
                // re-enabled.
                if (count==0){
                    mCountDownTv.setText(getResources().getString(R.string.get_verify));
                    handler.removeMessages(MyConfig.MSG_GET_VERIFY_CODE);
                    mGetVerifyCodeLl.setEnabled(true);
                }else {
                    mCountDownTv.setText("重新获取 ("+count+"s)");
                    handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE,1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so handleMessage never touches views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
