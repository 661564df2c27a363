/*
 * Drives the operation screen of a Bluetooth treatment device. A one-second tick posts message
 * 1110 to uiHandler, which either steps through a preset program (modes 1–3, step tables from
 * ProgramTables) or counts down a free-running custom session (mode 4). Device settings go out as
 * hex frames through sendCommand, which queues them on one thread with an 80 ms pause per write.
 * Incoming BLE chunks are rejoined around the 55AA header in onResponse and passed to
 * FrameDispatcher, while other components steer this screen by posting numeric codes to uiHandler.
 * Paid time comes in through onVerified and message 393234, and a DjmOperationRecord collects mode
 * and flow points that are saved, refreshed and synced as the session runs.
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
import android.widget.SeekBar;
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
import com.dj.djmshare.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.widget.SeekBarUpTextView_ns;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.DeviceConfig;
import app.dialog3.ChangePowderDialog;
import app.dialog3.HandleErrorDialog;
import app.dialog3.ProgressResetDialog;
import app.dialog3.RemainingTimeDialog;
import app.dialog3.ResetConfirmDialog;
import app.dialog3.ResetDialog;
import app.model.program.PowderData;
import app.model.program.PowderResponse;
import app.model.program.ProgramStep;
import app.model.program.ProgramTables;
import okhttp3.Call;
import app.s520.protocol.FrameDispatcher;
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
import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

/**
 * S520 物理治疗主控制片段（N-S系列）。
 * <p>
 * 管理蓝牙连接、程序流程控制、自定义模式、流速调节、压力调节等功能。
 * </p>
 */
