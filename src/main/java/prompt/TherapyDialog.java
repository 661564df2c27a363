/*
 * Builds the motor-position prompt dialog from a layout and exposes its two buttons so the caller
 * can wire them up.
 */
package prompt;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dj.djmshare.R;

/**
 * K1 Pro prompt shown when a new session finds the motor away from its start position; the caller
 * sets both buttons' listeners (confirm sends the motor back).
 */
public class TherapyDialog extends Dialog {

    public TherapyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private final Context context;
        /**
         * Null until create() runs, so listeners must be set after creating; each create()
         * replaces both fields with the new layout's buttons.
         */
        public Button confirmButton;
        public Button cancelButton;

        public Builder(Context context) {
            this.context = context;
        }

        public TherapyDialog create() {
            TherapyDialog dialog = new TherapyDialog(context, R.style.transparentDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.djm_dialog_k1pro_motor_tip, null);
            confirmButton = layout.findViewById(R.id.djm_k1pro_dialog_confirm);
            cancelButton = layout.findViewById(R.id.djm_k1pro_dialog_cancel);
            // The transparent theme and the content view are all the dialog sets; showing and
            // dismissing are left to the caller.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
