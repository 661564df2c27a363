/*
 * Gson target for the video list response: the list of DjmVideoData entries plus the success flag
 * and messages text that come with it.
 */
package com.dj.djmshare.ui.video.bean;

import java.io.Serializable;
import java.util.List;

public class DjmVideoBean implements Serializable{

    /**
     * May be null or empty when the server sends no videos; the select-cache screen checks both
     * before iterating.
     */
    private List<DjmVideoData> data;
    private boolean success;
    private String messages;

    public DjmVideoBean(List<DjmVideoData> data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    public List<DjmVideoData> getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(List<DjmVideoData> data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "DjmVideoBean{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }
}
