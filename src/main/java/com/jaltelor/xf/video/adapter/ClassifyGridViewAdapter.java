/*
 * Binds a list of ClassifyBean items to a grid of text cells, one per item, whose look follows
 * each bean's selected flag. getView inflates a cell once and reuses it through a ViewHolder
 * stored as the view's tag. On every call it rewrites the text, colors and click listener for the
 * current position. A tap is only reported as a position to the listener set through
 * setOnRecyclerViewItemClickListener; the adapter never changes a bean's selection itself, so a
 * new state shows only after the grid calls getView again.
 */
package com.jaltelor.xf.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.video.model.ClassifyBean;

import java.util.List;

/**
 * 数据适配器
 **/

public class ClassifyGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener mItemClickListener;
    private List<ClassifyBean> mData;
    private AppContext mAppContext;


    /**
     * The list is kept by reference, not copied, and must be non-null because getCount calls
     * size() on it directly.
     */
    public ClassifyGridViewAdapter(List<ClassifyBean> data)//数据集
    {
        mData = data;
        mAppContext = AppContext.getInstance();
        mInflater = LayoutInflater.from(mAppContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null)//第一次创建时，findview实例化各个控件对象
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recycler_view_register, arg2, false);//关联布局
            holder.tv = convertView.findViewById(R.id.tv_content);//实例化
            convertView.setTag(holder);
        } else//不是第一次，从缓存中直接获取
        {
            holder = (ViewHolder) convertView.getTag();

        }
        ClassifyBean bean = mData.get(position);
        holder.tv.setText(bean.getClassifyName());
        holder.tv.setSelected(bean.isSelected());
        // Both branches set background and text color, because a recycled cell may still carry the
        // other state's look.
        if (bean.isSelected()) {
            holder.tv.setBackground(mAppContext.getResources().getDrawable(R.drawable.corner_1c88e9_5dp));
            holder.tv.setTextColor(mAppContext.getResources().getColor(R.color.white));
        } else {

            holder.tv.setTextColor(mAppContext.getResources().getColor(R.color.text_666));
            holder.tv.setBackground(mAppContext.getResources().getDrawable(R.drawable.corner_cccccc_stroke_5dp));
        }
        // The listener is replaced on every bind so a recycled cell reports its current position,
        // not the one it was first created for.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    //利用ViewHolder可以防止每次调用getView()时都要重新获取控件实例
    static class ViewHolder {
        TextView tv;
    }

    //自定义一个回调接口来实现Click事件
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int postion);
    }

    //设置ItemClickListener
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
