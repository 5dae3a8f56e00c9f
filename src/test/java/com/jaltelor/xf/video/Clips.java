/*
 * Makes real media for the video tests and imitates the device parts that would produce it. make
 * encodes a synthetic clip with FFmpeg, and measure reads a clip back, so a test can compare its
 * duration, frame rate and size. addToGallery registers a clip in MediaStore. The two shadows
 * replace MediaRecorder and Camera: Camcorder writes a clip queued in takes to the recorder's
 * output path when recording stops, and TorchCamera adds torch to the supported flash modes.
 */
package com.jaltelor.xf.video;

import android.content.ContentValues;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/** Test media: real mp4 clips made with FFmpeg, what the camera recorded, the gallery's videos. */
final class Clips {
    private Clips() {
    }

    /** An H.264 mp4 of seconds s at fps frames/s, w x h, one key frame a second. */
    static File make(File file, int w, int h, double fps, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        // The audio channel count is 0, so the clip is video only.
        try (FFmpegFrameRecorder r = new FFmpegFrameRecorder(file, w, h, 0)) {
            r.setFormat("mp4");
            r.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            r.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
            r.setFrameRate(fps);
            // A GOP equal to the rounded frame rate puts one key frame in each second, for example
            // every 30 frames at 30 fps.
            r.setGopSize((int) Math.round(fps));
            r.start();
            // One 3-channel 8-bit frame is reused, and its buffer is rewritten before each record.
            Frame frame = new Frame(w, h, Frame.DEPTH_UBYTE, 3);
            ByteBuffer buf = (ByteBuffer) frame.image[0];
            // The frame count is fps × seconds, rounded; for example, 25 fps for 2.4 s gives 60
            // frames.
            for (int i = 0; i < Math.round(fps * seconds); i++) {
                // The pattern shifts with the frame index i, so consecutive frames differ. The
                // absolute put leaves the buffer position unchanged.
                for (int p = 0; p < buf.capacity(); p++) buf.put(p, (byte) (p * 7 + i * 13));
                r.record(frame);
            }
            r.stop();
        }
        return file;
    }

    /** {duration ms, fps, width, height} of a video file, read with FFmpeg. */
    static long[] measure(String path) throws Exception {
        try (FFmpegFrameGrabber g = new FFmpegFrameGrabber(path)) {
            g.start();
            // FFmpeg reports length in microseconds, so dividing by 1000 gives milliseconds. A
            // frame rate such as 29.97 rounds to 30.
            return new long[]{g.getLengthInTime() / 1000, Math.round(g.getVideoFrameRate()), g.getImageWidth(), g.getImageHeight()};
        }
    }

    /** Puts a video into the device's gallery (MediaStore), with the duration its scanner would find. */
    static Uri addToGallery(File clip, long durationMs) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, clip.getName());
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        // Duration and size are set by hand, and they are what later queries of this gallery row
        // return.
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.SIZE, clip.length());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            // The row is inserted first, and then the clip's bytes are copied through the URI it
            // returned.
            Files.copy(clip.toPath(), out);
        }
        return uri;
    }

    /** The device's recorder: when a take stops, the clip queued by the test is what the camera recorded. */
    @Implements(MediaRecorder.class)
    public static class Camcorder extends ShadowMediaRecorder {
        /**
         * Static and shared by every recorder. One file must be queued per stop, in the order the
         * takes happen; an empty queue makes stop throw IllegalStateException.
         */
        static final Deque<File> takes = new ArrayDeque<>();

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                // Copies to the output path the recorder was given, after the parent shadow's own
                // stop has run.
                Files.copy(takes.remove().toPath(), new File(getOutputPath()).toPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's camera has a torch (Robolectric's default camera offers only auto, on, off). */
    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // flash-mode-values is the parameter that Camera.Parameters reads for its supported
            // flash modes, so getSupportedFlashModes lists off and torch.
            p.set("flash-mode-values", "off,torch");
            return p;
        }
    }
}
