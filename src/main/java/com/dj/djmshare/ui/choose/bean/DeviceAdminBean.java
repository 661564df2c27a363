/*
 * Models a response made of a success flag, a message text, an integer code and a nested data
 * object. The data object splits into three optional sections: employee, order and consumable.
 * Every nested type is a non-static inner class, so each level can only be created through an
 * instance of the level around it. For example, a DeviceAdminData needs a DeviceAdminBean, and an
 * OrderData needs a DeviceAdminData. All levels implement Serializable, so a whole tree can be
 * serialized together with its enclosing instances.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

public class DeviceAdminBean implements Serializable {
    /**
     * May be null, for example when the constructor is given null. Callers must check it before
     * reaching into getEmployeeMap, getOrderMap or getConsumableMap.
     */
    private DeviceAdminData data;
    private boolean success;
    private String messages;
    /**
     * The constructor does not set this field, so it stays 0 until setCode is called.
     */
    private int code;

    /**
     * This is the only constructor declared, so there is no no-argument one. Whatever builds this
     * bean must supply data, success and messages, and must call setCode separately.
     */
    public DeviceAdminBean(DeviceAdminData data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    public int getCode() {
        return code;
    }

    public DeviceAdminData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DeviceAdminData data) {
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
        // The text is labelled OperatorLoginMsg, puts data inside single quotes, and leaves out
        // code. For example, data null, success true and messages "ok" print as
        // OperatorLoginMsg{data='null', success=true, messages='ok'}.
        return "OperatorLoginMsg{" +
                "data='" + data + '\'' +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * Being non-static, it keeps a reference to its enclosing DeviceAdminBean. It must be created
     * as outer.new DeviceAdminData(), and serializing it also writes out that enclosing bean.
     */
    public class DeviceAdminData implements Serializable {

        /**
         * Each of the three sections starts null and is only set through its setter. Any of them
         * may be absent independently of the others.
         */
        private EmployeeData employeeMap;
        private OrderData orderMap;
        private ConsumableData consumableMap;

        public ConsumableData getConsumableMap() {
            return consumableMap;
        }

        public EmployeeData getEmployeeMap() {
            return employeeMap;
        }

        public OrderData getOrderMap() {
            return orderMap;
        }

        public void setConsumableMap(ConsumableData consumableMap) {
            this.consumableMap = consumableMap;
        }

        public void setEmployeeMap(EmployeeData employeeMap) {
            this.employeeMap = employeeMap;

        }

        public void setOrderMap(OrderData orderMap) {
            this.orderMap = orderMap;
        }

        @Override
        public String toString() {
            // Builds the text from each section's own toString. A section that was never set
            // prints as null, for example employeeMap=null.
            return "DeviceAdminData{" +
                    "employeeMap=" + employeeMap +
                    ", orderMap=" + orderMap +
                    ", consumableMap=" + consumableMap +
                    '}';
        }

        /**
         * Inner class of DeviceAdminData, so creating one needs a DeviceAdminData instance. It is
         * declared Serializable, so a bean whose employeeMap is set can be serialized.
         */
        public class EmployeeData implements Serializable {
            /**
             * All three identifiers are kept as Strings and are returned unchanged by the getters.
             */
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
                // Wraps each value in single quotes, so a null field prints as 'null' and cannot
                // be told apart from the literal text null.
                return "EmployeeData{" +
                        "orgid='" + orgid + '\'' +
                        ", opid='" + opid + '\'' +
                        ", opname='" + opname + '\'' +
                        '}';
            }
        }

        /**
         * Every field is a String, age and remaintime included, so callers must parse them before
         * doing any arithmetic. Like EmployeeData, it is Serializable.
         */
        public class OrderData implements Serializable {
            private String clientid;
            private String shopid;
            private String verification;
            private String age;
            private String devicecode;
            private String remaintime;
            private String customername;

            public String getAge() {
                return age;
            }

            public String getClientid() {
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

            public String getShopid() {
                return shopid;
            }

            public String getVerification() {
                return verification;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public void setClientid(String clientid) {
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

            public void setShopid(String shopid) {
                this.shopid = shopid;
            }

            public void setVerification(String verification) {
                this.verification = verification;
            }

            @Override
            public String toString() {
                // Prints all seven fields in declaration order, including verification and
                // remaintime exactly as stored.
                return "OrderData{" +
                        "clientid='" + clientid + '\'' +
                        ", shopid='" + shopid + '\'' +
                        ", verification='" + verification + '\'' +
                        ", age='" + age + '\'' +
                        ", devicecode='" + devicecode + '\'' +
                        ", remaintime='" + remaintime + '\'' +
                        ", customername='" + customername + '\'' +
                        '}';
            }
        }

        /**
         * Carries only the consumable number. It is Serializable as well, so the same rule
         * applies.
         */
        public class ConsumableData implements Serializable {
            /**
             * Starts null until setConsumablenumber is called.
             */
            private String consumablenumber;

            public String getConsumablenumber() {
                return consumablenumber;
            }

            public void setConsumablenumber(String consumablenumber) {
                this.consumablenumber = consumablenumber;
            }

            @Override
            public String toString() {
                return "ConsumableData{" +
                        "consumablenumber='" + consumablenumber + '\'' +
                        '}';
            }
        }
    }
}
