/*
 * Shows a full-screen dialog holding one wheel whose items come from LookupData.timePeriods.
 * Tapping OK sends the selected label and the entry at the same index of LookupData.numbers to the
 * static listener, then dismisses the dialog. The listener, wheel and adapter are static fields,
 * so each call to showTimePicker replaces the previous ones.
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
import android.widget.TextView;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.view.widget.WheelView;

import app.offsets.LookupData;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-wheel picker over LookupData.timePeriods. Its state is static, so one instance is shown
 * at a time.
 */
public class TimePickerDialog {

    /**
     * Held statically, so the listener set last serves every later dialog until it is replaced.
     */
    static TimePickerDialog.OnTimeSetListener listener;
    /**
     * Reassigned on each show. The OK handler reads this field rather than a local, so it sees the
     * most recently inflated wheel.
     */
    static WheelView timeWheel;
    private static TextView okButton;
    private static List<String> items = new ArrayList<>();
    private static TimeAdapter adapter;


    private static void initItems() {
        for (int i = 0; i < 10; i++) {
            items.add("item+--" + i);
        }
    }
    public interface OnTimeSetListener {
        void onTimeSet(String time, int num);
    }


    public static void showTimePicker(Activity context) {
        final Dialog dialog = new Dialog(context, R.style.transparentDialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.djm_dialog_dzzjy_time_select, null);
        timeWheel = (WheelView) mView.findViewById(R.id.time);

        okButton = (TextView) mView.findViewById(R.id.tv_djm_dzzjy_dialog_birthday_time_choice_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(timeWheel.getCurrentItem()+"-------------------"+timeWheel.getCurrentItem());
                // The same wheel index selects both the label and its number, so
                // LookupData.numbers must have at least as many entries as timePeriods. The
                // listener must be set through setOnSetDateListener before OK is tapped.
                listener.onTimeSet(LookupData.timePeriods[timeWheel.getCurrentItem()],LookupData.numbers[timeWheel.getCurrentItem()]);
                dialog.dismiss();
            }
        });
        initItems();
        // A new adapter is created for each show. It reads LookupData.timePeriods whenever the
        // wheel asks for text or a count.
        adapter = new TimeAdapter();
        timeWheel.setAdapter(adapter);
        Window window = dialog.getWindow();
        // Lollipop and later can make the status bar transparent directly. Older releases only get
        // the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 设置状态栏透明，从4.4开始支持
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The panel type, the fullscreen flag and the MATCH_PARENT layout together let the
        // transparent dialog cover the whole screen, status bar included.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(mView);

        // Writes the window's current attributes back to it, so the flags and layout set above are
        // applied after the content view is in place.
        window.setAttributes(window.getAttributes());

        dialog.show();

    }

    /**
     * Replaces the single static listener that every later OK tap in any TimePickerDialog calls.
     */
    public static void setOnSetDateListener(TimePickerDialog.OnTimeSetListener listeners) {
        listener = listeners;
    }

    /**
     * Item text and count come straight from LookupData.timePeriods, which bounds the indices the
     * wheel can return to OK.
     */
    private static class TimeAdapter extends WheelView.WheelAdapter {
        @Override
        protected String getItemText(int current) {
            return LookupData.timePeriods[current];
        }

        @Override
        protected int getItemCount() {
            return LookupData.timePeriods.length;
        }
    }
}
