/*
 * Holds one operation record as thirty-one String fields, each starting as an empty string, with a
 * getter and setter for every field and a constructor that fills all of them in one call. No value
 * is checked or converted, so numeric-looking data such as power, temperature or the level stays
 * text exactly as given. Serializable lets a record go through Java serialization, for example as
 * an Intent extra.
 */
package com.dj.djmshare.ui.record.bean;

import java.io.Serializable;

/**
 * 操作记录实体类
 */
public class DjmOperationRecord implements Serializable {

    //id
    private String _id = "";

    /**
     * Kept apart from customerID; nothing in the class derives one from the other.
     */
    private String cid = "";

    //客户ID
    private String customerID = "";

    //订单号
    private String ordernumber = "";

    /**
     * Stored exactly as passed in, with no trimming or checks.
     */
    private String optionname = "";

    //操作者ID
    private String opid = "";

    /**
     * Like every field it starts empty rather than null, so a fresh record never returns null
     * here.
     */
    private String clientname = "";

    //场地ID
    private String shopid = "";

    /**
     * Separate from ordernumber and probeid; the class keeps no link between them.
     */
    private String number = "";

    //探头号
    private String probeid = "";

    //使用时间
    private String time = "";

    //日期
    private String date = "";

    //能量
    private String power = "";

    //温度
    private String temperature = "";

    // 温度记录
    private String temperatureRecord = "";

    //设备编号
    private String deviceid = "";

    //设备代码
    private String devicecode = "";

    /**
     * A plain string with no tie to the temperature, power or pressure record fields, none of
     * which is built from it.
     */
    private String record = "";

    //项目
    private String project ="";

    //挡位
    private String level = "";

    //真空度数据
    private String vacuo = "";

    // 位置
    private String location = "";

    //能量记录
    private String powerRecord = "";

    //周期
    private String cycle = "";

    //模式
    private String mode = "";

    //信息说明
    private String remark = "";

    // 程序
    private String program = "";

    //压力记录
    private String pressureRecord = "";

    //功率
    private String puissance = "";

    /**
     * Starts with a capital letter, unlike most fields; its setter assigns without this. because
     * the parameter name differs in case.
     */
    private String LogTag = "";

    /**
     * Handled the same way as LogTag, by its own setter and the last constructor argument.
     */
    private String LogEndTag = "";

    /**
     * Leaves every field at its empty-string default, so callers fill the record one setter at a
     * time.
     */
    public DjmOperationRecord() {
    }

    /**
     * Each getter returns the stored reference unchanged: empty until a setter or the full
     * constructor replaces it, and null if null was passed in.
     */
    public String getCid() {
        return cid;
    }

    public String getClientname() {
        return clientname;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getCycle() {
        return cycle;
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

    public String getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getLogEndTag() {
        return LogEndTag;
    }

    public String getLogTag() {
        return LogTag;
    }

    public String getMode() {
        return mode;
    }

    public String getNumber() {
        return number;
    }

    public String getOpid() {
        return opid;
    }

    public String getOptionname() {
        return optionname;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public String getPower() {
        return power;
    }

    public String getPowerRecord() {
        return powerRecord;
    }

    public String getPressureRecord() {
        return pressureRecord;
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

    public String getShopid() {
        return shopid;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperatureRecord() {
        return temperatureRecord;
    }

    public String getTime() {
        return time;
    }

    public String getVacuo() {
        return vacuo;
    }

    /**
     * Returns _id, which stays empty on a record built with the no-argument constructor until
     * set_id is called.
     */
    public String get_id() {
        return _id;
    }

    /**
     * Setters accept any value, including null, and replace the field with no trimming, validation
     * or change notice.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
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

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The bare assignment reaches the field because the parameter logEndTag differs from LogEndTag
     * only in case.
     */
    public void setLogEndTag(String logEndTag) {
        LogEndTag = logEndTag;
    }

    public void setLogTag(String logTag) {
        LogTag = logTag;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPowerRecord(String powerRecord) {
        this.powerRecord = powerRecord;
    }

    public void setPressureRecord(String pressureRecord) {
        this.pressureRecord = pressureRecord;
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

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureRecord(String temperatureRecord) {
        this.temperatureRecord = temperatureRecord;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVacuo(String vacuo) {
        this.vacuo = vacuo;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Takes all thirty-one values by position in the order the fields are declared; since every
     * parameter is a String, two swapped arguments still compile and fill the wrong fields. A null
     * argument replaces the empty default with null.
     */
    public DjmOperationRecord(String _id, String cid, String customerID, String ordernumber, String optionname, String opid, String clientname, String shopid, String number, String probeid, String time, String date, String power, String temperature, String temperatureRecord, String deviceid, String devicecode, String record, String project, String level, String vacuo, String location, String powerRecord, String cycle, String mode, String remark, String program, String pressureRecord, String puissance, String logTag, String logEndTag) {
        this._id = _id;
        this.cid = cid;
        this.customerID = customerID;
        this.ordernumber = ordernumber;
        this.optionname = optionname;
        this.opid = opid;
        this.clientname = clientname;
        this.shopid = shopid;
        this.number = number;
        this.probeid = probeid;
        this.time = time;
        this.date = date;
        this.power = power;
        this.temperature = temperature;
        this.temperatureRecord = temperatureRecord;
        this.deviceid = deviceid;
        this.devicecode = devicecode;
        this.record = record;
        this.project = project;
        this.level = level;
        this.vacuo = vacuo;
        this.location = location;
        this.powerRecord = powerRecord;
        this.cycle = cycle;
        this.mode = mode;
        this.remark = remark;
        this.program = program;
        this.pressureRecord = pressureRecord;
        this.puissance = puissance;
        // Both tag fields are assigned without this. because the parameters logTag and logEndTag
        // differ from them in case.
        LogTag = logTag;
        LogEndTag = logEndTag;
    }
}
