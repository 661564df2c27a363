/*
 * Shows a full-screen dialog of five radio buttons for choosing a wave form and reports the choice
 * as a number from 0 to 4. currentId picks which button starts checked: 0 to 3 select the four
 * combinations and 4 selects the single form. Only that button also gets a click listener that
 * cancels the dialog. Choosing any other button fires the group's change listener, which maps the
 * button back to its number, passes it with defaultId to the caller's listener and dismisses the
 * dialog.
 */
package app.acupoint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.dj.djmshare.R;

public class WaveFormDialog {
    /**
     * defaultId is not read here; it is handed back unchanged as the first argument of onSelected.
     * A currentId outside 0 to 4 leaves every button unchecked, and none is wired to cancel.
     */
    public static void showWaveFormDialog(Activity context, final OnWaveFormSelectedListener listener, int defaultId, int currentId) {
            final Dialog dialog = new Dialog(context, R.style.transparentDialog);
            View mView = LayoutInflater.from(context).inflate(R.layout.djm_dialog_dzjjy_wave_form, null);
            // Tapping the already checked button does not change the group's selection, so the
            // change listener would not fire; this click listener closes the dialog instead.
            View.OnClickListener cannelOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            };
            RadioGroup waveForm = (RadioGroup) mView.findViewById(R.id.djm_dzjjy_phy_wave_form_gp);
            switch (currentId){
                case 0:
                    waveForm.check(R.id.djm_dzjjy_phy_wave_form_rb_combination_1);
                    mView.findViewById(R.id.djm_dzjjy_phy_wave_form_rb_combination_1).setOnClickListener(cannelOnClickListener);
                    break;
                case 1:
                    waveForm.check(R.id.djm_dzjjy_phy_wave_form_rb_combination_2);
                    mView.findViewById(R.id.djm_dzjjy_phy_wave_form_rb_combination_2).setOnClickListener(cannelOnClickListener);
                    break;
                case 2:
                    waveForm.check(R.id.djm_dzjjy_phy_wave_form_rb_combination_3);
                    mView.findViewById(R.id.djm_dzjjy_phy_wave_form_rb_combination_3).setOnClickListener(cannelOnClickListener);
                    break;
                case 3:
                    waveForm.check(R.id.djm_dzjjy_phy_wave_form_rb_combination_4);
                    mView.findViewById(R.id.djm_dzjjy_phy_wave_form_rb_combination_4).setOnClickListener(cannelOnClickListener);
                    break;
                case 4:
                    waveForm.check(R.id.djm_dzjjy_phy_wave_form_rb_single);
                    mView.findViewById(R.id.djm_dzjjy_phy_wave_form_rb_single).setOnClickListener(cannelOnClickListener);
                    break;
            }


            // Registered after the initial check, so checking the starting button neither reports
            // a selection nor closes the dialog.
            waveForm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (listener != null) {
                        // Maps back with the same numbers used for currentId, e.g. the third
                        // combination reports 2.
                        switch (group.getCheckedRadioButtonId()){
                            case R.id.djm_dzjjy_phy_wave_form_rb_single:
                                listener.onSelected(defaultId, 4);
                                break;
                            case R.id.djm_dzjjy_phy_wave_form_rb_combination_1:
                                listener.onSelected(defaultId, 0);
                                break;
                            case R.id.djm_dzjjy_phy_wave_form_rb_combination_2:
                                listener.onSelected(defaultId, 1);
                                break;
                            case R.id.djm_dzjjy_phy_wave_form_rb_combination_3:
                                listener.onSelected(defaultId, 2);
                                break;
                            case R.id.djm_dzjjy_phy_wave_form_rb_combination_4:
                                listener.onSelected(defaultId, 3);
                                break;
                        }
                    }
                    // Dismisses after every change, even when no listener was given.
                    dialog.dismiss();
                }
            });
            // The same window setup as the date picker: a transparent status bar from Lollipop on,
            // and a translucent one before.
            Window window = dialog.getWindow();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色为透明
                window.setStatusBarColor(Color.TRANSPARENT);
            }else {
                // 设置状态栏透明，从4.4开始支持
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setContentView(mView);
            dialog.show();
    }


    /**
     * item carries the caller's defaultId; waveForm is 0 to 3 for combinations one to four and 4
     * for the single form.
     */
    public interface OnWaveFormSelectedListener{
        void onSelected(int item, int waveForm);
    }

}
