/*
 * Plain holder pairing a unit's name with its integer id, with getters and setters and no other
 * logic.
 */
package com.jaltelor.xf.register.model;

public class UnitBean {
    private String unitName;
    private int unit_ID;

    public int getUnit_ID() {
        return unit_ID;
    }

    public void setUnit_ID(int unit_ID) {
        this.unit_ID = unit_ID;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
