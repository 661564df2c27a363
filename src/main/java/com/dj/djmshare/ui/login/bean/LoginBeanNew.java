/*
 * Same response shape as LoginBean, carrying a LoginDataNew payload and an extra otherData string.
 * Fields are set either through setters after the empty constructor or in one step through the
 * four-argument constructor. Serialization of the whole object depends on LoginDataNew also being
 * Serializable.
 */
package com.dj.djmshare.ui.login.bean;

import java.io.Serializable;

public class LoginBeanNew implements Serializable {

    private LoginDataNew data;
    private boolean success;
    private String messages;
    private String otherData;

    public LoginBeanNew() {
    }

    public LoginDataNew getData() {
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

    public void setData(LoginDataNew data) {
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
     * messages is quoted but otherData is not, so an otherData of "x" prints as otherData=x.
     */
    @Override
    public String toString() {
        return "LoginBeanNew{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                ", otherData=" + otherData +
                '}';
    }

    /**
     * All four arguments are positional; messages and otherData are both Strings, so swapping them
     * still compiles but stores each in the wrong field.
     */
    public LoginBeanNew(LoginDataNew data, boolean success, String messages, String otherData) {
        this.data = data;
        this.success = success;
        this.messages = messages;
        this.otherData = otherData;
    }
}
