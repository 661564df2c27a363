/*
 * Collects the six String values sent in one request, either through the six-argument constructor
 * or through the setters. Each getter returns exactly what was set, and toString lists every
 * field. It implements Serializable, and nothing here validates or trims the values.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

public class DeviceAdminRequest implements Serializable {
    /**
     * 设备号
     */
    private String deviceid;
    /**
     * 员工号
     */
    private String employeeNumber;
    /**
     * 授权码
     */
    private String verification;
    /**
     * 耗材号
     */
    private String consumableNumber;
    /**
     * 语言
     */
    private String language;
    /**
     * 终端类型
     */
    private String appType;

    /**
     * Leaves every field null, so a request built this way needs each setter called before use.
     */
    public DeviceAdminRequest() {
    }

    public String getAppType() {
        return appType;
    }

    public String getConsumableNumber() {
        return consumableNumber;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getLanguage() {
        return language;
    }

    public String getVerification() {
        return verification;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setConsumableNumber(String consumableNumber) {
        this.consumableNumber = consumableNumber;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    @Override
    public String toString() {
        // Includes every field, verification among them, so logging this object writes out all
        // values as stored.
        return "DeviceAdminRequest{" +
                "deviceid='" + deviceid + '\'' +
                ", employeeNumber='" + employeeNumber + '\'' +
                ", verification='" + verification + '\'' +
                ", consumableNumber='" + consumableNumber + '\'' +
                ", language='" + language + '\'' +
                ", appType='" + appType + '\'' +
                '}';
    }

    /**
     * The parameters follow the field declaration order. All six are Strings, so swapped arguments
     * compile without error.
     */
    public DeviceAdminRequest(String deviceid, String employeeNumber, String verification, String consumableNumber, String language, String appType) {
        this.deviceid = deviceid;
        this.employeeNumber = employeeNumber;
        this.verification = verification;
        this.consumableNumber = consumableNumber;
        this.language = language;
        this.appType = appType;
    }
}
