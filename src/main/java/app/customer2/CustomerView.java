/*
 * Callback contract through which customer-related results reach a screen: customer lookups,
 * customer details, status updates, and error, warning and plain messages.
 */
package app.customer2;

import com.dj.djmshare.ui.choose.bean.NewCuntomerResponse;

public interface CustomerView {
    void onCustomerResult(boolean success, int code, NewCuntomerResponse.NewCustomerData data);
    void onError(String message);
    void onWarning(String message);

    void onCustomerDetail (boolean success, int number, NewCuntomerResponse.NewCustomerData detail);

    // 处理状态更新结果
    void onStatusUpdate (boolean success, int customerId, String message);
    void onMessage(String djmMsgCal);
    void onUpdateMessage(String message);
}
