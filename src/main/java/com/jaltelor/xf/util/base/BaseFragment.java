/*
 * Fixes the order in which subclasses build their screen. The root view returned by initView is
 * passed to initFindViewById, and then initData and initEvent run. All four run every time the
 * view is created, including when the fragment returns from the back stack. That is why initData
 * and initEvent must cope with being called more than once.
 */
package com.jaltelor.xf.util.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment的基类：onCreateView 依次调用 initView -> initFindViewById -> initData -> initEvent
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView(inflater);
        initFindViewById(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * 加载布局
     */
    public abstract View initView(LayoutInflater inflater);

    /**
     * 初始化view
     */
    protected abstract void initFindViewById(View view);

    /**
     * 处理数据
     */
    public abstract void initData();

    /**
     * 添加点击事件等
     */
    protected void initEvent() {
    }
}
