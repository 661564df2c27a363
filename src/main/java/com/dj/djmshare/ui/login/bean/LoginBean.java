/*
 * Holds one server response as a success flag, a messages text and a LoginData payload. It can be
 * built empty and filled through setters, or all at once through the three-argument constructor.
 * It implements Serializable, so it can be written by Java serialization only while LoginData also
 * stays Serializable.
 */
package com.dj.djmshare.ui.login.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    private LoginData data;
    private boolean success;
    private String messages;

    public LoginBean() {
    }

    public LoginData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Only messages is wrapped in quotes; data prints through LoginData.toString, or as null when
     * absent.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    public LoginBean(LoginData data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }
}
