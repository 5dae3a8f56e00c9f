/*
 * Base dialog fragment that strips the dialog's title bar and background. Subclasses supply the
 * content view, and onCreateView runs their setup hooks in a fixed order. Subclasses also inherit
 * two optional callbacks that callers register: mOnCancelListener and mClickSure. The size and
 * gravity helpers act on the dialog's window, so they have no effect until that window exists.
 */
package com.jaltelor.xf.util.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaltelor.xf.util.interfaces.ClickSure;

/**
 * 对话框基类：onCreateView 依次调用 getDialogView -> initFindView -> initData -> initEvent，
 * 调用方在show()之后setArguments并executePendingTransactions，所以参数在initData中读取
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Callbacks set by the caller for subclasses to invoke. Both can be null when nothing was
     * registered.
     */
    protected OnCancelListener mOnCancelListener;
    protected ClickSure mClickSure;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog() is null when this fragment is not shown as a dialog. The window setup is
        // then skipped and only the content view is built.
        if (dialog != null) {
            // This has to happen before the dialog receives its content, and DialogFragment sets
            // that content only after onCreateView returns. The transparent background then leaves
            // the visible shape to the layout itself.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = getDialogView(LayoutInflater.from(getActivity()), container);
        initFindView(view);
        initData();
        initEvent();
        return view;
    }

    protected abstract View getDialogView(LayoutInflater inflater, ViewGroup container);

    protected void initFindView(View view) {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    /**
     * 设置对话框宽高和位置，需在窗口创建后（onStart）调用
     */
    public void setDialogSizeAndGrivaty(int width, int height, int gravity) {
        Dialog dialog = getDialog();
        // Returns silently when there is no dialog or window yet, for example before show(). The
        // call then simply does nothing.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setGravity(gravity);
        }
    }

    /**
     * 设置对话框位置
     */
    public void setDialogGrivaty(int gravity) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(gravity);
        }
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setClickSureListener(ClickSure clickSure) {
        mClickSure = clickSure;
    }

    public interface OnCancelListener {
        void cancel();
    }
}
