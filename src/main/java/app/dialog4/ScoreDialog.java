/*
 * Shows a full-screen, non-cancelable result dialog for a test score, with a closing phrase chosen
 * by score band. Its single button closes the dialog and also finishes the calling activity, so
 * leaving the result ends that activity too.
 */
package app.dialog4;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dj.djmshare.R;

public class ScoreDialog {
    public static void showScoreDialog(final Activity activity, int total){
        final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
        View convertView = LayoutInflater.from(activity).inflate(R.layout.djm_dialog_test_score_grade, null);

        TextView tv_total = (TextView) convertView.findViewById(R.id.djm_test_dialog_grade_tv_score);

        // Scores of 90 and above get the excellent ending and 80 to 89 the plain ending. Anything
        // below 80, negatives included, gets the fail ending; for example 85 gives the plain one.
        if(total>=80&&total<90){
            tv_total.setText(activity.getString(R.string.This_operation_score_is)+total+activity.getString(R.string.This_operation_score_is_end));
        }else if(total>=90){
            tv_total.setText(activity.getString(R.string.This_operation_score_is)+total+activity.getString(R.string.This_operation_score_is_end_excellent));
        }else{
            tv_total.setText(activity.getString(R.string.This_operation_score_is)+total+activity.getString(R.string.This_operation_score_is_end_Fail));
        }

        convertView.findViewById(R.id.djm_test_dialog_grade_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                activity.finish();
            }
        });

        // Window setup runs before setContentView and show. On Lollipop and later it lays content
        // under a transparent status bar, and on older versions it requests a translucent one. In
        // every case it hides the status bar and stretches the window to the full screen.
        Window win = dialog.getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.TRANSPARENT);
        }else{
            //状态栏半透明
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        win.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // With cancel disabled, back presses and outside touches do nothing, so the continue
        // button is the only way out.
        dialog.setCancelable(false);

        dialog.setContentView(convertView);
        dialog.show();
    }
}
