/*
 * Holds a reply carrying a success flag, a message text and a list of records, each record being a
 * flat set of string fields with no parsing, validation or derived values. Callers read isSuccess
 * and getMessages to judge the reply, then walk getData for the records. Each record is a
 * non-static inner class, so it always belongs to an enclosing DeviceBuyRecordData instance.
 */
package com.dj.djmshare.ui.setting.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceBuyRecordData implements Serializable {
    private String messages;
    private boolean success;
    /**
     * Null after the no-argument constructor until setData runs, so callers must check for null as
     * well as for an empty list before iterating.
     */
    private List<DeviceBuyRecord> data;

    /**
     * Leaves data and messages null and success false, the Java defaults, so an unfilled object
     * reads as a failed reply.
     */
    public DeviceBuyRecordData() {

    }
    public List<DeviceBuyRecord> getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Stores the caller's list reference itself, not a copy, so later changes the caller makes to
     * that list show up through getData.
     */
    public void setData(List<DeviceBuyRecord> data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Sets all three fields at once; passing null for data gives the same data state the
     * no-argument constructor leaves.
     */
    public DeviceBuyRecordData(String messages, boolean success, List<DeviceBuyRecord> data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }
    /**
     * Non-static, so creating one needs an enclosing DeviceBuyRecordData, as in outer.new
     * DeviceBuyRecord(), and serializing a record also writes that enclosing object with its whole
     * list.
     */
    public class DeviceBuyRecord implements Serializable {
        /**
         * Fields have package access, so other classes in this package can read and write them
         * directly without the accessors; every value, including counts, prices and times, is a
         * raw string that callers must convert themselves.
         */
        String action;
        String addtime;
        String adminname;
        String cause;
        String devid;
        String devname;
        String flag;
        String generalValidDate;
        String id;
        String method;
        String name;
        /**
         * Held apart from residuenum with no link between them; nothing in this class computes one
         * from the other.
         */
        String num;
        String organization;
        String paytime;
        String paytype;
        String price;
        String proname;
        String ptime;
        String recordid;
        String residuenum;
        String shopid;
        String shopname;
        String status;
        /**
         * Stored as given and never recomputed from price and num, so a caller that changes either
         * of those must set this too if the three should agree.
         */
        String totalprice;
        String type;
        String validtime;

        /**
         * Leaves every field null, so each getter returns null until its setter runs.
         */
        public DeviceBuyRecord() {
        }

        public String getAction() {
            return action;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getAdminname() {
            return adminname;
        }

        public String getCause() {
            return cause;
        }

        public String getDevid() {
            return devid;
        }

        public String getDevname() {
            return devname;
        }

        public String getFlag() {
            return flag;
        }

        public String getGeneralValidDate() {
            return generalValidDate;
        }

        public String getId() {
            return id;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getOrganization() {
            return organization;
        }

        public String getPaytime() {
            return paytime;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getPrice() {
            return price;
        }

        public String getProname() {
            return proname;
        }

        public String getPtime() {
            return ptime;
        }

        public String getRecordid() {
            return recordid;
        }

        public String getResiduenum() {
            return residuenum;
        }

        public String getShopid() {
            return shopid;
        }

        public String getShopname() {
            return shopname;
        }

        public String getStatus() {
            return status;
        }

        public String getTotalprice() {
            return totalprice;
        }

        public String getType() {
            return type;
        }

        public String getValidtime() {
            return validtime;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setAdminname(String adminname) {
            this.adminname = adminname;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public void setDevid(String devid) {
            this.devid = devid;
        }

        public void setDevname(String devname) {
            this.devname = devname;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setGeneralValidDate(String generalValidDate) {
            this.generalValidDate = generalValidDate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setPaytime(String paytime) {
            this.paytime = paytime;
        }

        public void setPaytype(String paytype) {
            this.paytype = paytype;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProname(String proname) {
            this.proname = proname;
        }

        public void setPtime(String ptime) {
            this.ptime = ptime;
        }

        public void setRecordid(String recordid) {
            this.recordid = recordid;
        }

        public void setResiduenum(String residuenum) {
            this.residuenum = residuenum;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public void setShopname(String shopname) {
            this.shopname = shopname;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTotalprice(String totalprice) {
            this.totalprice = totalprice;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }

        /**
         * Parameters come in a different order from the field declarations (id, devid, recordid,
         * shopid first, paytime and ptime last), and as all 26 are strings the compiler cannot
         * catch a swapped pair, so call sites must follow this signature exactly.
         */
        public DeviceBuyRecord(String id, String devid, String recordid, String shopid, String shopname, String paytype, String num, String price, String validtime, String type, String addtime, String action, String cause, String generalValidDate, String residuenum, String devname, String proname, String name, String adminname, String organization, String totalprice, String method, String status, String flag, String paytime, String ptime) {
            this.id = id;
            this.devid = devid;
            this.recordid = recordid;
            this.shopid = shopid;
            this.shopname = shopname;
            this.paytype = paytype;
            this.num = num;
            this.price = price;
            this.validtime = validtime;
            this.type = type;
            this.addtime = addtime;
            this.action = action;
            this.cause = cause;
            this.generalValidDate = generalValidDate;
            this.residuenum = residuenum;
            this.devname = devname;
            this.proname = proname;
            this.name = name;
            this.adminname = adminname;
            this.organization = organization;
            this.totalprice = totalprice;
            this.method = method;
            this.status = status;
            this.flag = flag;
            this.paytime = paytime;
            this.ptime = ptime;
        }
    }
}
