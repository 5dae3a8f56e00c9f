/*
 * Lets the user pick a unit from a flat list fetched from the server and returns the chosen
 * RegisterBean as the "bean" result extra. It builds on BaseRegisterChooseActivity, whose title,
 * scroll view, row container, empty-content panel and selectedBean fields it uses. getUnitList's
 * network or cached body is parsed by handleUnitResponse and passed to getUnitResponse, which adds
 * it to mUnitList, the full list, and to mSearchUnitList, the rows shown. initUnitView draws only
 * from mSearchUnitList. A search filters mUnitList by name into mSearchUnitList, and clearing the
 * search copies the full list back.
 */
package com.jaltelor.xf.register;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelor.xf.R;
import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.JsonHandler;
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
 * 单位选择
 */

public class UnitActivity extends BaseRegisterChooseActivity {
    /**
     * Both lists hold the same bean objects, so a unit marked selected stays marked whichever list
     * it is drawn from.
     */
    private List<RegisterBean>mSearchUnitList,mUnitList;
    private EditText mSearchEdit;
    private ImageView mSearchDelete;
    private RelativeLayout mSearchRl,mSearchNoneRl;
    /**
     * Last submitted search term; empty means no search is active, which the watcher and keyboard
     * listeners test.
     */
    private String mKeyWord="";


    @Override
    protected void initFindView() {
        super.initFindView();
        mSearchNoneRl = findViewById(R.id.rl_search_none);
        mSearchRl = findViewById(R.id.rl_search);
        mSearchRl.setVisibility(View.VISIBLE);
        mSearchEdit = findViewById(R.id.edt_search);
        mSearchDelete = findViewById(R.id.search_delete_iv);
        mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void initData() {
        super.initData();
        mUnitList=new ArrayList<>();
        mSearchUnitList=new ArrayList<>();
        mTitleTv.setText("单位");
        // Matched against the units by UnitName in initUnitView, not by Unit_ID.
        selectedBean = (RegisterBean) getIntent().getSerializableExtra("select_bean");
        mScrollView.setVisibility(View.VISIBLE);
        getUnitList();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box resets mKeyWord so the keyboard listeners treat the search as
                // inactive; emptying it after a search shows every unit again.
                if (mSearchEdit.getText().toString().equals("") && !mKeyWord.equals("")) {
                   mKeyWord = "";
                   filterKeyWord();
                }
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The soft keyboard's search comes without a KeyEvent. Returning false keeps the
                // editor's default handling.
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
                // then loses focus.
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
                // setText("") fires the text watchers synchronously, so the first may already
                // refilter with an empty keyword; the steps below then redraw the full list in the
                // same way.
                mSearchEdit.setText("");
                mSearchDelete.setVisibility(View.GONE);
                mKeyWord = "";
                mSearchEdit.clearFocus();
                mSearchEdit.invalidate();
                mSearchEdit.requestLayout();
                setUnitViewVisible(true);
                mSearchUnitList.clear();
                mSearchUnitList.addAll(mUnitList);
                mUnitLl.removeAllViews();
                initUnitView();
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

    /**
     * Swaps the list for the search-none panel when a filter finds nothing.
     */
    private void setUnitViewVisible(boolean visible){
        mScrollView.setVisibility(visible? View.VISIBLE:View.GONE);
        mSearchNoneRl.setVisibility(visible? View.GONE:View.VISIBLE);
    }

    /**
     * Case-sensitive substring match on UnitName over the full list; for example, units "A1", "B1"
     * and "A2" with keyword "A" show "A1" and "A2", while "a" matches none and shows the
     * search-none panel.
     */
    private void filterKeyWord() {
        mSearchUnitList.clear();
        for (int i = 0; i < mUnitList.size(); i++) {
            RegisterBean bean= mUnitList.get(i);
            if (bean.getUnitName().contains(mKeyWord)){
                mSearchUnitList.add(bean);
            }
        }
        mUnitLl.removeAllViews();
        setUnitViewVisible(mSearchUnitList.size()>0);
        // Only non-empty results reach initUnitView, so a search with no hits never uses its
        // empty-content branch.
        if (mSearchUnitList.size()>0){
            initUnitView();
        }
    }

    /**
     * Adds the parsed units to both lists, then removes any drawn rows before drawing again.
     */
    public void getUnitResponse(List<RegisterBean> body) {
        if (body!=null){
            mUnitList.addAll(body);
            mSearchUnitList.addAll(body);
            mUnitLl.removeAllViews();
            initUnitView();
        }else{
            MyConfig.makeToast("获取单位失败");
        }
    }

    /**
     * Each JSON object that JsonHandler passes to handler becomes a RegisterBean with only Unit_ID
     * and UnitName set.
     */
    protected List<RegisterBean> handleUnitResponse(Response<String> response) {
        final List<RegisterBean>list=new ArrayList<>();
        new JsonHandler(response.body(), new JsonHandler.OnJsonHandler() {
            @Override
            public void handler(JSONObject jsonObject) {
                try {
                    // A missing or mistyped field throws before list.add, so that object is left
                    // out; the error is shown as a toast and logged.
                    RegisterBean bean=new RegisterBean();
                    bean.setUnit_ID(jsonObject.getInt("Unit_ID"));
                    bean.setUnitName(jsonObject.getString("UnitName"));
                    list.add(bean);

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyConfig.makeToast(e.getMessage());
                    LogUtils.e("JsonHandler-------------出错"+e.getMessage());
                }

            }
        }).handler();
        return list;
    }

    public void getUnitList() {

        String url = MyConfig.BASE_URL + Api.Api_Register_Get_UnitList;
        LogUtils.e("注册-------------获取单位url：" + url);
        // With REQUEST_FAILED_READ_CACHE the network is tried first, and the cached body keyed by
        // this URL comes through onCacheSuccess only when that fails; both paths parse and draw
        // the same way.
        OkGo.<String>get(url)
                .cacheKey(url)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册--------------response-----获取单位："+ response.body());
                        getUnitResponse(handleUnitResponse(response));
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        getUnitResponse(handleUnitResponse(response));
                        LogUtils.e("注册--------------onCacheSuccess-----获取单位："+ response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The screen closes with no result set, and the toast shows the error
                        // response body.
                        UnitActivity.this.finish();
                        MyConfig.makeToast("请求出错："+response.body());
                        LogUtils.e("注册--------------onError-----获取单位返回失败："+ response.body());
                    }
                });
    }

