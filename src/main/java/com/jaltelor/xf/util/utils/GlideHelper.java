/*
 * Builds Glide RequestOptions for three image styles: centre-cropped, circle-cropped, and
 * centre-cropped with rounded corners whose radius is given in dp.
 */
package com.jaltelor.xf.util.utils;

import android.content.Context;
import android.content.res.Resources;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide加载选项
 */
public class GlideHelper {

    public static RequestOptions getOptionsNoRound() {
        return new RequestOptions().centerCrop();
    }

    public static RequestOptions getOptionsCircle(Context context) {
        return new RequestOptions().transform(new CircleCrop());
    }

    /**
     * @param radius 圆角大小（dp）
     */
    public static RequestOptions getOptionsRound(int radius) {
        // Converts dp to px with rounding, using the system display density; e.g. 8 dp at density
        // 3 gives 24 px.
        int px = (int) (radius * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        // CenterCrop runs before RoundedCorners so the corners are cut on the cropped image.
        // RoundedCorners rejects a radius of 0 or less, so the px value is kept at 1 or more.
        return new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(px, 1)));
    }
}
