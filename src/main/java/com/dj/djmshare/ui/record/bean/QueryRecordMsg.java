/*
 * Wraps a list of QueryRecordData with a success flag and a messages string, all set by the only
 * constructor and changeable afterwards through setters.
 */
package com.dj.djmshare.ui.record.bean;

import java.io.Serializable;
import java.util.List;

public class QueryRecordMsg implements Serializable {
    private String messages;
    private boolean success;
    private List<QueryRecordData>data;

    /**
     * There is no no-argument constructor. The list reference is stored as passed, not copied, so
     * later changes to the caller's list show through getData.
     */
    public QueryRecordMsg(String messages, boolean success,List<QueryRecordData> data) {
        this.messages = messages;
        this.success = success;
        this.data=data;
    }
    public List<QueryRecordData> getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }
    public void setData(List<QueryRecordData> data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
