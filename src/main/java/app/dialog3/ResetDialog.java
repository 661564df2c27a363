/*
 * Builds a dialog from the reset tip layout. Its cancel button closes it, and its confirm button
 * is left for the caller to wire.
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

public class ResetDialog extends Dialog {

    public ResetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the context used for inflating and, after create, the two buttons of the latest dialog
     * built.
     */
    public static class ResetBuilder {
        public Context context;
        public Button confirmButton;
        public Button cancelButton;

        public ResetBuilder(Context context) {
            this.context = context;
        }

        /**
         * Returns a dialog that is not yet shown. confirmButton gets no click handler here.
         */
        public ResetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ResetDialog dialog = new ResetDialog(context, R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_dialog_s520_reset_tip, null);
            confirmButton = (Button) layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);

            cancelButton = (Button) layout.findViewById(R.id.djm_btn_dialog_exit_tip_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes through the captured final local, which is why dialog is declared
                    // final.
                    dialog.dismiss();
                }
            });

            dialog.addContentView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
