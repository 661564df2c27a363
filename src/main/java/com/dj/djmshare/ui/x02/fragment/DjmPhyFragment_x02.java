/*
 * Runs the operation screen for a Bluetooth-connected device. It keeps the therapy state, turns
 * taps into hex command frames and records each session. A one-second ticker posts message 1110 to
 * the main-thread handler. That tick advances a preset program in modes 1 to 3 (tickStep moves
 * through wait and work phases of a ProgramStep table) or a plain countdown in mode 4. Every
 * outgoing frame passes through sendCommand onto one executor, where writeBytes spaces writes 80
 * ms apart, while incoming notifications are reassembled across chunks and handed to
 * X02FrameParser. Mode and energy timelines are saved locally every 20 working seconds, uploaded
 * once on the first start of a session, and synced when the session completes; starting with no
 * time left goes through a server check before onVerified grants new time.
 */
package com.dj.djmshare.ui.x02.fragment;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.ModeAndPressureRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.x02.activity.DjmX02MainActivity;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.core.DeviceConfig;
import app.dialog3.ChangePowderDialog;
import app.dialog3.HandleErrorDialog;
import app.dialog3.ProgressResetDialog;
import app.dialog3.RemainingTimeDialog;
import app.dialog3.ResetConfirmDialog;
import app.dialog3.ResetDialog;
import app.x02.X02FrameParser;
import app.model.program.PowderData;
import app.model.program.PowderResponse;
import app.model.program.ProgramStep;
import app.model.program.ProgramTables;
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

import okhttp3.Call;

/**
 * Implements RenewManager.OnVerifiedListener so renewal results reach checkValidation, and
 * TimeoutDialog.TimeoutConnectListener so the timeout dialog can restart scanning through
 * onConnect2.
 */
