/*
 * Builds a themed dialog from its own layout and exposes a cancel image and a device-id label.
 * Builder holds the activity; build() inflates, captures both views into public fields and sets
 * the view as content before returning the dialog.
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

public class JudgeTipsDialog02 extends Dialog {



    public JudgeTipsDialog02(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private Activity activity;

        /**
         * Set only by build(), each call replacing them; nothing here reacts to a tap, so the
         * caller attaches listeners afterwards.
         */
        public ImageView cancelButton;
        public TextView  deviceIdView;


        public Builder(Activity activity){
            this.activity = activity;
        }

        public JudgeTipsDialog02 build(){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final JudgeTipsDialog02 dialog = new JudgeTipsDialog02(activity, R.style.djm_xdy_settingDialog);
            // A null root means the layout's root size attributes are ignored, hence the
            // wrap-content params below.
            View view = inflater.inflate(R.layout.djm_dialog_judge_tips_02, null);
            cancelButton = (ImageView) view.findViewById(R.id.iv_dialog_judge_tips_02_cancel);//取消按钮
            deviceIdView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_02_device_id);
            dialog.addContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Swaps the window content for the same view, which stays the dialog's only child.
            dialog.setContentView(view);
            return dialog;
        }
    }

}
