/*
 * Serializable result of a verification detail request, laid out like the JSON sample in the class
 * comment: success and messages at the top, and a data object with consumable, employee and order
 * records. It follows the same shape as the consumable verification result, but its consumable
 * record also carries conHandleTypeCode. All nested types are non-static inner classes with no
 * declared constructors. Values go in through the setters and come back unchanged through the
 * getters, and toString chains from the result down through every record.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

/**
 * {
 * "success": true,
 * "messages": "",
 * "data": {
 * "consumableMap": {
 * "consumablenumber": "",
 * "consumabletypeNum": "",
 * "conHandleTypeCode": ""
 * },
 * "employeeMap": {
 * "orgid": "",
 * "opid": "",
 * "opname": ""
 * },
 * "orderMap": {
 * "clientid": "",
 * "shopid": "",
 * "sex": "",
 * "age": "",
 * "devicecode": "",
 * "verification": "",
 * "remaintime": "",
 * "customername": ""
 * }
 * }
 * }
 */

public class MobileVerificationDetailResult implements Serializable {
    /**
     * Null until it is set; toString then prints data=null.
     */
    private DetailVerificationData data;
    private String messages;
    /**
     * Defaults to false when it is never set.
     */
    private boolean success;

    public DetailVerificationData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DetailVerificationData data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Inner class: create it with result.new DetailVerificationData(). The same outer-instance
     * rule applies to the three records inside it, for example data.new DetailOrderInfo().
     */
    public class DetailVerificationData implements Serializable {
        private DetailConsumableInfo consumableMap;
        private DetailEmployeeInfo employeeMap;
        private DetailOrderInfo orderMap;

        public DetailConsumableInfo getConsumableMap() {
            return consumableMap;
        }

        public DetailEmployeeInfo getEmployeeMap() {
            return employeeMap;
        }

        public DetailOrderInfo getOrderMap() {
            return orderMap;
        }

        public void setConsumableMap(DetailConsumableInfo consumableMap) {
            this.consumableMap = consumableMap;
        }

        public void setEmployeeMap(DetailEmployeeInfo employeeMap) {
            this.employeeMap = employeeMap;
        }

        public void setOrderMap(DetailOrderInfo orderMap) {
            this.orderMap = orderMap;
        }

        /**
         * Three string codes; none of them is checked or parsed here.
         */
        public class DetailConsumableInfo implements Serializable {
            private String consumablenumber;
            private String consumabletypeNum;
            private String conHandleTypeCode;

            public String getConHandleTypeCode() {
                return conHandleTypeCode;
            }

            public String getConsumablenumber() {
                return consumablenumber;
            }

            public String getConsumabletypeNum() {
                return consumabletypeNum;
            }

            public void setConHandleTypeCode(String conHandleTypeCode) {
                this.conHandleTypeCode = conHandleTypeCode;
            }

            public void setConsumablenumber(String consumablenumber) {
                this.consumablenumber = consumablenumber;
            }

            public void setConsumabletypeNum(String consumabletypeNum) {
                this.consumabletypeNum = consumabletypeNum;
            }

            @Override
            public String toString() {
                // All three values print in single quotes, so a null conHandleTypeCode shows as
                // conHandleTypeCode='null'.
                return "Consumable{" +
                        "consumablenumber='" + consumablenumber + '\'' +
                        ", consumabletypeNum='" + consumabletypeNum + '\'' +
                        ", conHandleTypeCode='" + conHandleTypeCode + '\'' +
                        '}';
            }
        }

        /**
         * Three string fields for the employee side, printed under the label Employee.
         */
        public class DetailEmployeeInfo implements Serializable {
            private String orgid;
            private String opid;
            private String opname;

            public String getOpid() {
                return opid;
            }

            public String getOpname() {
                return opname;
            }

            public String getOrgid() {
                return orgid;
            }

            public void setOpid(String opid) {
                this.opid = opid;
            }

            public void setOpname(String opname) {
                this.opname = opname;
            }

            public void setOrgid(String orgid) {
                this.orgid = orgid;
            }

            @Override
            public String toString() {
                return "Employee{" +
                        "orgid='" + orgid + '\'' +
                        ", opid='" + opid + '\'' +
                        ", opname='" + opname + '\'' +
                        '}';
            }
        }

        /**
         * clientid, sex and age are ints that start at 0, so 0 stands both for unset and for a
         * real zero. The other five fields are strings that start as null.
         */
        public class DetailOrderInfo implements Serializable {
            private int clientid;
            private String shopid;
            private int sex;
            private int age;
            private String devicecode;
            private String verification;
            private String remaintime;
            private String customername;

            public int getAge() {
                return age;
            }

            public int getClientid() {
                return clientid;
            }

            public String getCustomername() {
                return customername;
            }

            public String getDevicecode() {
                return devicecode;
            }

            public String getRemaintime() {
                return remaintime;
            }

            public int getSex() {
                return sex;
            }

            public String getShopid() {
                return shopid;
            }

            public String getVerification() {
                return verification;
            }

            /**
             * No range check: any int, even a negative one, is stored as given.
             */
            public void setAge(int age) {
                this.age = age;
            }

            public void setClientid(int clientid) {
                this.clientid = clientid;
            }

            public void setCustomername(String customername) {
                this.customername = customername;
            }

            public void setDevicecode(String devicecode) {
                this.devicecode = devicecode;
            }

            /**
             * remaintime is kept as text; any conversion to a number or a duration is left to the
             * caller.
             */
            public void setRemaintime(String remaintime) {
                this.remaintime = remaintime;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setShopid(String shopid) {
                this.shopid = shopid;
            }

            public void setVerification(String verification) {
                this.verification = verification;
            }

            @Override
            public String toString() {
                // Strings print in single quotes and ints print bare, so age 30 with a null
                // customername prints age=30 and customername='null'.
                return "Order{" +
                        "clientid=" + clientid +
                        ", shopid='" + shopid + '\'' +
                        ", sex=" + sex +
                        ", age=" + age +
                        ", devicecode='" + devicecode + '\'' +
                        ", verification='" + verification + '\'' +
                        ", remaintime='" + remaintime + '\'' +
                        ", customername='" + customername + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            // Each nested record is printed by its own toString, so one call on the outer result
            // renders the whole tree.
            return "VerityData{" +
                    "consumableMap=" + consumableMap +
                    ", employeeMap=" + employeeMap +
                    ", orderMap=" + orderMap +
                    '}';
        }

    }

    @Override
    public String toString() {
        // success is wrapped in quotes like the strings: with success false and messages "x" this
        // ends success='false', messages='x'.
        return "GetMobileVericationResult{" +
                "data=" + data +
                ", success='" + success + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }
}
