/*
 * Cancel-button handler for the equipment-code dialog built on the 1001 result. It dismisses that
 * dialog, then finishes the activity held by the callback, which ends the scan flow.
 */
package com.dj.djmshare.zxing.activity;

import android.view.View;

class CancelEquipmentDialogClickListener implements View.OnClickListener {

    final JudgeEmpAndDeviceCallback callback;

    CancelEquipmentDialogClickListener(JudgeEmpAndDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.captureActivity.equipmentCodeDialog.dismiss();
        callback.activity.finish();
    }
}
