/*
 * Segmented recorder for camera video or microphone audio. The SurfaceView's callbacks open and
 * release the android.hardware.Camera preview, record() starts a MediaRecorder writing
 * targetDir/targetName, pauseRecordSave() stops it and appends the file to segments, and combine()
 * joins the segments with mp4parser into the first segment's file. The camera is shared: record()
 * unlocks it for MediaRecorder and releaseRecorder() locks it back, so flash, focus and switching
 * work again between segments. record() writes to whatever targetName is set at that moment, so
 * each segment needs its own name.
 */
package com.jaltelor.xf.video;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.jaltelor.xf.util.utils.LogUtils;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分段录制：相机预览（android.hardware.Camera）、切换摄像头、闪光灯、触摸对焦，
 * MediaRecorder 按段录到 targetDir/targetName，pauseRecordSave 保存一段，combine 用 mp4parser 合并。
 */
public class MediaUtils implements SurfaceHolder.Callback {
    /**
     * Values for recorderType. Anything other than MEDIA_VIDEO records microphone audio only, and
     * startPreview then opens no camera.
     */
    public static final int MEDIA_AUDIO = 0;
    public static final int MEDIA_VIDEO = 1;
    /** 录制与压缩标准：视频码率（bit/s）、帧率、画面长边、短边 */
    public static final int ENACTMENT_BIT = 2610 * 1000;
    public static final int ENACTMENT_FPS = 30;
    public static final int ENACTMENT_WIDTH = 1280;
    public static final int ENACTMENT_HEIGHT = 720;

    /**
     * Used only to read the current display rotation for the preview orientation.
     */
    private final Activity activity;
    private int recorderType = MEDIA_VIDEO;
    private File targetDir;
    private String targetName;
    /** 第一次给的文件名里时间之前的前缀（如 "xf_record_"），每轮第一段和合并结果都带着它 */
    private String namePrefix;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * -1 means no camera chosen yet; startPreview then picks the back-facing one.
     */
    private int cameraId = -1;
    /**
     * Replaced on each successful open. It drives both the touch-to-focus mapping and the
     * recording orientation hint.
     */
    private int displayOrientation = 90;
    /**
     * Reset to false in startPreview, so the toggle state starts over with each opened camera.
     */
    private boolean flashOn;
    private MediaRecorder mediaRecorder;
    /**
     * True only between a successful MediaRecorder.start() and the next releaseRecorder().
     */
    private boolean recording;
    private File currentFile;
    /**
     * Segment files whose recorder stopped without error, in recording order; combine appends them
     * in this order.
     */
    private final List<File> segments = new ArrayList<>();
    /**
     * Set only by a successful combine; cleared by record() and stopRecordUnSave().
     */
    private String combinedPath;
    private OnAutoFocusListener onAutoFocusListener;

    public interface OnAutoFocusListener {
        void onAutoFocus();
    }

    public MediaUtils(Activity activity) {
        this.activity = activity;
    }

    public void setRecorderType(int type) {
        this.recorderType = type;
    }

    public void setTargetDir(File file) {
        this.targetDir = file;
    }

    public void setTargetName(String name) {
        this.targetName = name;
        // The prefix is captured once, from the first non-null name, as the characters before the
        // first digit. For example "abc_123.mp4" gives "abc_", a name with no digit gives the
        // whole name, and a name starting with a digit gives "", which then never changes record's
        // names.
        if (namePrefix == null && name != null) {
            int i = 0;
            while (i < name.length() && !Character.isDigit(name.charAt(i))) {
                i++;
            }
            namePrefix = name.substring(0, i);
        }
    }

    public void setSurfaceView(SurfaceView view) {
        this.surfaceView = view;
        surfaceHolder = view.getHolder();
        // The screen stays on while this surface is shown.
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
    }

