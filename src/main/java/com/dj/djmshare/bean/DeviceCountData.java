/*
 * Holds one record of six String values, filled either by the six-argument constructor or by the
 * setters after the no-argument one. Every value is text, even those named as numbers or times, so
 * any arithmetic needs the caller to parse them and handle bad input. Serializable lets the record
 * be written out whole, and toString prints every value for logging.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

public class DeviceCountData implements Serializable {

    private String uuid;
    private String consumableNumber;

    private String consumabletypeNum;
    private String remaintime;
    private String type;
    private String availNumber;


    /**
     * Leaves all six fields null until the setters run, and toString then prints each of them as
     * 'null'.
     */
    public DeviceCountData() {
    }

    /**
     * Returns the stored text as is, with no parsing or check; null if never set.
     */
    public String getAvailNumber() {
        return availNumber;
    }

    public String getConsumableNumber() {
        return consumableNumber;
    }

    public String getConsumabletypeNum() {
        return consumabletypeNum;
    }

    public String getRemaintime() {
        return remaintime;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAvailNumber(String availNumber) {
        this.availNumber = availNumber;
    }

    public void setConsumableNumber(String consumableNumber) {
        this.consumableNumber = consumableNumber;
    }

    public void setConsumabletypeNum(String consumabletypeNum) {
        this.consumabletypeNum = consumabletypeNum;
    }

    public void setRemaintime(String remaintime) {
        this.remaintime = remaintime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an empty string shows as '' and a null as
        // 'null', which keeps the two apart in logs.
        return "DeviceCountData{" +
                "uuid='" + uuid + '\'' +
                ", consumableNumber='" + consumableNumber + '\'' +
                ", consumabletypeNum='" + consumabletypeNum + '\'' +
                ", remaintime='" + remaintime + '\'' +
                ", type='" + type + '\'' +
                ", availNumber='" + availNumber + '\'' +
                '}';
    }

    /**
     * Arguments run in field order: uuid, consumableNumber, consumabletypeNum, remaintime, type,
     * availNumber. All six are Strings, so a call with two of them swapped still compiles.
     */
    public DeviceCountData(String uuid, String consumableNumber, String consumabletypeNum, String remaintime, String type, String availNumber) {
        this.uuid = uuid;
        this.consumableNumber = consumableNumber;
        this.consumabletypeNum = consumabletypeNum;
        this.remaintime = remaintime;
        this.type = type;
        this.availNumber = availNumber;
    }
}
