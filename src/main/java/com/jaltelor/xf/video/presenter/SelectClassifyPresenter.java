/*
 * Declares the classify picker's first-level and second-level requests.
 */
package com.jaltelor.xf.video.presenter;

public interface SelectClassifyPresenter {

    /**
     * 获取一级分类
     */
    void getFirstClassify();

    /**
     * 获取二级分类
     */
    void getSecondClassify(String pclass, int index);
}
