/*
 * Backs a grid of RegisterBean options, showing each bean's title in the same item layout the
 * dialog adapter uses. Views are recycled through a ViewHolder stored as the view's tag. Each bind
 * picks the text colour and background from the bean's selected flag. Taps on the text go, with
 * their position, to the listener set through setOnRecyclerViewItemClickListener; the adapter
 * itself never changes any selection.
 */
package com.jaltelor.xf.register.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.util.application.AppContext;

import java.util.List;

public class RegisterGridViewAdapter extends BaseAdapter {

    private List<RegisterBean> mData;
    private AppContext mAppContext;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener mItemClickListener;

    public RegisterGridViewAdapter(List<RegisterBean> data) {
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
        // Item ids are just positions, so an id follows the slot, not the bean, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no view to reuse, so a new one is inflated and tagged
        // with a new holder. Otherwise the holder kept in the tag saves the findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recycler_view_register, parent, false);
            holder.tv = convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RegisterBean registerBean = mData.get(position);
        holder.tv.setText(registerBean.getTitle());
        holder.tv.setSelected(registerBean.isSelected());
        // Both branches set the colour and the background, so a view reused from a selected item
        // does not keep that styling for an unselected one.
        if (registerBean.isSelected()) {
            holder.tv.setBackground(mAppContext.getResources().getDrawable(R.drawable.corner_background_white_stroke_286ac4_5dp));
            holder.tv.setTextColor(mAppContext.getResources().getColor(R.color.text_color_286bc4));
        } else {
            holder.tv.setTextColor(mAppContext.getResources().getColor(R.color.text_color_999999));
            holder.tv.setBackground(mAppContext.getResources().getDrawable(R.drawable.corner_eeeeee_5dp));
        }
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mItemClickListener) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Until this is called, taps on the items do nothing.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 子View点击回调的接口
     */
    public interface OnRecyclerViewItemClickListener {

        public void onItemClick(int position);
    }

    static class ViewHolder {
        TextView tv;
    }
}
