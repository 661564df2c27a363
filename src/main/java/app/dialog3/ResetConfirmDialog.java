/*
 * Builds a dialog from the first-reset confirmation layout. Cancel closes it, and confirm is left
 * for the caller to handle.
 */
package app.dialog3;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dj.djmshare.R;

public class ResetConfirmDialog extends Dialog {

    public ResetConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * create overwrites confirmButton and cancelButton on every call, so they belong to the most
     * recently created dialog.
     */
    public static class ResetConfirmBuilder {
        public Context context;
        public Button confirmButton;
        public Button cancelButton;

        public ResetConfirmBuilder(Context context) {
            this.context = context;
        }

        /**
         * The returned dialog is not yet shown, and confirmButton has no handler until the caller
         * adds one.
         */
        public ResetConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ResetConfirmDialog dialog = new ResetConfirmDialog(context, R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_dialog_s520_first_reset_confirm_tip, null);
            confirmButton = (Button) layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);

            cancelButton = (Button) layout.findViewById(R.id.djm_btn_dialog_exit_tip_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only dismisses the dialog. No result is passed back for cancel.
                    dialog.dismiss();
                }
            });
            // setContentView afterwards replaces this content, so layout ends up as the dialog's
            // content.
            dialog.addContentView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
