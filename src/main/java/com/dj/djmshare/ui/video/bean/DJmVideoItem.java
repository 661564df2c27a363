/*
 * Serializable video row that travels between screens inside Intent extras. It carries display
 * fields copied from a DjmVideoData entry (URL from delink, name, cover, remark, group id) plus
 * per-row selection, validity and download state.
 */
package com.dj.djmshare.ui.video.bean;

import java.io.Serializable;

public class DJmVideoItem implements Serializable {
    
    private String videoName;
    private String videoUrl;
    private String remark;
    /**
     * Group 1–5 in the video fragment, where it picks the category slot.
     */
    private int groupId;
    private String videoCover;
    /**
     * Read by the select-cache confirm step; only items with this flag set are returned to the
     * caller.
     */
    private boolean isSlelectCached;
    private boolean isChecked;
    private boolean isEditors;
    /**
     * Set true by the video fragment once a server entry has filled this group's slot.
     */
    private boolean isValid;
    private boolean isDownloading;
    /**
     * Size fields in the same unit as each other, so their ratio can express download progress.
     */
    private long videoSize;
    private long videoDownLoadSize;
    private boolean isDownLoaded;
    private int watchPosition;
    
    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public String getRemark() {
        return remark;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public long getVideoDownLoadSize() {
        return videoDownLoadSize;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isDownLoaded() {
        return isDownLoaded;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isEditors() {
        return isEditors;
    }

    public boolean isSlelectCached() {
        return isSlelectCached;
    }

    public boolean isValid() {
        return isValid;
    }

    public int getWatchPosition() {
        return watchPosition;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDownLoaded(boolean downLoaded) {
        isDownLoaded = downLoaded;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public void setEditors(boolean editors) {
        isEditors = editors;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSlelectCached(boolean slelectCached) {
        isSlelectCached = slelectCached;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public void setVideoDownLoadSize(long videoDownLoadSize) {
        this.videoDownLoadSize = videoDownLoadSize;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWatchPosition(int watchPosition) {
        this.watchPosition = watchPosition;
    }
}
