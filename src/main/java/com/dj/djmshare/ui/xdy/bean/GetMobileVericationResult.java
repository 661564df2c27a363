/*
 * Models a verification response made of success, messages and a VerityData payload that groups
 * three nested records: Consumable (one consumable number), Employee (operator ids and name) and
 * Order (client, shop, device and customer details). Each level is Serializable and mutable, and
 * is filled only through setters, because no constructors are declared and Java supplies the
 * default one. The nested classes are inner, not static, so each Order, Employee or Consumable is
 * tied to a VerityData, which is in turn tied to a GetMobileVericationResult. Every level
 * overrides toString, so one call on the outer object prints the whole tree.
 */
package com.dj.djmshare.ui.xdy.bean;

import java.io.Serializable;

/**
 * Response with "success", "messages" and "data"; "data" holds "orderMap"
 * (clientid, shopid, sex, age, devicecode, verification, remaintime, customername)
 * and "employeeMap" (orgid, opid, opname).
 */
public class GetMobileVericationResult implements Serializable {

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
        // A null data prints as the text null, since string concatenation turns a null reference
        // into that word.
        return "GetMobileVericationResult{" +
                "data=" + data+
                ", success='" + success + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * Holds consumableMap as well as the orderMap and employeeMap that the class comment lists;
     * any of the three stays null if it is never set.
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
            // Prints the members in the order consumableMap, employeeMap, orderMap, each through
            // its own toString.
            return "VerityData{" +
                    "consumableMap=" + consumableMap +
                    ", employeeMap=" + employeeMap +
                    ", orderMap=" + orderMap +
                    '}';
        }

        /**
         * A one-field record; the Consumable in GetMobileVericationResult2 has the same field plus
         * consumabletypeNum.
         */
        public class Consumable implements Serializable{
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

        /**
         * Three strings, which toString prints in the order orgid, opid, opname rather than in
         * declaration order.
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
             * clientid, sex and age are int, so a value that was never set reads as 0 rather than
             * null, and that cannot be told apart from a real zero.
             */
            private int clientid;
            private String shopid;
            private int sex;
            private int age;
            /**
             * The remaining Order fields are Strings; remaintime is text, so any arithmetic on it
             * must parse it first.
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
                // clientid=5, shopid='A1', and a missing string shows as 'null'.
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
