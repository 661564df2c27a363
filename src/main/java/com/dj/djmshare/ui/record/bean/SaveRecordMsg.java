/*
 * Pairs a success flag and a messages string with one nested SaveMsgdata value that holds a
 * gestationRecordId and a score, both kept as Strings.
 */
package com.dj.djmshare.ui.record.bean;

import java.io.Serializable;

public class SaveRecordMsg implements Serializable {
    private SaveMsgdata data;
    private boolean success;
    private String messages;

    /**
     * Leaves data and messages null and success false until the setters run.
     */
    public SaveRecordMsg() {
    }

    public SaveMsgdata getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(SaveMsgdata data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SaveRecordMsg(SaveMsgdata data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }
    /**
     * A non-static inner class, so it can only be created through an enclosing instance, as in
     * msg.new SaveMsgdata(id, score). Each instance keeps a hidden reference to that
     * SaveRecordMsg, which Java serialization writes along with it.
     */
    public class SaveMsgdata implements Serializable {
        String gestationRecordId;
        String score;
        public SaveMsgdata() {
        }
        public String getGestationRecordId() {
            return gestationRecordId;
        }

        public String getScore() {
            return score;
        }

        public void setGestationRecordId(String gestationRecordId) {
            this.gestationRecordId = gestationRecordId;
        }

        public void setScore(String score) {
            this.score = score;
        }
        public SaveMsgdata(String gestationRecordId, String score) {
            this.gestationRecordId = gestationRecordId;
            this.score = score;
        }

    }
}
