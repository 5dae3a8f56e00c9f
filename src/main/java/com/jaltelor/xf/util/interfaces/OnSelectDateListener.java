/*
 * Declares a callback receiving the selected date as an untyped Object.
 */
package com.jaltelor.xf.util.interfaces;

public interface OnSelectDateListener {
    void selectDate(Object date);
}
