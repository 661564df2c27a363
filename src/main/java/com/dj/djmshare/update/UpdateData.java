/*
 * Holds the update-check reply that requestApp parses with Gson from the JSON fields data, success
 * and messages. success picks the branch, messages carries the status code, and data, when
 * present, carries the APK address in binURL.
 */
package com.dj.djmshare.update;

import java.io.Serializable;

/**
 * 检查更新，用于服务器实体类
 */

public class UpdateData implements Serializable {

    private Data data;
    private boolean success;
    private String messages;

    public UpdateData(Data data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "BindData{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * Nested payload whose binURL is the download address that UpdateAppUtil copies into its URL
     * field.
     */
    public class Data implements Serializable{

        private String binURL;

        public String getBinURL() {
            return binURL;
        }

        public void setBinURL(String binURL) {
            this.binURL = binURL;
        }


    }
}
