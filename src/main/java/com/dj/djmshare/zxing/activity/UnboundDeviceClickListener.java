/*
 * Service-view handler of the employee-info dialog. It replaces that dialog with the not-bound
 * dialog and stores the new builder and dialog on the capture activity, so the activity's
 * onDestroy can dismiss it.
 */
package com.dj.djmshare.zxing.activity;

import android.view.View;

import app.dialog.judge.JudgeTipsDialog04;

class UnboundDeviceClickListener implements View.OnClickListener {

    final JudgeEmpAndDeviceCallback callback;

    UnboundDeviceClickListener(JudgeEmpAndDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The dismiss is guarded on its own so that a failure there still lets the not-bound
        // dialog open.
        try {
            callback.captureActivity.employeeInfoDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            callback.captureActivity.unboundDeviceDialogBuilder = new JudgeTipsDialog04.Builder(callback.activity);
            callback.captureActivity.notBoundDialog =  callback.captureActivity.unboundDeviceDialogBuilder.build();
            callback.captureActivity.notBoundDialog.setOnKeyListener(callback.captureActivity.dismissKeyListener);
            // The cancel listener gets this handler as its parent and reaches the activity through
            // the parent's callback.
            callback.captureActivity.unboundDeviceDialogBuilder.cancelButton.setOnClickListener(new ConfirmUnboundDeviceClickListener(UnboundDeviceClickListener.this));
            callback.captureActivity.notBoundDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
