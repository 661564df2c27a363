/*
 * Wraps a response with a success flag, messages, otherData and a SkipEmExData payload, in the
 * same shape as LoginBeanNew. It is built empty and filled by setters, or in one call through the
 * four-argument constructor. It is Serializable together with its payload class.
 */
package com.dj.djmshare.ui.login.bean;

import java.io.Serializable;

public class SkipEmExBean implements Serializable {

    private SkipEmExData data;
    private boolean success;
    private String messages;
    private String otherData;

    public SkipEmExBean() {
    }

    public SkipEmExData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public String getOtherData() {
        return otherData;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(SkipEmExData data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Both messages and otherData are quoted, and data prints through SkipEmExData.toString, or as
     * null.
     */
    @Override
    public String toString() {
        return "SkipEmExBean{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                ", otherData='" + otherData + '\'' +
                '}';
    }

    public SkipEmExBean(SkipEmExData data, boolean success, String messages, String otherData) {
        this.data = data;
        this.success = success;
        this.messages = messages;
        this.otherData = otherData;
    }
}
