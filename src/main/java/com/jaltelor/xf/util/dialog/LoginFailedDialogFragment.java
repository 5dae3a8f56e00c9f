/*
 * Dialog that shows a login error message taken from its arguments. It reports the confirm tap
 * through the inherited mOnCancelListener.
 */
package com.jaltelor.xf.util.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseDialogFragment;

public class LoginFailedDialogFragment extends BaseDialogFragment {


    private TextView mSureTv;
    private TextView mContentTv;


    @Override
    protected View getDialogView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_login_failed, container, false);
    }

    protected void initFindView(View view) {

        mSureTv = view.findViewById(R.id.tv_sure);

        mContentTv = view.findViewById(R.id.tv_content);


    }

    protected void initData() {


        Bundle bundle = getArguments();
        // Arguments must be set before showing; with no Bundle this call throws. A missing err_msg
        // key leaves the text empty.
        String err_msg = bundle.getString("err_msg");

        mContentTv.setText(err_msg);


    }

    @Override
    protected void initEvent() {


        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm tap only calls the listener when one is set.
                if (mOnCancelListener != null) {

                    mOnCancelListener.cancel();

                }

            }
        });

    }
}
