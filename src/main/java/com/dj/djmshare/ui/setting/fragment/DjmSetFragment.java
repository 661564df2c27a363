/*
 * Shows the settings screen for the instrument whose model code is stored in PrefsHelper. It
 * displays that model's picture, the employee details and the renewal status, and opens the
 * Bluetooth, about, renew, mode and reset screens. It also offers a K11 temperature picker and
 * start and step waiting-time pickers. initData looks up the views and picks one of two palettes,
 * initViews wires the click handlers, lazyLoad fills the wheel items, and onResume loads
 * deviceCode, which the later clicks branch on. Renewal data goes from the server query in
 * loadDeviceValidTime into PrefsHelper keys, and refreshRenewRemaining turns those keys into the
 * label. Picked values are saved to PrefsHelper, and other fragments are told through their
 * handlers.
 */
package com.dj.djmshare.ui.setting.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.pickerview.WheelView.WheelPicker;
import com.dj.djmshare.ui.cbxdy.activity.DjmCbxdyResetCountActivity;
import com.dj.djmshare.ui.jbs.activity.DjmJbsModeChooseActivity;
import com.dj.djmshare.ui.x2jbs.activity.DjmX2JbsModeChooseActivity;
import com.dj.djmshare.ui.rmj.fragment.DjmRmjPhyFragment;
import com.dj.djmshare.ui.rmj.widget.TemperatureDialog;
import com.dj.djmshare.ui.s520.fragment.DjmPhyFragment_s520;
import com.dj.djmshare.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.activity.DjmRenewActivity;
import com.dj.djmshare.ui.setting.bean.DeviceValidtimeData;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 当前类注释:设置
 */

