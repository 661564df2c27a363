/*
 * Runs a BLE-controlled session screen: lazyLoad scans and connects, onResponse reassembles
 * notification hex into frames for FrameParser, and outgoing commands pass through sendCommand's
 * single-thread queue. A scheduled task posts message 1110 to uiHandler once a second, so the
 * countdowns run on the main thread: modes 1–3 step through a ProgramStep table with a wait phase
 * before each step, while manual mode 4 only counts session time and takes flow, pressure and
 * rhythm from radio buttons. Session seconds come from preferences after verification, and a
 * DjmOperationRecord is uploaded on first start, refreshed every 20 seconds and on stop, and
 * synced when time runs out.
 */
package com.dj.djmshare.ui.s520.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.program.PowderData;
import app.model.program.PowderResponse;
import app.model.program.ProgramStep;
import app.model.program.ProgramTables;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.ModeAndPressureRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.widget.CustomWorkTimeView;
import com.dj.djmshare.ui.widget.SeekBarUpTextView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.dialog3.ChangePowderDialog;
import app.dialog3.ResetDialog;

import okhttp3.Call;

import app.s520.protocol.FrameParser;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Besides the screen logic, it serves as the RenewManager verification listener
 * (onVerified(Context) forwards to checkValidation) and as the TimeoutDialog connect listener
 * (onConnect2 restarts the BLE scan); the static instance field lets other screens reach the live
 * fragment.
 */
