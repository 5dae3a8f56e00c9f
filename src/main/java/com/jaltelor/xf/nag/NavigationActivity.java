/*
 * Shows a two-column grid of screens the user can open and starts the one tapped. initData tags
 * Bugly crash reports with the saved phone number. It then fills classBeanList with one entry,
 * whose full class name getActivityName looks up among the package's declared activities. Taps
 * reach initEvent's listener by position, which loads the class by reflection and starts it; a
 * recording entry must first pass a permission check, and onRequestPermissionsResult starts
 * RecordVideoActivity once every permission is granted. initEvent uses mAdapter, so initData must
 * have run before it.
 */
package com.jaltelor.xf.nag;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.nag.adapter.NagRecyclerAdapter;
import com.jaltelor.xf.nag.model.ClassBean;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.base.BaseRecyclerViewAdapter;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.RecordVideoActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * activity跳转页面
 */
public class NavigationActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private NagRecyclerAdapter mAdapter;
    /**
     * Shared by the adapter and the click handler, so the position reported by a click indexes the
     * same entry that was drawn.
     */
    private List<ClassBean> classBeanList;
    /**
     * Filled in by getActivityName on first use, together with packageInfo, so later lookups reuse
     * the same package data instead of querying PackageManager again.
     */
    private PackageManager packageManager;
    private PackageInfo packageInfo;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_navigation);
    }

    @Override
    protected void initFindView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result = MyConfig.isAllPermit(permissions, grantResults);
        if (result == 0) { //所有权限都允许执行以下逻辑
            // The code must match the request code passed to checkPermission for the video entry;
            // MyConfig.isAllPermit returns 0 only when every permission was granted.
            if (requestCode == MyConfig.PERMISSION_RECORD_VIDEO_CODE) {
                LogUtils.e("录制视频------------获取全部权限后录制视频");
                startActivity(new Intent(NavigationActivity.this, RecordVideoActivity.class));
            }
        }
    }

    @Override
    public void initData() {
        // Empty string when no number was saved under phone_num in the login preferences, which
        // skips the Bugly tagging below.
        String telPhone = SPUtils.getInstance("login").getString("phone_num", "");
        if (!telPhone.equals("")) {
            LogUtils.e("首页-----------本机手机号为：" + telPhone);
            //以手机号码作为 Bugly 用户标识
            CrashReport.setUserId(this, telPhone);
        }

        classBeanList = new ArrayList<>();
        getData();
        mAdapter = new NagRecyclerAdapter(classBeanList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mAdapter.setOnRecyclerViewItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Class clazz;
                String activityName = classBeanList.get(position).getActivityName();
                // Recording needs storage, camera and microphone. If checkPermission returns
                // false, the launch is left to onRequestPermissionsResult with PERMISSION_RECORD_VIDEO_CODE
                // once all are granted.
                if (activityName.contains("RecordVideoActivity")) {
                    String[] permissions = new String[]{//录制视频，存储权限
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    };
                    if (!MyConfig.checkPermission(NavigationActivity.this, permissions, MyConfig.PERMISSION_RECORD_VIDEO_CODE)) {
                        return;
                    }
                }
                try {
                    // Needs the full class name; a short name such as "MainActivity" that
                    // getActivityName could not resolve throws ClassNotFoundException, which is
                    // only logged, and no screen opens.
                    clazz = Class.forName(activityName);
                    NavigationActivity.this.startActivity(new Intent(NavigationActivity.this, clazz));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    LogUtils.e("activity实例-------------------" + e.getMessage());
                }
            }
        });
    }

    /**
     * 添加数据
     */
    private void getData() {
        // The short name is shown on the item, and getActivityName turns it into the full name
        // used later by Class.forName.
        String activityName = "MainActivity";
        classBeanList.add(new ClassBean("主页", activityName, getActivityName(activityName)));
    }

    private String getActivityName(String name) {
        if (packageManager == null) {
            packageManager = getPackageManager();
        }
        try {
            if (packageInfo == null) {
                packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            }
            ActivityInfo[] activities = packageInfo.activities;
            // Returns the first declared activity whose full name contains the given text, so a
            // longer name such as one ending in MainActivityNew would also match "MainActivity" if
            // it comes first.
            for (ActivityInfo v : activities) {
                if (v.name.contains(name)) {
                    return v.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.e("activity实例------------ClassBean----=" + e.getMessage());
        }
        // Reached when nothing matched or the package lookup failed; the short name comes back
        // unchanged.
        return name;
    }
}
