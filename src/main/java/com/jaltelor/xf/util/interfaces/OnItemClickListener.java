/*
 * Declares a callback that receives a clicked item's int position.
 */
package com.jaltelor.xf.util.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
