/*
 * Detects the soft keyboard opening and closing by checking the visible window height of an
 * activity's decor view on every global layout. The first layout only records a baseline height.
 * Later layouts compare against that baseline and fire the listener when the height changes by
 * more than the threshold. setListener creates the instance and attaches the listener. The layout
 * listener is never removed, so it lives as long as the decor view.
 */
package com.jaltelor.xf.util.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听：比较decorView可见区域高度的变化
 */
public class SoftKeyBoardListener {
    private static final int MIN_KEYBOARD_HEIGHT = 200;// 高度变化超过此值视为键盘弹出/收起
    private final View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener mListener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // A baseline of 0 means none has been recorded yet, so the first layout only
                // stores one.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                int diff = rootViewVisibleHeight - visibleHeight;
                // Only a change larger than 200 px counts, and the baseline moves only then, so
                // smaller resizes are ignored without shifting it. Example: a drop from 1800 to
                // 1000 reports keyBoardShow(800).
                if (diff > MIN_KEYBOARD_HEIGHT) {//可见高度变小，键盘弹出
                    if (mListener != null) mListener.keyBoardShow(diff);
                    rootViewVisibleHeight = visibleHeight;
                } else if (-diff > MIN_KEYBOARD_HEIGHT) {//可见高度变大，键盘收起
                    if (mListener != null) mListener.keyBoardHide(-diff);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // No reference to the instance is returned; it stays reachable only through the layout
        // listener added in the constructor.
        new SoftKeyBoardListener(activity).mListener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
