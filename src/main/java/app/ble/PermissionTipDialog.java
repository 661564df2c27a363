/*
 * Builds a permission tip dialog. The builder inflates the layout, puts it in a transparent-style
 * dialog and keeps its title, content and button views in public fields. Callers set texts and
 * click handlers through those fields after create(), and before that the fields are null.
 */
package app.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.djmshare.R;

/**
 * Describe: 权限提示弹框
 */
public class PermissionTipDialog extends Dialog {


    public PermissionTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each create() call makes a new dialog and rebinds the fields to that dialog's views.
     */
    public static class PermissionTipDialogBuilder {
        private Activity activity;
        public TextView titleView;
        public TextView contentView;
        public Button connectButton;

        public PermissionTipDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public PermissionTipDialog create() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PermissionTipDialog dailog = new PermissionTipDialog(activity, R.style.transparentDialog);
            View view = inflater.inflate(R.layout.djm_dialog_permission_tip, null);
            connectButton = (Button) view.findViewById(R.id.djm_btn_dialog_permission_tip_connect);
            titleView = view.findViewById(R.id.djm_btn_dialog_permission_tv_title);
            contentView = view.findViewById(R.id.djm_btn_dialog_permission_tv_content);
            dailog.addContentView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Window.setContentView replaces the content added just above, so the dialog ends up
            // holding this one view.
            dailog.setContentView(view);
            return dailog;
        }
    }

}