public class DjmPhyFragment_s520 extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Created in lazyLoad; until then it is null, which writeBytes checks for, while the start
     * button and onStartClicked call isConnected on it directly and so need lazyLoad to have run
     * first.
     */
    public BleClient bleClient;
    private ImageView chooseProgramImage;

    private TextView titleText;
    private ImageView centerImage;
    private ImageButton pressureAddButton;
    private ImageButton pressureSubButton;
    private TextView pressureValueText;
    private TextView pressureRangeText;
    private ImageButton rhythmAddButton;
    private ImageButton rhythmSubButton;
    private TextView rhythmValueText;
    private TextView timeUsedText;
    private TextView totalTimeText;
    private TextView waitText;
    private TextView stepText;
    private TextView progressText;
    private SeekBar screwSeekBar;
    private ImageButton skipButton;
    private ImageButton resetButton;
    private ImageButton startButton;

    private RelativeLayout testLayout;
    private TextView testFlowText;
    private TextView testTaktText;
    private TextView testPressureModeText;
    private TextView testPressureText;
    private TextView testTemperatureText;

    /**
     * Hex text, without its 55AA header, of a frame whose end has not arrived yet; onResponse
     * joins it with the next notification and clears it once the frame is parsed or a notification
     * starts with a header.
     */
    private String receiveBuffer = "";
    /**
     * Created by startTimer and shut down in onDestroy; its only task posts message 1110 to
     * uiHandler.
     */
    private ScheduledExecutorService scheduler;
    /**
     * One worker thread, so commands queued by sendCommand reach writeBytes in the order they were
     * queued; shut down last in onDestroy.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * These five strings are not written in this file; handler messages 2049 to 2054 copy them
     * into the test panel's text views, and being public static they can be filled before such a
     * message is posted.
     */
    public static String flowText = "";
    public static String taktText = "";
    public static String pressureModeText = "";
    public static String pressureText = "";
    public static String temperatureText = "";

    /**
     * Index 0–4 of the manual flow radio last tapped; onStartClicked turns 1–4 into the matching
     * flow frame, while 0 stops the session.
     */
    private int flowIndex = 0;
    /**
     * Built once by showResetDialog and reused on later calls; dropped in onDestroy.
     */
    private ResetDialog dialog = null;
    /**
     * The mode selector popup; showSelectorPopup dismisses any showing one before building a new
     * one, and each close button nulls the field after dismissing.
     */
    private PopupWindow selectorPopup = null;

    /**
     * The motor popup; updateScrewPosition refreshes its seek bar only while it is showing.
     */
    private PopupWindow electricPopup = null;
    /**
     * Set in initData and cleared in onDestroy; the exit handler checks it before showing the exit
     * tip.
     */
    public static DjmPhyFragment_s520 instance;
    private TextView electricResetText;
    private SeekBarUpTextView electricSeekBarText;
    private ConstraintLayout electricLayout;
    private ImageView electricBgImage;
    private ImageButton electricBackButton;
    private ImageButton electricForwardButton;
    private RelativeLayout electricProgressLayout;
    private SeekBar electricSeekBar;

    private ConstraintLayout selectorLayout;
    private TextView cancelText;
    private TextView confirmText;
    private TextView customText;
    private RadioGroup modelGroup;
    /**
     * Shown inverted on both seek bars as 100 minus this value, so the default 100 shows progress
     * 0 and a value of 30 shows 70; the reset text refuses to open the dialog when it is already
     * 0.
     */
    public static int screwPosition = 100;
    private ImageView electricImage;
    private TextView chooseProgramText;
    /**
     * Kept so showResetDialog can reach the builder's confirmButton to attach the confirm action.
     */
    private ResetDialog.ResetBuilder dialogHolder = null;

    public int cycleCount = 0;
    public String lastText = null;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_s520_operation;
    }

    /**
     * 0 means no program chosen, 1 to 3 select the ProgramTables presets loaded by loadModel, and
     * 4 is the manual panel opened from the selector's custom text.
     */
    public int mode = 0;
    /**
     * Seconds counted while running; it timestamps every Points entry and is written as the
     * record's time.
     */
    public int elapsedTimeValue = 0;
    /**
     * Distinct modes used this session, kept sorted by recordModes, which also rebuilds modesText
     * from it.
     */
    public List<Integer> modesUsed = new ArrayList<>();
    public String modesText = "";
    /**
     * Kept between -20 and 20 by the pressure buttons and capped at 0 in mode 1; sendPressureLevel
     * transmits it offset by 20.
     */
    public int pressureLevel = 0;
    /**
     * Change histories of mode and pressure as (elapsed second, value) pairs; both go into the
     * record JSON and are replaced with empty lists when a new session is verified.
     */
    private List<Points> modePoints = new ArrayList<>();
    private List<Points> pressurePoints = new ArrayList<>();
    /**
     * Session seconds left; loaded from the remaining_time preference on message 393234 and
     * decremented only while running.
     */
    public int remainingTime = 0;
    /**
     * Set to 1–5 by the rhythm buttons and reset to 3; tick and the buttons pass it to
     * setFlowLevel when a step's level is non-zero, not to setRhythm.
     */
    public int rhythmLevel = 3;
    /**
     * Snapshot of remainingTime when time is loaded or the manual panel opens; the custom work
     * time view draws remainingTime against it.
     */
    public int totalTime = 0;
    /**
     * Program seconds left from the current step to the end of the table, recomputed with
     * sumDuration on each step change and decremented by tick.
     */
    public int totalRemaining = 0;

    /**
     * Seconds left in the current step, counted only after its wait phase ends.
     */
    public int stepRemaining = 0;
    /**
     * Seconds of the wait phase; during a running step it already holds the wait that will precede
     * the next step.
     */
    public int waitRemaining = 0;
    public int stepIndex = 0;

    /**
     * One-based "current/total" step text, "0/0" when no table is loaded.
     */
    public String progressLabel = "0/0";
    /**
     * Null for modes 0 and 4; code that indexes it is reached only with a preset loaded.
     */
    private ProgramStep[] steps = null;

    /**
     * Set by the skip button and consumed by the next tick, so a skip takes effect within a
     * second.
     */
    private boolean advanceRequested = false;
    /**
     * True during the wait phase before a step; the pressure and rhythm buttons change nothing on
     * the device while it is true.
     */
    private boolean stepStarting = true;
    /**
     * True while the manual panel is open; stopRunning then also resets the manual radios and
     * zeroes the outputs.
     */
    public boolean customMode = false;
    /**
     * Set by the BLE connect and disconnect callbacks; the motor popup opens only while it is
     * true.
     */
    public boolean bleConnected = false;
    private boolean running = false;
    /**
     * Toggled by five quick taps on the total-time text; while true, every third tick polls the
     * device with three frames.
     */
    private boolean testMode = false;
    /**
     * Counts ticks while in test mode so the polling runs every third second.
     */
    private int tickCounter = 0;
    /**
     * Taps on the total-time text within the three-second window started by the first tap.
     */
    private int clickCount = 0;

    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitText = getRootView().findViewById(R.id.djm_seyo_operation_tv_exit_order);
        chooseProgramImage = getRootView().findViewById(R.id.djm_operation_iv_image_program_choose);
        totalTimeText = getRootView().findViewById(R.id.djm_operation_tv_total_time);
        titleText = getRootView().findViewById(R.id.djm_operation_tv_title);
        centerImage = getRootView().findViewById(R.id.djm_operation_iv_image_center);
        pressureAddButton = getRootView().findViewById(R.id.djm_operation_ib_pressure_add);
        pressureSubButton = getRootView().findViewById(R.id.djm_operation_ib_pressure_sub);
        pressureValueText = getRootView().findViewById(R.id.djm_operation_tv_pressure_value);
        pressureRangeText = getRootView().findViewById(R.id.djm_operation_tv_pressure_value_min_max);
        rhythmAddButton = getRootView().findViewById(R.id.djm_operation_ib_pressure_add_00);
        rhythmSubButton = getRootView().findViewById(R.id.djm_operation_ib_pressure_sub_00);
        rhythmValueText = getRootView().findViewById(R.id.djm_operation_tv_pressure_value_00);
        screwSeekBar = getRootView().findViewById(R.id.djm_seyo_operation_sb_screw_position);
        timeUsedText = getRootView().findViewById(R.id.djm_operation_tv_time_used_value);
        waitText = getRootView().findViewById(R.id.djm_operation_tv_wait_value);
        stepText = getRootView().findViewById(R.id.djm_operation_tv_step_value);
        progressText = getRootView().findViewById(R.id.djm_operation_tv_progress_value);
        skipButton = getRootView().findViewById(R.id.djm_operation_ib_skip);
        resetButton = getRootView().findViewById(R.id.djm_operation_ib_reset);
        startButton = getRootView().findViewById(R.id.djm_operation_ib_start);
        chooseProgramText = getRootView().findViewById(R.id.djm_operation_tv_image_program_choose);
        electricImage = getRootView().findViewById(R.id.djm_operation_iv_image_electric_machinery);
        testLayout = getRootView().findViewById(R.id.rl_test_show);
        testFlowText = getRootView().findViewById(R.id.tv_test_flow_now);
        testTaktText = getRootView().findViewById(R.id.tv_test_takt_now);
        testPressureModeText = getRootView().findViewById(R.id.tv_test_pressure_mode_now);
        testPressureText = getRootView().findViewById(R.id.tv_test_pressure_now);
        testTemperatureText = getRootView().findViewById(R.id.tv_test_temperature_now);
        customWorkLayout = getRootView().findViewById(R.id.rl_custom_work);
        customWorkReturnImage = getRootView().findViewById(R.id.djm_custom_work_iv_return);
        customWorkTimeView = getRootView().findViewById(R.id.djm_custom_work_cwtv_time);

        flowGroup = getRootView().findViewById(R.id.djm_custom_work_rg_flow);
        pressureGroup = getRootView().findViewById(R.id.djm_custom_work_rg_pressure);
        rhythmGroup = getRootView().findViewById(R.id.djm_custom_work_rg_rhythm);

        flowRadio0 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_0);
        flowRadio1 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_1);
        flowRadio2 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_2);
        flowRadio3 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_3);
        flowRadio4 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_4);
        pressureRadio0 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_0);
        pressureRadio1 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_1);
        pressureRadio2 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_2);
        pressureRadio3 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_3);
        pressureRadio4 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_4);
        rhythmRadio0 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_0);
        rhythmRadio1 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_1);
        rhythmRadio2 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_2);
        rhythmRadio3 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_3);
        rhythmRadio4 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_4);
    }

    /**
     * These fields are declared after initData but are assigned in it like the ones above.
     */
    private TextView exitText;
    private RelativeLayout customWorkLayout;
    private ImageView customWorkReturnImage;
    private CustomWorkTimeView customWorkTimeView;
    private RadioGroup flowGroup;
    private RadioGroup pressureGroup;
    private RadioGroup rhythmGroup;

    private RadioButton flowRadio0;
    private RadioButton flowRadio1;
    private RadioButton flowRadio2;
    private RadioButton flowRadio3;
    private RadioButton flowRadio4;

    private RadioButton pressureRadio0;
    private RadioButton pressureRadio1;
    private RadioButton pressureRadio2;
    private RadioButton pressureRadio3;
    private RadioButton pressureRadio4;

    private RadioButton rhythmRadio0;
    private RadioButton rhythmRadio1;
    private RadioButton rhythmRadio2;
    private RadioButton rhythmRadio3;
    private RadioButton rhythmRadio4;

    /**
     * Bound to the main looper, so the timer thread and other callers can post codes here and
     * every case, including the per-second countdown, runs on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Toast-only cases; they change no session state.
                case 393219: {
                    ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.temperature_error));
                    break;
                }
                case 393220: {
                    ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.temperature_error_hot));
                    break;
                }
                case 393234: {
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // The preference must hold a decimal integer, since parseInt throws otherwise;
                    // totalTime copies it so the manual time view has its full length.
                    DjmPhyFragment_s520.this.remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    DjmPhyFragment_s520.this.totalTime = DjmPhyFragment_s520.this.remainingTime;
                    DjmPhyFragment_s520.this.showTotalTime();
                    // With this flag false, the next startRunning's saveRecord uploads a new
                    // record and then sets it true, giving one uploaded record per verified
                    // session.
                    PrefsHelper.putString("record_isupload", "false");

                    // A fresh record, point lists, elapsed count and mode list, so the new
                    // session's history does not carry the previous one.
                    DjmPhyFragment_s520.this.operationRecord = new DjmOperationRecord();
                    DjmPhyFragment_s520.this.modePoints = new ArrayList<>();
                    DjmPhyFragment_s520.this.pressurePoints = new ArrayList<>();
                    DjmPhyFragment_s520.this.elapsedTimeValue = 0;
                    DjmPhyFragment_s520.this.modesUsed = new ArrayList<>();
                    DjmPhyFragment_s520.this.modesText = "";

                    // In manual mode the verified time is applied at once by starting with the
                    // flow radio already chosen.
                    if (DjmPhyFragment_s520.this.customMode) {
                        DjmPhyFragment_s520.this.onStartClicked();

                    }
                    break;
                }

                case 393237: {
                    if (DjmPhyFragment_s520.this.running) {
                        // Stops unless the preset is mode 1 on its final step; steps is read only
                        // when mode is 1, so a null table in other modes is not touched. For a
                        // 10-step mode 1 table on index 9 the session keeps running.
                        if (DjmPhyFragment_s520.this.mode != 1 || DjmPhyFragment_s520.this.stepIndex != DjmPhyFragment_s520.this.steps.length - 1) {
                            DjmPhyFragment_s520.this.stopRunning();
                            DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }

                    ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.The_push_rod_has_been_reset));
                    break;
                }
                case 393238: {
                    if (DjmPhyFragment_s520.this.running) {
                        if (DjmPhyFragment_s520.this.mode != 1 || DjmPhyFragment_s520.this.stepIndex != DjmPhyFragment_s520.this.steps.length - 1) {
                            DjmPhyFragment_s520.this.stopRunning();
                            DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }
                    ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.The_putter_is_resetting));
                    break;
                }
                case 393235: {
                    DjmPhyFragment_s520.this.onConnect2();
                    break;
                }
                case 393236: {
                    DjmPhyFragment_s520.this.stopMachine();
                    break;
                }

                case 393232: {
                    DjmPhyFragment_s520.this.stopRunning();
                    break;
                }
                case 393250: {
                    break;
                }
                case 1110: {
                    if (DjmPhyFragment_s520.this.testMode) {
                        // With the counter starting at 0, polling happens on test ticks 3, 6, 9
                        // and so on.
                        DjmPhyFragment_s520.this.tickCounter++;
                        if (DjmPhyFragment_s520.this.tickCounter % 3 == 0) {
                            DjmPhyFragment_s520.this.sendCommand("55 AA 05 00 01 33 02 0D 18 31");
                            DjmPhyFragment_s520.this.sendCommand("55 AA 05 00 01 33 02 0F D9 B0");
                            DjmPhyFragment_s520.this.sendCommand("55 AA 05 00 01 33 02 0E 19 71");
                        }
                    }



                    if (DjmPhyFragment_s520.this.running) {

                        // While time is left, presets delegate to tick, which decrements
                        // remainingTime only outside the wait phase; other modes just count the
                        // second here and show it.
                        if (DjmPhyFragment_s520.this.remainingTime > 0) {
                            if (DjmPhyFragment_s520.this.mode == 1 || DjmPhyFragment_s520.this.mode == 2 || DjmPhyFragment_s520.this.mode == 3) {
                                DjmPhyFragment_s520.this.tick();

                            } else {
                                ++DjmPhyFragment_s520.this.elapsedTimeValue;
                                --DjmPhyFragment_s520.this.remainingTime;
                                DjmPhyFragment_s520.this.showTotalTime();
                                DjmPhyFragment_s520.this.uploadRecordPeriodically();
                            }
                        } else {
                            // Time has run out: stop, restore default levels, reload the display
                            // for the mode, and sync the finished record.
                            DjmPhyFragment_s520.this.stopRunning();
                            DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                            // Manual mode 4 is kept so the panel stays usable; the presets fall
                            // back to no program.
                            if (DjmPhyFragment_s520.this.mode != 4) {
                                DjmPhyFragment_s520.this.mode = 0;
                            }
                            DjmPhyFragment_s520.this.rhythmLevel = 3;
                            DjmPhyFragment_s520.this.pressureLevel = 0;
                            DjmPhyFragment_s520.this.loadModel();
                            DjmPhyFragment_s520.this.showPressureValue(DjmPhyFragment_s520.this.pressureLevel);
                            DjmPhyFragment_s520.this.showRhythmValue();
                            // Cleared so a later run begins with a wait phase instead of acting on
                            // a skip pressed earlier.
                            DjmPhyFragment_s520.this.advanceRequested = false;
                            DjmPhyFragment_s520.this.stepStarting = true;

                            ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(DjmPhyFragment_s520.this.getContext(), DjmPhyFragment_s520.this.operationRecord);

                        }
                    }


                    break;
                }
                case 2049: {
                    DjmPhyFragment_s520.this.testFlowText.setText(flowText);
                    break;
                }
                case 2050: {
                    break;
                }
                case 2051: {
                    DjmPhyFragment_s520.this.testTaktText.setText(taktText);
                    break;
                }
                case 2052: {
                    DjmPhyFragment_s520.this.testPressureModeText.setText(pressureModeText);
                    break;
                }
                case 2053: {
                    DjmPhyFragment_s520.this.testPressureText.setText(pressureText);
                    break;
                }
                case 2054: {
                    DjmPhyFragment_s520.this.testTemperatureText.setText(temperatureText);
                    break;
                }
                case 2305: {
                    // Only while stopped in a preset mode; a wait already at 0 is left alone.
                    // Otherwise the wait restarts from the preference, using the start wait for
                    // step indexes 0 and 1 and the step wait from index 2, so index 1 gets
                    // djm_start_waiting.
                    if (!DjmPhyFragment_s520.this.running && (DjmPhyFragment_s520.this.mode == 1 || DjmPhyFragment_s520.this.mode == 2 || DjmPhyFragment_s520.this.mode == 3)) {
                        if (DjmPhyFragment_s520.this.waitRemaining == 0) {
                            break;
                        }
                        if (DjmPhyFragment_s520.this.stepIndex <= 1) {
                            DjmPhyFragment_s520.this.waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
                        } else {
                            DjmPhyFragment_s520.this.waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting"));
                        }
                        DjmPhyFragment_s520.this.showWaitTime();
                        break;
                    }
                    break;
                }
                case 2313: {
                    // Redraws both seek bars from the static screwPosition.
                    DjmPhyFragment_s520.this.updateScrewPosition();
                    break;
                }
            }
        }
    };


    /**
     * Created in initListeners and replaced on each verified session; startRunning, stopRunning
     * and the periodic upload write into it, so it must exist before the timer fires.
     */
    public DjmOperationRecord operationRecord;


    /**
     * Exceptions from the view update are printed and swallowed, so a missing view does not end
     * the caller.
     */
    private void showPressureValue(int tv) {
        String aValue = String.valueOf(tv);
        try {
            pressureValueText.setText(aValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRhythmValue() {
        String aValue = String.valueOf(rhythmLevel);
        try {
            rhythmValueText.setText(aValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressLabel() {
        progressText.setText(progressLabel);
    }

    private void showTotalTime() {
        // Shows remainingTime as hours, minutes and seconds.
        String val = DateFormatUtils.formatDurationHms(remainingTime);
        totalTimeText.setText(val);
        // In manual mode this also redraws the custom time view and sends the remaining time,
        // which happens every second while mode 4 runs.
        if (mode == 4) {

            customWorkTimeView.setTime(remainingTime, totalTime);
            sendRemainingTime();
        }
    }

    private void updateScrewPosition() {
        // The seek bar runs opposite to the position: screwPosition 30 gives progress 70.
        int n = 100 - screwPosition;
        try {
            screwSeekBar.setProgress(n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The popup's seek bar only exists once showElectricPopup has run, so it is refreshed
            // only while that popup is showing.
            if (electricPopup != null && electricPopup.isShowing()) {
                updateSeekBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void advanceStep() {
        // Moving past the last index hands over to restartProgram, which stops the run and rewinds
        // to step 0.
        ++stepIndex;
        if (stepIndex >= steps.length) {
            restartProgram();
        } else {
            try {
                BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: with 10 steps, advancing from index 3 to 4 sets the label to "5/10".
            progressLabel = (stepIndex + 1) + "/" + steps.length;
            stepRemaining = steps[stepIndex].getDuration();
            // Flow and rhythm are zeroed so the device idles during the wait before the new step;
            // tick applies the step's values when the wait ends.
            setFlowLevel(0);
            setRhythm(0);
            onStepChanged();
            // Recomputed from the table rather than counted down, so a skipped step's unused
            // seconds drop out: durations 60, 90, 30 skipped at index 0 with 20 s left give 120.
            totalRemaining = sumDuration(steps, stepIndex, steps.length);
            // Puts the new step into its wait phase; waitRemaining already holds the wait chosen
            // when the previous step began.
            stepStarting = true;
        }
    }

    private void showStepTime() {
        // Minutes and seconds only, for the current step's countdown.
        String stepTime = DateFormatUtils.formatDurationMs(stepRemaining);
        stepText.setText(stepTime);
    }

    private void showWaitTime() {
        String waitTime = DateFormatUtils.formatDurationMs(waitRemaining);
        waitText.setText(waitTime);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showElectricPopup() {
        try {
            // Rebuilt on each call from a fresh layout, so the view fields below always point at
            // the latest popup.
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_operation_program_pop_electric_machinery, null);
            if (electricPopup != null && electricPopup.isShowing()) {
                electricPopup.dismiss();
                electricPopup = null;
            }
            this.electricPopup = new PopupWindow(getActivity());
            electricPopup.setContentView(popView);
            ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.DJM_C_90000000));
            electricPopup.setBackgroundDrawable(colorDrawable);
            electricLayout = popView.findViewById(R.id.djm_operation_program_pop_em);
            electricBgImage = popView.findViewById(R.id.djm_operation_program_pop_em_iv_bg);
            electricBackButton = popView.findViewById(R.id.djm_operation_program_pop_em_ib_back);
            electricForwardButton = popView.findViewById(R.id.djm_operation_program_pop_em_ib_forword);
            electricResetText = popView.findViewById(R.id.djm_operation_program_pop_tv_title_reset);
            electricSeekBar = popView.findViewById(R.id.djm_seyo_operation_program_pop_em_progress_sb);
            electricProgressLayout = popView.findViewById(R.id.djm_seyo_operation_program_pop_em_progress_rl);
            electricSeekBarText = popView.findViewById(R.id.djm_seyo_pop_progress_SeekBarUpTextView);
            // Consuming every touch makes this seek bar display-only; its value comes from
            // updateSeekBar.
            electricSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // An empty handler keeps taps on the panel image from reaching the full-screen layout,
            // whose click dismisses the popup.
            electricBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            electricLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DjmPhyFragment_s520.this.electricPopup != null && DjmPhyFragment_s520.this.electricPopup.isShowing()) {
                        DjmPhyFragment_s520.this.electricPopup.dismiss();
                        DjmPhyFragment_s520.this.electricPopup = null;
                    }
                }
            });
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP: pressing sends this button's frame and
            // releasing sends the frame shared with the forward button, so the motor moves only
            // while held. Returning true consumes the gesture.
            electricBackButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == 0) {
                        DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 2D 02 6D 73");
                        DjmPhyFragment_s520.this.electricBackButton.setBackground(getResources().getDrawable(R.drawable.back_pre));
                    } else if (event.getAction() == 1) {
                        DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 2D 00 AC F2");
                        DjmPhyFragment_s520.this.electricBackButton.setBackground(getResources().getDrawable(R.drawable.back_nor));
                    }
                    return true;
                }
            });
            // Same press-and-hold pattern as the back button, with its own press frame and image.
            electricForwardButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == 0) {
                        DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 2D 01 6C 33");
                        DjmPhyFragment_s520.this.electricForwardButton.setBackground(getResources().getDrawable(R.drawable.forword_pre));
                    } else if (motionEvent.getAction() == 1) {
                        DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 2D 00 AC F2");
                        DjmPhyFragment_s520.this.electricForwardButton.setBackground(getResources().getDrawable(R.drawable.forword_nor));
                    }
                    return true;
                }
            });
            electricResetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At position 0 only a toast is shown; otherwise showResetDialog asks for
                    // confirmation before sending the reset frame.
                    if (DjmPhyFragment_s520.screwPosition == 0) {
                        ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.djm_seyo_operation_pop_em_has_reset));
                        return;
                    }
                    DjmPhyFragment_s520.this.showResetDialog();
                }
            });
            updateSeekBar();
            // -1 is MATCH_PARENT for both sizes, and gravity 81 is BOTTOM | CENTER_HORIZONTAL, so
            // the dimmed popup covers the screen.
            electricPopup.setWidth(-1);
            electricPopup.setHeight(-1);
            electricPopup.showAtLocation(popView, 81, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aValue preselects the radio of the current mode; mode 0, mode 4 and any other value fall to
     * the first radio.
     */
    private void showSelectorPopup(int aValue) {
        try {
            View mView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_operation_program_pop_selector, null);
            if (selectorPopup != null && selectorPopup.isShowing()) {
                selectorPopup.dismiss();
                selectorPopup = null;
            }
            selectorPopup = new PopupWindow(getActivity());
            selectorPopup.setContentView(mView);
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            selectorPopup.setBackgroundDrawable(drawable);

            selectorLayout = mView.findViewById(R.id.djm_operation_program_pop_cl);
            customText = mView.findViewById(R.id.djm_operation_program_pop_tv_custom_text);
            modelGroup = mView.findViewById(R.id.djm_operation_pop_model_rg);
            cancelText = mView.findViewById(R.id.djm_operation_program_pop_tv_cancel);
            confirmText = mView.findViewById(R.id.djm_operation_program_pop_tv_confirm);
            switch (aValue) {
                case 1: {
                    modelGroup.check(R.id.djm_operation_pop_rb_01);
                    break;
                }
                case 2: {
                    modelGroup.check(R.id.djm_operation_pop_rb_02);
                    break;
                }
                case 3: {
                    modelGroup.check(R.id.djm_operation_pop_rb_03);
                    break;
                }
                default: {
                    modelGroup.check(R.id.djm_operation_pop_rb_00);
                    break;
                }
            }
            // The empty handler stops taps on the panel from falling through to the screen below.
            selectorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DjmPhyFragment_s520.this.selectorPopup != null && DjmPhyFragment_s520.this.selectorPopup.isShowing()) {
                        DjmPhyFragment_s520.this.selectorPopup.dismiss();
                        DjmPhyFragment_s520.this.selectorPopup = null;
                    }
                }
            });
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked radio maps to modes 1–3; the first radio, or none, means no
                    // program.
                    switch (DjmPhyFragment_s520.this.modelGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_pop_rb_01: {
                            DjmPhyFragment_s520.this.mode = 1;
                            break;
                        }
                        case R.id.djm_operation_pop_rb_02: {
                            DjmPhyFragment_s520.this.mode = 2;
                            break;
                        }
                        case R.id.djm_operation_pop_rb_03: {
                            DjmPhyFragment_s520.this.mode = 3;
                            break;
                        }
                        default: {
                            DjmPhyFragment_s520.this.mode = 0;
                            break;
                        }
                    }
                    // loadModel runs before the levels are reset, so the new table and its start
                    // wait are in place; pressure then goes out as level 0 and flow and rhythm are
                    // zeroed.
                    DjmPhyFragment_s520.this.loadModel();
                    DjmPhyFragment_s520.this.pressureLevel = 0;
                    DjmPhyFragment_s520.this.rhythmLevel = 3;
                    DjmPhyFragment_s520.this.sendPressureLevel();
                    DjmPhyFragment_s520.this.showPressureValue(DjmPhyFragment_s520.this.pressureLevel);
                    DjmPhyFragment_s520.this.showRhythmValue();
                    DjmPhyFragment_s520.this.setFlowLevel(0);
                    DjmPhyFragment_s520.this.setRhythm(0);
                    if (selectorPopup != null && selectorPopup.isShowing()) {
                        DjmPhyFragment_s520.this.selectorPopup.dismiss();
                        DjmPhyFragment_s520.this.selectorPopup = null;
                    }
                }
            });
            customText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Manual mode runs no step table; loadModel with mode 4 takes its default
                    // branch and clears the step state.
                    DjmPhyFragment_s520.this.mode = 4;
                    DjmPhyFragment_s520.this.loadModel();
                    DjmPhyFragment_s520.this.pressureLevel = 0;
                    DjmPhyFragment_s520.this.rhythmLevel = 3;
                    DjmPhyFragment_s520.this.sendPressureLevel();
                    DjmPhyFragment_s520.this.showPressureValue(DjmPhyFragment_s520.this.pressureLevel);
                    DjmPhyFragment_s520.this.showRhythmValue();
                    DjmPhyFragment_s520.this.setFlowLevel(0);
                    DjmPhyFragment_s520.this.setRhythm(0);
                    try {
                        // Snapshot so the custom time view shows remaining against total for the
                        // manual session.
                        DjmPhyFragment_s520.this.totalTime = DjmPhyFragment_s520.this.remainingTime;
                        DjmPhyFragment_s520.this.showTotalTime();
                        DjmPhyFragment_s520.this.customWorkLayout.setVisibility(View.VISIBLE);
                        if (DjmS520MainActivity.instance != null) {
                            DjmS520MainActivity.instance.handler.sendEmptyMessage(4099);
                        }
                        // Set last, after the panel is shown and the activity is told; stopRunning
                        // and message 393234 both check it.
                        DjmPhyFragment_s520.this.customMode = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (DjmPhyFragment_s520.this.selectorPopup != null && DjmPhyFragment_s520.this.selectorPopup.isShowing()) {
                        DjmPhyFragment_s520.this.selectorPopup.dismiss();
                        DjmPhyFragment_s520.this.selectorPopup = null;
                    }
                }
            });
            selectorPopup.setWidth(-1);
            selectorPopup.setHeight(-1);
            selectorPopup.showAtLocation(mView, 81, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showResetDialog() {
        try {
            // One dialog is reused: a showing dialog is left as is, and a hidden one is shown
            // again with its existing confirm action.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    return;
                } else {
                    dialog.show();
                    return;
                }
            } else {
                this.dialog = (this.dialogHolder = new ResetDialog.ResetBuilder(getActivity())).create();
                dialogHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses itself after queuing the frame; the dialog object stays for
                        // later calls.
                        DjmPhyFragment_s520.this.sendCommand("55 AA 06 00 01 31 02 2D 03 AD B2");
                        DjmPhyFragment_s520.this.dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        // Each call makes a new scheduler and onDestroy shuts down only the one stored last, so
        // this is started once, from initListeners.
        this.scheduler = Executors.newScheduledThreadPool(10);
        // The first message comes after one second and then once a second; the task only posts, so
        // all timing logic runs on the main thread.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                DjmPhyFragment_s520.this.uiHandler.sendEmptyMessage(1110);

            }
        }, 1L, 1L, TimeUnit.SECONDS);

    }

    private void startRunning() {
        // The guard keeps a second start from adding duplicate points or uploading twice.
        if (!running) {
            startButton.setBackgroundResource(R.drawable.s520_index_button_stop);
            running = true;
            // Mode and pressure are logged at the start second so the record's histories begin
            // where running begins.
            recordModes();
            modePoints.add(new Points(elapsedTimeValue, mode));
            pressurePoints.add(new Points(elapsedTimeValue, pressureLevel));
            // Uploads a new record only while record_isupload is "false", which is the first start
            // after verification.
            saveRecord();
        }
    }

    private void stopRunning() {
        // Many paths call this, so the guard keeps repeat calls from adding points, resetting the
        // manual panel again or rewriting the record.
        if (running) {
            startButton.setBackgroundResource(R.drawable.s520_index_button_start);
            running = false;
            recordModes();
            modePoints.add(new Points(elapsedTimeValue, mode));
            pressurePoints.add(new Points(elapsedTimeValue, pressureLevel));
            // Disables the manual pressure and rhythm radios; the flow radios stay active because
            // they start and stop the session.
            setButtonsEnabled(false);


            // Manual mode returns the panel to its first radios and queues frames that zero the
            // outputs, so the device and the panel agree after a stop.
            if (customMode) {
                flowIndex = 0;
                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                pressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
                rhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);
                setFlowLevel(0);
                sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
            }

            // The record is rewritten locally with the final elapsed time and histories;
            // operationRecord must exist, which initListeners ensures.
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTimeValue));
            recordModes();
            Gson mGson = new Gson();
            ModeAndPressureRecord record = new ModeAndPressureRecord(modesText, modePoints, String.valueOf(pressureLevel), pressurePoints);
            operationRecord.setRecord(mGson.toJson(record));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);


        }
    }

    private void uploadRecordPeriodically() {
        // Runs on every 20th elapsed second, e.g. seconds 20, 40, 60.
        if (elapsedTimeValue % 20 == 0) {
            // Skipped when under 20 s remain, e.g. elapsed 40 with 15 s left, because stopRunning
            // writes the final state when time runs out.
            if (remainingTime < 20) return;
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTimeValue));
            recordModes();
            Gson mGson = new Gson();
            ModeAndPressureRecord record = new ModeAndPressureRecord(modesText, modePoints, String.valueOf(pressureLevel), pressurePoints);
            operationRecord.setRecord(mGson.toJson(record));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    private void tick() {
        // A skip is consumed here: during the wait phase it starts the step at once; during a
        // running step it moves to the next step.
        if (advanceRequested) {
            advanceRequested = false;
            if (stepStarting) {
                // Picks the wait for the next step: mode 3 and the last index get no wait, mode 1
                // at indexes 7 or 8 and mode 2 at 4 or 5 get none, and other steps use
                // djm_step_waiting.
                if (stepIndex >= 0 && stepIndex < steps.length - 1 && !((mode == 1 && (stepIndex == 7 || stepIndex == 8)) || (mode == 2 && (stepIndex == 4 || stepIndex == 5)) || mode == 3)) {
                    waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting"));
                } else {
                    waitRemaining = 0;
                }
                // A step level of 0 keeps flow off; any other level uses the user's current
                // rhythmLevel as the flow level.
                if (steps[stepIndex].getLevel() == 0) {
                    setFlowLevel(0);
                } else {
                    setFlowLevel(rhythmLevel);
                }
                setRhythm(steps[stepIndex].getMode());
                stepStarting = false;
            } else {
                // Skipping a running step ends it early; advanceStep drops its leftover seconds
                // from totalRemaining.
                advanceStep();
            }
        } else if (stepStarting) {
            // Wait phase: a wait already at 0 becomes -1 here and still ends on this tick, so a
            // step with no wait starts one second after the previous step ends.
            --waitRemaining;
            if (waitRemaining <= 0) {
                if (stepIndex >= 0 && stepIndex < steps.length) {
                    if (steps[stepIndex].getLevel() == 0) {
                        DjmPhyFragment_s520.this.setFlowLevel(0);
                    } else {
                        DjmPhyFragment_s520.this.setFlowLevel(rhythmLevel);
                    }
                    DjmPhyFragment_s520.this.setRhythm(steps[stepIndex].getMode());
                }


                // Sets the wait before the next step: mode 1 at indexes 6 or 7, mode 2 at 3 or 4,
                // mode 3 and the last index get none; other steps use djm_step_waiting.
                if (stepIndex >= 0 && stepIndex < steps.length - 1) {
                    if ((mode == 1 && (stepIndex == 6 || stepIndex == 7)) || (mode == 2 && (stepIndex == 3 || stepIndex == 4)) || mode == 3) {
                        waitRemaining = 0;
                    } else {
                        waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting"));
                    }
                } else {
                    waitRemaining = 0;
                }
                stepStarting = false;
            }
        } else {
            // Running phase: session, program and step counters drop together, so remainingTime
            // falls only while a step is active, not during waits.
            ++elapsedTimeValue;
            --remainingTime;
            --totalRemaining;
            --stepRemaining;
            // One second before a step ends a frame is queued, except on mode 1's last step.
            if (stepRemaining == 1) {
                try {
                    if (mode != 1 || stepIndex != steps.length - 1) {
                        sendCommand("55 AA 06 00 01 31 02 2D 04 6F F3");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The program's end has priority over the step's end: restartProgram stops the run,
            // while a finished step just moves on.
            if (totalRemaining <= 0) {
                restartProgram();
            } else if (stepRemaining <= 0) {
                advanceStep();
            }
            uploadRecordPeriodically();
        }
        // The displays refresh on every tick, and updateRefreshTimeUsed also sends the program
        // time left to the device each second.
        showProgressLabel();
        showStepTime();
        showWaitTime();
        showTotalTime();
        updateRefreshTimeUsed();
    }

    /**
     * This is synchronized, and sendCommand runs commands in order on one background thread. The
     * lock and the 80 ms sleep therefore space out consecutive BLE writes by at least 80 ms.
     * Writes are dropped when no client exists.
     */
    @RequiresApi(api = 18)
    private synchronized void writeBytes(byte[] data) {
        try {
            // The sleep comes before the write, so every command, even after an idle gap, reaches
            // the client 80 ms after it leaves the queue.
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One new record per verified session is uploaded here; the other record writes only update it
     * locally.
     */
    private void saveRecord() {
        String customerId;
        String shopId;
        String isUpload = PrefsHelper.getString2("record_isupload");
        // equalsIgnoreCase on the literal accepts a null preference and returns false, so a
        // missing flag uploads nothing.
        if ("false".equalsIgnoreCase(isUpload)) {
            customerId = PrefsHelper.getString2("djm_emp_name");
            shopId = PrefsHelper.getString2("djm_uniquenumber");
            // An empty or missing name or unique number is stored as "0".
            if (TextUtils.isEmpty(customerId)) {
                customerId = "0";
            }
            if (TextUtils.isEmpty(shopId)) {
                shopId = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(customerId);
            operationRecord.setOpid(shopId);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedTimeValue));
            // The start time in epoch milliseconds, as a decimal string.
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            recordModes();
            Gson mGson = new Gson();
            ModeAndPressureRecord record = new ModeAndPressureRecord(modesText, modePoints, String.valueOf(pressureLevel), pressurePoints);
            operationRecord.setRecord(mGson.toJson(record));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            // Marks the record uploaded so later starts in the same session skip this block.
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Runs on each BLE connect, after device_id has been stored; it only refreshes
     * s520_total_time, and a failure is just logged.
     */
    private void postPowderChange() {
        final String deviceId = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceId);
        // Read, write and connect timeouts are each 8000 ms.
        OkHttpUtils.post()
                .url("https://device-service.example/Facility/ChangePowder")
                .addParams("deviceid", deviceId)
                .build()
                .readTimeOut(8000L)
                .writeTimeOut(8000L)
                .connTimeOut(8000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onError============" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onResponse" + response + "=== " + deviceId);
                        try {
                            Gson gson = new Gson();
                            PowderResponse powderResponse = gson.fromJson(response, PowderResponse.class);
                            PowderData data = powderResponse.getData();
                            // A reply without data leaves the stored total time unchanged.
                            if (data != null) {
                                PrefsHelper.putInt("s520_total_time", data.getTotaltime());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Leaves manual mode: the activity is notified with 4098, the panel hidden, then the run
     * stopped while customMode is still true, so stopRunning resets the manual radios before the
     * flag is cleared.
     */
    private void stopMachine() {
        if (DjmS520MainActivity.instance != null) {
            DjmS520MainActivity.instance.handler.sendEmptyMessage(4098);
        }
        customWorkLayout.setVisibility(View.GONE);
        stopRunning();
        customMode = false;
        setFlowLevel(0);
        setRhythm(0);
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
        sendCommand("55 AA 06 00 01 31 02 0E 05 9F 2B");
    }

    /**
     * Called by a start press with no session time left; shows a loading dialog, asks the server
     * whether powder must be changed, and continues to initLibrary on the paths that reach it.
     */
    private void verifyChangePowder() {
        LoadingDialog.showLoadingWithMessage(getActivity(), "正在验证");
        final String deviceId = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceId);
        OkHttpUtils.post()
                .url("https://device-service.example/Facility/ChangePowder")
                .addParams("deviceid", deviceId)
                .build()
                .readTimeOut(8000L)
                .writeTimeOut(8000L)
                .connTimeOut(8000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onError============" + e.getMessage());
                        LoadingDialog.dismissLoading();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onResponse" + response + "=== " + deviceId);
                        try {
                            Gson gson = new Gson();
                            PowderResponse powderResponse = gson.fromJson(response, PowderResponse.class);
                            // Gson returns null for an empty body, so getData then throws and the
                            // catch below reports a server error.
                            PowderData data = powderResponse.getData();
                            if (data != null) {
                                int changePowder = data.getChangePowder();
                                int tips = data.getTips();
                                // A change or a tip opens the dialog; only a change makes it a
                                // verification request. Confirm clears s520_total_time and cancel
                                // keeps the server value, and both continue to initLibrary.
                                if (changePowder == 1 || tips == 1) {
                                    LoadingDialog.dismissLoading();
                                    PrefsHelper.putInt("s520_total_time", data.getTotaltime());
                                    boolean verifyRequest = (changePowder == 1);
                                    ChangePowderDialog.show(getActivity(), verifyRequest, new ChangePowderDialog.ChangePowderListener() {
                                        @Override
                                        public void onConfirm() {  // 验证成功
                                            ChangePowderDialog.dismiss();
                                            PrefsHelper.putInt("s520_total_time", 0);
                                            LogUtil.infoDetail("TAG", "验证成功了");
                                            initLibrary(getActivity());

                                        }

                                        @Override
                                        public void onCancel() {  // 验证取消
                                            LogUtil.infoDetail("TAG", "弹框取消了");
                                            initLibrary(getActivity());

                                        }
                                    });

                                } else {  // 不要验证
                                    PrefsHelper.putInt("s520_total_time", data.getTotaltime());
                                    DjmPhyFragment_s520.this.initLibrary(getActivity());
                                }

                            } else {
                                // Without data the server's messages text is shown if present,
                                // otherwise a generic server error.
                                LoadingDialog.dismissLoading();
                                String messages = powderResponse.getMessages();
                                if (messages != null) {
                                    ToastUtils.showToast(getActivity(), messages);
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.server_exception));
                                }


                            }
                        } catch (Exception e) {
                            // Any parse or dialog failure closes the loading dialog and shows the
                            // generic server error.
                            LoadingDialog.dismissLoading();

                            ToastUtils.showToast(getActivity(), getString(R.string.server_exception));
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Sums durations over the half-open range from start to end; durations 60, 90, 30 from start 1
     * give 120, and start equal to end gives 0.
     */
    private int sumDuration(ProgramStep[] steps, int start, int end) {
        int total = 0;
        int i = start;
        while (i < end) {
            total += steps[i].getDuration();
            ++i;
        }
        return total;
    }


    private void recordModes() {
        // Only a new mode rebuilds the text, so repeated calls with the same mode cost a lookup.
        if (!modesUsed.contains(mode)) {
            modesUsed.add(mode);
            // Sorting makes the text independent of order: modes used as 2 then 1 give "1、2".
            Collections.sort(modesUsed);
            modesText = "";
            for (int i = 0; i < modesUsed.size(); i++) {
                modesText += String.valueOf(modesUsed.get(i)) + "、";
            }
            // The list is non-empty here, so the separator exists and the trailing one is cut off.
            modesText = modesText.substring(0, modesText.lastIndexOf("、"));
            LogUtil.infoDetail("TAG", "modeRecord ================= " + modesText);
        }
    }

    private void setFlowLevel(int flowLevel) {
        // Levels 0 to 5 each send their own frame; any other value sends no level frame.
        switch (flowLevel) {
            case 0: {
                sendCommand("55 AA 06 00 01 31 02 0D 00 6C EB");
                break;
            }
            case 1: {
                sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                break;
            }
            case 2: {
                sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                break;
            }
            case 3: {
                sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                break;
            }
            case 4: {
                sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                break;
            }
            case 5: {
                sendCommand("55 AA 06 00 01 31 02 0D 05 6F 2B");
                break;
            }
        }
        // A second frame always follows: one for a positive level, another for 0 or below, so a
        // flow level of 0 also sends the second kind.
        if (flowLevel > 0) {
            sendCommand("55 AA 06 00 01 31 02 0E 02 5D 6A");
        } else {
            sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
        }
    }

    private void sendTotalTime() {
        String totalMinutes;
        String totalSeconds;
        // totalRemaining is split into minutes and seconds, each sent as upper-case hex padded to
        // two digits: 125 s gives 02 and 05, 754 s gives 0C and 22.
        int totalSeconds2 = this.totalRemaining % 60;
        int dividend = this.totalRemaining;
        int totalMinute = dividend / 60;
        String totalTimes = "";
        try {
            totalMinutes = Integer.toHexString(totalMinute).toUpperCase();
            totalSeconds = Integer.toHexString(totalSeconds2).toUpperCase();
            if (totalMinutes.length() == 1) {
                totalMinutes = "0" + totalMinutes;
            }
            if (totalSeconds.length() == 1) {
                totalSeconds = "0" + totalSeconds;
            }
            totalTimes = totalMinutes + totalSeconds;
        } catch (Exception e2) {
            e2.printStackTrace();
            totalTimes = "00 00";
        }

        // The fixed prefix plus the four hex digits go to CommandBuilder.build, which produces the
        // full frame.
        sendCommand(CommandBuilder.build("07 00 01 32 02 21" + totalTimes));
    }

    private void sendPressureLevel() {
        String pressureLevelHex = "00";
        try {
            // Mode 1 allows no positive pressure, so a positive level is pulled back to 0 in the
            // field itself, not just in the sent value.
            if (mode == 1) {
                if (pressureLevel > 0) {
                    pressureLevel = 0;
                }
            }
            // The offset of 20 maps -20..20 to 0..40: -20 sends 00, 0 sends 14, 20 sends 28.
            pressureLevelHex = Integer.toHexString(pressureLevel + 20).toUpperCase();
            if (pressureLevelHex.length() == 1) {
                pressureLevelHex = "0" + pressureLevelHex;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCommand(CommandBuilder.build("06 00 01 31 02 29" + pressureLevelHex));
    }

    /**
     * Same encoding as sendTotalTime but of remainingTime: 3599 s gives 3B and 3B. Called from
     * showTotalTime in manual mode.
     */
    private void sendRemainingTime() {
        String totalTimes;
        String totalMinutes;
        String totalSeconds;
        int totalMinute = this.remainingTime / 60;
        int totalSeconds2 = this.remainingTime % 60;
        totalTimes = "";
        try {
            totalMinutes = Integer.toHexString(totalMinute).toUpperCase();
            totalSeconds = Integer.toHexString(totalSeconds2).toUpperCase();
            if (totalMinutes.length() == 1) {
                totalMinutes = "0" + totalMinutes;
            }
            if (totalSeconds.length() == 1) {
                totalSeconds = "0" + totalSeconds;
            }
            totalTimes = totalMinutes + totalSeconds;
        } catch (Exception e) {
            totalTimes = "00 00";
            e.printStackTrace();
        }


        sendCommand(CommandBuilder.build("07 00 01 32 02 21" + totalTimes));
    }

    private void setRhythm(int level) {
        // Values 0 to 11 each send their own frame; any other step mode sends nothing and leaves
        // the device's rhythm unchanged.
        switch (level) {
            case 0: {
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
                break;
            }
            case 1: {
                sendCommand("55 AA 06 00 01 31 02 0F 01 CC 2B");
                break;
            }
            case 2: {
                sendCommand("55 AA 06 00 01 31 02 0F 02 CD 6B");
                break;
            }
            case 3: {
                sendCommand("55 AA 06 00 01 31 02 0F 03 0D AA");
                break;
            }
            case 4: {
                sendCommand("55 AA 06 00 01 31 02 0F 04 CF EB");
                break;
            }
            case 5: {
                sendCommand("55 AA 06 00 01 31 02 0F 05 0F 2A");
                break;
            }
            case 6: {
                sendCommand("55 AA 06 00 01 31 02 0F 06 0E 6A");
                break;
            }
            case 7: {
                sendCommand("55 AA 06 00 01 31 02 0F 07 CE AB");
                break;
            }
            case 8: {
                sendCommand("55 AA 06 00 01 31 02 0F 08 CA EB");
                break;
            }
            case 9: {
                sendCommand("55 AA 06 00 01 31 02 0F 09 0A 2A");
                break;
            }
            case 10: {
                sendCommand("55 AA 06 00 01 31 02 0F 0A 0B 6A");
                break;
            }
            case 11: {
                sendCommand("55 AA 06 00 01 31 02 0F 0B CB AB");
                break;
            }
        }

    }


    /**
     * Starts or applies manual mode; the flow radios 1–4 and message 393234 in manual mode call
     * it, with flowIndex already set.
     */
    private void onStartClicked() {
        if (bleClient.isConnected()) {
            // While running it returns at once, so a flow radio tapped mid-session sends nothing
            // from here.
            if (running) {
                return;
            }
            // With no session time the flow panel goes back to 0 and the powder check starts,
            // which needs a network connection.
            if (remainingTime <= 0) {
                int flowId = flowGroup.getCheckedRadioButtonId();
                if (flowId != R.id.djm_custom_work_rb_flow_0) {
                    flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                }
                if (NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                    verifyChangePowder();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                }
            } else {

                setButtonsEnabled(true);
                // Only manual mode starts here; a preset leaves the radios enabled and shows the
                // choose-program toast.
                if (mode != 4) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                } else {
                    sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                    startRunning();
                    if (customMode) {
                        switch (flowIndex) {
                            // flowIndex 0, or any value outside 1–4, stops again right after
                            // starting, so tapping the first flow radio never leaves the session
                            // running.
                            default: {
                                int currentId = flowGroup.getCheckedRadioButtonId();
                                if (currentId != R.id.djm_custom_work_rb_flow_0) {
                                    flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                                }
                                stopRunning();
                                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                                break;
                            }
                            case 1: {
                                int currentId = flowGroup.getCheckedRadioButtonId();
                                if (currentId != R.id.djm_custom_work_rb_flow_1) {
                                    flowGroup.check(R.id.djm_custom_work_rb_flow_1);
                                }
                                sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                                break;
                            }
                            case 2: {
                                int currentId = flowGroup.getCheckedRadioButtonId();
                                if (currentId != R.id.djm_custom_work_rb_flow_2) {
                                    flowGroup.check(R.id.djm_custom_work_rb_flow_2);
                                }
                                sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                                break;
                            }
                            case 3: {
                                int currentId = flowGroup.getCheckedRadioButtonId();
                                if (currentId != R.id.djm_custom_work_rb_flow_3) {
                                    flowGroup.check(R.id.djm_custom_work_rb_flow_3);
                                }
                                sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                                break;
                            }
                            case 4: {
                                int currentId = flowGroup.getCheckedRadioButtonId();
                                if (currentId != R.id.djm_custom_work_rb_flow_4) {
                                    flowGroup.check(R.id.djm_custom_work_rb_flow_4);
                                }
                                sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                                break;
                            }
                        }
                    }
                }

            }

        } else {


            // Without a connection the manual panel and outputs are reset and the run stopped
            // before asking the user to reconnect.
            int flowId = flowGroup.getCheckedRadioButtonId();
            if (flowId != R.id.djm_custom_work_rb_flow_0) {
                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
            }
            pressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
            rhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);
            setFlowLevel(0);
            sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
            sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");

            stopRunning();
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

            if (getActivity() != null) {
                // While a scan is in progress only a toast is shown; otherwise the timeout dialog
                // offers a reconnect.
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        }
    }

    /**
     * Only the pressure and rhythm radios are toggled; the flow radios stay active.
     */
    private void setButtonsEnabled(boolean enabled) {
        pressureRadio0.setEnabled(enabled);
        pressureRadio1.setEnabled(enabled);
        pressureRadio2.setEnabled(enabled);
        pressureRadio3.setEnabled(enabled);
        pressureRadio4.setEnabled(enabled);

        rhythmRadio0.setEnabled(enabled);
        rhythmRadio1.setEnabled(enabled);
        rhythmRadio2.setEnabled(enabled);
        rhythmRadio3.setEnabled(enabled);
        rhythmRadio4.setEnabled(enabled);

    }

    private void loadModel() {
        // Default range text for every mode except 1, which replaces it below with the capped
        // range.
        pressureRangeText.setText("±20");
        switch (mode) {
            case 1: {
                centerImage.setImageResource(R.drawable.s520_model_1);
                chooseProgramText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
                chooseProgramText.setText(R.string.djm_operation_fragment_model_01);
                // Each preset starts at step 0 with the full program time, the first step's
                // duration and the start wait from djm_start_waiting, with no skip pending.
                steps = ProgramTables.presetOne;
                pressureRangeText.setText("-20 - 0");
                stepIndex = 0;
                progressLabel = (stepIndex + 1) + "/" + steps.length;
                totalRemaining = sumDuration(steps, stepIndex, steps.length);
                stepRemaining = steps[stepIndex].getDuration();
                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
                advanceRequested = false;
                stepStarting = true;
                break;
            }
            case 2: {
                centerImage.setImageResource(R.drawable.s520_model_2);
                chooseProgramText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
                chooseProgramText.setText(R.string.djm_operation_fragment_model_02);
                steps = ProgramTables.presetFour;
                stepIndex = 0;
                progressLabel = (stepIndex + 1) + "/" + steps.length;
                totalRemaining = sumDuration(steps, stepIndex, steps.length);
                stepRemaining = steps[stepIndex].getDuration();
                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
                advanceRequested = false;
                stepStarting = true;
                break;
            }
            case 3: {
                centerImage.setImageResource(R.drawable.s520_model_3);
                chooseProgramText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
                chooseProgramText.setText(R.string.djm_operation_fragment_model_03);
                steps = ProgramTables.presetFive;
                stepIndex = 0;
                progressLabel = (stepIndex + 1) + "/" + steps.length;
                totalRemaining = sumDuration(steps, stepIndex, steps.length);
                stepRemaining = steps[stepIndex].getDuration();
                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
                advanceRequested = false;
                stepStarting = true;
                break;
            }
            default: {
                centerImage.setImageResource(R.drawable.s520_model_0);
                chooseProgramText.setTextColor(getResources().getColor(R.color.DJM_C_FF30444C));
                chooseProgramText.setText(R.string.djm_operation_fragment_model_please_choose);
                // Modes 0 and 4 have no table, so every step counter is zeroed and the label reads
                // "0/0".
                steps = null;
                progressLabel = "0/0";
                stepIndex = 0;
                totalRemaining = 0;
                stepRemaining = 0;
                waitRemaining = 0;
                advanceRequested = false;
                stepStarting = true;
                break;
            }
        }
        // Refreshes the step displays; updateRefreshTimeUsed also sends totalRemaining to the
        // device.
        showProgressLabel();
        updateRefreshTimeUsed();
        showStepTime();
        showWaitTime();
    }

    /**
     * Called when the program time or the table runs out; it stops the run and rewinds to step 0,
     * leaving remainingTime as is, so the next press of start begins the program again.
     */
    private void restartProgram() {
        stopRunning();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
        stepIndex = 0;
        pressureLevel = 0;
        rhythmLevel = 3;
        sendPressureLevel();
        showPressureValue(pressureLevel);
        showRhythmValue();

        // The rewound program begins with the start wait, like a freshly loaded one; steps must be
        // non-null, which holds in preset modes.
        waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
        progressLabel = (stepIndex + 1) + "/" + steps.length;
        stepRemaining = steps[stepIndex].getDuration();
        setFlowLevel(0);
        setRhythm(0);
        onStepChanged();
        totalRemaining = sumDuration(steps, stepIndex, steps.length);
        advanceRequested = false;
        stepStarting = true;
    }

    private void updateRefreshTimeUsed() {
        // Shows totalRemaining, the program time left, in the time-used view, then sends it.
        String totalValue = DateFormatUtils.formatDurationHms(totalRemaining);
        timeUsedText.setText(totalValue);
        sendTotalTime();
    }

    private void updateSeekBar() {
        // Inverted like the main seek bar; both the bar and its text label get the same progress.
        int o = 100 - DjmPhyFragment_s520.screwPosition;
        try {
            electricSeekBar.setProgress(o);
            electricSeekBarText.setProgress(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void initListeners() {
        super.initListeners();
        // Registers for reconnect requests, starts the per-second timer and creates the first
        // record, so the timer's handler finds operationRecord set; loadModel then shows the empty
        // mode 0 state.
        TimeoutDialog.setOnConnectListener(this);
        startTimer();
        operationRecord = new DjmOperationRecord();
        showTotalTime();
        showPressureValue(pressureLevel);
        showRhythmValue();
        updateScrewPosition();
        loadModel();
        showWaitTime();
        showStepTime();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        // Attaches every click and touch listener to the views bound in initData.
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving stops the session first; with time remaining the exit tip is shown and
                // the activity stays open.
                stopRunning();
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                if (DjmPhyFragment_s520.instance != null) {
                    if (remainingTime > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                }
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        chooseProgramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program cannot change while running, because loadModel would reset the
                // active step state.
                if (DjmPhyFragment_s520.this.running) {
                    ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.djm_operation_please_stop_to_choose_program));
                } else {
                    DjmPhyFragment_s520.this.showSelectorPopup(DjmPhyFragment_s520.this.mode);
                }
            }
        });
        electricImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The motor popup needs a connection and a stopped session; without a connection
                // the tap does nothing.
                if (DjmPhyFragment_s520.this.bleConnected) {
                    if (DjmPhyFragment_s520.this.running) {
                        ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.Physiotherapy_has_started_please_pause_it_before_setting));
                    } else {
                        DjmPhyFragment_s520.this.showElectricPopup();
                    }
                }
            }
        });
        pressureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressure changes apply only while a step is running, not during a wait or while
                // stopped.
                if (DjmPhyFragment_s520.this.running && !DjmPhyFragment_s520.this.stepStarting) {
                    if (DjmPhyFragment_s520.this.pressureLevel < 20) {
                        // In mode 1 the level stops at 0: from 0 a press gives 1, is pulled back
                        // to 0 with a toast, and 0 is still sent and logged.
                        if (DjmPhyFragment_s520.this.mode == 1) {
                            ++DjmPhyFragment_s520.this.pressureLevel;
                            if (DjmPhyFragment_s520.this.pressureLevel > 0) {
                                DjmPhyFragment_s520.this.pressureLevel = 0;
                                ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.djm_operation_fragment_is_last_value));
                            }
                        } else {
                            ++DjmPhyFragment_s520.this.pressureLevel;
                        }
                        DjmPhyFragment_s520.this.sendPressureLevel();
                        DjmPhyFragment_s520.this.showPressureValue(DjmPhyFragment_s520.this.pressureLevel);
                        // Each change is logged with the elapsed second for the record's pressure
                        // history.
                        DjmPhyFragment_s520.this.pressurePoints.add(new Points(DjmPhyFragment_s520.this.elapsedTimeValue, DjmPhyFragment_s520.this.pressureLevel));
                    } else {
                        ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.djm_operation_fragment_is_last_value));
                    }
                }
            }
        });
        pressureSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DjmPhyFragment_s520.this.running && !DjmPhyFragment_s520.this.stepStarting) {
                    // The floor is -20, matching the sent offset of 20.
                    if (DjmPhyFragment_s520.this.pressureLevel > -20) {
                        --DjmPhyFragment_s520.this.pressureLevel;
                        DjmPhyFragment_s520.this.sendPressureLevel();
                        DjmPhyFragment_s520.this.showPressureValue(DjmPhyFragment_s520.this.pressureLevel);
                        DjmPhyFragment_s520.this.pressurePoints.add(new Points(DjmPhyFragment_s520.this.elapsedTimeValue, DjmPhyFragment_s520.this.pressureLevel));
                    } else {
                        ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.djm_operation_fragment_is_litter_value));
                    }
                }
            }
        });
        rhythmAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept between 1 and 5 and always shown; the device gets it as a flow level only
                // during a running step, otherwise the next step start picks it up in tick.
                if (++DjmPhyFragment_s520.this.rhythmLevel > 5) {
                    DjmPhyFragment_s520.this.rhythmLevel = 5;
                }
                DjmPhyFragment_s520.this.showRhythmValue();
                if (DjmPhyFragment_s520.this.running && !DjmPhyFragment_s520.this.stepStarting) {
                    DjmPhyFragment_s520.this.setFlowLevel(DjmPhyFragment_s520.this.rhythmLevel);
                }
            }
        });
        rhythmSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going below 1 snaps back to 1.
                if (--DjmPhyFragment_s520.this.rhythmLevel <= 0) {
                    DjmPhyFragment_s520.this.rhythmLevel = 1;
                }
                DjmPhyFragment_s520.this.showRhythmValue();
                if (DjmPhyFragment_s520.this.running && !DjmPhyFragment_s520.this.stepStarting) {
                    DjmPhyFragment_s520.this.setFlowLevel(DjmPhyFragment_s520.this.rhythmLevel);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a flag is set; tick acts on it, and tick runs only for modes 1–3, so the
                // skip has no effect in manual mode.
                if (DjmPhyFragment_s520.this.running) {
                    DjmPhyFragment_s520.this.advanceRequested = true;
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset is refused while running; otherwise the mode, levels and displays return
                // to defaults, with pressure sent as level 0.
                if (DjmPhyFragment_s520.this.running) {
                    ToastUtils.showToast(DjmPhyFragment_s520.this.getActivity(), DjmPhyFragment_s520.this.getString(R.string.djm_operation_fragment_stop_to_reset));
                } else {
                    DjmPhyFragment_s520.this.mode = 0;
                    DjmPhyFragment_s520.this.pressureLevel = 0;
                    DjmPhyFragment_s520.this.rhythmLevel = 3;
                    DjmPhyFragment_s520.this.sendPressureLevel();
                    DjmPhyFragment_s520.this.loadModel();
                    DjmPhyFragment_s520.this.showPressureValue(DjmPhyFragment_s520.this.pressureLevel);
                    DjmPhyFragment_s520.this.showRhythmValue();
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start button only toggles presets: stop when running, powder check when no
                // time is left, and start for modes 1–3.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopRunning();
                        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    } else {
                        if (remainingTime <= 0) {
                            if (NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                                verifyChangePowder();
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                            }
                        } else {

                            if (mode == 1 || mode == 2 || mode == 3) {
                                sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                                startRunning();
                            } else {
                                // Manual mode 4 also lands here; it starts through its flow radios
                                // instead.
                                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                            }
                        }
                    }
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
        });

        // The manual panel swallows all touches so the controls underneath it do not react while
        // it is open.
        customWorkLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        customWorkReturnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMachine();
            }
        });

        flowRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first flow radio stops the session; in manual mode stopRunning also zeroes
                // the outputs.
                flowIndex = 0;
                stopRunning();
            }
        });
        flowRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of these radios stores its index first, because onStartClicked reads
                // flowIndex to choose the flow frame.
                flowIndex = 1;
                onStartClicked();
            }
        });
        flowRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowIndex = 2;
                onStartClicked();
            }
        });
        flowRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowIndex = 3;
                onStartClicked();

            }
        });
        flowRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flowIndex = 4;
                onStartClicked();

            }
        });
        // 手动模式下的设置
        pressureRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manual pressure radios send their frame directly; they are enabled only
                // after onStartClicked and disabled again by stopRunning.
                sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
            }
        });
        pressureRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 01 5C 2A");
            }
        });
        pressureRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 02 5D 6A");
            }
        });
        pressureRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 03 9D AB");
            }
        });
        pressureRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 04 5F EA");
            }
        });

        rhythmRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manual rhythm radios follow the same rule as the pressure radios: direct
                // frames, enabled only during a manual session.
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
            }
        });
        rhythmRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0F 01 CC 2B");
            }
        });
        rhythmRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0F 02 CD 6B");
            }
        });
        rhythmRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0F 03 0D AA");
            }
        });
        rhythmRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0F 04 CF EB");
            }
        });



        totalTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.infoDetail("TAG", " clickCount: " + clickCount);
                // The first tap starts a three-second window that clears the count; five taps
                // inside it, e.g. five in two seconds, toggle test mode, while four taps and a
                // pause start over.
                if (clickCount == 0) {
                    // new Handler() binds to the looper of the click's thread, the main thread, so
                    // the reset runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0;
                        }
                    }, 3000);
                }
                clickCount++;
                if (clickCount >= 5) {
                    clickCount = 0;
                    // Leaving test mode hides the panel and sends one frame; entering shows it and
                    // sends two.
                    if (testMode) {
                        testMode = false;
                        testLayout.setVisibility(View.GONE);
                        sendCommand("55 AA 06 00 01 33 02 14 00 44 E1");
                    } else {

                        testMode = true;
                        testLayout.setVisibility(View.VISIBLE);
                        sendCommand("55 AA 06 00 01 33 02 14 01 84 20");
                        sendCommand("55 AA 05 00 01 33 02 08 1B F1");
                    }

                }
            }
        });

        // Consuming every touch makes the main seek bar display-only.
        screwSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }


    @Override
    public void lazyLoad() {
        // The radios start disabled and the session stopped until a manual start enables them.
        running = false;
        setButtonsEnabled(false);

        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The client is given the stored device code and a second name, then its UUIDs, before the
        // listener is set and the scan starts.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("S520");
        bleClient.initUUID();

        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {

                // On connect the timeout dialog closes and the motor button becomes usable.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                bleConnected = true;
                electricImage.setImageResource(R.drawable.index_electric_machinery_nor);

                String deviceCode = bleClient.getDeviceAddress();
                // The address is stored without colons and upper-cased as device_id, and must be
                // saved before postPowderChange reads it.
                deviceCode = deviceCode.replace(":", "");
                PrefsHelper.putString("device_id", deviceCode.toUpperCase());
                postPowderChange();
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }


                // These frames are posted to the main handler after 1 s and 3 s; sendCommand still
                // queues them onto the command thread.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 06 00 01 31 02 01 01 AC 2F");
                    }
                }, 1000);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 01 33 02 18 D7 F0");
                        sendCommand("55 AA 05 00 01 33 02 19 17 31");
                        sendCommand("55 AA 05 00 01 32 02 2E 01 21");
                    }
                }, 3000);
                LocationReporter.startLocation(getActivity());

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }




            }

            @Override
            public void onDisconnect() {
                // On disconnect the stored device data and total time are cleared, and message
                // 393232 stops the running session on the main thread.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");

                bleConnected = false;
                electricImage.setImageResource(R.drawable.index_electric_machinery_disable);
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                PrefsHelper.putInt("s520_total_time", 0);
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                uiHandler.sendEmptyMessage(393232);
            }

            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }

            @Override
            public void onResponse(byte[] bytes) {
                // The hex text has spaces removed before header checks, so the split and
                // valid-packet checks work on continuous hex.
                String buffer = HexUtils.bytesToHex(bytes);
                buffer = buffer.trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + buffer);

                String string = buffer;
                string = string.replace(" ", "");
                try {

                    // A notification containing the header is split on it; text before the first
                    // header can only belong to a frame started in an earlier notification.
                    if (PacketUtil.hasHeader(string)) {
                        //需要判断一下拼接不拼接
                        String[] strs = PacketUtil.splitOnHeader(string);
                        if (strs.length > 0) {
                            // 拼接起来的数据
                            String combineStr = null;
                            //不为空说明需要与上次剩余的数据拼接
                            if (!TextUtils.isEmpty(strs[0])) {
                                // The buffered tail gets its header back and is joined with the
                                // leading piece; splitting that again yields one frame, or two if
                                // the joined text holds another header, and each is parsed with
                                // its header restored.
                                combineStr = "55AA" + receiveBuffer + strs[0];
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + combineStr);
                                String[] combines = PacketUtil.splitOnHeader(combineStr);
                                if (combines.length == 2) {
                                    FrameParser.parseFrame("55AA" + combines[1]);
                                } else if (combines.length == 3) {
                                    FrameParser.parseFrame("55AA" + combines[1]);
                                    FrameParser.parseFrame("55AA" + combines[2]);
                                }
                            } else {
                                // A notification that begins with a header drops any buffered
                                // tail, since a new frame has started.
                                receiveBuffer = "";
                            }
                            // 直接解析其余数据
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameParser.parseFrame("55AA" + strs[i]);
                            }
                            // Only the last piece can be cut off by the end of this notification.
                            // It is kept, without its header, and joined with the next
                            // notification. A complete last piece, or one followed by a header
                            // that ends the notification, has already been parsed above and is
                            // not kept.
                            if (!string.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                // 不完整的数据留待拼接
                                receiveBuffer = strs[strs.length - 1];
                            }
                        }

                    } else {
                        // With no header the whole notification continues the buffered frame; it
                        // is parsed as soon as header plus buffer forms a valid packet, otherwise
                        // it keeps growing.
                        receiveBuffer += string;
                        String newStr = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(newStr)) {
                            FrameParser.parseFrame(newStr);
                            receiveBuffer = "";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The scan starts last, after the listener is in place.
        bleClient.startScan();

    }

    @Override
    protected void onVerified(int requestId) {
        super.onVerified(requestId);
        // Request 0 stores a fixed remaining time before the session is loaded; other ids use the
        // value already stored.
        if (requestId == 0) {
            PrefsHelper.putString("remaining_time", "576");
        }
        // Loading the time goes through the handler so it runs on the main thread.
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Delegates to checkValidation with the context RenewManager supplies.
        checkValidation(context);
    }

    /**
     * Commands run in order on one background thread, so the main thread never blocks on the 80 ms
     * spacing in writeBytes. Spaces are removed before the hex is turned into bytes.
     */
    public void sendCommand(final String command) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String string = command;
                    string = string.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", string);
                    byte[] bytes = HexUtils.hexToBytes(string);
                    writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request and result code pair is the only result that loads a session, as
        // verification id 1.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The run is stopped and its frame queued before the BLE client is closed through the
            // same executor.
            stopRunning();
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    BleClient.closeOn(commandExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the static instance keeps other screens from reaching the destroyed
            // fragment.
            DjmPhyFragment_s520.instance = null;
            if (this.dialogHolder != null) {
                this.dialogHolder = null;
            }
            if (dialog != null) {
                dialog = null;
            }
            // Stops the per-second posts so no tick runs after destruction.
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            // shutdown lets queued commands finish but rejects new ones; a later sendCommand gets
            // a RejectedExecutionException, which its catch prints.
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

    private void onStepChanged() {
    }

}
