/*
 * Wraps the scoring response: a TestQuestionScoreData, a success flag and a messages string. It
 * has plain Serializable accessors, and toString labels the data field "scoreData".
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;

public class TestQuestionScoreBean implements Serializable {
    private TestQuestionScoreData data;
    private String messages;
    private boolean success;

    public TestQuestionScoreData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(TestQuestionScoreData data) {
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
        return "TestQuestionScoreBean{" +
                "scoreData=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }
}
