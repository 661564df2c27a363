/*
 * Wraps a reply in the shape the sample below shows: a success flag, a messages string and a
 * nested LaunchInfoData under data. getData returns null until setData or the three-argument
 * constructor supplies the nested object.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

/*
 * {"data":{"clean":true,"count":"8"},"success":true,"messages":""}
 * */
public class GetDeviceLaunchInfoData implements Serializable {
    private LaunchInfoData data;
    /**
     * A primitive boolean, so it reads false, not null, when it was never set.
     */
    private boolean success;
    private String messages;


    public GetDeviceLaunchInfoData() {
    }

    public LaunchInfoData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(LaunchInfoData data) {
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
        // Appends data through its own toString, so the nested values print inline, and a null
        // data prints as null.
        return "GetDeviceLaunchInfoData{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    public GetDeviceLaunchInfoData(LaunchInfoData data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }
}
