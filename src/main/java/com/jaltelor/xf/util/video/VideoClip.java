/*
 * Cuts a time range out of an MP4 with mp4parser without re-encoding. The setters fill in the
 * source path, output folder, output name and range in milliseconds, and then clip() does the
 * work. clip() first aligns the range to the sync samples of the first track that has them. It
 * then turns the range into sample indexes for every track, wraps each track in a ClippedTrack,
 * and writes the new movie. All setters must be called before clip(); the instance holds no other
 * state.
 */
package com.jaltelor.xf.util.video;

import com.jaltelor.xf.util.utils.LogUtils;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * MP4 剪切（mp4parser，不重新编码）：取 [startTime, endTime] 毫秒这一段写到 workingPath/outName。
 * The start moves back to the video's nearest sync sample at or before it, so the clip decodes
 * from its first frame; the end moves back to a sync sample too (unless it is past the end).
 */
public class VideoClip {
    private String filePath;
    private String workingPath;
    private String outName;
    private long startTime;
    private long endTime;

    public VideoClip() {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    /** @param startTime 开始时间 ms */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** @param endTime 结束时间 ms */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void clip() throws IOException {
        Movie movie = MovieCreator.build(filePath);
        // The range is converted to seconds, the unit used for all track timing below.
        double start = startTime / 1000.0, end = endTime / 1000.0;
        // Only the first track that lists sync samples sets the aligned range; the break stops
        // after it, and that same range is then applied to every track.
        for (Track track : movie.getTracks()) {
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                start = syncTime(track, start);
                double duration = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
                // The end is aligned only when it falls inside the track; an end past the track
                // keeps its value, so the clip runs to the last sample.
                if (end < duration) {
                    double alignedEnd = syncTime(track, end);
                    // If the aligned end would land at or before the start (both inside one sync
                    // interval), the raw end is kept so the clip is not empty. Example: with sync
                    // samples every 2 s, a range of 3.0-3.5 s gives start 2.0 and aligned end 2.0,
                    // so the end stays 3.5.
                    end = alignedEnd > start ? alignedEnd : end;
                }
                break;
            }
        }
        Movie out = new Movie();
        out.setMatrix(movie.getMatrix());
        for (Track track : movie.getTracks()) {
            long[] durations = track.getSampleDurations();
            // time accumulates each sample's start in seconds, using its duration and the track
            // timescale.
            double scale = track.getTrackMetaData().getTimescale(), time = 0;
            long from = -1, to = durations.length;
            for (int i = 0; i < durations.length; i++) {
                // from is the first sample starting at or after start. to is the first sample
                // starting at or after end, or the sample count if end is never reached. Example:
                // at 30 fps, 2.0-4.0 s selects roughly samples 60 up to 120.
                if (from < 0 && time >= start) {
                    from = i;
                }
                if (time >= end) {
                    to = i;
                    break;
                }
                time += durations[i] / scale;
            }
            // A track with no samples inside the range is left out rather than added empty.
            if (from >= 0 && from < to) {
                out.addTrack(new ClippedTrack(track, from, to));
            }
        }
        // When no track overlaps the range there is nothing to write, so the method throws before
        // any output file is created.
        if (out.getTracks().isEmpty()) {
            throw new IOException("剪切范围内没有数据：" + startTime + "-" + endTime + " ms");
        }
        Container container = new DefaultMp4Builder().build(out);
        File outFile = new File(workingPath, outName);
        try (FileOutputStream fos = new FileOutputStream(outFile)) {
            container.writeContainer(fos.getChannel());
        } finally {
            // The source movie's tracks are closed whether or not writing succeeds.
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
        LogUtils.e("VideoClip--------剪切完成：" + outFile.getAbsolutePath() + "  " + start + "s-" + end + "s");
    }

    /** 取 time（秒）之前（含）最近的同步帧时间 */
    private static double syncTime(Track track, double time) {
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        double scale = track.getTrackMetaData().getTimescale(), t = 0, result = 0;
        int s = 0;
        // Every sync sample at or before time overwrites result, and the first sync sample past
        // time ends the walk; when none qualifies, 0 is returned. Example: sync samples 1, 61 and
        // 121 at 30 fps with time 3.0 s give about 2.0 s.
        for (int i = 0; i < durations.length && s < sync.length; i++) {
            if (sync[s] == i + 1) {// 同步帧序号从 1 开始
                if (t > time) {
                    break;
                }
                result = t;
                s++;
            }
            t += durations[i] / scale;
        }
        return result;
    }
}
