/*
 * Runs one treatment screen that controls a three-mode device over Bluetooth LE. The mode tabs,
 * level steppers and start button turn user actions into hex command strings. sendHexCommand
 * queues each string on one background thread, and writeBytes sends them one at a time with a
 * short pause between them. A one-second timer posts tick messages to the main-thread handler,
 * which counts down the paid session time and a separate maintenance countdown; Bluetooth, network
 * and verification callbacks also report to this handler through message codes. Incoming Bluetooth
 * bytes are put back together into header-prefixed packets for ResponseDispatcher. Session records
 * are built from stored preferences, uploaded once per verified purchase and saved locally while
 * the session runs. A server lookup sets the maintenance length, the tutorial page and whether
 * maintenance must happen before another session can start.
 */
package com.dj.djmshare.ui.t09.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.DeviceConfig;

import app.ui.tipdialog.ConfirmDialog;
import app.ui.tipdialog.ConfirmDialog2;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bean.GetDeviceLaunchInfoData02;
import com.dj.djmshare.bean.GetSaveDeviceLaunchInfoData;
import com.dj.djmshare.bean.MachineLaunchString;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwMultilineGroup;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;

import protocol.ResponseDispatcher;
import protocol.WorkCommands;

import app.upload.RecordUploader;

import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.NetworkUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * Fragment that owns the Bluetooth client, the session countdown and the maintenance popups for
 * this device. It implements RenewManager.OnVerifiedListener so a verified renewal can call
 * checkValidation, and TimeoutDialog.TimeoutConnectListener so the timeout dialog can ask for a
 * new scan.
 */
