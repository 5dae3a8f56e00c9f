/*
 * Callbacks for a two-level classify picker; the second-level result also passes back a
 * selectPosition.
 */
package com.jaltelor.xf.video.view;

import com.jaltelor.xf.video.model.ClassifyBean;

import java.util.List;

public interface SelectClassifyView {
    void getFirstClassifySuccess(List<ClassifyBean> classifyBeanList, String msg);
    void getSecondClassifySuccess(List<ClassifyBean> classifyBeanList, String msg,int selectPosition);
}
