/*
 * Binds a list of ClassBean entries to a RecyclerView, showing each entry's title and short class
 * name. A tap on an item is passed to the item-click listener held by BaseRecyclerViewAdapter.
 */
package com.jaltelor.xf.nag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.nag.model.ClassBean;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.base.BaseRecyclerViewAdapter;

import java.util.List;

public class NagRecyclerAdapter extends BaseRecyclerViewAdapter {

    private LayoutInflater mInflater;
    private AppContext mAppContext;
    private List<ClassBean> mDateList;

    public NagRecyclerAdapter(List<ClassBean> dataList) {
        // Keeps the caller's list reference, so the list the activity indexes on click is the one
        // shown here.
        this.mDateList = dataList;
        mAppContext = AppContext.getInstance();
        // Inflates with the application context from AppContext, not the hosting activity.
        mInflater = LayoutInflater.from(mAppContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(mInflater.inflate(R.layout.item_recycler_view_nag, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ClassBean bean = mDateList.get(position);
        myViewHolder.mTitleTv.setText(bean.getTitle());
        myViewHolder.mClassNameTv.setText(bean.getName());

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Reports the position captured when this view was bound; the listener is read
                    // at click time, so a listener set after binding still receives the tap.
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDateList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTv, mClassNameTv;

        public MyViewHolder(View view) {
            super(view);
            mTitleTv = view.findViewById(R.id.tv_title);
            mClassNameTv = view.findViewById(R.id.tv_class_name);
        }

    }
}
