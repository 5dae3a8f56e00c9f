/*
 * Adds up and deletes files in the app's internal cache directory and, when external storage is
 * mounted, its external cache directory. Both operations walk the trees recursively. Deletion
 * empties each directory but keeps the cache directories themselves.
 */
package com.jaltelor.xf.util.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部与外部缓存目录）大小统计与清理
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContent(context.getExternalCacheDir());
        }
    }

    private static void deleteContent(File dir) {
        // A null directory or a plain file yields no children and ends the recursion. Children are
        // deleted depth-first, so each directory is already empty when delete() is called on it.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContent(child);
            if (!child.delete()) LogUtils.e("缓存-----------删除失败：" + child);
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    /**
     * 格式化大小：Byte、KB、MB、GB、TB
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024;
        // Sizes under 1024 bytes are shown in bytes; for example, 500 gives "500Byte". Otherwise
        // the value is divided by 1024 until it drops below 1024, stopping at TB: 1536 gives
        // "1.50KB".
        if (value < 1) return (long) size + "Byte";
        int i = 0;
        while (i < units.length - 1 && value >= 1024) {
            value /= 1024;
            i++;
        }
        // The exact binary value of the double is rounded half-up to two decimals.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