public class DjmPhyFragment_t09 extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    public BleClient bleClient;
    /**
     * Holds the tail of a packet that arrived without its end, stored without the leading "55AA"
     * header, until later notifications complete it; onResponse empties it once the joined text
     * has been dispatched.
     */
    String receiveBuffer = "";
    public String pendingValue = null;
    /**
     * Drives the one-second tick; startTimer creates it and onDestroy shuts it down and sets it to
     * null.
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * A single thread, so commands reach writeBytes in the order sendHexCommand queued them.
     * onDestroy relies on this order to close the client only after the final stop command has
     * been written.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private TextView exitTv, k3ModeTv, seyoModeTv, ledModeTv, orderTimeTv;
    /**
     * elapsedTime counts the seconds of the current session and is written into the record as its
     * time; workMode picks the layout in refreshModeViews: 0 for the seyo controls, 1 for the k3
     * controls, 2 for the led controls.
     */
    public int elapsedTime = 0, workMode = 0;
    private ImageButton startButton;
    private TextView testValue;
    private ImageView  waterImage;
    private RelativeLayout k3Cover, seyoCover, ledCover, k3Layout, seyoLayout, ledLayout;
    private RadioGroup k3ProjectGroup;
    private DjmCwwMultilineGroup flowGroup;
    private TextView flowValue, pressureValue, gearValue;
    private ImageView flowSubButton, flowAddButton, pressureSubButton, pressureAddButton, gearSubButton, gearAddButton;
    private RelativeLayout maintenanceLayout, maintenanceClick;
    private TextView maintenanceTv;
    /**
     * Static handle, set in initData and cleared in onDestroy. Both exit paths treat a non-null
     * instance together with remaining time as a reason to show the exit tip instead of finishing.
     */
    public static DjmPhyFragment_t09 instance;
    /**
     * Record of the current session. It is replaced with a fresh object on every verified purchase
     * (message 0x60012); stopRunning and saveRecordPeriodically update its cid and time.
     */
    public DjmOperationRecord record;
    /**
     * Set only when the consumable handle is "2". While set, sendK3ProjectCommand sends the extra
     * project command and refreshModeViews hides the project group. The session-end branch of the
     * tick clears it.
     */
    private boolean extraMode = false;
    /**
     * Stepper state with clamped ranges: flowLevel 1–5, pressureLevel 0–30 (shown as an offset
     * from 15), gearLevel 1–8. k3Project 1–2 and flowSelect 1–4 follow the radio groups.
     * remainingSeconds is the paid session time left.
     */
    public int flowLevel=1, pressureLevel=15, spareLevel=1, k3Project=1, flowSelect=1, gearLevel=1, remainingSeconds = 0;
    /**
     * running is true while a session counts down. testVisible is switched by the five-tap gesture
     * on the time label and gates the 0x60005 readout.
     */
    private boolean running = false, testVisible = false;
    public boolean maintaining = false;
    /**
     * Five static readings that message 0x60005 formats into the test readout, each followed by
     * "Kpa" except the last.
     */
    public static int seyoTestValue1, seyoTestValue2, seyoTestValue3, seyoTestValue4, seyoTestValue5;
    /**
     * clickCount counts taps on the time label within the reset window started by the first tap.
     */
    private int spareCounter= 0, clickCount = 0;

    /**
     * The three popups are non-null only while they are in use. The back handling in message
     * 0x60014 checks them in the order tutorial, in-progress, main, so the top-most one closes
     * first.
     */
    private PopupWindow maintenancePopup = null;
    private PopupWindow tutorialPopup = null;
    private PopupWindow ingPopup = null;
    private ConstraintLayout maintenancePopupRoot, tutorialPopupRoot, ingPopupRoot;
    private RelativeLayout enterLayout, startLayout;
    private TextView popupReturnTv, popupTitleTv, totalTimeTv;
    private TextView tutorialReturnTv;
    private WebView tutorialWebView;
    /**
     * Maintenance timing in seconds. The tick counts remainingMaintenance down from
     * maintenanceDuration and sends k3 project commands when it equals the full length and when it
     * equals the half length. fetchDeviceLaunchInfo replaces all three from the server.
     */
    public int maintenanceDuration = 600;
    public int halfMaintenanceDuration = 300;
    public int remainingMaintenance = 600;
    private TextView ingReturnTv;
    private TextView ingTimeTv, tipsTv, tips2Tv, overTv;
    private SeekBar progressBar;
    /**
     * Page loaded by the tutorial WebView. A non-empty link from the launch-info response replaces
     * it; an empty link restores this default.
     */
    public String tutorialUrl = "http://maintenance.example/?page=1";
    private ImageView startIcon, ingIcon;
    /**
     * Count from the launch-info response, placed between two string resources in the maintenance
     * countdown label (message 0x80008).
     */
    public String countText = "10";
    /**
     * cleanDone and lieFlag both come from the launch-info response. When both are true, the start
     * button refuses to begin a new purchase until maintenance has been done.
     */
    private boolean cleanDone = false;
    private boolean lieFlag = false;
    /**
     * Built on first use in showConfirmDialog and kept, so later requests show the same dialog
     * instead of stacking new ones.
     */
    private ConfirmDialog2.Builder confirmDialogBuilder = null;
    private ConfirmDialog2 confirmDialog = null;
    /**
     * Every message runs on the main looper, so the tick counters and all view changes happen on
     * the UI thread even when the timer, Bluetooth or network callbacks send the message.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // One-second tick from startTimer. The session countdown and the maintenance countdown
            // are checked separately, so both advance in the same tick when both flags are set.
            if (msg.what == 1110) {
                if (running) {
                    // Each tick with time left moves one second from remainingSeconds to
                    // elapsedTime. For example, 3 remaining and 10 elapsed becomes 2 and 11, and
                    // the label and the periodic save are then refreshed.
                    if (remainingSeconds > 0) {
                        elapsedTime++;
                        remainingSeconds--;
                        refreshRemainingTime();
                        saveRecordPeriodically();
                    } else {
                        stopRunning();
                        sendHexCommand(WorkCommands.stopWork);
                        // Reset only after stopRunning has written the elapsed seconds into the
                        // record; swapping these two lines would store a time of 0.
                        elapsedTime = 0;
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(requireContext(), record);
                        fetchDeviceLaunchInfo();
                        extraMode = false;
                        // The covers take taps through empty click listeners, so hiding all three
                        // makes every mode selectable again after a session.
                        k3Cover.setVisibility(View.GONE);
                        seyoCover.setVisibility(View.GONE);
                        ledCover.setVisibility(View.GONE);
                    }
                }

                if (maintaining) {
                    // The countdown has run out: the device is told to stop, and the in-progress
                    // popup switches to its finished look. The null checks are needed because
                    // these views exist only after showMaintenanceIngPopup has inflated them.
                    if (remainingMaintenance <= 0) {
                        maintaining = false;
                        sendHexCommand(WorkCommands.stopWork);
                        try {
                            if (ingIcon != null) {
                                ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                ingIcon.setVisibility(View.VISIBLE);
                            }
                            if (startIcon != null) {
                                startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                startIcon.setVisibility(View.GONE);
                            }
                            if (tipsTv != null) {
                                tipsTv.setText(getString(R.string.maintained_tips));
                            }
                            if (tips2Tv != null) {
                                tips2Tv.setVisibility(View.GONE);
                            }
                            if (overTv != null) {
                                overTv.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The check comes before the decrement, so the first tick after a start
                        // sees the full length. For example, with 600 seconds, project 1 and flow
                        // 4 are sent at 600 and project 2 and flow 4 at 300.
                        if (remainingMaintenance == maintenanceDuration) {
                            sendHexCommand(WorkCommands.k3Project1);
                            sendHexCommand(WorkCommands.flow4);
                        } else if (remainingMaintenance == halfMaintenanceDuration) {
                            sendHexCommand(WorkCommands.k3Project2);
                            sendHexCommand(WorkCommands.flow4);
                        }
                        remainingMaintenance--;
                        updateMaintenanceProgress();
                    }
                }
            } else if (msg.what == 0x60001) {
                if (!running) {
                    startRunning();  // running=true 且按钮变色
                    if (workMode == 2) {
                        sendGearCommand();
                    } else if (workMode != 1) {
                        sendFlowLevel(flowLevel);
                        sendPressureLevel(pressureLevel);
                    }
                }
            } else if (msg.what == 0x60002) {
                if (running) {          // 只有“运行中”才执行
                    stopRunning();
                }
            } else if (msg.what == 0x60003) {
                ToastUtils.showToast(getActivity(), "废水瓶满了");
                playWaterAnimation();
                if (running) {
                    stopRunning();
                }
            } else if (msg.what == 0x60004) {
                showBottleIdle();
            } else if (msg.what == 0x60005) {
                // Ignored unless the hidden test readout is switched on; otherwise the five static
                // readings are formatted one per line.
                if (testVisible) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.djm_t09_operation_seyo_test_text_01)).append(seyoTestValue1)
                            .append("Kpa\n")
                            .append(getString(R.string.djm_t09_operation_seyo_test_text_02)).append(seyoTestValue2)
                            .append("Kpa\n")
                            .append(getString(R.string.djm_t09_operation_seyo_test_text_03)).append(seyoTestValue3)
                            .append("Kpa\n")
                            .append(getString(R.string.djm_t09_operation_seyo_test_text_04)).append(seyoTestValue4)
                            .append("Kpa\n")
                            .append(getString(R.string.djm_t09_operation_seyo_test_text_05)).append(seyoTestValue5);
                    testValue.setText(sb.toString());
                }
            } else if (msg.what == 0x60009) {
                fetchDeviceLaunchInfo();
            } else if (msg.what == 0x60010) {
                stopRunning();
                if (workMode == 1) {
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceTv.setVisibility(View.GONE);
                    if (maintaining) {
                        maintaining = false;
                        try {
                            if (startIcon != null) {
                                startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msg.what == 0x60012) {
                try {
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    if (DeviceConfig.isFlagE) {
                        remainingSeconds = 660;
                    } else {
                        remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    }
                    refreshRemainingTime();
                    try {
                        // The consumable handle picks the mode and the covers: "4" gives seyo mode
                        // with the seyo cover shown, "1" gives k3 with the k3 cover, "2" gives k3
                        // in extra mode with all three covers, and "5" gives led with the led
                        // cover. An empty value or any other value hides all covers and keeps the
                        // current mode.
                        String mode = PrefsHelper.getString2("consumable_number_handle");
                        if (TextUtils.isEmpty(mode)) {
                            k3Cover.setVisibility(View.GONE);
                            seyoCover.setVisibility(View.GONE);
                            ledCover.setVisibility(View.GONE);
                        } else if ("4".equals(mode)) {
                            workMode = 0;
                            refreshModeViews();
                            sendWorkModeCommand();
                            k3Cover.setVisibility(View.GONE);
                            seyoCover.setVisibility(View.VISIBLE);
                            ledCover.setVisibility(View.GONE);
                        } else if ("1".equals(mode)) {
                            workMode = 1;
                            refreshModeViews();
                            sendWorkModeCommand();

                            k3Cover.setVisibility(View.VISIBLE);
                            seyoCover.setVisibility(View.GONE);
                            ledCover.setVisibility(View.GONE);
                        } else if ("2".equals(mode)) {
                            workMode = 1;
                            extraMode = true;
                            refreshModeViews();
                            sendWorkModeCommand();
                            k3Cover.setVisibility(View.VISIBLE);
                            seyoCover.setVisibility(View.VISIBLE);
                            ledCover.setVisibility(View.VISIBLE);
                        } else if ("5".equals(mode)) {
                            workMode = 2;
                            refreshModeViews();
                            sendWorkModeCommand();
                            k3Cover.setVisibility(View.GONE);
                            seyoCover.setVisibility(View.GONE);
                            ledCover.setVisibility(View.VISIBLE);
                        } else {
                            k3Cover.setVisibility(View.GONE);
                            seyoCover.setVisibility(View.GONE);
                            ledCover.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks the new purchase as not yet uploaded, so the next startRunning makes
                    // populateRecord fill and upload this fresh record once.
                    PrefsHelper.putString("record_isupload", "false");
                    record = new DjmOperationRecord();
                    elapsedTime = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 0x60013) {
                onConnect2();
            } else if (msg.what == 0x60014) {
                try {
                    if (tutorialPopup != null) {
                        if (tutorialPopup.isShowing()) {
                        }
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    } else if (ingPopup != null) {
                        // The confirm action does what the in-progress popup's return button does:
                        // it ends maintenance, sends stopWork, shows the finished icon and closes
                        // the popup.
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                        ConfirmDialog dialog = builder.create();
                        builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                maintaining = false;
                                sendHexCommand(WorkCommands.stopWork);
                                try {
                                    if (ingIcon != null) {
                                        ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                        ingIcon.setVisibility(View.VISIBLE);
                                    }
                                    if (startIcon != null) {
                                        startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                        startIcon.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                                if (ingPopup.isShowing()) {
                                    ingPopup.dismiss();
                                    ingPopup = null;
                                }
                            }
                        });
                        dialog.show();
                    } else if (maintenancePopup != null) {
                        if (maintenancePopup.isShowing()) {
                        }
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    } else {
                        stopRunning();
                        if (instance != null && remainingSeconds > 0) {
                            ExitTipDialog.showExitTip(getActivity());
                        } else {
                            getActivity().finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 0x60022) {
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 0x999) {
                stopRunning();
                sendHexCommand(WorkCommands.stopWork);
            } else if (msg.what == 0x80066) {
                if (!running && !maintaining) {
                    remainingMaintenance = maintenanceDuration;
                    updateMaintenanceProgress();
                    // startWork is queued before resumeWork, and the single command thread keeps
                    // that order on the wire.
                    sendHexCommand(WorkCommands.startWork);
                    sendHexCommand(WorkCommands.resumeWork);
                    maintaining = true;
                    showMaintenanceIngPopup();
                    try {
                        if (ingIcon != null) {
                            ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            ingIcon.setVisibility(View.GONE);
                        }
                        if (startIcon != null) {
                            startIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            startIcon.setVisibility(View.VISIBLE);
                        }
                        if (tipsTv != null) {
                            tipsTv.setText(getString(R.string.Under_maintenance));
                        }
                        if (tips2Tv != null) {
                            tips2Tv.setVisibility(View.VISIBLE);
                        }
                        if (overTv != null) {
                            overTv.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (msg.what == 0x80007) {
                maintenanceLayout.setVisibility(View.VISIBLE);
                maintenanceTv.setVisibility(View.GONE);
            } else if (msg.what == 0x80008) {
                String text = getString(R.string.djm_x03_maintenance_text_02) + countText + getString(R.string.djm_x03_maintenance_text_03);
                maintenanceLayout.setVisibility(View.GONE);
                maintenanceTv.setText(text);
                maintenanceTv.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Puts back the still bottle image in place of the water animation started by
     * playWaterAnimation.
     */
    private void showBottleIdle() {
        Drawable idle = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        waterImage.setImageDrawable(idle);          // 静止图
    }
    /**
     * Does nothing unless a session is running, so callers can call it freely. It saves the record
     * locally but sends no device command; the callers that need the device stopped queue stopWork
     * themselves.
     */
    private void stopRunning() {
        if (running) {
            startButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_sel);
            running = false;
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * Shows the remaining maintenance seconds and a 0–100 progress value: used seconds divided by
     * the total at scale 2, times 100. For example, 450 of 600 left gives 150 used, 0.25 and
     * progress 25. At the start, used is 0 and progress stays 0.
     */
    private void updateMaintenanceProgress() {
        try {
            if (ingTimeTv != null) {
                ingTimeTv.setText(DateFormatUtils.formatDurationMs(remainingMaintenance));
            }
            if (progressBar != null) {
                int total = maintenanceDuration;
                int progress = 0;
                int used = total - remainingMaintenance;
                if (used > 0) {
                    progress = (int) (MathUtil.divide(used, total, 2) * 100);
                }
                progressBar.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves locally every 20 elapsed seconds, but not when fewer than 20 seconds remain, since the
     * end-of-session stop saves then anyway. For example, elapsed 40 with 100 left saves; elapsed
     * 60 with 15 left does not.
     */
    private void saveRecordPeriodically() {
        if (elapsedTime % 20 == 0) {
            if (remainingSeconds < 20) return;
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }


    /**
     * Called only from the command thread. The 80 ms sleep before each write spaces back-to-back
     * commands at least that far apart, and synchronized stops two writes from overlapping. The
     * sleep happens even when there is no client.
     */
    @RequiresApi(api = 18)
    private synchronized void writeBytes(byte[] bytes) {

        try {
            Thread.sleep(80L);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (bleClient != null) {

                bleClient.writeData(bytes);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only while "record_isupload" is "false", which message 0x60012 sets. Setting it to
     * "true" afterwards means resuming the same purchase does not upload a second record. A
     * missing employee name or id is stored as "0".
     */
    private void populateRecord() {
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String optionName = PrefsHelper.getString2("djm_emp_name");
            String opId = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(optionName)) {
                optionName = "0";
            }
            if (TextUtils.isEmpty(opId)) {
                opId = "0";
            }
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(optionName);
            record.setOpid(opId);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * k3 mode (1) sends startWork instead of a separate mode command. A value outside 0–2 sends
     * nothing.
     */
    private void sendWorkModeCommand() {
        switch (workMode) {
            case 0:
                sendHexCommand(WorkCommands.workMode0);
                break;
            case 1:
                sendHexCommand(WorkCommands.startWork);
                break;
            case 2:
                sendHexCommand(WorkCommands.workMode2);
                break;
        }
    }



    /**
     * Extra mode overrides the chosen project. Otherwise only projects 1 and 2 send anything.
     */
    private void sendK3ProjectCommand() {
        if (extraMode) {
            sendHexCommand(WorkCommands.k3ProjectExtra);
        } else {
            switch (k3Project) {
                case 1:
                    sendHexCommand(WorkCommands.k3Project1);
                    break;
                case 2:
                    sendHexCommand(WorkCommands.k3Project2);
                    break;
            }
        }
    }

    /**
     * gearLevel becomes two uppercase hex digits added to the fixed command prefix before
     * CommandBuilder finishes the frame. For example, gear 8 gives "08"; the clamp at 1–8 means
     * only the padding branch is ever used.
     */
    private void sendGearCommand() {
        String hex = "00";
        try {
            hex = Integer.toHexString(gearLevel).toUpperCase();
            if (hex.length() == 1) hex = "0" + hex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHexCommand(CommandBuilder.buildCommand("06 00 0C 31 02 08" + hex));
    }


    /**
     * Maps the flow radio choice 1–4 to its command; any other value sends nothing.
     */
    private void sendFlowCommand() {
        switch (flowSelect) {
            case 1:
                sendHexCommand(WorkCommands.flow1);
                break;
            case 2:
                sendHexCommand(WorkCommands.flow2);
                break;
            case 3:
                sendHexCommand(WorkCommands.flow3);
                break;
            case 4:
                sendHexCommand(WorkCommands.flow4);
                break;
        }
    }

    /**
     * Accepts 0–5, although the steppers keep flowLevel within 1–5.
     */
    private void sendFlowLevel(int level) {
        switch (level) {
            case 0:
                sendHexCommand(WorkCommands.flowLevel0);
                break;
            case 1:
                sendHexCommand(WorkCommands.flowLevel1);
                break;
            case 2:
                sendHexCommand(WorkCommands.flowLevel2);
                break;
            case 3:
                sendHexCommand(WorkCommands.flowLevel3);
                break;
            case 4:
                sendHexCommand(WorkCommands.flowLevel4);
                break;
            case 5:
                sendHexCommand(WorkCommands.flowLevel5);
                break;
        }
    }

    /**
     * Same encoding as the gear command with a different prefix. For example, level 15 gives "0F"
     * and level 30 gives "1E".
     */
    private void sendPressureLevel(int level) {
        String hex = "00";
        try {
            hex = Integer.toHexString(level).toUpperCase();
            if (hex.length() == 1) hex = "0" + hex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendHexCommand(CommandBuilder.buildCommand("06 00 0C 31 02 06" + hex));
    }

    private void refreshGearText() {
        gearValue.setText(String.valueOf(gearLevel));
    }

    /**
     * Clears every tab highlight and hides every layout, then shows the selected one. Any unknown
     * mode falls into the seyo case. The water image appears only in k3 mode. Needs the views
     * found in initData.
     */
    private void refreshModeViews() {
        seyoModeTv.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_quantum_sel);
        k3ModeTv.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_quantum_sel);
        ledModeTv.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_quantum_sel);
        seyoLayout.setVisibility(View.GONE);
        k3Layout.setVisibility(View.GONE);
        ledLayout.setVisibility(View.GONE);
        switch (workMode) {
            case 0:
            default:
                waterImage.setVisibility(View.GONE);
                seyoLayout.setVisibility(View.VISIBLE);
                seyoModeTv.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_cleanse_pre);
                break;
            case 1:
                waterImage.setVisibility(View.VISIBLE);
                k3Layout.setVisibility(View.VISIBLE);
                k3ProjectGroup.setVisibility(extraMode ? View.GONE : View.VISIBLE);
                k3ModeTv.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_cleanse_pre); break;
            case 2:
                waterImage.setVisibility(View.GONE);
                ledLayout.setVisibility(View.VISIBLE);
                ledModeTv.setBackgroundResource(R.drawable.djm_main_d1_radio_btn_cleanse_pre);
                break;
        }
    }
    private void refreshRemainingTime() {
        String txt = DateFormatUtils.formatDurationHms(remainingSeconds);
        orderTimeTv.setText(txt);
    }
    private void setFlowText(int i) {
        flowValue.setText(i + "");
    }

    /**
     * Shows the level as an offset from 15, so the range 0–30 appears as -15 to 15; the default 15
     * shows 0.
     */
    private void setPressureText() {
        int pr = (pressureLevel - 15);
        pressureValue.setText(pr + "");
    }


    /**
     * Builds a new full-screen maintenance popup each time and dismisses any popup still showing.
     * The estimated time uses whole minutes by integer division, so 650 seconds shows 10. The
     * empty root listener keeps taps from passing through to the screen below.
     */
    private void showMaintenancePopup() {
        try {
            @SuppressLint("InflateParams") View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_main, null);
            if (maintenancePopup != null && maintenancePopup.isShowing()) {
                maintenancePopup.dismiss();
                maintenancePopup = null;
            }
            maintenancePopup = new PopupWindow(getActivity());
            // 给popupWindow配置相关属性
            maintenancePopup.setContentView(popupView);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            maintenancePopup.setBackgroundDrawable(colorDrawable);
            maintenancePopupRoot = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_outside);
            enterLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_enter);
            startLayout = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_start);
            popupReturnTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_return_tv);
            popupTitleTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_tv);
            totalTimeTv = popupView.findViewById(R.id.tv_maintenance_total_time);
            int minutes = maintenanceDuration / 60;
            String time = getString(R.string.djm_x03_maintenance_tips_Estimated_time) + String.valueOf(minutes) + getString(R.string.djm_x03_maintenance_tips_Estimated_time02);
            totalTimeTv.setText(time);
            maintenancePopupRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            enterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTutorialPopup();
                }
            });
            // Asks for confirmation first; the maintenance run itself starts only after the server
            // accepts it (saveDeviceLaunchInfo, then message 0x80066).
            startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog();
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            popupReturnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            popupTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });

            maintenancePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            maintenancePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            maintenancePopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the in-progress popup and points the icon, time, progress and tip fields at its
     * views, which the tick handler then updates. The progress bar is set not clickable so the
     * user cannot drag the countdown.
     */
    private void showMaintenanceIngPopup() {
        try {
            @SuppressLint("InflateParams") View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_ing, null);
            if (ingPopup != null && ingPopup.isShowing()) {
                ingPopup.dismiss();
                ingPopup = null;
            }
            ingPopup = new PopupWindow(getActivity());
            // 给popupWindow配置相关属性
            ingPopup.setContentView(popupView);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            ingPopup.setBackgroundDrawable(colorDrawable);
            ingPopupRoot = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_main_outside);
            ingReturnTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_return_tv);
            ingIcon = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_iv_icon);
            startIcon = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_start_iv_icon);
            ingTimeTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_time);
            progressBar = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_sb_time);
            tipsTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips);
            tips2Tv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips02);
            overTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_over);
            progressBar.setClickable(false);
            ingPopupRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Leaving the popup needs a confirmation, and confirming stops the device, marks
            // maintenance finished and closes the popup.
            ingReturnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                    ConfirmDialog dialog = builder.create();
                    builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            maintaining = false;
                            sendHexCommand(WorkCommands.stopWork);
                            try {
                                if (ingIcon != null) {
                                    ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    ingIcon.setVisibility(View.VISIBLE);
                                }
                                if (startIcon != null) {
                                    startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    startIcon.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                            if (ingPopup != null && ingPopup.isShowing()) {
                                ingPopup.dismiss();
                                ingPopup = null;
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // Works as pause and resume. A stop is sent at once, but a resume needs a live
            // connection; otherwise the user sees either a connecting toast or the timeout dialog,
            // depending on whether a scan is running.
            startIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (maintaining) {
                            maintaining = false;
                            sendHexCommand(WorkCommands.stopWork);
                            startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                        } else {
                            if (bleClient.isConnected()) {
                                maintaining = true;
                                sendHexCommand(WorkCommands.startWork);
                                sendHexCommand(WorkCommands.resumeWork);
                                startIcon.setImageResource(R.drawable.djm_x03_maintenance_ing_icon);
                            } else {
                                if (getActivity() != null) {
                                    if (bleClient.isScanning()) {
                                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                                    } else {
                                        TimeoutDialog.showTimeoutDialog(getActivity());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Only closes the popup; the maintenance state has already been changed by the tick or
            // by the stop confirmation.
            overTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ingPopup != null && ingPopup.isShowing()) {
                        ingPopup.dismiss();
                        ingPopup = null;
                    }

                }
            });
            ingPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            ingPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            ingPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen popup with a WebView showing tutorialUrl, zoomable and starting at 25% scale.
     * The WebViewClient loads every followed link in the same view.
     */
    private void showTutorialPopup() {
        try {
            @SuppressLint("InflateParams") View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_tutorial, null);
            if (tutorialPopup != null && tutorialPopup.isShowing()) {
                tutorialPopup.dismiss();
                tutorialPopup = null;
            }
            tutorialPopup = new PopupWindow(getActivity());
            // 给popupWindow配置相关属性
            tutorialPopup.setContentView(popupView);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            tutorialPopup.setBackgroundDrawable(colorDrawable);
            tutorialPopupRoot = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_main_outside);
            tutorialReturnTv = popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_return_tv);
            tutorialWebView = popupView.findViewById(R.id.webView);
            tutorialWebView.getSettings().setJavaScriptEnabled(true);  // 启用JavaScript
            tutorialWebView.getSettings().setSupportZoom(true);        // 支持页面缩放
            tutorialWebView.getSettings().setDisplayZoomControls(true);
            tutorialWebView.getSettings().setUseWideViewPort(true);    // 支持视图宽度适应屏幕
            tutorialWebView.getSettings().setLoadWithOverviewMode(true);  // 网页适配屏幕宽度
            tutorialWebView.setInitialScale(25);                       // 设置初始化缩放比例为25%

            tutorialWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true; // 返回true表示页面内跳转，不用默认浏览器打开
                }
            });
            tutorialWebView.loadUrl(tutorialUrl);
            tutorialWebView.setInitialScale(25);
            tutorialPopupRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Loading is stopped before dismissing, so a slow page does not keep loading after the
            // popup has closed.
            tutorialReturnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialWebView.stopLoading();
                    if (tutorialPopup != null && tutorialPopup.isShowing()) {
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    }

                }
            });
            tutorialPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tutorialPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            tutorialPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reuses the dialog after the first call and shows it only if it is not already visible.
     * Confirming asks the server to record a maintenance start.
     */
    private void showConfirmDialog() {
        try {
            if (confirmDialog != null) {
                if (!confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            } else {
                confirmDialogBuilder = new ConfirmDialog2.Builder(getActivity());
                confirmDialog = confirmDialogBuilder.create();
                confirmDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDeviceLaunchInfo();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * First tick after one second, then one per second. The runnable only posts message 1110, so
     * all counting happens on the main thread.
     */
    private void startTimer() {
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * A failure to play the sound is logged and skipped, so the animation still starts.
     */
    private void playWaterAnimation() {
        try {
            BaseApplication.soundPool.play(BaseApplication.alertSoundId, 1f, 1f, 0, 0, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnimationDrawable wave = (AnimationDrawable) getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        waterImage.setImageDrawable(wave);
        wave.start();
    }

    /**
     * Does nothing if already running. On the first start after a purchase, populateRecord uploads
     * the new record.
     */
    private void startRunning() {
        if (!running) {
            startButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_pre);
            running = true;
            populateRecord();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initListeners() {
        super.initListeners();
        RenewManager.getInstance().setListener(this);

        // Stops the session and the device first. With paid time left, the exit tip is shown and
        // the activity stays open.
        exitTv.setOnClickListener(v -> {
            stopRunning();
            sendHexCommand(WorkCommands.stopWork);
            if (instance != null && remainingSeconds > 0) {
                ExitTipDialog.showExitTip(getActivity());
                return;
            }
            try {
                getActivity().finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // Checked in order: no connection, then running (stop), then paid time left (resume), then
        // no network, then maintenance required. Only when none of these applies does initLibrary
        // begin a new purchase.
        startButton.setOnClickListener(v -> {
            if (!bleClient.isConnected()) {
                if (getActivity() != null) {
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
                return;
            }

            if (running) {
                stopRunning();
                sendHexCommand(WorkCommands.stopWork);
            } else if (remainingSeconds > 0) {
                sendHexCommand(WorkCommands.resumeWork);
                startRunning();
            } else if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
            } else if(cleanDone && lieFlag){
                ToastUtils.showToast(getActivity(), getString(R.string.Please_complete_the_maintenance_first));
            } else {
                initLibrary(getActivity());
            }
        });

        // Five taps toggle the hidden test readout and send testOn or testOff. The first tap
        // starts a 3-second reset, so the five taps must land within about 3 seconds of the first
        // one.
        orderTimeTv.setOnClickListener(v -> {
            LogUtil.infoDetail("TAG", " clickCount: " + clickCount);
            if (clickCount == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCount = 0;
                    }
                }, 3000);
            }
            clickCount++;
            if (clickCount >= 5) {
                clickCount = 0;
                if (testVisible) {
                    testVisible = false;
                    testValue.setVisibility(View.GONE);
                    sendHexCommand(WorkCommands.testOff);
                } else {
                    testVisible = true;
                    testValue.setVisibility(View.VISIBLE);
                    sendHexCommand(WorkCommands.testOn);
                }
            }
        });

        // Each mode tab sets workMode, redraws the layouts and sends the mode command right away,
        // whether or not a session is running.
        k3ModeTv.setOnClickListener(v -> {
            workMode = 1;
            refreshModeViews();
            sendWorkModeCommand();
        });
        seyoModeTv.setOnClickListener(v -> {
            workMode = 0;
            refreshModeViews();
            sendWorkModeCommand();
        });
        ledModeTv.setOnClickListener(v -> {
            workMode = 2;
            refreshModeViews();
            sendWorkModeCommand();
        });


        // Reads the checked button from the group itself and sends the project at once. extraMode
        // still replaces it with the extra project.
        k3ProjectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.djm_main_t09_k3_work_nurse_btn:
                        k3Project = 1;
                        break;
                    case R.id.djm_main_t09_k3_work_disinfect_btn:
                        k3Project = 2;
                        break;
                }
                sendK3ProjectCommand();
            }
        });
        flowGroup.setOnMultilineGroupCheckedChangeListener(new DjmCwwMultilineGroup.OnMultilineGroupCheckedChangeListener() {
            @Override
            public void onGroupChecked(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.djm_main_t09_k3_flow1_btn:
                        flowSelect = 1;
                        break;
                    case R.id.djm_main_t09_k3_flow2_btn:
                        flowSelect = 2;
                        break;
                    case R.id.djm_main_t09_k3_flow3_btn:
                        flowSelect = 3;
                        break;
                    case R.id.djm_main_t09_k3_flow4_btn:
                        flowSelect = 4;
                        break;
                }
                sendFlowCommand();
            }
        });

        // The value is changed first and then clamped, so it never leaves its range. At a limit
        // the same value is shown and sent again.
        flowSubButton.setOnClickListener(v -> {
            if (--flowLevel < 1) flowLevel = 1;
            setFlowText(flowLevel);
            sendFlowLevel(flowLevel);
        });
        flowAddButton.setOnClickListener(v -> {
            if (++flowLevel > 5) flowLevel = 5;
            setFlowText(flowLevel);
            sendFlowLevel(flowLevel);
        });
        pressureSubButton.setOnClickListener(v -> {
            if (--pressureLevel < 0) pressureLevel = 0;
            setPressureText();
            sendPressureLevel(pressureLevel);
        });
        pressureAddButton.setOnClickListener(v -> {
            if (++pressureLevel > 30) pressureLevel = 30;
            setPressureText();
            sendPressureLevel(pressureLevel);
        });

        gearSubButton.setOnClickListener(v -> {
            if (--gearLevel < 1) gearLevel = 1;
            refreshGearText();
            sendGearCommand();
        });
        gearAddButton.setOnClickListener(v -> {
            if (++gearLevel > 8) gearLevel = 8;
            refreshGearText();
            sendGearCommand();
        });
        // Empty listeners make each cover take taps, so the controls under a visible cover cannot
        // be used.
        ledCover.setOnClickListener(v -> {
        });
        k3Cover.setOnClickListener(v -> {
        });
        seyoCover.setOnClickListener(v -> {
        });
        // Maintenance can only open when no session is running and no paid time is left.
        maintenanceClick.setOnClickListener(v -> {
            if (!running && remainingSeconds <= 0) {
                showMaintenancePopup();
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_x03_Please_complete_this_physical_therapy_first_before_proceeding_with_maintenance));
            }
        });
    }

    /**
     * Starts the tick right away; the handler ignores ticks until running or maintaining is set.
     * Needs the views found in initData, because refreshModeViews and refreshGearText use them.
     */
    @Override
    public void initViews() {
        super.initViews();
        TimeoutDialog.setOnConnectListener(this);
        startTimer();
        workMode = 0;
        refreshModeViews();
        flowLevel = 1;
        pressureLevel = 15;
        spareLevel = 1;
        k3Project = 1;
        flowSelect = 1;
        gearLevel = 1;
        refreshGearText();
        record = new DjmOperationRecord();
    }

    /**
     * Sets the static instance first, then finds every main-screen view the listeners and handler
     * use.
     */
    @Override
    public void initData() {
        super.initData();
        instance = this;

        exitTv = getRootView().findViewById(R.id.djm_t09_operation_tv_exit_order);
        startButton = getRootView().findViewById(R.id.djm_main_t09_work_start_ib);
        orderTimeTv = getRootView().findViewById(R.id.djm_main_t09_orderTime_tv);
        waterImage = getRootView().findViewById(R.id.djm_main_t09_work_water_iv);
        k3ModeTv = getRootView().findViewById(R.id.djm_t09_operation_tv_mode_k3);
        seyoModeTv = getRootView().findViewById(R.id.djm_t09_operation_tv_mode_seyo);
        ledModeTv = getRootView().findViewById(R.id.djm_t09_operation_tv_mode_led);

        k3Cover = getRootView().findViewById(R.id.djm_t09_operation_rl_k3_cover);
        seyoCover = getRootView().findViewById(R.id.djm_t09_operation_rl_seyo_cover);
        ledCover = getRootView().findViewById(R.id.djm_t09_operation_rl_led_cover);
        k3Layout = getRootView().findViewById(R.id.rl_t09_k3_operation_layout);
        seyoLayout = getRootView().findViewById(R.id.rl_t09_seyo_operation_layout);
        ledLayout = getRootView().findViewById(R.id.rl_t09_led_operation_layout);

        k3ProjectGroup = getRootView().findViewById(R.id.djm_main_t09_k3_work_project_group);
        flowGroup = getRootView().findViewById(R.id.djm_main_t09_k3_multiline_group);
        flowValue = getRootView().findViewById(R.id.djm_t09_seyo_operation_tv_flow_current_value);
        flowSubButton = getRootView().findViewById(R.id.djm_t09_seyo_operation_iv_flow_sub);
        flowAddButton = getRootView().findViewById(R.id.djm_t09_seyo_operation_iv_flow_add);
        pressureValue = getRootView().findViewById(R.id.djm_t09_seyo_operation_tv_pressure_value);
        pressureSubButton = getRootView().findViewById(R.id.djm_t09_seyo_operation_iv_pressure_sub);
        pressureAddButton = getRootView().findViewById(R.id.djm_t09_seyo_operation_iv_pressure_add);
        gearValue = getRootView().findViewById(R.id.djm_t09_led_operation_tv_gear_value);
        gearSubButton = getRootView().findViewById(R.id.djm_t09_led_operation_iv_gear_sub);
        gearAddButton = getRootView().findViewById(R.id.djm_t09_led_operation_iv_gear_add);
        maintenanceLayout = getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance);
        maintenanceClick = getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance_click);
        maintenanceTv = getRootView().findViewById(R.id.djm_main_x03_work_tv_maintenance);

        testValue = getRootView().findViewById(R.id.djm_t09_tv_test_value);
    }



    /**
     * Creates a new client on each lazy load. It is set up to match the stored device code or the
     * fixed second name "T09", and the listener is installed before the scan starts.
     */
    @Override
    public void lazyLoad() {
        running = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("T09");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            // On connect, the device address is stored as device_id with colons removed and
            // letters in upper case. The other screens are notified and the launch info is
            // fetched. Setup commands are staggered at 600, 800 and 1000 ms, so the query goes
            // first, then init, then mode, project and flow.
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                String deviceId = bleClient.getDeviceAddress().replace(":", "").toUpperCase();
                PrefsHelper.putString("device_id", deviceId);

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70001);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80001);
                }

                uiHandler.sendEmptyMessage(0x60009);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHexCommand(WorkCommands.queryCommand);
                    }
                }, 600L);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHexCommand(WorkCommands.initCommand);
                    }
                }, 800L);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendWorkModeCommand();
                        sendK3ProjectCommand();
                        sendFlowCommand();
                    }
                }, 1000L);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 4000L);

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the stored device id, versions and totals, so nothing tied to the lost device
            // is kept. The timeout dialog offers a reconnect, and message 0x60010 stops the
            // session.
            @Override
            public void onDisconnect() {
                DeviceConfig.isT09Upgrade = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                BaseApplication.softwareVersion = "0.0";
                BaseApplication.hardwareVersion = "0.0";
                PrefsHelper.putInt("t09_total_time", 0);

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70003);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80002);
                }
                uiHandler.sendEmptyMessage(0x60010);
            }

            // Each notification is read twice. First the raw bytes are checked for the upgrade
            // marker and passed to UpdateMcuUtil. Then the hex text without spaces is rebuilt into
            // header-prefixed packets for ResponseDispatcher.
            @Override
            public void onResponse(byte[] value) {
                try {
                    String hex = HexUtils.bytesToHex(value).trim();
                    hex = hex.replace(" ", "");
                    if (hex.contains("55504752")) {
                        DeviceConfig.isT09Upgrade = true;
                        LogUtil.infoDetail("TAG", "  设备已进入升级模式  AppConfig.is_T09_UPGR = " + DeviceConfig.isT09Upgrade);
                    }
                    LogUtil.infoDetail("test", HexUtils.bytesToHex(value) + "----onrespone");
                    UpdateMcuUtil.getInstance().onDataReceivedFromBLE(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String bluetoothMsg = HexUtils.bytesToHex(value).trim();
                LogUtil.infoDetail("TAG","  收到蓝牙消息  " + bluetoothMsg);
                bluetoothMsg = bluetoothMsg.replace(" ", "");
                try {
                    // When the text has a header, strs[0] is the part before the first header,
                    // which ends a packet begun earlier. It is joined to receiveBuffer behind a
                    // header and split again, and up to two pieces from that join are dispatched.
                    if (PacketUtil.hasHeader(bluetoothMsg)) {
                        String[] strs = PacketUtil.splitOnHeader(bluetoothMsg);
                        if (strs.length > 0) {
                            String leftVal = strs[0];
                            if (!TextUtils.isEmpty(leftVal)) {
                                leftVal = "55AA" + receiveBuffer + leftVal;
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + leftVal);
                                String[] joinedParts = PacketUtil.splitOnHeader(leftVal);
                                if (joinedParts.length == 2 ){
                                    ResponseDispatcher.dispatch("55AA" + joinedParts[1]);
                                }else if(joinedParts.length == 3 ) {
                                    ResponseDispatcher.dispatch("55AA" + joinedParts[1]);
                                    ResponseDispatcher.dispatch("55AA" + joinedParts[2]);
                                }
                            }
                            // Each later piece starts right after a header, so the header is added
                            // back before dispatch.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                ResponseDispatcher.dispatch("55AA" + strs[i]);
                            }
                            // If the text does not end with a header and the last piece with a
                            // header added is not a valid packet, that piece is kept for the next
                            // notification; otherwise the buffer is emptied.
                            if (!bluetoothMsg.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                receiveBuffer = strs[strs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // A fragment with no header continues the buffered packet. It is
                        // dispatched only once the joined text with the header added passes
                        // PacketUtil.isValidPacket.
                        receiveBuffer = receiveBuffer + bluetoothMsg;
                        String data = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(data)) {
                            ResponseDispatcher.dispatch(data);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        bleClient.startScan();
    }



    /**
     * Permit type 0 stores 576 seconds as the paid time before message 0x60012 reads it. Other
     * types keep the stored value.
     */
    @Override
    protected void onVerified(int permitType) {
        super.onVerified(permitType);
        if (permitType == 0) {
            PrefsHelper.putString("remaining_time", "576");
        }
        uiHandler.sendEmptyMessage(0x60012);
    }


    /**
     * Fetches this device's launch info with 20-second timeouts. A duration of 0 or less keeps 600
     * seconds, and the half point is truncated, so 601 gives 300. The countdown is reset to the
     * full length, and cleanDone decides whether the maintenance entry or the countdown label is
     * shown. Errors are ignored and the old values stay.
     */
    public void fetchDeviceLaunchInfo() {
        try {
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);
            OkHttpUtils.get().url("http://service.example/record/getDeviceLaunchInfo")
                    .addParams("deviceid", deviceId)
                    .build()
                    .readTimeOut(20000L)
                    .writeTimeOut(20000L)
                    .connTimeOut(20000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            try {
                                if ("java.net.SocketException".equals(e.toString())) {

                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.infoDetail("TAG", "getDeviceLaunchInfo ===== response:" + response);
                            GetDeviceLaunchInfoData02 data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(response, GetDeviceLaunchInfoData02.class);
                                if (data != null && data.isSuccess() && data.getData() != null) {
                                    try {
                                        maintenanceDuration = 600;
                                        int duration = data.getData().getDuration();
                                        if (duration > 0) {
                                            maintenanceDuration = duration;
                                        }
                                        halfMaintenanceDuration = (int) (maintenanceDuration * 0.5);
                                        remainingMaintenance = maintenanceDuration;  //保养剩余时间
                                        String link = data.getData().getLink();
                                        if (TextUtils.isEmpty(link)) {
                                            tutorialUrl = "http://maintenance.example/?page=1";
                                        } else {
                                            tutorialUrl = link;
                                        }
                                        lieFlag = data.getData().isLie();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (data.getData().isClean()) {
                                            // 保养完成
                                            uiHandler.sendEmptyMessage(0x80007);
                                            cleanDone = true;
                                        } else {
                                            //保养倒计时
                                            uiHandler.sendEmptyMessage(0x80008);
                                            countText = data.getData().getCount();
                                            cleanDone = false;
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog and posts a JSON MachineLaunchString for this device. Every response
     * path dismisses the dialog. Success posts 0x80066 to start maintenance and fetches the launch
     * info again. A failed result shows the server's message, and a network error or bad JSON
     * shows a busy toast.
     */
    public void saveDeviceLaunchInfo() {
        try {
            LoadingDialog.showLoading(getActivity());
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);

            OkHttpUtils.postString().url("http://service.example/record/saveDeviceLaunchInfo")
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .content(new Gson().toJson(new MachineLaunchString(deviceId, "1", "0")))
                    .build()
                    .readTimeOut(20000L)
                    .writeTimeOut(20000L)
                    .connTimeOut(20000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LoadingDialog.dismissLoading();
                            try {
                                if ("java.net.SocketException".equals(e.toString())) {
                                }
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));

                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LoadingDialog.dismissLoading();
                            LogUtil.infoDetail("TAG", "saveDeviceLaunchInfo ===== response:" + response);
                            GetSaveDeviceLaunchInfoData data = null;
                            try {
                                Gson gson = new Gson();
                                data = gson.fromJson(response, GetSaveDeviceLaunchInfoData.class);
                                if (data != null && data.isSuccess()) {
                                    uiHandler.sendEmptyMessage(0x80066);
                                    fetchDeviceLaunchInfo();
                                } else if (data != null) {
                                    ToastUtils.showToast(getActivity(), data.getMessages());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips spaces, converts the hex text to bytes and writes them on the single command thread,
     * so commands keep the order they were called in. After onDestroy shuts the executor down,
     * execute throws RejectedExecutionException, which the catch logs.
     */
    public void sendHexCommand(final String hexString) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = 18)
                @Override
                public void run() {
                    String sendData = hexString.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", sendData);
                    byte[] bytes = HexUtils.hexToBytes(sendData);
                    DjmPhyFragment_t09.this.writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 16 returning result 17 counts as verification with permit type 1, so the stored paid
     * time is used as is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Saves and stops the session, queues stopWork, then queues the client close behind it. The
     * order matters: shutdown lets tasks already queued finish, so the stop is written before the
     * close, and nothing new is accepted afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopRunning();
            sendHexCommand(WorkCommands.stopWork);
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // Queued behind the stop command, so the client closes after it is written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
            }
            commandExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.infoDetail("TAG", "   -----------  onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.infoDetail("TAG", "   -----------  onStop()");
    }

    // === 实现接口方法 ===
    @Override
    public void onConnect2() {
        // Called by the timeout dialog to retry the connection with a new scan on the same client.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Hands a verified renewal to checkValidation with the context the renewal manager gives.
        checkValidation(context);
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this fragment; initData looks up its views by id.
        return R.layout.djm_fragment_t09_operation;
    }
}
