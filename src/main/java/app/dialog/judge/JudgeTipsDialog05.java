/*
 * Builds a themed dialog with a cancel image and a confirm label. Builder stores the activity;
 * build() inflates the layout, keeps both views in public fields and sets the view as dialog
 * content, leaving all click handling to the caller.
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

public class JudgeTipsDialog05 extends Dialog {



    public JudgeTipsDialog05(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private Activity activity;

        /**
         * Both fields are assigned in build() and overwritten by each call.
         */
        public ImageView cancelButton ;
        /**
         * No action is bound to confirm here; the caller sets a listener after build().
         */
        public TextView confirmView;


        public Builder(Activity activity){
            this.activity = activity;
        }

        public JudgeTipsDialog05 build(){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final JudgeTipsDialog05 dialog = new JudgeTipsDialog05(activity, R.style.djm_xdy_settingDialog);
            // No parent is given, so the layout root's own size is dropped; wrap-content params
            // follow.
            View view = inflater.inflate(R.layout.djm_dialog_judge_tips_05, null);
            cancelButton = (ImageView) view.findViewById(R.id.iv_dialog_judge_tips_05_cancel);
            confirmView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_05_confirm);
            dialog.addContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Leaves this view as the dialog's only content.
            dialog.setContentView(view);
            return dialog;
        }
    }

}
