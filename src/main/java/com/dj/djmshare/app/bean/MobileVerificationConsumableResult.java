/*
 * Serializable result of a consumable verification: success and messages at the top, and a data
 * object that groups three nested records for the consumable, the employee and the order. Every
 * nested type is a non-static inner class, so each record lives inside an instance of the type
 * around it. The toString calls chain from the outer result down through data to each record. No
 * constructors are declared, so objects start empty and are filled through the setters.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

public class MobileVerificationConsumableResult implements Serializable {
    /**
     * Null until setData is called; toString then prints data=null.
     */
    private ConsumableVerificationData data;
    private String messages;
    /**
     * Defaults to false when it is never set.
     */
    private boolean success;

    public ConsumableVerificationData getData() {
        return data;
    }
    public String getMessages() {
        return messages;
    }
    public boolean isSuccess() {
        return success;
    }

    public void setData(ConsumableVerificationData data) {
        this.data = data;
    }
    public void setMessages(String messages) {
        this.messages = messages;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Groups the three records; any of them may be null. Each getter returns the stored reference
     * exactly as it was last set.
     */
    public class ConsumableVerificationData implements Serializable {
        private ConsumableTypeInfo consumableMap;
        private ConsumableEmployeeInfo employeeMap;
        private ConsumableOrderInfo orderMap;

        public ConsumableTypeInfo getConsumableMap() {
            return consumableMap;
        }

        public ConsumableEmployeeInfo getEmployeeMap() {
            return employeeMap;
        }

        public ConsumableOrderInfo getOrderMap() {
            return orderMap;
        }

        public void setConsumableMap(ConsumableTypeInfo consumableMap) {
            this.consumableMap = consumableMap;
        }

        public void setEmployeeMap(ConsumableEmployeeInfo employeeMap) {
            this.employeeMap = employeeMap;
        }

        public void setOrderMap(ConsumableOrderInfo orderMap) {
            this.orderMap = orderMap;
        }

        /**
         * Both values are plain strings; no format or range is checked here.
         */
        public class ConsumableTypeInfo implements Serializable {
            private String consumablenumber;
            private String consumabletypeNum;

            public String getConsumablenumber() {
                return consumablenumber;
            }

            public String getConsumabletypeNum() {
                return consumabletypeNum;
            }

            public void setConsumablenumber(String consumablenumber) {
                this.consumablenumber = consumablenumber;
            }

            public void setConsumabletypeNum(String consumabletypeNum) {
                this.consumabletypeNum = consumabletypeNum;
            }

            @Override
            public String toString() {
                return "Consumable{" +
                        "consumablenumber='" + consumablenumber + '\'' +
                        ", consumabletypeNum='" + consumabletypeNum + '\'' +
                        '}';
            }
        }

        /**
         * Three string fields for the employee side, printed under the label Employee.
         */
        public class ConsumableEmployeeInfo implements Serializable {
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
         * Mixes types: clientid, sex and age are ints that default to 0, so an unset value and a
         * real 0 look the same. The other five fields are strings that default to null.
         */
        public class ConsumableOrderInfo implements Serializable {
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
                // Strings print in single quotes and ints print bare, so an order with clientid 7
                // and no shopid prints clientid=7, shopid='null'.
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
        // success is wrapped in quotes like the strings: with success true and empty messages this
        // ends success='true', messages=''.
        return "GetMobileVericationResult{" +
                "data=" + data +
                ", success='" + success + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }

}
