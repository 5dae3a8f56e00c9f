/*
 * Converts dp to pixels with the context's display density, rounding to nearest; e.g. 10 dp at
 * density 2.75 gives 28 px.
 */
package com.jaltelor.xf.util.utils;

import android.content.Context;

public class Utility {
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
