/*
 * Serializable holder that pairs a number string with a device id, with getters, setters, an
 * all-fields constructor and a toString that prints both values.
 */
package com.dj.djmshare.ui.judge.bean;

import java.io.Serializable;

public class JudgeEmpAndDeviceData implements Serializable {

    private String number;
    private String deviceId;

    public JudgeEmpAndDeviceData() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNumber() {
        return number;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "JudgeEmpAndDeviceData{" +
                "number='" + number + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    public JudgeEmpAndDeviceData(String number, String deviceId) {
        this.number = number;
        this.deviceId = deviceId;
    }
}
