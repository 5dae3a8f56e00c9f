/*
 * Reads stream metadata and re-encodes a video into an H.264/AAC mp4, using the javacv
 * FFmpegFrameGrabber and FFmpegFrameRecorder. The VideoInfo from getVideoInfo is meant to be
 * passed to transcode, which takes its normalized rotation. Both methods release their native
 * objects through close in a finally block. They report failure by logging rather than throwing:
 * getVideoInfo returns an unfilled VideoInfo and transcode returns false. The static block lowers
 * FFmpeg's log level once, when the class loads.
 */
package com.jaltelor.xf.util.jni;

import com.jaltelor.xf.util.utils.LogUtils;
import com.jaltelor.xf.video.model.VideoInfo;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

/**
 * FFmpeg 调用：读取视频信息、转码压缩。Both calls block; run them off the UI thread.
 * The FFmpeg libraries come from bytedeco (javacv + ffmpeg natives).
 */
public class FFmpegCmd {

    static {
        try {
            avutil.av_log_set_level(avutil.AV_LOG_ERROR);// 不打印每个文件的流信息
        } catch (Throwable e) {
            LogUtils.e("FFmpegCmd--------加载 FFmpeg 出错：" + e);
        }
    }

    /** 转码进度回调：pro 为 0-100 的进度，endloop 为 true 时转码结束 */
    public interface OnProgressListener {
        void onProgress(int pro, boolean endloop);
    }

