/*
 * Handles the reply to the employee/device check that WeChatCaptureActivity.validateEmployeeDevice
 * posts. The reply is parsed with Gson. Success, or otherData of -1, -2 or -3, continues to
 * queryDeviceVerification. The codes 1001, 1002 and 1003 each build one tip dialog and store its
 * builder and dialog in package-private fields of the activity. The listeners attached to those
 * dialogs receive this callback, so captureActivity, activity and deviceCode are the state the
 * whole dialog flow shares. Failures and any other code fall back to the retry dialog from
 * showBindDialog.
 */
package com.dj.djmshare.zxing.activity;

import android.app.Activity;
import android.text.TextUtils;

import app.ble.LoadingDialog;
import app.dialog.judge.JudgeTipsDialog01;
import app.dialog.judge.JudgeTipsDialog02;
import app.dialog.judge.JudgeTipsDialog03;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.judge.bean.JudgeEmpAndDeviceResult;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class JudgeEmpAndDeviceCallback extends StringCallback {

    /**
     * Owner of the dialog fields and of the follow-up requests, while activity is what the dialogs
     * attach to and what gets finished; in every shown call both refer to the same
     * WeChatCaptureActivity.
     */
    final WeChatCaptureActivity captureActivity;
    final Activity activity;
    /**
     * Scanned code that was sent in the request; a retry, the verification query and a later bind
     * all reuse it.
     */
    final String deviceCode;

    JudgeEmpAndDeviceCallback(WeChatCaptureActivity captureActivity, Activity activity, String deviceCode) {
        this.captureActivity = captureActivity;
        this.activity = activity;
        this.deviceCode = deviceCode;
    }

    /**
     * On a network or HTTP failure the loading dialog is hidden first, then a busy toast appears
     * and showBindDialog offers a retry whose confirm view runs validateEmployeeDevice again with
     * the same code.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LoadingDialog.dismissLoading();
        try {
            String error = e.toString();
            if ("java.net.SocketException".equals(error)) {
            }
            ToastUtils.showToast(activity, captureActivity.getString(R.string.The_system_is_busy_please_try_again));
            captureActivity.showBindDialog(activity, deviceCode);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LoadingDialog.dismissLoading();

        LogUtil.infoDetail("TAG","judgeEmpAndDevice ===== response:" + response);

        try {
            // A malformed body throws here, and so does a body that parses to null once isSuccess
            // is called. Both land in the outer catch, which takes the same busy-toast-and-retry
            // path as onError.
            JudgeEmpAndDeviceResult judgeEmpAndDeviceResult = new Gson().fromJson(response, JudgeEmpAndDeviceResult.class);
            if (judgeEmpAndDeviceResult.isSuccess()) {
                captureActivity.queryDeviceVerification(deviceCode);
            } else {
                String otherData = judgeEmpAndDeviceResult.getOtherData();
                // Without an otherData code the failure cannot be told apart, so it is treated
                // like a network error and the retry dialog is offered.
                if (TextUtils.isEmpty(otherData)) {
                    ToastUtils.showToast(activity, captureActivity.getString(R.string.The_system_is_busy_please_try_again));
                    captureActivity.showBindDialog(activity,deviceCode);
                } else {
                    // For these three codes the server message is shown, but the flow still moves
                    // on to queryDeviceVerification, just as on success.
                    if ("-1".equals(otherData) || "-2".equals(otherData) || "-3".equals(otherData)) {
                        ToastUtils.showToast(activity, judgeEmpAndDeviceResult.getMessages());
                        captureActivity.queryDeviceVerification(deviceCode);
                    } else {
                        if ("1001".equals(otherData)) {
                            // 1001 shows the equipment-code dialog, with the device code after the
                            // localized label; its cancel button finishes the activity, and
                            // dismissKeyListener swallows the back key.
                            try {
                                captureActivity.equipmentCodeDialogBuilder = new JudgeTipsDialog01.Builder(activity);
                                captureActivity.equipmentCodeDialog = captureActivity.equipmentCodeDialogBuilder.build();
                                captureActivity.equipmentCodeDialog.setOnKeyListener(captureActivity.dismissKeyListener);
                                captureActivity.equipmentCodeDialogBuilder.cancelButton.setOnClickListener(new CancelEquipmentDialogClickListener(JudgeEmpAndDeviceCallback.this));
                                String deviceId = "";
                                deviceId += captureActivity.getString(R.string.Equipment_code_mao_hao) + deviceCode;
                                captureActivity.equipmentCodeDialogBuilder.deviceIdView.setText(deviceId);
                                captureActivity.equipmentCodeDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("1002".equals(otherData)) {
                            // 1002 shows the employee-info dialog with the stored shop account
                            // number and name. Confirm binds the device through
                            // bindDeviceToEmployee, the service view swaps in the not-bound
                            // dialog, and cancel finishes the activity.
                            try {
                                String accountNumber = captureActivity.getString(R.string.account_number_mao_hao);
                                accountNumber += PrefsHelper.getString2("djm_emp_shop_number");

                                String username = captureActivity.getString(R.string.name_mao_hao);
                                username += PrefsHelper.getString2("djm_name");

                                captureActivity.employeeInfoDialogBuilder = new JudgeTipsDialog03.Builder(activity);
                                captureActivity.employeeInfoDialog = captureActivity.employeeInfoDialogBuilder.build();
                                captureActivity.employeeInfoDialog.setOnKeyListener(captureActivity.dismissKeyListener);
                                captureActivity.employeeInfoDialogBuilder.cancelButton.setOnClickListener(new ConfirmEmployeeInfoClickListener(JudgeEmpAndDeviceCallback.this));
                                captureActivity.employeeInfoDialogBuilder.numberView.setText(accountNumber);
                                captureActivity.employeeInfoDialogBuilder.nameView.setText(username);
                                captureActivity.employeeInfoDialogBuilder.confirmView.setOnClickListener(new BindClickListener(JudgeEmpAndDeviceCallback.this));
                                captureActivity.employeeInfoDialogBuilder.serviceView.setOnClickListener(new UnboundDeviceClickListener(JudgeEmpAndDeviceCallback.this));
                                captureActivity.employeeInfoDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("1003".equals(otherData)) {
                            // 1003 follows the same pattern with the notice dialog; only a cancel
                            // handler is set, and it closes the dialog and the activity.
                            try {
                                captureActivity.noticeDialogBuilder = new JudgeTipsDialog02.Builder(activity);
                                captureActivity.noticeDialog = captureActivity.noticeDialogBuilder.build();
                                captureActivity.noticeDialog.setOnKeyListener(captureActivity.dismissKeyListener);
                                captureActivity.noticeDialogBuilder.cancelButton.setOnClickListener(new CloseNoticeClickListener(JudgeEmpAndDeviceCallback.this));
                                String versionString = "";
                                versionString += captureActivity.getString(R.string.Equipment_code_mao_hao) + deviceCode;
                                captureActivity.noticeDialogBuilder.deviceIdView.setText(versionString);
                                captureActivity.noticeDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For any other code the server message is shown and the retry dialog
                            // is offered.
                            ToastUtils.showToast(activity, judgeEmpAndDeviceResult.getMessages());
                            captureActivity.showBindDialog(activity,deviceCode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This catch also covers exceptions thrown by the follow-up calls above, and it ends
            // in the same retry dialog.
            e.printStackTrace();
            ToastUtils.showToast(activity, captureActivity.getString(R.string.The_system_is_busy_please_try_again));
            captureActivity.showBindDialog(activity,deviceCode);
        }

    }
}
