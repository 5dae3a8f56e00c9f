/*
 * Serializable organisation record with an id, a type id, a name and a selection flag. It also
 * holds a list of child OrgBean objects, so one bean can be the root of a tree of organisations.
 * That list is stored and returned as given, and is null until it is set.
 */
package com.jaltelor.xf.register.model;

import java.io.Serializable;
import java.util.List;

public class OrgBean implements Serializable {
    private int Org_ID;
    private String OrgType_ID;
    private String OrgName;
    private boolean isSelected;
    private List<OrgBean> mOrgBeanList;

    public int getOrg_ID() {
        return Org_ID;
    }

    public void setOrg_ID(int org_ID) {
        Org_ID = org_ID;
    }

    public String getOrgType_ID() {
        return OrgType_ID;
    }

    public void setOrgType_ID(String orgType_ID) {
        OrgType_ID = orgType_ID;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public List<OrgBean> getOrgBeanList() {
        return mOrgBeanList;
    }

    public void setOrgBeanList(List<OrgBean> orgBeanList) {
        mOrgBeanList = orgBeanList;
    }
}