    /**
     * Marks as selected any shown unit whose UnitName equals selectedBean's, then adds a row for
     * each unit, with iv_select visible for selected ones. The flag is set on the shared bean and
     * is never cleared here.
     */
    protected void initUnitView() {
        if (mSearchUnitList.size()>0){
            LayoutInflater inflater=LayoutInflater.from(this);
            for (int i = 0; i < mSearchUnitList.size(); i++) {
                View view=inflater.inflate(R.layout.item_select_unit_register,mUnitLl,false);
                mUnitLl.addView(view);
                TextView nameTv=view.findViewById(R.id.tv_name);
                ImageView selectIv=view.findViewById(R.id.iv_select);
                final RegisterBean unitBean = mSearchUnitList.get(i);
                if (selectedBean!=null){
                    if (unitBean.getUnitName().equals(selectedBean.getUnitName())){
                        unitBean.setSelected(true);
                    }
                }
                nameTv.setText(unitBean.getUnitName());

                selectIv.setVisibility(unitBean.isSelected()?View.VISIBLE:View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns the launching intent with the chosen bean under "bean" and
                        // RESULT_OK, then closes.
                        setResult(RESULT_OK,getIntent().putExtra("bean",unitBean));
                        finish();
                    }
                });
            }
        }else{
            // Reached when the response held no units, or when the delete button restores an empty
            // full list; the row container is hidden and the empty-content panel is shown.
            LogUtils.e("注册-------------------显示无内容");
            mUnitLl.setVisibility(View.GONE);
            mContentNoneRl.setVisibility(View.VISIBLE);

        }
    }
}
