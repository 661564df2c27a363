/*
 * Serializable result holder for a judge request: a success flag, a data string, a messages string
 * and an otherData string, filled through setters or the all-fields constructor.
 */
package com.dj.djmshare.ui.judge.bean;

import java.io.Serializable;

public class JudgeEmpAndDeviceResult implements Serializable {
    private String data;
    private boolean success;
    private String messages;
    private String otherData;

    public JudgeEmpAndDeviceResult() {
    }

    public String getData() {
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

    public void setData(String data) {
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

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null field prints as 'null' and an
        // empty one as ''.
        return "JudgeEmpAndDeviceResult{" +
                "data='" + data + '\'' +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                ", otherData='" + otherData + '\'' +
                '}';
    }

    public JudgeEmpAndDeviceResult(String data, boolean success, String messages, String otherData) {
        this.data = data;
        this.success = success;
        this.messages = messages;
        this.otherData = otherData;
    }
}
