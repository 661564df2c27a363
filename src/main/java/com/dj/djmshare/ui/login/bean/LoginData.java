/*
 * Carries the logged-in user's fields as seven plain strings, with no checks on any value. It is
 * filled either by setters after the empty constructor or by the seven-argument constructor, and
 * it is Serializable so that it can travel inside LoginBean. toString prints every field quoted
 * for logging.
 */
package com.dj.djmshare.ui.login.bean;

import java.io.Serializable;

public class LoginData implements Serializable {

    private String name;
    private String shopId;
    private String id;
    private String orgid;
    private String professionname;
    private String shopname;
    private String shopnumber;

    public LoginData() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getProfessionname() {
        return professionname;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopname() {
        return shopname;
    }

    public String getShopnumber() {
        return shopnumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public void setProfessionname(String professionname) {
        this.professionname = professionname;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setShopnumber(String shopnumber) {
        this.shopnumber = shopnumber;
    }

    @Override
    public String toString() {
        return "LoginData{" +
                "name='" + name + '\'' +
                ", shopId='" + shopId + '\'' +
                ", id='" + id + '\'' +
                ", orgid='" + orgid + '\'' +
                ", professionname='" + professionname + '\'' +
                ", shopname='" + shopname + '\'' +
                ", shopnumber='" + shopnumber + '\'' +
                '}';
    }

    /**
     * Every argument is a String, so the compiler cannot catch a swapped position; the order is
     * name, shopId, id, orgid, professionname, shopname, shopnumber, which differs from the getter
     * order above.
     */
    public LoginData(String name, String shopId, String id, String orgid, String professionname, String shopname, String shopnumber) {
        this.name = name;
        this.shopId = shopId;
        this.id = id;
        this.orgid = orgid;
        this.professionname = professionname;
        this.shopname = shopname;
        this.shopnumber = shopnumber;
    }
}
