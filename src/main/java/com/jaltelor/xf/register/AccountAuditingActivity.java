/*
 * Static screen shown while an account application is pending; it loads no data, and its back icon
 * finishes the activity to return to the previous screen.
 */
package com.jaltelor.xf.register;

import android.view.View;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;

/**
 * 账号申请中界面
 */
public class AccountAuditingActivity extends BaseActivity {
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_account_auditing);
    }

    @Override
    protected void initFindView() {
        findViewById(R.id.iv_bac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
