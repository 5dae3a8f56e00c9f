/*
 * Shows each RegisterBean as one row in a RecyclerView, with the unit name as its text and the
 * bean's selected flag copied onto the row's selected state. Rows are inflated once per holder and
 * rebound as they scroll. A tap on a row goes to the click listener kept by
 * BaseRecyclerViewAdapter, with the position the row was bound at.
 */
package com.jaltelor.xf.register.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.base.BaseRecyclerViewAdapter;

import java.util.List;

public class RegisterDialogRecyclerAdapter extends BaseRecyclerViewAdapter {

    /**
     * Kept as passed in, not copied, so the caller's list is what the size and the binding read.
     */
    private List<RegisterBean> mDateList;
    private LayoutInflater mInflater;
    private AppContext mAppContext;

    public RegisterDialogRecyclerAdapter(List<RegisterBean> list) {
        this.mDateList = list;
        mAppContext = AppContext.getInstance();
        mInflater = LayoutInflater.from(mAppContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_recycler_view_register, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        RegisterBean registerBean = mDateList.get(position);
        myHolder.mContentTv.setText(registerBean.getUnitName());
        // Set on every bind, so a recycled row never keeps the selected look of the bean it showed
        // before.
        myHolder.itemView.setSelected(registerBean.isSelected());
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mItemClickListener) {
                    // The listener is checked at tap time, so it may be set after the rows are
                    // bound.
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
        TextView mContentTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mContentTv = itemView.findViewById(R.id.tv_content);
        }
    }


}
