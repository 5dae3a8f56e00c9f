package com.jaltelor.xf.video.presenter;

import com.jaltelor.xf.video.model.VideoBean;

/**
 * Screen actions for publishing a video; results are reported back through the view callbacks
 * rather than returned.
 */
public interface ReleaseVideoPresenter {

    /**
     * 获取分类
     */
    void getClassify();

    /**
     * 保存选中的分类
     */
    void saveClassify(String pClassifyID);

    /**
     * 保存草稿
     */
    void saveDraft();

    /**
     * 获取禁用词
     */
    void checkBiddenWords();

    /**
     * 上传视频准备审核
     * @param path 视频本地路径
     */
    void pushVideoAuditing(String path);

    /**
     * 提交视频信息
     * @param videoBean 视频信息
     */
    void pushVideoInfo(VideoBean videoBean);
}
