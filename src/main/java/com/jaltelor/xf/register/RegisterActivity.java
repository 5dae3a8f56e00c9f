/*
 * Runs a two-step registration screen: the user fills in a profile, then binds a phone number with
 * a verification code before the data is submitted. Profile picks come back from picker screens
 * through onActivityResult, keyed by request code, and the head picture is cut to a circle and
 * saved to a file. Next step runs canNext, then the presenter checks the ID number, and
 * checkIdCodeSuccess swaps the info panel for the phone panel. The get-code button chains
 * checkPhoneNum, checkPhoneNumSuccess, getVerifyCode and getVerifyCodeSuccess, which starts a
 * 60-second Handler countdown. The confirm button fills mRegisterBean in handleRegisterBean and
 * passes it to the presenter, and RegisterSuccess opens the auditing screen.
 */
package com.jaltelor.xf.register;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.activity.SelectPictureActivity;
import com.jaltelor.xf.register.model.OrgBean;
import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.register.presenter.RegisterPresenter;
import com.jaltelor.xf.register.presenter.RegisterPresenterImp;
import com.jaltelor.xf.register.view.RegisterView;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.BitmapHelper;
import com.jaltelor.xf.util.utils.FileUtils;
import com.jaltelor.xf.util.utils.GlideHelper;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.SoftKeyBoardListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements RegisterView so the presenter built in initData can report back through
 * checkIdCodeSuccess, checkPhoneNumSuccess, getVerifyCodeSuccess and RegisterSuccess.
 */
public class RegisterActivity extends BaseActivity implements RegisterView {

    private TextView mCountDownTv,
            mBindPhoneTv,
            mInfoTv,
            mToH5Tv,
            mPeopleTitleTv,
            mUnitTv,
            mDepartmentTv,
            mJobTv,
            mNextStepTv,
            mSureTv;

    private ImageView mCancelTv,
            mHeadIv;

    private LinearLayout mGetVerifyCodeLl,
            mInfoLl,
            mTakephotoLl;

    private RelativeLayout mBindPhoneRl;

    private EditText mNameEt,
            mNumberEt,
            mPhoneNumEt,
            mCodeVerifyEt;

    /**
     * These two values are the only ones isReceiveVerifyCode takes, and it is handed to
     * MyConfig.setTextViewAlpha together with the code text.
     */
    public static final int REGISTER_SUCCESS= 1;
    public static final int REGISTER_NO =0;

    /**
     * Starts at REGISTER_NO and becomes REGISTER_SUCCESS after the first successful code request;
     * nothing in this class sets it back.
     */
    private int isReceiveVerifyCode = REGISTER_NO;
    /**
     * Stays null until a picture is picked and saved; canNext refuses to go on while it is null or
     * empty.
     */
    private String headPicPath;

    /**
     * Created in initData and filled field by field in handleRegisterBean; the head picture File
     * is set on it as soon as a picture is chosen.
     */
    private RegisterBean mRegisterBean;
    /**
     * Each holds the last bean returned by its picker and is sent back to that picker as the
     * "select_bean" extra.
     */
    private RegisterBean mTitleBean,mUnitBean,mJobBean;
    /**
     * The chosen department, dropped whenever a new unit comes back, because the department picker
     * is driven by the unit ID.
     */
    private OrgBean mOrgBean;
    private RegisterPresenter mPresenter;

    /**
     * Seconds left in the resend countdown; set to 60 on a successful code request and lowered by
     * the handler each tick.
     */
    private int count;

