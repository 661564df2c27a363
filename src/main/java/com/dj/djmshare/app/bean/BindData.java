/*
 * Serializable holder for a response made of a success flag, a messages string and a nested
 * PowerInfo payload with three string fields. Values are filled either through the all-argument
 * constructors or through the setters, and toString prints the three top-level fields.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

public class BindData implements Serializable {
    private PowerInfo data;
    private boolean success;
    private String messages;

    public PowerInfo getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(PowerInfo data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * PowerInfo is a non-static inner class, so each instance holds a hidden reference to an
     * enclosing BindData, and serializing a PowerInfo also writes that BindData.
     */
    class PowerInfo implements Serializable {
        /**
         * The three arguments are stored in order as powerid, deviceid and totaltime.
         */
        public PowerInfo(String oprid, String phone,String wxnum) {
            this.powerid = oprid;
            this.deviceid = phone;
            this.totaltime = wxnum;
        }

        private String powerid;
        private String deviceid;
        private String totaltime;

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

    /**
     * No no-argument constructor is declared, so creating a BindData in code needs all three
     * values.
     */
    public BindData(PowerInfo data,boolean success,String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    @Override
    public String toString() {
        // data has no toString of its own, so it prints as its class name and hash code.
        return "BindData{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }
}
