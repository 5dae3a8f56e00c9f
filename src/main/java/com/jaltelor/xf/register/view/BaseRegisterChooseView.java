/*
 * Callback contract for screens picking a unit, job or title, each result delivered as a list of
 * RegisterBean items.
 */
package com.jaltelor.xf.register.view;

import com.jaltelor.xf.register.model.RegisterBean;

import java.util.List;

public interface BaseRegisterChooseView {

    /**
     * 获取部队列表结果
     */
    void getUnitResponse(List<RegisterBean> unitBeans);
    /**
     * 获取职位结果
     */
    void getJobResponse(List<RegisterBean> jobBeans);

    /**
     * 获取职称结果
     */
    void getTitleResponse(List<RegisterBean> titleBeans);
}
