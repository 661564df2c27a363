/*
 * Click handler on the employee-info dialog's confirm view that asks the capture activity to bind
 * the callback's stored device code through bindDeviceToEmployee.
 */
package com.dj.djmshare.zxing.activity;

import android.view.View;

class BindClickListener implements View.OnClickListener {

    final JudgeEmpAndDeviceCallback callback;

    BindClickListener(JudgeEmpAndDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.captureActivity.bindDeviceToEmployee(callback.activity, callback.deviceCode);
    }
}
