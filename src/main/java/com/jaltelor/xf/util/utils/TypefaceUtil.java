/*
 * Replaces the app-wide default typefaces with a font loaded from assets, writing it by reflection
 * into each static Typeface field named in FIELDS. Views that already hold a Typeface keep it;
 * only later reads of these fields see the new font.
 */
package com.jaltelor.xf.util.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * 替换系统默认字体
 */
public class TypefaceUtil {
    private static final String[] FIELDS = {"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"};

    /**
     * 用assets中的字体替换Typeface的静态字体字段，失败只记录日志
     *
     * @param assetPath assets下的字体路径，如 fonts/PingFangSC.ttf
     */
    public static void replaceSystemDefaultFont(Context context, String assetPath) {
        Typeface typeface;
        try {
            // If the font cannot be loaded, the method returns before touching any field, so
            // nothing is replaced.
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Exception e) {
            LogUtils.e("字体-----------加载字体失败：" + assetPath + " " + e);
            return;
        }
        for (String name : FIELDS) {
            // Each field is tried on its own, so one that is missing or cannot be written is
            // logged while the others are still replaced.
            try {
                Field field = Typeface.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, typeface);
            } catch (Exception e) {
                LogUtils.e("字体-----------替换字体失败：" + name + " " + e);
            }
        }
    }
}
