/*
 * Serializable bean with two uses in the register screens. As an option item, the adapters read
 * its title or unit name plus the selected flag. As the registration form, it holds the user name,
 * phone, head picture file, codes, organisation id, and fire grade and title codes with their
 * names. The register presenter takes one whole bean for register and loginCSRF.
 */
package com.jaltelor.xf.register.model;

import java.io.File;
import java.io.Serializable;

public class RegisterBean implements Serializable {
    private String Title;
    private boolean isSelected;
    private String UnitName;
    private int Unit_ID;
    private String UserName;
    private String MPhone;
    /**
     * A java.io.File serializes as its path, so the bean stays serializable but only the path
     * travels, not the picture bytes.
     */
    private File FileHeadPic;
    private String VerCode;
    private String IdCode;
    private int Org_ID;
    private String FireGradeCode;
    private String FireGradeName;
    private String FireTitleCode;
    private String FireTitleName;

    /**
     * Builds an option item that has only a title, which is what the grid adapter displays; every
     * other field keeps its default of false, 0 or null.
     */
    public RegisterBean(String title) {
        Title = title;
    }

    public RegisterBean() {

    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Defaults to false, so new items start unselected until setSelected is called.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public int getUnit_ID() {
        return Unit_ID;
    }

    public void setUnit_ID(int unit_ID) {
        Unit_ID = unit_ID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMPhone() {
        return MPhone;
    }

    public void setMPhone(String MPhone) {
        this.MPhone = MPhone;
    }

    public File getFileHeadPic() {
        return FileHeadPic;
    }

    public void setFileHeadPic(File fileHeadPic) {
        FileHeadPic = fileHeadPic;
    }

    public String getVerCode() {
        return VerCode;
    }

    public void setVerCode(String verCode) {
        VerCode = verCode;
    }

    public String getIdCode() {
        return IdCode;
    }

    public void setIdCode(String idCode) {
        IdCode = idCode;
    }

    public int getOrg_ID() {
        return Org_ID;
    }

    public void setOrg_ID(int org_ID) {
        Org_ID = org_ID;
    }

    public String getFireGradeCode() {
        return FireGradeCode;
    }

    public void setFireGradeCode(String fireGradeCode) {
        FireGradeCode = fireGradeCode;
    }

    public String getFireGradeName() {
        return FireGradeName;
    }

    public void setFireGradeName(String fireGradeName) {
        FireGradeName = fireGradeName;
    }

    public String getFireTitleCode() {
        return FireTitleCode;
    }

    public void setFireTitleCode(String fireTitleCode) {
        FireTitleCode = fireTitleCode;
    }

    public String getFireTitleName() {
        return FireTitleName;
    }

    public void setFireTitleName(String fireTitleName) {
        FireTitleName = fireTitleName;
    }
}
