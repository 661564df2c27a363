/*
 * Holds a bind response made of a success flag, a messages string and a nested Data record of
 * three strings: powerid, deviceid and totaltime. Both levels implement Serializable, and every
 * field is plain mutable state set through the constructor or the setters.
 */
package com.dj.djmshare.ui.xdy.bean;

import java.io.Serializable;

public class BindData implements Serializable{

     /**
      * Data is a non-static inner class, so a Data instance can only be created against an
      * existing BindData, as in bind.new Data(...).
      */
     private BindData.Data data;
     private boolean success;
     private String messages;

    public BindData(BindData.Data data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    public Data getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(Data data) {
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
        // data is printed through its own toString, but Data does not override it, so it shows as
        // the default class name and hash code rather than its three fields.
        return "BindData{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    class Data implements Serializable{
        private String powerid;
        private String deviceid;
        /**
         * totaltime is kept as a String, and nothing here parses or checks it.
         */
        private String totaltime;

        public Data(String powerid, String deviceid, String totaltime) {
            this.powerid = powerid;
            this.deviceid = deviceid;
            this.totaltime = totaltime;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public String getPowerid() {
            return powerid;
        }

        public String getTotaltime() {
            return totaltime;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public void setPowerid(String powerid) {
            this.powerid = powerid;
        }

        public void setTotaltime(String totaltime) {
            this.totaltime = totaltime;
        }
    }
}
