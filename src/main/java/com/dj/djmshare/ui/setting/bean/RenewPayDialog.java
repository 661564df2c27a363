/*
 * Builds a dialog showing the dialog_renew_pay layout with the djm_qr_code_dialog style, through a
 * Builder that holds an Activity. Calling create inflates the layout, stores its image view and
 * close button in public fields for the caller to fill and wire, and returns the dialog without
 * showing it.
 */
package com.dj.djmshare.ui.setting.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dj.djmshare.R;

/**
 * 续费支付的二维码对话框
 */
public class RenewPayDialog extends Dialog {
    public RenewPayDialog(Context context) {
        super(context);
    }

    public RenewPayDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RenewPayDialog(Context context, boolean canCancel, DialogInterface.OnCancelListener listener) {
        super(context, canCancel, listener);
    }

    public static class Builder {
        private Activity context;
        /**
         * Null until create runs; each create call replaces both fields with the views of the
         * newly built dialog.
         */
        public ImageView djm_set_renew_qr_image;
        public ImageButton djm_set_renew_qr_image_delete;

        public Builder(Activity context) {
            this.context = context;
        }

        public RenewPayDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RenewPayDialog dialog = new RenewPayDialog(context, R.style.djm_qr_code_dialog);
            View layout = inflater.inflate(R.layout.dialog_renew_pay, null);

            djm_set_renew_qr_image = layout.findViewById(R.id.djm_set_renew_qr_image);
            // No click listener is attached here, so the caller must set one on this button if it
            // should close the dialog.
            djm_set_renew_qr_image_delete = layout.findViewById(R.id.djm_set_renew_qr_image_delete);

            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
