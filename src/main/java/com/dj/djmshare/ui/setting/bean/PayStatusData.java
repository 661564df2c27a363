/*
 * Read-only holder for the pay status reply, with getters only. data stays a string, so a paid
 * check compares text rather than a number.
 */
package com.dj.djmshare.ui.setting.bean;

import java.io.Serializable;

/**
 * Response wrapper for the renewal pay status query. data is "1" once the order is paid.
 */
public class PayStatusData implements Serializable {
    private String messages;
    private boolean success;
    private String data;

    public String getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }
}
