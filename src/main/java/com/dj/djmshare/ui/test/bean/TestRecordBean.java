/*
 * Wraps a list of past exam records with a success flag and a messages string. It has plain
 * Serializable accessors and no toString.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;
import java.util.List;

public class TestRecordBean implements Serializable {
    private List<TestRecordData> data;
    private String messages;
    private boolean success;

    public List<TestRecordData> getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(List<TestRecordData> data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
