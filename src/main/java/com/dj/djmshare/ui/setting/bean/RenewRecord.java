/*
 * Plain serializable holder for one record of nine string fields with no parsing, validation or
 * derived values; paytype, num, residuenum, validtime and addtime share names with fields of
 * DeviceBuyRecord, though no code here maps one to the other.
 */
package com.dj.djmshare.ui.setting.bean;

import java.io.Serializable;

public class RenewRecord implements Serializable {
    /**
     * date and addtime are separate strings; nothing here derives one from the other or compares
     * them.
     */
    private String date;
    private String way;
    private String amount;
    private String state;
    private String paytype;
    private String num;
    private String residuenum;
    private String validtime;
    private String addtime;

    /**
     * Leaves every field null, so each getter returns null until its setter runs.
     */
    public RenewRecord() {
    }

    public String getAddtime() {
        return addtime;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getResiduenum() {
        return residuenum;
    }

    public String getState() {
        return state;
    }

    public String getValidtime() {
        return validtime;
    }

    public String getWay() {
        return way;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setResiduenum(String residuenum) {
        this.residuenum = residuenum;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public void setWay(String way) {
        this.way = way;
    }

    /**
     * Parameters follow the field declaration order, date first and addtime last; all nine are
     * strings, so an argument in the wrong place still compiles.
     */
    public RenewRecord(String date, String way, String amount, String state, String paytype, String num, String residuenum, String validtime, String addtime) {
        this.date = date;
        this.way = way;
        this.amount = amount;
        this.state = state;
        this.paytype = paytype;
        this.num = num;
        this.residuenum = residuenum;
        this.validtime = validtime;
        this.addtime = addtime;
    }
}
