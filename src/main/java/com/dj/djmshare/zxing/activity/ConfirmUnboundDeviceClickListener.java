/*
 * Cancel-button handler for the not-bound dialog opened by UnboundDeviceClickListener. It reaches
 * the shared state through that parent's callback, dismisses the dialog and finishes the activity.
 */
package com.dj.djmshare.zxing.activity;

import android.view.View;

class ConfirmUnboundDeviceClickListener implements View.OnClickListener {

    final UnboundDeviceClickListener parent;

    ConfirmUnboundDeviceClickListener(UnboundDeviceClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.callback.captureActivity.notBoundDialog.dismiss();
        parent.callback.activity.finish();
    }
}
