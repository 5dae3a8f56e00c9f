/*
 * Declares a no-argument callback, clickSure, that implementers supply.
 */
package com.jaltelor.xf.util.interfaces;

public interface ClickSure {
    void clickSure();
}
