/*
 * Job-title pick-list for registration. getJob requests the list over HTTP, and handleJobResponse
 * turns each JSON object into a RegisterBean with a code and a name. getJobResponse marks the bean
 * whose code matches the caller's current choice, copies each name into the shared title field and
 * hands the list to setAdapter. onError shows a toast and closes the screen.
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
 * 职务
 */
public class JobActivity extends BaseRegisterChooseActivity {

    private List<RegisterBean> mJobList;

    @Override
    public void initData() {
        // super.initData must run first so selectedBean is read before the response is matched
        // against it.
        super.initData();
        mJobList = new ArrayList<>();
        mTitleTv.setText("职务");
        mGridView.setVisibility(View.VISIBLE);
        getJob();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    public void getJob() {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_JobList;
        LogUtils.e("注册-------------获取职务url：" + url);
        // CacheMode.REQUEST_FAILED_READ_CACHE has OkGo fall back to the copy cached under the url
        // key when the network request fails, delivered through onCacheSuccess, which parses it
        // the same way as a live response.
        OkGo.<String>get(url).cacheKey(url).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        List<RegisterBean> list = handleJobResponse(response);
                        getJobResponse(list);
                        LogUtils.e("注册--------------response-----获取职务：" + response.body());
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        List<RegisterBean> list = handleJobResponse(response);
                        getJobResponse(list);
                        LogUtils.e("注册--------------onCacheSuccess-----获取职务：" + response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        MyConfig.makeToast("请求出错：" + response.body());
                        LogUtils.e("注册--------------onError-----获取职务返回失败：" + response.body());
                        // Closing without setResult returns RESULT_CANCELED to the caller, so no
                        // job choice is made.
                        finish();
                    }
                });
    }

    public void getJobResponse(List<RegisterBean> list) {
        if (list != null) {
            mJobList = list;
            for (RegisterBean bean : mJobList) {
                // A bean is marked when its FireTitleCode equals the previous choice's; for
                // example, a previous choice with code "02" marks only the fetched bean with "02".
                if (selectedBean != null && selectedBean.getFireTitleCode().equals(bean.getFireTitleCode())) {
                    bean.setSelected(true);
                }
                // Fills the shared title field from the job name; the grade screen does the same
                // with its grade name.
                bean.setTitle(bean.getFireTitleName());
            }
            setAdapter(mJobList);

        } else {
            MyConfig.makeToast("获取单位失败");
        }
    }

    protected List<RegisterBean> handleJobResponse(Response<String> response) {
        final List<RegisterBean> list = new ArrayList<>();

        JsonHandler jsonHandler = new JsonHandler(response.body(), new JsonHandler.OnJsonHandler() {

            @Override
            public void handler(JSONObject jsonObject) {
                // A JSONException is caught for each object, so an object missing a key is skipped
                // with a toast while the rest still load; for example,
                // [{FireTitleCode:"01",FireTitleName:"A"},{FireTitleCode:"02"}] yields a list
                // holding only the first.
                try {
                    RegisterBean registerBean = new RegisterBean();
                    registerBean.setFireTitleCode(jsonObject.getString("FireTitleCode"));
                    registerBean.setFireTitleName(jsonObject.getString("FireTitleName"));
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
