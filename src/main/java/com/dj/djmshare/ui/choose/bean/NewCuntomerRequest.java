/*
 * Carries the same six String customer fields as CustomerData, filled and read only through
 * setters and getters. No constructor is declared, so only the implicit no-argument one exists,
 * and every field starts null.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

public class NewCuntomerRequest implements Serializable {
    /**
     * No toString is declared, so printing an instance gives Object's default class-and-hash text
     * rather than these values.
     */
    private String birthday;
    private String clientImg;
    private String clientid;
    private String clientname;
    private String gender;
    private String phone;

    public String getBirthday() {
        return birthday;
    }

    public String getClientImg() {
        return clientImg;
    }

    public String getClientid() {
        return clientid;
    }

    public String getClientname() {
        return clientname;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClientImg(String clientImg) {
        this.clientImg = clientImg;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
