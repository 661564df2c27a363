/*
 * Holds a reply with a success flag, a message text and one nested record of eleven string fields,
 * among them five price fields, cashpledge, leasetime and minimum. All values are raw strings, so
 * callers convert them before any arithmetic, and nothing here ties the prices to each other. The
 * nested record is null after the no-argument constructor until setData runs.
 */
package com.dj.djmshare.ui.setting.bean;

import java.io.Serializable;

public class IOTCaseByDevIdVersionData implements Serializable {

    private String messages;
    private boolean success;
    /**
     * Null until set, both after the no-argument constructor and when the three-argument
     * constructor is given null.
     */
    private IOTCaseByDevIdVersion data;

    public IOTCaseByDevIdVersionData() {

    }
    public IOTCaseByDevIdVersion getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(IOTCaseByDevIdVersion data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public IOTCaseByDevIdVersionData(String messages, boolean success, IOTCaseByDevIdVersion data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }

    /**
     * Non-static inner class, so it exists only with an enclosing IOTCaseByDevIdVersionData, is
     * created as outer.new IOTCaseByDevIdVersion(), and brings that enclosing object along when
     * serialized.
     */
    public class IOTCaseByDevIdVersion implements Serializable {
        /**
         * Package-access fields declared in alphabetical order; every one is a string, including
         * the price and count fields, and none is checked when set.
         */
        String cashpledge;
        String devtypeid;
        String halfyearprice;
        String id;
        String leasetime;
        String minimum;
        String monthprice;
        String onceprice;
        String seasonprice;
        String version;
        String yearprice;

        /**
         * Leaves all eleven fields null.
         */
        public IOTCaseByDevIdVersion() {
        }

        public String getCashpledge() {
            return cashpledge;
        }

        public String getDevtypeid() {
            return devtypeid;
        }

        public String getHalfyearprice() {
            return halfyearprice;
        }

        public String getId() {
            return id;
        }

        public String getLeasetime() {
            return leasetime;
        }

        public String getMinimum() {
            return minimum;
        }

        public String getMonthprice() {
            return monthprice;
        }

        public String getOnceprice() {
            return onceprice;
        }

        public String getSeasonprice() {
            return seasonprice;
        }

        public String getVersion() {
            return version;
        }

        public String getYearprice() {
            return yearprice;
        }

        public void setCashpledge(String cashpledge) {
            this.cashpledge = cashpledge;
        }

        public void setDevtypeid(String devtypeid) {
            this.devtypeid = devtypeid;
        }

        public void setHalfyearprice(String halfyearprice) {
            this.halfyearprice = halfyearprice;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLeasetime(String leasetime) {
            this.leasetime = leasetime;
        }

        public void setMinimum(String minimum) {
            this.minimum = minimum;
        }

        public void setMonthprice(String monthprice) {
            this.monthprice = monthprice;
        }

        public void setOnceprice(String onceprice) {
            this.onceprice = onceprice;
        }

        public void setSeasonprice(String seasonprice) {
            this.seasonprice = seasonprice;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setYearprice(String yearprice) {
            this.yearprice = yearprice;
        }

        /**
         * Parameter order differs from the declaration order: id and version come first, then
         * cashpledge, leasetime, the five price fields from onceprice to yearprice, then minimum
         * and devtypeid. With eleven string parameters a misplaced argument still compiles, so
         * call sites must match this order.
         */
        public IOTCaseByDevIdVersion(String id, String version, String cashpledge, String leasetime, String onceprice, String seasonprice, String monthprice, String halfyearprice, String yearprice, String minimum, String devtypeid) {
            this.id = id;
            this.version = version;
            this.cashpledge = cashpledge;
            this.leasetime = leasetime;
            this.onceprice = onceprice;
            this.seasonprice = seasonprice;
            this.monthprice = monthprice;
            this.halfyearprice = halfyearprice;
            this.yearprice = yearprice;
            this.minimum = minimum;
            this.devtypeid = devtypeid;
        }
    }


}
