/*
 * One server video entry, filled by Gson, which matches JSON keys to these field names, so
 * renaming a field changes which key it reads. The setters are used after parsing, because the
 * video fragment overwrites videoname and remark with localized strings.
 */
package com.dj.djmshare.ui.video.bean;

import java.io.Serializable;

public class DjmVideoData implements Serializable{

    private int id;
    private String videoname;
    /**
     * Video URL. It is copied into DJmVideoItem.videoUrl and compared by exact string equality
     * against videos the caller already holds.
     */
    private String delink;
    private String remark;
    private String videocover;
    /**
     * Category 1–5 that the video fragment uses to place this entry in one of its five slots;
     * other values are ignored there.
     */
    private int groupid;
    private String code;
    private String video_enname;

    /**
     * All-fields constructor; Gson does not need it to populate an instance.
     */
    public DjmVideoData(int id, String videoname, String delink, String remark, String videocover, int groupid, String code, String video_enname) {
        this.id = id;
        this.videoname = videoname;
        this.delink = delink;
        this.remark = remark;
        this.videocover = videocover;
        this.groupid = groupid;
        this.code = code;
        this.video_enname = video_enname;
    }

    public String getCode() {
        return code;
    }

    public String getDelink() {
        return delink;
    }

    public int getGroupid() {
        return groupid;
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public String getVideo_enname() {
        return video_enname;
    }

    public String getVideocover() {
        return videocover;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDelink(String delink) {
        this.delink = delink;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVideo_enname(String video_enname) {
        this.video_enname = video_enname;
    }

    public void setVideocover(String videocover) {
        this.videocover = videocover;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    @Override
    public String toString() {
        return "DjmVideoData{" +
                "id=" + id +
                ", videoname='" + videoname + '\'' +
                ", delink='" + delink + '\'' +
                ", remark='" + remark + '\'' +
                ", videocover='" + videocover + '\'' +
                ", groupid=" + groupid +
                ", code='" + code + '\'' +
                ", video_enname='" + video_enname + '\'' +
                '}';
    }
}
