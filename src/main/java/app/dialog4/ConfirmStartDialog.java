/*
 * Shows a confirmation dialog before a theory test, and does nothing when the question list is
 * null or empty. Cancel only closes the dialog. Confirm starts NewTheoryTestActivity with the list
 * under the "datas" extra and then closes the dialog.
 */
package app.dialog4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.test.NewTheoryTestActivity;
import com.dj.djmshare.ui.test.bean.TestQuestionData;

import java.util.ArrayList;

public class ConfirmStartDialog {
    public static void showStartDialog(final Activity activity, final ArrayList<TestQuestionData> datas){
        if(datas == null || datas.size() < 1) {
            return;
        }

        // Each call builds a fresh dialog that is referenced only by the two click listeners,
        // which close it with cancel().
        final Dialog dialog = new Dialog(activity, R.style.transparentDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.djm_dialog_test_score_standard, null);
        view.findViewById(R.id.djm_test_dialog_standard_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.djm_test_dialog_standard_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NewTheoryTestActivity.class);
                intent.putExtra("datas", datas);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
