/*
 * Plain holder for one navigation entry: a display title, a short class name shown under it, and
 * the full activity class name that the navigation screen passes to Class.forName. Only the three
 * strings are set by the constructor and read through getters.
 */
package com.jaltelor.xf.nag.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 存放子模块界面名称
 */
public class ClassBean {
    private String Title;//名称
    private String Name;//类名
    private String ActivityName;//如果使用Class.forName，需要用到完整包名
    private PackageInfo packageInfo;
    private PackageManager packageManager;

    public ClassBean(String title, String name, String activityName) {
        Title = title;
        Name = name;
        ActivityName = activityName;
    }

    public ClassBean() {

    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }
}
