/*
 * Serializable model shaped like the JSON sample in the class comment: a top-level messages string
 * and success flag, plus a data object whose seven fields are all kept as strings, even num and
 * residuenum. Both classes offer an empty constructor and an all-fields constructor, and each
 * value can also be set on its own through a setter.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

/**
 * {"messages":"","success":true,"data":
 *  {"valid":"true",
 *   "salestauts":"0",
 *   "num":"1",
 *   "residuenum":"1",
 *   "shopname":"",
 *   "paytime":"",
 *   "systemtime":""}}
 */
public class DeviceValidtimeData2 implements Serializable {
    private String messages;
    private boolean success;
    private DeviceValidtimeInfo data;

    /**
     * The empty constructor leaves data null and success false until the setters run.
     */
    public DeviceValidtimeData2() {}

    public DeviceValidtimeInfo getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DeviceValidtimeInfo data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Inner, not static, so each info object needs an enclosing DeviceValidtimeData2 (for example
     * outer.new DeviceValidtimeInfo()), and serializing it writes that outer object too.
     */
    public class DeviceValidtimeInfo implements Serializable{
        /**
         * The fields have package access, so classes in this package can read them without the
         * getters. Each value stays a string, so callers must parse any number themselves.
         */
        String valid;
        String salestauts;
        String num;
        String residuenum;
        String shopname;
        String paytime;
        String systemtime;

        public DeviceValidtimeInfo() {}

        /**
         * Nothing is parsed here: a num of "1" comes back as the text "1".
         */
        public String getNum() {
            return num;
        }

        public String getPaytime() {
            return paytime;
        }

        public String getResiduenum() {
            return residuenum;
        }

        public String getSalestauts() {
            return salestauts;
        }

        public String getShopname() {
            return shopname;
        }

        public String getSystemtime() {
            return systemtime;
        }

        public String getValid() {
            return valid;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setPaytime(String paytime) {
            this.paytime = paytime;
        }

        public void setResiduenum(String residuenum) {
            this.residuenum = residuenum;
        }

        public void setSalestauts(String salestauts) {
            this.salestauts = salestauts;
        }

        public void setShopname(String shopname) {
            this.shopname = shopname;
        }

        public void setSystemtime(String systemtime) {
            this.systemtime = systemtime;
        }

        public void setValid(String valid) {
            this.valid = valid;
        }

        /**
         * Arguments are stored in the same order as the JSON sample: valid, salestauts, num,
         * residuenum, shopname, paytime, systemtime.
         */
        public DeviceValidtimeInfo(String valid, String salestauts, String num, String residuenum, String shopname, String paytime, String systemtime) {
            this.valid = valid;
            this.salestauts = salestauts;
            this.num = num;
            this.residuenum = residuenum;
            this.shopname = shopname;
            this.paytime = paytime;
            this.systemtime = systemtime;
        }
    }

    public DeviceValidtimeData2(String messages,boolean success, DeviceValidtimeInfo data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }

    @Override
    public String toString() {
        // data prints as its class name and hash code, because DeviceValidtimeInfo does not
        // override toString.
        return "DeviceValidtimeData{" +
                "messages='" + messages + '\'' +
                ", success=" + success +
                ", data=" + data +
                '}';
    }
}