public class DjmPhyFragment_s520_ns extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Static handle to the live fragment, set in initData and cleared in onDestroy. The exit
     * button reads it to decide between the exit tip and finishing the activity.
     */
    public static DjmPhyFragment_s520_ns currentInstance;
    /**
     * Percentage of powder already used. It is written from outside this class and reset to 0 here
     * on disconnect and destroy. updatePowderProgress turns it into the remaining percentage (100
     * - powderUsed).
     */
    public static int powderUsed;
    /**
     * Debug readouts filled from outside this class. uiHandler copies them into the test labels
     * when messages 2049 and 2051–2054 arrive.
     */
    public static String testFlowText = "";
    public static String testTaktText = "";
    public static String testPressureModeText = "";
    public static String testPressureText = "";
    public static String testTemperatureText = "";

    // 流速弹窗控件
    private ConstraintLayout flowPopLayout;
    private TextView flowTotalTimeText;
    private RadioGroup flowModeGroup;
    private TextView flowConfirmText;
    private ImageView flowPopBg;

    // 手柄调节弹层控件
    private RelativeLayout electricMachineryLayout;
    private ConstraintLayout emPopLayout;
    private ImageView emPopBg;
    private ImageButton emBackButton;
    private ImageButton emForwardButton;
    private TextView emResetTitle;
    private ImageView adjustTipsIcon;
    private TextView adjustTipsText1;
    private TextView adjustTipsText2;

    private TextView exitOrderText;
    private TextView bluetoothAddressText;
    private ImageView modeImage;
    private TextView modeValueText;
    private ImageView flowImage;
    private TextView flowValueText;
    private RelativeLayout flowLayout;
    private ImageView handleImage;
    private SeekBar screwSeekBar;
    private SeekBar screwEmptySeekBar;
    private SeekBarUpTextView_ns progressSeekBar;
    private TextView consumablesText;
    /**
     * Record of the current session. It is replaced in initListeners and again on each message
     * 393234, so points from an earlier paid session do not carry over.
     */
    public DjmOperationRecord operationRecord;
    private ImageButton pressureAddButton;
    private ImageButton pressureSubButton;
    private TextView pressureValueText;
    private TextView pressureRangeText;

    // 调试信息显示
    private RelativeLayout testShowLayout;
    private TextView testFlowLabel;
    private TextView testTaktLabel;
    private TextView testPressureModeLabel;
    private TextView testPressureLabel;
    private TextView testTemperatureLabel;

    private TextView timeValueText;
    private TextView waitValueText;
    private TextView stepNowValueText;
    private TextView stepValueText;
    private TextView positionValueText;
    /**
     * Created in lazyLoad. The start, handle and custom-flow handlers call isConnected on it, so
     * they depend on lazyLoad having run.
     */
    public BleClient bleClient;
    private ImageButton skipButton;
    private ImageButton resetButton;
    private ImageButton startButton;

    // 程序弹窗控件
    private ConstraintLayout programPopLayout;
    private ImageView programPopImage;
    private TextView programTotalStepText;
    private RadioGroup programModeGroup;
    private TextView programConfirmText;
    private ImageView programPopBg;

    // 自定义模式控件
    private RelativeLayout bottomLayout;
    private RelativeLayout customWorkLayout;
    private RelativeLayout customBottomLayout;
    private RadioGroup customFlowGroup;
    private RadioGroup customPressureGroup;
    private RadioGroup customRhythmGroup;
    private RadioButton customFlow0Button;
    private RadioButton customFlow1Button;
    private RadioButton customFlow2Button;
    private RadioButton customFlow3Button;
    private RadioButton customFlow4Button;
    private RadioButton customPressure0Button;
    private RadioButton customPressure1Button;
    private RadioButton customPressure2Button;
    private RadioButton customPressure3Button;
    private RadioButton customPressure4Button;
    private RadioButton customRhythm0Button;
    private RadioButton customRhythm1Button;
    private RadioButton customRhythm2Button;
    private RadioButton customRhythm3Button;
    private RadioButton customRhythm4Button;

    /**
     * Fires message 1110 once a second from a pool thread. It is created in startTick and shut
     * down in onDestroy.
     */
    private ScheduledExecutorService tickExecutor;
    /**
     * A single worker runs queued writes one after another, so frames reach writeBytes in the
     * order sendCommand was called.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    // 未拼接完整的蓝牙数据
    String pendingData = "";
    /**
     * Holds the name reported by bleClient on connect, which is also stored under "device_code"
     * and reused as the scan name by the next lazyLoad.
     */
    String deviceName = "S520";

    /**
     * Step table of the running preset. It is null in mode 4 and in the default branch of
     * applyMode, so code that reads it first checks that modeType is 1, 2 or 3.
     */
    private ProgramStep[] steps = null;

    /**
     * At most one popup of each kind exists at a time. The show methods dismiss the old one before
     * building a new one.
     */
    private PopupWindow programPopup = null;
    private PopupWindow flowPopup = null;

    /**
     * Custom-mode flow choice, 0–4, set by the flow radio buttons. onStartPressed reads it, and 0
     * stops the session instead of starting it.
     */
    private int customFlowIndex = 0;

    // 手柄异常弹框
    private HandleErrorDialog confirmDialog = null;
    private HandleErrorDialog.HandleErrorBuilder confirmDialogBuilder = null;

    private ResetDialog changePowderDialog = null;
    private ResetDialog.ResetBuilder changePowderDialogBuilder = null;

    // 重置弹框
    private ProgressResetDialog resetDialog = null;
    private ProgressResetDialog.ProgressResetBuilder resetDialogBuilder = null;

    private ResetConfirmDialog emWarningDialog = null;
    private ResetConfirmDialog.ResetConfirmBuilder emWarningDialogBuilder = null;

    // 剩余时间提示弹框
    private RemainingTimeDialog remainingTimeDialog = null;
    private RemainingTimeDialog.RemainingTimeBuilder remainingTimeDialogBuilder = null;

    public int recordId = 0;
    public String recordText = null;
    /**
     * Seconds of real treatment time in the current session. It is the x value of every mode and
     * flow Point, the time stored in the record, and the clock for the 20-second record refresh.
     */
    public int elapsedSeconds = 0;
    /**
     * Program kind. 1 is full-face care, 2 local care, 3 eye care and 4 custom, matching the
     * labels that applyMode sets.
     */
    public int modeType = 1;
    /**
     * Sorted list of the modes used in this session, each listed once. recordMode joins it into
     * modeRecordText.
     */
    public List<Integer> modeHistory = new ArrayList<>();
    public String modeRecordText = "";
    /**
     * Flow level, 1–3. In mode 1 it picks the preset table in applyLevel, and in
     * sendPressureCommand it picks the rhythm value (1→11, 2→20, 3→29).
     */
    public int flowLevel = 2;
    private List<Points> modePoints = new ArrayList<>();
    private List<Points> flowPoints = new ArrayList<>();

    /**
     * Makes the powder warning show at most once per fragment instance, whether it is triggered by
     * message 2313 or by the start button.
     */
    private boolean emWarningShown = false;
    /**
     * handleDetected is set by message 393251 and cleared on disconnect. handleDetecting is true
     * from connect until the handle report arrives or until the 3-second timer in onConnected ends
     * it. Start and handle actions are refused while detection is running, and they show the
     * handle dialog if no handle was detected.
     */
    private boolean handleDetected = false;
    private boolean handleDetecting = true;

    /**
     * Paid seconds left. It counts down only while treatment is actually running, and the session
     * completes when it reaches 0.
     */
    public int remainingSeconds = 0;
    public int pressureLevel = 3;
    /**
     * totalRemainingSeconds is the program time left (the sum of the remaining step durations, or
     * the paid time in mode 4). stepCountdown is the time left in the current step, and
     * waitSeconds is the pause before a step starts.
     */
    public int totalRemainingSeconds = 0;
    public int stepCountdown = 0;
    public int waitSeconds = 0;
    public int stepIndex = 0;
    public String stepProgressText = "0/0";
    /**
     * Set by the skip button and cleared by the next onTick, so several taps within one second
     * count as a single skip.
     */
    private boolean skipRequested = false;
    /**
     * True while the pause before a step is being counted down. While it is true, pressure changes
     * are not sent, and the step's settings are sent when the pause ends.
     */
    private boolean inWaiting = true;
    /**
     * Set when mode 4 is confirmed. stopOperation uses it to reset the custom radio groups, and
     * message 393234 uses it to restart the custom session right after verification.
     */
    public boolean customMode = false;
    public boolean deviceConnected = false;
    /**
     * True between startOperation and stopOperation. The tick only advances timers while it is
     * set.
     */
    private boolean running = false;

    /**
     * Toggled by five quick taps on the address text. While it is on, every third tick sends three
     * status queries.
     */
    private boolean debugMode = false;
    private int tickCount = 0;

    // 蓝牙地址连续点击次数
    private int clickCount = 0;

    /**
     * Runs on the main looper, so the tick thread and the BLE callbacks can change views safely by
     * posting message codes here instead of touching views directly.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Tick from startTick, one per second.
                case 1110:
                    // 调试模式下每 3 次定时查询一次设备状态
                    if (debugMode) {
                        tickCount++;
                        // With a one-second tick, tickCount % 3 == 0 sends the three debug queries
                        // every 3 seconds, for example on ticks 3, 6 and 9.
                        if (tickCount % 3 == 0) {
                            sendCommand("55 AA 05 00 01 33 02 0D 18 31");
                            sendCommand("55 AA 05 00 01 33 02 0F D9 B0");
                            sendCommand("55 AA 05 00 01 33 02 0E 19 71");
                        }
                    }
                    // 程序运行时更新计时器
                    if (running) {
                        if (remainingSeconds > 0) {
                            // Preset modes go through onTick, which handles waits, steps and
                            // skips. Mode 4 only counts down time and refreshes the record and the
                            // time text.
                            if (modeType == 1 || modeType == 2 || modeType == 3) {
                                onTick();
                            } else {
                                elapsedSeconds++;
                                totalRemainingSeconds--;
                                remainingSeconds--;
                                uploadRecordIfNeeded();
                                updateTimeText();
                            }
                        } else {
                            // Paid time has run out while running, so the program is ended and
                            // reset.
                            onProgramComplete();
                        }
                    }
                    break;

                case 393219:
                    ToastUtils.showToast(getActivity(), getString(R.string.temperature_error));
                    break;

                // Device error. Running is stopped before the toast so the session record gets its
                // end points.
                case 278529:
                    stopOperation();
                    ToastUtils.showToast(getActivity(), getString(R.string.Instrument_error_01));
                    break;

                case 393220:
                    ToastUtils.showToast(getActivity(), getString(R.string.temperature_error_hot));
                    break;

                // Posted from onConnected after device_id is stored, so the address view shows the
                // ID without colons. An empty value keeps the current text.
                case 393225:
                    try {
                        String deviceId = PrefsHelper.getString2("device_id");
                        if (!TextUtils.isEmpty(deviceId)) {
                            bluetoothAddressText.setText(deviceId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // On disconnect the session is stopped and the powder bar is reset to full
                // (powderUsed 0), since it no longer reflects a connected device.
                case 393232://蓝牙断开
                    stopOperation();
                    try {
                        bluetoothAddressText.setText(R.string.djm_s520_device_not_connected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        powderUsed = 0;
                        updatePowderProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Posted by onVerified. It reloads the paid time and opens a new record.
                case 393234:
                    try {
                        LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                        // The isFlagE path gives a fixed 660 seconds. Otherwise the value comes
                        // from "remaining_time". If that value is empty or not a number, parseInt
                        // throws and the outer catch skips the rest of this case, so the record
                        // and lists keep their previous contents.
                        if (DeviceConfig.isFlagE) {
                            remainingSeconds = 660;
                        } else {
                            remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                        }
                        // Marks the new record as not yet uploaded, so the next saveRecord (called
                        // from startOperation) uploads it once.
                        PrefsHelper.putString("record_isupload", "false");
                        operationRecord = new DjmOperationRecord();
                        modePoints = new ArrayList<>();
                        flowPoints = new ArrayList<>();
                        elapsedSeconds = 0;
                        modeHistory = new ArrayList<>();
                        modeRecordText = "";
                        // In custom mode the session starts right after verification:
                        // totalRemainingSeconds is seeded from the new paid time, and
                        // onStartPressed now sees remainingSeconds > 0 and takes the start path.
                        if (customMode) {
                            if (modeType == 4) {
                                totalRemainingSeconds = remainingSeconds;
                            }
                            onStartPressed();
                        }
                        String number = PrefsHelper.getString2("consumable_number");
                        consumablesText.setText(number);
                        try {
                            screwSeekBar.setVisibility(View.VISIBLE);
                            screwEmptySeekBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Rescans for the device, the same as the TimeoutDialog reconnect callback.
                case 393235:
                    onConnect2();
                    break;

                case 393237:
                    if (running) {
                        // Stops a running session unless it is on the last step of mode 1. Because
                        // of short-circuit evaluation, steps.length is only read when modeType is
                        // 1, which is the only case here that needs a non-null steps.
                        if (modeType != 1 || stepIndex != steps.length - 1) {
                            stopOperation();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }
                    ToastUtils.showToast(getActivity(), getString(R.string.The_push_rod_has_been_reset));
                    break;

                case 393238:
                    if (running) {
                        if (modeType != 1 || stepIndex != steps.length - 1) {
                            stopOperation();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }
                    ToastUtils.showToast(getActivity(), getString(R.string.The_putter_is_resetting));
                    break;

                // Handle presence report from the device. It also ends the detection window before
                // the 3-second timer started in onConnected does.
                case 393251:
                    handleDetected = true;
                    handleDetecting = false;
                    break;

                // Debug labels, filled from the static test* strings that other code writes before
                // posting these codes.
                case 2049:
                    testFlowLabel.setText(testFlowText);
                    break;
                case 2051:
                    testTaktLabel.setText(testTaktText);
                    break;
                case 2052:
                    testPressureModeLabel.setText(testPressureModeText);
                    break;
                case 2053:
                    testPressureLabel.setText(testPressureText);
                    break;
                case 2054:
                    testTemperatureLabel.setText(testTemperatureText);
                    break;

                case 2305:
                    // Refreshes the pending pause from the stored settings, but only while idle in
                    // a preset mode. A pause of 0 is left alone, so steps set to have no pause are
                    // not given one.
                    if (!running && (modeType == 1 || modeType == 2 || modeType == 3)) {
                        if (waitSeconds != 0) {
                            // 重新读取各阶段的等待时间
                            if (stepIndex <= 1) {
                                // Step 0 and 1 use the start pause and later steps use the step
                                // pause, which matches the start pause that applyMode and
                                // finishProgram set for step 0.
                                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
                            } else {
                                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting"));
                            }
                            updateWaitText();
                        }
                    }
                    break;

                case 2313://粉末量更新
                    updatePowderProgress();
                    // The first powder update that shows powder used opens the warning. The flag
                    // is set even when powderUsed is 0, so a later update will not open it.
                    if (!emWarningShown) {
                        emWarningShown = true;
                        if (powderUsed > 0) {
                            showEmWarning();
                        }
                    }
                    break;

                // External stop request: the session is stopped and the same frame is sent as the
                // stop button sends.
                case 2457:
                    stopOperation();
                    sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 未上传时上传新记录
     **/
    private void saveRecord() {

        // Runs once per verified session. Message 393234 sets the flag to "false" and this method
        // sets it to "true" after queuing the upload, so later starts do not upload again.
        if("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))){
            String empname = PrefsHelper.getString2("djm_emp_name");
            String uniqueNumber = PrefsHelper.getString2("djm_uniquenumber");

            // An empty operator name or ID is stored as "0" instead of an empty field.
            if(TextUtils.isEmpty(empname)){
                empname = "0";
            }
            if(TextUtils.isEmpty(uniqueNumber)){
                uniqueNumber="0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(empname);
            operationRecord.setOpid(uniqueNumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            // Brings modeRecordText up to date with the current mode before it is serialized into
            // the record.
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(
                    modeRecordText,
                    modePoints,
                    String.valueOf(flowLevel),
                    flowPoints
            )));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * 从服务器同步 s520_total_time
     **/
    private void syncTotalTime() {
        // Called on connect. It posts the device ID and stores the returned total time under
        // "s520_total_time". Failures and unparsable replies are only logged, so the stored value
        // stays as it was.
        String str_deviceid = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + str_deviceid);
        OkHttpUtils.post()
                .url("http://server.example/Facility/ChangePowder")
                .addParams("deviceid", str_deviceid)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onError============" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String str, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onResponse" + str + "=== " + str_deviceid);
                        try {
                            PowderData data = new Gson().fromJson(str, PowderResponse.class).getData();
                            if(data != null){
                                PrefsHelper.putInt("s520_total_time", data.getTotaltime());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 查询是否需要换粉
     **/
    private void verifyPowder() {
        // Runs when Start is pressed with no paid time left. A reply with data stores the total
        // time and then calls initLibrary. When changePowder or tips is 1, the change-powder
        // dialog comes first, and both of its buttons lead on to initLibrary. A reply with no data
        // shows the server message, or a generic server error, and stops there.
        LoadingDialog.showLoadingWithMessage(getActivity(), "正在验证");
        String str_deviceid = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + str_deviceid);
        OkHttpUtils.post()
                .url("http://server.example/Facility/ChangePowder")
                .addParams("deviceid", str_deviceid)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onError============" + e.getMessage());
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onResponse(String str, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onResponse" + str + "=== " + str_deviceid);
                        try {
                            PowderResponse powderResponse = new Gson().fromJson(str, PowderResponse.class);
                            PowderData data = powderResponse.getData();
                            if(data != null){
                                int changePowder = data.getChangePowder();
                                int tips = data.getTips();

                                // Either flag shows the dialog. changePowder == 1 is passed on so
                                // the dialog can tell a required change from a tip.
                                if (changePowder == 1 || tips == 1) {
                                    LoadingDialog.dismissLoading();
                                    //显示换粉弹框
                                    PrefsHelper.putInt("s520_total_time", data.getTotaltime());
                                    ChangePowderDialog.show(getActivity(), changePowder == 1, new ChangePowderDialog.ChangePowderListener() {
                                        @Override
                                        public void onConfirm() {
                                            ChangePowderDialog.dismiss();
                                            // Confirming clears the stored total time before
                                            // moving on. Cancelling keeps it.
                                            PrefsHelper.putInt("s520_total_time", 0);
                                            LogUtil.infoDetail("TAG","验证成功了");
                                            initLibrary(getActivity());
                                        }

                                        @Override
                                        public void onCancel() {
                                            LogUtil.infoDetail("TAG", "弹框取消了");
                                            initLibrary(getActivity());
                                        }
                                    });
                                } else {
                                    PrefsHelper.putInt("s520_total_time", data.getTotaltime());
                                    //走正常流程
                                    initLibrary(getActivity());
                                }
                            }else{
                                LoadingDialog.dismissLoading();
                                if(powderResponse.getMessages() != null){
                                    ToastUtils.showToast(getActivity(),powderResponse.getMessages());
                                }else{
                                    ToastUtils.showToast(getActivity(),getString(R.string.server_exception));
                                }
                            }
                        }catch (Exception e){
                            LoadingDialog.dismissLoading();
                            ToastUtils.showToast(getActivity(),getString(R.string.server_exception));
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 计算步骤总剩余时间
     * @param stp 步骤数组
     * @param cur 当前步骤
     * @param max 最大步骤
     * @return 总剩余时间
     **/
    private int sumStepTimes(ProgramStep[] stp, int cur, int max) {
        // Sums step durations from cur (inclusive) to max (exclusive). For durations [60, 90, 30]
        // with cur 1 and max 3 it returns 90 + 30 = 120. If cur >= max it returns 0.
        int total = 0;
        int i = cur;
        while (i < max) total += stp[i++].getDuration();
        return total;
    }

    /**
     * 记录程序模式
     **/
    private void recordMode() {
        // Adds the mode only the first time it is used, keeps the list sorted and rebuilds the
        // joined text. For example, history [1] plus mode 4 gives "1、4". substring removes the
        // separator after the last entry, and nothing changes when the mode is already listed.
        if (!modeHistory.contains(modeType)) {
            modeHistory.add(modeType);
            Collections.sort(modeHistory);
            modeRecordText = "";
            int i = 0;
            while (i < modeHistory.size()) {
                modeRecordText += String.valueOf(modeHistory.get(i)) + "、";
                i++;
            }
            modeRecordText = modeRecordText.substring(0, modeRecordText.lastIndexOf("、"));
            LogUtil.infoDetail("TAG", "modeRecord ================= " + modeRecordText);
        }
    }


    /**
     * 重置程序参数、刷新界面并发送初始指令
     **/
    private void resetProgram() {
        // Returns to default flow 2 and pressure 3. applyMode runs first so that applyLevel works
        // on the new mode's steps with stepIndex reset to 0. Zero pressure and flow are then sent
        // to the device.
        try {
            flowLevel = 2;
            pressureLevel = 3;
            applyMode();
            applyLevel();
            updatePressureText();
            sendPressureCommand(0);
            sendFlowCommand(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Levels 0–5 each send a fixed pressure frame, and any other value sends no level frame. Level
     * 0 is followed by one frame. Levels above 0 are followed by a different frame and a rhythm
     * value chosen by flowLevel (1→11, 2→20, 3→29). A flowLevel outside 1–3 sends no rhythm.
     */
    private void sendPressureCommand(int level) {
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
        if (level > 0) {
            sendCommand("55 AA 06 00 01 31 02 0E 02 5D 6A");
            try{
                int flowLevel1 = flowLevel;
                if(flowLevel1 != 1){
                    if(flowLevel1 != 2 ){
                        if(flowLevel1 == 3){
                            sendRhythmCommand(29);
                        }
                    }else{
                        sendRhythmCommand(20);
                    }
                }else{
                    sendRhythmCommand(11);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
        }
    }


    private void sendTimeCommand(){
        // Encodes the remaining program time as minutes and seconds, each as two hex digits. For
        // 575 s: 9 min 35 s gives "09" and "23", so the payload ends "0923". At 256 minutes or
        // more the minutes field becomes three hex digits.
        int minutes = totalRemainingSeconds / 60;
        int secondsLeft = totalRemainingSeconds % 60;
        String str1Time;
        try {
            String m1 = Integer.toHexString(minutes).toUpperCase();
            String leftS1 = Integer.toHexString(secondsLeft).toUpperCase();

            if (m1.length() == 1) {
                m1 = "0" + m1;
            }
            if (leftS1.length() == 1) {
                leftS1 = "0" + leftS1;
            }

            str1Time = m1 + leftS1;
        } catch (Exception e) {
            e.printStackTrace();
            str1Time = "00 00";
        }
        sendCommand(CommandBuilder.build("07 00 01 32 02 21" + str1Time));
    }

    /**
     * 发送蓝牙指令（0x29）
     *
     * @param mode 指令参数
     */
    private void sendRhythmCommand(int mode) {
        // Encodes the value as two hex digits, for example 29 → "1D" and 5 → "05". Values above
        // 255 give three digits, which lengthens the frame.
        String s_d = "00";
        try {
            s_d = Integer.toHexString(mode).toUpperCase();

            if (s_d.length() == 1) s_d = "0" + s_d;

        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCommand(CommandBuilder.build("06 00 01 31 02 29" + s_d));
    }

    /**
     * Levels 0–11 each map to a fixed frame. Any other value sends nothing, so the device keeps
     * its previous flow.
     */
    private void sendFlowCommand(int level) {
        switch (level) {
            case 0:
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
                break;
            case 1:
                sendCommand("55 AA 06 00 01 31 02 0F 01 CC 2B");
                break;
            case 2:
                sendCommand("55 AA 06 00 01 31 02 0F 02 CD 6B");
                break;
            case 3:
                sendCommand("55 AA 06 00 01 31 02 0F 03 0D AA");
                break;
            case 4:
                sendCommand("55 AA 06 00 01 31 02 0F 04 CF EB");
                break;
            case 5:
                sendCommand("55 AA 06 00 01 31 02 0F 05 0F 2A");
                break;
            case 6:
                sendCommand("55 AA 06 00 01 31 02 0F 06 0E 6A");
                break;
            case 7:
                sendCommand("55 AA 06 00 01 31 02 0F 07 CE AB");
                break;
            case 8:
                sendCommand("55 AA 06 00 01 31 02 0F 08 CA EB");
                break;
            case 9:
                sendCommand("55 AA 06 00 01 31 02 0F 09 0A 2A");
                break;
            case 10:
                sendCommand("55 AA 06 00 01 31 02 0F 0A 0B 6A");
                break;
            case 11:
                sendCommand("55 AA 06 00 01 31 02 0F 0B CB AB");
                break;
        }
    }

    /**
     * Shared start path for custom mode and for verification in custom mode. A connected device
     * must have finished handle detection and have a handle. With no paid time, the flow radio
     * goes back to 0 and verification starts if the network is up. With paid time, mode 4 starts
     * the session and sends the pressure frame matching customFlowIndex.
     */
    private void onStartPressed() {
        if (bleClient.isConnected()) {
            if (handleDetecting) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Handle_detection_in_progress));
                return;
            }
            // 检查手柄状态
            if (!handleDetected) {
                showHandleDialog();
                return;
            }
            if (remainingSeconds <= 0) {
                // check() changes the radio without firing its click listener, so this does not
                // call back into onStartPressed.
                if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                    customFlowGroup.check(R.id.djm_custom_work_rb_flow_0);
                }
                if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                } else {
                    verifyPowder();
                }
            } else {

                // Unlocks the custom pressure and rhythm buttons. stopOperation locks them again.
                setCustomControlsEnabled(true);

                if (modeType == 4) {
                    // The start frame goes out before startOperation, and the frame after it is
                    // the level-0 frame from sendPressureCommand. The custom pressure and rhythm
                    // buttons therefore begin at their 0 settings.
                    sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                    startOperation();
                    sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");

                    if (customMode) {
                        if (customFlowIndex == 1) {
                            if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_1) {
                                customFlowGroup.check(R.id.djm_custom_work_rb_flow_1);
                            }
                            // Flow choices 1–4 reuse the pressure frames that sendPressureCommand
                            // sends for levels 1–4.
                            sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                        } else if (customFlowIndex == 2) {
                            if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_2) {
                                customFlowGroup.check(R.id.djm_custom_work_rb_flow_2);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                        } else if (customFlowIndex == 3) {
                            if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_3) {
                                customFlowGroup.check(R.id.djm_custom_work_rb_flow_3);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                        } else if (customFlowIndex == 4) {
                            if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_4) {
                                customFlowGroup.check(R.id.djm_custom_work_rb_flow_4);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                        } else {
                            if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                                customFlowGroup.check(R.id.djm_custom_work_rb_flow_0);
                            }
                            stopOperation();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }
                } else {
                    // Outside mode 4 this path only shows a toast. Preset modes start from the
                    // start button instead.
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                }
            }
        } else {
            // 未连接设备时重置UI状态
            if (customFlowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                customFlowGroup.check(R.id.djm_custom_work_rb_flow_0);
            }
            customPressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
            customRhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);
            sendPressureCommand(0);
            sendFlowCommand(0);
            stopOperation();
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
            if (getActivity() != null) {
                if (bleClient.isScanning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        }
    }

    /**
     * Covers only the pressure and rhythm buttons. The flow buttons stay enabled because they are
     * what starts a custom session.
     */
    private void setCustomControlsEnabled(boolean enabled) {
        customPressure0Button.setEnabled(enabled);
        customPressure1Button.setEnabled(enabled);
        customPressure2Button.setEnabled(enabled);
        customPressure3Button.setEnabled(enabled);
        customPressure4Button.setEnabled(enabled);
        customRhythm0Button.setEnabled(enabled);
        customRhythm1Button.setEnabled(enabled);
        customRhythm2Button.setEnabled(enabled);
        customRhythm3Button.setEnabled(enabled);
        customRhythm4Button.setEnabled(enabled);
    }

    /**
     * In mode 1 the flow level selects the step table (1 → presetThree, 2 → presetOne, 3 →
     * presetTwo) and recomputes the totals from the current stepIndex. A level outside 1–3 keeps
     * the previous table. In other modes the flow is fixed at level 2.
     */
    private void applyLevel() {
        if (modeType == 1) {
            switch (flowLevel) {
                case 1:
                    steps = ProgramTables.presetThree;
                    flowValueText.setText(R.string.djm_s520_operation_ns_level_01);
                    break;
                case 2:
                    steps = ProgramTables.presetOne;
                    flowValueText.setText(R.string.djm_s520_operation_ns_level_03);
                    break;
                case 3:
                    steps = ProgramTables.presetTwo;
                    flowValueText.setText(R.string.djm_s520_operation_ns_level_05);
                    break;
            }
            // Example: with step durations [60, 90, 30] and stepIndex 0, totalRemainingSeconds
            // becomes 180 and stepCountdown 60.
            totalRemainingSeconds = sumStepTimes(steps, stepIndex, steps.length);
            stepCountdown = steps[stepIndex].getDuration();
            updateTimeText();
            updateStepTimeText();
        } else {
            flowLevel = 2;
            flowValueText.setText(R.string.djm_s520_operation_ns_level_03);
        }
    }

    /**
     * Puts the chosen mode into its initial state. Modes 1–3 load their table, go back to step 0,
     * show "1/N" and load the start pause. Mode 4 has no table, and its total is the paid time.
     * The refresh calls at the end also send the time frame through updateTimeText.
     */
    private void applyMode() {
        switch (modeType) {
            case 1:
                modeValueText.setText(R.string.djm_s520_operation_ns_Full_face_care);
                steps = ProgramTables.presetOne;
                stepIndex = 0;
                stepProgressText = (stepIndex + 1) + "/" + steps.length;
                totalRemainingSeconds = sumStepTimes(steps, stepIndex, steps.length);
                stepCountdown = steps[stepIndex].getDuration();
                // parseInt throws if "djm_start_waiting" is empty or not a number. Callers such as
                // resetProgram catch this, and the remaining fields of this case stay unset.
                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));

                skipRequested = false;
                inWaiting = true;
                break;
            case 2:
                modeValueText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                positionValueText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                steps = ProgramTables.presetFour;
                stepIndex = 0;
                stepProgressText = (stepIndex + 1) + "/" + steps.length;
                totalRemainingSeconds = sumStepTimes(steps, stepIndex, steps.length);
                stepCountdown = steps[stepIndex].getDuration();
                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
                skipRequested = false;
                inWaiting = true;
                break;
            case 3:
                modeValueText.setText(R.string.djm_s520_operation_ns_Eye_care);
                positionValueText.setText(R.string.djm_s520_operation_ns_Eye_care);
                steps = ProgramTables.presetFive;
                stepIndex = 0;
                stepProgressText = (stepIndex + 1) + "/" + steps.length;
                totalRemainingSeconds = sumStepTimes(steps, stepIndex, steps.length);
                stepCountdown = steps[stepIndex].getDuration();
                waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));

                skipRequested = false;
                inWaiting = true;
                break;
            case 4:
                modeValueText.setText(R.string.djm_s520_operation_ns_custom);
                positionValueText.setText("-");
                // With no step table, the step, step-time and pause views show "-", and onTick is
                // not used in this mode.
                steps = null;
                stepProgressText = "0/0";
                stepIndex = 0;
                totalRemainingSeconds = remainingSeconds;
                stepCountdown = 0;
                waitSeconds = 0;

                skipRequested = false;
                inWaiting = true;
                break;
            default:
                modeValueText.setText(R.string.djm_s520_operation_ns_custom);
                positionValueText.setText(R.string.djm_operation_pop_custom_modle);
                steps = null;
                stepProgressText = "0/0";
                stepIndex = 0;
                totalRemainingSeconds = 0;
                stepCountdown = 0;
                waitSeconds = 0;

                skipRequested = false;
                inWaiting = true;
                break;
        }
        updateStepText();
        updateTimeText();
        updateStepTimeText();
        updateWaitText();
    }

    /**
     * Ends a preset program at its last step. It stops the device, resets step, pressure and pause
     * to their start values, zeroes the paid time, and hands over to onProgramComplete for the
     * full reset and record sync. steps must be non-null here.
     */
    private void finishProgram() {
        stopOperation();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

        stepIndex = 0;
        pressureLevel = 3;
        updatePressureText();
        waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting"));
        stepProgressText = (stepIndex + 1) + "/" + steps.length;
        stepCountdown = steps[stepIndex].getDuration();
        sendPressureCommand(0);
        sendFlowCommand(0);
        onStepEnd();

        totalRemainingSeconds = sumStepTimes(steps, stepIndex, steps.length);

        skipRequested = false;
        inWaiting = true;
        // The paid time is dropped when the program ends, so the next start has to verify again.
        remainingSeconds=0;
        onProgramComplete();
    }

    private void updateTimeText() {
        // Every call also sends the remaining time to the device, and onTick calls it once per
        // tick.
        String str = DateFormatUtils.formatDurationHms(totalRemainingSeconds);
        timeValueText.setText(str);
        sendTimeCommand();
    }


    /**
     * Shows the level name and "n/5". A level outside 1–5 keeps the level-3 name but still shows
     * the raw number.
     */
    private void updatePressureText() {
        try {
            String str = getString(R.string.djm_s520_operation_ns_level_03);
            switch (pressureLevel) {
                case 1:
                    str = getString(R.string.djm_s520_operation_ns_level_01);
                    break;
                case 2:
                    str = getString(R.string.djm_s520_operation_ns_level_02);
                    break;
                case 3:
                    str = getString(R.string.djm_s520_operation_ns_level_03);
                    break;
                case 4:
                    str = getString(R.string.djm_s520_operation_ns_level_04);
                    break;
                case 5:
                    str = getString(R.string.djm_s520_operation_ns_level_05);
                    break;
            }
            pressureValueText.setText(str);
            String str2 = pressureLevel + "/5";
            pressureRangeText.setText(str2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateStepText() {
        stepValueText.setText(stepProgressText);

        // 全脸护理模式下显示当前步骤的部位
        if (modeType == 1) {
            String posDesc = "";
            switch (stepIndex) {
                case 0:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_01);
                    break;
                case 1:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_02);
                    break;
                case 2:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_03);
                    break;
                case 3:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_04);
                    break;
                case 4:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_05);
                    break;
                case 5:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_06);
                    break;
                case 6:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_07);
                    break;
                case 7:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_08);
                    break;
                case 8:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_09);
                    break;
                case 9:
                    posDesc = getString(R.string.djm_s520_operation_ns_position_10);
                    break;
            }
            // 更新部位描述 TextView
            positionValueText.setText(posDesc);
        }
        if (modeType == 4) {
            stepValueText.setText("-");
        }
    }
    private void onStepEnd() {

    }

    private void updatePowderProgress() {
        // The bar is kept within 1–97 while the label gets the raw percentage. powderUsed 0 gives
        // remaining 100 and bar 97, powderUsed 100 gives remaining 0 and bar 1, and powderUsed 40
        // gives 60 for both.
        int remainingPercent = 100 - powderUsed;
        int calculatedValue = remainingPercent;
        if(calculatedValue>97){
            calculatedValue = 97;
        }
        if (calculatedValue<1){
            calculatedValue=1;
        }
        try {
            screwSeekBar.setProgress(calculatedValue);
            screwEmptySeekBar.setProgress(calculatedValue);
            progressSeekBar.setValueAndProgress(remainingPercent,calculatedValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full reset after a program ends. The device is stopped, mode 4 stays selected but any other
     * mode goes back to 1, flow and pressure return to their defaults, and the consumable display
     * is cleared. The session record is then synced.
     */
    private void onProgramComplete() {
        stopOperation();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

        if (modeType != 4) {
            modeType = 1;
        }
        pressureLevel = 3;
        flowLevel = 2;
        applyMode();
        // applyLevel runs after applyMode so the mode-1 table is chosen from the reset flow level
        // with stepIndex already at 0.
        applyLevel();
        updatePressureText();

        skipRequested = false;
        inWaiting = true;
        elapsedSeconds = 0;

        consumablesText.setText("-");
        try {
            screwSeekBar.setVisibility(View.INVISIBLE);
            screwEmptySeekBar.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));

        RecordUploader.syncRecord(requireContext(),operationRecord);
    }

    /**
     * 前进一步
     **/
    private void advanceStep() {
        // Moves to the next step, or finishes the program when the step index passes the last one.
        // The device is set to zero pressure and flow, and the step enters its pause, which onTick
        // counts down before sending the step's own settings.
        stepIndex++;
        if (stepIndex >= steps.length) {
            finishProgram();
        } else {
            try {
                BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            stepProgressText = (stepIndex + 1) + "/" + steps.length;
            stepCountdown = steps[stepIndex].getDuration();
            sendPressureCommand(0);
            sendFlowCommand(0);
            onStepEnd();
            // Example: with durations [60, 90, 30] and a move to step 2, the total becomes 30.
            totalRemainingSeconds = sumStepTimes(steps, stepIndex, steps.length);

            inWaiting = true;
        }
    }

    private void updateStepTimeText() {
        // Mode 4 has no steps or pauses, so both views show "-".
        if(modeType == 4){
            stepNowValueText.setText("-");
        }else{
            String text = DateFormatUtils.formatDurationMs(stepCountdown);
            stepNowValueText.setText(text);
        }
    }

    private void updateWaitText() {
        if(modeType == 4){
            waitValueText.setText("-");
        }else{
            String text = DateFormatUtils.formatDurationMs(waitSeconds);
            waitValueText.setText(text);
        }

    }

    /**
     * 显示粉末提示弹窗
     **/
    private void showEmWarning() {
        // The dialog is built on first use and reused afterwards. Its confirm button sends the
        // same frame as the change-powder dialog.
        try {
            if (emWarningDialog != null) {
                if (!emWarningDialog.isShowing()) {
                    emWarningDialog.show();
                }
            } else {
                emWarningDialogBuilder = new ResetConfirmDialog.ResetConfirmBuilder(getActivity());
                emWarningDialog = emWarningDialogBuilder.create();
                emWarningDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCommand("55 AA 06 00 01 31 02 2D 03 AD B2");
                        emWarningDialog.dismiss();
                    }
                });
                emWarningDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 流速Popup弹框
     **/
    private void showFlowPopup(int flowLevel) {
        // Builds a new full-screen popup for mode 1 flow choice. It preselects the current level
        // and shows a fixed total-time text for each choice. Confirm copies the choice into the
        // field flowLevel (the parameter hides it, hence the .this) and reapplies the step table.
        // Tapping outside the panel closes the popup.
        try {
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_operation_flow_pop_selector_ns, (ViewGroup) null);

            if (flowPopup != null && flowPopup.isShowing()) {
                flowPopup.dismiss();
                flowPopup = null;
            }
            flowPopup = new PopupWindow(getActivity());
            flowPopup.setContentView(popView);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            flowPopup.setBackgroundDrawable(cd);

            //初始化弹窗控件
            flowPopLayout = (ConstraintLayout) popView.findViewById(R.id.djm_operation_flow_pop_cl_ns);
            flowTotalTimeText = (TextView) popView.findViewById(R.id.djm_operation_flow_pop_ns_tv_mode_total_time_value);
            flowModeGroup = (RadioGroup) popView.findViewById(R.id.djm_operation_flow_pop_ns_iv_mode_select_rg);
            flowConfirmText = (TextView) popView.findViewById(R.id.djm_operation_flow_pop_ns_tv_confirm);
            flowPopBg = (ImageView) popView.findViewById(R.id.djm_operation_flow_pop_ns_iv_mode_select_bg);

            // An empty handler keeps taps on the panel background from reaching the outer layout,
            // which would close the popup.
            flowPopBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            switch (flowLevel) {
                case 1:
                    flowModeGroup.check(R.id.djm_operation_flow_ns_pop_rb_01);
                    flowTotalTimeText.setText("00:10:46");
                    break;
                case 2:
                    flowModeGroup.check(R.id.djm_operation_flow_ns_pop_rb_02);
                    flowTotalTimeText.setText("00:09:35");
                    break;
                case 3:
                    flowModeGroup.check(R.id.djm_operation_flow_ns_pop_rb_03);
                    flowTotalTimeText.setText("00:08:30");
                    break;
            }
            flowModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (flowModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_flow_ns_pop_rb_01:
                            flowTotalTimeText.setText("00:10:46");
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_02:
                            flowTotalTimeText.setText("00:09:35");
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_03:
                            flowTotalTimeText.setText("00:08:30");
                            break;
                    }
                }
            });

            flowPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flowPopup != null) {
                        if (flowPopup.isShowing()) {
                            flowPopup.dismiss();
                            flowPopup = null;
                        }
                    }
                }
            });
            flowConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (flowModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_flow_ns_pop_rb_01:
                            DjmPhyFragment_s520_ns.this.flowLevel = 1;
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_02:
                            DjmPhyFragment_s520_ns.this.flowLevel = 2;
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_03:
                            DjmPhyFragment_s520_ns.this.flowLevel = 3;
                            break;
                    }
                    applyLevel();
                    if (flowPopup != null) {
                        if (flowPopup.isShowing()) {
                            flowPopup.dismiss();
                            flowPopup = null;
                        }
                    }
                }
            });
            flowPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            flowPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            flowPopup.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示手柄异常弹框
     */
    private void showHandleDialog() {
        // Built once and then reshown. Confirm sends the same handle query that onConnected sends
        // two seconds after connecting, so a new 393251 can mark the handle as present.
        if (confirmDialog != null) {
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        } else {
            confirmDialogBuilder = new HandleErrorDialog.HandleErrorBuilder(getActivity());
            confirmDialog = confirmDialogBuilder.create();

            confirmDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCommand("55 AA 05 00 01 33 02 19 17 31");
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Program模式Popup弹框
     **/
    private void showProgramPopup(int picType) {
        // Builds the program chooser each time it opens, preselecting picType. Confirm switches
        // mode, swaps the preset and custom layouts, tells the main activity (4098 for presets,
        // 4099 for custom) and resets the program. Choosing the mode already active just closes
        // the popup.
        try {
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_operation_program_pop_selector_ns, (ViewGroup) null);

            if (programPopup != null && programPopup.isShowing()) {
                programPopup.dismiss();
                programPopup = null;
            }
            programPopup = new PopupWindow(getActivity());
            programPopup.setContentView(popView);
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            programPopup.setBackgroundDrawable(cd);

            //初始化弹窗控件
            programPopLayout = (ConstraintLayout) popView.findViewById(R.id.djm_operation_program_pop_cl_ns);
            programPopImage = (ImageView) popView.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_image);
            programModeGroup = (RadioGroup) popView.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_rg);
            programTotalStepText = (TextView) popView.findViewById(R.id.djm_operation_program_pop_ns_tv_mode_total_step);
            programConfirmText = (TextView) popView.findViewById(R.id.djm_operation_program_pop_ns_tv_confirm);
            programPopBg = (ImageView) popView.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_bg);

            programPopBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            switch (picType) {
                case 1:
                    programModeGroup.check(R.id.djm_operation_ns_pop_rb_01);
                    programPopImage.setImageResource(R.drawable.mode_1);
                    programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                    break;
                case 2:
                    programModeGroup.check(R.id.djm_operation_ns_pop_rb_02);
                    programPopImage.setImageResource(R.drawable.mode_2);
                    programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                    break;
                case 3:
                    programModeGroup.check(R.id.djm_operation_ns_pop_rb_03);
                    programPopImage.setImageResource(R.drawable.mode_3);
                    programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                    break;
                case 4:
                    programModeGroup.check(R.id.djm_operation_ns_pop_rb_04);
                    programPopImage.setImageResource(R.drawable.mode_0);
                    programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                    break;
            }
            programModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (programModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            programPopImage.setImageResource(R.drawable.mode_1);
                            programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            programPopImage.setImageResource(R.drawable.mode_2);
                            programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            programPopImage.setImageResource(R.drawable.mode_3);
                            programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            programPopImage.setImageResource(R.drawable.mode_0);
                            programTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                            break;
                    }
                }
            });

            programPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (programPopup != null) {
                        if (programPopup.isShowing()) {
                            programPopup.dismiss();
                            programPopup = null;
                        }
                    }
                }
            });

            programConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (programModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            if (modeType == 1) {
                                break;
                            }
                            // 剩余时间不足时先提示
                            if (remainingSeconds > 0 && remainingSeconds < 576) {
                                showRemainingTimeDialog(1);
                                break;
                            }
                            modeType = 1;
                            bottomLayout.setVisibility(View.GONE);
                            customWorkLayout.setVisibility(View.GONE);
                            flowLayout.setVisibility(View.VISIBLE);
                            if (DjmS520MainActivity.instance != null) {
                                DjmS520MainActivity.instance.handler.sendEmptyMessage(4098);
                            }
                            resetProgram();
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            if (modeType == 2) {
                                break;
                            }
                            if (remainingSeconds > 0 && remainingSeconds < 175) {
                                showRemainingTimeDialog(2);
                                break;
                            }
                            modeType = 2;
                            bottomLayout.setVisibility(View.GONE);
                            customWorkLayout.setVisibility(View.GONE);
                            flowLayout.setVisibility(View.VISIBLE);
                            if (DjmS520MainActivity.instance != null) {
                                DjmS520MainActivity.instance.handler.sendEmptyMessage(4098);
                            }
                            resetProgram();
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            if (modeType == 3) {
                                break;
                            }
                            if (remainingSeconds > 0 && remainingSeconds < 165) {
                                showRemainingTimeDialog(3);
                                break;
                            }
                            modeType = 3;
                            bottomLayout.setVisibility(View.GONE);
                            customWorkLayout.setVisibility(View.GONE);
                            flowLayout.setVisibility(View.VISIBLE);
                            if (DjmS520MainActivity.instance != null) {
                                DjmS520MainActivity.instance.handler.sendEmptyMessage(4098);
                            }
                            resetProgram();
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            if (modeType == 4) {
                                break;
                            }
                            // Custom mode has no time check. customMode stays set, so later stops
                            // and verifications use the custom paths.
                            modeType = 4;
                            try{
                                bottomLayout.setVisibility(View.INVISIBLE);
                                customWorkLayout.setVisibility(View.VISIBLE);
                                flowLayout.setVisibility(View.GONE);

                                if (DjmS520MainActivity.instance != null) {
                                    DjmS520MainActivity.instance.handler.sendEmptyMessage(4099);
                                }
                                customMode=true;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            resetProgram();
                            break;
                        default:
                            break;
                    }
                    if (programPopup != null) {
                        if (programPopup.isShowing()) {
                            programPopup.dismiss();
                            programPopup = null;
                        }
                    }
                }
            });
            programPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            programPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            programPopup.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示重置弹框
     **/
    private void showResetDialog() {
        // Confirm resets to mode 1 with default flow and pressure. Because applyMode runs after
        // applyLevel, the final step index, totals and pause are mode 1's initial ones.
        try {
            if (resetDialog != null) {
                if (!resetDialog.isShowing()) {
                    resetDialog.show();
                }
            } else {
                resetDialogBuilder = new ProgressResetDialog.ProgressResetBuilder(getActivity());
                resetDialog = resetDialogBuilder.create();
                // NOTE: 点击按钮重置
                resetDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modeType = 1;
                        flowLevel = 2;
                        pressureLevel = 3;
                        sendPressureCommand(0);
                        applyLevel();
                        applyMode();
                        updatePressureText();
                        resetDialog.dismiss();
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Parameters_reset));
                    }
                });
                resetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built fresh on each call. For 130 s left the message reads before + 2 + divider + 10 +
     * after, while for 45 s the minutes part is left out. Confirm switches to the target mode the
     * same way the program popup does.
     */
    private void showRemainingTimeDialog(final int target) {
        try {
            if (remainingTimeDialogBuilder != null) {
                remainingTimeDialogBuilder = null;
            }
            if (remainingTimeDialog != null) {
                remainingTimeDialog = null;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        try {
            remainingTimeDialogBuilder = new RemainingTimeDialog.RemainingTimeBuilder(getActivity());
            remainingTimeDialog = remainingTimeDialogBuilder.create();

            // 从strings.xml资源文件中获取字符串
            String messageBefore = getString(R.string.djm_s520_remaining_time_left_tip_01);
            String messageDivider = getString(R.string.djm_s520_remaining_time_left_tip_02);
            String messageAfter = getString(R.string.djm_s520_remaining_time_left_tip_03);

            String fullMessage;
            if(remainingSeconds/60 <= 0){
                fullMessage = messageBefore + remainingSeconds%60 + messageAfter;
            }else{
                fullMessage = messageBefore + remainingSeconds/60 + messageDivider + remainingSeconds%60 + messageAfter;
            }
            remainingTimeDialogBuilder.contentText.setText(fullMessage);
            // 确认后切换到目标模式
            remainingTimeDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeType = target;
                    bottomLayout.setVisibility(View.GONE);
                    customWorkLayout.setVisibility(View.GONE);
                    flowLayout.setVisibility(View.VISIBLE);
                    if (DjmS520MainActivity.instance != null) {
                        DjmS520MainActivity.instance.handler.sendEmptyMessage(4098);
                    }
                    resetProgram();
                    remainingTimeDialog.dismiss();
                }
            });
            remainingTimeDialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 显示粉末复位确认框
     */
    private void showChangePowderDialog() {
        // Built once and reused. Confirm sends the same frame as the powder warning dialog.
        try {
            if (changePowderDialog != null) {
                if (!changePowderDialog.isShowing()) {
                    changePowderDialog.show();
                }
            } else {
                changePowderDialogBuilder = new ResetDialog.ResetBuilder(getActivity());
                changePowderDialog = changePowderDialogBuilder.create();
                changePowderDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCommand("55 AA 06 00 01 31 02 2D 03 AD B2");
                        changePowderDialog.dismiss();
                    }
                });
                changePowderDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 每秒发送一次定时消息
     **/
    private void startTick() {
        // The first tick arrives one second after the call. Only message posting happens on the
        // pool thread, and all state changes run on uiHandler.
        tickExecutor = Executors.newScheduledThreadPool(10);
        tickExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * 开始操作
     **/
    private void startOperation() {
        // Does nothing while already running, so a second start adds no duplicate points. The
        // start point records the current second, mode and flow, and saveRecord uploads the record
        // the first time after verification.
        if (!running) {
            startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_stop);
            running = true;

            // 记录模式与流速曲线起点
            recordMode();
            modePoints.add(new Points(elapsedSeconds, modeType));
            flowPoints.add(new Points(elapsedSeconds, flowLevel));
            saveRecord();
        }
    }

    /**
     * 停止操作
     **/
    private void stopOperation() {
        // Does nothing while idle. Each running period therefore adds exactly one start and one
        // end point per series. In custom mode the radio groups go back to 0 and zero frames are
        // sent. The record is then updated in local storage only.
        if (running) {
            startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_start);
            running = false;

            // 记录模式与流速曲线终点
            recordMode();
            modePoints.add(new Points(elapsedSeconds, modeType));
            flowPoints.add(new Points(elapsedSeconds, flowLevel));

            setCustomControlsEnabled(false);
            if(customMode){
                customFlowIndex = 0;
                customFlowGroup.check(R.id.djm_custom_work_rb_flow_0);
                customPressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
                customRhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);
                sendPressureCommand(0);
                sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
            }

            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(
                   modeRecordText,
                    modePoints,
                    String.valueOf(flowLevel),
                        flowPoints
            )));

            // 更新本地缓存中的记录
            RecordUploader.updateLocalRecord(getContext(), operationRecord);

        }
    }

    /**
     * 每 20 秒更新一次记录
     **/
    private void uploadRecordIfNeeded() {
        // Refreshes the stored record every 20 s of treatment, for example at elapsed 20, 40 or
        // 60. Callers increment elapsedSeconds first, so elapsed 0 is never seen here. With less
        // than 20 s of paid time left the refresh is skipped.
        boolean shouldUpload = elapsedSeconds % 20 == 0;
        if(shouldUpload){
            int remaining = remainingSeconds;
            if(remaining < 20){
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(
                    modeRecordText,
                    modePoints,
                    String.valueOf(flowLevel),
                    flowPoints
            )));
            // 更新本地缓存中的记录
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * 每次定时器触发的操作（供定时器调用）
     **/
    private void onTick() {
        // Preset-mode tick. It handles a pending skip first, then either counts down the pause or
        // runs the step. Paid time only decreases in the running branch, so pauses and skips use
        // no paid time. Views and the time frame are refreshed at the end.
        if (skipRequested) {
            skipRequested = false;
            // Skipping during a pause starts the step at once and sets the next pause. Skipping
            // during a running step moves straight to the next step.
            if(inWaiting){
                // 切换等待时间
                if (stepIndex >= 0 && stepIndex < steps.length -1 ) {
                     // The pause chosen here comes after the current step. In mode 1 it is zero
                     // after step index 7 or 8, in mode 2 after 4 or 5, and always in mode 3.
                     // Otherwise the stored step pause is used, and the last step gets none.
                     if((modeType == 1 && (stepIndex == 7 || stepIndex == 8)) ||
                            (modeType == 2 && (stepIndex == 4 || stepIndex == 5)) ||
                            (modeType == 3)){
                        waitSeconds = 0;
                    }else{
                        waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting"));
                    }
                }else{
                    waitSeconds = 0;
                }
                // Steps with level 0 run without pressure. Other steps use the user's pressure
                // level.
                if (steps[stepIndex].getLevel() == 0) {
                    sendPressureCommand(0);
                } else {
                    sendPressureCommand(pressureLevel);
                }
                sendFlowCommand(steps[stepIndex].getMode());
                inWaiting = false;
            }else{
                advanceStep();
            }
        } else {
            if (inWaiting) {
                // Example: with a 5-second pause, the step's settings are sent on the fifth tick
                // and the step time starts counting on the sixth.
                waitSeconds--;
                if (waitSeconds <= 0) {
                    if (stepIndex >= 0 && stepIndex < steps.length) {
                        if (steps[stepIndex].getLevel() == 0) {
                            sendPressureCommand(0);
                        } else {
                            sendPressureCommand(pressureLevel);
                        }
                        sendFlowCommand(steps[stepIndex].getMode());
                    }
                    // 切换等待时间
                    if (stepIndex >= 0 && stepIndex < steps.length -1 ) {
                        // When the pause ends normally, the next pause is zero after mode 1 index
                        // 6 or 7, mode 2 index 3 or 4, or any mode 3 step.
                        if((modeType == 1 && (stepIndex == 6 || stepIndex == 7)) ||
                                (modeType == 2 && (stepIndex == 3 || stepIndex == 4)) ||
                                (modeType == 3)){
                            waitSeconds = 0;
                        }else{
                            waitSeconds = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting"));
                        }
                    }else{
                        waitSeconds = 0;
                    }
                    inWaiting = false;
                }
            } else {
                elapsedSeconds++;
                remainingSeconds--;
                totalRemainingSeconds--;
                stepCountdown--;
                // 当前步骤剩余 1 秒时通知设备（最后一步除外）
                if(stepCountdown==1){
                    // Sent when one second of the step is left, except on the last step of mode 1.
                    try{
                        if (!(modeType == 1 && stepIndex == steps.length-1)){
                            sendCommand("55 AA 06 00 01 31 02 2D 04 6F F3");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // The program end check comes before the step end check, so the last step leads to
                // finishProgram and not advanceStep.
                if(totalRemainingSeconds <= 0){
                    finishProgram();
                }else if (stepCountdown <= 0) {
                    advanceStep();
                }
                uploadRecordIfNeeded();
            }
        }
        updateStepText();
        updateStepTimeText();
        updateWaitText();
        updateTimeText();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] command) {

        // synchronized together with this pause lets only one write through at a time, with at
        // least 80 ms between them. sendCommand runs the commands in order on one thread.
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null client drops the frame, and write exceptions are only logged, so a frame is never
        // retried.
        try {
            BleClient client = bleClient;
            if (client != null) {
                client.writeData(command);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The conversion and write both happen on sendExecutor, so callers on the main thread do not
     * wait for the 80 ms pause. After onDestroy shuts the executor down, execute throws
     * RejectedExecutionException, which is caught here and the frame is dropped.
     */
    public void sendCommand(final String command) {
        try {
            sendExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    String str = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", str);
                    byte[] buffer = HexUtils.hexToBytes(str);
                    writeBytes(buffer);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the tick and sets up the initial mode-1 state. applyLevel runs first while modeType
     * is still 1, so steps is set before applyMode reads it.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        startTick();
        operationRecord = new DjmOperationRecord();
        applyLevel();
        updatePressureText();
        updatePowderProgress();
        applyMode();
        updateWaitText();
        updateStepTimeText();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initViews() {
        // Registers this fragment for renewal callbacks and wires every control on the screen. The
        // wiring relies on the views bound in initData.
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // NOTE: 退出
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving always stops the device first. If paid time is left, the exit tip is
                // shown instead of closing, so that time is not lost without warning.
                stopOperation();
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

                if (currentInstance != null && remainingSeconds > 0) {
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
        // NOTE: 选择程序
        modeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program can only be changed while stopped.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                } else {
                    showProgramPopup(modeType);
                }
            }
        });

        // NOTE: 选择流速
        flowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flow can only be changed while stopped, before any treatment time has passed in
                // the session, and only in mode 1, the only mode whose table depends on flow.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_flow));
                } else {
                    if(elapsedSeconds >0){
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_ns_The_flow_cannot_be_replaced_after_starting));
                    }else if (modeType == 1) {
                        showFlowPopup(flowLevel);
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_operation_ns_Only_full_face_care_mode_supports_flow_regulation));
                    }
                }
            }
        });

        // NOTE: 手柄图片点击显示手柄调节弹层
        handleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the handle adjustment panel only when connected, detection has finished, a
                // handle is present and the session is stopped. The tips start hidden.
                if (bleClient.isConnected()) {
                    if (handleDetecting) {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Handle_detection_in_progress));
                        return;
                    }
                    // 检查手柄状态
                    if (!handleDetected) {
                        showHandleDialog();
                    } else {
                        if (deviceConnected) {
                            if (running) {
                                ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_please_pause_it_before_setting));
                            } else {
                                electricMachineryLayout.setVisibility(View.VISIBLE);
                                adjustTipsIcon.setImageResource(R.drawable.djm_s520_ns_operation_ic_handle_adjust_tips_nor);
                                adjustTipsText1.setVisibility(View.GONE);
                                adjustTipsText2.setVisibility(View.GONE);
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

        // NOTE: 增加压力
        pressureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressure is kept within 1–5. The new level is sent only while a step is actually
                // running. During a pause or while stopped it is used when the next step starts.
                pressureLevel++;
                if (pressureLevel > 5) pressureLevel = 5;
                updatePressureText();
                if (running && !inWaiting) sendPressureCommand(pressureLevel);
            }
        });

        // NOTE: 减少压力
        pressureSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureLevel--;
                if (pressureLevel <= 0) pressureLevel = 1;
                updatePressureText();
                if (running && !inWaiting) sendPressureCommand(pressureLevel);
            }
        });

        // NOTE: 跳过
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips are only recorded while running. onTick performs them on the next tick.
                if (running) skipRequested = true;
            }
        });

        // NOTE: 重置
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset is only offered while stopped.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_stop_to_reset));
                } else {
                    showResetDialog();
                }
            }
        });

        // NOTE: 开始
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the session. Starting goes through these checks in order: handle
                // detection, handle present, a one-time powder warning (which uses up this press),
                // then paid time. With no paid time the press starts verification.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopOperation();
                        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    } else {
                        // 检查手柄状态
                        if (handleDetecting) {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Handle_detection_in_progress));
                            return;
                        }
                        if (!handleDetected) {
                            showHandleDialog();
                            return;
                        }

                        if (!emWarningShown) {
                            emWarningShown = true;
                            if (powderUsed > 0) {
                                showEmWarning();
                                return;
                            }
                        }

                        if (remainingSeconds <= 0) {
                            if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                                ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                                return;
                            }
                            // 查询是否要换粉
                            verifyPowder();
                        } else {
                            // 检查模式
                            if (modeType == 1 || modeType == 2 || modeType == 3) {
                                try {
                                    // Resuming during a pause sends zeros, leaving the step
                                    // settings to onTick. Resuming mid-step sends that step's
                                    // settings again before the start frame.
                                    if (inWaiting) {
                                        sendPressureCommand(0);
                                        sendFlowCommand(0);
                                    } else {
                                        if (steps[stepIndex].getLevel() == 0) {
                                            sendPressureCommand(0);
                                        } else {
                                            sendPressureCommand(pressureLevel);
                                        }
                                        sendFlowCommand(steps[stepIndex].getMode());
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                                startOperation();
                            } else {
                                // In mode 4 this button does not start anything. Custom sessions
                                // are started from the flow buttons.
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

        // NOTE: 拦截自定义操作区的触摸事件，防止事件向下传递
        customBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the custom panel, so touches do not reach
                // the views beneath it.
                return true;
            }
        });

        // NOTE: 自定义流速0
        customFlow0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flow 0 stops the custom session.
                customFlowIndex = 0;
                stopOperation();
            }
        });

        // NOTE: 自定义流速1
        customFlow1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running session gets only the new flow frame. While stopped, the choice is
                // stored and onStartPressed starts the session with it.
                customFlowIndex = 1;
                if (running) {
                    sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                } else {
                    onStartPressed();
                }
            }
        });

        // NOTE: 自定义流速2
        customFlow2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFlowIndex = 2;
                if (running) {
                    sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                } else {
                    onStartPressed();
                }
            }
        });

        // NOTE: 自定义流速3
        customFlow3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFlowIndex = 3;

                if (running) {
                    sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                } else {
                    onStartPressed();
                }
            }
        });

        // NOTE: 自定义流速4
        customFlow4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFlowIndex = 4;
                if (running) {
                    sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                } else {
                    onStartPressed();
                }
            }
        });

        // NOTE: 更改压力0
        customPressure0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom pressure buttons send their frame whether or not a session is running.
                // Levels 1–4 also send the rhythm values 5, 11, 20 and 29.
                sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
            }
        });

        // NOTE: 更改压力1
        customPressure1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0E 01 5C 2A");
                sendRhythmCommand(5);
            }
        });

        // NOTE: 更改压力2
        customPressure2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0E 02 5D 6A");
                sendRhythmCommand(11);
            }
        });

        // NOTE: 更改压力3
        customPressure3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0E 03 9D AB");
                sendRhythmCommand(20);
            }
        });

        // NOTE: 更改压力4
        customPressure4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0E 04 5F EA");
                sendRhythmCommand(29);
            }
        });

        // NOTE: 更改节奏0
        customRhythm0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rhythm choices 0–4 send the same frames as sendFlowCommand levels 0–4.
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
            }
        });

        // NOTE: 更改节奏1
        customRhythm1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0F 01 CC 2B");
            }
        });

        // NOTE: 更改节奏2
        customRhythm2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0F 02 CD 6B");
            }
        });

        // NOTE: 更改节奏3
        customRhythm3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0F 03 0D AA");
            }
        });

        // NOTE: 更改节奏4
        customRhythm4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 0F 04 CF EB");
            }
        });

        // NOTE: 3 秒内连续点击 5 次切换调试模式
        bluetoothAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap starts a 3-second window that resets the count. Five taps within
                // it toggle debug mode and send the matching frames. The no-argument Handler uses
                // the main looper here because click callbacks run on the main thread.
                LogUtil.infoDetail("TAG", " clickCount: " + clickCount);
                if (clickCount == 0) {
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
                    if (debugMode) {
                        debugMode = false;
                        testShowLayout.setVisibility(View.GONE);
                        sendCommand("55 AA 06 00 01 33 02 14 00 44 E1");
                    } else {
                        debugMode = true;
                        testShowLayout.setVisibility(View.VISIBLE);
                        sendCommand("55 AA 06 00 01 33 02 14 01 84 20");
                        sendCommand("55 AA 05 00 01 33 02 08 1B F1");
                    }

                }
            }
        });

        // NOTE: 进度条拦截所有触摸事件
        screwSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both screw bars consume every touch, so they act only as displays that
                // updatePowderProgress sets.
                return true;
            }
        });

        // NOTE: 进度条拦截所有触摸事件
        screwEmptySeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // NOTE: 弹层背景点击事件
        emPopBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // NOTE: 遮罩层点击关闭
        emPopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                electricMachineryLayout.setVisibility(View.GONE);
            }
        });

        // NOTE: 后退键
        emBackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing sends a move frame. Lifting the finger, or a cancelled gesture, sends
                // the same halt frame, so the motor does not keep moving after the finger leaves.
                // Returning true consumes the gesture, so the pressed image is set here by hand.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendCommand("55 AA 06 00 01 31 02 2D 02 6D 73");
                    emBackButton.setBackground(getResources().getDrawable(R.drawable.back_pre));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendCommand("55 AA 06 00 01 31 02 2D 00 AC F2");
                    emBackButton.setBackground(getResources().getDrawable(R.drawable.back_nor));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sendCommand("55 AA 06 00 01 31 02 2D 00 AC F2");
                    emBackButton.setBackground(getResources().getDrawable(R.drawable.back_nor));
                }
                return true;
            }
        });

        // NOTE: 前进键
        emForwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same press, release and cancel handling as the back button, with its own
                    // move frame and the shared halt frame.
                    sendCommand("55 AA 06 00 01 31 02 2D 01 6C 33");
                    emForwardButton.setBackground(getResources().getDrawable(R.drawable.forword_pre));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendCommand("55 AA 06 00 01 31 02 2D 00 AC F2");
                    emForwardButton.setBackground(getResources().getDrawable(R.drawable.forword_nor));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sendCommand("55 AA 06 00 01 31 02 2D 00 AC F2");
                    emForwardButton.setBackground(getResources().getDrawable(R.drawable.forword_nor));
                }
                return true;
            }
        });

        // NOTE: 重置粉末
        emResetTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset is only offered once some powder has been used.
                if (powderUsed == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_seyo_operation_pop_em_has_reset));
                } else {
                    showChangePowderDialog();
                }
            }
        });

        // NOTE: 切换调节提示显示
        adjustTipsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles both tip texts and the icon together, using the first text's
                    // visibility as the current state.
                    if (adjustTipsText1.getVisibility() == View.VISIBLE) {
                        adjustTipsIcon.setImageResource(R.drawable.djm_s520_ns_operation_ic_handle_adjust_tips_nor);
                        adjustTipsText1.setVisibility(View.GONE);
                        adjustTipsText2.setVisibility(View.GONE);
                    } else {
                        adjustTipsIcon.setImageResource(R.drawable.djm_s520_ns_operation_ic_handle_adjust_tips);
                        adjustTipsText1.setVisibility(View.VISIBLE);
                        adjustTipsText2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();

        // Binds every view from the root layout. The other setup methods and uiHandler use these
        // fields, so this has to run before them.
        currentInstance = this;
        exitOrderText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_exit_order);
        bluetoothAddressText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_bluetooth_address);
        modeImage = (ImageView) getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_mode_bg);
        flowImage = (ImageView) getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_flow_bg);
        modeValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_mode_value);
        flowValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_flow_value);
        flowLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_s520_operation_ns_rl_flow);
        pressureAddButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_ib_pressure_add_00);
        pressureSubButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_ib_pressure_sub_00);
        pressureValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_pressure_value_00);
        pressureRangeText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_pressure_value_min_max_00);
        screwSeekBar = (SeekBar) getRootView().findViewById(R.id.djm_seyo_operation_ns_sb_screw_position);
        screwEmptySeekBar = (SeekBar) getRootView().findViewById(R.id.djm_seyo_operation_ns_sb_screw_position_empty);
        progressSeekBar = (SeekBarUpTextView_ns) getRootView()
                .findViewById(R.id.djm_s520_operation_ns_pop_progress_SeekBarUpTextView);
        consumablesText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_qr_consumables);
        timeValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_image_time_value);
        waitValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_wait_value);
        stepNowValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_step_now_value);
        stepValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_step_value);
        positionValueText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_tv_position_value);
        skipButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_ib_skip);
        resetButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_ib_reset);
        startButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_ib_start);
        handleImage = (ImageView) getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_handle_bg);
        testShowLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_test_show);
        testFlowLabel = (TextView) getRootView().findViewById(R.id.tv_test_flow_now);
        testTaktLabel = (TextView) getRootView().findViewById(R.id.tv_test_takt_now);
        testPressureModeLabel = (TextView) getRootView().findViewById(R.id.tv_test_pressure_mode_now);
        testPressureLabel = (TextView) getRootView().findViewById(R.id.tv_test_pressure_now);
        testTemperatureLabel = (TextView) getRootView().findViewById(R.id.tv_test_temperature_now);
        bottomLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_s520_operation_nan_shan_rl_bottom);
        customWorkLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_custom_work_nan_shan);
        customBottomLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_custom_work_nan_shan_botttom);
        customFlowGroup = (RadioGroup) getRootView().findViewById(R.id.djm_custom_work_rg_flow);
        customPressureGroup = (RadioGroup) getRootView().findViewById(R.id.djm_custom_work_rg_pressure);
        customRhythmGroup = (RadioGroup) getRootView().findViewById(R.id.djm_custom_work_rg_rhythm);
        customFlow0Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_0);
        customFlow1Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_1);
        customFlow2Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_2);
        customFlow3Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_3);
        customFlow4Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_4);
        customPressure0Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_0);
        customPressure1Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_1);
        customPressure2Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_2);
        customPressure3Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_3);
        customPressure4Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_4);
        customRhythm0Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_0);
        customRhythm1Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_1);
        customRhythm2Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_2);
        customRhythm3Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_3);
        customRhythm4Button = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_4);
        electricMachineryLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_electric_machinery);
        emPopLayout = (ConstraintLayout) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em);
        emPopBg = (ImageView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_iv_bg);
        emBackButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_ib_back);
        emForwardButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_ib_forword);
        emResetTitle = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_tv_title_reset);
        adjustTipsIcon = (ImageView) getRootView().findViewById(R.id.djm_s520_ns_operation_ic_handle_adjust_tips);
        adjustTipsText1 = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_tv_tips_01);
        adjustTipsText2 = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_tv_tips_02);
    }

    @Override
    public void lazyLoad() {
        // Starts idle with the custom controls locked, then creates and configures the BLE client.
        // The scan name comes from the stored device_code, with "S520_B" as a second name, and
        // scanning starts at the end.
        running = false;

        setCustomControlsEnabled(false);

        bleClient = new BleClient();       // 实例化蓝牙客户端
        bleClient.init(getActivity());     // 初始化蓝牙
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("S520_B");
        bleClient.initUUID();              // 初始化UUID
        bleClient.setOnBleListener(new BleClient.OnBleListener() { // 设置蓝牙的监听器
            @Override
            public void onConnected() {  // 当连接成功之后回调
                // After connecting, the steps are timed on uiHandler. The ID is shown at once, one
                // frame is sent at 1 s, three queries at 2 s, handle detection ends at 3 s and
                // location reporting starts at 4 s. If no 393251 arrived by 3 s, handleDetected
                // stays false and starting opens the handle dialog.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                deviceConnected = true;
                handleDetecting = true;

                // 保存连接到的设备信息
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                deviceName=bleClient.getDeviceName();
                PrefsHelper.putString("device_code", deviceName);


                syncTotalTime();

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }


                uiHandler.sendEmptyMessage(393225);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 06 00 01 31 02 01 01 AC 2F");
                    }
                },1000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 01 33 02 18 D7 F0");
                        sendCommand("55 AA 05 00 01 33 02 19 17 31");
                        sendCommand("55 AA 05 00 01 32 02 2E 01 21");

                    }
                },2000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDetecting = false;
                    }
                },3000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                },4000);

                try{
                    checkEmployeeAndDevice(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {  // 当连接断开之后回调
                // Clears the upgrade flag, the stored device details and the versions, and zeroes
                // the stored total time. handleDetected is cleared so a reconnect must detect the
                // handle again. The screen itself is reset through message 393232.
                DeviceConfig.isS520bUpgrade = false;

                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }

                LogUtil.infoDetail("TAG", "---已断开");
                deviceConnected = false;

                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                BaseApplication.softwareVersion = "0.0";
                BaseApplication.hardwareVersion = "0.0";
                PrefsHelper.putInt("s520_total_time", 0);

                handleDetected = false;

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }


                uiHandler.sendEmptyMessage(393232);
            }

            @Override
            public void onResponse(byte[] mResponse) {

                // The upgrade helper receives every raw chunk before any frame handling.
                LogUtil.infoDetail("test",HexUtils.bytesToHex(mResponse)+"----onrespone");
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(mResponse);

                String sss = HexUtils.bytesToHex(mResponse).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + sss);
                String codeStr = sss.replace(" ", "");
                // A chunk containing this byte sequence sets isS520bUpgrade, which onDisconnect
                // clears.
                if(codeStr.contains("55504752")){
                    DeviceConfig.isS520bUpgrade = true;
                }

                // 按帧头 55AA 拆分数据，不完整的帧留到下次拼接
                try {
                    // pendingData holds the header-less hex of a frame that is not yet complete. A
                    // chunk with a header has its first piece (the text before the first header)
                    // joined to pendingData and split again. Later pieces are dispatched as frames
                    // of their own, and the last piece is kept for the next chunk if it is
                    // incomplete.
                    if (PacketUtil.hasHeader(codeStr)) {
                        String[] strs = PacketUtil.splitOnHeader(codeStr);
                        if (strs.length > 0) {
                            String str = strs[0];
                            if (!TextUtils.isEmpty(str)) {
                                String allStr = "55AA" + pendingData + str;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + allStr);
                                String[] strArr = PacketUtil.splitOnHeader(allStr);
                                // Joining can yield one frame, or two when pendingData already
                                // held a full frame. Any other count from the split is dropped.
                                if (strArr.length == 2) {
                                    FrameDispatcher.parseFrame("55AA" + strArr[1]);
                                } else if (strArr.length == 3) {
                                    FrameDispatcher.parseFrame("55AA" + strArr[1]);
                                    FrameDispatcher.parseFrame("55AA" + strArr[2]);
                                }
                            } else {
                                pendingData = "";
                            }
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameDispatcher.parseFrame("55AA" + strs[i]);
                            }

                            // The last piece is checked once more. If it is not a valid packet,
                            // and no header ends the chunk after it, it becomes the new
                            // pendingData, so the next chunk can complete it through the strs[0]
                            // path.
                            if (!codeStr.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // A chunk with no header continues the pending frame. It is dispatched
                        // once the joined text is a valid packet, and until then it keeps growing.
                        pendingData += codeStr;
                        String allStr = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(allStr)) {
                            FrameDispatcher.parseFrame(allStr);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {  // 当扫描超时时回调
                // Only logged. Reconnecting is left to the timeout dialog and message 393235.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });
        bleClient.startScan(); // 开始扫描
    }

    @Override
    protected void onVerified(int errCode) {
        // errCode 0 grants 576 seconds. Any other code keeps the stored remaining_time. Both cases
        // post 393234, which loads the time and starts a new record.
        super.onVerified(errCode);

        if (errCode == 0) {
            PrefsHelper.putString("remaining_time", "576");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request and result pair is handled as a non-zero verification code, so the
        // previously stored remaining time is used.
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    /**
     * 销毁时释放 BLE 资源、弹框和定时器
     **/
    @Override
    public void onDestroy() {
        // Stops the device, queues the stop frame, closes the BLE client behind it and shuts the
        // send executor down, so later sendCommand calls are dropped. It then clears the static
        // instance and dialog references, stops the tick and resets the powder bar.
        super.onDestroy();
        try {

            // Stops and queues the stop frame; the client is closed behind it, so the device gets
            // the stop while the link is still open.
            stopOperation();
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

            // 上传临时记录
            RecordUploader.uploadTemporaryRecords(getActivity());

            try {
                BleClient.closeOn(sendExecutor, bleClient);
                sendExecutor.shutdown();
            }catch (Exception e){
                e.printStackTrace();
            }
            currentInstance = null;

            if (changePowderDialogBuilder != null) {
                changePowderDialogBuilder = null;
            }
            if (changePowderDialog != null) {
                changePowderDialog = null;
            }
            if (resetDialogBuilder != null) {
                resetDialogBuilder = null;
            }
            if (resetDialog != null) {
                resetDialog = null;
            }
            if (emWarningDialogBuilder != null) {
                emWarningDialogBuilder = null;
            }
            if (emWarningDialog != null) {
                emWarningDialog = null;
            }
            if (remainingTimeDialogBuilder != null) {
                remainingTimeDialogBuilder = null;
            }
            if (remainingTimeDialog != null) {
                remainingTimeDialog = null;
            }
            if (confirmDialogBuilder != null) {
                confirmDialogBuilder = null;
            }
            if (confirmDialog != null) {
                confirmDialog = null;
            }
            ScheduledExecutorService executor = tickExecutor;
            if (executor != null) {
                executor.shutdown();
                tickExecutor = null;
            }

            try {
                powderUsed = 0;
                updatePowderProgress();
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.infoDetail("TAG","   -----------  onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG","   -----------  onResume()");
        // Brings the pause text up to date when the screen comes back.
        updateWaitText();
    }



    @Override
    public void onStop() {
        super.onStop();
        LogUtil.infoDetail("TAG","   -----------  onStop()");
    }

    /**
     * Called by the timeout dialog's reconnect action and by message 393235. It rescans with the
     * names set in lazyLoad.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan(); // 开始扫描
    }

    @Override
    public void onVerified(Context context) {
        // Renewal callback. It hands over to the base class's checkValidation, whose result comes
        // back through onVerified(int).
        checkValidation(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_s520_operation_nan_shan;
    }



}
