/*
 * Holds one customer record as six String fields. The fields are filled either all at once through
 * the six-argument constructor or one at a time through the setters, and the getters read them
 * back. It implements Serializable, so an instance can go through standard Java serialization. No
 * field is parsed or checked here, so birthday, phone and gender are stored exactly as given.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

public class CustomerData implements Serializable {

    private String birthday;
    private String clientImg;
    private String clientid;
    private String clientname;
    private String gender;
    private String phone;

    /**
     * Leaves every field null until the matching setter is called.
     */
    public CustomerData() {
    }

    /**
     * The parameters run clientid, clientname, clientImg, birthday, phone, gender, which is not
     * the order the fields are declared in. All six are Strings, so two swapped arguments still
     * compile and land in the wrong fields.
     */
    public CustomerData(String clientid , String clientname , String clientImg , String birthday,String phone,String gender) {
        this.clientid = clientid;
        this.clientname = clientname;
        this.clientImg = clientImg;
        this.birthday = birthday;
        this.phone = phone;
        this.gender = gender;
    }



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
