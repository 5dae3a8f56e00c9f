/*
 * Holds one start-page picture record with plain getters and setters: creation time, ID,
 * description, URL, a raw PicInfoes string, a status code with its display name, a list of BestPic
 * entries and one chosen BestPic. BestPic pairs a width and a height with a picture URL; no field
 * is checked or derived.
 */
package com.jaltelor.xf.start.model;

import java.util.List;

public class StartImgBean {
    private String CreateTime;
    private String ID;
    private String PicInfoes;
    private List<BestPic> PicList;

    private String PicDescribe;
    /**
     * Inside this class, the bare name BestPic used as a value means this field, while in type
     * position it still names the nested class.
     */
    private BestPic BestPic;
    private String PicUrl;
    /**
     * Compared with START_STATUS_ENABLE_TRUE (1) and START_STATUS_ENABLE_FALSE (2); a record whose
     * status was never set holds 0, which matches neither.
     */
    private int Status;
    private String StatusName;
    public static int START_STATUS_ENABLE_TRUE = 1;
    public static int START_STATUS_ENABLE_FALSE = 2;

    public List<BestPic> getPicList() {
        return PicList;
    }

    public void setPicList(List<BestPic> picList) {
        PicList = picList;
    }

    public String getPicInfoes() {
        return PicInfoes;
    }

    public void setPicInfoes(String picInfoes) {
        PicInfoes = picInfoes;
    }

    public BestPic getBestPic() {
        return BestPic;
    }

    public void setBestPic(BestPic bestPic) {
        this.BestPic = bestPic;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getPicDescribe() {
        return PicDescribe;
    }

    public void setPicDescribe(String picDescribe) {
        PicDescribe = picDescribe;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }


    public static class BestPic {
        int Width;
        int Height;
        String picUrl;

        public BestPic(int Width, int Height, String picUrl) {
            this.Width = Width;
            this.Height = Height;
            this.picUrl = picUrl;
        }

        /**
         * Leaves width and height at 0 and picUrl null until the setters run.
         */
        public BestPic() {

        }

        public int getWidth() {
            return Width;
        }

        public void setWidth(int width) {
            Width = width;
        }

        public int getHeight() {
            return Height;
        }

        public void setHeight(int height) {
            Height = height;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
    }
}
