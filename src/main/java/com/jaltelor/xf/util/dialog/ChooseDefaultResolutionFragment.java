/*
 * Dialog at the bottom of the screen offering three labelled choices and a cancel button. Tapping
 * a choice reports its index, 0 to 2, and its text to OnChooseClickListener, then closes. Cancel
 * notifies the inherited mOnCancelListener, if set, and closes.
 */
package com.jaltelor.xf.util.dialog;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseDialogFragment;

public class ChooseDefaultResolutionFragment extends BaseDialogFragment {


    private TextView m720Tv;
    private TextView m480Tv;
    private TextView m360Tv;
    private TextView mCancelTv;

    /**
     * Choices in fixed order: index 0 is tv_720, 1 is tv_480 and 2 is tv_360. This index is what
     * switchClick receives as currentClick.
     */
    private TextView[] mTextViews = new TextView[3];

    private OnChooseClickListener mOnChooseClickListener;



    @Override
    protected View getDialogView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_choose_default_resolution, container, false);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);


        mTextViews[0] = view.findViewById(R.id.tv_720);
        mTextViews[1] = view.findViewById(R.id.tv_480);
        mTextViews[2] = view.findViewById(R.id.tv_360);
        mCancelTv = view.findViewById(R.id.tv_cancel);


    }

    @Override
    protected void initEvent() {
        super.initEvent();

        for (int i = 0; i < mTextViews.length; i++) {


            TextView textView = mTextViews[i];
            int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a choice tap does nothing and the dialog stays open.
                    if (mOnChooseClickListener != null){


                        mOnChooseClickListener.switchClick(finalI,textView.getText().toString());
                        dismiss();
                    }

                }
            });
        }


        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelListener !=null) {
                    mOnCancelListener.cancel();
                }

                // Dismisses whether or not a cancel listener is set.
                dismiss();

            }
        });



    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width is set to the screen's pixel width, height wraps the content, and the dialog sits
        // at the bottom.
        setDialogSizeAndGrivaty(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }


    public void setOnChooseClickListener(OnChooseClickListener onChooseClickListener) {
        mOnChooseClickListener = onChooseClickListener;
    }

    public interface OnChooseClickListener {


        void switchClick(int currentClick, String name);
    }
}
