/*
 * Builds a dialog from an inflated start-tip layout, using the transparentDialog theme, whose
 * confirm button dismisses it. Calling build() creates the dialog and assigns the Builder's public
 * confirmButton field.
 */
package starttip.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dj.djmshare.R;

/**
 * Start tip dialog closed by its confirm button.
 */
public class StartTipDialog extends Dialog {
    public StartTipDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        public Context context;
        /**
         * Null until build() assigns it, and replaced on each call.
         */
        public TextView confirmButton;

        public Builder(Context context) {
            this.context = context;
        }

        public StartTipDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so that the confirm listener can dismiss this instance.
            final StartTipDialog dialog = new StartTipDialog(context,
                    R.style.transparentDialog);
            // Inflated with no parent, so the layout's own root layout parameters are not applied
            // here.
            View layout = inflater.inflate(R.layout.djm_x2_jbs_dialog_start_tip, null);

            confirmButton = (TextView) layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            // This call replaces the MATCH_PARENT content added above with the same layout.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