    /**
     * The phone number with spaces removed, set by the get-code click and reused for the
     * uniqueness check, the code request and setMPhone.
     */
    private String mPhoneNum;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult's switch.
     */
    private static final int RESULT_CODE_TITLE=1;
    private static final int RESULT_CODE_UNIT=2;
    private static final int RESULT_CODE_DEPARTMENT=3;
    private static final int RESULT_CODE_JOB=4;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initFindView() {
        mCancelTv = findViewById(R.id.iv_cancel);
        mToH5Tv = findViewById(R.id.tv_to_h5);
        mNameEt = findViewById(R.id.edit_name);
        mNumberEt = findViewById(R.id.edit_number);
        mInfoTv = findViewById(R.id.tv_file_in_info);
        mInfoLl = findViewById(R.id.ll_file_in_info);
        mBindPhoneTv = findViewById(R.id.tv_bind_phone_num);
        mPeopleTitleTv = findViewById(R.id.tv_people_title);
        mUnitTv = findViewById(R.id.tv_unit);
        mDepartmentTv = findViewById(R.id.tv_department);
        mJobTv = findViewById(R.id.tv_job);
        mNextStepTv = findViewById(R.id.tv_next_step);
        mSureTv = findViewById(R.id.tv_sure_bind);
        // mutate gives this view its own copy of the drawable, so the alpha of 67 out of 255 dims
        // only this button and not other views sharing the background.
        mSureTv.getBackground().mutate().setAlpha(67);
        mPhoneNumEt = findViewById(R.id.edit_phone);
        mCodeVerifyEt = findViewById(R.id.edit_identifying_code);
        mGetVerifyCodeLl = findViewById(R.id.ll_get_verify_code);
        mCountDownTv = findViewById(R.id.tv_count_down);
        mBindPhoneRl = findViewById(R.id.rl_bind_phone_num);
        mTakephotoLl = findViewById(R.id.ll_take_photo);
        mHeadIv = findViewById(R.id.iv_circle);

        // The info tab starts highlighted, matching the info panel shown first.
        mInfoTv.setSelected(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求权限被允许
        if (MyConfig.isAllPermit(permissions,grantResults) == 0 && requestCode==MyConfig.PERMISSION_HEAD_IV) {
            selectPic();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early and leaves the earlier selection and label as they
        // were.
        if (resultCode!= RESULT_OK){
            return;
        }
        String msg=null;
        // The RESULT_CODE_* cases are the request codes used by the picker clicks. TAKE_ALBUM is
        // the picture picker started in selectPic.
        switch (requestCode){
            case RESULT_CODE_TITLE:
                mTitleBean = (RegisterBean) data.getSerializableExtra("bean");
                if (mTitleBean!=null){
                    mPeopleTitleTv.setText(mTitleBean.getFireGradeName());
                }else {
                    mPeopleTitleTv.setText(null);
                    MyConfig.makeToast("null");
                }
                break;
            case RESULT_CODE_UNIT:
                mUnitBean = (RegisterBean) data.getSerializableExtra("bean");
                if (mUnitBean!=null){
                    mUnitTv.setText(mUnitBean.getUnitName());
                    // A new unit drops the old department and clears its label, so a department
                    // from another unit cannot be carried into the submission.
                    if (mOrgBean != null) {
                        mOrgBean = null;
                        mDepartmentTv.setText("");
                    }
                }else {
                    mUnitTv.setText(null);
                    MyConfig.makeToast("null");
                }
                break;
            case RESULT_CODE_DEPARTMENT:
                mOrgBean = (OrgBean) data.getSerializableExtra("bean");
                if (mOrgBean!=null){
                    mDepartmentTv.setText(mOrgBean.getOrgName());
                }else {
                    mDepartmentTv.setText(null);
                    MyConfig.makeToast("null");
                }
                break;
            case RESULT_CODE_JOB:
                mJobBean = (RegisterBean) data.getSerializableExtra("bean");
                if (mJobBean!=null){
                    mJobTv.setText(mJobBean.getFireTitleName());
                }else {
                    mJobTv.setText(null);
                    MyConfig.makeToast("null");
                }
                break;
            case MyConfig.TAKE_ALBUM:
                // The picker is opened with a maximum of one picture, so only the first path in
                // the returned list is used.
                ArrayList<String> picList = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                String path = picList.get(0);
                if (!TextUtils.isEmpty(path)){
                    //将原图像缩放后裁剪成圆形
                    Bitmap tempBitmap = BitmapFactory.decodeFile(path);
                    // The decoded picture is resized with the bounds 640 and 800 before the circle
                    // is cut, which keeps the saved file small.
                    Bitmap tempBitmap2 = BitmapHelper.resizeImage(tempBitmap, 640, 800);
                    Bitmap b = FileUtils.createCircleImage(tempBitmap2);
                    //保存圆形头像
                    headPicPath=getExternalFilesDir("pic")+File.separator+"head_pic_"+System.currentTimeMillis()+".png";
                    // The File is attached to the bean before compressAndGenImage writes it; Glide
                    // then loads the preview from that same path.
                    mRegisterBean.setFileHeadPic(new File(headPicPath));
                    BitmapHelper.compressAndGenImage(b,500,headPicPath, Bitmap.CompressFormat.PNG);
                    LogUtils.e("注册选择头像----------------裁剪后的头像路径："+headPicPath);

                    mHeadIv.setVisibility(View.VISIBLE);
                    Glide.with(this).load(mRegisterBean.getFileHeadPic()).apply(GlideHelper.getOptionsCircle(this)).into(mHeadIv);
                    // Returning here skips the toast check at the end, which only the empty-path
                    // branch feeds.
                    return;
                }else {
                    msg= "选择图片出错";
                }
              break;
        }
        // msg is set only when the picked path is empty, so picker results for other request codes
        // show no toast here.
        if (msg!=null&&!msg.equals("")){
            MyConfig.makeToast(msg);
        }
    }

    @Override
    public void initData() {
        // The presenter holds this activity as its view, so every server reply comes back through
        // the RegisterView callbacks below.
        mPresenter=new RegisterPresenterImp(this);
        mRegisterBean=new RegisterBean();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTakephotoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23 (M); on older devices they are granted at
                // install, so the picker opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!MyConfig.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !MyConfig.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The answer arrives in onRequestPermissionsResult, which opens the picker
                        // only when both permissions are granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, MyConfig.PERMISSION_HEAD_IV);
                        return;
                    }
                }
                selectPic();
            }
        });
        mPeopleTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(RegisterActivity.this, PeopleTitleActivity.class);
                intent.putExtra("select_type", 1);
                intent.putExtra("select_bean", mTitleBean);
                startActivityForResult(intent,RESULT_CODE_TITLE);
            }
        });
        mUnitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(RegisterActivity.this, UnitActivity.class);
                intent.putExtra("select_type", 2);
                intent.putExtra("select_bean", mUnitBean);
                startActivityForResult(intent,RESULT_CODE_UNIT);
            }
        });
        mDepartmentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department picker needs the unit ID, so it stays closed until a unit is
                // picked.
                if (mUnitBean==null){
                    MyConfig.makeToast(getResources().getString(R.string.register_unit_hint));
                }else {
                    Intent intent =new Intent(RegisterActivity.this, SelectDepartmentActivity.class);
                    intent.putExtra("select_bean",mOrgBean);
                    intent.putExtra("unit_id",mUnitBean.getUnit_ID());
                    startActivityForResult(intent,RESULT_CODE_DEPARTMENT);
                }
            }
        });
        mJobTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(RegisterActivity.this, JobActivity.class);
                intent.putExtra("select_type", 4);
                intent.putExtra("select_bean", mJobBean);
                startActivityForResult(intent,RESULT_CODE_JOB);
            }
        });
        mNextStepTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canNext()) {
                    // Disabled until checkIdCodeSuccess turns it back on, so repeated taps cannot
                    // send several ID checks at once.
                    mNextStepTv.setEnabled(false);
                    mPresenter.checkIdCode(mNumberEt.getText().toString());
                }
            }

        });
        //监听键盘弹出关闭状态
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                LogUtils.e("注册---------键盘弹出-----------"+mNumberEt.getText().toString());
            }
            @Override
            public void keyBoardHide(int height) {
            }
        });
        //监听键盘弹出关闭状态end
        setEditWatcher(mPhoneNumEt);
        // setTextViewAlpha gets isReceiveVerifyCode as well as the text, so the confirm button's
        // look depends on whether a code was requested as well as on what was typed.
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
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; whether the code is right is left to the
                // presenter.
                if (mCodeVerifyEt.getText().toString().equals("")){
                    MyConfig.makeToast(getResources().getString(R.string.get_verify));
                    return;
                }
                // Stays disabled until RegisterSuccess turns it back on, whatever the result.
                mSureTv.setEnabled(false);
                //注册逻辑：
                handleRegisterBean();
            }
        });
        mToH5Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyConfig.makeToast("协议条款");
            }
        });
        mGetVerifyCodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneNumEt.getText().toString().equals("")){
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                    return;
                }
                // Strips the spaces that setEditWatcher inserts, e.g. "123 4567 8901" becomes
                // "12345678901".
                mPhoneNum=mPhoneNumEt.getText().toString().replace(" ","");
                boolean chinaPhoneLegal = MyConfig.isChinaPhoneLegal(mPhoneNum);
                LogUtils.e("注册-----------检测手机号----------------手机号："+mPhoneNum+"          是否合格："+chinaPhoneLegal);
                if (chinaPhoneLegal){
                    mCountDownTv.setText("正在获取验证码");
                    // Disabled until a refused check, a failed code request or the countdown end
                    // turns it back on.
                    mGetVerifyCodeLl.setEnabled(false);
                    //验证手机唯一性
                    mPresenter.checkPhoneNum(mPhoneNum);
                }else {
                    MyConfig.makeToast(getResources().getString(R.string.register_wrong_phone_num));
                    return;
                }
            }
        });
    }

    /**
     * 注册逻辑，最终验证验证码
     */
    private void handleRegisterBean() {
        // Reads all four picker beans directly; this path is reached only from the phone panel,
        // which canNext and the ID check open only after every picker label is non-empty.
        mRegisterBean.setUserName(mNameEt.getText().toString());
        mRegisterBean.setIdCode(mNumberEt.getText().toString());
        mRegisterBean.setFireGradeCode(mTitleBean.getFireGradeCode());
        mRegisterBean.setUnit_ID(mUnitBean.getUnit_ID());
        mRegisterBean.setUnitName(mUnitBean.getUnitName());
        mRegisterBean.setOrg_ID(mOrgBean.getOrg_ID());
        mRegisterBean.setFireTitleCode(mJobBean.getFireTitleCode());
        mRegisterBean.setMPhone(mPhoneNum);
        mRegisterBean.setVerCode(mCodeVerifyEt.getText().toString());
        // The filled bean goes to the presenter, and RegisterSuccess re-enables the confirm button
        // afterwards.
        mPresenter.loginCSRF(mRegisterBean);
    }

    @Override
    public void getVerifyCodeSuccess(boolean isSuccess, String msg) {
        LogUtils.e("注册---------获取验证码----------isSuccess="+isSuccess+"       msg="+msg);
        if (isSuccess){
            // 60 one-second ticks. MSG_GET_VERIFY_CODE is re-posted each second by the handler until count
            // reaches 0.
            count = 60;
            mCountDownTv.setText("重新获取 ("+count+"s)");
            // The label shows 60s at once, and the first tick follows 1000 ms later.
            handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE,1000);
            LogUtils.e("登录按钮----------------isReceiveVerifyCode="+isReceiveVerifyCode);
            // From here on the code field's watcher passes REGISTER_SUCCESS to setTextViewAlpha.
            isReceiveVerifyCode = REGISTER_SUCCESS;
            MyConfig.makeToast(getResources().getString(R.string.send_verify_success));
            //成功后，光标移动到输入验证码的框
            mCodeVerifyEt.setFocusable(true);
            mCodeVerifyEt.setFocusableInTouchMode(true);
            mCodeVerifyEt.requestFocus();
        }else {
            // On failure the label and button come back at once so the user can retry without
            // waiting.
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            mGetVerifyCodeLl.setEnabled(true);
            MyConfig.makeToast(msg);
        }
    }

    //判断能否下一步
    private boolean canNext(){
        // Checks run in display order and only the first gap is reported; picker fields are judged
        // by their label text, not by their beans.
        if (mNameEt.getText().toString().equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_name_hint));
            return false;
        }else if (mNumberEt.getText().toString().equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_num_hint));
            return false;
        }else if (mPeopleTitleTv.getText().toString().equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_people_title_hint));
            return false;
        }else if (mUnitTv.getText().toString().equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_unit_hint));
            return false;
        }else if (mDepartmentTv.getText().toString().equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_department_hint));
            return false;
        }else if (mJobTv.getText().toString().equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_job_hint));
            return false;
        }else if (headPicPath ==null||headPicPath.equals("")){
            MyConfig.makeToast(getResources().getString(R.string.register_remind));
            return false;
        }
        return true;
    }

    /**
     * Built while the activity is constructed on the main thread, so it uses the main Looper and
     * handleMessage may touch views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MyConfig.MSG_GET_VERIFY_CODE:
                    // Starting from 60, the sixtieth tick brings count to 0 about 60 seconds after
                    // the code was sent; each earlier tick updates the label and posts the next
                    // one.
                    count--;
                    LogUtils.e("注册倒计时-------------------count="+count);
                    if (count == 0){
                        //倒计时完毕
                        mCountDownTv.setText(getResources().getString(R.string.get_verify));
                        // Clears any tick still queued so the countdown cannot go below zero.
                        handler.removeMessages(MyConfig.MSG_GET_VERIFY_CODE);
                        mGetVerifyCodeLl.setEnabled(true);
                    }else {
                        mCountDownTv.setText("重新获取 ("+count+"s)");
                        handler.sendEmptyMessageDelayed(MyConfig.MSG_GET_VERIFY_CODE,1000);
                    }
                    break;
            }
        }
    };

    //选择图片
    private void selectPic() {
        // Asks for at most one picture; the paths come back in the TAKE_ALBUM case of
        // onActivityResult.
        Intent intent1 = new Intent(RegisterActivity.this, SelectPictureActivity.class);
        // 最大选择数
        intent1.putExtra("MAX_NUM", 1);
        startActivityForResult(intent1,MyConfig.TAKE_ALBUM);
    }

    //切换我的信息/绑定手机号
    private  void refreshView(boolean isInfo) {
        // true shows the info panel with its tab selected; false shows the phone panel, the same
        // switch that checkIdCodeSuccess makes.
        mBindPhoneTv.setSelected(!isInfo);
        mInfoTv.setSelected(isInfo);
        mInfoLl.setVisibility(isInfo?View.VISIBLE:View.GONE);
        mBindPhoneRl.setVisibility(isInfo?View.GONE:View.VISIBLE);
    }

    /**
     * //对输入框输入的内容做格式限制
     * 手机号码11位，分三段格式为：XXX XXXX XXXX
     */
    public static void setEditWatcher(final EditText mEditText) {
        //限制最大只能为13位
        // 3 +4 + 4 +2（后两位为了存放空格）
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        // Reformats the number on every change into groups of 3, 4 and 4 digits; the 13-character
        // limit leaves room for the two spaces.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field has nothing to format, and returning early also keeps the cursor
                // step below from reading past the end.
                if (s == null || s.length() == 0) return;
                StringBuilder sb = new StringBuilder();
                // Spaces are dropped unless they sit at index 3 or 8, and one is put before the
                // character that makes the builder 4 or 9 long. Typing "1234" gives "123", then
                // the '4' makes length 4 and a space goes before it: "123 4".
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        //当字符串的长度为4，9的时候我们让它输出空格
                        if (sb.length() == 4 || sb.length() == 9) {
                            char c = sb.charAt(sb.length() - 1);
                            if (c != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }
                // setText fires this listener again, but the second pass rebuilds the same string
                // and stops here, which ends the recursion.
                if (!sb.toString().equals(s.toString())) {
                    // The cursor goes after the changed character, and it also steps over a space
                    // now sitting at start. Typing '4' after "123": start 3, before 0, sb "123 4"
                    // has a space at index 3, so index goes 4 then 5, the end.
                    int index = start + 1;
                    if (sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    mEditText.setText(sb.toString());
                    mEditText.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void checkIdCodeSuccess(boolean isSuccess, String msg) {
        // Turned back on for both outcomes, so a refused ID can be corrected and sent again.
        mNextStepTv.setEnabled(true);
        if (isSuccess) {
            // Moves to the phone step, the same change as refreshView(false).
            mBindPhoneTv.setSelected(true);
            mInfoTv.setSelected(false);
            mInfoLl.setVisibility(View.GONE);
            mBindPhoneRl.setVisibility(View.VISIBLE);
        }else {
            MyConfig.makeToast(msg);
        }
    }

    @Override
    public void checkPhoneNumSuccess(boolean isSuccess, String msg) {
        if (isSuccess){
            // A code is requested only after the number passes the presenter's check; the
            // countdown starts later, in getVerifyCodeSuccess.
            mPresenter.getVerifyCode(mPhoneNum);
            //成功后，光标移动到输入验证码的框
            mCodeVerifyEt.setFocusable(true);
            mCodeVerifyEt.setFocusableInTouchMode(true);
            mCodeVerifyEt.requestFocus();
        }else {
            MyConfig.makeToast(msg);
            // Only a refused number gives the label and button back here; after a pass they wait
            // for getVerifyCodeSuccess, so no second countdown can start.
            mCountDownTv.setText(getResources().getString(R.string.get_verify));
            mGetVerifyCodeLl.setEnabled(true);
        }
    }

    @Override
    public void RegisterSuccess(boolean isSuccess, String msg) {
        // Re-enabled for both outcomes so a failed submission can be retried.
        mSureTv.setEnabled(true);
        if (isSuccess){
            // finish removes the form, so Back from the auditing screen does not return to it.
            startActivity(new Intent(this, AccountAuditingActivity.class));
            finish();
        }else {
            MyConfig.makeToast(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the countdown from updating views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
