/*
 * Abstract RecyclerView adapter base that stores one optional item-click listener for subclasses
 * to call with a position.
 */
package com.jaltelor.xf.util.base;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * 设置RecyclerView中Item的点击事件
     */
    protected OnRecyclerViewItemClickListener mItemClickListener;

    /**
     * 设置Item的点击事件,如果需要自己处理点击事件
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 设置RecyclerView的Item点击监听
     *
     * @param listener OnRecyclerViewItemClickListener
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener){

        // Replaces any earlier listener; the field stays null until set, so subclasses must check
        // it before calling onItemClick.
        mItemClickListener=listener;

    }


}
