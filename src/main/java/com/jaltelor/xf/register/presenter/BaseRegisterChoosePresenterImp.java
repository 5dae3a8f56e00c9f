/*
 * Loads three option lists for registration, namely personnel titles, units and jobs, each with
 * its own GET request sent through OkGo. Each request url is MyConfig.BASE_URL followed by an Api
 * path. That same url is the cache key, so each list keeps its own cached response. The three
 * calls are independent and need no order; each logs its url, then the body from whichever
 * callback fires. Only the unit request passes its successful response on, to handleUnitResponse.
 */
package com.jaltelor.xf.register.presenter;

import com.jaltelor.xf.register.view.BaseRegisterChooseView;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class BaseRegisterChoosePresenterImp implements BaseRegisterChoosePresenter {

    private BaseRegisterChooseView mView;

    public BaseRegisterChoosePresenterImp(BaseRegisterChooseView view) {
        mView = view;
    }

    /**
     * 获取人员衔级
     */
    @Override
    public void getPeopleTitle() {

        String url = MyConfig.BASE_URL + Api.Api_Register_Get_PeopleTitleList;
        LogUtils.e("注册-------------获取衔级url：" + url);
        // REQUEST_FAILED_READ_CACHE tries the network first; if that request fails, the response
        // cached under the url key is delivered through onCacheSuccess instead.
        OkGo.<String>get(url)
                .cacheKey(url)                     //用url做缓存的key
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册--------------response-----获取衔级：" + response.body());

                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // The super calls run StringCallback's own handling of cache and error
                        // results before the body is logged.
                        super.onCacheSuccess(response);
                        LogUtils.e("注册--------------onCacheSuccess-----获取衔级：" + response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册--------------onError-----获取衔级返回失败：" + response.body());
                    }
                });
    }

    /**
     * 获取单位
     */
    @Override
    public void getUnitList() {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_UnitList;
        LogUtils.e("注册-------------获取单位url：" + url);
        OkGo.<String>get(url)
                .cacheKey(url)                     //用url做缓存的key
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册--------------response-----获取单位：" + response.body());
                        // Of the three success callbacks, only this one passes the response on;
                        // the title and job bodies are only logged.
                        handleUnitResponse(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        LogUtils.e("注册--------------onCacheSuccess-----获取单位：" + response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册--------------onError-----获取单位返回失败：" + response.body());
                    }
                });
    }

    /**
     * 获取职务
     */
    @Override
    public void getJob() {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_JobList;
        LogUtils.e("注册-------------获取职务url：" + url);
        // The job request uses the same cache fallback as the other two, keyed by its own url.
        OkGo.<String>get(url)
                .cacheKey(url)                     //用url做缓存的key
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("注册--------------response-----获取职务：" + response.body());

                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        LogUtils.e("注册--------------onCacheSuccess-----获取职务：" + response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("注册--------------onError-----获取职务返回失败：" + response.body());
                    }
                });
    }

    /**
     * Receives only a successful network response; responses from onCacheSuccess and onError are
     * not passed here.
     */
    private void handleUnitResponse(Response<String> response) {

    }

}
