/*
 * Keeps one tips dialog for the theory test in a static field, so dismiss() can close it from
 * elsewhere. Continue closes the dialog. Quit closes it and calls submitExam(false) on the test
 * activity.
 */
package app.dialog4;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.test.NewTheoryTestActivity;

public class TipsDialog {
    private static Dialog tipsDialog;
    public static void dismiss(){
        if(tipsDialog!=null){
            tipsDialog.cancel();
            tipsDialog = null;
        }
    }

    public static void show(final NewTheoryTestActivity activity){
        // A new show() overwrites the field without closing any dialog already held there.
        tipsDialog = new Dialog(activity, R.style.transparentDialog);

        View view = LayoutInflater.from(activity).inflate(R.layout.djm_dialog_test_score_tips, null);
        view.findViewById(R.id.djm_test_dialog_tips_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.cancel();
            }
        });

        view.findViewById(R.id.djm_test_dialog_tips_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.cancel();
                activity.submitExam(false);
            }
        });
        tipsDialog.setContentView(view);
        tipsDialog.show();
    }
}
