/*
 * Builds a themed dialog from a fixed layout and exposes its cancel image and device-id text. The
 * static Builder keeps the activity; build() inflates the layout, stores both views in public
 * fields, then installs the view as the dialog's content.
 */
package app.dialog.judge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmshare.R;

public class JudgeTipsDialog01 extends Dialog {



    public JudgeTipsDialog01(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private Activity activity;

        /**
         * Null until build() runs and overwritten by each later call; build() wires no click
         * handler, so callers add listeners and text after building.
         */
        public ImageView cancelButton;
        public TextView deviceIdView;


        public Builder(Activity activity){
            this.activity = activity;
        }

        public JudgeTipsDialog01 build(){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final JudgeTipsDialog01 dialog = new JudgeTipsDialog01(activity, R.style.djm_xdy_settingDialog);
            // Inflated with no parent, so the layout root's size attributes are dropped; explicit
            // wrap-content params follow.
            View view = inflater.inflate(R.layout.djm_dialog_judge_tips_01, null);
            cancelButton = (ImageView) view.findViewById(R.id.iv_dialog_judge_tips_01_cancel);//取消按钮
            deviceIdView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_01_device_id);
            dialog.addContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Replaces the window content with the view just added, leaving it as the sole
            // content.
            dialog.setContentView(view);
            return dialog;
        }
    }

}
