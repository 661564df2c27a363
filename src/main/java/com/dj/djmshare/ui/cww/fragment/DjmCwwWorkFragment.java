/*
 * Runs one treatment screen and its maintenance flow for a Bluetooth device. The user picks a
 * project, a flow level and a vacuum level; each choice is stored as a command frame and written
 * to a BleClient, and the start checkbox runs a chain of checks before it resends those frames and
 * starts a WorkController. The controller reports elapsed seconds through onTemperatureChanged and
 * remaining order time through onPressureChanged. Those callbacks grow three step-shaped point
 * lists and upload them inside a DjmOperationRecord. Maintenance is a second flow: popups, a
 * server save call, and a one-second tick from a scheduled executor that counts down
 * remainingDuration. Background results reach the views only through messageHandler on the main
 * looper or runOnUiThread.
 */
package com.dj.djmshare.ui.cww.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.device.callback.DeviceValueListener;

import codec.command.CommandBytes;

import app.core.DeviceConfig;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bean.GetDeviceLaunchInfoData02;
import com.dj.djmshare.bean.GetSaveDeviceLaunchInfoData;
import com.dj.djmshare.bean.MachineLaunchString;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cww.widget.DjmCwwHeartImage;
import com.dj.djmshare.ui.cww.widget.DjmCwwMultilineGroup;
import com.dj.djmshare.ui.cww.widget.DjmMainCwwCircleSeekBar;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.SerialDataUtils;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.ui.tipdialog.ConfirmDialog;
import app.ui.tipdialog.ConfirmDialog2;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.util.DateFormatUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import work.WorkController;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Treatment fragment that is also the listener for its own radio groups, start checkbox, return
 * text, the WorkController value callbacks, renew verification and the timeout dialog's reconnect
 * request. initViews relies on views bound in initData, and lazyLoad creates bleClient, which most
 * handlers dereference.
 */
