/*
 * Shared base for the registration pick-lists: subclasses fetch their items, turn them into
 * RegisterBean lists and hand them to setAdapter. initData reads the current choice from the
 * launching intent so subclasses can mark it, which is why they call super.initData() before
 * fetching. A tap returns the chosen bean to the caller through setResult on the launching intent,
 * and cancel finishes without a result.
 */
package com.jaltelor.xf.register;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.register.adpter.RegisterGridViewAdapter;
import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.JsonHandler;
import com.jaltelor.xf.util.utils.LogUtils;
import com.google.gson.Gson;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册界面选择单位、职务、衔级
 */

public abstract class BaseRegisterChooseActivity extends BaseActivity {
    protected TextView mTitleTv, mCancelTv;
    protected GridView mGridView;
    protected RelativeLayout mContentNoneRl;//无数据
    protected RegisterBean selectedBean;
    protected ScrollView mScrollView;
    protected LinearLayout mUnitLl;
    protected RegisterGridViewAdapter mAdapter;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_register_select);
    }

    @Override
    protected void initFindView() {
        mTitleTv = findViewById(R.id.tv_title);
        mCancelTv = findViewById(R.id.tv_cancel);
        mGridView = findViewById(R.id.recycler_view_dialog);
        mScrollView =  findViewById(R.id.scrollView_ll);
        mUnitLl = findViewById(R.id.ll_unit);
        mContentNoneRl = findViewById(R.id.rl_content_none);
    }

    @Override
    public void initData() {
        // Null when the caller passed no select_bean extra; subclasses check for null before
        // comparing codes.
        selectedBean = (RegisterBean) getIntent().getSerializableExtra("select_bean");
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
    }

    protected void setAdapter(final List<RegisterBean> list) {
        // The list must be non-null; an empty one swaps the grid for the no-content view instead
        // of building an adapter.
        if (list.size() > 0) {
            mAdapter = new RegisterGridViewAdapter(list);
            mGridView.setAdapter(mAdapter);
            mAdapter.setOnRecyclerViewItemClickListener(new RegisterGridViewAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Indexes the same list given to the adapter, so the position maps to the
                    // tapped cell.
                    RegisterBean bean = list.get(position);

                    // Reuses the launching intent, adding the chosen bean under the extra "bean",
                    // and returns it with RESULT_OK.
                    BaseRegisterChooseActivity.this.setResult(Activity.RESULT_OK, getIntent().putExtra("bean", bean));
                    finish();
                }
            });
        } else {
            LogUtils.e("注册-------------------显示无内容");
            mContentNoneRl.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);

        }
    }

    /**
     * 获取String返回参数
     *
     * @param response
     * @return
     */
    protected List<RegisterBean> handleResponse(Response<String> response) {
        final Gson gson = new Gson();
        final List<RegisterBean> list = new ArrayList<>();

        // Each JSONObject that JsonHandler passes to the callback becomes one RegisterBean through
        // Gson field mapping and is appended in that order; the list is returned right after
        // handler(), so it holds only beans added during that call.
        JsonHandler jsonHandler = new JsonHandler(response.body(), new JsonHandler.OnJsonHandler() {

            @Override
            public void handler(JSONObject jsonObject) {
                RegisterBean registerBean = gson.fromJson(jsonObject.toString(), RegisterBean.class);
                list.add(registerBean);
            }
        });
        jsonHandler.handler();
        return list;
    }
}
