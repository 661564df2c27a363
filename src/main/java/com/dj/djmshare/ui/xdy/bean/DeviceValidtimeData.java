/*
 * Wraps a response with messages, a success flag and a DeviceValidtime payload of seven string
 * fields, which the existing comment lists. Both classes have a no-argument constructor and
 * setters, so they can be built empty and filled field by field, or filled in one call through the
 * all-argument constructors. Every value is a String, so nothing here converts or checks times or
 * counts.
 */
package com.dj.djmshare.ui.xdy.bean;

import java.io.Serializable;

public class DeviceValidtimeData implements Serializable {
    private String messages;
    private boolean success;
    /**
     * data stays null until setData or the three-argument constructor sets it, so a caller
     * chaining getData().getValid() must handle that case.
     */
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

    @Override
    public String toString() {
        // data is embedded through its toString, but DeviceValidtime has no override, so it prints
        // as the default class name plus hash code rather than its seven fields.
        return "DeviceValidtimeData{" +
                "messages='" + messages + '\'' +
                ", success=" + success +
                ", data=" + data +
                '}';
    }

    /**
     * The arguments come in the order messages, success, data.
     */
    public DeviceValidtimeData(String messages, boolean success, DeviceValidtime data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }

    /**
     * The "data" object of the response: valid, salestauts, num, residuenum, shopname, paytime, systemtime.
     */
    public class DeviceValidtime implements Serializable{
         /**
          * These fields are package-private, so code in com.dj.djmshare.ui.xdy.bean can read them
          * directly as well as through the getters.
          */
         String valid;
         String salestauts;
         String num;
         String residuenum;
         String shopname;
         String paytime;
         String systemtime;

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
         * Takes seven positional String arguments in the order valid, salestauts, num, residuenum,
         * shopname, paytime, systemtime. Because they all share one type, the compiler cannot
         * catch swapped arguments.
         */
        public DeviceValidtime(String valid, String salestauts, String num, String residuenum,
                               String shopname, String paytime, String systemtime) {
            this.valid = valid;
            this.salestauts = salestauts;
            this.num = num;
            this.residuenum = residuenum;
            this.shopname = shopname;
            this.paytime = paytime;
            this.systemtime = systemtime;
        }

        /**
         * This is an inner class, so even this empty constructor needs an enclosing
         * DeviceValidtimeData instance, as in outer.new DeviceValidtime().
         */
        public DeviceValidtime() {
        }
    }
}
