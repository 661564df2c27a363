/*
 * Pairs a mode and a pressure, each as a String value with a list of Points, in a Serializable
 * bean. The strings start empty and the lists start null, and the setters and constructor store
 * whatever list reference they receive.
 */
package com.dj.djmshare.ui.record.bean;

import java.io.Serializable;
import java.util.List;

public class ModeAndPressureRecord implements Serializable {

    //  模式
    private String mode = "";

    //  模式记录
    private List<Points> modeRecord = null;

    //  压力
    private String pressure = "";

    //  压力记录
    private List<Points> pressureRecord = null;

    public ModeAndPressureRecord(){
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns null until a list has been set, so callers must check before iterating.
     */
    public List<Points> getModeRecord() {
        return modeRecord;
    }

    public String getPressure() {
        return pressure;
    }

    public List<Points> getPressureRecord() {
        return pressureRecord;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setModeRecord(List<Points> modeRecord) {
        this.modeRecord = modeRecord;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setPressureRecord(List<Points> pressureRecord) {
        this.pressureRecord = pressureRecord;
    }

    /**
     * The lists are stored as passed, so later changes to them show through the getters.
     */
    public ModeAndPressureRecord(String mode, List<Points> modeRecord, String pressure, List<Points> pressureRecord) {
        this.mode = mode;
        this.modeRecord = modeRecord;
        this.pressure = pressure;
        this.pressureRecord = pressureRecord;
    }
}
