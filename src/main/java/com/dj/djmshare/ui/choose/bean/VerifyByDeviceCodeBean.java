/*
 * Wraps three validation results (employee, consumable and order) together with a success flag and
 * a message text. The results live in a nested data object, and all of them are plain Strings
 * whose meaning is not checked here. Both levels implement Serializable.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

public class VerifyByDeviceCodeBean implements Serializable {
    private VerifyByDeviceCodeData data;
    private boolean success;
    private String messages;

    /**
     * This is the only constructor declared, so callers must supply all three values. Passing null
     * data leaves getData returning null.
     */
    public VerifyByDeviceCodeBean(VerifyByDeviceCodeData data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }

    public VerifyByDeviceCodeData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(VerifyByDeviceCodeData data) {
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
        // Puts data without quotes but messages inside single quotes. For example, null data and
        // messages "ok" give VerifyByDeviceCodeBean{data=null, success=true, messages='ok'}.
        return "VerifyByDeviceCodeBean{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * As a non-static inner class, it can only be created through an enclosing bean, as outer.new
     * VerifyByDeviceCodeData(). Serializing it also serializes that enclosing bean.
     */
    public class VerifyByDeviceCodeData implements Serializable{
        /**
         * Each result starts null until its setter runs.
         */
        private String employeevalidation;
        private String consumablevalidation;
        private String ordervalidation;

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

        @Override
        public String toString() {
            return "VerifyByDeviceCodeData{" +
                    "employeevalidation='" + employeevalidation + '\'' +
                    ", consumablevalidation='" + consumablevalidation + '\'' +
                    ", ordervalidation='" + ordervalidation + '\'' +
                    '}';
        }
    }
}
