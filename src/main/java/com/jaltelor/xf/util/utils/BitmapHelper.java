/*
 * Helpers for scaling bitmaps in memory, downsampling while decoding from a file, and writing a
 * bitmap to a file under a size limit. getImage loads a smaller bitmap at decode time, resizeImage
 * rescales one already in memory, and compressAndGenImage writes the result.
 */
package com.jaltelor.xf.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、压缩
 */
public class BitmapHelper {

    /**
     * 等比缩放到 w*h 以内
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) return null;
        // Uses the smaller of the two ratios so that the result fits both bounds while keeping the
        // aspect ratio. The result can also grow: 100x50 into 400x400 gives scale 4 and 400x200.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 逐步降低质量直到不超过maxKb（PNG无损，质量无效），写入outPath
     */
    public static void compressAndGenImage(Bitmap bitmap, int maxKb, String outPath, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            LogUtils.e("图片压缩-----------图片为空：" + outPath);
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, os);
        // The size is measured in whole KB, using integer division. With maxKb 100 and 250KB at
        // quality 100, the quality drops in steps of 10 but never below 10, so the file written
        // can still exceed maxKb.
        while (format != Bitmap.CompressFormat.PNG && os.size() / 1024 > maxKb && quality > 10) {
            os.reset();
            quality -= 10;
            bitmap.compress(format, quality, os);
        }
        File out = new File(outPath);
        // Missing parent directories are created. A write failure is only logged, so the caller
        // gets no signal that it failed.
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            os.writeTo(fos);
        } catch (IOException e) {
            LogUtils.e("图片压缩-----------写入失败：" + outPath + " " + e);
        }
    }

    /**
     * 按目标尺寸采样解码图片
     */
    public static Bitmap getImage(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (w > 0 && h > 0) {
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
