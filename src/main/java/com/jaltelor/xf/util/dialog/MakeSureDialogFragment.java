/*
 * Confirmation dialog that shows the argument text under the key content. Its two buttons go to
 * the inherited listeners: confirm to mClickSure.clickSure and cancel to mOnCancelListener.cancel.
 * A button whose listener is unset does nothing when tapped.
 */
package com.jaltelor.xf.util.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseDialogFragment;
import com.jaltelor.xf.util.utils.LogUtils;

public class MakeSureDialogFragment extends BaseDialogFragment {


    private TextView mSureTv;
    private TextView mCancelTv;

    private TextView mTitleTv;

    private TextView mContentMoreTv;
    private TextView mContentTv;

    @Override
    protected View getDialogView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_make_sure, container, false);
    }

    protected void initFindView(View view) {

        mSureTv = view.findViewById(R.id.tv_sure);
        mCancelTv = view.findViewById(R.id.tv_cancel);
        mTitleTv = view.findViewById(R.id.tv_title);
        mContentMoreTv = view.findViewById(R.id.tv_content_more);
        mContentTv = view.findViewById(R.id.tv_content);




    }

    protected void initData() {


        Bundle bundle = getArguments();
        // Requires arguments: a missing Bundle makes this throw, while a missing content key
        // leaves the text empty.
        String content = bundle.getString("content");

        LogUtils.e("确认弹窗----------------"+content);

        mContentTv.setText(content);


    }

    @Override
    protected void initEvent() {


        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the listener is called here.
                if (mClickSure !=null){

                    mClickSure.clickSure();

                }

            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnCancelListener !=null){

                    mOnCancelListener.cancel();

                }

            }
        });

    }
}