public class DjmPhyFragment_x02 extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Assigned in initData and cleared in onDestroy; the exit button uses it to decide between the
     * exit tip and finishing the activity.
     */
    public static DjmPhyFragment_x02 instance;
    private ImageView modeImage;
    private TextView modeText;
    private ImageButton flowAddButton;
    private ImageButton flowSubButton;
    private TextView flowValueText;
    private ImageButton pressureAddButton;
    private ImageButton pressureSubButton;
    private TextView pressureLevelText;
    private TextView pressureRangeText;
    private RelativeLayout testLayout;
    private TextView testFlowText;
    private TextView testTaktText;
    private TextView testPressureModeText;
    private TextView testPressureText;
    private TextView testTemperatureText;
    private TextView totalTimeText;
    private TextView waitTimeText;
    private TextView stepTimeText;
    private TextView stepValueText;
    private TextView positionText;
    private ImageButton skipButton;
    private ImageButton resetButton;
    private ImageButton startButton;
    private RelativeLayout customBgLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout customLayout;
    /**
     * Created by startTicker and shut down in onDestroy; it only posts message 1110, so all timing
     * state is still changed on the main thread.
     */
    private ScheduledExecutorService ticker;
    /**
     * One worker thread keeps frames in submission order; after onDestroy shuts it down, a later
     * execute is rejected and the exception is caught inside sendCommand.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private RelativeLayout customBottomLayout;
    private RadioGroup flowGroup;
    private RadioGroup pressureGroup;
    private RadioGroup rhythmGroup;
    private RadioButton flowButton0;
    private RadioButton flowButton1;
    private RadioButton flowButton2;
    private RadioButton flowButton3;
    private RadioButton flowButton4;
    private RadioButton pressureButton0;
    private RadioButton pressureButton1;
    private RadioButton pressureButton2;
    private RadioButton pressureButton3;
    private RadioButton pressureButton4;
    private RadioButton rhythmButton0;
    private RadioButton rhythmButton1;
    private RadioButton rhythmButton2;
    private RadioButton rhythmButton3;
    private RadioButton rhythmButton4;
    public BleClient bleClient;
    private ConstraintLayout popupRootLayout;
    private ImageView popupModeImage;
    private RadioGroup popupModeGroup;
    private TextView popupStepText;
    private TextView popupConfirmText;
    private ImageView popupSelectBg;
    private TextView exitOrderText;
    private TextView bluetoothAddressText;
    /**
     * Hex text, without spaces and without its leading 55AA, of an incomplete frame carried from
     * one notification to the next by onResponse.
     */
    String pendingData = "";
    /**
     * Step table of the current preset mode; applyMode sets it to null in mode 4 and the default
     * case, so code that indexes it must only run for modes 1 to 3.
     */
    private ProgramStep[] programSteps = null;
    private PopupWindow popupWindow = null;
    private int flowIndex = 0; // 自定义模式下选中的流量档位 0 ~ 4
    private HandleErrorDialog handleErrorDialog = null;
    private HandleErrorDialog.HandleErrorBuilder handleErrorBuilder = null;
    private ResetDialog resetDialog = null;
    private ResetDialog.ResetBuilder resetBuilder = null;
    private ProgressResetDialog progressResetDialog = null;
    private ProgressResetDialog.ProgressResetBuilder progressResetBuilder = null;
    private ResetConfirmDialog resetConfirmDialog = null;
    private ResetConfirmDialog.ResetConfirmBuilder resetConfirmBuilder = null;
    private RemainingTimeDialog remainingTimeDialog = null;
    private RemainingTimeDialog.RemainingTimeBuilder remainingTimeBuilder = null;
    public DjmOperationRecord operationRecord;
    public int modeCounter = 0;
    public String pendingText = null;
    /**
     * Working seconds of the current session; it is the x value of every Points entry and the time
     * written into the record, and is reset by message 393234 and by completeTherapy.
     */
    public int elapsedSeconds = 0; // 这个值要记录
    public int therapyMode = 1; // 1(全面护理) 2（局部护理） 3（眼部护理） 4（自定义）
    /**
     * Distinct modes used in this session, kept sorted by recordMode; modeSummary on the next line
     * is its joined text.
     */
    public List<Integer> modeHistory = new ArrayList<>();
    public String modeSummary = "";
    public int energyValue = 0; // -20 ~ 20
    /**
     * Timelines of (elapsedSeconds, value) pairs for mode and energy, serialised into the record
     * JSON; replaced with empty lists when message 393234 starts a session.
     */
    private List<Points> modePoints = new ArrayList<>();
    private List<Points> energyPoints = new ArrayList<>();
    /**
     * Session time budget in seconds, loaded by message 393234 from the "remaining_time"
     * preference (or 660 under DeviceConfig.isFlagE). It drops only on working seconds; reaching 0
     * on a tick completes the session, and a start with 0 triggers verifyChangePowder.
     */
    public int remainingSeconds = 0;
    /**
     * Pressure level 1 to 5 shown in the pressure panel; the plus and minus buttons clamp it, and
     * it is sent to the device only during a work phase of a step whose level is non-zero.
     */
    public int pressureLevel = 3;
    /**
     * Time shown in totalTimeText and sent by sendTime every refresh; in modes 1 to 3 it is the
     * sum of the remaining step durations, in mode 4 a copy of remainingSeconds.
     */
    public int remainingTotalSeconds = 0;
    public int stepRemainingSeconds = 0;
    /**
     * Countdown before the current step's work starts. nextStep does not reset it, so the value
     * tickStep assigns when a wait ends becomes the wait of the following step.
     */
    public int waitSeconds = 0;
    public int stepIndex = 0;
    public String stepText = "0/0";
    /**
     * Set by the skip button and consumed on the next tick, so a skip takes effect at most one
     * second later.
     */
    private boolean skipRequested = false;
    /**
     * True while counting waitSeconds, false while working; the energy and pressure buttons send
     * nothing while it is true.
     */
    private boolean inWaitPhase = true;
    /**
     * Set when mode 4 is confirmed; it routes message 393234 into startSession and makes
     * stopTherapy return the custom radio groups to their first buttons.
     */
    public boolean customMode = false;
    public boolean connected = false;
    private boolean running = false;
    private boolean testMode = false;
    private int testTicks = 0;
    /**
     * Counts taps on the Bluetooth address text inside a 3 s window; five taps toggle testMode.
     */
    private int secretClickCount = 0;
    /**
     * Read by handler messages 2049 to 2054, which copy them into the test panel; nothing in this
     * class assigns them.
     */
    public static String testFlowValue = "";
    public static String testTaktValue = "";
    public static String testPressureModeValue = "";
    public static String testPressureValue = "";
    public static String testTemperatureValue = "";
    /**
     * Bound to the main looper, so ticker ticks, BLE callbacks and messages from other screens all
     * change this state on the UI thread, one message at a time.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent every second by the ticker; both branches below run on every tick, so the
                // test queries go out whether or not a therapy is running.
                case 1110:
                    if (testMode) {
                        testTicks++;
                        // testTicks counts seconds in test mode, so these three query frames go
                        // out every third second, for example on ticks 3, 6 and 9.
                        if (testTicks % 3 == 0) {
                            sendCommand("55 AA 05 00 01 33 02 0D 18 31");
                            sendCommand("55 AA 05 00 01 33 02 0F D9 B0");
                            sendCommand("55 AA 05 00 01 33 02 0E 19 71");
                        }
                    }
                    if (running) {
                        if (remainingSeconds > 0) {
                            // Preset modes hand the second to tickStep, which decides whether it
                            // counts as wait or work; mode 4 counts every running second as work.
                            if (therapyMode == 1 || therapyMode == 2 || therapyMode == 3) {
                                tickStep();
                            } else {
                                elapsedSeconds += 1;
                                remainingTotalSeconds -= 1;
                                remainingSeconds -= 1;
                                saveRecordPeriodically();
                                refreshRemaining();
                            }
                        } else {
                            // Also reached in modes 1 to 3 when the budget runs out before the
                            // program ends, because tickStep decrements remainingSeconds on each
                            // working second.
                            completeTherapy();
                        }
                    }
                    break;
                case 393238:
                    // Stops unless mode 1 is on its last step; in mode 4 the first test is already
                    // true, so the null programSteps is never indexed here.
                    if (running && (therapyMode != 1 || stepIndex != programSteps.length - 1)) {
                        stopTherapy();
                        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    }
                    ToastUtils.showToast(getActivity(), getString(R.string.The_putter_is_resetting));
                    break;
                case 393237:
                    if (running && (therapyMode != 1 || stepIndex != programSteps.length - 1)) {
                        stopTherapy();
                        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    }
                    ToastUtils.showToast(getActivity(), getString(R.string.The_push_rod_has_been_reset));
                    break;
                // Messages 2049 to 2054 refresh single fields of the test panel from the static
                // test values.
                case 2053:
                    testPressureText.setText(testPressureValue);
                    break;
                case 2052:
                    testPressureModeText.setText(testPressureModeValue);
                    break;
                case 2051:
                    testTaktText.setText(testTaktValue);
                    break;
                case 2054:
                    testTemperatureText.setText(testTemperatureValue);
                    break;
                case 2049:
                    testFlowText.setText(testFlowValue);
                    break;
                case 393220: // 收到更高温度 提示
                    ToastUtils.showToast(getActivity(), getString(R.string.temperature_error_hot));
                    break;
                case 393219: // 收到温度 提示
                    ToastUtils.showToast(getActivity(), getString(R.string.temperature_error));
                    break;
                // Stops the therapy before showing the instrument error, so the record is saved by
                // stopTherapy.
                case 278529:
                    stopTherapy();
                    ToastUtils.showToast(getActivity(), getString(R.string.Instrument_error_01));
                    break;

                // Shows the device id that onConnected stored, after removing the colons from the
                // address.
                case 393225:
                    try {
                        String deviceId2 = PrefsHelper.getString2("device_id");
                        if (!TextUtils.isEmpty(deviceId2)) bluetoothAddressText.setText(deviceId2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted by onDisconnect; stopping here saves the record and restores the start
                // button image.
                case 393232:
                    stopTherapy();
                    try {
                        bluetoothAddressText.setText(R.string.djm_s520_device_not_connected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Starts a new session: it loads the budget, marks the record as not uploaded so
                // the next startTherapy uploads it, and clears the timelines and the mode history.
                case 393234: // 计算 剩余时间
                    try {
                        LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                        if (DeviceConfig.isFlagE) {
                            remainingSeconds = 660;

                        } else {
                            // A missing or non-numeric preference makes parseInt throw; the catch
                            // below then skips the rest of this setup.
                            remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                        }

                        PrefsHelper.putString("record_isupload", "false");
                        operationRecord = new DjmOperationRecord();
                        modePoints = new ArrayList<>();
                        energyPoints = new ArrayList<>();
                        elapsedSeconds = 0;
                        modeHistory = new ArrayList<>();
                        modeSummary = "";
                        if (customMode) {
                            // In custom mode the displayed total equals the whole budget, and the
                            // session starts at once with the flow level already chosen.
                            if (therapyMode == 4) remainingTotalSeconds = remainingSeconds;
                            startSession();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 393235:
                    onConnect2();
                    break;
                // While stopped in a preset mode, reloads the wait length from preferences: the
                // start wait for the first two steps, the step wait after that. A wait of 0 is
                // left as it is.
                case 2305:
                    if (!running) {
                        if ((therapyMode == 1 || therapyMode == 2 || therapyMode == 3) && waitSeconds != 0) {
                            if (stepIndex <= 1) {
                                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x02"));
                            } else {
                                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_x02"));
                            }
                            showWaitTime();
                        }
                    }
                    break;
                // Stops the therapy and then queues the stop frame; the same pair also appears in
                // the exit button and in onDestroy.
                case 2457:
                    stopTherapy();
                    sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    break;
            }
        }
    };

    /**
     * Maps pressureLevel 1 to 5 onto its label; values outside that range keep the level_03 label,
     * while the range text still shows the raw number, for example 3 gives "3/5".
     */
    private void showPressureLevel() {
        try {
            String level = getString(R.string.djm_s520_operation_ns_level_03);
            switch (pressureLevel) {
                case 5:
                    level = getString(R.string.djm_s520_operation_ns_level_05);
                    break;
                case 4:
                    level = getString(R.string.djm_s520_operation_ns_level_04);
                    break;
                case 3:
                    level = getString(R.string.djm_s520_operation_ns_level_03);
                    break;
                case 2:
                    level = getString(R.string.djm_s520_operation_ns_level_02);
                    break;
                case 1:
                    level = getString(R.string.djm_s520_operation_ns_level_01);
                    break;
            }
            pressureLevelText.setText(level);
            String text = pressureLevel + "/5";
            pressureRangeText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The position label is set only in mode 1 for stepIndex 0 to 9, and other indexes clear it;
     * modes 2 and 3 keep the label applyMode set, and mode 4 replaces the step counter with "-".
     */
    private void showStepPosition() {
        stepValueText.setText(stepText);
        if (therapyMode == 1) {
            String pos = "";
            switch (stepIndex) {
                case 0:
                    pos = getString(R.string.djm_s520_operation_ns_position_01);
                    break;
                case 1:
                    pos = getString(R.string.djm_s520_operation_ns_position_02);
                    break;
                case 2:
                    pos = getString(R.string.djm_s520_operation_ns_position_03);
                    break;
                case 3:
                    pos = getString(R.string.djm_s520_operation_ns_position_04);
                    break;
                case 4:
                    pos = getString(R.string.djm_s520_operation_ns_position_05);
                    break;
                case 5:
                    pos = getString(R.string.djm_s520_operation_ns_position_06);
                    break;
                case 6:
                    pos = getString(R.string.djm_s520_operation_ns_position_07);
                    break;
                case 7:
                    pos = getString(R.string.djm_s520_operation_ns_position_08);
                    break;
                case 8:
                    pos = getString(R.string.djm_s520_operation_ns_position_09);
                    break;
                case 9:
                    pos = getString(R.string.djm_s520_operation_ns_position_10);
                    break;
            }
            positionText.setText(pos);
        }
        if (therapyMode == 4) {
            stepValueText.setText("-");
        }
    }

    /**
     * Advances to the next step, or ends the program when the last step is passed, and starts the
     * new step in its wait phase with pressure and rhythm zeroed.
     */
    private void nextStep() {
        int next = ++stepIndex;
        if (next >= programSteps.length) {
            finishProgram();
            return;
        }
        try {
            // The tip sound is optional; a failure is caught so the step change still happens.
            BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Human-readable counter, for example stepIndex 2 in a 10-step table gives "3/10".
        stepText = (stepIndex + 1) + "/" + programSteps.length;
        stepRemainingSeconds = programSteps[stepIndex].getDuration();
        // Zero output during the new wait phase; tickStep sends the step's own pressure and rhythm
        // once the wait ends or is skipped.
        sendPressure(0);
        sendRhythm(0);
        resetStepView();
        // Total left is the sum of the durations from the new step to the end; with durations 60,
        // 90 and 30 and stepIndex 1 this gives 120.
        remainingTotalSeconds = sumStepTimes(programSteps, stepIndex, programSteps.length);
        inWaitPhase = true;
    }

    /**
     * Mode 4 has no steps, so a dash is shown; otherwise the seconds are formatted by
     * DateFormatUtils.formatDurationMs.
     */
    private void showStepTime() {
        if (therapyMode == 4)
            stepTimeText.setText("-");
        else {
            String formatted = DateFormatUtils.formatDurationMs(stepRemainingSeconds);
            stepTimeText.setText(formatted);
        }
    }

    private void showWaitTime() {
        if (therapyMode == 4)
            waitTimeText.setText("-");
        else {
            String formatted = DateFormatUtils.formatDurationMs(waitSeconds);
            waitTimeText.setText(formatted);
        }
    }

    /**
     * Opens a full-screen mode chooser preselected with selectedMode; a new choice is applied only
     * through the confirm text, and any earlier popup is dismissed first.
     */
    private void showModePopup(final int selectedMode) {
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_operation_program_pop_selector_ns, null);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(view);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            popupWindow.setBackgroundDrawable(colorDrawable);

            popupRootLayout = view.findViewById(R.id.djm_operation_program_pop_cl_ns);
            popupModeImage = view.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_image);
            popupModeGroup = view.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_rg);
            popupStepText = view.findViewById(R.id.djm_operation_program_pop_ns_tv_mode_total_step);
            popupConfirmText = view.findViewById(R.id.djm_operation_program_pop_ns_tv_confirm);
            popupSelectBg = view.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_bg);

            // An empty listener still consumes clicks on the selection area, so they do not fall
            // through to popupRootLayout, whose click dismisses the popup.
            popupSelectBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            switch (selectedMode) {
                case 1:
                    popupModeGroup.check(R.id.djm_operation_ns_pop_rb_01);
                    popupModeImage.setImageResource(R.drawable.mode_1);
                    popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                    break;
                case 2:
                    popupModeGroup.check(R.id.djm_operation_ns_pop_rb_02);
                    popupModeImage.setImageResource(R.drawable.mode_2);
                    popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                    break;
                case 3:
                    popupModeGroup.check(R.id.djm_operation_ns_pop_rb_03);
                    popupModeImage.setImageResource(R.drawable.mode_3);
                    popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                    break;
                case 4:
                    popupModeGroup.check(R.id.djm_operation_ns_pop_rb_04);
                    popupModeImage.setImageResource(R.drawable.mode_0);
                    popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                    break;
            }

            // Only previews the image and step text; therapyMode does not change until confirm is
            // tapped.
            popupModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (popupModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            popupModeImage.setImageResource(R.drawable.mode_1);
                            popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            popupModeImage.setImageResource(R.drawable.mode_2);
                            popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            popupModeImage.setImageResource(R.drawable.mode_3);
                            popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            popupModeImage.setImageResource(R.drawable.mode_0);
                            popupStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                            break;
                    }
                }
            });

            popupRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;

                    }
                }
            });
            // Confirm applies the checked mode when it differs from the current one; selecting the
            // current mode simply closes the popup.
            popupConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (popupModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            if (therapyMode != 1) {
                                // Switching to mode 1 with a positive budget under 576 s first
                                // asks through the remaining-time dialog, while a budget of 0 or
                                // at least 576 switches directly; modes 2 and 3 use 175 and 165
                                // the same way.
                                if (remainingSeconds > 0 && remainingSeconds < 576) {
                                    showRemainingTimeDialog(1);
                                } else {
                                    therapyMode = 1;
                                    // Hides the custom panels and background and asks the activity
                                    // (message 4098) to restore its preset layout before
                                    // resetState reloads the program.
                                    popupWindowHideAll();
                                    if (DjmX02MainActivity.instance != null)
                                        DjmX02MainActivity.instance.uiHandler.sendEmptyMessage(4098);
                                    resetState();
                                }
                            }
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            if (therapyMode != 2) {
                                if (remainingSeconds > 0 && remainingSeconds < 175) {
                                    showRemainingTimeDialog(2);
                                } else {
                                    therapyMode = 2;
                                    popupWindowHideAll();
                                    if (DjmX02MainActivity.instance != null)
                                        DjmX02MainActivity.instance.uiHandler.sendEmptyMessage(4098);
                                    resetState();
                                }
                            }
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            if (therapyMode != 3) {
                                if (remainingSeconds > 0 && remainingSeconds < 165) {
                                    showRemainingTimeDialog(3);
                                } else {
                                    therapyMode = 3;
                                    popupWindowHideAll();
                                    if (DjmX02MainActivity.instance != null)
                                        DjmX02MainActivity.instance.uiHandler.sendEmptyMessage(4098);
                                    resetState();
                                }
                            }
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            // Mode 4 has no budget check; it shows the custom panel, posts message
                            // 4099 to the activity and sets customMode.
                            if (therapyMode != 4) {
                                therapyMode = 4;
                                try {
                                    customBgLayout.setVisibility(View.INVISIBLE);
                                    bottomLayout.setVisibility(View.INVISIBLE);
                                    customLayout.setVisibility(View.VISIBLE);
                                    if (DjmX02MainActivity.instance != null)
                                        DjmX02MainActivity.instance.uiHandler.sendEmptyMessage(4099);

                                    customMode = true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                resetState();
                            }
                            break;
                    }

                    // The popup always closes after confirm, including when the remaining-time
                    // dialog was opened instead of switching.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;

                    }
                }
            });

            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE removes the three custom-mode views from layout, unlike the INVISIBLE used when
     * entering mode 4.
     */
    private void popupWindowHideAll() {
        customBgLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the dialog once and reuses it on later calls; confirm resets the screen to mode 1
     * with energy 0 and pressure 3, and zeroes the pressure output.
     */
    private void showResetDialog() {
        try {
            if (progressResetDialog != null) {
                if (!progressResetDialog.isShowing())
                    progressResetDialog.show();

            } else {
                progressResetBuilder = new ProgressResetDialog.ProgressResetBuilder(getActivity());
                progressResetDialog = progressResetBuilder.create();
                progressResetBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        therapyMode = 1;
                        energyValue = 0;
                        pressureLevel = 3;
                        sendPressure(0);
                        applyMode();
                        showEnergy(energyValue);
                        showPressureLevel();
                        progressResetDialog.dismiss();
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Parameters_reset));
                    }
                });
                progressResetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog each time, so the text reflects the current remainingSeconds and the
     * confirm button applies modeSelect.
     */
    private void showRemainingTimeDialog(final int modeSelect) {
        try {
            if (remainingTimeBuilder != null) remainingTimeBuilder = null;
            if (remainingTimeDialog != null) remainingTimeDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            remainingTimeBuilder = new RemainingTimeDialog.RemainingTimeBuilder(getActivity());
            remainingTimeDialog = remainingTimeBuilder.create();
            String leftTip01 = getString(R.string.djm_s520_remaining_time_left_tip_01);
            String leftTip02 = getString(R.string.djm_s520_remaining_time_left_tip_02);
            String leftTip03 = getString(R.string.djm_s520_remaining_time_left_tip_03);
            String remainingText = "";
            // For example 125 s gives 2 minutes and 5 seconds with both tips, while 45 s gives
            // only the seconds part.
            if (remainingSeconds / 60 <= 0) { // 剩余治疗时间小于1分钟
                remainingText = leftTip01 + remainingSeconds % 60 + leftTip03;
            } else {
                remainingText = leftTip01 + (remainingSeconds / 60) + leftTip02 + remainingSeconds % 60 + leftTip03;
            }
            remainingTimeBuilder.contentText.setText(remainingText);
            remainingTimeBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm applies the chosen mode despite the short budget, with the same
                    // layout reset as a direct switch.
                    therapyMode = modeSelect;
                    customBgLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    customLayout.setVisibility(View.GONE);
                    if (DjmX02MainActivity.instance != null)
                        DjmX02MainActivity.instance.uiHandler.sendEmptyMessage(4098);
                    resetState();
                    remainingTimeDialog.dismiss();
                }
            });
            remainingTimeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 1110 every second after a 1 s delay; the handler does the counting, so the
     * pool threads never touch state.
     */
    private void startTicker() {
        ticker = Executors.newScheduledThreadPool(10);
        ticker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Only acts when not already running. recordMode runs before the points are added so the
     * summary includes the current mode, and the first start after message 393234 also uploads the
     * record.
     */
    private void startTherapy() {
        if (!running) {
            startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_stop);
            running = true;
            recordMode();
            modePoints.add(new Points(elapsedSeconds, therapyMode));
            energyPoints.add(new Points(elapsedSeconds, energyValue));
            uploadPendingRecord();
        }
    }

    /**
     * Only acts while running, so calling it twice has no further effect. It closes the timelines
     * with a final point, disables the custom pressure and rhythm buttons and saves the record
     * locally.
     */
    private void stopTherapy() {
        if (running) {
            startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_start);
            running = false;
            recordMode();
            modePoints.add(new Points(elapsedSeconds, therapyMode));
            energyPoints.add(new Points(elapsedSeconds, energyValue));
            setButtonsEnabled(false);
            if (customMode) {
                flowIndex = 0;
                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                pressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
                rhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);
                // In custom mode, the output is zeroed and the radio groups return to their first
                // buttons so the screen matches the device.
                sendPressure(0);
                sendCommand(("55 AA 06 00 01 31 02 0E 00 9C EB"));
                sendCommand(("55 AA 06 00 01 31 02 0F 00 0C EA"));
                sendCommand(("55 AA 06 00 01 31 02 02 00 9C EE"));
            }
            // recordMode here is the second call and only changes the summary if the mode is new;
            // the serialised record combines the summary, timelines and last energy value.
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(modeSummary, modePoints, String.valueOf(energyValue), energyPoints)));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Saves on every working second divisible by 20, for example 20, 40 and 60; while less than 20
     * s of budget are left it skips, and stopTherapy or completeTherapy saves the final state.
     */
    private void saveRecordPeriodically() {
        if (elapsedSeconds % 20 == 0) {
            if (remainingSeconds < 20) return;
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(modeSummary, modePoints, String.valueOf(energyValue), energyPoints)));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * One second of a preset program. A pending skip ends the wait or the step at once; otherwise
     * the wait counts down, and then work seconds decrement every counter until the step or the
     * program ends. The display and sendTime are refreshed afterwards on every call.
     */
    private void tickStep() {
        if (skipRequested) {
            skipRequested = false;
            // Skipping a wait starts the work at once and decides the wait for the following step.
            if (inWaitPhase) {
                int next = stepIndex;
                if (stepIndex >= 0 && stepIndex < programSteps.length - 1) {
                    // A skipped wait gives the next step no wait when stepIndex is 7 or 8 in mode
                    // 1, 4 or 5 in mode 2, or any step in mode 3, whereas the natural end of a
                    // wait below tests 6 or 7 and 3 or 4; the last step always gets 0.
                    if ((therapyMode == 1 && (next == 7 || next == 8)) || (therapyMode == 2 && (next == 4 || next == 5)) || therapyMode == 3) {
                        waitSeconds = 0;
                    } else {
                        waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_x02"));
                    }
                } else {
                    waitSeconds = 0;
                }
                // A step with level 0 runs without pressure whatever pressureLevel is; otherwise
                // the user's level is sent.
                if (programSteps[stepIndex].getLevel() == 0) {
                    sendPressure(0);
                } else {
                    sendPressure(pressureLevel);
                }
                sendRhythm(programSteps[stepIndex].getMode());
                inWaitPhase = false;
            } else {
                // Skipping during work jumps to the next step; nextStep recomputes the total, so
                // the unused seconds of the skipped step drop out of the display.
                nextStep();
            }
        } else if (inWaitPhase) {
            // Wait seconds do not consume the budget or elapsedSeconds; only the work branch below
            // does.
            waitSeconds--;
            if (waitSeconds <= 0) {
                // When the wait reaches 0, the step's pressure and rhythm are sent, and the next
                // wait is chosen with the same rules as for a skip.
                if (stepIndex >= 0 && stepIndex < programSteps.length) {
                    if (programSteps[stepIndex].getLevel() == 0) {
                        sendPressure(0);
                    } else {
                        sendPressure(pressureLevel);
                    }
                    sendRhythm(programSteps[stepIndex].getMode());
                }
                int now = stepIndex;
                if (now >= 0 && now < programSteps.length - 1) {
                    if ((therapyMode == 1 && (now == 6 || now == 7)) || (therapyMode == 2 && (now == 3 || now == 4)) || therapyMode == 3) {
                        waitSeconds = 0;
                    } else {
                        waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_x02"));
                    }
                } else {
                    waitSeconds = 0;
                }
                inWaitPhase = false;
            }
        } else {
            // A work second consumes the budget, the program total and the step time together.
            elapsedSeconds++;
            remainingSeconds--;
            remainingTotalSeconds--;
            stepRemainingSeconds--;
            // The end of the whole program takes priority over the end of the current step.
            if (remainingTotalSeconds <= 0) {
                finishProgram();
            } else if (stepRemainingSeconds <= 0) {
                nextStep();
            }
            // Runs after a possible step change, so a save on a multiple of 20 sees the new mode
            // state.
            saveRecordPeriodically();
        }
        // Runs on every tick, so the time frame from sendTime goes to the device once per second
        // while a preset runs.
        showStepPosition();
        showStepTime();
        showWaitTime();
        refreshRemaining();
    }

    /**
     * Synchronized and preceded by an 80 ms sleep, so consecutive frames from the single executor
     * reach the device at least 80 ms apart; nothing is written when bleClient is null.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] data) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) bleClient.writeData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends a session: it stops, resets energy, pressure and the program, clears the wait and skip
     * state, and syncs the record. Preset modes fall back to mode 1, while custom mode stays in
     * mode 4.
     */
    private void completeTherapy() {
        stopTherapy();

        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE"); // 发送停止指令

        if (therapyMode != 4) therapyMode = 1;
        pressureLevel = 3;
        energyValue = 0;
        applyMode();
        showEnergy(energyValue);
        showPressureLevel();
        skipRequested = false;
        inWaitPhase = true;
        elapsedSeconds = 0;
        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));

        // The record keeps the elapsed time stored by stopTherapy, because elapsedSeconds is
        // cleared only after that save.
        RecordUploader.syncRecord(requireContext(), operationRecord);

    }

    /**
     * Fills in the record's customer, order, operator, shop, consumable and device fields and
     * uploads it, but only while the flag set by message 393234 still reads "false"; setting it to
     * "true" afterwards limits this to one upload per session.
     */
    private void uploadPendingRecord() {
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String emp = PrefsHelper.getString2("djm_emp_name");
            String uniqueNumber = PrefsHelper.getString2("djm_uniquenumber");
            // An empty operator name or number is sent as "0".
            if (TextUtils.isEmpty(emp)) emp = "0";
            if (TextUtils.isEmpty(uniqueNumber)) uniqueNumber = "0";

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOpid(uniqueNumber);
            operationRecord.setOptionname(emp);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            // 耗材编号
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            //  日期
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(modeSummary, modePoints, String.valueOf(energyValue), energyPoints)));
            //  设备id
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            //  设备编号
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Fetches the powder state for the stored device id after connecting and only stores totaltime
     * in "x02_total_time"; an error or unparsable reply is logged and ignored.
     */
    private void queryChangePowder() {
        String deviceId = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceId);
        com.zhy.http.okhttp.OkHttpUtils.post().url("http://service.example/Facility/ChangePowder").addParams("deviceid", deviceId).build().readTimeOut(8000L)
                .writeTimeOut(8000L).connTimeOut(8000L)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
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
                            if (data != null) {
                                PrefsHelper.putInt("x02_total_time", data.getTotaltime());
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Called when starting with no budget left. It shows a loading dialog and asks the server
     * about the powder state; initLibrary continues the flow after the dialog is confirmed or
     * cancelled, or at once when no change is needed.
     */
    private void verifyChangePowder() {
        LoadingDialog.showLoadingWithMessage(getActivity(), "正在验证");
        String deviceId = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceId);
        com.zhy.http.okhttp.OkHttpUtils.post().url("http://service.example/Facility/ChangePowder").addParams("deviceid", deviceId).build().readTimeOut(8000L)
                .writeTimeOut(8000L).connTimeOut(8000L)
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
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
                            PowderData data = powderResponse.getData();
                            if (data != null) {
                                int changePowder = data.getChangePowder();
                                int tips = data.getTips();
                                // Either flag shows the change dialog; its first argument tells it
                                // whether changePowder is 1, while tips alone shows it with that
                                // argument false.
                                if (changePowder == 1 || tips == 1) {
                                    LoadingDialog.dismissLoading();
                                    PrefsHelper.putInt("x02_total_time", data.getTotaltime());

                                    ChangePowderDialog.show(getActivity(), changePowder == 1, new ChangePowderDialog.ChangePowderListener() {
                                        @Override
                                        public void onConfirm() {
                                            ChangePowderDialog.dismiss();
                                            // Confirming clears the stored total time before
                                            // continuing; cancelling continues without clearing
                                            // it.
                                            PrefsHelper.putInt("x02_total_time", 0);
                                            LogUtil.infoDetail("TAG", "验证成功了");
                                            initLibrary(getActivity());

                                        }

                                        @Override
                                        public void onCancel() {
                                            // 弹框取消了
                                            LogUtil.infoDetail("TAG", "弹框取消了");
                                            initLibrary(getActivity());
                                        }
                                    });

                                } else {
                                    PrefsHelper.putInt("x02_total_time", data.getTotaltime());
                                    initLibrary(getActivity());
                                }
                            } else {
                                // data == null
                                LoadingDialog.dismissLoading();
                                // A reply without data shows the server's message, or a generic
                                // error when there is none.
                                if (powderResponse.getMessages() != null) {
                                    ToastUtils.showToast(getActivity(), powderResponse.getMessages());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.server_exception));
                                }
                            }


                        } catch (Exception e) {
                            // Unparsable JSON or any exception in the handling ends the loading
                            // dialog with a generic server error.
                            LoadingDialog.dismissLoading();
                            ToastUtils.showToast(getActivity(), getString(R.string.server_exception));
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Sums durations over the half-open range start to end-1; start equal to end gives 0.
     */
    private int sumStepTimes(ProgramStep[] steps, int start, int end) {
        int total = 0;
        for (int index = start; index < end; index++) total += steps[index].getDuration();
        return total;
    }

    /**
     * Adds the mode once, sorts the list and rebuilds the summary; for example using mode 3 and
     * then mode 1 gives "1、3".
     */
    private void recordMode() {
        if (modeHistory.contains(therapyMode)) {
            // 如果集合已经存在，则不在重复添加
        } else {
            modeHistory.add(therapyMode);
            Collections.sort(modeHistory);
            modeSummary = "";
            for (int l = 0; l < modeHistory.size(); l++) {
                modeSummary = modeSummary + String.valueOf(modeHistory.get(l)) + "、";
            }
            // Removes the trailing separator added by the loop; the list is never empty here,
            // because a mode was just added.
            modeSummary = modeSummary.substring(0, modeSummary.lastIndexOf("、"));
            LogUtil.infoDetail("TAG", "modeRecord ================= " + modeSummary);
        }
    }

    /**
     * Restores energy 0 and pressure 3, reloads the program for therapyMode through applyMode, and
     * zeroes pressure and rhythm on the device.
     */
    private void resetState() {
        try {
            energyValue = 0;
            pressureLevel = 3;
            applyMode();
            showEnergy(energyValue);
            showPressureLevel();
            sendPressure(0);
            sendRhythm(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Levels 0 to 5 each map to one fixed frame; any other value sends nothing.
     */
    private void sendPressure(int level) {
        switch (level) {
            case 0:
                sendCommand("55 AA 06 00 01 31 02 0D 00 6C EB");
                break;
            case 1:
                sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                break;
            case 2:
                sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                break;
            case 3:
                sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                break;
            case 4:
                sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                break;
            case 5:
                sendCommand("55 AA 06 00 01 31 02 0D 05 6F 2B");
                break;
        }
    }

    /**
     * Sends remainingTotalSeconds as two hex bytes for minutes and seconds; for example 605 s
     * gives 10 min and 5 s, encoded as "0A05".
     */
    private void sendTime() {
        int min = remainingTotalSeconds / 60;
        int sec = remainingTotalSeconds % 60;
        String value = "";
        try {
            String minute = Integer.toHexString(min).toUpperCase();
            String second = Integer.toHexString(sec).toUpperCase();
            // Pads each part to two hex digits; minutes over 255 would give three digits and a
            // longer frame.
            if (minute.length() == 1) minute = "0" + minute;
            if (second.length() == 1) second = "0" + second;
            value = minute + second;
        } catch (Exception e) {
            e.printStackTrace();
            value = "00 00";
        }

        // Only the frame body is written here; CommandBuilder.build produces what is actually
        // sent, unlike the fixed frames elsewhere, which already begin with 55 AA.
        String sendCommand = "07 00 01 32 02 21" + value;
        sendCommand(CommandBuilder.build(sendCommand));
    }

    /**
     * Shifts energy from -20..20 to 0..40 before hex encoding; for example energy 5 gives 25, sent
     * as "19".
     */
    private void sendEnergy() {
        String value = "00";
        try {
            int base = energyValue + 20;
            value = Integer.toHexString(base).toUpperCase();
            if (value.length() == 1) value = "0" + value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sendCommand = "06 00 01 31 02 29" + value;
        sendCommand(CommandBuilder.build(sendCommand));
    }

    /**
     * Rhythm values 0 to 11 each map to one fixed frame; other values, including step modes
     * outside that range, send nothing.
     */
    private void sendRhythm(int rhythm) {
        switch (rhythm) {
            case 0:
                sendCommand(("55 AA 06 00 01 31 02 0F 00 0C EA"));
                break;
            case 1:
                sendCommand(("55 AA 06 00 01 31 02 0F 01 CC 2B"));
                break;
            case 2:
                sendCommand(("55 AA 06 00 01 31 02 0F 02 CD 6B"));
                break;
            case 3:
                sendCommand(("55 AA 06 00 01 31 02 0F 03 0D AA"));
                break;
            case 4:
                sendCommand(("55 AA 06 00 01 31 02 0F 04 CF EB"));
                break;
            case 5:
                sendCommand(("55 AA 06 00 01 31 02 0F 05 0F 2A"));
                break;
            case 6:
                sendCommand(("55 AA 06 00 01 31 02 0F 06 0E 6A"));
                break;
            case 7:
                sendCommand(("55 AA 06 00 01 31 02 0F 07 CE AB"));
                break;
            case 8:
                sendCommand(("55 AA 06 00 01 31 02 0F 08 CA EB"));
                break;
            case 9:
                sendCommand(("55 AA 06 00 01 31 02 0F 09 0A 2A"));
                break;
            case 10:
                sendCommand(("55 AA 06 00 01 31 02 0F 0A 0B 6A"));
                break;
            case 11:
                sendCommand(("55 AA 06 00 01 31 02 0F 0B CB AB"));
                break;
        }
    }

    // 自定义模式下，按所选流量档位开始工作
    private void startSession() {
        // Used by the custom flow buttons and by message 393234. With no budget left it verifies
        // the powder state; with a budget it starts mode 4 at flowIndex; when disconnected it
        // zeroes everything and offers reconnection.
        if (bleClient.isConnected()) {
            // With no budget, flow returns to 0 and the network is checked before
            // verifyChangePowder can grant new time.
            if (remainingSeconds <= 0) {
                if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) { // 保证流速是 0
                    flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                }

                // 判断是否有网络
                if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                    return;
                }
                verifyChangePowder();
            } else {
                // Enables the custom pressure and rhythm buttons before starting; stopTherapy
                // disables them again.
                setButtonsEnabled(true);
                if (therapyMode == 4) {
                    // The start frame goes out first, then startTherapy records the start, then
                    // pressure is reset to its first level before the chosen flow is applied.
                    sendCommand(("55 AA 06 00 01 31 02 02 01 5C 2F")); // 首先发送开始命令
                    startTherapy();
                    sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
                    // flowIndex 1 to 4 checks the matching flow button and sends its level; 0 or
                    // any other value stops the session again.
                    int step = flowIndex;
                    if (customMode) { // 是 自定义模式时
                        if (step == 1) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_1) { // 非第二个按钮被选中才执行
                                flowGroup.check(R.id.djm_custom_work_rb_flow_1);
                            }
                            sendCommand(("55 AA 06 00 01 31 02 0D 01 AC 2A"));
                        } else if (step == 2) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_2) {
                                flowGroup.check(R.id.djm_custom_work_rb_flow_2);
                            }
                            sendCommand(("55 AA 06 00 01 31 02 0D 02 AD 6A"));
                        } else if (step == 3) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_3) {
                                flowGroup.check(R.id.djm_custom_work_rb_flow_3);
                            }
                            sendCommand(("55 AA 06 00 01 31 02 0D 03 6D AB"));
                        } else if (step == 4) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_4) {
                                flowGroup.check(R.id.djm_custom_work_rb_flow_4);
                            }
                            sendCommand(("55 AA 06 00 01 31 02 0D 04 AF EA"));

                        } else {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                            }
                            stopTherapy();
                            sendCommand(("55 AA 06 00 01 31 02 02 00 9C EE")); // 发送停止指令
                        }
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                }
            }
        } else {
            // 当 没有连接时，弹框
            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) { // 保证流速是 0
                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
            }

            // With no connection, the radio groups and output are zeroed and the session is
            // stopped before the user is told to wait or offered the timeout dialog.
            pressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
            rhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);

            sendPressure(0);
            sendRhythm(0);
            stopTherapy();
            sendCommand(("55 AA 06 00 01 31 02 02 00 9C EE")); // 发送停止指令

            if (getActivity() != null) {
                // While a scan is still running only a toast is shown; otherwise the timeout
                // dialog lets the user reconnect.
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        }
    }

    /**
     * Ends a preset program: it stops, reloads the first step with the start wait, zeroes the
     * budget and then calls completeTherapy. That call's inner stopTherapy does nothing because
     * running is already false.
     */
    private void finishProgram() {
        stopTherapy();

        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE"); // 发送停止指令

        // Moving back to step 0 before the table lookups below keeps stepText and the totals
        // consistent with the first step.
        stepIndex = 0;
        energyValue = 0;
        pressureLevel = 3;
        showEnergy(0);
        showPressureLevel();
        waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x02"));
        stepText = (stepIndex + 1) + "/" + programSteps.length;
        stepRemainingSeconds = programSteps[stepIndex].getDuration();
        sendPressure(0);
        sendRhythm(0);
        resetStepView();
        remainingTotalSeconds = sumStepTimes(programSteps, stepIndex, programSteps.length);
        skipRequested = false;
        inWaitPhase = true;

        // A zero budget means the next start goes through verifyChangePowder again.
        remainingSeconds = 0;
        completeTherapy();
    }

    /**
     * Updates the on-screen total and sends it to the device in the same call, so every display
     * refresh also sends a time frame.
     */
    private void refreshRemaining() {
        String time = DateFormatUtils.formatDurationHms(remainingTotalSeconds);
        totalTimeText.setText(time);
        sendTime();
    }

    /**
     * The energy value is shown in the flow value text.
     */
    private void showEnergy(int value) {
        String text = String.valueOf(value);
        try {
            flowValueText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x02_operation;
    }

    /**
     * Registers for timeout reconnects, starts the one-second ticker and creates the first record
     * before any session begins.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        TimeoutDialog.setOnConnectListener(this);

        startTicker();
        // Gives the ticker path a record object to write into before message 393234 replaces it.
        operationRecord = new DjmOperationRecord();
        showEnergy(energyValue);
        showPressureLevel();
        applyMode();
        showWaitTime();
        showStepTime();
    }

    /**
     * Wires every button; the listeners use view fields that only initData assigns.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        super.initViews();
        // Makes this fragment the receiver of renewal results from RenewManager.
        RenewManager.getInstance().setListener(this);

        // Stops first so the record is saved; with budget left and the fragment still registered,
        // the exit tip is shown instead of finishing the activity.
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTherapy();
                sendCommand(("55 AA 06 00 01 31 02 02 00 9C EE")); // 发送停止指令
                if (instance != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // The mode chooser is blocked while running, so a mode never changes mid-session.
        modeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                showModePopup(therapyMode);
            }
        });

        // Energy changes only during a work phase; each change is sent, shown and added to the
        // energy timeline with the current elapsed second.
        flowAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running && !inWaitPhase) {
                    int current = energyValue;
                    // The bound is checked before adding, so energyValue stays within -20 to 20.
                    if (energyValue < 20) {
                        energyValue = current + 1;
                        sendEnergy();
                        showEnergy(energyValue);
                        energyPoints.add(new Points(elapsedSeconds, energyValue));
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_is_last_value));
                    }
                }
            }
        });

        flowSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running && !inWaitPhase) {
                    int current = energyValue;
                    if (energyValue > -20) {
                        energyValue = current - 1;
                        sendEnergy();
                        showEnergy(energyValue);
                        energyPoints.add(new Points(elapsedSeconds, energyValue));
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_is_litter_value));
                    }
                }
            }
        });

        // The level is always updated on screen but only sent while working; otherwise the new
        // level reaches the device when the next step's work starts.
        pressureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureLevel += 1;
                if (pressureLevel > 5) pressureLevel = 5;
                showPressureLevel();
                if (running && !inWaitPhase) sendPressure(pressureLevel);
            }
        });

        pressureSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pressureLevel -= 1;
                // Clamps to 1, so pressure can't be turned off from these buttons; level 0 comes
                // only from steps with level 0.
                if (pressureLevel <= 0) pressureLevel = 1;
                showPressureLevel();
                if (running && !inWaitPhase) sendPressure(pressureLevel);
            }
        });
        // Only a request; the next tickStep acts on it.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) skipRequested = true;
            }
        });
        // Resetting is refused while running so the program can't be replaced mid-session.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_stop_to_reset));
                    return;
                }
                showResetDialog();
            }
        });

        // Disconnected taps only offer reconnection; while running it stops; otherwise a zero
        // budget triggers verification, and a positive one starts the preset mode.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
                    stopTherapy();
                    sendCommand(("55 AA 06 00 01 31 02 02 00 9C EE")); // 发送停止指令
                } else {
                    if (remainingSeconds <= 0) {
                        // 判断是否有网络
                        if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                            ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                            return;
                        }

                        verifyChangePowder();

                    } else {

                        // Mode 4 is started from its flow buttons, not from here, so this shows a
                        // hint instead.
                        if (therapyMode == 1 || therapyMode == 2 || therapyMode == 3) {
                            // 在开始之前，需要跟新一下压力和节律的值
                            try {
                                // Restores the output for the current phase before resuming: zero
                                // in a wait, the step's own pressure and rhythm during work.
                                if (inWaitPhase) {
                                    sendPressure(0);
                                    sendRhythm(0);
                                } else {
                                    if (programSteps[stepIndex].getLevel() == 0) {
                                        sendPressure(0);
                                    } else {
                                        sendPressure(pressureLevel);
                                    }
                                    sendRhythm(programSteps[stepIndex].getMode());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The start frame is queued after the pressure and rhythm frames, so
                            // the device receives them first.
                            sendCommand(("55 AA 06 00 01 31 02 02 01 5C 2F")); // 开始

                            startTherapy();
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                        }
                    }
                }
            }
        });
        // Returning true consumes every touch so the custom overlays block the controls
        // underneath.
        customBgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        customBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Flow 0 means stop; stopTherapy then zeroes the custom controls and the output.
        flowButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flowIndex = 0;
                stopTherapy();
            }
        });
        // While running only the flow level is changed; when stopped the tap starts a session at
        // this level.
        flowButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowIndex = 1;
                if (running) {
                    sendCommand(("55 AA 06 00 01 31 02 0D 01 AC 2A"));
                } else {
                    startSession();
                }

            }
        });

        flowButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flowIndex = 2;
                if (running) {
                    sendCommand(("55 AA 06 00 01 31 02 0D 02 AD 6A"));
                } else {
                    startSession();
                }
            }
        });
        flowButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowIndex = 3;

                if (running) {
                    sendCommand(("55 AA 06 00 01 31 02 0D 03 6D AB"));
                } else {
                    startSession();
                }

            }
        });
        flowButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flowIndex = 4;

                if (running) {
                    sendCommand(("55 AA 06 00 01 31 02 0D 04 AF EA"));
                } else {
                    startSession();
                }
            }
        });
        // The custom pressure and rhythm buttons send their frames directly; setButtonsEnabled
        // controls whether they can be tapped.
        pressureButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0E 00 9C EB"));
            }
        });
        pressureButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0E 01 5C 2A"));
            }
        });
        pressureButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0E 02 5D 6A"));
            }
        });
        pressureButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0E 03 9D AB"));
            }
        });
        pressureButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0E 04 5F EA"));
            }
        });
        rhythmButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0F 00 0C EA"));
            }
        });
        rhythmButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0F 01 CC 2B"));
            }
        });
        rhythmButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0F 02 CD 6B"));
            }
        });
        rhythmButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0F 03 0D AA"));
            }
        });
        rhythmButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(("55 AA 06 00 01 31 02 0F 04 CF EB"));
            }
        });


        // Five taps within 3 s toggle the test panel and test reporting on the device.
        bluetoothAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.infoDetail("TAG", " clickCount: " + secretClickCount);

                // The first tap starts a 3 s timer that resets the count, so slower taps never
                // reach five.
                if (secretClickCount == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            secretClickCount = 0;
                        }
                    }, 3000);
                }

                secretClickCount++;

                if (secretClickCount >= 5) {
                    secretClickCount = 0;
                    // Leaving test mode sends one frame; entering sends two, and the ticker then
                    // queries every three seconds.
                    if (testMode) {
                        testMode = false;
                        testLayout.setVisibility(View.GONE);
                        sendCommand(("55 AA 06 00 01 33 02 14 00 44 E1"));
                    } else {
                        testMode = true;
                        testLayout.setVisibility(View.VISIBLE);
                        sendCommand(("55 AA 06 00 01 33 02 14 01 84 20"));
                        sendCommand(("55 AA 05 00 01 33 02 08 1B F1"));
                    }
                }
            }
        });


    }

    /**
     * Looks up every view from the root and publishes this fragment through instance.
     */
    @Override
    public void initData() {
        super.initData();
        instance = this;

        exitOrderText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_exit_order);
        bluetoothAddressText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_bluetooth_address);
        modeImage = getRootView().findViewById(R.id.djm_x02_operation_ns_iv_image_mode_bg);
        modeText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_mode_value);
        flowSubButton = getRootView().findViewById(R.id.djm_x02_operation_ib_flow_sub_00);
        flowAddButton = getRootView().findViewById(R.id.djm_x02_operation_ib_flow_add_00);
        flowValueText = getRootView().findViewById(R.id.djm_x02_operation_tv_flow_value_00);
        pressureAddButton = getRootView().findViewById(R.id.djm_x02_operation_ns_ib_pressure_add_00);
        pressureSubButton = getRootView().findViewById(R.id.djm_x02_operation_ns_ib_pressure_sub_00);
        pressureLevelText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_pressure_value_00);
        pressureRangeText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_pressure_value_min_max_00);
        totalTimeText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_image_time_value);
        waitTimeText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_wait_value);
        stepTimeText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_step_now_value);
        stepValueText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_step_value);
        positionText = getRootView().findViewById(R.id.djm_x02_operation_ns_tv_position_value);
        skipButton = getRootView().findViewById(R.id.djm_x02_operation_ns_ib_skip);
        resetButton = getRootView().findViewById(R.id.djm_x02_operation_ns_ib_reset);
        startButton = getRootView().findViewById(R.id.djm_x02_operation_ns_ib_start);

        testLayout = getRootView().findViewById(R.id.rl_test_show);
        testFlowText = getRootView().findViewById(R.id.tv_test_flow_now);
        testTaktText = getRootView().findViewById(R.id.tv_test_takt_now);
        testPressureModeText = getRootView().findViewById(R.id.tv_test_pressure_mode_now);
        testPressureText = getRootView().findViewById(R.id.tv_test_pressure_now);
        testTemperatureText = getRootView().findViewById(R.id.tv_test_temperature_now);

        // 自定义模式下的控件
        customBgLayout = getRootView().findViewById(R.id.djm_x02_rl_operation_custom_bg);
        bottomLayout = getRootView().findViewById(R.id.djm_x02_operation_nan_shan_rl_bottom);
        customLayout = getRootView().findViewById(R.id.rl_custom_work_nan_shan);
        customBottomLayout = getRootView().findViewById(R.id.rl_custom_work_nan_shan_botttom);
        flowGroup = getRootView().findViewById(R.id.djm_custom_work_rg_flow);
        pressureGroup = getRootView().findViewById(R.id.djm_custom_work_rg_pressure);
        rhythmGroup = getRootView().findViewById(R.id.djm_custom_work_rg_rhythm);
        flowButton0 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_0);
        flowButton1 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_1);
        flowButton2 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_2);
        flowButton3 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_3);
        flowButton4 = getRootView().findViewById(R.id.djm_custom_work_rb_flow_4);
        pressureButton0 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_0);
        pressureButton1 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_1);
        pressureButton2 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_2);
        pressureButton3 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_3);
        pressureButton4 = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_4);
        rhythmButton0 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_0);
        rhythmButton1 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_1);
        rhythmButton2 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_2);
        rhythmButton3 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_3);
        rhythmButton4 = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_4);
    }

    /**
     * Resets the running flag and creates the Bluetooth client that scans for the stored device
     * code or a second fixed name; the listener set here handles connection, disconnection and
     * incoming data.
     */
    @Override
    public void lazyLoad() {

        running = false;
        setButtonsEnabled(false);
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("DIA03-1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {

                // Stores the address without colons in upper case, for example "a1:b2:c3" becomes
                // "A1B2C3", then tells the about and settings screens and shows it here through
                // message 393225.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                connected = true;
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                // Only refreshes the stored total time; the change check with dialogs happens in
                // verifyChangePowder.
                queryChangePowder();
                // MAC地址
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                handler.sendEmptyMessage(393225);

                // These two frames and the location report are delayed by 1 s, 1.5 s and 2 s after
                // connecting; the frames still pass through the ordered command queue.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(("55 AA 06 00 01 31 02 01 01 AC 2F"));
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(("55 AA 05 00 01 33 02 18 D7 F0"));
                    }
                }, 1500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 2000);
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Clears the stored device id, versions and total time so no stale identity
                // remains, then shows the timeout dialog and posts message 393232, which stops the
                // session.
                DeviceConfig.isFlagL = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                connected = false;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                BaseApplication.softwareVersion = "0.0";
                BaseApplication.hardwareVersion = "0.0";
                PrefsHelper.putInt("x02_total_time", 0);

                // MAC地址
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                handler.sendEmptyMessage(393232);
            }

            @Override
            public void onResponse(byte[] data) {

                // Incoming bytes become compact hex. Complete frames go to X02FrameParser; an
                // unfinished tail is kept in pendingData and joined with the next notification.
                String hex = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hex);
                String compactHex = hex.replace(" ", "");
                // Sets DeviceConfig.isFlagL when the data contains this fixed marker; onDisconnect
                // clears it.
                if (compactHex.contains("55504752")) {
                    DeviceConfig.isFlagL = true;
                }
                try {
                    // Data with a header is split on it; strs[0] is treated as the part before the
                    // first header, which completes the frame kept from the previous notification.
                    if (PacketUtil.hasHeader(compactHex)) {
                        // 以 55AA 分割字段
                        String[] strs = PacketUtil.splitOnHeader(compactHex);
                        // 先把上次不完整的数据和本次开头拼起来解析
                        if (strs.length > 0) {
                            String head = strs[0];
                            if (!TextUtils.isEmpty(head)) {
                                // The kept tail plus the leading part form one or two frames,
                                // which are parsed one by one; other split results are dropped.
                                String joined = "55AA" + pendingData + head;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joined);
                                String[] joinedParts = PacketUtil.splitOnHeader(joined);
                                if (joinedParts.length == 2) {
                                    X02FrameParser.parse("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    X02FrameParser.parse("55AA" + joinedParts[1]);
                                    X02FrameParser.parse("55AA" + joinedParts[2]);
                                }
                            }
                            // 解析
                            for (int i = 1; i < strs.length; i++) {
                                // Every part after a header is parsed as its own frame, including
                                // a last part that may still be incomplete.
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                X02FrameParser.parse("55AA" + strs[i]);
                            }
                            // 待解析
                            String lastPacket = "55AA" + strs[strs.length - 1];
                            // A last part that is not a valid frame, with data not ending in a
                            // bare header, is kept for the next notification; otherwise nothing is
                            // kept.
                            if (!compactHex.endsWith("55AA") && !PacketUtil.isValidPacket(lastPacket)) { // 非有效数据
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else { // 不包含 55AA 就需要拼接起来
                        // Data without a header is appended to the kept tail and parsed once the
                        // combined text forms a valid frame.
                        pendingData = pendingData + compactHex;
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            X02FrameParser.parse(packet);
                            pendingData = "";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout is only logged; reconnection is offered through the timeout
                // dialog elsewhere in this class.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        bleClient.startScan();
    }


    @Override
    public void onConnect2() {
        // Called by the timeout dialog listener and by message 393235 to scan again with the same
        // client.
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int action) {
        // Action 0 stores a budget of 576 s; other actions keep the stored value. Message 393234
        // then loads it and starts a new session record.
        super.onVerified(action);

        if (action == 0) {
            PrefsHelper.putString("remaining_time", "576");
        }


        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onVerified(Context context) {
        // RenewManager callback; checkValidation decides what happens next.
        checkValidation(context);
    }



    /**
     * Strips spaces, converts to bytes on the worker thread and writes; callers return at once,
     * and frames go out in the order queued.
     */
    public void sendCommand(final String command) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] data = HexUtils.hexToBytes(hex);

                    writeBytes(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result pair 16/17 is treated as a successful verification that keeps the stored
        // budget.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    private void resetStepView() {
    }

    @Override
    public void onDestroy() {
        // Stops and queues the stop frame before the executor is shut down; shutdown still runs
        // tasks already queued. It also uploads temporary records and closes Bluetooth through the
        // same executor.
        super.onDestroy();

        try {
            stopTherapy();
            sendCommand(("55 AA 06 00 01 31 02 02 00 9C EE")); // 发送停止指令
            RecordUploader.uploadTemporaryRecords(getActivity());

            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();
            instance = null;

            if (resetBuilder != null) resetBuilder = null;
            if (resetDialog != null) resetDialog = null;
            if (progressResetBuilder != null) progressResetBuilder = null;
            if (progressResetDialog != null) progressResetDialog = null;
            if (resetConfirmBuilder != null) resetConfirmBuilder = null;
            if (resetConfirmDialog != null) resetConfirmDialog = null;
            if (remainingTimeBuilder != null) remainingTimeBuilder = null;
            if (remainingTimeDialog != null) remainingTimeDialog = null;
            if (handleErrorBuilder != null) handleErrorBuilder = null;
            if (handleErrorDialog != null) handleErrorDialog = null;
            // Without this shutdown the pool would keep posting message 1110 to the handler after
            // the fragment is gone.
            if (ticker != null) {
                ticker.shutdown();
                ticker = null;
            }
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
        // Refreshes the wait display, which message 2305 or a mode change may have updated while
        // the fragment was paused.
        showWaitTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.infoDetail("TAG", "   -----------  onStop()");
    }

    /**
     * Covers only the custom pressure and rhythm buttons; the flow buttons stay enabled so they
     * can start a session.
     */
    private void setButtonsEnabled(boolean enabled) {
        pressureButton0.setEnabled(enabled);
        pressureButton1.setEnabled(enabled);
        pressureButton2.setEnabled(enabled);
        pressureButton3.setEnabled(enabled);
        pressureButton4.setEnabled(enabled);
        rhythmButton0.setEnabled(enabled);
        rhythmButton1.setEnabled(enabled);
        rhythmButton2.setEnabled(enabled);
        rhythmButton3.setEnabled(enabled);
        rhythmButton4.setEnabled(enabled);
    }

    /**
     * Loads the program for therapyMode. Modes 1, 2 and 3 use presetOne, presetFour and
     * presetFive, starting at step 0 in a wait phase with the start wait from preferences. Mode 4
     * has no table and shows the whole budget as its total.
     */
    private void applyMode() {
        switch (therapyMode) {
            case 1:
                modeText.setText(R.string.djm_s520_operation_ns_Full_face_care);
                programSteps = ProgramTables.presetOne;
                stepIndex = 0;
                stepText = (stepIndex + 1) + "/" + programSteps.length;
                remainingTotalSeconds = sumStepTimes(programSteps, stepIndex, programSteps.length);
                stepRemainingSeconds = programSteps[stepIndex].getDuration();
                // A missing or non-numeric preference makes parseInt throw here; resetState
                // catches it, while initListeners and completeTherapy do not.
                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x02"));
                skipRequested = false;
                inWaitPhase = true;
                break;
            case 2:
                modeText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                positionText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                programSteps = ProgramTables.presetFour;
                stepIndex = 0;
                stepText = (stepIndex + 1) + "/" + programSteps.length;
                remainingTotalSeconds = sumStepTimes(programSteps, stepIndex, programSteps.length);
                stepRemainingSeconds = programSteps[stepIndex].getDuration();
                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x02"));
                skipRequested = false;
                inWaitPhase = true;
                break;
            case 3:
                modeText.setText(R.string.djm_s520_operation_ns_Eye_care);
                positionText.setText(R.string.djm_s520_operation_ns_Eye_care);
                programSteps = ProgramTables.presetFive;
                stepIndex = 0;
                stepText = (stepIndex + 1) + "/" + programSteps.length;
                remainingTotalSeconds = sumStepTimes(programSteps, stepIndex, programSteps.length);
                stepRemainingSeconds = programSteps[stepIndex].getDuration();
                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x02"));
                skipRequested = false;
                inWaitPhase = true;
                break;
            case 4:
                modeText.setText(R.string.djm_s520_operation_ns_custom);
                positionText.setText("-");
                programSteps = null;
                stepText = "0/0";
                stepIndex = 0;
                // Custom mode mirrors the budget so the total counts down with it on every mode-4
                // tick.
                remainingTotalSeconds = remainingSeconds;
                stepRemainingSeconds = 0;
                waitSeconds = 0;
                skipRequested = false;
                inWaitPhase = true;
                break;
            // Any other mode value clears the program and shows a zero total.
            default:
                modeText.setText(R.string.djm_s520_operation_ns_custom);
                positionText.setText(R.string.djm_operation_pop_custom_modle);
                programSteps = null;
                stepText = "0/0";
                stepIndex = 0;
                remainingTotalSeconds = 0;
                stepRemainingSeconds = 0;
                waitSeconds = 0;
                skipRequested = false;
                inWaitPhase = true;
                break;
        }
        // Refreshes every display and sends the new total to the device through refreshRemaining.
        showStepPosition();
        refreshRemaining();
        showStepTime();
        showWaitTime();
    }
}
