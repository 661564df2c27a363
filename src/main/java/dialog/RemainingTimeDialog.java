/*
 * Builds a transparent-themed dialog that tells the user about remaining time. The builder
 * inflates the layout and makes the cancel button dismiss the dialog. It exposes the confirm
 * button, cancel button and content TextView as public fields, so the caller can set the message
 * text and the confirm action after build().
 */
package dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dj.djmshare.R;

public class RemainingTimeDialog extends Dialog {

    public RemainingTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class RemainingTimeDialogBuilder {
        public Context context;
        /**
         * These views are null before build(); read them only after it returns, because each call
         * rebinds them to a fresh layout.
         */
        public Button confirmButton,cancelButton;
        public TextView contentText;
        public RemainingTimeDialogBuilder(Context context) {
            this.context = context;
        }

        public RemainingTimeDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RemainingTimeDialog dialog = new RemainingTimeDialog(context ,
                    R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_dialog_s520_remaining_time_left_tip, null);
            confirmButton = (Button) layout
                    .findViewById(R.id.djm_btn_dialog_start_tip_confirm);
            cancelButton = (Button) layout
                    .findViewById(R.id.djm_btn_dialog_exit_tip_cancel);
            // This is exposed so the caller can put in the actual remaining-time message; the
            // builder itself leaves the layout's text unchanged.
            contentText = (TextView) layout
                    .findViewById(R.id.djm_s520_main_remaining_tips_content_text);
            // The cancel button always dismisses the dialog; the confirm behaviour is left to the
            // caller.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
