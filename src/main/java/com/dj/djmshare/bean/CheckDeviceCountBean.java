/*
 * No constructor or setter here sets the fields, and code is a String, so success is tested with
 * "0".equals(code) rather than a number comparison.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

/**
 * Reply of the device-service's connection limit query (getConLimitNum): code "0" with the
 * device's available count, remaining time and consumable in data.
 */
public class CheckDeviceCountBean implements Serializable {

    private String code;
    private String msg;
    private DeviceCountData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DeviceCountData getData() {
        return data;
    }
}
