/*
 * Rank pick-list for registration, built the same way as the job list but keyed by grade fields.
 * getPeopleTitle fetches the list over HTTP, and handleTitleResponse builds a RegisterBean from
 * each object's FireGradeCode and FireGradeName. getTitleResponse marks the bean matching the
 * caller's current rank, copies each grade name into the shared title field and passes the list to
 * setAdapter for display and selection. A failed request shows a toast and closes the screen.
 */
package com.jaltelor.xf.register;

import android.view.View;

import com.jaltelor.xf.register.model.RegisterBean;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.JsonHandler;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 衔级
 */

public class PeopleTitleActivity extends BaseRegisterChooseActivity {

    private List<RegisterBean> mPeopleTitleList;

    @Override
    public void initData() {
        // The base class reads selectedBean here; it must be set before the fetched grades are
        // compared with it.
        super.initData();
        mPeopleTitleList = new ArrayList<>();
        mTitleTv.setText("衔级");
        mGridView.setVisibility(View.VISIBLE);
        getPeopleTitle();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    public void getPeopleTitle() {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_PeopleTitleList;
        LogUtils.e("注册-------------获取衔级url：" + url);
        // The url doubles as the cache key; with REQUEST_FAILED_READ_CACHE, OkGo reads that cached
        // copy when the network call fails and hands it to onCacheSuccess, which parses it like a
        // live response.
        OkGo.<String>get(url).cacheKey(url).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        List<RegisterBean> list = handleTitleResponse(response);
                        getTitleResponse(list);
                        LogUtils.e("注册--------------response-----获取衔级：" + response.body());
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        List<RegisterBean> list = handleTitleResponse(response);
                        getTitleResponse(list);
                        LogUtils.e("注册--------------onCacheSuccess-----获取衔级：" + response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Closes the screen without setting a result, so the caller gets
                        // RESULT_CANCELED; the toast and log below still run because finish() does
                        // not end this method.
                        finish();
                        MyConfig.makeToast("请求出错：" + response.body());
                        LogUtils.e("注册--------------onError-----获取衔级返回失败：" + response.body());
                    }
                });
    }

    public void getTitleResponse(List<RegisterBean> list) {
        if (list != null) {
            mPeopleTitleList = list;
            for (RegisterBean bean : mPeopleTitleList) {
                // Matching uses FireGradeCode, not the job code; for example, a previous rank with
                // code "03" marks only the fetched bean whose grade code is "03", and every bean
                // stays unmarked when no choice was passed in.
                if (selectedBean != null && selectedBean.getFireGradeCode().equals(bean.getFireGradeCode())) {
                    bean.setSelected(true);
                }
                // Copies the grade name into the shared title field that the base pick-list code
                // works with.
                bean.setTitle(bean.getFireGradeName());
            }
            setAdapter(mPeopleTitleList);

        } else {
            MyConfig.makeToast("获取衔级失败");
        }
    }

    protected List<RegisterBean> handleTitleResponse(Response<String> response) {
        final List<RegisterBean> list = new ArrayList<>();

        JsonHandler jsonHandler = new JsonHandler(response.body(), new JsonHandler.OnJsonHandler() {

            @Override
            public void handler(JSONObject jsonObject) {
                // JSONException is caught for each object, so an object missing FireGradeCode or
                // FireGradeName is skipped with a toast while the others still make it into the
                // list; an all-bad response leaves the list empty, and setAdapter then shows the
                // no-content view.
                try {
                    RegisterBean registerBean = new RegisterBean();
                    registerBean.setFireGradeCode(jsonObject.getString("FireGradeCode"));
                    registerBean.setFireGradeName(jsonObject.getString("FireGradeName"));
                    list.add(registerBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyConfig.makeToast(e.getMessage());
                    LogUtils.e("JsonHandler-------------出错" + e.getMessage());
                }
            }
        });
        jsonHandler.handler();
        return list;
    }
}
