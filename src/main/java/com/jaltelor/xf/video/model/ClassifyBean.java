/*
 * Holds one category for the video screens, with the fields a category carries plus a selected
 * flag that ClassifyGridViewAdapter reads to style and mark its cell. Categories can nest through
 * a list of child ClassifyBean objects.
 */
package com.jaltelor.xf.video.model;

import java.io.Serializable;
import java.util.List;

public class ClassifyBean implements Serializable {
    /**
     * UI state only: set by callers, never by the adapter, and it drives both the cell's colors
     * and its selected state.
     */
    private boolean isSelected;//是否选中
    private String ID;
    private String PClassifyID;
    private String Classify_ID;
    private String ClassifyName;
    private int IsDefault;
    private int RState;
    /**
     * Children of this category; since the class is Serializable, whatever List is stored here
     * must itself be serializable for the bean to be serialized.
     */
    private List<ClassifyBean> mClassifyBeanList;

    public List<ClassifyBean> getClassifyBeanList() {
        return mClassifyBeanList;
    }

    public void setClassifyBeanList(List<ClassifyBean> mClassifyBeanList) {
        this.mClassifyBeanList = mClassifyBeanList;
    }



    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPClassifyID() {
        return PClassifyID;
    }

    public void setPClassifyID(String PClassifyID) {
        this.PClassifyID = PClassifyID;
    }





    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getClassify_ID() {
        return Classify_ID;
    }

    public void setClassify_ID(String classify_ID) {
        Classify_ID = classify_ID;
    }

    public String getClassifyName() {
        return ClassifyName;
    }

    public void setClassifyName(String classifyName) {
        ClassifyName = classifyName;
    }

    public int getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    public int getRState() {
        return RState;
    }

    public void setRState(int RState) {
        this.RState = RState;
    }

    public ClassifyBean() {
    }
}
