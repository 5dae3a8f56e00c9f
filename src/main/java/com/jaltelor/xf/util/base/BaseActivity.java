/*
 * Abstract activity base that fixes the startup order: status-bar text colour, registration with
 * ActivityCollector, then the subclass hooks for layout, view lookup, data and events. It also
 * hides the soft keyboard when a touch starts outside the focused EditText.
 */
package com.jaltelor.xf.util.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltelor.xf.util.utils.ActivityCollector;
import com.jaltelor.xf.util.utils.MyConfig;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyConfig.setStatusBarTextColor(BaseActivity.this, true);
        ActivityCollector.addActivity(this,getClass());
        // The layout must be set before initFindView so that its lookups find views, and initEvent
        // runs last so listeners attach to views already found.
        initContentView();
        initFindView();
        initData();
        initEvent();
    }

    protected abstract void initContentView();

    /**
     * 初始化view
     */
    protected abstract void initFindView();
    /**
     * 初始化view可以添加一些点击事件什么的
     */

    protected void initEvent() {

    }

    /**
     * 处理数据初始化adapter 就在这里
     */
    public abstract void initData();

    /**
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked; the event always goes on to super afterwards, so a
        // tap outside still reaches the touched view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideSoftKeyBoard(v, ev)) {
                hideSoftKeyBoard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * get should hide soft input
     */
    private boolean isShouldHideSoftKeyBoard(View v, MotionEvent ev) {
        // Returns false when nothing has focus or the focused view is not an EditText, so the
        // keyboard stays.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive. An EditText at left 100 and top 200, 300 wide and 50 high,
            // keeps the keyboard only for x strictly between 100 and 400 and y strictly between
            // 200 and 250; a touch at x 100 hides it.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * hide soft input
     */
    private void hideSoftKeyBoard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
