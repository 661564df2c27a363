/*
 * Has the same success/messages wrapper as CustomerResponse, but data is a single customer rather
 * than a list. There are no setters, so only deserialization fills the fields.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

/**
 * Answer to adding or updating a customer: success flag, messages and the saved customer.
 */
public class NewCuntomerResponse implements Serializable {
    private NewCustomerData data;
    private boolean success;
    private String messages;

    public NewCustomerData getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }

    /**
     * Adds no members, so it carries exactly the fields of CustomerData under its own type name.
     */
    public static class NewCustomerData extends CustomerData {
    }
}
