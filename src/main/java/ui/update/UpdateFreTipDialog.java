/*
 * Dialog built from the djm_dialog_update_fre_tip layout on the transparentDialog theme.
 * Builder.build inflates the layout and stores its password field and two buttons in public
 * fields, so the caller can read input and attach listeners after building. It wires only the
 * cancel button, to dismiss.
 */
package ui.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.dj.djmshare.R;

public class UpdateFreTipDialog extends Dialog {

    public UpdateFreTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Activity activity;
        /**
         * Null until build runs; each build call overwrites these with the views of the newest
         * dialog.
         */
        public EditText passwordEdit;
        public Button connectButton, cancelButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public UpdateFreTipDialog build() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpdateFreTipDialog dialog = new UpdateFreTipDialog(activity, R.style.transparentDialog);
            View layout = inflater.inflate(R.layout.djm_dialog_update_fre_tip, null);

            // 获取视图
            passwordEdit = layout.findViewById(R.id.djm_ls01_et_fre_ps);
            connectButton = layout.findViewById(R.id.djm_btn_dialog_exit_tip_connect);
            cancelButton = layout.findViewById(R.id.djm_btn_dialog_exit_tip_cancel);
            // 取消
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);

            return dialog;
        }
    }
}
