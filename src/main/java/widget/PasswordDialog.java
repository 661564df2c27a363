/*
 * Builds a themed dialog around an inflated password layout. The Builder keeps references to the
 * input and button it found, so the caller can read the input and attach a listener.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dj.djmshare.R;

/**
 * Password prompt: an input and a confirm button. The caller checks the input in its own confirm
 * listener and dismisses the dialog itself.
 */
public class PasswordDialog extends Dialog {

    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;

        /**
         * Both fields are set only by create, so they are null before it runs, and after another
         * create they point at the newest dialog's views.
         */
        public EditText passwordEdit;
        public Button confirmButton;

        public Builder(Context context) {
            this.context = context;
        }

        public PasswordDialog create() {
            PasswordDialog dialog = new PasswordDialog(context, R.style.djm_xdy_settingDialog);
            // Inflated with no parent; setContentView then attaches the view to the dialog's
            // window.
            View view = LayoutInflater.from(context).inflate(R.layout.djm_dialog_password, null);
            passwordEdit = (EditText) view.findViewById(R.id.djm_dialog_password_et);
            confirmButton = (Button) view.findViewById(R.id.djm_dialog_password_btn_confirm);
            dialog.setContentView(view);
            return dialog;
        }
    }
}
