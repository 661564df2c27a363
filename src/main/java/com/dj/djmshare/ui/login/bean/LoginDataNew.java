/*
 * Carries the user fields of the newer login response, all thirteen held as Strings, including
 * values with numeric or date-like names, so any arithmetic or date handling must parse them
 * first. It is filled by setters or by the thirteen-argument constructor and is Serializable so
 * that it can travel inside LoginBeanNew. toString prints every field quoted, giving the text
 * 'null' for any field that was never set.
 */
package com.dj.djmshare.ui.login.bean;

import java.io.Serializable;

public class LoginDataNew implements Serializable {

    private String name;
    private String shopId;//所属门店ID
    private String id;//当前用户ID
    private String number;//id码
    private String professionName;//角色
    private String shopName;//门店名称
    private String shopNumber;//门店号
    private String orgId;//总店id
    private String headerImg;//头像
    /**
     * Kept as text, so a caller that needs a count must parse it and handle null or non-numeric
     * content itself.
     */
    private String surplusNum;
    private String bindFlag;
    private String forceBindAppletDate;
    /**
     * A String rather than a boolean; any check on it is a string comparison done by the caller.
     */
    private String isDynamicCode;

    public LoginDataNew() {
    }

    public String getBindFlag() {
        return bindFlag;
    }

    public String getForceBindAppletDate() {
        return forceBindAppletDate;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public String getId() {
        return id;
    }

    public String getIsDynamicCode() {
        return isDynamicCode;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getProfessionName() {
        return professionName;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopNumber() {
        return shopNumber;
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setBindFlag(String bindFlag) {
        this.bindFlag = bindFlag;
    }

    public void setForceBindAppletDate(String forceBindAppletDate) {
        this.forceBindAppletDate = forceBindAppletDate;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDynamicCode(String isDynamicCode) {
        this.isDynamicCode = isDynamicCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopNumber(String shopNumber) {
        this.shopNumber = shopNumber;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    @Override
    public String toString() {
        return "LoginDataNew{" +
                "name='" + name + '\'' +
                ", shopId='" + shopId + '\'' +
                ", id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", professionName='" + professionName + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopNumber='" + shopNumber + '\'' +
                ", orgId='" + orgId + '\'' +
                ", headerImg='" + headerImg + '\'' +
                ", surplusNum='" + surplusNum + '\'' +
                ", bindFlag='" + bindFlag + '\'' +
                ", forceBindAppletDate='" + forceBindAppletDate + '\'' +
                ", isDynamicCode='" + isDynamicCode + '\'' +
                '}';
    }

    /**
     * Thirteen String parameters bound by position: name, shopId, id, number, professionName,
     * shopName, shopNumber, orgId, headerImg, surplusNum, bindFlag, forceBindAppletDate,
     * isDynamicCode; a swap compiles silently and mislabels the data.
     */
    public LoginDataNew(String name, String shopId, String id, String number, String professionName, String shopName, String shopNumber, String orgId, String headerImg, String surplusNum, String bindFlag, String forceBindAppletDate, String isDynamicCode) {
        this.name = name;
        this.shopId = shopId;
        this.id = id;
        this.number = number;
        this.professionName = professionName;
        this.shopName = shopName;
        this.shopNumber = shopNumber;
        this.orgId = orgId;
        this.headerImg = headerImg;
        this.surplusNum = surplusNum;
        this.bindFlag = bindFlag;
        this.forceBindAppletDate = forceBindAppletDate;
        this.isDynamicCode = isDynamicCode;
    }
}
