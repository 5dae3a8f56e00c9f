/*
 * Describes one video, either a local file picked on the device or an item read from a server JSON
 * record, and also carries the selected flag shown by SelectVideoGridViewAdapter. The
 * four-argument constructor fills the local-file fields, while the JSONObject constructor fills
 * the remote URLs and any optional fields the record has; other fields are set through setters.
 * Which fields are filled depends on how the bean was made, so readers must expect nulls and zeros
 * for the rest.
 */
package com.jaltelor.xf.video.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBean implements Serializable {
    private String ID;
    private String Name;
    private String VideoLocalPath;//本地路径
    private boolean isDraft;
    private String imgurl;//图片地址
    private String fileurl;//视频地址
    private String filename;
    private String VideoName; //视频名称
    private long VideoSize; //视频大小
    /**
     * Media store ID used on Android Q and later to fetch the grid thumbnail through the content
     * resolver; zero unless set through setMediaID.
     */
    private long MediaID; // 视频id
    private String VideoId;
    /**
     * Length passed to MyConfig.getTime for the grid's duration label; the JSON constructor reads
     * it from videoSeconds.
     */
    private int VideoDuration; //视频时长
    private boolean isSelected;
    private String intro;
    private String FClassifyID;
    private String classifyNames;
    private String classifyIDs;

    public String getFClassifyID() {
        return FClassifyID;
    }

    public void setFClassifyID(String FClassifyID) {
        this.FClassifyID = FClassifyID;
    }

    public VideoBean() {
    }

    /**
     * Used for local files; MediaID, selection and the remote fields stay at their defaults until
     * set.
     */
    public VideoBean(String videoLocalPath, String videoName, long videoSize, int videoDuration) {
        VideoLocalPath = videoLocalPath;
        VideoName = videoName;
        VideoSize = videoSize;
        VideoDuration = videoDuration;
    }
    /**
     * picUrl and videoUrl are read with getString, which throws JSONException when a key is
     * missing, so both are required; every other key is checked with has() first and the field
     * keeps its default (null or zero) when absent.
     */
    public VideoBean(JSONObject obj) throws JSONException {
        imgurl = obj.getString("picUrl");
        fileurl = obj.getString("videoUrl");
        if (obj.has("id")) {
            VideoId = obj.getString("id");
        }
        if (obj.has("type")) {
            // The record's type value is stored in ID; the record's id goes to VideoId above.
            ID = obj.getString("type");
        }
        if (obj.has("microVideoName")) {
            VideoName = obj.getString("microVideoName");
        }
        if (obj.has("intro")) {
            intro = obj.getString("intro");
        }
        if (obj.has("videoSize")) {
            // Read through getInt and widened into the long field.
            VideoSize = obj.getInt("videoSize");
        }
        if (obj.has("videoSeconds")) {
            VideoDuration = obj.getInt("videoSeconds");
        }
        if (obj.has("classifyIDs")) {
            classifyIDs = obj.getString("classifyIDs");
        }
        if (obj.has("classifyNames")) {
            classifyNames = obj.getString("classifyNames");
        }
    }

    public long getMediaID() {
        return MediaID;
    }

    public void setMediaID(long mediaID) {
        MediaID = mediaID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getClassifyIDs() {
        return classifyIDs;
    }

    public void setClassifyIDs(String classifyIDs) {
        this.classifyIDs = classifyIDs;
    }




    public String getClassifyNames() {
        return classifyNames;
    }

    public void setClassifyNames(String classifyNames) {
        this.classifyNames = classifyNames;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getVideoDuration() {
        return VideoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        VideoDuration = videoDuration;
    }

    public long getVideoSize() {
        return VideoSize;
    }

    public void setVideoSize(long videoSize) {
        VideoSize = videoSize;
    }

    public String getVideoName() {
        return VideoName;
    }

    public void setVideoName(String videoName) {
        VideoName = videoName;
    }

    public String getVideoLocalPath() {
        return VideoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        VideoLocalPath = videoLocalPath;
    }

    public String getVideoId() {
        return VideoId;
    }

    public void setVideoId(String videoId) {
        VideoId = videoId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
