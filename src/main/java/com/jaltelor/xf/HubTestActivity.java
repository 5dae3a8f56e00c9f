/*
 * Shows the activity_hub_test layout through the BaseActivity setup hooks. Apart from onCreate
 * calling super and initContentView setting that layout, every hook here is empty.
 */
package com.jaltelor.xf;

import android.os.Bundle;

import com.jaltelor.xf.util.base.BaseActivity;

public class HubTestActivity extends BaseActivity {
    private static final String HUB_URL = "http://203.0.113.10:8022/signalr/hubs";

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_hub_test);
    }

    @Override
    protected void initFindView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {

    }
}