public class DjmCwwWorkFragment extends BaseDjmFragment implements DeviceValueListener,
        RadioGroup.OnCheckedChangeListener, DjmCwwMultilineGroup.OnMultilineGroupCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, OnClickListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    private RadioGroup projectRadioGroup;
    private CheckBox startCheckBox;
    private TextView returnText;
    private TextView orderTimeText, maintenanceTipsText;
    private ImageView waterImage, ingIcon, startIcon;
    private DjmCwwHeartImage heartImage;
    private DjmCwwMultilineGroup multilineGroup;
    /**
     * Created in lazyLoad and null before it, so the level handlers check it for null before
     * writing; closed in onStop, onDestroyView and onDestroy.
     */
    public BleClient bleClient;
    private DjmMainCwwCircleSeekBar vacuumSeekBar;
    private TextView vacuumText;
    private WorkController workController;
    /**
     * Set true on every successful connection and cleared by the first start after it; it only
     * chooses the order in which the start frames are sent.
     */
    private boolean isFirstConnected;
    private RelativeLayout maintenanceLayout, maintenanceClickLayout;
    private RelativeLayout maintenanceEnterLayout, maintenanceStartLayout;
    private TextView maintenanceReturnText, maintenanceMainText, maintenanceTotalTimeText;
    private TextView tutorialReturnText;
    private WebView tutorialWebView;
    private ConstraintLayout maintenancePopupOutside, tutorialPopupOutside, ingPopupOutside;
    /**
     * Each popup field holds the window that is showing, or null once it is dismissed; the back
     * message (0x60014) tests these in turn to decide what to close.
     */
    private PopupWindow maintenancePopup = null;
    /**
     * The confirmation dialog and its builder are created on the first call to showScanDialog and
     * then reused, so the confirm listener is attached only once.
     */
    private ConfirmDialog2 scanDialog = null;
    private ConfirmDialog2.Builder scanDialogBuilder = null;
    private PopupWindow tutorialPopup = null, ingPopup = null;
    /**
     * Static handle to the live fragment; set in initData and cleared in onDestroy, so other code
     * must check it for null.
     */
    public static DjmCwwWorkFragment sInstance;
    private TextView ingReturnText, ingTimeText, ingOverText, ingTipsText, ingTipsText2;
    private SeekBar ingTimeSeekBar;
    /**
     * Maintenance durations in seconds. fetchDeviceLaunchInfo replaces the defaults with the
     * server duration. halfDuration is the tick at which the second phase of frames is sent, and
     * remainingDuration is the countdown that the popup shows.
     */
    public int totalDuration = 600, halfDuration = 300, remainingDuration = 600;
    /**
     * Ticker made in startCountdownTimer that posts message 1110 once a second for the life of the
     * fragment; it is shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Bound to the main looper, so messages sent from the scheduler thread, network callbacks and
     * Bluetooth callbacks all touch views on the UI thread.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The ticker posts this every second whether or not maintenance is running, so
                // nothing happens unless isMaintaining is set.
                case 1110://时间控制
                    if (isMaintaining) {
                        // When the countdown reaches zero, maintenance stops and the popup
                        // switches to its finished state: the OK icon, the done tip and the over
                        // button, with the start icon and second tip hidden.
                        if (remainingDuration <= 0) {
                            isMaintaining = false;
                            bleClient.send(CommandBytes.frameSub2Val0);
                            // The ing* views are bound only when showMaintenanceIngPopup runs, so
                            // each one is null-checked before use.
                            try {
                                if (ingIcon != null) {
                                    ingIcon.setImageResource(R.drawable.djm_x03_maintenance_ok_icon);
                                    ingIcon.setVisibility(View.VISIBLE);
                                }
                                if (startIcon != null) {
                                    startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                                    startIcon.setVisibility(View.GONE);
                                }
                                if (ingTipsText != null) {
                                    ingTipsText.setText(getString(R.string.maintained_tips));
                                }
                                if (ingTipsText2 != null) {
                                    ingTipsText2.setVisibility(View.GONE);
                                }
                                if (ingOverText != null) {
                                    ingOverText.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Two phase points fire inside one run. With the default 600 seconds,
                            // the first tick (remaining 600) sends one project frame and level
                            // 100, and the tick at 300 sends the other project frame. An odd total
                            // such as 601 gives a half of 300, because the int cast drops .5, and
                            // the countdown still passes through it.
                            if (remainingDuration == totalDuration) {
                                bleClient.send(CommandBytes.frameSub3Val1);
                                bleClient.writeData(CommandBytes.buildSetLevelFrame(100));
                                bleClient.send(CommandBytes.frameSub13Val4);
                            } else if (remainingDuration == halfDuration) {
                                bleClient.send(CommandBytes.frameSub3Val2);
                                bleClient.writeData(CommandBytes.buildSetLevelFrame(100));
                                bleClient.send(CommandBytes.frameSub13Val4);
                            }
                            // The decrement comes after the phase checks so that the first tick
                            // still sees remainingDuration equal to totalDuration. A default run
                            // therefore takes ticks at 600 down to 1 and stops on the tick that
                            // finds 0.
                            remainingDuration--;
                            updateTimeDisplay();
                        }
                    }
                    break;
                // Posted when saveDeviceLaunchInfo succeeds. It is ignored while a treatment is
                // running or maintenance is already in progress.
                case 0x60066://开始保养
                    if (workController.isRunning() || isMaintaining) {

                    } else {
                        // The countdown is reset before isMaintaining is set, so the next tick
                        // sees remaining equal to total and sends the first-phase frames.
                        remainingDuration = totalDuration;
                        updateTimeDisplay();
                        bleClient.send(CommandBytes.frameSub2Val1);
                        isMaintaining = true;
                        // The popup must be shown before the views below are set, because showing
                        // it is what binds ingIcon, startIcon and the tip texts.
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
                            if (ingTipsText != null) {
                                ingTipsText.setText(getString(R.string.Under_maintenance));
                            }
                            if (ingTipsText2 != null) {
                                ingTipsText2.setVisibility(View.VISIBLE);
                            }
                            if (ingOverText != null) {
                                ingOverText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Posted by fetchDeviceLaunchInfo when the server reports that maintenance is due:
                // the maintenance entry appears and the count tip is hidden.
                case 0x60007://修改保养项目状态
                    maintenanceLayout.setVisibility(View.VISIBLE);
                    maintenanceTipsText.setVisibility(View.GONE);
                    break;
                // Posted when maintenance is not due. The tip is the two strings joined around
                // maintenanceCount; with the default, that is prefix, "10", suffix.
                case 0x60008://修改保养项目状态
                    String tips01 = getString(R.string.djm_x03_maintenance_text_02);
                    String tips02 = getString(R.string.djm_x03_maintenance_text_03);
                    String tips = tips01 + maintenanceCount + tips02;
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceTipsText.setText(tips);
                    maintenanceTipsText.setVisibility(View.VISIBLE);
                    break;
                // Posted from onConnected after device_id has been stored, because the fetch reads
                // that preference.
                case 0x60009://获取设备开机参数
                    fetchDeviceLaunchInfo();
                    break;
                // Posted from onDisconnect. Output is stopped, both maintenance views are hidden,
                // and a running maintenance is marked stopped with its start icon reset, so a
                // later resume starts from the current remainingDuration.
                case 0x60010://蓝牙断开
                    stopWorkOutput();
                    maintenanceLayout.setVisibility(View.GONE);
                    maintenanceTipsText.setVisibility(View.GONE);
                    if (isMaintaining) {
                        isMaintaining = false;
                        try {
                            if (startIcon != null) {
                                startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Closes the topmost layer in a fixed order: the tutorial first, then the
                // running-maintenance popup (after a confirmation), then the maintenance menu, and
                // only when none is open does it leave the screen.
                case 0x60014://关闭界面
                    try {
                        if (tutorialPopup != null) {
                            if (tutorialPopup.isShowing()) {

                            }
                            tutorialPopup.dismiss();
                            tutorialPopup = null;
                        } else if (ingPopup != null) {
                            // The confirmation repeats the ingReturnText handler: stop
                            // maintenance, show the finished icon, then close both the dialog and
                            // the popup.
                            ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(getActivity());
                            final ConfirmDialog exitDialog = dialog.create();
                            dialog.confirmButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isMaintaining = false;
                                    bleClient.send(CommandBytes.frameSub2Val0);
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
                                    exitDialog.dismiss();
                                    if (ingPopup != null && ingPopup.isShowing()) {
                                        ingPopup.dismiss();
                                        ingPopup = null;
                                    }
                                }
                            });
                            exitDialog.show();
                        } else if (maintenancePopup != null) {
                            if (maintenancePopup.isShowing()) {

                            }
                            maintenancePopup.dismiss();
                            maintenancePopup = null;
                        } else {
                            // With no popup open, output is stopped first. If the controller still
                            // holds paid seconds, an exit tip is shown instead of finishing the
                            // activity.
                            stopWorkOutput();
                            if (getRemainingSeconds() > 0) {
                                ExitTipDialog.showExitTip(getActivity());
                            } else {
                                getActivity().finish();
                            }
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };
    /**
     * Default tutorial address; fetchDeviceLaunchInfo replaces it with the server link and falls
     * back to this value when the link is empty.
     */
    public String tutorialUrl = "http://guide.device.example/?page=2";
    /**
     * Shown in the "not due" tip; it is a string because it is copied straight from the server
     * reply.
     */
    public String maintenanceCount = "10";
    /**
     * isClean and isLie come from the launch-info reply, and only when both are true does the
     * start switch refuse with the maintenance message.
     */
    private boolean isMaintaining, isClean, isLie;
    /**
     * One record object per fragment, created in lazyLoad and filled in place before every upload,
     * so fields set at second 1 stay for the later periodic uploads.
     */
    private DjmOperationRecord operationRecord;
    /**
     * Each list is a step chart of one setting over time: x is elapsed seconds and y is the level.
     * They stay null until setRemainingTime creates them, so the recorders assume verification has
     * already happened.
     */
    public ArrayList<Points> flowPoints = null;
    public ArrayList<Points> vacuumPoints = null;
    public ArrayList<Points> programPoints = null;
    /**
     * 记录当前工作档位 (1-4)
     */
    private int workLevel;
    /**
     * 记录当前项目命令 (nurse/disinfect)
     */
    private byte[] projectCommand;
    /**
     * 当前真空度
     */
    private int vacuumLevel = 10;
    /**
     * 当前项目
     */
    private int projectType = 0;
    /**
     * 流量档位命令
     */
    private byte[] flowCommand;
    /**
     * 真空度命令
     */
    private byte[] vacuumCommand = CommandBytes.buildSetLevelFrame(10);


    /**
     * Adds the current flow level as a step. When the last point has another level and another
     * time, a corner point holding the old level at the current time is added first. Example:
     * [(1,1),(40,1)] with the level set to 3 at second 55 becomes [(1,1),(40,1),(55,1),(55,3)].
     * With only one point no corner is added, so [(1,1)] becomes [(1,1),(30,2)].
     */
    private void recordFlowPoints() {
        // Nothing is recorded before the controller reaches one second; the start point is written
        // by onTemperatureChanged at second 1.
        if (workController.getElapsedSeconds() < 1) return;
        if (flowPoints.size() > 1 && (int) flowPoints.get(flowPoints.size() - 1).getY() != workLevel && (int) flowPoints.get(flowPoints.size() - 1).getX() != workController.getElapsedSeconds()) {
            Points pre = new Points();
            pre.setX(workController.getElapsedSeconds());
            pre.setY(flowPoints.get(flowPoints.size() - 1).getY());
            flowPoints.add(pre);
        }
        Points points = new Points();
        points.setX(workController.getElapsedSeconds());
        points.setY(workLevel);
        flowPoints.add(points);
    }

    /**
     * Same step scheme as recordFlowPoints, applied to projectType (0 or 1) in programPoints.
     */
    private void recordProgramPoints() {
        if (workController.getElapsedSeconds() < 1) return;
        if (programPoints.size() > 1 && (int) programPoints.get(programPoints.size() - 1).getY() != projectType && (int) programPoints.get(programPoints.size() - 1).getX() != workController.getElapsedSeconds()) {
            Points pre = new Points();
            pre.setX(workController.getElapsedSeconds());
            pre.setY(programPoints.get(programPoints.size() - 1).getY());
            programPoints.add(pre);
        }
        Points points = new Points();
        points.setX(workController.getElapsedSeconds());
        points.setY(projectType);
        programPoints.add(points);
    }

    /**
     * Same step scheme, applied to vacuumLevel in vacuumPoints.
     */
    private void recordVacuumPoints() {
        if (workController.getElapsedSeconds() < 1) return;
        if (vacuumPoints.size() > 1 && (int) vacuumPoints.get(vacuumPoints.size() - 1).getY() != vacuumLevel && (int) vacuumPoints.get(vacuumPoints.size() - 1).getX() != workController.getElapsedSeconds()) {
            Points pre = new Points();
            pre.setX(workController.getElapsedSeconds());
            pre.setY(vacuumPoints.get(vacuumPoints.size() - 1).getY());
            vacuumPoints.add(pre);
        }
        Points points = new Points();
        points.setX(workController.getElapsedSeconds());
        points.setY(vacuumLevel);
        vacuumPoints.add(points);
    }

    /**
     * Builds the maintenance menu from scratch on every call. A showing copy is dismissed first so
     * that only one window is held by the field.
     */
    private void showMaintenancePopup() {
        try {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_main, null);
            if (maintenancePopup != null) {
                if (maintenancePopup.isShowing()) {
                    maintenancePopup.dismiss();
                    maintenancePopup = null;
                }
            }
            maintenancePopup = new PopupWindow(getActivity());
            maintenancePopup.setContentView(popupView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            maintenancePopup.setBackgroundDrawable(dw);

            maintenancePopupOutside = (ConstraintLayout) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_outside);
            maintenanceEnterLayout = (RelativeLayout) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_enter);
            maintenanceStartLayout = (RelativeLayout) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_rl_start);
            maintenanceReturnText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_return_tv);
            maintenanceMainText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_main_tv);
            maintenanceTotalTimeText = (TextView) popupView.findViewById(R.id.tv_maintenance_total_time);

            // Integer minutes for the estimate text: 600 seconds shows 10, and 90 seconds shows 1.
            int time = totalDuration / 60;
            String text = getString(R.string.djm_x03_maintenance_tips_Estimated_time) + String.valueOf(time) + getString(R.string.djm_x03_maintenance_tips_Estimated_time02);
            maintenanceTotalTimeText.setText(text);

            // The backdrop gets an empty listener, so taps on it are taken and do nothing.
            maintenancePopupOutside.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//空白处

                }
            });

            maintenanceEnterLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//进入教程

                    showTutorialPopup();
                }
            });
            // Starting goes through the scan confirmation. Its confirm button calls
            // saveDeviceLaunchInfo, whose success posts 0x60066, so the countdown begins only
            // after the server accepts.
            maintenanceStartLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//启动保养

                    showScanDialog();
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            maintenanceReturnText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//返回
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            maintenanceMainText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//返回
                    if (maintenancePopup != null && maintenancePopup.isShowing()) {
                        maintenancePopup.dismiss();
                        maintenancePopup = null;
                    }
                }
            });
            // -1 is MATCH_PARENT, so the popup covers the whole screen and its own layout draws
            // the visible panel.
            maintenancePopup.setWidth(-1);
            maintenancePopup.setHeight(-1);
            //设置显示位置
            maintenancePopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the running-maintenance panel and rebinds every ing* field to the new views, which is
     * why the tick and back handlers read these fields rather than local views.
     */
    private void showMaintenanceIngPopup() {
        try {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_ing, null);
            if (ingPopup != null) {
                if (ingPopup.isShowing()) {
                    ingPopup.dismiss();
                    ingPopup = null;
                }
            }
            ingPopup = new PopupWindow(getActivity());
            ingPopup.setContentView(popupView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            ingPopup.setBackgroundDrawable(dw);

            ingPopupOutside = (ConstraintLayout) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_main_outside);
            ingReturnText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_return_tv);
            ingIcon = (ImageView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_iv_icon);
            startIcon = (ImageView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_start_iv_icon);
            ingTimeText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_time);
            ingTimeSeekBar = (SeekBar) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_sb_time);
            ingTipsText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips);
            ingTipsText2 = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_tips02);
            ingOverText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_ing_tv_over);

            ingPopupOutside.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//空白处

                }
            });

            // Leaving while maintenance runs needs a confirmation. Confirming sends the stop frame
            // and marks the finished state before the popup closes.
            ingReturnText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//返回
                    ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(getActivity());
                    final ConfirmDialog exitDialog = dialog.create();
                    dialog.confirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isMaintaining = false;
                            bleClient.send(CommandBytes.frameSub2Val0);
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
                            exitDialog.dismiss();
                            if (ingPopup != null && ingPopup.isShowing()) {
                                ingPopup.dismiss();
                                ingPopup = null;
                            }
                        }
                    });
                    exitDialog.show();
                }
            });

            // Pauses or resumes maintenance without resetting remainingDuration, so a resumed run
            // continues where it stopped. Resuming needs a live connection; otherwise a connecting
            // toast shows while scanning, or else the timeout dialog.
            startIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//保养
                    try {
                        if (isMaintaining) {
                            isMaintaining = false;
                            bleClient.send(CommandBytes.frameSub2Val0);
                            startIcon.setImageResource(R.drawable.djm_x03_maintenance_start_icon);
                        } else {
                            if (bleClient.isConnected()) {
                                isMaintaining = true;
                                bleClient.send(CommandBytes.frameSub2Val1);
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
            // The over button is only made visible in the finished state, so this just closes the
            // popup.
            ingOverText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//完成
                    if (ingPopup != null && ingPopup.isShowing()) {
                        ingPopup.dismiss();
                        ingPopup = null;
                    }
                }
            });
            ingPopup.setWidth(-1);
            ingPopup.setHeight(-1);
            //设置显示位置
            ingPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tutorial page in a zoomable WebView with JavaScript enabled;
     * shouldOverrideUrlLoading keeps followed links inside the same view instead of handing them
     * to another app.
     */
    private void showTutorialPopup() {
        try {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x03_operation_pop_maintenance_tutorial, null);
            if (tutorialPopup != null) {
                if (tutorialPopup.isShowing()) {
                    tutorialPopup.dismiss();
                    tutorialPopup = null;
                }
            }
            tutorialPopup = new PopupWindow(getActivity());
            tutorialPopup.setContentView(popupView);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            tutorialPopup.setBackgroundDrawable(dw);

            tutorialPopupOutside = (ConstraintLayout) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_main_outside);
            tutorialReturnText = (TextView) popupView.findViewById(R.id.djm_x03_operation_pop_maintenance_tutorial_return_tv);
            tutorialWebView = (WebView) popupView.findViewById(R.id.webView);
            WebSettings settings = tutorialWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Initial scale is set to 25 percent both before and after loadUrl, together with the
            // wide viewport and overview mode.
            tutorialWebView.setInitialScale(25);
            tutorialWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);// 使用当前WebView处理跳转
                    return true;//true表示此事件在此处被处理
                }
            });
            tutorialWebView.loadUrl(tutorialUrl);
            tutorialWebView.setInitialScale(25);

            tutorialPopupOutside.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//空白处

                }
            });

            tutorialReturnText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {//返回
                    // Loading is stopped before the popup is dismissed, so a page still
                    // downloading does not keep working after the view is gone.
                    tutorialWebView.stopLoading();
                    if (tutorialPopup != null && tutorialPopup.isShowing()) {
                        tutorialPopup.dismiss();
                        tutorialPopup = null;
                    }
                }
            });

            tutorialPopup.setWidth(-1);
            tutorialPopup.setHeight(-1);
            //设置显示位置
            tutorialPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cached dialog again when it exists and is hidden; otherwise builds it once with a
     * confirm action that saves launch info and closes the dialog.
     */
    private void showScanDialog() {
        try {
            if (scanDialog != null) {
                if (!scanDialog.isShowing()) {
                    scanDialog.show();
                }
            } else {
                scanDialogBuilder = new ConfirmDialog2.Builder(getActivity());
                scanDialog = scanDialogBuilder.create();
                scanDialogBuilder.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDeviceLaunchInfo();
                        scanDialog.dismiss();
                    }
                });
                scanDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 1110 every second after a one-second delay. The handler, not the timer,
     * decides whether maintenance is counting, so the timer never needs restarting between runs.
     */
    private void startCountdownTimer() {
        scheduler = Executors.newScheduledThreadPool(10);

        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(1110);

            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * 播放瓶子冒水的动画
     */

    private void startWaterAnimation() {
        // The drawable is cast to AnimationDrawable, so the resource must be an animation list for
        // the cast to succeed.
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.djm_main_cww_work_water_anim);
        waterImage.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }
    /**
     * 显示静态瓶子图片
     */

    private void showStaticBottleImage() {
        Drawable animationDrawable = getResources().getDrawable(R.drawable.djm_main_cww_bottle_normal);
        waterImage.setImageDrawable(animationDrawable);
    }

    /**
     * Shows remaining time and a percent bar. Example: total 600 and remaining 450 give 150
     * elapsed, 150/600 at scale 2 is 0.25, and the bar shows 25. With nothing elapsed the guard
     * gives 0 without dividing.
     */
    private void updateTimeDisplay() {
        try {
            if (ingTimeText != null) {
                ingTimeText.setText(DateFormatUtils.formatDurationMs(remainingDuration));
            }
            if (ingTimeSeekBar != null) {
                int p = totalDuration - remainingDuration > 0 ? (int) (MathUtil.divide(totalDuration - remainingDuration, totalDuration, 2) * 100) : 0;
                ingTimeSeekBar.setProgress(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_cww_work;
    }

    /**
     * Creates the controller with this fragment as its value listener and wires every input. The
     * maintenance views stay hidden until the launch-info reply chooses which one to show, and the
     * maintenance ticker starts here.
     */
    @Override
    public void initViews() {
        workController = new WorkController(this);
        projectRadioGroup.setOnCheckedChangeListener(this);
        multilineGroup.setOnMultilineGroupCheckedChangeListener(this);
        startCheckBox.setOnCheckedChangeListener(this);
        returnText.setOnClickListener(this);
        RenewManager.getInstance().setListener(this);
        TimeoutDialog.setOnConnectListener(this);
        maintenanceClickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maintenance is refused while a treatment runs or paid seconds remain, so it
                // cannot overlap a session.
                if (workController.isRunning() || getRemainingSeconds() > 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_x03_Please_complete_this_physical_therapy_first_before_proceeding_with_maintenance));
                } else {
                    showMaintenancePopup();
                }
            }
        });
        //项目保养相关布局初始化
        maintenanceLayout.setVisibility(View.GONE);
        maintenanceTipsText.setVisibility(View.GONE);
        startCountdownTimer();
    }

    /**
     * Binds the views used by initViews and the listeners; the maintenance popup views are bound
     * later, when each popup is shown.
     */
    @Override
    public void initData() {
        super.initData();
        sInstance = this;
        returnText = (TextView) getRootView().findViewById(R.id.djm_main_cww_return_tv);
        orderTimeText = (TextView) getRootView().findViewById(R.id.djm_main_cww_orderTime_tv);
        waterImage = (ImageView) getRootView().findViewById(R.id.djm_main_cww_work_water_iv);

        projectRadioGroup = (RadioGroup) getRootView().findViewById(R.id.djm_main_cww_work_project_group);
        multilineGroup = (DjmCwwMultilineGroup) getRootView().findViewById(R.id.djm_main_cww_multiline_group);
        startCheckBox = (CheckBox) getRootView().findViewById(R.id.djm_main_cww_work_start_cb);
        vacuumSeekBar = (DjmMainCwwCircleSeekBar) getRootView().findViewById(R.id.djm_main_cww_vacuum_sb);
        vacuumText = (TextView) getRootView().findViewById(R.id.djm_main_cww_vacuum_tv);
        heartImage = (DjmCwwHeartImage) getRootView().findViewById(R.id.djm_main_cww_hImage);
        //项目保养相关布局初始化
        maintenanceLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance);
        maintenanceClickLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_main_x03_work_rl_maintenance_click);
        maintenanceTipsText = (TextView) getRootView().findViewById(R.id.djm_main_x03_work_tv_maintenance);
    }

    /**
     * Fetches this device's maintenance settings by device_id, using 20-second read, write and
     * connect timeouts. A failed request leaves every current value unchanged and shows nothing.
     */
    public void fetchDeviceLaunchInfo() {
        try {
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);
            String url = "http://api.device.example/record/getDeviceLaunchInfo";

            OkHttpUtils.get().url(url).addParams("deviceid", deviceId).build().readTimeOut(20000).writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    try {
                        boolean isError = "java.net.SocketException".equals(e.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.infoDetail("TAG", "getDeviceLaunchInfo ===== response:" + response);
                    try {
                        GetDeviceLaunchInfoData02 getDeviceLaunchInfoData = new Gson().fromJson(response, GetDeviceLaunchInfoData02.class);
                        if (getDeviceLaunchInfoData.isSuccess()) {
                            try {
                                // totalDuration falls back to 600 unless the server gives a
                                // positive value. halfDuration is the truncated half, so 725 gives
                                // 362, and the countdown is reset to the new total.
                                totalDuration = 600;
                                int d = getDeviceLaunchInfoData.getData().getDuration();
                                if (d > 0) {
                                    totalDuration = d;
                                }
                                halfDuration = (int) (totalDuration * 0.5);
                                remainingDuration = totalDuration;
                                String link = getDeviceLaunchInfoData.getData().getLink();
                                if (TextUtils.isEmpty(link)) {
                                    tutorialUrl = "http://guide.device.example/?page=2";
                                } else {
                                    tutorialUrl = link;
                                }
                                isLie = getDeviceLaunchInfoData.getData().isLie();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Kept in its own try so that a failure while reading duration or link
                            // still lets the due or not-due state be applied.
                            try {
                                if (getDeviceLaunchInfoData.getData().isClean()) {//需要保养
                                    messageHandler.sendEmptyMessage(0x60007);
                                    isClean = true;
                                } else {
                                    messageHandler.sendEmptyMessage(0x60008);
                                    maintenanceCount = getDeviceLaunchInfoData.getData().getCount();
                                    isClean = false;
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the record and the Bluetooth client, sets the two names it looks for, registers the
     * connection listener and vacuum knob, and starts scanning last so that the listener is in
     * place before any connection.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void lazyLoad() {
        operationRecord = new DjmOperationRecord();
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K3");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // The stored id is the address without colons, upper-cased; for example 12:ab:34
                // becomes 12AB34.
                String deviceId = bleClient.getDeviceAddress();
                deviceId = deviceId.replace(":", "").toUpperCase();
                LogUtil.infoDetail("设备id:", "设备id:" + deviceId);
                PrefsHelper.putString("device_id", deviceId);
                messageHandler.sendEmptyMessage(0x60009);
                // Other screens are notified only if their static instances are alive; each reacts
                // through its own handler.
                DjmAboutActivity instance = DjmAboutActivity.instance;
                if (instance != null) {
                    instance.messageHandler.sendEmptyMessage(0x70001);
                }
                DjmSetFragment jmSetFragment = DjmSetFragment.instance;
                if (jmSetFragment != null) {
                    jmSetFragment.handler.sendEmptyMessage(0x80001);
                }
                isFirstConnected = true;
                // 连接成功后重新发送当前参数
                bleClient.send(projectCommand);
                bleClient.send(flowCommand);
                bleClient.send(vacuumCommand);
                bleClient.send(CommandBytes.frameSub4);
                bleClient.send(CommandBytes.frameSub8);
                bleClient.send(CommandBytes.frameCode24);
                TimeoutDialog.dismissTimeoutDialog();
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                LocationReporter.startLocation(getActivity());
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Clearing the stored id, shop name and version makes later reads of those
                // preferences return empty strings until the next connection.
                DeviceConfig.isFlagH = false;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("device_shop_name", "");
                PrefsHelper.putString("software_version", "");
                messageHandler.sendEmptyMessage(0x60010);
                DjmAboutActivity instance = DjmAboutActivity.instance;
                if (instance != null) {
                    instance.messageHandler.sendEmptyMessage(0x70003);
                }
                DjmSetFragment jmSetFragment = DjmSetFragment.instance;
                if (jmSetFragment != null) {
                    jmSetFragment.handler.sendEmptyMessage(0x80002);
                }
                TimeoutDialog.showTimeoutDialog(getActivity());
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnected));
                // A running treatment is stopped and the switch unchecked before the controller is
                // released.
                if (workController != null) {
                    if (startCheckBox.isChecked()) {
                        // 断连后停止输出并更新开关状态
                        heartImage.stopAnimation();
                        workController.stopWork();
                        startCheckBox.setChecked(false);
                    }
                    workController.release();
                }
            }

            @Override
            public void onResponse(byte[] data) {
                // Bluetooth data arrives off the UI thread. It is dropped once the fragment has no
                // activity, and otherwise handled on the UI thread.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The frame is turned into a hex string with spaces removed; when it
                            // contains the given marker, DeviceConfig.isFlagH is set, and
                            // onDisconnect clears it.
                            String hex = SerialDataUtils.ByteArrToHex(data).trim().replace(" ", "");
                            if (hex.contains("55504752")) {
                                DeviceConfig.isFlagH = true;
                            }
                            LogUtil.infoDetail("test", SerialDataUtils.ByteArrToHex(data) + "----onrespone");
                            UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Kept outside the try, so the controller still receives the frame when
                        // logging or the update hand-off throws.
                        workController.onDataReceived(data);
                    }
                });
            }

            @Override
            public void onScanOvertime() {

            }
        });
        vacuumSeekBar.setOnSeekBarChangeListener(new DjmMainCwwCircleSeekBar.OnCircleSeekBarChangeListener() {
            @Override
            public void onProgressChanged(DjmMainCwwCircleSeekBar mainCwwCircleSeekBar, int progress) {
                try {
                    vacuumText.setText(mainCwwCircleSeekBar.getCurrentProgress() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStopTrackingTouch(DjmMainCwwCircleSeekBar mainCwwCircleSeekBar, int progress) {
                LogUtil.infoDetail("onChangedaaaa", "onActionUp====");
                try {
                    vacuumText.setText(mainCwwCircleSeekBar.getCurrentProgress() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The level is stored with a floor of 10 and a point is recorded only on a real
                // change, so releasing at the same value adds nothing to the chart.
                if (progress != vacuumLevel) {
                    vacuumLevel = progress;
                    if (vacuumLevel < 10) {
                        vacuumLevel = 10;
                    }
                    recordVacuumPoints();
                }
                // The frame is kept in vacuumCommand so that it is resent on the next connection
                // and the next start.
                vacuumCommand = CommandBytes.buildSetLevelFrame(progress);
                bleClient.writeData(CommandBytes.buildSetLevelFrame(progress));
            }
        });
        bleClient.startScan();

    }

    /**
     * 获取剩余秒数
     */
    public int getRemainingSeconds() {
        return workController != null ? workController.getRemainingSeconds() : 0;
    }

    /**
     * Type 0 grants and stores 900 seconds. Any other type restores the stored remaining_time, for
     * example "900" gives 900; an empty or non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which this method does not catch.
     */
    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "900");
            setRemainingTime(900);
        } else {
            setRemainingTime(Integer.parseInt(PrefsHelper.getString2("remaining_time")));
        }
    }

    /**
     * 设置剩余时间（秒）
     */
    public void setRemainingTime(int seconds) {
        try {
            flowPoints = new ArrayList<>();
            vacuumPoints = new ArrayList<>();
            programPoints = new ArrayList<>();
            workController.setRemainingSeconds(seconds);
            orderTimeText.setText(TimeTextUtils.formatHms(seconds));
            workController.resetCountdown();
            workController.clearRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a JSON MachineLaunchString for this device while a loading dialog is shown; the
     * loading dialog is closed on both the success and the error path.
     */
    public void saveDeviceLaunchInfo() {
        try {
            LoadingDialog.showLoading(getActivity());
            String deviceId = PrefsHelper.getString2("device_id");
            LogUtil.infoDetail("TAG", "deviceId:" + deviceId);
            OkHttpUtils.postString().url("http://api.device.example/record/saveDeviceLaunchInfo")
                    .mediaType(MediaType.parse("application/json;charset=utf-8"))
                    .content(new Gson().toJson(new MachineLaunchString(deviceId, "1", "0"))).build().readTimeOut(20000)
                    .writeTimeOut(20000).connTimeOut(20000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LoadingDialog.dismissLoading();
                    try {
                        boolean isError = "java.net.SocketException".equals(e.toString());
                        ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    LoadingDialog.dismissLoading();
                    LogUtil.infoDetail("TAG", "saveDeviceLaunchInfo ===== response:" + response);
                    try {
                        GetSaveDeviceLaunchInfoData saveData = new Gson().fromJson(response, GetSaveDeviceLaunchInfoData.class);
                        // On success, maintenance starts through 0x60066 and launch info is
                        // fetched again so that isClean and the count show the new state. A
                        // rejected save shows the server's message, and a reply that cannot be
                        // parsed shows the busy toast.
                        if (saveData.isSuccess()) {
                            messageHandler.sendEmptyMessage(0x60066);
                            fetchDeviceLaunchInfo();
                        } else {
                            ToastUtils.showToast(getActivity(), saveData.getMessages());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ToastUtils.showToast(getActivity(), getString(R.string.The_system_is_busy_please_try_again));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentValue is treated as the remaining order time: it is always shown, and zero or below
     * ends the session and flushes the record.
     */
    @Override
    public void onPressureChanged(int currentValue) {
        try {
            // getActivity() is not checked here, so a detached fragment throws
            // NullPointerException, which the outer catch swallows.
            getActivity().runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Output is stopped only if the switch is on. The record is flushed in either
                    // case, so the final upload happens once per time-out.
                    if (currentValue <= 0) {
                        // 时间不足时自动停止输出
                        if (startCheckBox.isChecked()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.lack_of_order_time));
                            bleClient.writeData(CommandBytes.frameSub2Val0);
                            heartImage.stopAnimation();
                            // 同步更新开关状态
                            startCheckBox.setChecked(false);
                        }
                        operationRecord.setCid(PrefsHelper.getString2("record_cid"));//记录id
                        operationRecord.setTime(String.valueOf(workController.getElapsedSeconds()));//记录使用时长
                        operationRecord.setLevel(String.valueOf("" + workLevel));
                        operationRecord.setProject(String.valueOf("" + projectType));
                        operationRecord.setVacuo(String.valueOf("" + vacuumLevel));
                        // Before the final step is appended, a duplicate tail is removed. Example:
                        // [(1,2),(20,2)] ending at second 60 at level 2 drops (20,2), and
                        // recordFlowPoints then adds (60,2), giving [(1,2),(60,2)]. The same is
                        // done for vacuum and project below.
                        if (flowPoints.size() >= 2 && (int) flowPoints.get(flowPoints.size() - 1).getY() == workLevel && (int) flowPoints.get(flowPoints.size() - 2).getY() == workLevel) {//删除无用记录点
                            flowPoints.remove(flowPoints.size() - 1);
                        }
                        recordFlowPoints();
                        operationRecord.setMode(new Gson().toJson(flowPoints));
                        if (vacuumPoints.size() >= 2 && (int) vacuumPoints.get(vacuumPoints.size() - 1).getY() == vacuumLevel && (int) vacuumPoints.get(vacuumPoints.size() - 2).getY() == vacuumLevel) {//删除无用记录点
                            vacuumPoints.remove(vacuumPoints.size() - 1);
                        }
                        recordVacuumPoints();
                        operationRecord.setLocation(new Gson().toJson(vacuumPoints));
                        if (programPoints.size() >= 2 && (int) programPoints.get(programPoints.size() - 1).getY() == projectType && (int) programPoints.get(programPoints.size() - 2).getY() == projectType) {//删除无用记录点
                            programPoints.remove(programPoints.size() - 1);
                        }
                        recordProgramPoints();
                        operationRecord.setProgram(new Gson().toJson(programPoints));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        // After the sync the controller's records are cleared and its state
                        // refreshed, so the next session starts clean.
                        workController.clearRecords();
                        workController.refreshState();
                    }
                    try {
                        orderTimeText.setText(TimeTextUtils.formatHms(currentValue));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentValue is treated as elapsed seconds. Second 1 seeds the session and creates the
     * server record, and every 20th second after that uploads an update.
     */
    @Override
    public void onTemperatureChanged(int currentValue) {
        if (getActivity() == null) {
            return;
        }

        // 在主线程中更新UI
        getActivity().runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                // Each chart gets its start point at x 1, and the record is filled from stored
                // preferences; an empty operator name or number is sent as "0".
                if (currentValue == 1) {//保存开始点
                    LogUtil.infoDetail("returnOperatorTime", "returnOperatorTime保存开始点");
                    // 创建路径点
                    Points point = new Points();
                    point.setX(currentValue);
                    point.setY(workLevel);
                    flowPoints.add(point);
                    Points vacuumPoint = new Points();
                    vacuumPoint.setX(currentValue);
                    vacuumPoint.setY(vacuumLevel);
                    vacuumPoints.add(vacuumPoint);
                    Points programPoint = new Points();
                    programPoint.setX(currentValue);
                    programPoint.setY(projectType);
                    programPoints.add(programPoint);
                    String djm_emp_name = PrefsHelper.getString2("djm_emp_name");
                    String djm_uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
                    if (TextUtils.isEmpty(djm_emp_name)) {
                        djm_emp_name = "0";
                    }
                    if (TextUtils.isEmpty(djm_uniquenumber)) {
                        djm_uniquenumber = "0";
                    }
                    operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                    operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                    operationRecord.setOptionname(djm_emp_name);
                    operationRecord.setOpid(djm_uniquenumber);
                    operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                    operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                    operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                    operationRecord.setTime(String.valueOf(currentValue));//记录使用时长
                    // The creation time is set only here, so the periodic and final uploads keep
                    // the start time.
                    operationRecord.setDate(String.valueOf(System.currentTimeMillis()));//记录创建时间
                    operationRecord.setLevel(String.valueOf("" + workLevel));
                    operationRecord.setProject(String.valueOf("" + projectType));
                    operationRecord.setVacuo(String.valueOf("" + vacuumLevel));
                    operationRecord.setMode(new Gson().toJson(flowPoints));
                    operationRecord.setLocation(new Gson().toJson(vacuumPoints));
                    operationRecord.setProgram(new Gson().toJson(programPoints));
                    operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                    operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                    RecordUploader.uploadNewRecord(getContext(), operationRecord);
                }
                // Uploads every 20 seconds from second 20 on; 0 is a multiple of 20 but is skipped
                // by the guard, which ends only this tick.
                if (currentValue % 20 == 0) {//每20秒
                    if (currentValue < 20) {//设置不上传
                        return;
                    }
                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        operationRecord.setCid(PrefsHelper.getString2("record_cid"));//记录id
                    }
                    operationRecord.setTime(String.valueOf(currentValue));//记录使用时长
                    operationRecord.setLevel(String.valueOf("" + workLevel));
                    operationRecord.setProject(String.valueOf("" + projectType));
                    operationRecord.setVacuo(String.valueOf("" + vacuumLevel));
                    // Same tail trim and step append as the final flush; each periodic upload
                    // therefore carries the chart up to the current second.
                    if (flowPoints.size() >= 2 && (int) flowPoints.get(flowPoints.size() - 1).getY() == workLevel && (int) flowPoints.get(flowPoints.size() - 2).getY() == workLevel) {//删除无用记录点
                        flowPoints.remove(flowPoints.size() - 1);
                    }
                    recordFlowPoints();
                    operationRecord.setMode(new Gson().toJson(flowPoints));
                    if (vacuumPoints.size() >= 2 && (int) vacuumPoints.get(vacuumPoints.size() - 1).getY() == vacuumLevel && (int) vacuumPoints.get(vacuumPoints.size() - 2).getY() == vacuumLevel) {//删除无用记录点
                        vacuumPoints.remove(vacuumPoints.size() - 1);
                    }
                    recordVacuumPoints();
                    operationRecord.setLocation(new Gson().toJson(vacuumPoints));
                    if (programPoints.size() >= 2 && (int) programPoints.get(programPoints.size() - 1).getY() == projectType && (int) programPoints.get(programPoints.size() - 2).getY() == projectType) {//删除无用记录点
                        programPoints.remove(programPoints.size() - 1);
                    }
                    recordProgramPoints();
                    operationRecord.setProgram(new Gson().toJson(programPoints));
                    RecordUploader.uploadRecord(getContext(), operationRecord);
                }
            }
        });
    }

    /**
     * Rescans only once lazyLoad has created the client.
     */
    public void restartScan() {

        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Flow choice 1 to 4 from the multiline group. The frame is always stored and is written now
     * if the client exists; a point is recorded only when the level really changes.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onGroupChecked(RadioGroup group, int checkedId) {

        int flowId = group.getCheckedRadioButtonId();
        switch (flowId) {
            case R.id.djm_main_cww_flow1_btn:
                LogUtil.infoDetail("流量", "流量1");
                flowCommand = CommandBytes.frameSub13Val1;
                if (bleClient != null) {
                    bleClient.writeData(CommandBytes.frameSub13Val1);
                }
                if (workLevel != 1) {
                    workLevel = 1;
                    recordFlowPoints();
                }
                break;
            case R.id.djm_main_cww_flow2_btn:
                LogUtil.infoDetail("流量", "流量2");
                flowCommand = CommandBytes.frameSub13Val2;
                if (bleClient != null) {
                    bleClient.writeData(CommandBytes.frameSub13Val2);
                }
                if (workLevel != 2) {
                    workLevel = 2;
                    recordFlowPoints();
                }
                break;
            case R.id.djm_main_cww_flow3_btn:
                LogUtil.infoDetail("流量", "流量3");
                flowCommand = CommandBytes.frameSub13Val3;
                if (bleClient != null) {
                    bleClient.writeData(CommandBytes.frameSub13Val3);
                }
                if (workLevel != 3) {
                    workLevel = 3;
                    recordFlowPoints();
                }
                break;
            case R.id.djm_main_cww_flow4_btn:
                LogUtil.infoDetail("流量", "流量4");
                flowCommand = CommandBytes.frameSub13Val4;
                if (bleClient != null) {
                    bleClient.writeData(CommandBytes.frameSub13Val4);
                }
                if (workLevel != 4) {
                    workLevel = 4;
                    recordFlowPoints();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On, shows the still bottle. Off, stops output if the switch is on, unchecks it, and plays
     * the bubbling animation.
     */
    @Override
    public void onSwitchChanged(boolean isOn) {

        if (isOn) {
            // 开关打开时显示静态瓶子图片
            showStaticBottleImage();
        } else {
            // 如果正在输出，则停止输出
            if (startCheckBox.isChecked()) {
                heartImage.stopAnimation();
                workController.stopWork();
                // 同步更新开关状态

                startCheckBox.setChecked(false);
            }
            // 播放瓶子冒水的动画
            startWaterAnimation();
        }
    }

    /**
     * Stops the device, the heart animation and the controller without touching the checkbox, so
     * it can be called from the switch's own listener without re-entering it.
     */
    public void stopWorkOutput() {
        // 这里只负责停止底层输出，不触发开关状态变化
        bleClient.writeData(CommandBytes.frameSub2Val0);
        heartImage.stopAnimation();
        workController.stopWork();
    }

    /**
     * A result of 0x11 for request 0x10 restores the stored remaining time through onVerified(1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    /**
     * Project choice: nurse stores projectType 0 and frameSub3Val2, disinfect stores 1 and
     * frameSub3Val1. These are the same two frames the maintenance countdown sends at its phase
     * points.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int modeId = group.getCheckedRadioButtonId();
        switch (modeId) {
            case R.id.djm_main_cww_work_nurse_btn:
                projectCommand = CommandBytes.frameSub3Val2;
                if (bleClient != null) {
                    bleClient.writeData(CommandBytes.frameSub3Val2);
                }
                if (projectType != 0) {
                    projectType = 0;
                    recordProgramPoints();
                }
                break;
            case R.id.djm_main_cww_work_disinfect_btn:
                projectCommand = CommandBytes.frameSub3Val1;
                if (bleClient != null) {
                    bleClient.writeData(CommandBytes.frameSub3Val1);
                }
                if (projectType != 1) {
                    projectType = 1;
                    recordProgramPoints();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Leaving with paid seconds still on the controller shows an exit tip instead of
        // finishing.
        if (v.getId() == R.id.djm_main_cww_return_tv) {//返回
            if (getRemainingSeconds() > 0) {
                ExitTipDialog.showExitTip(getActivity());
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Closes the client, drops the static handle and stops the maintenance ticker before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        try {
            if (bleClient != null) {
                bleClient.close();
            }
            sInstance = null;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Closes the client as well, so close may already have run when onDestroy calls it.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onDestroyView() {
        try {
            if (bleClient != null) {
                bleClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a running controller, and resume below only clears a paused one, so a
        // stopped session is never restarted by the lifecycle.
        if (workController != null && bleClient != null && workController.isRunning()){
            workController.setPaused(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (workController != null && bleClient != null && workController.isPaused()){
            workController.setPaused(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs only when the activity is finishing: the link is closed, the controller
        // disconnected, and a session with at least one elapsed second gets a final sync.
        if (getActivity().isFinishing()) {
            try {
                if (bleClient != null) {
                    bleClient.close();
                    workController.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TimeoutDialog.dismissTimeoutDialog();
            if (operationRecord != null) {
                if (workController.getElapsedSeconds() < 1) return;
                operationRecord.setCid(PrefsHelper.getString2("record_cid"));//记录id
                operationRecord.setTime(String.valueOf(workController.getElapsedSeconds()));//记录使用时长
                operationRecord.setLevel(String.valueOf("" + workLevel));
                operationRecord.setProject(String.valueOf("" + projectType));
                operationRecord.setVacuo(String.valueOf("" + vacuumLevel));
                // Unlike the other flush points, these trims need more than two points before they
                // remove a duplicate tail.
                if (flowPoints.size() > 2 && flowPoints.get(flowPoints.size() - 1).getY() == workLevel && flowPoints.get(flowPoints.size() - 2).getY() == workLevel) {//删除无用记录点
                    flowPoints.remove(flowPoints.size() - 1);
                }
                recordFlowPoints();
                operationRecord.setMode(new Gson().toJson(flowPoints));
                if (vacuumPoints.size() > 2 && vacuumPoints.get(vacuumPoints.size() - 1).getY() == vacuumLevel && vacuumPoints.get(vacuumPoints.size() - 2).getY() == vacuumLevel) {//删除无用记录点
                    vacuumPoints.remove(vacuumPoints.size() - 1);
                }
                recordVacuumPoints();
                operationRecord.setLocation(new Gson().toJson(vacuumPoints));
                if (programPoints.size() > 2 && programPoints.get(programPoints.size() - 1).getY() == projectType && programPoints.get(programPoints.size() - 2).getY() == projectType) {//删除无用记录点
                    programPoints.remove(programPoints.size() - 1);
                }
                recordProgramPoints();
                operationRecord.setProgram(new Gson().toJson(programPoints));
                RecordUploader.syncRecord(getContext(), operationRecord);
                LogUtil.infoDetail("上传操作记录", "真空度:" + new Gson().toJson(vacuumPoints));
                LogUtil.infoDetail("上传操作记录", "项目:" + new Gson().toJson(programPoints));
                LogUtil.infoDetail("上传操作记录", "流量:" + new Gson().toJson(flowPoints));
            }

        }
    }

    /**
     * The timeout dialog's reconnect action starts a new scan.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Renew verification is handed to checkValidation in the base class.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (bleClient == null) {
            return;
        }
        // 检查蓝牙是否启用
        if (!bleClient.isEnable()) {
            bleClient.startScan();
            buttonView.setChecked(false);
            return;
        }
        // 检查蓝牙是否连接
        if (!bleClient.isConnected()) {
            if (bleClient.isScanning()) {
                ToastUtils.showToast(getActivity(), getString(R.string.connecting));
            } else {
                TimeoutDialog.showTimeoutDialog(getActivity());
            }
            buttonView.setChecked(false);
            return;
        }
        if (!DeviceConfig.verificationPassed) {
            initLibrary(getActivity());
            buttonView.setChecked(false);
            return;
        }

        // When the controller is not ready, a pending maintenance (isClean and isLie both true)
        // blocks the start with a message; otherwise initLibrary is called again.
        if (!workController.isReady()) {
            if (isClean && isLie) {
                ToastUtils.showToast(getActivity(), getString(R.string.Please_complete_the_maintenance_first));
                buttonView.setChecked(false);
                return;
            } else {
                initLibrary(getActivity());
                buttonView.setChecked(false);
                return;
            }
        }
        // 检查是否已经选择了项目类型
        if (projectCommand == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.please_select_project));
            // 恢复开关状态为关闭状态
            buttonView.setChecked(false);
            return;
        }

        // 检查是否已经选择了流量档位
        if (flowCommand == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.please_select_flow));
            // 恢复开关状态为关闭状态
            buttonView.setChecked(false);
            return;
        }

        if (workController.isBusy()) {
            buttonView.setChecked(false);
            return;
        }


        // The first start after a connection sends flow before project, and later starts send
        // project before flow; both send the run frame and vacuum first.
        if (isChecked) {//开关状态
            if (isFirstConnected) {
                isFirstConnected = false;
                bleClient.send(CommandBytes.frameSub2Val1);
                bleClient.send(vacuumCommand);
                bleClient.send(flowCommand);
                bleClient.send(projectCommand);
            } else {
                bleClient.send(CommandBytes.frameSub2Val1);
                bleClient.send(vacuumCommand);
                bleClient.send(projectCommand);
                bleClient.send(flowCommand);
            }
            // 启动爱心动画
            heartImage.startAnimation();
            workController.startWork();


        } else {
            // 停止输出，但不影响开关状态
            stopWorkOutput();
        }
    }
}
