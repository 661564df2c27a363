/*
 * Describes a request for exam records. It filters by opid and deviceid, and carries a keyword
 * string and an int pagesize. Plain Serializable fields, with no defaults or checks applied.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;

public class TestRecordRequestBean implements Serializable {
    private String opid;
    private String deviceid;
    private String keyword;
    private int pagesize;

    public TestRecordRequestBean(String opid, String deviceid, String keyword, int pagesize) {
        this.opid = opid;
        this.deviceid = deviceid;
        this.keyword = keyword;
        this.pagesize = pagesize;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getOpid() {
        return opid;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
