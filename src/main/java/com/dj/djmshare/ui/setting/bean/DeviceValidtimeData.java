/*
 * Holds a reply with a success flag, a message text and one nested record of seven string fields,
 * with counts and times kept as raw strings. The nested record stays null after the no-argument
 * constructor until setData supplies it, so callers must check getData before reading from it.
 */
package com.dj.djmshare.ui.setting.bean;

import java.io.Serializable;

public class DeviceValidtimeData implements Serializable {

    private String messages;
    private boolean success;
    private DeviceValidtime data;

    public DeviceValidtimeData() {

    }
    public DeviceValidtime getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DeviceValidtime data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DeviceValidtimeData(String messages, boolean success, DeviceValidtime data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }
    /**
     * Non-static inner class, so each instance needs an enclosing DeviceValidtimeData, created as
     * outer.new DeviceValidtime(), and serializing it also writes that enclosing object.
     */
    public class DeviceValidtime implements Serializable {
        String valid;
        /**
         * The spelling salestauts is carried through the getter and setter names, so anything
         * mapping this field by name must use it as written.
         */
        String salestauts;
        String num;
        String residuenum;
        String shopname;
        String paytime;
        /**
         * Kept as a string beside paytime; this class does no date arithmetic between the two.
         */
        String systemtime;

        public DeviceValidtime() {

        }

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
         * Parameters follow the field declaration order, valid first and systemtime last; all
         * seven are strings, so swapped arguments compile without error.
         */
        public DeviceValidtime(String valid, String salestauts, String num, String residuenum, String shopname, String paytime, String systemtime) {
            this.valid = valid;
            this.salestauts = salestauts;
            this.num = num;
            this.residuenum = residuenum;
            this.shopname = shopname;
            this.paytime = paytime;
            this.systemtime = systemtime;
        }
    }


}
