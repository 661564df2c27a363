/*
 * Describes a request for exam questions by device code, an int language code and an examType
 * string. Plain Serializable holder with no validation of any field.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;

public class TestRequestBean implements Serializable {
    private String devicecode;
    private int language;
    private String examType;

    public TestRequestBean(String devicecode, int language, String examType) {
        this.devicecode = devicecode;
        this.language = language;
        this.examType = examType;
    }

    public String getDevicecode() {
        return devicecode;
    }

    public String getExamType() {
        return examType;
    }

    public int getLanguage() {
        return language;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public void setLanguage(int language) {
        this.language = language;
    }
}
