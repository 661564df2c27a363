/*
 * Builds a full-screen dialog offering three radio options in one group and a return button.
 * Builder takes a context; build() inflates the layout, wires the return button to dismiss the
 * dialog, stores the group and options in public fields, and sizes both content and window to
 * match the parent. Reacting to a selection is left to the caller, who must attach a listener to
 * radioGroup or the buttons after build().
 */
package app.dialog.pressure;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dj.djmshare.R;

public class NegativePressureChooseDialog extends Dialog {
    public NegativePressureChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public ImageButton cancelButton;
        public RadioButton option1Button, option2Button, option3Button;
        public RadioGroup radioGroup;

        /**
         * Used for the inflater, the dialog and its theme; must be non-null before build().
         */
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public NegativePressureChooseDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final NegativePressureChooseDialog dialog = new NegativePressureChooseDialog(context, R.style.djm_rmj_full_Dialog);
            View view = inflater.inflate(R.layout.djm_dialog_rmj_negative_pressure_choose, null);

            cancelButton = view.findViewById(R.id.djm_rmj_dialog_return);
            // The click handler captures the final dialog, so this button dismisses only the
            // dialog built in the same call.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // No change listener is set here, so a chosen option has no effect until the caller
            // adds one.
            radioGroup = view.findViewById(R.id.djm_rmj_dialog_rg);
            option1Button = view.findViewById(R.id.djm_rmj_dialog_rb_01);
            option2Button = view.findViewById(R.id.djm_rmj_dialog_rb_02);
            option3Button = view.findViewById(R.id.djm_rmj_dialog_rb_03);

            dialog.addContentView(view, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

            dialog.setContentView(view);
            // Stretches the window itself to full screen; the content params alone size only the
            // view inside it.
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            return dialog;
        }
    }
}
