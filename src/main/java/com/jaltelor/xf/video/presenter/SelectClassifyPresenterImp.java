/*
 * Loads the two-level category tree for the classify picker and reports each list to the
 * SelectClassifyView given to the constructor. Both requests share handleClassifyResponse. Its
 * isFirstLevel flag chooses which view method is called, and its index is passed back unchanged on
 * second-level calls so the view can tell which first-level item a reply belongs to. On success
 * the view gets a list plus the RCount string. On any failure the list is null and the second
 * argument carries an error message instead.
 */
package com.jaltelor.xf.video.presenter;

import com.jaltelor.xf.R;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.utils.JudgeIsJsonArray;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.ClassifyBean;
import com.jaltelor.xf.video.view.SelectClassifyView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassifyPresenterImp implements SelectClassifyPresenter {

    private SelectClassifyView mView;

    public SelectClassifyPresenterImp(SelectClassifyView mView) {
        this.mView = mView;
    }

    @Override
    public void getFirstClassify() {
        String url = MyConfig.BASE_URL + Api.API_SETTING_GET_CLASSIFY_FIRST;

        LogUtils.e("获取分类--------获取一级分类---url=：" + url);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        LogUtils.e("获取分类----onCacheSuccess-----获取一级分类：" + response.body());
                        // Cached and network replies both go through the handler, so when OkGo
                        // delivers a cached copy the view is called twice, first with cached data
                        // and then with the fresh reply.
                        handleClassifyResponse(response.body(), true, 0);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("获取分类-----onSuccess----获取一级分类：" + response.body());
                        handleClassifyResponse(response.body(), true, 0);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure reports a null list with the request_error text.
                        mView.getFirstClassifySuccess(null, AppContext.getInstance().getResources().getString(R.string.request_error));
                        LogUtils.e("获取分类-----onError----获取一级分类：" + response.body());
                    }
                });
    }

    private void handleClassifyResponse(String body, boolean isFirstLevel, int index) {
        // Filled by the anonymous callback below. On success it is passed even when no entries
        // were added, so an empty category reaches the view as an empty list, not null.
        List<ClassifyBean> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.getString("EID").equals("0")) {
                // RCount is read before Data and becomes the second argument on success; if it is
                // missing, getString throws and the view gets json_err.
                String dataCount = jsonObject.getString("RCount");
                JudgeIsJsonArray.judge(jsonObject, "Data", new JudgeIsJsonArray.OnJudged() {
                    @Override
                    public void judged(JSONObject jsonObject) throws JSONException {
                        ClassifyBean classifyBean = new ClassifyBean();
                        classifyBean.setID(jsonObject.getString("ID"));
                        classifyBean.setClassifyName(jsonObject.getString("ClassifyName"));
                        classifyBean.setPClassifyID(jsonObject.getString("PClassifyID"));
                        // RState is read with getInt, so a value that is not numeric throws
                        // JSONException and fails the whole reply.
                        classifyBean.setRState(jsonObject.getInt("RState"));
                        list.add(classifyBean);
                    }
                });
                if (isFirstLevel) {
                    mView.getFirstClassifySuccess(list, dataCount);
                } else {
                    mView.getSecondClassifySuccess(list, dataCount, index);
                }
            } else {
                if (isFirstLevel) {
                    mView.getFirstClassifySuccess(null, jsonObject.getString("Err"));
                } else {
                    mView.getSecondClassifySuccess(null, jsonObject.getString("Err"), index);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Every JSONException, whether from a malformed body, a missing key or a bad value,
            // reports the fixed json_err string rather than the raw body.
            LogUtils.e("获取分类--------------" + (isFirstLevel ? "一级" : "二级") + "--分类出错：" + e.getMessage());
            if (isFirstLevel) {
                mView.getFirstClassifySuccess(null, AppContext.getInstance().getResources().getString(R.string.json_err));
            } else {
                mView.getSecondClassifySuccess(null, AppContext.getInstance().getResources().getString(R.string.json_err), index);
            }
        }
    }

    @Override
    public void getSecondClassify(String pclass, int index) {
        // The parent ID is appended as the pcid query parameter exactly as given: pclass "7"
        // requests the second-level path followed by ?pcid=7.
        String url = MyConfig.BASE_URL + Api.API_SETTING_GET_CLASSIFY_SECOND + "?pcid=" + pclass;

        LogUtils.e("获取分类--------获取二级分类---url=：" + url);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        LogUtils.e("获取分类----onCacheSuccess-----获取二级分类：" + response.body());
                        // The index captured from the call is forwarded so the reply can be
                        // matched to the first-level item that asked for it.
                        handleClassifyResponse(response.body(), false, index);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("获取分类-----onSuccess----获取二级分类：" + response.body());
                        handleClassifyResponse(response.body(), false, index);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("获取分类-----onError----获取二级分类：" + response.body());
                        mView.getSecondClassifySuccess(null, AppContext.getInstance().getResources().getString(R.string.request_error), index);
                    }
                });
    }
}
