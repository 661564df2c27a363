/*
 * Holds one record as forty String properties, each with a plain getter and setter. It can be
 * built in two ways: as an empty instance filled in later through setters, or through one
 * 40-argument constructor that sets every field at once. The class has no logic of its own, so
 * values go in and come out unchanged, with no parsing, trimming or validation. It implements
 * Serializable, so instances can be written with Java object serialization, and QueryRecordMsg
 * carries a list of them.
 */
package com.dj.djmshare.ui.record.bean;

import java.io.Serializable;

/**
 * Mutable data holder that inherits equals and hashCode from Object, so two instances with
 * identical field values are still unequal and hash separately, which matters in sets or as map
 * keys. No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure, and adding, removing or retyping a field makes earlier serialized instances
 * unreadable.
 */
public class QueryRecordData implements Serializable {
    /**
     * Every field starts as the empty string rather than null, so an instance made with the
     * no-argument constructor returns "" from each getter until a setter runs. The declaration
     * order here is the same order in which the 40-argument constructor takes its parameters, so
     * keep the two in step when adding a field. Every value is a String, and this class does no
     * numeric or date conversion.
     */
    private String cid="",clientid="",ordernumber="",optionname="",clientname="",shopid="",probeid="",time="",date="",power="",
            temperature="",temperaturerecord="",deviceid="",devicecode="",record="",project="",level="",vacuo="",location="",powerrecord="",
            cycle="",mode="",remark="",program="",pressurerecord="",puissance="",adminid="",orgid="",consumablenumber="",verification="",
            groupcode="",endtag="",keywords="",sdate="",edate="",codedata="",data="",paramvalue="",score="",devicestartupid="";

    /**
     * Leaves every field at its empty-string default for callers to fill through the setters, in
     * any order, since no setter reads another field.
     */
    public QueryRecordData() {
    }
    /**
     * Getters are listed alphabetically by field, not in declaration order. Each returns the
     * stored String as is, which may be null if null was passed to its setter or to the full
     * constructor.
     */
    public String getAdminid() {
        return adminid;
    }

    public String getCid() {
        return cid;
    }

    public String getClientid() {
        return clientid;
    }

    public String getClientname() {
        return clientname;
    }

    public String getCodedata() {
        return codedata;
    }

    public String getConsumablenumber() {
        return consumablenumber;
    }

    public String getCycle() {
        return cycle;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getDevicecode() {
        return devicecode;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicestartupid() {
        return devicestartupid;
    }

    public String getEdate() {
        return edate;
    }

    public String getEndtag() {
        return endtag;
    }

    public String getGroupcode() {
        return groupcode;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getMode() {
        return mode;
    }

    public String getOptionname() {
        return optionname;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public String getPower() {
        return power;
    }

    public String getPowerrecord() {
        return powerrecord;
    }

    public String getPressurerecord() {
        return pressurerecord;
    }

    public String getProbeid() {
        return probeid;
    }

    public String getProgram() {
        return program;
    }

    public String getProject() {
        return project;
    }

    public String getPuissance() {
        return puissance;
    }

    public String getRecord() {
        return record;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }

    public String getSdate() {
        return sdate;
    }

    public String getShopid() {
        return shopid;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperaturerecord() {
        return temperaturerecord;
    }

    public String getTime() {
        return time;
    }

    public String getVacuo() {
        return vacuo;
    }

    public String getVerification() {
        return verification;
    }

    /**
     * Setters also run alphabetically, and each assigns its argument with no null check or
     * trimming. So setCid(null) replaces the empty-string default with null, and later readers
     * must then handle null.
     */
    public void setAdminid(String adminid) {
        this.adminid = adminid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public void setCodedata(String codedata) {
        this.codedata = codedata;
    }

    public void setConsumablenumber(String consumablenumber) {
        this.consumablenumber = consumablenumber;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevicecode(String devicecode) {
        this.devicecode = devicecode;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicestartupid(String devicestartupid) {
        this.devicestartupid = devicestartupid;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public void setEndtag(String endtag) {
        this.endtag = endtag;
    }

    public void setGroupcode(String groupcode) {
        this.groupcode = groupcode;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPowerrecord(String powerrecord) {
        this.powerrecord = powerrecord;
    }

    public void setPressurerecord(String pressurerecord) {
        this.pressurerecord = pressurerecord;
    }

    public void setProbeid(String probeid) {
        this.probeid = probeid;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setPuissance(String puissance) {
        this.puissance = puissance;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperaturerecord(String temperaturerecord) {
        this.temperaturerecord = temperaturerecord;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVacuo(String vacuo) {
        this.vacuo = vacuo;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    /**
     * Sets all 40 fields positionally in declaration order. Because every parameter is a String,
     * swapping two arguments still compiles and silently stores values in the wrong fields; for
     * example, passing a client name as the third argument lands it in ordernumber. Null arguments
     * are stored as null, overriding the empty-string defaults.
     */
    public QueryRecordData(String cid, String clientid, String ordernumber, String optionname, String clientname,
                           String shopid, String probeid, String time, String date, String power, String temperature,
                           String temperaturerecord, String deviceid, String devicecode, String record,
                           String project, String level, String vacuo, String location, String powerrecord,
                           String cycle, String mode, String remark, String program, String pressurerecord,
                           String puissance, String adminid, String orgid, String consumablenumber,
                           String verification, String groupcode, String endtag, String keywords, String sdate,
                           String edate, String codedata, String data, String paramvalue, String score,
                           String devicestartupid) {
        // Assignments follow the parameter list one to one, and a field left out here would keep
        // its empty-string default instead of the passed value.
        this.cid = cid;
        this.clientid = clientid;
        this.ordernumber = ordernumber;
        this.optionname = optionname;
        this.clientname = clientname;
        this.shopid = shopid;
        this.probeid = probeid;
        this.time = time;
        this.date = date;
        this.power = power;
        this.temperature = temperature;
        this.temperaturerecord = temperaturerecord;
        this.deviceid = deviceid;
        this.devicecode = devicecode;
        this.record = record;
        this.project = project;
        this.level = level;
        this.vacuo = vacuo;
        this.location = location;
        this.powerrecord = powerrecord;
        this.cycle = cycle;
        this.mode = mode;
        this.remark = remark;
        this.program = program;
        this.pressurerecord = pressurerecord;
        this.puissance = puissance;
        this.adminid = adminid;
        this.orgid = orgid;
        this.consumablenumber = consumablenumber;
        this.verification = verification;
        this.groupcode = groupcode;
        this.endtag = endtag;
        this.keywords = keywords;
        this.sdate = sdate;
        this.edate = edate;
        this.codedata = codedata;
        this.data = data;
        this.paramvalue = paramvalue;
        this.score = score;
        // devicestartupid is both the last parameter and the last declared field, so a new field
        // appended to the declaration should also be appended to the signature and to this list.
        this.devicestartupid = devicestartupid;
    }

}
