/*
 * A mutable holder for one row of the device chooser. The constructor sets all five fields, and
 * each field has a plain getter and setter. Nothing is validated or defaulted, so nulls and a 0
 * resource id are kept as given.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

/**
 * One entry in the device chooser. imageResId is an Android resource id, and isNew marks the entry
 * as new.
 */
public class DeviceEntry implements Serializable {
    private String deviceCode;
    private int imageResId;
    private String deviceName;
    private String deviceInfo;
    private boolean isNew;

    /**
     * The argument order is code, image id, name, info, flag. Name and info are both Strings, so
     * swapping them still compiles and only shows up as wrong text in the row.
     */
    public DeviceEntry(String deviceCode, int imageResId, String deviceName, String deviceInfo, boolean isNew) {
        this.deviceCode = deviceCode;
        this.imageResId = imageResId;
        this.deviceName = deviceName;
        this.deviceInfo = deviceInfo;
        this.isNew = isNew;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getImageResId() {
        return imageResId;
    }

    /**
     * The getter is isNew and the setter is setNew. Tools that derive a property name from the
     * accessors see it as "new", not "isNew".
     */
    public boolean isNew() {
        return isNew;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    /**
     * The parameter is named aNew because new is a reserved word in Java. The pair isNew/setNew is
     * what gives the property the name "new".
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
