/*
 * Holds a single surplusNum string, kept as text and not parsed, as the payload of SkipEmExBean.
 */
package com.dj.djmshare.ui.login.bean;

import java.io.Serializable;

public class SkipEmExData implements Serializable {

    private String surplusNum;

    public SkipEmExData() {
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    @Override
    public String toString() {
        return "SkipEmExData{" +
                "surplusNum='" + surplusNum + '\'' +
                '}';
    }

    public SkipEmExData(String surplusNum) {
        this.surplusNum = surplusNum;
    }
}
