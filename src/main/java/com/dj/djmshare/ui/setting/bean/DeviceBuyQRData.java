/*
 * Holds a reply with a success flag, a message text and one nested record carrying a URL and an
 * order number, all as plain strings with no checks or conversion. The nested record is reached
 * through the data field, which stays null after the no-argument constructor until setData is
 * called.
 */
package com.dj.djmshare.ui.setting.bean;

import java.io.Serializable;

public class DeviceBuyQRData implements Serializable {
    private String messages;
    private boolean success;
    private DeviceBuyQR data;

    public DeviceBuyQRData() {

    }
    public DeviceBuyQR getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DeviceBuyQR data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DeviceBuyQRData(String messages, boolean success, DeviceBuyQR data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }
    /**
     * Being a non-static inner class, each instance is tied to an enclosing DeviceBuyQRData, so
     * outside code must create it with outer.new DeviceBuyQR(), and serializing it also writes
     * that enclosing object.
     */
    public class DeviceBuyQR implements Serializable {
        String URL;
        String ordernumber;

        public DeviceBuyQR() {

        }

        public String getOrdernumber() {
            return ordernumber;
        }

        public String getURL() {
            return URL;
        }

        public void setOrdernumber(String ordernumber) {
            this.ordernumber = ordernumber;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public DeviceBuyQR(String URL, String ordernumber) {
            this.URL = URL;
            this.ordernumber = ordernumber;
        }
    }
}
