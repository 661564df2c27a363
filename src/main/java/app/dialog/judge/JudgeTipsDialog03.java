/*
 * Builds a themed dialog with a cancel image and four text fields: confirm, service, number and
 * name. Builder keeps the activity; build() inflates the layout, stores each view in a public
 * field for the caller to fill or wire, then sets the view as the dialog content.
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

public class JudgeTipsDialog03 extends Dialog {



    public JudgeTipsDialog03(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private Activity activity;

        /**
         * Filled by build() and overwritten on every call; no listeners are set here.
         */
        public ImageView cancelButton ;
        /**
         * All four are null before build(); callers set their text and click handlers only after
         * building.
         */
        public TextView confirmView, serviceView, numberView, nameView;


        public Builder(Activity activity){
            this.activity = activity;
        }

        public JudgeTipsDialog03 build(){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final JudgeTipsDialog03 dialog = new JudgeTipsDialog03(activity, R.style.djm_xdy_settingDialog);
            // No parent is passed, so the root's layout size is ignored and explicit params are
            // given below.
            View view = inflater.inflate(R.layout.djm_dialog_judge_tips_03, null);
            cancelButton = (ImageView) view.findViewById(R.id.iv_dialog_judge_tips_03_cancel);
            numberView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_03_number);
            nameView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_03_name);
            confirmView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_03_confirm);
            serviceView = (TextView) view.findViewById(R.id.tv_dialog_judge_tips_03_service);
            dialog.addContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Leaves the inflated view as the window's only content.
            dialog.setContentView(view);
            return dialog;
        }
    }

}
