/*
 * Shows a full-width dialog at the bottom of the screen offering camera, album or cancel, and
 * reports the choice to OnSwitchClickListener as an int code. Camera sends 0 and album sends 1;
 * cancel sends nothing, and each of the three closes the dialog.
 */
package com.jaltelor.xf.util.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseDialogFragment;

public class SwitchPicTypeFragment extends BaseDialogFragment {

    private TextView mCameraTv, mAlbumTv, mCancelTv;

    private OnSwitchClickListener mOnSwitchClickListener;

    @Override
    protected View getDialogView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.layout_switch_pic_type, viewGroup, false);
    }

    @Override
    protected void initFindView(View dialogView) {
        super.initFindView(dialogView);
        mCameraTv = dialogView.findViewById(R.id.tv_camera);
        mAlbumTv = dialogView.findViewById(R.id.tv_album);
        mCancelTv = dialogView.findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mCameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwitchClickListener != null) {
                    // Code 0 stands for the camera choice in this dialog's contract with its
                    // listener.
                    mOnSwitchClickListener.switchClick(0);
                }
                // Dismisses even when no listener is set, so the tap never leaves the dialog open.
                dismiss();
            }
        });
        mAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwitchClickListener != null) {
                    // Code 1 stands for the album choice.
                    mOnSwitchClickListener.switchClick(1);
                }
                dismiss();
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnSwitchClickListener {
        void switchClick(int type);
    }

    public void setOnSwitchClickListener(OnSwitchClickListener onSwitchClickListener) {
        // Replaces any earlier listener; null makes camera and album only dismiss.
        mOnSwitchClickListener = onSwitchClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies full screen pixel width, content-wrapping height and bottom gravity each time
        // the fragment starts.
        setDialogSizeAndGrivaty(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }
}
