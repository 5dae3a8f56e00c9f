/*
 * Contract for loading the title, unit and job option lists for registration.
 */
package com.jaltelor.xf.register.presenter;

public interface BaseRegisterChoosePresenter {
    void getPeopleTitle();

    void getUnitList();

    void getJob();
}