    /**
     * 读取视频信息（码率 bit/s、帧率、宽高、旋转角度、时长 ms、编码名）。
     * A file FFmpeg cannot open gives a VideoInfo whose fields are all still 0/null.
     */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        FFmpegFrameGrabber grabber = null;
        try {
            grabber = new FFmpegFrameGrabber(path);
            grabber.start();
            info.videoCodec = grabber.getVideoCodecName();
            info.width = grabber.getImageWidth();
            info.height = grabber.getImageHeight();
            // Normalizes the rotation to 0–359. For example, -90 gives (-90 % 360 + 360) % 360 =
            // 270, and 450 gives 90.
            info.rotation = ((int) Math.round(grabber.getDisplayRotation()) % 360 + 360) % 360;
            info.fps = (int) Math.round(grabber.getVideoFrameRate());
            info.bitrate = grabber.getVideoBitrate();
            // When the video stream's bitrate is unknown (0 or less), the container's overall
            // bit_rate is used instead, narrowed to int.
            if (info.bitrate <= 0) {
                info.bitrate = (int) grabber.getFormatContext().bit_rate();
            }
            // getLengthInTime is in microseconds, so 12,345,678 µs is stored as 12345 ms.
            info.duration = grabber.getLengthInTime() / 1000;
        } catch (Throwable e) {
            LogUtils.e("FFmpegCmd--------getVideoInfo 出错：" + path + "  " + e);
        } finally {
            close(grabber, null);
        }
        return info;
    }

    /**
     * 转码压缩为 H.264/AAC 的 mp4。
     *
     * @param fps      目标帧率上限（不高于原视频）
     * @param bitrate  目标视频码率，kbit/s
     * @param width    目标画面长边（按原画方向自动对调），不放大
     * @param height   目标画面短边
     * @param duration 原视频时长 ms，用于计算进度
     * @param preset   x264 preset（编码器不认识时忽略）
     * @param info     原视频信息（getVideoInfo 的结果）
     * @return 转码成功返回 true
     */
    public static boolean transcode(String src, String out, int fps, int bitrate, int width, int height, long duration,
                                    String preset, VideoInfo info, OnProgressListener listener) {
        FFmpegFrameGrabber grabber = null;
        FFmpegFrameRecorder recorder = null;
        boolean ok = false;
        try {
            grabber = new FFmpegFrameGrabber(src);
            grabber.start();
            int srcW = grabber.getImageWidth(), srcH = grabber.getImageHeight();
            // 目标框与原画同向（横/竖），等比缩放到框内，只缩小不放大，宽高取偶数
            int boxW = srcW >= srcH ? Math.max(width, height) : Math.min(width, height);
            int boxH = srcW >= srcH ? Math.min(width, height) : Math.max(width, height);
            double scale = Math.min(1.0, Math.min((double) boxW / srcW, (double) boxH / srcH));
            int outW = Math.max(2, (int) (srcW * scale) / 2 * 2), outH = Math.max(2, (int) (srcH * scale) / 2 * 2);
            double srcFps = grabber.getVideoFrameRate();
            // The source rate wins only when it is known and lower than the cap. A 25 fps source
            // with fps 30 gives 25, and a 60 fps or unknown-rate source gives 30.
            double outFps = srcFps > 0 && srcFps < fps ? srcFps : fps;

            recorder = new FFmpegFrameRecorder(out, outW, outH, grabber.getAudioChannels());
            recorder.setFormat("mp4");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
            recorder.setFrameRate(outFps);
            recorder.setVideoBitrate(bitrate * 1000);
            // A GOP of about one second puts one keyframe per second of output.
            recorder.setGopSize((int) Math.round(outFps));
            if (preset != null) {
                recorder.setVideoOption("preset", preset);// x264
            }
            recorder.setVideoOption("rc_mode", "bitrate");// openh264：按码率控制（默认按画质，会超码率）
            // Prefers the normalized rotation from info. Without info, it uses the grabber's raw
            // display rotation rounded to an int.
            int rotation = info != null ? info.rotation : (int) Math.round(grabber.getDisplayRotation());
            recorder.setDisplayRotation(rotation);
            // Without source audio, no audio codec is set. The recorder was created with 0
            // channels, so the output is video only.
            if (grabber.getAudioChannels() > 0) {
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                recorder.setSampleRate(grabber.getSampleRate());
                recorder.setAudioBitrate(128000);
            }
            recorder.start();

            // total is in microseconds, to match frame.timestamp: the caller's duration in ms
            // times 1000, or the grabber's length when duration is 0 or less.
            long total = duration > 0 ? duration * 1000 : grabber.getLengthInTime();
            long lastIndex = -1;
            int lastPro = -1;
            Frame frame;
            // Both audio and video are decoded, with processing on, and every frame is read rather
            // than only keyframes.
            while ((frame = grabber.grabFrame(true, true, true, false)) != null) {
                if (frame.image != null) {
                    // 降帧：同一输出帧位置只写第一帧
                    long index = Math.round(frame.timestamp * outFps / 1000000.0);
                    if (index <= lastIndex) {
                        continue;
                    }
                    lastIndex = index;
                    recorder.setFrameNumber((int) index);
                    recorder.record(frame);
                } else if (frame.samples != null) {
                    recorder.record(frame);
                }
                // Audio frames also advance the progress. It is capped at 99 inside the loop; for
                // example, 5,000,000 of 20,000,000 µs gives 25. The listener is called only when
                // the value changes.
                int pro = total > 0 ? (int) Math.min(99, frame.timestamp * 100 / total) : 0;
                if (listener != null && pro != lastPro) {
                    lastPro = pro;
                    listener.onProgress(pro, false);
                }
            }
            recorder.stop();
            ok = true;
        } catch (Throwable e) {
            LogUtils.e("FFmpegCmd--------transcode 出错：" + src + " -> " + out + "  " + e);
        } finally {
            close(grabber, recorder);
        }
        if (listener != null) {
            // Always sent once with endloop true: 100 on success, and 0 on any failure, including
            // failures during setup.
            listener.onProgress(ok ? 100 : 0, true);
        }
        return ok;
    }

    /**
     * The recorder is released before the grabber. Each release has its own try, so a failure in
     * one does not skip the other.
     */
    private static void close(FFmpegFrameGrabber grabber, FFmpegFrameRecorder recorder) {
        try {
            if (recorder != null) {
                recorder.release();
            }
        } catch (Throwable ignored) {
        }
        try {
            if (grabber != null) {
                grabber.release();
            }
        } catch (Throwable ignored) {
        }
    }
}
