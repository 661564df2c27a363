/*
 * Wraps a save reply whose data is a plain string, OK in the sample below, rather than a nested
 * object. The success flag and messages text sit beside it.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

/*
 * {"data":"OK","success":true,"messages":""}
 * */

public class GetSaveDeviceLaunchInfoData implements Serializable {
    /**
     * The class keeps any text here; nothing checks that it equals the OK of the sample.
     */
    private String data;
    /**
     * A primitive, so it stays false unless setSuccess or the constructor sets it.
     */
    private boolean success;
    private String messages;

    public GetSaveDeviceLaunchInfoData() {
    }

    public GetSaveDeviceLaunchInfoData(String data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    public String getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(String data) {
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
        // Quotes data and messages but not success, since success is a boolean.
        return "GetSaveDeviceLaunchInfoData{" +
                "data='" + data + '\'' +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }
}
