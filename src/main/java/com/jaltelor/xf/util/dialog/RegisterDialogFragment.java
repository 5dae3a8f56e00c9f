/*
 * Shows a full-width dialog at the bottom of the screen with categories in a grid, lets the user
 * toggle them, and hands the chosen ones to a registered listener on confirm. initData reads the
 * "list" and comma-separated "classifyIDs" arguments, marks matching beans selected and seeds
 * mSelectedList, so it needs the views found in initFindView. initEvent then attaches handlers to
 * those views and to the adapter built in initData. Selection lives both in each bean's selected
 * flag and in mSelectedList, which item taps keep in step.
 */
package com.jaltelor.xf.util.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseDialogFragment;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.adapter.ClassifyGridViewAdapter;
import com.jaltelor.xf.video.model.ClassifyBean;

import java.util.ArrayList;
import java.util.List;

public class RegisterDialogFragment extends BaseDialogFragment {

    private TextView mTitleTv, mSureTv;
    private ImageView mCancel;
    private GridView mGridView;
    private DisplayMetrics dm;

    private List<ClassifyBean> mDataList, mSelectedList;
    private ClassifyGridViewAdapter mAdapter;
    private String classifyIDs;
    private OnRegisterClickListener mOnRegisterClickListener;

    /**
     * Exclusive bound on the leading items from which exactly one must be chosen; stays 4 unless
     * initData gets a list of one to three items, e.g. a 2-item list makes it 2.
     */
    private int leastPosition = 4;

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);


        // 获得dialog对象
        Dialog dialog = getDialog();
        if (dialog != null) {
            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stretches the dialog to the screen's full pixel width and lets its height follow the
            // content.
            dialog.getWindow().setLayout(dm.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected View getDialogView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.dialog_register_bottom, viewGroup, false);
    }

    @Override
    protected void initFindView(View dialogView) {
        mSureTv = dialogView.findViewById(R.id.tv_sure);
        mTitleTv = dialogView.findViewById(R.id.tv_title);
        mCancel = dialogView.findViewById(R.id.iv_cancel);
        mGridView = dialogView.findViewById(R.id.recycler_view_dialog);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; a missing or empty classifyIDs means nothing is
        // preselected.
        classifyIDs = bundle.getString("classifyIDs");

        // The "list" argument must hold a Serializable List of ClassifyBean; the unchecked cast
        // checks no elements, and a missing entry gives null and throws at size().
        mDataList = (List<ClassifyBean>) bundle.getSerializable("list");
        // An empty list leaves leastPosition at 4, which has no effect because no item can then be
        // selected.
        if (mDataList.size() < 4 && mDataList.size() > 0) {
            leastPosition = mDataList.size();
        }


        mSelectedList = new ArrayList<>();
        if (classifyIDs != null && !classifyIDs.equals("")) {
            // Example: "3,7" marks the beans with IDs 3 and 7 and adds both to mSelectedList; an
            // ID listed twice adds its bean twice, and unlisted beans keep whatever selected flag
            // they arrived with.
            String[] strs = classifyIDs.split(",");
            for (ClassifyBean bean : mDataList) {
                for (String aClassifyID : strs) {
                    if (aClassifyID.equals(bean.getClassify_ID())) {
                        LogUtils.e("发布视频---已选分类----------------" + aClassifyID);
                        bean.setSelected(true);
                        mSelectedList.add(bean);
                    }
                }
            }
        }

        setDialogGrivaty(Gravity.BOTTOM);
        mTitleTv.setText("请选择分类");
        // The adapter shares mDataList, so flag changes made here and in the handlers appear after
        // notifyDataSetChanged.
        mAdapter = new ClassifyGridViewAdapter(mDataList);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the taps made in this dialog: only the preselected IDs stay selected.
                for (ClassifyBean bean : mDataList) {
                    // Wrapping both sides in commas stops partial matches: with classifyIDs
                    // "13,7", ID 3 looks for ",3," in ",13,7," and is cleared, while ID 7 matches.
                    bean.setSelected(classifyIDs != null && ("," + classifyIDs + ",").contains("," + bean.getClassify_ID() + ","));
                }
                dismiss();

            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the confirm tap does nothing and the dialog stays open.
                if (mOnRegisterClickListener != null) {
                    if (mSelectedList.size() > 0) {
                        // Confirm needs a non-empty selection and exactly one pick among the
                        // leading leastPosition items; otherwise a toast explains and the dialog
                        // stays.
                        if (isFirstFourSelected()) {
                            mOnRegisterClickListener.onRegisterClick(mSelectedList);
                            dismiss();
                        } else {
                            MyConfig.makeToast("前四项分类必选一项且只可选一项");
                        }
                    } else {
                        MyConfig.makeToast("请选择一项");
                    }
                }
            }
        });
        mAdapter.setOnRecyclerViewItemClickListener(new ClassifyGridViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap toggles the bean's flag and mirrors it in mSelectedList; the contains
                // checks keep repeated taps from adding duplicates.
                ClassifyBean bean = mDataList.get(position);
                if (bean.isSelected()) {
                    if (mSelectedList.contains(bean)) {
                        mSelectedList.remove(bean);
                    }
                    bean.setSelected(false);
                } else {
                    bean.setSelected(true);
                    if (!mSelectedList.contains(bean)) {
                        mSelectedList.add(bean);
                    }
                }
                // Redraws the grid so the changed flag shows.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // exactly one of the first leastPosition items must be selected
    private boolean isFirstFourSelected() {
        // Example with leastPosition 4: items 0 and 2 selected gives count 2 and false; only item
        // 1 selected gives true; items past leastPosition never count.
        int count = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (i < leastPosition) {
                if (mDataList.get(i).isSelected()) {
                    count = count + 1;
                }
            }
        }
        if (count == 1) {
            return true;
        } else {
            return false;
        }
    }

    public interface OnRegisterClickListener {
        void onRegisterClick(List<ClassifyBean> selectList);
    }

    public void setOnRegisterClickListener(OnRegisterClickListener listener) {
        // Replaces any earlier listener; the confirm handler reads it on each tap, so it can be
        // set any time before confirming.
        this.mOnRegisterClickListener = listener;
    }

}
