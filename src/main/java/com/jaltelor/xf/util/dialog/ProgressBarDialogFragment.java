/*
 * Progress dialog whose title comes from the title argument and is hidden when that title is
 * empty.
 */
package com.jaltelor.xf.util.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseDialogFragment;

public class ProgressBarDialogFragment extends BaseDialogFragment {

    private TextView mTitleTv;

    @Override
    protected View getDialogView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

    protected void initFindView(View view) {
        mTitleTv = view.findViewById(R.id.tv_title);

    }

    protected void initData() {


        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        mTitleTv.setText(title);

        // The title must be present: a missing key yields null, and equals would then throw. An
        // empty title is set to GONE, which removes the view from the layout.
        mTitleTv.setVisibility((!title.equals("")) ? View.VISIBLE: View.GONE);
    }


}