public class DjmSetFragment extends BaseDjmFragment {
    /**
     * Public static reference set in initData, so other classes can reach this fragment and post
     * to its handler. Nothing shown here clears it, so it points at the last fragment that ran
     * initData.
     */
    public static DjmSetFragment instance;
    private ImageView deviceImage;
    /**
     * renewRemainingText holds the remaining renewal time and count built by
     * refreshRenewRemaining; handler message 524290 blanks it.
     */
    private TextView employeeName, occupationText, employeeInfoText, renewRemainingText;
    /**
     * Setting rows. modeLayout, resetLayout, temperatureLayout and the two waiting rows are made
     * visible in onResume only for particular model codes.
     */
    private RelativeLayout bluetoothLayout, aboutLayout, renewLayout, modeLayout, resetLayout, temperatureLayout, exitLayout,
            startWaitingLayout, stepWaitingLayout, backgroundLayout, topBgLayout, infoBgLayout;
    /**
     * Value labels. The temperature label ends in ℃ and the two waiting labels end in s.
     */
    private TextView temperatureText, startWaitingTime, stepWaitingTime, aboutText, renewText;
    /**
     * Views of the waiting-time popup. They are re-bound each time showWaitingPopup inflates a
     * fresh layout, so they refer to the latest popup only.
     */
    private TextView popTitle, popConfirm, popCancel;
    /**
     * The popup currently shown, or null. showWaitingPopup dismisses any open one before making a
     * new one, and confirm and cancel set it back to null after dismissing.
     */
    private PopupWindow popupWindow = null;
    private ConstraintLayout popLayout;
    private WheelPicker wheelPicker;
    private ImageView aboutIcon, renewIcon;
    /**
     * Wheel items "1" through "20", appended in lazyLoad. Wheel index i therefore shows the value
     * i + 1, which showWaitingPopup relies on when it converts both ways.
     */
    List<String> pickerItems = new ArrayList<String>();
    private LinearLayout bluetoothAboutLayout;
    /**
     * Model code copied from the device_code key in onResume and empty until then. The mode,
     * start-waiting and step-waiting clicks and the popup's confirm handler all branch on it, so
     * they use the value from the latest resume.
     */
    private String deviceCode = "";
    /**
     * Bound to the main looper, so the server query and the label clearing run on the UI thread
     * whichever thread sends the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Message 524289 re-queries the validity from the server and 524290 blanks the
            // remaining label; any other value is ignored.
            int what = message.what;
            if (what == 524289) {
                //重新获取设备有效期
                try {
                    // A failure while starting the request is caught and printed, so it does not
                    // propagate out of the handler.
                    loadDeviceValidTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 524290) {
                //清空剩余信息
                renewRemainingText.setText("");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // The layout whose root initData searches with findViewById.
        return R.layout.djm_fragment_setting;
    }

    @Override
    public void initViews() {
        super.initViews();
        // These listeners use the layout fields that initData looks up, so initData must already
        // have run or these calls hit null fields.
        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DjmBluetoothActivity.class);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DjmAboutActivity.class);
                startActivity(intent);
            }
        });
        renewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renewal needs a bound instrument. An empty device_id shows the not-connected
                // toast and opens nothing.
                if (TextUtils.isEmpty(PrefsHelper.getString2("device_id"))) {
                    ToastUtils.showToast(getActivity(), getString(R.string.The_instrument_is_not_connected));
                } else {
                    String is_renew = PrefsHelper.getString2("is_renew");
                    // is_renew is the salestauts value cached by loadDeviceValidTime, and empty
                    // counts as 0. Only 1 opens the renew screen; for example "0" shows the toast
                    // saying no renewal is needed.
                    int renew = TextUtils.isEmpty(is_renew) ? 0 : Integer.parseInt(is_renew);
                    if (renew == 1) {
                        //续费
                        Intent intent = new Intent(getActivity(), DjmRenewActivity.class);
                        startActivity(intent);
                    } else {
                        //提示不需要续费
                        ToastUtils.showToast(getActivity(), getString(R.string.the_equipment_is_in_full_equipment_do_not_need_to_renew));
                    }
                }
            }
        });
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the code DME5-3-003-A opens the X2 mode chooser. Every other code,
                // including K4 (whose mode row onResume also shows), opens the standard chooser.
                Intent intent = new Intent(getActivity(), "DME5-3-003-A".equals(deviceCode) ? DjmX2JbsModeChooseActivity.class : DjmJbsModeChooseActivity.class);
                startActivity(intent);
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reset screen without checking the model; onResume makes this row
                // visible only for K8.
                Intent intent = new Intent(getActivity(), DjmCbxdyResetCountActivity.class);
                startActivity(intent);
            }
        });
        temperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TemperatureDialog.TemperatureDialogBuilder builder = new TemperatureDialog.TemperatureDialogBuilder(getActivity());
                final TemperatureDialog dialog = builder.create();
                // The saved K11 temperature preselects the picker, and "37" is used when nothing
                // is stored yet, matching the 37℃ default in refreshTemperature.
                String save_temperature = PrefsHelper.getString2("k11_rmj_temperature_value");
                save_temperature = TextUtils.isEmpty(save_temperature) ? "37" : save_temperature;
                builder.temperaturePicker.setSelected(save_temperature);
                builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the builder's selected value and redraws this screen's label. It
                        // then posts message 393238 to DjmRmjPhyFragment's handler when that
                        // class's instance is set, and closes the dialog.
                        PrefsHelper.putString("k11_rmj_temperature_value", builder.selectedValue);
                        refreshTemperature();
                        if (DjmRmjPhyFragment.instance != null) {
                            DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393238);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit confirmation is handed to ExitTipDialog along with the host activity.
                ExitTipDialog.showExitTip(getActivity());
            }
        });
        startWaitingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "10" is only the fallback for models other than S520, S520_B, X04, D4 and T09.
                // For those five the stored value is passed even when empty, and showWaitingPopup
                // then starts at index 0, which shows "1".
                String start_waiting = "10";
                if ("S520".equals(deviceCode) || "S520_B".equals(deviceCode)) {
                    start_waiting = PrefsHelper.getString2("djm_start_waiting");
                } else if ("X04".equals(deviceCode)) {
                    start_waiting = PrefsHelper.getString2("djm_start_waiting_x04");
                } else if ("D4".equals(deviceCode)) {
                    start_waiting = PrefsHelper.getString2("djm_start_waiting_d4");
                } else if ("T09".equals(deviceCode)) {
                    start_waiting = PrefsHelper.getString2("djm_start_waiting_t09");
                }
                // Id 17 selects the start-waiting title and keys in showWaitingPopup; any other
                // id, here 18, means step waiting.
                showWaitingPopup(17, start_waiting);
            }
        });
        stepWaitingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lookup as the start row, using the step keys and a fallback of "5". S520
                // and S520_B share the unsuffixed key.
                String step_waiting = "5";
                if ("S520".equals(deviceCode) || "S520_B".equals(deviceCode)) {
                    step_waiting = PrefsHelper.getString2("djm_step_waiting");
                } else if ("X04".equals(deviceCode)) {
                    step_waiting = PrefsHelper.getString2("djm_step_waiting_x04");
                } else if ("D4".equals(deviceCode)) {
                    step_waiting = PrefsHelper.getString2("djm_step_waiting_d4");
                } else if ("T09".equals(deviceCode)) {
                    step_waiting = PrefsHelper.getString2("djm_step_waiting_t09");
                }
                showWaitingPopup(18, step_waiting);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Publishes this fragment through the static field each time data is initialised.
        instance = this;
        // Every view is found under the inflated root of djm_fragment_setting. These fields are
        // what initViews, onResume and the popup work on.
        deviceImage = (ImageView) getRootView().findViewById(R.id.djm_set_iv_device_image);
        employeeName = (TextView) getRootView().findViewById(R.id.djm_set_tv_employee_name);
        occupationText = (TextView) getRootView().findViewById(R.id.djm_set_tv_occupation);
        employeeInfoText = (TextView) getRootView().findViewById(R.id.djm_set_tv_employee_information);
        bluetoothLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_bluetooth);
        aboutLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_about);
        renewLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_renew);
        modeLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_mode);
        resetLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_reset);
        temperatureLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_temperature_value);
        exitLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_exit);
        temperatureText = (TextView) getRootView().findViewById(R.id.djm_set_tv_temperature_value);
        renewRemainingText = (TextView) getRootView().findViewById(R.id.djm_set_tv_renew_remaining);
        startWaitingLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_start_waiting);
        startWaitingTime = (TextView) getRootView().findViewById(R.id.djm_set_tv_start_waiting_time);
        stepWaitingLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_step_waiting);
        stepWaitingTime = (TextView) getRootView().findViewById(R.id.djm_set_tv_step_waiting_time);
        backgroundLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_fragment_set_bg);
        topBgLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_top_bg);
        infoBgLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_set_rl_info_bg);
        bluetoothAboutLayout = (LinearLayout) getRootView().findViewById(R.id.djm_set_ll_bluetooth_and_about);
        aboutIcon = (ImageView) getRootView().findViewById(R.id.djm_set_about_icon);
        aboutText = (TextView) getRootView().findViewById(R.id.djm_set_about_text);
        renewIcon = (ImageView) getRootView().findViewById(R.id.djm_set_renew_icon);
        renewText = (TextView) getRootView().findViewById(R.id.djm_set_renew_text);
        // DeviceConfig.isFeatureC chooses a light palette with the _pro drawables; otherwise a
        // dark palette with black and 161616 backgrounds and white text is used. Only colours and
        // images differ, not which rows exist.
        if (DeviceConfig.isFeatureC) {
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FFF5F5F5);
            topBgLayout.setBackgroundResource(R.drawable.djm_set_set_picture_pro);
            infoBgLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
            employeeName.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));
            bluetoothAboutLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
            renewLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
            aboutIcon.setImageResource(R.drawable.djm_set_ic_about_dis_pro);
            aboutText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            renewIcon.setImageResource(R.drawable.djm_set_ic_renew_dis_pro);
            renewText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            occupationText.setBackgroundResource(R.drawable.djm_set_label_position_dis_pro);
        } else {
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FF000000);
            topBgLayout.setBackgroundResource(R.drawable.djm_set_set_picture);
            infoBgLayout.setBackgroundResource(R.color.DJM_C_FF161616);
            employeeName.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            bluetoothAboutLayout.setBackgroundResource(R.color.DJM_C_FF161616);
            renewLayout.setBackgroundResource(R.color.DJM_C_FF161616);
            aboutIcon.setImageResource(R.drawable.djm_set_ic_about_dis);
            aboutText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            renewIcon.setImageResource(R.drawable.djm_set_ic_renew_dis);
            renewText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            occupationText.setBackgroundResource(R.drawable.djm_set_label_position_dis);
        }
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmSetFragment  ");
        // Fills the wheel data that showWaitingPopup needs. Each run appends "1" to "20" in order,
        // so after one run index 0 is "1" and index 19 is "20".
        for (int i = 1; i <= 20; i++) {
            pickerItems.add("" + i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a changed model code updates the picture, the visible rows
        // and the keys used by later clicks.
        deviceCode = PrefsHelper.getString2("device_code");
        // The stored waits are read under the same per-model keys that the popup saves to.
        String waitingKey = "X04".equals(deviceCode) ? "_x04" : "D4".equals(deviceCode) ? "_d4" : "T09".equals(deviceCode) ? "_t09" : "";
        // For example, X04 reads djm_start_waiting_x04 and djm_step_waiting_x04. S520 and every
        // code outside X04, D4 and T09 get an empty suffix and read djm_start_waiting and
        // djm_step_waiting.
        String start_waiting = PrefsHelper.getString2("djm_start_waiting" + waitingKey);
        String step_waiting = PrefsHelper.getString2("djm_step_waiting" + waitingKey);
        // Maps the model code to its picture; a code that matches none leaves the image unchanged.
        // The setVisibility calls in this chain only ever make rows visible, so a row's hidden
        // state comes from the layout.
        if ("K1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k1_set_instrument_p1);
        } else if ("K2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k2_set_instrument_p2);
        } else if ("K3".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        } else if ("K4".equals(deviceCode)) {
            modeLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_k4_set_instrument_p4);
        } else if ("K6".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k6_set_instrument_p6);
        } else if ("K8".equals(deviceCode)) {
            resetLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_k8_set_instrument_p8);
        } else if ("K9".equals(deviceCode) || "K9-B".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_k9);
        } else if ("Dr-02-B".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_dr02b);
        } else if ("K11".equals(deviceCode)) {
            temperatureLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_k11_set_instrument_p11);
            // Redrawn on each K11 resume, so the row shows the stored temperature.
            refreshTemperature();
        } else if ("K13".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k13_set_instrument_p13);
        } else if ("T1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k1_set_instrument_t1);
        } else if ("K16".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k16_set_instrument_p16);
        } else if ("K16-U".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k16u_set_instrument_p16u);
        } else if ("Z1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_z1_set_instrument_z1);
        } else if ("M2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_m2_set_instrument_m2);
        } else if ("K21".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k21_set_instrument_p21);
        } else if ("S520".equals(deviceCode) || "S520_B".equals(deviceCode)) {
            // These re-reads use the same keys that waitingKey produced above, so the labels match
            // what the popup saves.
            start_waiting = PrefsHelper.getString2("djm_start_waiting");
            step_waiting = PrefsHelper.getString2("djm_step_waiting");
            startWaitingLayout.setVisibility(View.VISIBLE);
            stepWaitingLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_s520_set_instrument_s520);
        } else if ("K23".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        } else if ("DHA02-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        } else if ("DKM1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_dkm1_set_instrument_dkm1);
        } else if ("D1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_d1_set_instrument_d1);
        } else if ("D1-A".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_d1_set_instrument_d1_a);
        } else if ("K66".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k66_set_instrument_k66);
        } else if ("W2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_w2_set_instrument_w2);
        } else if ("W5".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_w2_set_instrument_w2);
        } else if ("K2-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k201_set_instrument_k201);
        } else if ("DKM3".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_dkm3_set_instrument_dkm3);
        } else if ("L5".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_l5_set_instrument_l5);
        } else if ("DME5-3-003-A".equals(deviceCode)) {
            modeLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.set_dme53003a);
        } else if ("K1-Pro".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k1pro_set_instrument_pro);
        } else if ("DHL01-2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_dh01_2_set_instrument);
        } else if ("DHL01-3".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_dh01_3_set_instrument);
        } else if ("DHL03-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_dh03_1_set_instrument);
        } else if ("DWF08-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_dwf08_1_set_instrument);
        } else if ("HME1-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_jrzdy);
        } else if ("MR-Q1A".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_qxdt_set_instrument);
        } else if ("K3+".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_k3plus);
        } else if ("X01".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x01);
        } else if ("X02".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x02);
        } else if ("X02-M8".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x02m8);
        } else if ("X03".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x03);
        } else if ("X03-B".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x03b);
        } else if ("K3Pro".equals(deviceCode) || "K3Pro-B".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_k3pro);
        } else if ("X04".equals(deviceCode)) {
            start_waiting = PrefsHelper.getString2("djm_start_waiting_x04");
            step_waiting = PrefsHelper.getString2("djm_step_waiting_x04");
            startWaitingLayout.setVisibility(View.VISIBLE);
            stepWaitingLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.set_x04);
        } else if ("X04old".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_k3plus);
        } else if ("X05".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_k3plus);
        } else if ("X06".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x06);
        } else if ("X07".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x07);
        } else if ("X08".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x07);
        } else if ("X11".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_x07);
        } else if ("S521".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_s521);
        } else if ("D2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_d2);
        } else if ("D4".equals(deviceCode)) {
            start_waiting = PrefsHelper.getString2("djm_start_waiting_d4");
            step_waiting = PrefsHelper.getString2("djm_step_waiting_d4");
            startWaitingLayout.setVisibility(View.VISIBLE);
            stepWaitingLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.set_d4);
        } else if ("T09".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_t09);
        } else if ("MR5-1B".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_mr51b);
        } else if ("F1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_f1_set_instrument_f1);
        } else if ("MS-01".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_ms01_set_instrument_ms01);
        } else if ("H1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_h1_set_instrument_h1);
        } else if ("H4".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_h4_set_instrument_h4);
        } else if ("H5".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        } else if ("H6".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_h6_set_instrument_h6);
        } else if ("H11".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_qxdt_set_instrument);
        } else if ("H14".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_h14_set_instrument_h14);
        } else if ("A1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_a1);
        } else if ("A2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_a2);
        } else if ("DHG03-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_dhg031);
        } else if ("DHG04-1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.set_dhg041);
        } else if ("Y1".equals(PrefsHelper.getString2("device_code"))) {
            deviceImage.setImageResource(R.drawable.djm_y1_set_instrument_y1);
        } else if ("Y2".equals(PrefsHelper.getString2("device_code"))) {
            deviceImage.setImageResource(R.drawable.djm_y2_set_instrument_y2);
        } else if ("Y3".equals(PrefsHelper.getString2("device_code"))) {
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        } else if ("Y4".equals(PrefsHelper.getString2("device_code"))) {
            deviceImage.setImageResource(R.drawable.djm_y4_set_instrument_y4);
        } else if ("Y5".equals(PrefsHelper.getString2("device_code"))) {
            deviceImage.setImageResource(R.drawable.djm_y5_set_instrument_y5);
        }
        // Employee details are read from the keys djm_emp_name, djm_name, djm_professionname and
        // opid.
        String employee_name = PrefsHelper.getString2("djm_emp_name");
        String name = PrefsHelper.getString2("djm_name");
        String occupation = PrefsHelper.getString2("djm_professionname");
        String id = PrefsHelper.getString2("opid");
        //职位名称或编号转换为本地化文字，未识别的保持原样
        String occupationNew = occupation;
        // Matching ignores case and accepts either a Chinese title or a numeric code from "1" to
        // "8". For example, "3" and "店长" both give the store manager string. "管理层" has no numeric
        // alias, and "6" maps to the chain-management title.
        if (TextUtils.isEmpty(occupation)) {
            occupationNew = "";
        } else if ("操作师".equalsIgnoreCase(occupation) || "1".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_operator);
        } else if ("美容师".equalsIgnoreCase(occupation) || "2".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_therapist2);
        } else if ("店长".equalsIgnoreCase(occupation) || "3".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_store_manager);
        } else if ("顾问".equalsIgnoreCase(occupation) || "4".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_consultant);
        } else if ("财务".equalsIgnoreCase(occupation) || "5".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_finance);
        } else if ("管理层".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_management);
        } else if ("连锁管理层".equalsIgnoreCase(occupation) || "6".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_management6);
        } else if ("厂商".equalsIgnoreCase(occupation) || "7".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_management7);
        } else if ("经销商".equalsIgnoreCase(occupation) || "8".equalsIgnoreCase(occupation)) {
            occupationNew = getString(R.string.djm_professionname_management8);
        }
        employeeName.setText(employee_name);
        occupationText.setText(occupationNew);
        // Produces a line of the form "ID:<opid> | <djm_name>".
        employeeInfoText.setText("ID:" + id + " | " + name);
        // Empty stored waits fall back to 10s and 5s, the same defaults the click handlers use for
        // models without stored keys.
        if (TextUtils.isEmpty(start_waiting)) {
            startWaitingTime.setText("10s");
        } else {
            startWaitingTime.setText(start_waiting + "s");
        }
        if (TextUtils.isEmpty(step_waiting)) {
            stepWaitingTime.setText("5s");
        } else {
            stepWaitingTime.setText(step_waiting + "s");
        }
        // Draws the renewal status from cached preferences only; a fresh server query happens only
        // when the handler receives 524289.
        refreshRenewRemaining();
    }

    /**
     * Shows a full-screen dimmed popup with a cyclic five-row wheel of 1 to 20 seconds,
     * preselected from text. On confirm it stores the chosen value under the model's key and
     * updates the matching label. A showId of 17 means start waiting; any other value means step
     * waiting.
     */
    private void showWaitingPopup(final int showId, String text) {
        int startSelect = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                // Turns a stored seconds value into a wheel index: "10" becomes 9, whose item is
                // "10". Non-numeric text is caught here and leaves the index at 0.
                startSelect = Integer.parseInt(text) - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_set_waiting_pop_selector, null);
            // Dismisses a popup still open from an earlier tap, so only one is on screen and the
            // field points at the new one.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(rootView);
            // Semi-transparent background; because the popup fills the screen, this dims
            // everything behind the panel.
            Drawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(dw);
            popLayout = (ConstraintLayout) rootView.findViewById(R.id.djm_set_pop_cl);
            popTitle = (TextView) rootView.findViewById(R.id.djm_set_pop_tv_title);
            popConfirm = (TextView) rootView.findViewById(R.id.djm_set_pop_tv_confirm);
            popCancel = (TextView) rootView.findViewById(R.id.djm_set_pop_tv_cancel);
            wheelPicker = (WheelPicker) rootView.findViewById(R.id.djm_set_pop_scrollPickerView);
            if (showId == 17) {
                popTitle.setText(R.string.djm_start_waiting);
            } else {
                popTitle.setText(R.string.djm_step_waiting);
            }
            // pickerItems must already hold entries, so lazyLoad has to have run. The wheel shows
            // five rows and wraps from 20 back to 1.
            wheelPicker.setData(pickerItems);
            wheelPicker.setVisibleItemCount(5);
            wheelPicker.setIndicator(true);
            wheelPicker.setCyclic(true);
            wheelPicker.setSelectedItemPosition(startSelect);
            popConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts the index back to seconds: index 4 shows "5", so position becomes 5
                    // and "5" is saved.
                    int position = wheelPicker.getCurrentItemPosition();
                    position = position + 1;
                    // The keys mirror those read in onResume and the click handlers. A model
                    // outside S520, S520_B, X04, D4 and T09 stores nothing, yet the label still
                    // shows the picked value until onResume redraws it with the default.
                    if (showId == 17) {
                        if ("S520".equals(deviceCode) || "S520_B".equals(deviceCode)) {
                            PrefsHelper.putString("djm_start_waiting", position + "");
                        } else if ("X04".equals(deviceCode)) {
                            PrefsHelper.putString("djm_start_waiting_x04", position + "");
                        } else if ("D4".equals(deviceCode)) {
                            PrefsHelper.putString("djm_start_waiting_d4", position + "");
                        } else if ("T09".equals(deviceCode)) {
                            PrefsHelper.putString("djm_start_waiting_t09", position + "");
                        }
                        startWaitingTime.setText(position + "s");
                    } else {
                        if ("S520".equals(deviceCode) || "S520_B".equals(deviceCode)) {
                            PrefsHelper.putString("djm_step_waiting", position + "");
                        } else if ("X04".equals(deviceCode)) {
                            PrefsHelper.putString("djm_step_waiting_x04", position + "");
                        } else if ("D4".equals(deviceCode)) {
                            PrefsHelper.putString("djm_step_waiting_d4", position + "");
                        } else if ("T09".equals(deviceCode)) {
                            PrefsHelper.putString("djm_step_waiting_t09", position + "");
                        }
                        stepWaitingTime.setText(position + "s");
                    }
                    // After every confirm, message 2305 goes to the DjmPhyFragment_s520 and
                    // DjmPhyFragment_s520_ns handlers whose static references are set, whichever
                    // model was edited.
                    if (DjmPhyFragment_s520.instance != null) {
                        DjmPhyFragment_s520.instance.uiHandler.sendEmptyMessage(2305);
                    }
                    if (DjmPhyFragment_s520_ns.currentInstance != null) {
                        DjmPhyFragment_s520_ns.currentInstance.uiHandler.sendEmptyMessage(2305);
                    }
                    // Dismisses and clears the popup, so the next showWaitingPopup starts from a
                    // null field.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            popCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel saves nothing and leaves the labels as they were.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            //拦截面板上的点击
            popLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            //一定要设置了宽、高，才能显示
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            //这之前必须setHeight
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; in that case no popup is shown. Other
            // exceptions propagate to the click handler.
            e.printStackTrace();
        }
    }

    /**
     * Appends ℃ to the stored K11 value, so "40" shows "40℃"; when nothing is stored the label
     * shows 37℃.
     */
    private void refreshTemperature() {
        String temperature = PrefsHelper.getString2("k11_rmj_temperature_value");
        temperature = TextUtils.isEmpty(temperature) ? "37℃" : temperature + "℃";
        temperatureText.setText(temperature);
    }

    /**
     * Queries the server for the device's validity using device_id and caches the reply fields
     * under PrefsHelper keys. Both callbacks then call refreshRenewRemaining so the label follows
     * the cache. With no device_id it only blanks the label and sends no request.
     */
    private void loadDeviceValidTime() {
        String device_id = PrefsHelper.getString2("device_id");
        if (TextUtils.isEmpty(device_id)) {
            renewRemainingText.setText("");
            return;
        }
        // The device id is sent as the deviceCode parameter; the read, write and connect timeouts
        // are each 20000 ms.
        OkHttpUtils.get().url("https://api.vendor.example/Facility/getDeviceValidtime")
                .addParams("deviceCode", PrefsHelper.getString2("device_id"))
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "getDeviceValidtime-----onError------" + e);
                        try {
                            // Toasts only while the activity exists and is not finishing. The
                            // exception text is checked for TimeoutException to choose between the
                            // timed-out and server-error messages.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (e.toString().contains("TimeoutException")) {
                                    ToastUtils.showToast(getActivity(), getString(R.string.djm_renew_connection_timed_out));
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.djm_renew_server_exception));
                                }
                            }
                            // An error leaves the cached keys untouched, so the label is redrawn
                            // from the previous values.
                            refreshRenewRemaining();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "getDeviceValidtime-----onResponse------" + response);
                        try {
                            // The keys are written only when success is true and data is non-null.
                            // A parse failure or an unsuccessful reply keeps the previous cache,
                            // and the refresh below still runs.
                            DeviceValidtimeData data = new Gson().fromJson(response, DeviceValidtimeData.class);
                            if (data.isSuccess() && data.getData() != null) {
                                //有效时间
                                PrefsHelper.putString("renew_tiems", data.getData().getValid());
                                //是否续费
                                PrefsHelper.putString("is_renew", data.getData().getSalestauts());
                                //剩余可用数
                                PrefsHelper.putString("renew_count", data.getData().getResiduenum());
                                //门店名称
                                PrefsHelper.putString("device_shop_name", data.getData().getShopname());
                                //支付时间
                                PrefsHelper.putString("pay_time", data.getData().getPaytime());
                                //系统当前时间
                                PrefsHelper.putString("system_time", data.getData().getSystemtime());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits outside the try, so the label is redrawn even when parsing threw.
                        refreshRenewRemaining();
                    }
                });
    }

    /**
     * Builds the renewal label from four cached strings, each read as 0 when empty. When is_renew
     * is 1 it shows the remaining time and count; otherwise it shows the full-payment text, or
     * nothing when no device is bound.
     */
    private void refreshRenewRemaining() {
        String renew_tiems = PrefsHelper.getString2("renew_tiems");
        String is_renew = PrefsHelper.getString2("is_renew");
        String system_time = PrefsHelper.getString2("system_time");
        String renew_count = PrefsHelper.getString2("renew_count");
        long recovery_time = 0;
        if (!TextUtils.isEmpty(renew_tiems)) {
            recovery_time = Long.parseLong(renew_tiems);
        }
        int is_auto_renew = 0;
        if (!TextUtils.isEmpty(is_renew)) {
            is_auto_renew = Integer.parseInt(is_renew);
        }
        long system_time_long = 0;
        if (!TextUtils.isEmpty(system_time)) {
            system_time_long = Long.parseLong(system_time);
        }
        int remaining_count = 0;
        if (!TextUtils.isEmpty(renew_count)) {
            remaining_count = Integer.parseInt(renew_count);
        }
        // The gap between the valid-until time and the server's system time is in milliseconds.
        // Integer division by 86400000 turns it into whole days, so 45.9 days becomes 45. The
        // phone clock is not used.
        long remaining_time = recovery_time - system_time_long;
        remaining_time = remaining_time / (24 * 3600 * 1000);

        if (is_auto_renew == 1) {
            String days_str = "";
            if (remaining_time > 0) {
                // From 365 days up, only whole years are shown: 400 days gives 1 year and 800 days
                // gives 2. Zero or negative days leave the time part empty.
                if (remaining_time >= 365) {
                    long year = remaining_time / 365;
                    days_str = year + " " + getResources().getString(R.string.renew_unit_year);
                } else {
                    days_str = remaining_time + " " + getResources().getString(R.string.renew_unit_day);
                }
            }
            String count_str = "";
            // The count part appears only for a positive count, so a count of 0 adds nothing.
            if (remaining_count > 0) {
                count_str = remaining_count + " " + getString(R.string.count);
            }
            // The two parts are joined by a space whether or not they are empty. For 45 days and 3
            // uses the text reads "45 <day unit> 3 <count unit>"; with neither part it is a single
            // space.
            String show_str = days_str + " " + count_str;
            renewRemainingText.setText(show_str);
        } else {
            // For devices without renewal, an empty device_id gives blank text and a bound one
            // gives the full-payment string.
            if (TextUtils.isEmpty(PrefsHelper.getString2("device_id"))) {
                renewRemainingText.setText("");
            } else {
                renewRemainingText.setText(R.string.full_payment);
            }
        }
    }
}