    public void setOnAutoFocusListener(OnAutoFocusListener listener) {
        this.onAutoFocusListener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /** 合并后的视频路径；还没合并时是当前目标文件 */
    public String getTargetFilePath() {
        if (combinedPath != null) {
            return combinedPath;
        }
        // Before any combine this is the path the current or next segment is written to.
        return new File(targetDir, targetName).getAbsolutePath();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preview starts as soon as the surface exists, because setPreviewDisplay needs a created
        // surface.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface ends an active segment by saving it rather than discarding it, then
        // releases the camera.
        if (recording) {
            pauseRecordSave();
        }
        stopPreview();
    }

    public void startPreview() {
        // No-op when a camera is already open or in audio mode, so repeated surfaceCreated or
        // record calls never reopen it.
        if (camera != null || recorderType != MEDIA_VIDEO) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            LogUtils.e("MediaUtils--------没有可用的摄像头");
            return;
        }
        // An out-of-range id, including the initial -1, falls back to the back camera, or to
        // camera 0 when none faces back.
        if (cameraId < 0 || cameraId >= count) {
            cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = closestSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            // Orientation is computed after open, because displayOrientation() reads cameraId's
            // info.
            displayOrientation = displayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            flashOn = false;
        } catch (Exception e) {
            LogUtils.e("MediaUtils--------打开摄像头出错：" + e);
            // Any failure releases the half-opened camera, so camera stays null and later calls
            // see no camera.
            releaseCamera();
        }
    }

    public void stopPreview() {
        releaseCamera();
    }

