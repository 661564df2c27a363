/*
 * Builds a themed dialog whose only exposed control is a cancel image. Builder stores the
 * activity; build() inflates the layout, keeps the cancel view in a public field and makes the
 * view the dialog content.
 */
package app.dialog.judge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dj.djmshare.R;

public class JudgeTipsDialog04 extends Dialog {



    public JudgeTipsDialog04(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private Activity activity;

        /**
         * Null until build(); the dialog gets no handler here, so the caller must attach one to
         * let the user close it from this image.
         */
        public ImageView cancelButton;


        public Builder(Activity activity){
            this.activity = activity;
        }

        public JudgeTipsDialog04 build(){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final JudgeTipsDialog04 dialog = new JudgeTipsDialog04(activity, R.style.djm_xdy_settingDialog);
            // Inflated without a parent, so the root's size attributes are not applied.
            View view = inflater.inflate(R.layout.djm_dialog_judge_tips_04, null);
            cancelButton = (ImageView) view.findViewById(R.id.iv_dialog_judge_tips_04_cancel);
            dialog.addContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Replaces the content with the same view added just above.
            dialog.setContentView(view);
            return dialog;
        }
    }

}
