/*
 * Builds a full-screen dialog from the handle-error tip layout, using the transparent theme, with
 * a single confirm button.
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

public class HandleErrorDialog extends Dialog {

    public HandleErrorDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * create sets no click handler, so the caller attaches one to confirmButton after create
     * returns. The field is null until create runs.
     */
    public static class HandleErrorBuilder {
        public Context context;
        public Button confirmButton;

        public HandleErrorBuilder(Context context) {
            this.context = context;
        }

        public HandleErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final HandleErrorDialog dialog = new HandleErrorDialog(context, R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_s520_dialog_handle_error_tip, null);
            confirmButton = (Button) layout.findViewById(R.id.djm_btn_dialog_start_tip_confirm);

            // setContentView right after this replaces whatever content was added, which leaves
            // layout as the dialog's content.
            dialog.addContentView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