    /** 前后摄像头切换（录制中不切换） */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // Switching is refused while recording, because the camera is unlocked and held by
        // MediaRecorder.
        if (recording || count < 2) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Math.max treats camera 0 as current when no camera has been opened yet.
        Camera.getCameraInfo(Math.max(cameraId, 0), info);
        int facing = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // The old camera must be released first, since startPreview opens one only when camera is
        // null.
        releaseCamera();
        cameraId = findCamera(facing);
        startPreview();
    }

    /** 闪光灯开关（手电筒模式），按钮选中态表示打开 */
    public void flashLightToggle(ImageView view) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                LogUtils.e("MediaUtils--------当前摄像头没有闪光灯");
                return;
            }
            // flashOn flips only after torch support is confirmed; the button's selected state
            // mirrors it.
            flashOn = !flashOn;
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            view.setSelected(flashOn);
        } catch (Exception e) {
            LogUtils.e("MediaUtils--------闪光灯出错：" + e);
        }
    }

    /** 触摸对焦：rect 为预览视图上的坐标，换算为摄像头的 -1000..1000 坐标后对焦 */
    public void setRect(Rect rect) {
        // Every exit path calls notifyFocus, so a listener waiting to hide the focus box is always
        // answered, even when no focus happens.
        if (camera == null || rect == null || surfaceView == null || surfaceView.getWidth() == 0) {
            notifyFocus();
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) {
                notifyFocus();
                return;
            }
            // The matrix maps camera focus coordinates (-1000..1000 on both axes) to view pixels.
            // It mirrors for the front camera, rotates by the display orientation, scales 2000
            // units to the view size, and moves the origin to the view centre. Inverting it maps
            // the touch rect back. Example: in a 1080x1920 view with a back camera at 90°, a point
            // 108 px right of centre maps to camera (0, -200).
            Matrix matrix = new Matrix();
            matrix.setScale(isFront() ? -1 : 1, 1);
            matrix.postRotate(displayOrientation);
            matrix.postScale(surfaceView.getWidth() / 2000f, surfaceView.getHeight() / 2000f);
            matrix.postTranslate(surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f);
            matrix.invert(matrix);
            RectF area = new RectF(rect);
            matrix.mapRect(area);
            // Each edge is rounded and limited to -1000..1000, because touches near the border map
            // partly outside the range. A rect wholly outside collapses to zero size and is
            // skipped.
            Rect focus = new Rect(clamp(area.left), clamp(area.top), clamp(area.right), clamp(area.bottom));
            if (focus.isEmpty()) {
                notifyFocus();
                return;
            }
            // A single area with the highest weight, 1000; the same area is used for metering when
            // the camera supports metering areas.
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(focus, 1000));
            params.setFocusAreas(areas);
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> modes = params.getSupportedFocusModes();
            // AUTO mode makes the autoFocus call below do a one-shot scan on the chosen area.
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // Any focus scan in progress is cancelled before the parameters change.
            camera.cancelAutoFocus();
            camera.setParameters(params);
            // The listener runs whether or not focusing succeeded.
            camera.autoFocus((success, cam) -> notifyFocus());
        } catch (Exception e) {
            LogUtils.e("MediaUtils--------对焦出错：" + e);
            notifyFocus();
        }
    }

    /** 开始录一段，文件为 targetDir/targetName */
    public void record() {
        if (recording) {
            return;
        }
        // Starting a new segment makes any earlier merged path stale.
        combinedPath = null;
        // Only the first segment of a round gets the prefix, and combine writes its output to that
        // first segment's file. Example: namePrefix "abc_" and targetName "456.mp4" give
        // "abc_456.mp4".
        if (segments.isEmpty() && namePrefix != null && !targetName.startsWith(namePrefix)) {
            targetName = namePrefix + targetName;// 每轮第一段带前缀，合并结果用它的名字
        }
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        currentFile = new File(targetDir, targetName);
        mediaRecorder = new MediaRecorder();
        try {
            if (recorderType == MEDIA_VIDEO) {
                // A camera released earlier, for example when the surface went away, is reopened
                // before recording.
                if (camera == null) {
                    startPreview();
                }
                if (camera != null) {
                    // The camera must be unlocked before MediaRecorder can take it;
                    // releaseRecorder() locks it again.
                    camera.unlock();
                    mediaRecorder.setCamera(camera);
                }
                // MediaRecorder needs the sources set before the output format, and the encoders
                // after it, so these lines keep that order.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // Uses the supported video size closest to 1280x720, or 1280x720 itself when there
                // is no camera or no size list.
                Camera.Size size = camera != null ? closestSize(camera.getParameters().getSupportedVideoSizes()) : null;
                mediaRecorder.setVideoSize(size != null ? size.width : ENACTMENT_WIDTH, size != null ? size.height : ENACTMENT_HEIGHT);
                mediaRecorder.setVideoFrameRate(ENACTMENT_FPS);
                mediaRecorder.setVideoEncodingBitRate(ENACTMENT_BIT);
                mediaRecorder.setAudioEncodingBitRate(128000);
                mediaRecorder.setAudioSamplingRate(44100);
                // The front camera gets 360 minus displayOrientation, because its preview
                // orientation was computed mirrored. Example: a front sensor at 270° with rotation
                // 0 gives displayOrientation 90 and hint 270; a back sensor at 90° gives hint 90.
                mediaRecorder.setOrientationHint(isFront() ? (360 - displayOrientation) % 360 : displayOrientation);
                if (surfaceHolder != null) {
                    mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                }
            } else {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // The output file must be set before prepare(), and start() is valid only after
            // prepare() succeeds.
            mediaRecorder.setOutputFile(currentFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            LogUtils.e("MediaUtils--------开始录制：" + currentFile.getAbsolutePath());
        } catch (Exception e) {
            // On any failure the recorder is released and the camera relocked, and the partial
            // file is deleted. recording stays false, so record() can be tried again.
            LogUtils.e("MediaUtils--------录制出错：" + e);
            releaseRecorder();
            currentFile.delete();
            currentFile = null;
        }
    }

    /** 停止本段并保存，下一次 record 写新的 targetName */
    public void pauseRecordSave() {
        if (!recording) {
            return;
        }
        // A segment is kept only if stop() succeeded; a failed stop, such as one right after
        // start, deletes its file.
        boolean ok = stopRecorder();
        if (ok) {
            segments.add(currentFile);
        } else {
            currentFile.delete();
        }
        currentFile = null;
    }

    /** 停止录制并删除所有未合并的片段 */
    public void stopRecordUnSave() {
        // Both the active segment and all saved segments are deleted. A file already produced by
        // combine is left alone, since combine cleared segments.
        if (recording) {
            stopRecorder();
            currentFile.delete();
            currentFile = null;
        }
        for (File file : segments) {
            file.delete();
        }
        segments.clear();
        combinedPath = null;
    }

    /** 把保存的片段合并成一个 mp4（写到第一段的文件），其余片段删除 */
    public void combine() {
        // A running segment is stopped and saved first, so it is part of the merge.
        pauseRecordSave();
        if (segments.isEmpty()) {
            return;
        }
        // The output takes the first segment's name, which in each round carries namePrefix.
        File first = segments.get(0);
        List<File> parts = new ArrayList<>();
        for (File file : segments) {
            // Missing or empty files are skipped, so they never reach MovieCreator.
            if (file.exists() && file.length() > 0) {
                parts.add(file);
            }
        }
        try {
            if (parts.size() > 1) {
                File tmp = new File(targetDir, "combine_" + first.getName());
                List<Movie> movies = new ArrayList<>();
                for (File file : parts) {
                    movies.add(MovieCreator.build(file.getAbsolutePath()));
                }
                Movie result = new Movie();
                // The output takes its matrix from the first movie.
                result.setMatrix(movies.get(0).getMatrix());
                // For each track of the first movie, the first track with the same handler type is
                // taken from every movie. The tracks are appended only if every movie has one, so
                // a track type missing from any segment is dropped.
                for (Track track : movies.get(0).getTracks()) {
                    List<Track> same = new ArrayList<>();
                    for (Movie movie : movies) {
                        for (Track t : movie.getTracks()) {
                            if (t.getHandler().equals(track.getHandler())) {
                                same.add(t);
                                break;
                            }
                        }
                    }
                    if (same.size() == movies.size()) {
                        result.addTrack(new AppendTrack(same.toArray(new Track[0])));
                    }
                }
                // The merge is written to a temporary file because the builder still reads the
                // source segments, including the first, while writing.
                Container container = new DefaultMp4Builder().build(result);
                try (FileOutputStream fos = new FileOutputStream(tmp)) {
                    container.writeContainer(fos.getChannel());
                }
                // Tracks are closed before the segment files are deleted, so no source stays open.
                for (Movie movie : movies) {
                    for (Track t : movie.getTracks()) {
                        t.close();
                    }
                }
                for (File file : segments) {
                    file.delete();
                }
                // The temp file is renamed onto the now-deleted first file; if the rename fails,
                // the temp file itself becomes the result.
                if (!tmp.renameTo(first)) {
                    first = tmp;
                }
            } else if (parts.size() == 1 && !parts.get(0).equals(first)) {
                parts.get(0).renameTo(first);
            }
            // segments is cleared and combinedPath set only when no exception occurred.
            segments.clear();
            combinedPath = first.getAbsolutePath();
            LogUtils.e("MediaUtils--------合并完成：" + combinedPath + "  共" + parts.size() + "段");
        } catch (Exception e) {
            LogUtils.e("MediaUtils--------合并出错：" + e);
        }
    }

    /**
     * Returns false when stop() throws. The recorder is released either way, which also clears
     * recording.
     */
    private boolean stopRecorder() {
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有数据，MediaRecorder 抛异常，这一段作废
            LogUtils.e("MediaUtils--------停止录制出错：" + e);
            ok = false;
        }
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        // recording is cleared first so state is consistent even if reset or release throws.
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Relocking takes the camera back from MediaRecorder so preview parameters can be
                // changed again; a failure is only logged.
                camera.lock();
            } catch (RuntimeException e) {
                LogUtils.e("MediaUtils--------camera lock 出错：" + e);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // Errors from stopping the preview are ignored so release() always runs and camera
                // is always nulled.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void notifyFocus() {
        if (onAutoFocusListener != null) {
            onAutoFocusListener.onAutoFocus();
        }
    }

    /**
     * Returns the first camera with the requested facing, else 0; on a device with only a front
     * camera, asking for back gives 0.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An unset or out-of-range cameraId counts as not front, so no mirroring is applied.
     */
    private boolean isFront() {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** 预览方向：摄像头安装角度与屏幕旋转角度合成 */
    private int displayOrientation() {
        // Reads cameraId's info directly, so it is only called after Camera.open(cameraId)
        // succeeded. Example: a back sensor at 90° with rotation 90 gives 0; a front sensor at
        // 270° with rotation 0 gives 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** 取与标准尺寸（ENACTMENT_WIDTH x ENACTMENT_HEIGHT）面积最接近、且同为横向的尺寸 */
    private static Camera.Size closestSize(List<Camera.Size> sizes) {
        // Returns null for a null list. An exact 1280x720 match returns at once; otherwise the
        // smallest area difference from 921600 wins, with the earlier size winning ties, and only
        // area is compared. Example: 640x480 (difference 614400) beats 1920x1080 (difference
        // 1152000).
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long target = (long) ENACTMENT_WIDTH * ENACTMENT_HEIGHT;
        for (Camera.Size size : sizes) {
            if (size.width == ENACTMENT_WIDTH && size.height == ENACTMENT_HEIGHT) {
                return size;
            }
            if (best == null || Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Rounds to the nearest integer, then limits to the camera range; for example 1003.6 becomes
     * 1000 and -12.4 becomes -12.
     */
    private static int clamp(float v) {
        return Math.max(-1000, Math.min(1000, Math.round(v)));
    }
}
