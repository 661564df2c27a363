/*
 * Wraps a device-code verification response made of messages, success and a nested record of three
 * validation strings, matching the sample in the existing field comment. The accessors are
 * declared before the fields they read, which makes no difference in Java. Both levels have an
 * all-argument and a no-argument constructor, so instances can be filled at once or through
 * setters.
 */
package com.dj.djmshare.ui.xdy.bean;

import java.io.Serializable;

public class QueryVerifyByDeviceCodeMsg implements Serializable{
    public QueryVerifyByDeviceCodeDate getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(QueryVerifyByDeviceCodeDate data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * {"messages":"机器验证成功","success":true,"data":{"employeevalidation":"0","consumablevalidation":"0","ordervalidation":"0"}}
     */
    private String messages;
    private boolean success;
    /**
     * The type is a non-static inner class, so creating one on its own needs an enclosing message,
     * as in msg.new QueryVerifyByDeviceCodeDate(...).
     */
    private QueryVerifyByDeviceCodeDate data;

    @Override
    public String toString() {
        // data is printed through QueryVerifyByDeviceCodeDate's own toString, so all three
        // validation values appear in the same string.
        return "QueryVerifyByDeviceCodeMsg{" +
                "messages='" + messages + '\'' +
                ", success=" + success +
                ", data=" + data +
                '}';
    }

    public QueryVerifyByDeviceCodeMsg(String messages, boolean success, QueryVerifyByDeviceCodeDate data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }

    public QueryVerifyByDeviceCodeMsg() {
    }

    public class QueryVerifyByDeviceCodeDate implements Serializable{
        /**
         * These fields are package-private; in the sample each one holds the text "0", which stays
         * a string and is not compared or parsed here.
         */
        String employeevalidation;
        String consumablevalidation;
        String ordervalidation;

        /**
         * The arguments come in the order employee, consumable, order validation, the same order
         * as the keys in the sample.
         */
        public QueryVerifyByDeviceCodeDate(String employeevalidation, String consumablevalidation, String ordervalidation) {
            this.employeevalidation = employeevalidation;
            this.consumablevalidation = consumablevalidation;
            this.ordervalidation = ordervalidation;
        }

        public String getConsumablevalidation() {
            return consumablevalidation;
        }

        public String getEmployeevalidation() {
            return employeevalidation;
        }

        public String getOrdervalidation() {
            return ordervalidation;
        }

        public void setConsumablevalidation(String consumablevalidation) {
            this.consumablevalidation = consumablevalidation;
        }

        public void setEmployeevalidation(String employeevalidation) {
            this.employeevalidation = employeevalidation;
        }

        public void setOrdervalidation(String ordervalidation) {
            this.ordervalidation = ordervalidation;
        }

        public QueryVerifyByDeviceCodeDate() {
        }

        @Override
        public String toString() {
            return "QueryVerifyByDeviceCodeDate{" +
                    "employeevalidation='" + employeevalidation + '\'' +
                    ", consumablevalidation='" + consumablevalidation + '\'' +
                    ", ordervalidation='" + ordervalidation + '\'' +
                    '}';
        }
    }
}
