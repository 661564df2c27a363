/*
 * Wraps the question-list response: the questions, a success flag and a messages string. Plain
 * accessors only, and Serializable so it can travel in an Intent or Bundle.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TestQuestionBean implements Serializable {
    private ArrayList<TestQuestionData> data;
    private String messages;
    private boolean success;

    public ArrayList<TestQuestionData> getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(ArrayList<TestQuestionData> data) {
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
        // Prints the data list, the flag and the messages under the label "TestBean".
        return "TestBean{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }
}
