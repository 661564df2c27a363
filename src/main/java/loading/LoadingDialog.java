/*
 * Builder.build makes the dialog with the transparent theme and the load-progress layout; the
 * screen that holds it calls show and dismiss.
 */
package loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.dj.djmshare.R;

/**
 * A loading dialog the screen keeps and shows or dismisses itself (app.ble.LoadingDialog is the
 * app-wide static one); same look.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.transparentDialog);
            // No cancel behaviour is set here, so the theme and the Dialog defaults decide how the
            // back key and outside touches act.
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.djm_xdy_dialog_load_progress, null));
            return dialog;
        }
    }
}
