/*
 * Lets the user replace the bound phone number. It shows the number stored in the "login"
 * preferences, requests an SMS code for a new valid number, then submits number and code through
 * ChangePhonePresenter. The presenter answers through getVerifyCodeSuccess, which starts a
 * 60-second Handler countdown that keeps the code button disabled, and through changeSuccess,
 * which saves the new number and closes with RESULT_OK. The confirm button stays disabled until a
 * code has been sent and the code field is non-empty.
 */
package com.jaltelor.xf.setting;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.register.RegisterActivity;
import com.jaltelor.xf.setting.presenter.ChangePhonePresenter;
import com.jaltelor.xf.setting.presenter.ChangePhonePresenterImp;
import com.jaltelor.xf.setting.view.ChangePhoneView;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;

/**
 * Description: 更换手机页面
 */
public class ChangePhoneActivity extends BaseActivity implements ChangePhoneView {

    private ImageView mCancelTv;
    private EditText mPhoneNumEt, mCodeVerifyEt;
    private TextView mCountDownTv, mNumTv, mSureTv;
    private ChangePhonePresenter mPresenter;
    private String mNewPhoneNum, mOldPhoneNum;
    //是否收到验证码
    private int isReceiveVerifyCode=0;
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_change_phone);
    }

    @Override
    protected void initFindView() {
        mCancelTv = findViewById(R.id.iv_cancel);
        mPhoneNumEt = findViewById(R.id.edit_new_phone_num);
        mCountDownTv = findViewById(R.id.tv_count_down);
        mCodeVerifyEt = findViewById(R.id.edit_identifying_code);
        mNumTv = findViewById(R.id.tv_phone_num);
        mSureTv = findViewById(R.id.tv_sure);
        // Confirm starts disabled; only the code field's watcher below enables it.
        mSureTv.setEnabled(false);
    }

    @Override
    public void initData() {
        mOldPhoneNum = SPUtils.getInstance("login").getString("phone_num");
        mNumTv.setText("当前绑定的手机号码是"+mOldPhoneNum);
        mPresenter = new ChangePhonePresenterImp(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Reuses the registration screen's phone field watcher; the click handler strips spaces
        // from the text before using it.
        RegisterActivity.setEditWatcher(mPhoneNumEt);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCountDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取验证码
                if (!mPhoneNumEt.getText().toString().equals("")) {
                    // 检测手机号是否合法
                    mNewPhoneNum = mPhoneNumEt.getText().toString().replace(" ","");
                    if(mNewPhoneNum.equals(mOldPhoneNum)){
                        MyConfig.makeToast("输入手机号与当前绑定手机号相同，请重新输入！");
                        return;
                    }
                    boolean isLegal = MyConfig.isChinaPhoneLegal(mNewPhoneNum);
                    LogUtils.e("更换手机号-----------检测手机号----------------手机号："+mNewPhoneNum+"          是否合格："+isLegal);
                    if (isLegal) {
                        mCountDownTv.setText("正在获取验证码");
                        // Disabled before the request so repeated taps cannot send twice; it is
                        // enabled again on failure or when the countdown reaches zero.
                        mCountDownTv.setEnabled(false);
                        mPresenter.getVerifyCode(mNewPhoneNum);
                    } else {
                        MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                    }
                } else {
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                }
            }
        });
        
        mCodeVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before any code was sent, typing leaves confirm disabled: with
                // isReceiveVerifyCode 0 and s "12", the first test fails and the second needs
                // length 0, so nothing changes. Afterwards, clearing the field disables it again.
                if(isReceiveVerifyCode ==1 && s.length() > 0){
                    if (!mSureTv.isEnabled()){
                        mSureTv.setEnabled(true);
                    }
                }else{
                    if(s.length() == 0 && mSureTv.isEnabled()){
                        mSureTv.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认更换手机号
                if (mCodeVerifyEt.getText().toString().equals("")) {
                    MyConfig.makeToast(getResources().getString(R.string.get_verify));
                    return;
                }
                // Sends mNewPhoneNum as captured when the code was last requested, not the current
                // field text, so editing the number afterwards does not change what is submitted.
                mPresenter.changePhoneNum(mNewPhoneNum, mCodeVerifyEt.getText().toString());
            }
        });
    }

    // 倒计时的时间
    private int count;

    /**
     * 倒计时60s
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each MSG_GET_VERIFY_CODE message is one tick, one second apart. Starting from 60 the label shows 59
            // down to 1, and at 0 the button is restored, about 60 s after the code was sent.
            if (msg.what == MyConfig.MSG_GET_VERIFY_CODE) {
                count--;
                LogUtils.e("更换手机号-------------------count=" + count);
                if (count == 0) {
                    //倒计时结束
                    mCountDownTv.setText(getResources().getString(R.string.get_verify));
                    // Drops any other queued tick so the count cannot be decremented below zero.
                    handler.removeMessages(MyConfig.MSG_GET_VERIFY_CODE);
                    mCountDownTv.setEnabled(true);
                } else {
                    mCountDownTv.setText("重新获取 (" + count + ")");
                    handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE, 1000L);
                }
            }
        }
    };

    /**
     * 获取验证码的返回
     */
    @Override
    public void getVerifyCodeSuccess(boolean isSuccess, String msg) {
        LogUtils.e("更换手机号---------获取验证码----------isSuccess="+isSuccess+"       msg="+msg);
        if (isSuccess) {
            // 获取验证码成功，执行倒计时
            count=60;
            isReceiveVerifyCode=1;
            mCountDownTv.setText("重新获取 ("+count+"s)");
            handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE, 1000L);
            MyConfig.makeToast(getResources().getString(R.string.send_verify_success));
            // Focus moves to the code field so the code can be typed straight away.
            mCodeVerifyEt.setFocusable(true);
            mCodeVerifyEt.setFocusableInTouchMode(true);
            mCodeVerifyEt.requestFocus();
        } else {
            // 获取验证码失败，读秒出错，恢复默认状态
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            // Label and button go back to their idle state so the user can ask for a code again.
            mCountDownTv.setEnabled(true);
            MyConfig.makeToast(msg);
        }
    }

    /**
     * 更换手机号返回
     * @param isSuccess
     * @param msg
     */
    @Override
    public void changeSuccess(boolean isSuccess, String msg) {
        if (isSuccess) {
            // 更换成功，修改SP数据，销毁页面
            SPUtils.getInstance("login").put("phone_num", mNewPhoneNum,true);
            // RESULT_OK tells a caller that started this screen for a result that the number
            // changed.
            setResult(RESULT_OK);
            finish();
        }
        // The toast shows msg for both outcomes, after finish has been requested on success.
        MyConfig.makeToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so none runs against views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
