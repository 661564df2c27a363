/*
 * Cancel-button handler for the notice dialog built on the 1003 result; it closes that dialog and
 * finishes the callback's activity.
 */
package com.dj.djmshare.zxing.activity;

import android.view.View;

class CloseNoticeClickListener implements View.OnClickListener {

    final JudgeEmpAndDeviceCallback callback;

    CloseNoticeClickListener(JudgeEmpAndDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.captureActivity.noticeDialog.dismiss();
        callback.activity.finish();
    }
}
