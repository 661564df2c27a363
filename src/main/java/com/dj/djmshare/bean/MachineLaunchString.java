/*
 * Groups three text values into one Serializable object, set through the three-argument
 * constructor or the setters. Nothing in the class checks, trims or converts them.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

public class MachineLaunchString implements Serializable {
    private String deviceid;
    private String type;
    private String connumber;

    public MachineLaunchString() {
    }

    public String getConnumber() {
        return connumber;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getType() {
        return type;
    }


    public void setConnumber(String connumber) {
        this.connumber = connumber;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Quotes each value, so a null and an empty string print differently.
        return "MachineLaunchString{" +
                "deviceid='" + deviceid + '\'' +
                ", type='" + type + '\'' +
                ", connumber='" + connumber + '\'' +
                '}';
    }

    /**
     * Argument order is deviceid, type, connumber; all three are Strings, so a swapped call still
     * compiles.
     */
    public MachineLaunchString(String deviceid, String type, String connumber) {
        this.deviceid = deviceid;
        this.type = type;
        this.connumber = connumber;
    }
}
