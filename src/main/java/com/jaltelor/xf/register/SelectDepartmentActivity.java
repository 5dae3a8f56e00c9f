/*
 * Lets the user pick a department from one unit's organisation tree and returns the chosen OrgBean
 * to the caller as the "bean" result extra. initData checks the unit id and starts requestData.
 * The network or cached body goes through handleOrgResponse and the recursive handleResponse into
 * mAllDataList, a tree whose children sit in each bean's child list. initLinearLayout draws that
 * tree depth-first as one flat column of rows in mUnitLl, each labelled with its ancestor path. A
 * search walks the tree with contains into the flat mSearchUnitList and redraws from it; clearing
 * the search refills mSearchUnitList from the tree roots.
 */
package com.jaltelor.xf.register;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.register.model.OrgBean;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.utils.JudgeIsJsonArray;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.util.utils.SoftKeyBoardListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门
 */

public class SelectDepartmentActivity extends BaseActivity {
    private EditText mSearchEdit;
    private ImageView mSearchDelete;
    private ScrollView mScrollView;
    private RelativeLayout mSearchRl,mSearchNoneRl,mContentNoneRl;
    private LinearLayout mUnitLl;
    private TextView mCancelTv;
    /**
     * Holds the last submitted search term; an empty value means no search is active, which the
     * text watcher and keyboard listeners test before acting.
     */
    private String mKeyWord="";
    private int unit_id;
    /**
     * Department the caller passed as "select_bean"; any parsed department with the same Org_ID is
     * marked selected, so its row shows iv_select.
     */
    private OrgBean selectedBean;
    /**
     * mAllDataList holds the parsed tree's top-level departments; mSearchUnitList holds what is
     * currently drawn, either those same roots or the flat search matches.
     */
    private List<OrgBean>mSearchUnitList,mAllDataList;


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_select_department);
    }

    @Override
    protected void initFindView() {
        mSearchNoneRl = findViewById(R.id.rl_search_none);
        mContentNoneRl = findViewById(R.id.rl_content_none);
        mSearchRl = findViewById(R.id.rl_search);
        mSearchRl.setVisibility(View.VISIBLE);
        mScrollView = findViewById(R.id.scrollView_ll);
        mSearchEdit = findViewById(R.id.edt_search);
        mSearchDelete = findViewById(R.id.search_delete_iv);
        mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mCancelTv = findViewById(R.id.tv_cancel);
        mUnitLl = findViewById(R.id.ll_unit);
    }

    @Override
    public void initData() {
        mSearchUnitList=new ArrayList<>();
        mAllDataList=new ArrayList<>();
        selectedBean = (OrgBean) getIntent().getSerializableExtra("select_bean");
         // The -1 default means a missing extra closes the screen before any request is made.
         unit_id = getIntent().getIntExtra("unit_id",-1);
        if (unit_id<0){finish();return;}

        requestData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Resetting mKeyWord when the box is emptied lets the keyboard listeners treat the search
        // as inactive again; emptying it after a search shows every department again.
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Here filterKeyWord runs with an empty keyword, and since every string contains
                // "", every department at every depth matches and is listed flat under its full
                // path.
                if (mSearchEdit.getText().toString().equals("") && !mKeyWord.equals("")) {
                    mKeyWord = "";
                    filterKeyWord();
                }
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The soft keyboard's search comes without a KeyEvent. Returning false leaves the
                // editor's default action handling in place.
                if (i == EditorInfo.IME_ACTION_UNSPECIFIED || i == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyWord = mSearchEdit.getText().toString();
                    if (!mKeyWord.equals("")) {
                        filterKeyWord();
                    }
                }
                return false;
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Both keyboard callbacks act only while no search term is held; on hide the box
                // then loses focus, while an active search leaves it as it is.
                if (mKeyWord.equals("")) {
                    mSearchEdit.invalidate();
                    mSearchEdit.requestLayout();
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (mKeyWord.equals("")) {
                    mSearchEdit.invalidate();
                    mSearchEdit.clearFocus();
                }
            }
        });
        mSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") fires both text watchers synchronously, so the first may already
                // have drawn the flat list of all departments; the steps below replace it with the
                // tree view.
                mSearchEdit.setText("");
                mSearchDelete.setVisibility(View.GONE);
                mKeyWord = "";
                mSearchEdit.clearFocus();
                mSearchEdit.invalidate();
                mSearchEdit.requestLayout();
                setUnitViewVisible(true);
                mSearchUnitList.clear();
                mSearchUnitList.addAll(mAllDataList);
                mUnitLl.removeAllViews();
                initLinearLayout(mSearchUnitList,"");
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                if (mSearchEdit.getText().toString().length() > 0) {
                    mSearchDelete.setVisibility(View.VISIBLE);
                } else {
                    mSearchDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    private void filterKeyWord() {
        mSearchUnitList.clear();
        // contains walks this separate list of roots and appends its matches to mSearchUnitList,
        // so the list being walked and the list being filled are never the same.
        List<OrgBean>mSearchUnitList1=new ArrayList<>();
        mSearchUnitList1.addAll(mAllDataList);
        contains(mSearchUnitList1,"");
        mUnitLl.removeAllViews();
        // No match hides the list and shows the search-none panel instead of an empty column.
        setUnitViewVisible(mSearchUnitList.size()>0);
        if (mSearchUnitList.size()>0){
            // Matches carry empty child lists and, when nested, names holding "-", so
            // initLinearLayout shows each one as given and adds no rows below it.
            initLinearLayout(mSearchUnitList,"");
        }
    }

    /**
     * Depth-first walk. name is the "-"-joined path of the ancestors. A match is added as a copy
     * named by its full path and without children, e.g. a match "B" under "A" becomes "A-B", so
     * the tree keeps its names and the result stays flat. Children are searched whether or not the
     * parent matched, so the parent and its child can both be listed.
     * String.contains makes this a case-sensitive substring test.
     */
    private void contains(List<OrgBean> list, String name) {
        for (int i=0;i<list.size();i++){
            OrgBean bean=list.get(i);
            String path=name.equals("")?bean.getOrgName():name+"-"+bean.getOrgName();
            LogUtils.e("搜索部门----------------"+path);
            if (bean.getOrgName().contains(mKeyWord)){
                OrgBean match=new OrgBean();
                match.setOrg_ID(bean.getOrg_ID());
                match.setOrgType_ID(bean.getOrgType_ID());
                match.setOrgName(path);
                match.setSelected(bean.isSelected());
                match.setOrgBeanList(new ArrayList<OrgBean>());
                mSearchUnitList.add(match);
            }

            if (bean.getOrgBeanList()!=null && bean.getOrgBeanList().size()>0){
                contains(bean.getOrgBeanList(),path);
            }
        }

    }

    private void setUnitViewVisible(boolean visible) {
        mScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSearchNoneRl.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void requestData() {
        // The unit id is appended to the endpoint path, and the whole URL is the cache key, so
        // each unit's tree is cached separately.
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_UnitOrgtree+ unit_id;
        LogUtils.e("注册-------------获取部门url：" + url);
        // With REQUEST_FAILED_READ_CACHE the network is tried first, and the cached body for this
        // URL arrives through onCacheSuccess only when that fails; both paths end in
        // handleOrgResponse.
        OkGo.<String>get(url)
                .cacheKey(url)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        handleOrgResponse(response.body());
                        LogUtils.e("注册--------------response-----获取部门："+ response.body());
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        handleOrgResponse(response.body());
                        LogUtils.e("注册--------------onCacheSuccess-----获取部门："+ response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the screen closes with no result set.
                        super.onError(response);
                        LogUtils.e("注册--------------onError-----获取部门返回失败：" + response.body());
                        MyConfig.makeToast("请求失败");
                        SelectDepartmentActivity.this.finish();
                    }
                });
    }

    private void handleOrgResponse(String body) {
        // Clearing both lists and the rows first makes each delivered response replace what is
        // shown instead of adding to it.
        mAllDataList.clear();
        mSearchUnitList.clear();
        mUnitLl.removeAllViews();
        try {
            JSONObject jsonObject=new JSONObject(body);
            handleResponse(jsonObject,mAllDataList);
            // An empty tree shows rl_content_none, which is separate from the search-none panel.
            if (mAllDataList.size()>0){
                mSearchUnitList.addAll(mAllDataList);
                initLinearLayout(mSearchUnitList,"");
            }else {
                mScrollView.setVisibility(View.GONE);
                mContentNoneRl.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // A body that cannot be parsed as a JSON object ends here and closes the screen.
            e.printStackTrace();
            LogUtils.e("注册--------------获取部门数异常：" + e.getMessage());
            SelectDepartmentActivity.this.finish();
        }
    }

    /**
     * Builds one tree level: each object that JudgeIsJsonArray.judge passes from "ChildOrgs"
     * becomes a bean with id, name and type, is marked selected on an Org_ID match, gets its own
     * children by a recursive call on that object, and is then added to list. For example, root
     * {ChildOrgs:[A{ChildOrgs:[B]}]} gives mAllDataList [A] and A's children [B].
     */
    private void handleResponse(JSONObject jsonObject, final List<OrgBean> list) {
        try {
            JudgeIsJsonArray.judge(jsonObject, "ChildOrgs", new JudgeIsJsonArray.OnJudged() {
                @Override
                public void judged(JSONObject object) throws JSONException {
                    OrgBean bean=new OrgBean();
                    bean.setOrg_ID(object.getInt("Org_ID"));
                    bean.setOrgName(object.getString("OrgName"));
                    bean.setOrgType_ID(object.getString("OrgType_ID"));
                    if (selectedBean!=null){

                    if (selectedBean.getOrg_ID() == bean.getOrg_ID()){
                        bean.setSelected(true);
                    }
                    }
                    List<OrgBean>orgBeanList=new ArrayList<>();
                    handleResponse(object,orgBeanList);
                    bean.setOrgBeanList(orgBeanList);
                    list.add(bean);
                }
            });
        } catch (JSONException e) {
            // A JSONException that reaches here is only logged; beans already added to list are
            // kept.
            e.printStackTrace();
            LogUtils.e("注册--------------获取部门数异常：" + e.getMessage());
        }
    }

    /**
     * Adds a row for each bean, then recurses into that bean's children right after it, so each
     * parent is followed by its whole subtree. parent is the enclosing row's label: A with child
     * B, and B with child C, gives rows "A", "A-B", "A-B-C".
     */
    private void initLinearLayout(List<OrgBean>list,String parent) {
        LayoutInflater inflater=LayoutInflater.from(this);

        for (int i = 0; i < list.size(); i++) {
            View view=inflater.inflate(R.layout.item_select_unit_register,mUnitLl,false);
            mUnitLl.addView(view);
            TextView mNameTv=view.findViewById(R.id.tv_name);
            ImageView selectIv=view.findViewById(R.id.iv_select);
            final OrgBean bean=list.get(i);
            // A name that already holds "-" is shown unchanged, which is how flat search matches
            // keep their full path without getting a second prefix.
            if (bean.getOrgName().contains("-")){
                mNameTv.setText(bean.getOrgName());
            }else {
                mNameTv.setText(parent.equals("")?bean.getOrgName():parent+"-"+bean.getOrgName());
            }
            selectIv.setVisibility(bean.isSelected()?View.VISIBLE:View.GONE);
            // Child rows take this row's shown label as their prefix, so the path grows by one
            // level per call.
            initLinearLayout(bean.getOrgBeanList(),mNameTv.getText().toString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean's name is replaced by the shown path before the bean goes back as
                    // "bean" with RESULT_OK, so the caller gets, for example, "A-B" rather than
                    // "B".
                    Intent intent=getIntent();
                    bean.setOrgName(mNameTv.getText().toString());
                    intent.putExtra("bean",bean);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }
}
