/*
 * Serializable result of a mobile verification that holds success, messages and a data object with
 * employee, consumable and order records. Its consumable record has only consumablenumber, fewer
 * fields than the other two verification models. The nested types are non-static inner classes
 * with no declared constructors and are filled through setters. toString chains from the result
 * through data into each record.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

public class MobileVerificationResult implements Serializable {
    /**
     * Null until setData is called; toString then prints data=null.
     */
    private VerificationData data;
    private String messages;
    /**
     * Defaults to false when it is never set.
     */
    private boolean success;

    public VerificationData getData() {
        return data;
    }
    public String getMessages() {
        return messages;
    }
    public boolean isSuccess() {
        return success;
    }

    public void setData(VerificationData data) {
        this.data = data;
    }
    public void setMessages(String messages) {
        this.messages = messages;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Inner class, so it needs an enclosing result (result.new VerificationData()), and each of
     * its records needs an enclosing VerificationData in the same way.
     */
    public class VerificationData implements Serializable {
        private ConsumableInfo  consumableMap;
        private EmployeeInfo employeeMap;
        private OrderInfo orderMap;

        public ConsumableInfo getConsumableMap() {
            return consumableMap;
        }

        public EmployeeInfo getEmployeeMap() {
            return employeeMap;
        }

        public OrderInfo getOrderMap() {
            return orderMap;
        }

        public void setConsumableMap(ConsumableInfo consumableMap) {
            this.consumableMap = consumableMap;
        }

        public void setEmployeeMap(EmployeeInfo employeeMap) {
            this.employeeMap = employeeMap;
        }

        public void setOrderMap(OrderInfo orderMap) {
            this.orderMap = orderMap;
        }

        /**
         * Three string fields for the employee side, printed under the label Employee.
         */
        public class EmployeeInfo implements Serializable {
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
         * Only consumablenumber is kept here; it is stored and returned as given.
         */
        public class ConsumableInfo implements Serializable {
            private String consumablenumber;

            public String getConsumablenumber() {
                return consumablenumber;
            }

            public void setConsumablenumber(String consumablenumber) {
                this.consumablenumber = consumablenumber;
            }

            @Override
            public String toString() {
                return "Consumable{" +
                        "consumablenumber='" + consumablenumber + '\'' +
                        '}';
            }
        }

        public  class OrderInfo implements Serializable {
                /**
                 * clientid, sex and age are ints that start at 0, so an unset field reads as 0.
                 * The other five fields are strings that start as null.
                 */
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
                // Strings print in single quotes and ints print bare, so sex 1 with devicecode "A"
                // prints sex=1 and devicecode='A'.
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
        // success is wrapped in quotes like the strings: with success true and null messages this
        // ends success='true', messages='null'.
        return "GetMobileVericationResult{" +
                "data=" + data +
                ", success='" + success + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }

}
