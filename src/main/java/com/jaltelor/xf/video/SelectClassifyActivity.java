/*
 * Two-level category picker: a left column of first-level tabs beside a grid of the chosen tab's
 * child categories. Each tab's children are fetched through the presenter the first time that tab
 * is needed and cached on the tab's bean. The tab index travels with the request so that a reply
 * lands on the right tab. Picks stay within one tab's children, because a pick clears the selected
 * flags cached under every other tab. Confirming returns the current picks as "selected_list", and
 * IDs passed in as "classifyIDs" preselect matching items once.
 */
package com.jaltelor.xf.video;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.adapter.ClassifyGridViewAdapter;
import com.jaltelor.xf.video.model.ClassifyBean;
import com.jaltelor.xf.video.presenter.SelectClassifyPresenter;
import com.jaltelor.xf.video.presenter.SelectClassifyPresenterImp;
import com.jaltelor.xf.video.view.SelectClassifyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectClassifyActivity extends BaseActivity implements SelectClassifyView {

    private TextView mCancelTv;
    private TextView mSureTv;
    private LinearLayout mLeftLl;
    private GridView mGridView;
    private ClassifyGridViewAdapter mAdapter;
    private SelectClassifyPresenter mPresenter;
    private List<ClassifyBean> mFirstList;
    /**
     * The list shown in the grid. It is refilled in place because the adapter was given this same
     * object.
     */
    private List<ClassifyBean> mDataList;
    /**
     * Holds the picks for the tab on screen only; setRightData rebuilds it each time the grid is
     * refilled.
     */
    private List<ClassifyBean> mSelectedList;
    /**
     * Size of the window counted by isFirstFourSelected. It starts at 4 and shrinks to the child
     * count when a tab has 1 to 3 children.
     */
    private int leastPosition = 4;
    private LayoutInflater inflater;
    /**
     * Index of the tab on screen. It is skipped when picks are cleared and is compared with the
     * index of each reply.
     */
    private int firstIndex = 0;
    private View selectView = null;
    /**
     * Preselected IDs from the caller. They are applied once to the first child list shown, then
     * cleared.
     */
    private String classifyIDs;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_select_classify);
    }

    @Override
    protected void initFindView() {
        mCancelTv = findViewById(R.id.tv_cancel);
        mSureTv = findViewById(R.id.tv_sure);
        mLeftLl = findViewById(R.id.ll_left);
        mGridView = findViewById(R.id.grid_view);
    }

    @Override
    public void initData() {
        mFirstList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        classifyIDs = getIntent().getStringExtra("classifyIDs");
        mPresenter = new SelectClassifyPresenterImp(this);
        // The first-level list arrives in getFirstClassifySuccess, which then requests the first
        // tab's children and builds the tabs.
        mPresenter.getFirstClassify();
        setData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty choice is refused with a toast, so a RESULT_OK reply always carries at
                // least one item.
                if (mSelectedList.size() > 0) {
                    Intent intent = getIntent();
                    intent.putExtra("selected_list", (Serializable) mSelectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MyConfig.makeToast("请选择一项");
                }

            }
        });
    }

    public void setData() {
        mAdapter = new ClassifyGridViewAdapter(mDataList);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new ClassifyGridViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A click first clears the picks cached under every other tab, then toggles this
                // item and keeps mSelectedList in step. The contains checks stop an item from
                // being listed twice.
                ClassifyBean classifyBean = mDataList.get(position);
                //清除其他一级分类下的选中项
                for (int i = 0; i < mFirstList.size(); i++) {
                    List<ClassifyBean> lastList = mFirstList.get(i).getClassifyBeanList();
                    if (i != firstIndex && lastList != null) {
                        for (int j = 0; j < lastList.size(); j++) {
                            if (lastList.get(j).isSelected()) {
                                lastList.get(j).setSelected(false);
                            }
                        }
                    }
                }
                if (classifyBean.isSelected()) {
                    if (mSelectedList.contains(classifyBean)) {
                        mSelectedList.remove(classifyBean);
                    }
                    classifyBean.setSelected(false);
                } else {
                    classifyBean.setSelected(true);
                    if (!mSelectedList.contains(classifyBean)) {
                        mSelectedList.add(classifyBean);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initLeftLl() {
        for (int i = 0; i < mFirstList.size(); i++) {
            View view = inflater.inflate(R.layout.layout_item_classify, mLeftLl, false);
            TextView textView = view.findViewById(R.id.tv_tab);
            textView.setText(mFirstList.get(i).getClassifyName());
            mLeftLl.addView(view);
            // The first tab starts highlighted, matching the children requested for index 0.
            if (selectView == null && i == 0) {
                view.setSelected(true);
                selectView = view;
            }
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the highlighted tab does nothing. Otherwise the highlight moves,
                    // firstIndex changes, and the children come from the cache or from a request
                    // tagged with this index.
                    if (!v.isSelected()) {
                        selectView.setSelected(false);
                        selectView = v;
                        selectView.setSelected(true);
                        firstIndex = finalI;
                        if (mFirstList.get(finalI).getClassifyBeanList() == null) {
                            LogUtils.e("获取分类--------------没有二级数据，请求---index=" + finalI);
                            mPresenter.getSecondClassify(mFirstList.get(finalI).getID(), finalI);
                        } else {
                            setRightData(mFirstList.get(finalI).getClassifyBeanList());
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when exactly one of the first leastPosition items is selected. With five
     * children and only the second selected it returns true; with the first two selected it
     * returns false.
     */
    private boolean isFirstFourSelected() {
        int selectCount = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (i < leastPosition) {
                if (mDataList.get(i).isSelected()) {
                    selectCount++;
                }
            }
        }
        return selectCount == 1;
    }

    @Override
    public void getFirstClassifySuccess(List<ClassifyBean> classifyBeans, String msg) {
        if (classifyBeans != null && classifyBeans.size() > 0) {
            mFirstList.clear();
            mFirstList.addAll(classifyBeans);
            // Only the first tab's children are fetched now; the others wait until their tab is
            // tapped.
            mPresenter.getSecondClassify(mFirstList.get(0).getID(), 0);
            initLeftLl();
        } else {
            MyConfig.makeToast(msg);
            finish();
        }
    }

    @Override
    public void getSecondClassifySuccess(List<ClassifyBean> classifyBeans, String msg, int index) {
        // A null reply is not cached, so the next tap on that tab requests it again. A reply for a
        // tab that is no longer selected is only cached.
        if (classifyBeans != null) {
            if (index == firstIndex) setRightData(classifyBeans);
            mFirstList.get(index).setClassifyBeanList(classifyBeans);
        } else {
            MyConfig.makeToast(msg);
        }
    }

    private void setRightData(List<ClassifyBean> classifyBeans) {
        // The list is cleared and refilled rather than reassigned, because the adapter holds this
        // object.
        mDataList.clear();
        mDataList.addAll(classifyBeans);
        // The picks become the shown tab's selected items, plus the preselected IDs.
        mSelectedList.clear();
        for (ClassifyBean bean : mDataList) if (bean.isSelected()) mSelectedList.add(bean);
        upDateSelected();
        // With 1 to 3 children, the counted window shrinks to that count, for example 2; an empty
        // list leaves it unchanged.
        if (mDataList.size() < 4 && mDataList.size() > 0) {
            leastPosition = mDataList.size();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void upDateSelected() {
        // Runs on every refill but only acts while preselected IDs remain. With "3,7", beans whose
        // ID is 3 or 7 are marked selected and added to the picks. The string is then emptied even
        // if nothing matched.
        if (classifyIDs != null && !classifyIDs.equals("")) {
            String[] classifyArr = classifyIDs.split(",");
            for (ClassifyBean bean : mDataList) {
                for (String strId : classifyArr) {
                    if (strId.equals(bean.getID())) {
                        LogUtils.e("获取分类---已选分类----------------"+strId);
                        bean.setSelected(true);
                        mSelectedList.add(bean);
                    }
                }
            }
            classifyIDs = "";
        }

    }
}
