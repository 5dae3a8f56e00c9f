/*
 * Drives the release-video screen by sending OkGo HTTP requests to MyConfig.BASE_URL and reporting
 * each outcome to the ReleaseVideoView given to the constructor, which is its only state.
 * Publishing uses two calls. pushVideoAuditing uploads the local file as multipart and hands the
 * view a VideoBean filled with the server's filename, fileurl and imgurl. pushVideoInfo posts a
 * bean's metadata, sending imgurl and fileurl as picUrl and videoUrl, the same fields the upload
 * reply fills. The classify-save, upload and info replies share one convention: EID equal to "0"
 * means success, otherwise Err holds the message. checkBiddenWords stores the forbidden-word list
 * in SharedPreferences instead of reporting to the view.
 */
package com.jaltelor.xf.video.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.api.Api;
import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.util.jni.FFmpegCmd;
import com.jaltelor.xf.util.utils.JudgeIsJsonArray;
import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.util.utils.MyConfig;
import com.jaltelor.xf.video.model.VideoBean;
import com.jaltelor.xf.video.view.ReleaseVideoView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseVideoPresenterImp implements ReleaseVideoPresenter {

    /**
     * Held for the presenter's lifetime and called only from the OkGo callbacks, after each
     * request has finished.
     */
    private ReleaseVideoView mView;

    public ReleaseVideoPresenterImp(ReleaseVideoView mView) {
        this.mView = mView;
    }

    @Override
    public void getClassify() {
        // Uses the same first-level classify endpoint as the classify picker; a network failure
        // reports a null result with the request_error text, and a successful body goes to
        // handleClassifyResponse.
        String url = MyConfig.BASE_URL + Api.API_SETTING_GET_CLASSIFY_FIRST;
        LogUtils.e("发布视频--------获取所有分类---url=：" + url);
        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // A cached copy, if OkGo delivers one, is only logged here and never
                        // reaches the view.
                        super.onCacheSuccess(response);
                        LogUtils.e("发布视频----onCacheSuccess-----获取所有分类：" + response.body());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("发布视频-----onSuccess----获取所有分类：" + response.body());
                        handleClassifyResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mView.getClassifySuccess(null, AppContext.getInstance().getResources().getString(R.string.request_error));
                        LogUtils.e("发布视频-----onError----获取所有分类：" + response.body());
                    }
                });
    }

    private void handleClassifyResponse(String body) {
    }

    @Override
    public void saveClassify(String pClassifyID) {
        // The chosen ID is sent twice, under both id and pClassifyID; tagging with the endpoint
        // constant lets the request be cancelled through OkGo by that tag.
        String url = MyConfig.BASE_URL + Api.Api_Setting_Classifysave;
        LogUtils.e("发布视频--------保存选定的分类---url=：" + url);
        OkGo.<String>post(url)
                .tag(Api.Api_Setting_Classifysave)
                .params("id", pClassifyID)
                .params("pClassifyID", pClassifyID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("发布视频-----onSuccess----保存选定的分类：" + response.body());
                        handleSaveClassifyResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("发布视频-----onError----保存选定的分类：" + response.body());
                        // A network failure reports false with the request_error text instead of
                        // the body.
                        mView.SaveClassifySuccess(false, AppContext.getInstance().getResources().getString(R.string.request_error));
                    }
                });
    }

    private void handleSaveClassifyResponse(String body) {
        // Same EID/Err convention as the other replies; an unparseable body is a failure.
        try {
            JSONObject jsonObject = new JSONObject(body);
            // getString throws JSONException when EID is missing, and so does the Err lookup in
            // the failure branch; either case lands in the catch, which reports false with the raw
            // body as the message.
            if (jsonObject.getString("EID").equals("0")) {
                mView.SaveClassifySuccess(true, "成功");
            } else {
                mView.SaveClassifySuccess(false, jsonObject.getString("Err"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mView.SaveClassifySuccess(false, body);
        }
    }

    @Override
    public void saveDraft() {

    }

    @Override
    public void checkBiddenWords() {
        String url = MyConfig.BASE_URL + Api.Api_Register_Get_ForBiddenWords;
        LogUtils.e("发布视频--------获取禁用词---url=：" + url);
        OkGo.<String>get(url)
                .tag(Api.Api_Register_Get_ForBiddenWords)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("发布视频-----onSuccess----获取禁用词：" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A reply without Data is ignored and leaves any previously stored
                            // word list in place.
                            if (jsonObject.has("Data")) {
                                String data = jsonObject.getString("Data");
                                // Turns the array text into a comma-separated list by stripping
                                // brackets and quotes, so ["a","b"] becomes a,b; any bracket or
                                // quote inside a word is stripped as well.
                                data = data.replace("[", "").replace("]", "").replace("\"", "");
                                // An empty array, [], reduces to an empty string and is not
                                // stored, so the old list remains.
                                if (data != null && !data.equals("")) {
                                    LogUtils.e("发布视频-----禁用词存入的数据----：" + data);
                                    // Saved in the BiddenWords preferences file under the key
                                    // words; the true argument commits synchronously rather than
                                    // applying in the background.
                                    SPUtils.getInstance("BiddenWords").put("words", data, true);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the view is never told.
                            e.printStackTrace();
                            LogUtils.e("发布视频-----JSONException----获取禁用词失败：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure is also only logged, so the stored list keeps its
                        // previous value.
                        LogUtils.e("发布视频-----onError----获取禁用词：" + response.body());
                    }
                });
    }

    @Override
    public void pushVideoAuditing(String path) {
        File file = new File(path);
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_Upload_MicroVideo;
        LogUtils.e("发布视频--------视频提交审核---url=：" + url);
        LogUtils.e("发布视频--------视频提交审核---本地视频路径=：" + path);
        FFmpegCmd.getVideoInfo(path);
        LogUtils.e("发布视频--------视频提交审核---isVerticalScreen=：" + (path.contains("xf_record_") ? 1 : 0));
        HttpParams params = new HttpParams();
        params.put("file", file);

        // Orientation comes from the file name alone: a path such as .../xf_record_5.mp4 sends
        // isVerticalScreen=1, and any other path sends 0.
        if (path.contains("xf_record_")) {
            params.put("isVerticalScreen", 1);
        } else {
            params.put("isVerticalScreen", 0);
        }
        // isMultipart forces a multipart/form-data body so the File parameter goes as a file part;
        // the tag allows cancelling the upload by endpoint.
        OkGo.<String>post(url)
                .isMultipart(true)
                .params(params)
                .tag(Api.Api_Register_Post_Upload_MicroVideo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("发布视频-----onSuccess----视频提交审核：" + response.body());
                        handlePostVideoResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("发布视频-----onError----视频提交审核：" + response.body());
                        // A null bean together with the request_error text signals a failed
                        // upload.
                        mView.postVideoSuccess(null, AppContext.getInstance().getResources().getString(R.string.request_error));
                    }
                });
    }

    private void handlePostVideoResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Success needs EID to be exactly the string "0"; any other value takes the Err
            // branch.
            if (jsonObject.getString("EID").equals("0")) {
                JudgeIsJsonArray.judge(jsonObject, "Data", new JudgeIsJsonArray.OnJudged() {
                    @Override
                    public void judged(JSONObject jsonObject) throws JSONException {
                        // Each object the callback receives builds a fresh VideoBean and triggers
                        // its own postVideoSuccess call; a missing filename, fileurl or imgurl
                        // throws JSONException before the view is called.
                        VideoBean videoBean = new VideoBean();
                        videoBean.setFilename(jsonObject.getString("filename"));
                        videoBean.setFileurl(jsonObject.getString("fileurl"));
                        videoBean.setImgurl(jsonObject.getString("imgurl"));
                        mView.postVideoSuccess(videoBean, "提交成功");
                    }
                });
            } else {
                mView.postVideoSuccess(null, jsonObject.getString("Err"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("发布视频--------------视频提交审核：" + e.getMessage());
            // A parse failure passes a null bean with the raw body as the message, whereas the
            // classify picker passes a fixed json_err string.
            mView.postVideoSuccess(null, body);
        }
    }

    @Override
    public void pushVideoInfo(VideoBean videoBean) {
        // The video ID is appended directly to the save path, so saving video 42 posts to the
        // constant followed by 42; the same string is the tag, so each video's request can be
        // cancelled on its own.
        String url = MyConfig.BASE_URL + Api.Api_Register_Post_Upload_MicroVideo_Save + videoBean.getVideoId();
        LogUtils.e("发布视频--------提交视频信息---url=：" + url);
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------microVideoName=" + videoBean.getVideoName());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------intro=" + videoBean.getIntro());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------picUrl=" + videoBean.getImgurl());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------videoUrl=" + videoBean.getFileurl());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------videoSize=" + videoBean.getVideoSize());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------videoSeconds=" + videoBean.getVideoDuration());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------fClassifyID=" + videoBean.getFClassifyID());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------classifyIDs=" + videoBean.getClassifyIDs());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------classifyNames=" + videoBean.getClassifyNames());
        LogUtils.e("发布视频-------------" + (videoBean.isDraft() ? "草稿" : "发布") + "------------isDraft=" + videoBean.isDraft());

        // Drafts and publishes use this one endpoint and differ only in the isDraft form field;
        // every value goes as a plain form parameter, with no file part.
        OkGo.<String>post(url)
                .tag(Api.Api_Register_Post_Upload_MicroVideo_Save + videoBean.getVideoId())
                .params("microVideoName", videoBean.getVideoName())
                .params("intro", videoBean.getIntro())
                .params("picUrl", videoBean.getImgurl())
                .params("videoUrl", videoBean.getFileurl())
                .params("videoSize", videoBean.getVideoSize())
                .params("videoSeconds", videoBean.getVideoDuration())
                .params("fClassifyID", videoBean.getFClassifyID())
                .params("classifyIDs", videoBean.getClassifyIDs())
                .params("classifyNames", videoBean.getClassifyNames())
                .params("isDraft", videoBean.isDraft())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.e("发布视频-----onSuccess----提交视频信息：" + response.body());
                        handlePostInfo(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.e("发布视频-----onError----提交视频信息：" + response.body());
                        // A network failure reports false with the body appended to a fixed
                        // failure prefix.
                        mView.pushVideoInfoSuccess(false, "提交失败：" + response.body());
                    }
                });
    }

    private void handlePostInfo(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Same EID check as the upload reply: only the string "0" counts as success.
            if (jsonObject.getString("EID").equals("0")) {
                JudgeIsJsonArray.judge(jsonObject, "Data", new JudgeIsJsonArray.OnJudged() {
                    @Override
                    public void judged(JSONObject jsonObject) throws JSONException {
                        // throws when the response lacks "MicroVideo"
                        jsonObject.getString("MicroVideo");

                        // Success is reported only after the MicroVideo lookup above has passed;
                        // the value it returns is discarded.
                        mView.pushVideoInfoSuccess(true, "提交成功");
                    }
                });
            } else {
                mView.pushVideoInfoSuccess(false, jsonObject.getString("Err"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("发布视频--------------提交视频信息：" + e.getMessage());
            // Any JSONException, including a missing MicroVideo or Err, reports false with the raw
            // body as the message.
            mView.pushVideoInfoSuccess(false, body);
        }
    }
}
