/*
 * Models the same verification response shape as GetMobileVericationResult: success, messages and
 * a VerityData payload holding Consumable, Employee and Order records. The one difference in
 * content is that Consumable here also carries consumabletypeNum. These are separate types with
 * the same member names, so an object of one class cannot be assigned to a field or variable of
 * the other. Every level is Serializable, mutable and filled only through setters, because only
 * default constructors exist. The nested classes are inner, so each record needs an enclosing
 * VerityData, and each VerityData needs an enclosing GetMobileVericationResult2.
 */
package com.dj.djmshare.ui.xdy.bean;

import java.io.Serializable;

/**
 * Response with "success", "messages" and "data"; "data" holds "orderMap"
 * (clientid, shopid, sex, age, devicecode, verification, remaintime, customername)
 * and "employeeMap" (orgid, opid, opname).
 */
public class GetMobileVericationResult2 implements Serializable {

    /**
     * Stays null until setData runs, because no constructor fills it.
     */
    private VerityData data;
    private String messages;
    private boolean success;

    public VerityData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(VerityData data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // data is appended through VerityData's toString, which in turn prints each nested record,
        // so the whole tree appears in one string.
        return "GetMobileVericationResult{" +
                "data=" + data+
                ", success='" + success + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * This is a distinct type from GetMobileVericationResult.VerityData despite having the same
     * name and members, so values cannot be assigned across the two.
     */
    public class VerityData implements Serializable {
        private Consumable consumableMap;
        private Employee employeeMap;
        private Order orderMap;

        public Consumable getConsumableMap() {
            return consumableMap;
        }

        public Employee getEmployeeMap() {
            return employeeMap;
        }

        public Order getOrderMap() {
            return orderMap;
        }

        public void setConsumableMap(Consumable consumableMap) {
            this.consumableMap = consumableMap;
        }

        public void setEmployeeMap(Employee employeeMap) {
            this.employeeMap = employeeMap;
        }

        public void setOrderMap(Order orderMap) {
            this.orderMap = orderMap;
        }

        @Override
        public String toString() {
            // Prints consumableMap, employeeMap and orderMap in that order; a member that was
            // never set prints as null.
            return "VerityData{" +
                    "consumableMap=" + consumableMap +
                    ", employeeMap=" + employeeMap +
                    ", orderMap=" + orderMap +
                    '}';
        }

        /**
         * This Consumable record is where the two result classes differ.
         */
        public class Consumable implements Serializable{
            private String consumablenumber;
            /**
             * consumabletypeNum is the one field this Consumable adds, and it is held as a String
             * like consumablenumber.
             */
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
                // Quotes both consumable fields, so a field that was never set prints as 'null'.
                return "Consumable{" +
                        "consumablenumber='" + consumablenumber + '\'' +
                        ", consumabletypeNum='" + consumabletypeNum + '\'' +
                        '}';
            }
        }

        /**
         * Holds the same three operator strings as the Employee in the other result class.
         */
        public class Employee implements Serializable {
            private String opid;
            private String opname;
            private String orgid;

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

        public class Order implements Serializable {
            /**
             * clientid, sex and age are int, so a value that was never set reads as 0, and that
             * cannot be told apart from a real zero.
             */
            private int clientid;
            private String shopid;
            private int sex;
            private int age;
            /**
             * devicecode, verification, remaintime and customername are plain Strings; nothing
             * here parses or checks them.
             */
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

            public void setAge(int age) {
                this.age = age;
            }

            /**
             * Takes an int, so a caller holding the id as text must convert it before calling.
             */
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
                // Prints int fields bare and String fields inside single quotes, for example
                // age=30, devicecode='D1'.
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
    }
}
