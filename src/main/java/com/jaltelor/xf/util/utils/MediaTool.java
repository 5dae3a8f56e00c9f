package com.jaltelor.xf.util.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.jaltelor.xf.video.RecordVideoActivity;

import java.io.File;

public class MediaTool {

    /**
     * 取视频在 timeUs（微秒）处最近的关键帧画面；取不到时返回 null。
     */
    public static Bitmap getVideoFrame(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            LogUtils.e("MediaTool--------取视频帧出错：" + path + "  " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 把视频文件登记到系统相册（MediaStore），并通知媒体扫描。
     */
    public static Uri insertMedia(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.e("MediaTool--------登记相册失败，文件不存在：" + path);
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                RecordVideoActivity.getVideoContentValues(file, System.currentTimeMillis()));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri != null ? uri : Uri.fromFile(file)));
        return uri;
    }
}
