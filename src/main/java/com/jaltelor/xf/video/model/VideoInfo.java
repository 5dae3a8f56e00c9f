/*
 * Plain holder for a video's codec name, frame size, rotation, frame rate, bitrate and duration.
 */
package com.jaltelor.xf.video.model;

public class VideoInfo {
    public String videoCodec;
    public int width;
    public int height;
    public int rotation;
    public int fps;
    public int bitrate;
    public long duration;
}
