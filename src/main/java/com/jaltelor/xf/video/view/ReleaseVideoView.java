/*
 * Callbacks that a video-release screen receives from its presenter: classify save and load
 * results, a posted video, pushed video info and draft saves, each with a message.
 */
package com.jaltelor.xf.video.view;

import com.jaltelor.xf.video.model.ClassifyBean;
import com.jaltelor.xf.video.model.VideoBean;

import java.util.List;

public interface ReleaseVideoView {
    void SaveClassifySuccess(boolean isSuccess,String msg);
    void getClassifySuccess(List<ClassifyBean> classifyBeanList,String msg);
    void postVideoSuccess(VideoBean videoBean,String msg);
    void pushVideoInfoSuccess(boolean isSuccess,String msg);
    void saveDraftSuccess(boolean isSuccess,String msg);
}
