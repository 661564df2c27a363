/*
 * Builds a dialog from the dialog_renew_pay_tips layout with the djm_qr_code_dialog style, through
 * a Builder that holds an Activity. Calling create inflates the layout, makes its close button
 * dismiss that dialog, and returns the dialog without showing it, so the caller still calls show.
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
import android.widget.RelativeLayout;

import com.dj.djmshare.R;

/**
 * 续费成功的提示对话框
 */
public class RenewPayTipsDialog extends Dialog {
    public RenewPayTipsDialog(Context context) {
        super(context);
    }

    public RenewPayTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RenewPayTipsDialog(Context context, boolean canCancel, DialogInterface.OnCancelListener listener) {
        super(context, canCancel, listener);
    }

    public static class Builder {
        private Activity context;
        /**
         * Null until create runs and then points at the close button of the most recently created
         * dialog.
         */
        public ImageButton djm_set_renew_success_delete;

        public Builder(Activity context) {
            this.context = context;
        }

        public RenewPayTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RenewPayTipsDialog dialog = new RenewPayTipsDialog(context, R.style.djm_qr_code_dialog);
            View layout = inflater.inflate(R.layout.dialog_renew_pay_tips, null);

            djm_set_renew_success_delete = layout.findViewById(R.id.djm_set_renew_success_delete);
            // The listener captures the final dialog local, so each button dismisses only the
            // dialog built in the same create call.
            djm_set_renew_success_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
