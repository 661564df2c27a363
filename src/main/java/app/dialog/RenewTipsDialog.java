/*
 * Builds a themed dialog from an inflated layout and hands its message text and two buttons to the
 * caller through the builder's public fields. The caller must run create() first, then set the
 * text and attach click handlers before showing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;

public class RenewTipsDialog extends Dialog {

    public RenewTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Activity activity;

        /**
         * These are null until create() runs. Each create() call rebinds them to the views of the
         * dialog it just built.
         */
        public TextView contentText;
        public Button renewalButton, cancelButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public RenewTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final RenewTipsDialog dialog = new RenewTipsDialog(activity,
                    R.style.djm_xdy_settingDialog);
            // Inflated without a parent, so the root's own size attributes are dropped; the
            // WRAP_CONTENT params passed below supply them instead.
            View layout = inflater.inflate(R.layout.djm_dialog_renew_tips, null);

            contentText = (TextView) layout.findViewById(R.id.djm_dialog_renew_tips_tv_content);
            cancelButton = (Button) layout.findViewById(R.id.djm_btn_dialog_renew_tips_cancel);
            renewalButton = (Button) layout.findViewById(R.id.djm_btn_dialog_renew_tips_renewal);

            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
