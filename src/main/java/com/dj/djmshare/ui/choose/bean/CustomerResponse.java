/*
 * Holds one page of customers as returned by a customer query. The fields have no setters or
 * constructor, so they are only filled by reflection-based deserialization.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Customer list page from Facility customer queries: success flag, messages and the page's
 * customers.
 */
public class CustomerResponse implements Serializable {
    private CustomerListData data;
    private boolean success;
    private String messages;

    public CustomerListData getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }

    public static class CustomerListData implements Serializable {
        /**
         * Has no initializer, so it stays null when the payload has no list; nothing here swaps in
         * an empty list.
         */
        private List<CustomerData> customerList;

        public List<CustomerData> getCustomerList() {
            return customerList;
        }
    }
}
