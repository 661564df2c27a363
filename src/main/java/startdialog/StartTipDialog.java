/*
 * Builds a full-screen tip dialog from a layout whose confirm button dismisses it. Builder.create
 * returns the dialog without showing it, so the caller has to call show().
 */
package startdialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dj.djmshare.R;

public class StartTipDialog extends Dialog{

    public StartTipDialog(Context context, int theme) {
        super(context,theme);
    }

    public static class Builder {
        public Context context;
        public Button confirmButton;

        public Builder(Context context) {
            this.context = context;
        }

        public StartTipDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final StartTipDialog dialog = new StartTipDialog(context, R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_jbs_dialog_start_tip, null);
            // Each create call rebinds this field to the newest dialog's button.
            confirmButton = (Button) layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            // setContentView replaces the content added just above, which leaves this layout as
            // the dialog's content view.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
