/*
 * Serializable data holder for a verification response: a message string, a success flag and a
 * nested DeviceCodeVerifyData carrying three validation strings. Both classes are plain beans with
 * a no-argument constructor, setters and an all-fields constructor, so they can be filled by a
 * deserializer or in a single call. Neither class checks or copies the values it is given.
 */
package com.dj.djmshare.app.bean;

import java.io.Serializable;

public class DeviceCodeVerifyResult implements Serializable{

    private String messages;
    private boolean success;
    /**
     * Stays null until setData or the three-argument constructor supplies it, so callers of
     * getData must allow for null.
     */
    private DeviceCodeVerifyData data;

    public DeviceCodeVerifyResult() {
    }

    public DeviceCodeVerifyData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(DeviceCodeVerifyData data) {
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
        return "QueryVerifyByDeviceCodeMsg{" +
                "messages='" + messages + '\'' +
                ", success=" + success +
                ", data=" + data +
                '}';
    }


    /**
     * Stores the three values exactly as given with no validation, so a null data argument is kept
     * as null.
     */
    public DeviceCodeVerifyResult(String messages, boolean success, DeviceCodeVerifyData data) {
        this.messages = messages;
        this.success = success;
        this.data = data;
    }

    /**
     * A non-static inner class, so every instance holds a reference to an enclosing
     * DeviceCodeVerifyResult and must be created as outer.new DeviceCodeVerifyData(...); when
     * serialized, that enclosing result is written along with it.
     */
    public class DeviceCodeVerifyData implements Serializable{

        String employeevalidation;
        String consumablevalidation;
        String ordervalidation;

        public DeviceCodeVerifyData() {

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

        @Override
        public String toString() {
            return "QueryVerifyByDeviceCodeDate{" +
                    "employeevalidation='" + employeevalidation + '\'' +
                    ", consumablevalidation='" + consumablevalidation + '\'' +
                    ", ordervalidation='" + ordervalidation + '\'' +
                    '}';
        }

        public DeviceCodeVerifyData(String employeevalidation, String consumablevalidation, String ordervalidation) {
            this.employeevalidation = employeevalidation;
            this.consumablevalidation = consumablevalidation;
            this.ordervalidation = ordervalidation;
        }
    }
}
