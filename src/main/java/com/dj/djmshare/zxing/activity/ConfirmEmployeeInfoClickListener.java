/*
 * Cancel-button handler for the employee-info dialog built on the 1002 result; it dismisses the
 * dialog and finishes the callback's activity without binding anything.
 */
package com.dj.djmshare.zxing.activity;

import android.view.View;

class ConfirmEmployeeInfoClickListener implements View.OnClickListener {

    final JudgeEmpAndDeviceCallback callback;

    ConfirmEmployeeInfoClickListener(JudgeEmpAndDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.captureActivity.employeeInfoDialog.dismiss();
        callback.activity.finish();
    }
}
