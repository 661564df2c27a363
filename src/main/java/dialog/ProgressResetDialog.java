/*
 * Builds a transparent-themed confirmation dialog for a progress reset. The builder inflates the
 * layout, wires its cancel button to dismiss the dialog, and exposes both buttons as public
 * fields. The caller attaches its own confirm action after build() returns.
 */
package dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dj.djmshare.R;

public class ProgressResetDialog extends Dialog {

    public ProgressResetDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ProgressResetDialogBuilder {
        public Context context;
        /**
         * These buttons are null until build() runs, and each build() call replaces them with the
         * buttons of the newly inflated layout.
         */
        public Button confirmButton,cancelButton;
        public ProgressResetDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressResetDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProgressResetDialog dialog = new ProgressResetDialog(context ,
                    R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_dialog_s520_progress_reset_tip, null);
            confirmButton = (Button) layout
                    .findViewById(R.id.djm_btn_dialog_start_tip_confirm);
            cancelButton = (Button) layout
                    .findViewById(R.id.djm_btn_dialog_exit_tip_cancel);

            // Only the cancel button gets a handler here; confirmButton has no listener until the
            // caller sets one.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The same inflated layout is added and then set as the content view, so the final
            // content is this layout alone.
            dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
