/*
 * Describes one past exam record: who took it (opid), on which device (deviceid), when (time), the
 * score and the exam type. Every field, including score and time, is a String, so any numeric use
 * must parse it.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;

public class TestRecordData implements Serializable {
    private String opid;
    private String deviceid;
    private String time;
    private String score;
    private String type;

    public TestRecordData(String opid, String deviceid, String time, String score, String type) {
        this.opid = opid;
        this.deviceid = deviceid;
        this.time = time;
        this.score = score;
        this.type = type;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getOpid() {
        return opid;
    }

    public String getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
