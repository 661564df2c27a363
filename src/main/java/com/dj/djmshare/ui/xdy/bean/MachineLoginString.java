/*
 * Groups the six strings sent for a machine login: employee number, verification, consumable
 * number, device id, language and app type. It is a mutable Serializable object that can be filled
 * by the six-argument constructor or built empty and set field by field.
 */
package com.dj.djmshare.ui.xdy.bean;

import java.io.Serializable;

public class MachineLoginString implements Serializable {
    private String employeeNumber;
    private String verification;
    private String consumableNumber;
    private String deviceid;
    /**
     * language and appType are free-form strings; no set of allowed values is checked here.
     */
    private String language;
    private String appType;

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
        // Quotes every field, so one that was never set prints as 'null'.
        return "MachineLoginString{" +
                "employeeNumber='" + employeeNumber + '\'' +
                ", verification='" + verification + '\'' +
                ", consumableNumber='" + consumableNumber + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", language='" + language + '\'' +
                ", appType='" + appType + '\'' +
                '}';
    }

    /**
     * Takes six String parameters in the order employeeNumber, verification, consumableNumber,
     * deviceid, language, appType. Because they all share one type, the compiler cannot catch
     * swapped arguments.
     */
    public MachineLoginString(String employeeNumber, String verification, String consumableNumber
                              , String deviceid, String language, String appType) {
        this.employeeNumber = employeeNumber;
        this.verification = verification;
        this.consumableNumber = consumableNumber;
        this.deviceid = deviceid;
        this.language = language;
        this.appType = appType;
    }

    /**
     * Leaves all six fields null until the setters run.
     */
    public MachineLoginString() {
    }
}
