/*
 * Serializable bean holding six string values for a machine login request: employee number and its
 * verification code, consumable ID, device id, language and app type. Values arrive either through
 * setters after the no-argument constructor or all at once through the six-argument constructor.
 * Nothing is validated, so any field may be null.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

/**
 * 机器登陆参数类
 */
public class MachineLogin implements Serializable {

    private String employeeNumber;//工号
    private  String verification;//工号验证码
    private String consumableNumber;//耗材ID
    private  String deviceid;
    private String language;
    private String appType;

    public MachineLogin() {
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

    /**
     * Each field is wrapped in single quotes by string concatenation, so a null value prints as
     * 'null' and cannot be told apart from the literal text null.
     */
    @Override
    public String toString() {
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
     * Parameters are positional and all of type String, so swapping two arguments still compiles;
     * the order matches the field declaration order.
     */
    public MachineLogin(String employeeNumber, String verification, String consumableNumber, String deviceid, String language, String appType) {
        this.employeeNumber = employeeNumber;
        this.verification = verification;
        this.consumableNumber = consumableNumber;
        this.deviceid = deviceid;
        this.language = language;
        this.appType = appType;
    }
}
