/*
 * Static helpers for files and media: picking the newest downloaded launch image, cropping a
 * bitmap to a centred circle, pulling a file name out of a URL or path, building a Uri for a file,
 * reading a video's duration, naming a clip output, and listing device videos from MediaStore
 * along with their thumbnails. The methods share no state. getFileName builds on
 * getFileNameWithPostfix, and getVideos supplies the media ids that getThumbnail expects. Failures
 * are logged through LogUtils and turned into null, 0 or an empty list rather than thrown.
 */
package com.jaltelor.xf.util.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.jaltelor.xf.util.application.AppContext;
import com.jaltelor.xf.video.model.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 已下载到 getExternalFilesDir("launch_pic") 的启动页图片文件名（最新的一个），没有时为null
     */
    public static String getStartImgName() {
        File dir = AppContext.getInstance().getExternalFilesDir("launch_pic");
        // getExternalFilesDir can return null when external storage is unavailable, and listFiles
        // returns null for a missing directory, so both cases fall through to a null result.
        File[] files = dir == null ? null : dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                // Directories are skipped, and because the comparison is strict, the first file
                // listed wins when modification times are equal.
                if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) newest = f;
            }
        }
        return newest == null ? null : newest.getName();
    }

    /**
     * 把图片裁成圆形（以短边为直径，居中）
     */
    public static Bitmap createCircleImage(Bitmap source) {
        if (source == null) return null;
        // The shorter side becomes the diameter, e.g. a 200x100 source gives a 100x100 target.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first so that SRC_IN on the next draw keeps source pixels
        // only inside the circle.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Offsets are zero or negative, which centres the source over the square: a 200x100 source
        // is drawn at x=-50, y=0, so 50 px are cut from each side.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return target;
    }

    /**
     * 地址中的文件名（带后缀，去掉参数）
     */
    public static String getFileNameWithPostfix(String url) {
        if (url == null) return "";
        String name = url;
        int q = name.indexOf('?');
        // The query string is dropped first so that a slash inside a parameter cannot be taken as
        // the last separator.
        if (q >= 0) name = name.substring(0, q);
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    /**
     * 路径中的文件名（不带后缀），null返回空串
     */
    public static String getFileName(String path) {
        String name = getFileNameWithPostfix(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot, such as '.nomedia', whole;
        // 'b.tar.gz' becomes 'b.tar'.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 文件的Uri，7.0以上经MyFileProvider
     */
    public static Uri getUri(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return MyFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 本地视频时长（毫秒），读取失败为0
     */
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata may return null or non-numeric text; parseInt then throws, and the
            // catch turns the failure into 0.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtils.e("视频时长-----------读取失败：" + path + " " + e);
            return 0;
        } finally {
            try {
                // release sits in finally so the retriever is freed on both the success and
                // failure paths; its own exceptions are swallowed so they cannot replace the
                // return value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 新的裁剪视频输出文件名（不含路径）
     */
    public static String getCutVideoOutFilePath() {
        // Only a file name is returned, and the caller joins it with a directory; the millisecond
        // timestamp keeps names from successive calls distinct.
        return "cut_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * 查询媒体库中的全部视频，按修改时间倒序
     */
    public static List<VideoBean> getVideos(Context context) {
        List<VideoBean> list = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            // Column indexes below follow the projection order: 0 id, 1 data path, 2 display name,
            // 3 size, 4 duration. A null cursor from query just ends the loop.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a file path are skipped.
                if (path == null) continue;
                // Duration is read as a long and narrowed to int milliseconds.
                VideoBean bean = new VideoBean(path, cursor.getString(2), cursor.getLong(3), (int) cursor.getLong(4));
                bean.setMediaID(cursor.getLong(0));
                list.add(bean);
            }
        } catch (Exception e) {
            LogUtils.e("选择本地视频-----------查询失败：" + e);
        } finally {
            // The cursor is closed on every path, including when the query or a row read throws;
            // the videos gathered so far are still returned.
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * 视频缩略图（MINI_KIND）
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getThumbnail(ContentResolver contentResolver, long mediaId) {
        // mediaId is the MediaStore _ID that getVideos stores on each VideoBean; MINI_KIND asks
        // for the smaller thumbnail size.
        return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }
}
