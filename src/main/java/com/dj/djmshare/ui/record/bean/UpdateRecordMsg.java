/*
 * A read-only pair of a success flag and message text. With no setters, the flag stays false and
 * the text null unless they are set from outside.
 */
package com.dj.djmshare.ui.record.bean;

/**
 * 修改记录接口返回: 状态与提示
 */
public class UpdateRecordMsg {
    private boolean success;
    private String messages;

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }
}
