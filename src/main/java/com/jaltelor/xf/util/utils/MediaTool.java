/*
 * Two media helpers: one grabs a bitmap frame from a video file, and the other adds a video file
 * to the shared MediaStore video collection so the gallery shows it. insertMedia takes one of two
 * routes by Android version. Below 10 it inserts a row built by
 * RecordVideoActivity.getVideoContentValues. From 10 on it creates a pending entry, copies the
 * bytes into it, and then clears the pending flag. Both methods log failures and return null
 * rather than throw.
 */
package com.jaltelor.xf.util.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.jaltelor.xf.video.RecordVideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaTool {

    /**
     * 取视频在 timeUs（微秒）处最近的关键帧画面；取不到时返回 null。
     */
    public static Bitmap getVideoFrame(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // OPTION_CLOSEST_SYNC returns the sync frame nearest to timeUs, which can lie before
            // or after it, not the exact frame at that time.
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            LogUtils.e("MediaTool--------取视频帧出错：" + path + "  " + e);
            return null;
        } finally {
            try {
                // release sits in finally so the retriever is freed even when setDataSource
                // throws.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 把视频登记到系统相册（MediaStore）。Android 10 以下按 RecordVideoActivity 的做法登记文件路径（_data）；
     * Android 10 起 MediaStore 不接受 _data，把文件复制进相册的 Movies/xf 目录。返回相册里的 Uri，失败为 null。
     */
    public static Uri insertMedia(Context context, String path) {
        File file = new File(path);
        // The file is checked first because both routes need it: one records its path and the
        // other copies its bytes.
        if (!file.exists()) {
            LogUtils.e("MediaTool--------登记相册失败，文件不存在：" + path);
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // One timestamp is taken here and passed to whichever route runs.
        long time = System.currentTimeMillis();
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, RecordVideoActivity.getVideoContentValues(file, time));
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Video.Media.TITLE, file.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATE_TAKEN, time);
                // RELATIVE_PATH places the item under Movies/xf in shared storage.
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/xf");
                // IS_PENDING 1 hides the entry from other apps while its bytes are still being
                // written.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    // try-with-resources closes both streams before the entry is published, so the
                    // pending flag is cleared only after the whole file is written.
                    try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        // Copies in 64 KB chunks until read signals end of file.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    // Setting IS_PENDING back to 0 publishes the entry. If the copy throws, this
                    // line is skipped, the catch returns null, and the row stays pending.
                    resolver.update(uri, values, null, null);
                }
            }
            if (uri != null) {
                // The scan broadcast is sent for the resulting content Uri on both routes.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            LogUtils.e("MediaTool--------登记相册：" + path + " -> " + uri);
            return uri;
        } catch (Exception e) {
            LogUtils.e("MediaTool--------登记相册出错：" + path + "  " + e);
            return null;
        }
    }
}
