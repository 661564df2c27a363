/*
 * Runs one treatment screen for a Bluetooth device. It connects through BleClient, rebuilds
 * incoming hex frames for ReplyParser, and queues outgoing hex frames on one background thread. A
 * scheduled task posts a tick to uiHandler on the main thread every second. On each tick, preset
 * programs 1 to 3 walk a ProgramStep table, alternating a wait phase with a run phase, while
 * custom mode 4 only counts down the time budget. Starting needs a positive remainingSeconds; if
 * it is zero, verifyPowderChange asks the server first, and onVerified(int) later posts 0x60012 to
 * load the budget and fresh record state. Each session's DjmOperationRecord is uploaded when
 * recording first starts, then updated locally every 20 seconds and on each stop.
 */
package com.dj.djmshare.ui.d4.fragment;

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

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.d4.activity.DjmD4MainActivity;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.ModeAndPressureRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.ble.ExitTipDialog;
import app.ble.LoadingDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import protocol.ReplyParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import app.model.program.PowderData;
import app.model.program.PowderResponse;
import app.model.program.ProgramStep;
import app.model.program.ProgramTables;

import app.dialog3.ChangePowderDialog;
import dialog.RemainingTimeDialog;
import dialog.ProgressResetDialog;

import app.core.DeviceConfig;

/**
 * Acts as the listener for two callbacks: RenewManager calls onVerified(Context), and
 * TimeoutDialog calls onConnect2 to retry the connection. The static instance field lets other
 * code reach the live fragment between initData and onDestroy.
 */
public class DjmPhyFragmentD4 extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Shows the connected device id, or a not-connected label after a disconnect. Tapping it five
     * times toggles the hidden test readout.
     */
    private TextView bluetoothAddressText;

    /**
     * Created in lazyLoad, so it is null before that runs. sendBytes checks for null, but click
     * handlers that call isConnected on it expect lazyLoad to have run.
     */
    public BleClient bleClient;
    /**
     * Holds hex text, without its leading 55AA header, carried over between BLE notifications
     * until it forms a packet that PacketUtil accepts.
     */
    private String pendingData = "";

    private TextView exitOrderText;

    /**
     * Step table of the current preset program. loadProgram sets it to null in mode 4, so every
     * code path that indexes it is reached only after a check for modes 1 to 3.
     */
    private ProgramStep[] steps = null;
    private PopupWindow popupWindow = null;

    /**
     * Records which flow radio was clicked last, from 0 to 4. In custom mode startOperation sends
     * the matching flow frame; 0 makes it stop recording instead.
     */
    private int flowMode = 0;

    private ProgressResetDialog resetDialog = null;
    private ProgressResetDialog.ProgressResetDialogBuilder resetDialogBuilder = null;

    private RemainingTimeDialog remainingTimeDialog = null;
    private RemainingTimeDialog.RemainingTimeDialogBuilder remainingTimeDialogBuilder = null;

    private RadioGroup flowGroup = null;
    private RadioButton flow0Button;
    private RadioButton flow1Button;
    private RadioButton flow2Button;
    private RadioButton flow3Button;
    private RadioButton flow4Button;


    private RadioGroup pressureGroup = null;
    private RadioButton pressure0Button;
    private RadioButton pressure1Button;
    private RadioButton pressure2Button;
    private RadioButton pressure3Button;
    private RadioButton pressure4Button;

    private RadioGroup rhythmGroup = null;
    private RadioButton rhythm0Button;
    private RadioButton rhythm1Button;
    private RadioButton rhythm2Button;
    private RadioButton rhythm3Button;
    private RadioButton rhythm4Button;

    private ImageView imageModeBg;
    private TextView modeValueText;
    private ImageButton pressureAddButton;
    private ImageButton pressureSubButton;
    private TextView pressureValueText;
    private TextView testValueText;
    private TextView imageTimeText;
    private TextView waitText;
    private TextView stepNowText;
    private TextView stepText;
    private TextView positionText;
    private ImageButton skipButton;
    private ImageButton resetButton;
    private ImageButton startButton;

    private RelativeLayout bottomLayout;
    private RelativeLayout customWorkLayout;
    private RelativeLayout nanShanBottomLayout;

    public int retryCount = 0;

    public String pendingTip = null;

    /**
     * Counts seconds spent running in the current session. It is the x value of every mode and
     * pressure point and the time stored in the record. 0x60012 and onProgramComplete reset it to
     * 0.
     */
    public int elapsedSeconds = 0;

    /**
     * Values 1, 2 and 3 select the preset tables presetOne, presetFour and presetFive; 4 selects
     * custom mode, which has no step table.
     */
    public int programMode = 1;

    /**
     * Replaced with a fresh object by 0x60012 for each new time budget, and filled in by
     * uploadFinalRecord, saveProgressRecord and finishRecording.
     */
    public DjmOperationRecord operationRecord;
    /**
     * Sorted, de-duplicated list of every programMode used in this session; recordModeUsed turns
     * it into modeRecordText.
     */
    public List<Integer> usedModes = new ArrayList<>();
    public String modeRecordText = "";
    /**
     * Intensity offset from -20 to 20, as kept by the plus and minus buttons; sendIntensityCommand
     * adds 20 before encoding it.
     */
    public int intensityLevel = 0;
    /**
     * Each entry is (elapsedSeconds, programMode), added whenever recording starts or stops.
     */
    private List<Points> modePoints = new ArrayList<>();
    /**
     * Each entry is (elapsedSeconds, intensityLevel), added at start and stop and on every plus or
     * minus press.
     */
    private List<Points> pressurePoints = new ArrayList<>();

    /**
     * Session time budget in seconds, loaded by 0x60012. Each running tick takes one second off in
     * both preset and custom modes, and reaching 0 while running ends the program through
     * onProgramComplete.
     */
    public int remainingSeconds = 0;
    /**
     * Seconds shown as the total. In preset modes it is the sum of durations from the current step
     * to the end of the table; in mode 4 it starts equal to remainingSeconds.
     */
    public int remainingTotal = 0;
    /**
     * Seconds left in the run phase of the current step; advanceTick moves to the next step when
     * it reaches 0.
     */
    public int stepRemaining = 0;
    /**
     * Seconds left in the current wait phase. When a step's run phase begins, advanceTick sets it
     * to the pause that will come before the next step.
     */
    public int waitCountdown = 0;
    public int stepIndex = 0;
    /**
     * One-based progress label. For example, stepIndex 2 in a ten-step table gives "3/10".
     */
    public String stepProgressText = "0/0";
    /**
     * Set by the skip button and cleared by advanceTick on the next tick. Only the preset-mode
     * path reads it.
     */
    private boolean skipRequested = false;
    /**
     * True while a preset step is waiting to start. The plus and minus buttons ignore presses in
     * this phase, and the start button sends zero flow and rhythm instead of the step's settings.
     */
    private boolean inWaitPhase = true;

    /**
     * Set when mode 4 is confirmed in the program popup. finishRecording uses it to reset the
     * custom radios, and 0x60012 uses it to start the custom operation at once.
     */
    public boolean customMode = false;
    public boolean bleConnected = false;


    /**
     * True between startRecording and finishRecording. Those two methods return early when the
     * flag already has the value they would set, so repeated calls are harmless.
     */
    private boolean running = false;

    private ConstraintLayout popLayout;
    private ImageView popModeImage;
    private RadioGroup popModeGroup;
    private TextView popTotalStepText;
    private TextView popConfirmText;
    private ImageView popModeBg;

    /**
     * Posts the once-per-second 0x456 tick; started in initViews and shut down in onDestroy.
     */
    private ScheduledExecutorService tickExecutor;

    /**
     * The one thread that performs every write, so frames leave in the order they were queued.
     * sendBytes runs on it.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    public static DjmPhyFragmentD4 instance = null;

    /**
     * Read only by the 0x808 handler case when it builds the test readout. The first six are shown
     * with a Kpa suffix.
     */
    public static int testValue01 = 0;
    public static int testValue11 = 0;

    public static int testValue02 = 0;
    public static int testValue12 = 0;

    public static int testValue03 = 0;
    public static int testValue13 = 0;

    public static int testValue04 = 0;

    public static int testValue05 = 0;

    public static String testResultText = "0";

    /**
     * Tracks whether the test readout is shown; toggled by five taps on bluetoothAddressText.
     */
    private boolean testDisplayVisible = false;

    private int tapCounter = 0;

    /**
     * Taps counted within a three-second window that starts at the first tap.
     */
    private int clickCount = 0;


    /**
     * Restarts scanning. Called from the TimeoutDialog retry callback and from handler message
     * 0x60013.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_d4_operation;
    }

    /**
     * RenewManager callback; passes the context on to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Sets up the tick timer, a fresh record and the preset display. loadProgram writes to text
     * views, so the view fields must already be bound when this runs.
     */
    @Override
    public void initViews() {
        super.initViews();
        TimeoutDialog.setOnConnectListener(this);
        // Ticks start arriving now, but the 0x456 handler does nothing until running becomes true.
        startTickTimer();
        operationRecord = new DjmOperationRecord();
        showIntensity(intensityLevel);
        loadProgram();
        refreshWaitTime();
        refreshStepTime();
    }

    /**
     * Builds the Bluetooth client, installs its callbacks and starts scanning. Recording is marked
     * as stopped and the pressure and rhythm radios are disabled until a start enables them.
     */
    @Override
    public void lazyLoad() {
        running = false;
        setButtonsEnabled(false);
        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The first name comes from the device_code preference; "D4" is given as a second name.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("D4");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                bleConnected = true;

                // Stores the device address with its colons removed and upper-cased.
                // fetchTotalTime, verifyPowderChange and the records read this preference.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                fetchTotalTime();

                // The other screens get the message only while their static instance is set.
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70001);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80001);
                uiHandler.sendEmptyMessage(0x60009);

                // These run on the main thread one and two seconds after the connect callback.
                // sendCommand only queues each frame, so neither call blocks.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 06 00 01 31 02 10 02 FD 63");
                    }
                }, 1000);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 01 33 02 0F D9 B0");
                    }
                }, 2000);

                // Location reporting starts four seconds after the connect callback.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 4000);

                // Exceptions from the employee and device check are caught so the rest of the
                // connect callback is not interrupted.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                DeviceConfig.isD4Upgrade = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                bleConnected = false;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                BaseApplication.softwareVersion = "0.0";
                BaseApplication.hardwareVersion = "0.0";
                PrefsHelper.putInt("d4_total_time", 0);

                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70003);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80002);
                uiHandler.sendEmptyMessage(0x60010);
            }


            @Override
            public void onResponse(byte[] data) {
                try {
                    // When the hex text contains this marker, the upgrade flag is set;
                    // onDisconnect clears it.
                    if (HexUtils.bytesToHex(data).trim().replace(" ", "").contains("55504752")) {
                        DeviceConfig.isD4Upgrade = true;
                        LogUtil.infoDetail("TAG", "  设备已进入升级模式  AppConfig.is_S520_TDA_UPGR = " + DeviceConfig.isD4Upgrade);
                    }
                    LogUtil.infoDetail("test", HexUtils.bytesToHex(data) + "----onrespone");
                    // Every notification reaches UpdateMcuUtil, whether or not it also forms a
                    // reply frame.
                    UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String hexData = HexUtils.bytesToHex(data).trim();

                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexData);

                // Spaces are removed so header search and packet checks work on unbroken hex.
                hexData = hexData.replace(" ", "");

                try {
                    // For example, suppose pendingData holds X and the chunk is Y55AAZ. str[0] is
                    // taken as the text before the first header, so 55AA+X+Y is rebuilt and
                    // parsed, and Z is parsed as its own frame. Z is kept as pending unless the
                    // chunk ends with a header or 55AA+Z is already valid.
                    if (PacketUtil.hasHeader(hexData)) {
                        String str[] = PacketUtil.splitOnHeader(hexData);
                        if (str.length > 0) {
                            String tempHex = str[0];
                            if (!TextUtils.isEmpty(tempHex)) {
                                String joined = "55AA" + pendingData + tempHex;
                                // Cleared before parsing so a failure in the rebuilt frame cannot
                                // leave stale data behind.
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joined);

                                String parts[] = PacketUtil.splitOnHeader(joined);
                                // Two pieces mean the rebuilt text holds one frame; three mean a
                                // header appeared inside the carried-over text, giving two frames.
                                // Any other count is not parsed.
                                if (parts.length == 2) {
                                    ReplyParser.parseReply("55AA" + parts[1]);
                                } else if (parts.length == 3) {
                                    ReplyParser.parseReply("55AA" + parts[1]);
                                    ReplyParser.parseReply("55AA" + parts[2]);
                                }
                            }
                            // splitOnHeader drops the header, so each later segment gets 55AA put
                            // back before parsing.
                            for (int i = 1; i < str.length; i++) {
                                // 在这里处理每一段字符串
                                LogUtil.infoDetail("strs[" + i + "]", str[i]);
                                ReplyParser.parseReply("55AA" + str[i]);
                            }
                            // The last segment may be the start of a frame that continues in the
                            // next notification, so it is carried over unless it already checks as
                            // a full packet.
                            if (!hexData.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + str[str.length - 1])) {
                                pendingData = str[str.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // A chunk with no header is treated as the continuation of the pending
                        // frame. It is parsed once 55AA plus everything gathered passes
                        // PacketUtil.isValidPacket.
                        pendingData += hexData;
                        String data2 = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(data2)) {
                            ReplyParser.parseReply(data2);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A scan timeout is only logged; the start button and onDisconnect show the timeout
            // dialog instead.
            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // Scanning starts as soon as the listener is set, so onConnected can fire only after setup
        // is complete.
        bleClient.startScan();

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initListeners() {
        super.initListeners();
        RenewManager.getInstance().setListener(this);

        // Exit stops recording and sends the stop frame. It finishes the activity only when no
        // time is left, and otherwise shows the exit tip dialog.
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

                // Because of the first test, this comes down to instance being null or
                // remainingSeconds being at most 0.
                if (instance == null || (instance != null && remainingSeconds <= 0)) {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ExitTipDialog.showExitTip(getActivity());
                }


            }
        });


        // The program can only be changed while stopped.
        imageModeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                } else {
                    showProgramPopup(programMode);
                }
            }
        });


        // Works only while a step is running, not during a wait. It caps the level at 20, sends
        // the new level, and adds a pressure point at the current second.
        pressureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running || inWaitPhase) {
                    return;
                }
                if (intensityLevel < 20) {
                    intensityLevel++;
                    sendIntensityCommand(intensityLevel);
                    showIntensity(intensityLevel);
                    pressurePoints.add(new Points(elapsedSeconds, intensityLevel));
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_is_last_value));
                }
            }
        });
        // Same as the plus button, with a floor of -20; each accepted press also adds a pressure
        // point.
        pressureSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running || inWaitPhase) {
                    return;
                }
                if (intensityLevel > -20) {
                    intensityLevel--;
                    sendIntensityCommand(intensityLevel);
                    showIntensity(intensityLevel);
                    pressurePoints.add(new Points(elapsedSeconds, intensityLevel));
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_is_litter_value));
                }
            }
        });

        // Only sets the flag; the next preset tick acts on it, so a press in custom mode has no
        // effect.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running) return;
                skipRequested = true;
            }
        });
        // Reset is refused while running, so loadProgram cannot replace the step table in the
        // middle of a step.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running)
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_stop_to_reset));
                else
                    showResetDialog();
            }
        });


        // Handles three cases. Without a connection it shows a toast or the timeout dialog. While
        // running it stops. Otherwise it starts a preset program, or asks the server first when
        // the budget is used up.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleClient.isConnected()) {
                    if (getActivity() != null) {
                        if (bleClient.isScanning())
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        else
                            TimeoutDialog.showTimeoutDialog(getActivity());
                    }

                    return;
                } else if (running) {
                    finishRecording();
                    sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                } else {
                    // A zero budget triggers the network check and then the server powder check; a
                    // later onVerified call loads a new budget.
                    if (remainingSeconds <= 0) {

                        if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                            ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                            return;
                        }
                        verifyPowderChange();
                    } else if (programMode == 1 || programMode == 2 || programMode == 3) {
                        try {
                            if (inWaitPhase) {
                                sendFlowCommand(0);
                                sendRhythmCommand(0);
                            } else {
                                sendCurrentStep();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                        startRecording();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                    }
                }
            }
        });

        // Returning true consumes every touch, so views underneath this layout receive none.
        nanShanBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Flow 0 stops the custom operation; finishRecording does nothing when not running.
        flow0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMode = 0;
                finishRecording();
            }
        });
        // While running, the matching flow frame is sent directly. When stopped, startOperation
        // checks the connection and budget and then uses the flowMode just set.
        flow1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMode = 1;
                if (running)
                    sendCommand("55 AA 06 00 01 31 02 03 01 CC 2E");
                else
                    startOperation();
            }
        });
        flow2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMode = 2;
                if (running)
                    sendCommand("55 AA 06 00 01 31 02 03 02 CD 6E");
                else
                    startOperation();
            }
        });
        flow3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMode = 3;
                if (running)
                    sendCommand("55 AA 06 00 01 31 02 03 03 0D AF");
                else
                    startOperation();
            }
        });
        flow4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMode = 4;
                if (running)
                    sendCommand("55 AA 06 00 01 31 02 03 04 CF EE");
                else
                    startOperation();
            }
        });


        // Pressure 0 sends only its own frame. Pressures 1 to 4 also send intensity 0, but
        // intensityLevel and the displayed value stay unchanged.
        pressure0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 04 00 3C ED");
            }
        });
        pressure1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 04 01 FC 2C");
                sendIntensityCommand(0);
            }
        });
        pressure2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 04 02 FD 6C");
                sendIntensityCommand(0);
            }
        });
        pressure3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 04 03 3D AD");
                sendIntensityCommand(0);
            }
        });
        pressure4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 04 04 FF EC");
                sendIntensityCommand(0);
            }
        });

        // Each rhythm radio sends one fixed frame. setButtonsEnabled disables these radios while
        // stopped.
        rhythm0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 05 00 AC EC");
            }
        });
        rhythm1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 05 01 6C 2D");
            }
        });
        rhythm2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 05 05 AF 2C");
            }
        });
        rhythm3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 05 03 AD AC");
            }
        });
        rhythm4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 01 31 02 05 02 6D 6D");
            }
        });

        // Five taps within three seconds of the first tap toggle the test readout. For example,
        // taps at 0, 0.5, 1, 1.5 and 2 seconds toggle it. If the fifth tap comes after the reset
        // at 3 seconds, it counts as the first tap of a new window.
        bluetoothAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.infoDetail("TAG", " clickCount: " + clickCount);
                // 第一次点击时开始计时器
                if (clickCount == 0) {
                    // new Handler() binds to the looper of the click thread, which is the main
                    // thread, so the reset runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0; // 3秒后重置点击次数
                        }
                    }, 3000);
                }

                // 增加点击次数
                clickCount++;

                // 如果点击次数达到5次，执行特定操作
                if (clickCount >= 5) {
                    clickCount = 0;
                    // Hiding sends one frame. Showing sends two, and the values that arrive later
                    // are drawn by the 0x808 handler case.
                    if (testDisplayVisible) {
                        testDisplayVisible = false;
                        testValueText.setVisibility(View.GONE);
                        sendCommand("55 AA 06 00 01 33 02 0E 00 24 EA");
                    } else {
                        testDisplayVisible = true;
                        testValueText.setVisibility(View.VISIBLE);
                        sendCommand("55 AA 06 00 01 33 02 0E 01 E4 2B");
                        sendCommand("55 AA 05 00 01 33 02 0A DA 70");
                    }
                }
            }
        });

    }

    /**
     * Publishes the static instance and binds every view field used by the listeners and the
     * refresh methods.
     */
    @Override
    public void initData() {
        super.initData();

        instance = this;

        exitOrderText = getRootView().findViewById(R.id.djm_d4_operation_tv_exit_order);
        bluetoothAddressText = getRootView().findViewById(R.id.djm_d4_operation_tv_bluetooth_address);
        imageModeBg = getRootView().findViewById(R.id.djm_d4_operation_iv_image_mode_bg);
        modeValueText = getRootView().findViewById(R.id.djm_d4_operation_tv_mode_value);
        pressureAddButton = getRootView().findViewById(R.id.djm_d4_operation_ib_pressure_add_00);
        pressureSubButton = getRootView().findViewById(R.id.djm_d4_operation_ib_pressure_sub_00);
        pressureValueText = getRootView().findViewById(R.id.djm_d4_operation_tv_pressure_value_00);
        imageTimeText = getRootView().findViewById(R.id.djm_d4_operation_tv_image_time_value);
        waitText = getRootView().findViewById(R.id.djm_d4_operation_tv_wait_value);
        stepNowText = getRootView().findViewById(R.id.djm_d4_operation_tv_step_now_value);
        stepText = getRootView().findViewById(R.id.djm_d4_operation_tv_step_value);
        positionText = getRootView().findViewById(R.id.djm_d4_operation_tv_position_value);
        skipButton = getRootView().findViewById(R.id.djm_d4_operation_ib_skip);
        resetButton = getRootView().findViewById(R.id.djm_d4_operation_ib_reset);
        startButton = getRootView().findViewById(R.id.djm_d4_operation_ib_start);

        testValueText = getRootView().findViewById(R.id.tv_test_value);

        bottomLayout = getRootView().findViewById(R.id.djm_d4_operation_rl_bottom);
        customWorkLayout = getRootView().findViewById(R.id.rl_custom_work_d4);
        nanShanBottomLayout = getRootView().findViewById(R.id.rl_custom_work_nan_shan_botttom);


        flowGroup = getRootView().findViewById(R.id.djm_custom_work_rg_flow);
        pressureGroup = getRootView().findViewById(R.id.djm_custom_work_rg_pressure);
        rhythmGroup = getRootView().findViewById(R.id.djm_custom_work_rg_rhythm);


        flow0Button = getRootView().findViewById(R.id.djm_custom_work_rb_flow_0);
        flow1Button = getRootView().findViewById(R.id.djm_custom_work_rb_flow_1);
        flow2Button = getRootView().findViewById(R.id.djm_custom_work_rb_flow_2);
        flow3Button = getRootView().findViewById(R.id.djm_custom_work_rb_flow_3);
        flow4Button = getRootView().findViewById(R.id.djm_custom_work_rb_flow_4);

        pressure0Button = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_0);
        pressure1Button = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_1);
        pressure2Button = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_2);
        pressure3Button = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_3);
        pressure4Button = getRootView().findViewById(R.id.djm_custom_work_rb_pressure_4);

        rhythm0Button = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_0);
        rhythm1Button = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_1);
        rhythm2Button = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_2);
        rhythm3Button = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_3);
        rhythm4Button = getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_4);
    }

    /**
     * Posts the device id to the powder endpoint with eight-second timeouts and stores only the
     * returned total time. Errors, a null data object and bad JSON are logged, and the stored
     * value is left unchanged.
     */
    private void fetchTotalTime() {

        String deviceid = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceid);

        OkHttpUtils
                .post()
                .url("https://api.example/Facility/ChangePowder")
                .addParams("deviceid", deviceid)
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
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onResponse" + response + "=== " + deviceid);

                        try {
                            // Parsing or a null response body throws inside the try, so the
                            // exception is caught and logged.
                            PowderData data = new Gson().fromJson(response, PowderResponse.class).getData();
                            if (data != null) {

                                PrefsHelper.putInt("d4_total_time", data.getTotaltime());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Checks with the server before a new session can start. A loading dialog stays up until the
     * response decides between a change-powder dialog, continuing to initLibrary, or an error
     * toast.
     */
    private void verifyPowderChange() {

        LoadingDialog.showLoadingWithMessage(getActivity(), "正在验证");

        String deviceid = PrefsHelper.getString2("device_id");
        LogUtil.infoDetail("TAG", "-----------查询是否要换粉  deviceid = " + deviceid);

        OkHttpUtils
                .post()
                .url("https://api.example/Facility/ChangePowder")
                .addParams("deviceid", deviceid)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onError============" + e.getMessage());
                        // The loading dialog is closed on a network error, and no toast is shown.
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.infoDetail("TAG", "funChangePowder--------onResponse" + response + "=== " + deviceid);

                        try {
                            Gson mGson = new Gson();
                            PowderResponse changeBean = mGson.fromJson(response, PowderResponse.class);
                            PowderData data = changeBean.getData();
                            if (data != null) {
                                int changePowder = data.getChangePowder();
                                int tips = data.getTips();
                                // Either flag shows the dialog, and the boolean passed is whether
                                // changePowder equals 1. Confirm resets the stored total time to
                                // 0, cancel keeps the server value, and both continue to
                                // initLibrary.
                                if (changePowder == 1 || tips == 1) {
                                    LoadingDialog.dismissLoading();
                                    PrefsHelper.putInt("d4_total_time", data.getTotaltime());
                                    ChangePowderDialog.show(getActivity(), changePowder == 1, new ChangePowderDialog.ChangePowderListener() {
                                        @Override
                                        public void onCancel() {
                                            LogUtil.infoDetail("TAG", "弹框取消了");
                                            initLibrary(getActivity());
                                        }

                                        @Override
                                        public void onConfirm() {

                                            ChangePowderDialog.dismiss();
                                            PrefsHelper.putInt("d4_total_time", 0);
                                            LogUtil.infoDetail("TAG", "验证成功了");


                                            initLibrary(getActivity());
                                        }
                                    });
                                } else {
                                    // With neither flag set, the server's total time is stored and
                                    // the flow goes on to initLibrary.
                                    PrefsHelper.putInt("d4_total_time", data.getTotaltime());
                                    initLibrary(getActivity());
                                }
                            } else {
                                LoadingDialog.dismissLoading();

                                // When data is null, the server message is shown if there is one,
                                // and a generic server error otherwise.
                                if (changeBean.getMessages() != null) {
                                    ToastUtils.showToast(getActivity(), changeBean.getMessages());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.server_exception));
                                }
                            }
                        } catch (Exception e) {
                            LoadingDialog.dismissLoading();
                            ToastUtils.showToast(getActivity(), getString(R.string.server_exception));
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Adds the durations of steps from index from up to, but not including, index to. For example,
     * durations 30, 60 and 90 with from 1 and to 3 give 150; from equal to to gives 0. Both bounds
     * must lie within the array.
     */
    private int sumStepDuration(ProgramStep[] steps, int from, int to) {
        int total = 0;

        for (int i = from; i < to; ++i) {
            total += steps[i].getDuration();
        }

        return total;
    }

    /**
     * Uploads the new record once per budget. 0x60012 sets record_isupload to "false", and this
     * method sets it to "true" after the upload, so later starts in the same session skip it and
     * updates go through updateLocalRecord.
     */
    private void uploadFinalRecord() {

        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {

            String employeeId = PrefsHelper.getString2("djm_emp_name");
            String employeeUniqueNumber = PrefsHelper.getString2("djm_uniquenumber");
            // An empty employee name or unique number is sent as "0".
            if (TextUtils.isEmpty(employeeId)) employeeId = "0";
            if (TextUtils.isEmpty(employeeUniqueNumber)) employeeUniqueNumber = "0";

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(employeeId);
            operationRecord.setOpid(employeeUniqueNumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));

            // Time is elapsed seconds and date is the current epoch milliseconds, both stored as
            // strings.
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            recordModeUsed();
            Gson gson = new Gson();
            // The record body is JSON holding the mode list text, both point lists and the current
            // intensity.
            String recordJson = gson.toJson(new ModeAndPressureRecord(modeRecordText, modePoints, String.valueOf(intensityLevel), pressurePoints));
            operationRecord.setRecord(recordJson);
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), operationRecord);

            // 本地标记为已上传
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Saves progress only when elapsedSeconds is a multiple of 20 and at least 20 seconds of
     * budget remain. For example, elapsed 40 with 100 left saves, while elapsed 40 with 15 left
     * does not.
     */
    private void saveProgressRecord() {

        if (elapsedSeconds % 20 != 0) return;           // 每 20 s 才上报一次
        if (remainingSeconds < 20) return;              // 但最后不足 20 s 时直接跳过

        // The record id comes from the record_cid preference so the local update matches the
        // stored record.
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        recordModeUsed();                                       // 记录模式
        operationRecord.setRecord(
                new Gson().toJson(
                        new ModeAndPressureRecord(
                                modeRecordText, modePoints,
                                String.valueOf(intensityLevel),
                                pressurePoints)));
        RecordUploader.updateLocalRecord(getContext(), operationRecord);
    }

    /**
     * Stops recording. It adds closing mode and pressure points, and in custom mode resets the
     * radios and sends zero flow, pressure and rhythm plus the stop frame. It then saves the
     * record locally. It returns at once when not running, so exit, stop, disconnect and destroy
     * can all call it.
     */
    private void finishRecording() {
        if (!running)
            return;
        startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_start);

        running = false;
        // After this call programMode is in usedModes, so the later call in this method changes
        // nothing.
        recordModeUsed();
        modePoints.add(new Points(elapsedSeconds, programMode));
        pressurePoints.add(new Points(elapsedSeconds, intensityLevel));

        setButtonsEnabled(false);
        if (customMode) {
            flowMode = 0;
            // RadioGroup.check changes the checked state without a click, so the flow radios'
            // click listeners do not run again here.
            flowGroup.check(R.id.djm_custom_work_rb_flow_0);
            pressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
            rhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);

            sendFlowCommand(0);
            sendCommand("55 AA 06 00 01 31 02 04 00 3C ED");
            sendCommand("55 AA 06 00 01 31 02 05 00 AC EC");
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
        }

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        recordModeUsed();
        Gson gson = new Gson();
        String recordJson = gson.toJson(new ModeAndPressureRecord(modeRecordText, modePoints, String.valueOf(intensityLevel), pressurePoints));
        operationRecord.setRecord(recordJson);

        RecordUploader.updateLocalRecord(getContext(), operationRecord);
    }

    /**
     * Runs when the budget reaches 0 while running. It stops, resets intensity and elapsed time,
     * reloads the program with preset modes falling back to mode 1, and syncs the record.
     */
    private void onProgramComplete() {
        finishRecording();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
        // Custom mode stays selected; any preset mode goes back to program 1.
        if (programMode != 4)
            programMode = 1;

        intensityLevel = 0;
        loadProgram();
        showIntensity(intensityLevel);
        skipRequested = false;
        inWaitPhase = true;
        elapsedSeconds = 0;
        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
        RecordUploader.syncRecord(requireContext(), operationRecord);
    }

    /**
     * Runs when every step of a preset has finished while budget remains. It stops recording and
     * returns to step 0 with the start wait, so the user must press start to run the program
     * again.
     */
    private void finishCycle() {
        finishRecording();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
        stepIndex = 0;
        intensityLevel = 0;
        sendIntensityCommand(0);
        showIntensity(intensityLevel);

        // The start-wait preference must hold an integer, because Integer.parseInt throws
        // otherwise.
        waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_d4"));

        stepProgressText = (stepIndex + 1) + "/" + steps.length;
        stepRemaining = steps[stepIndex].getDuration();

        sendFlowCommand(0);
        sendRhythmCommand(0);
        noOp();

        // Recomputed from step 0, so the total shows the full program length again.
        remainingTotal = sumStepDuration(steps, stepIndex, steps.length);
        skipRequested = false;
        inWaitPhase = true;
    }

    /**
     * Adds programMode to usedModes if it is new, then rebuilds the text. For example, [2] plus
     * mode 1 sorts to [1, 2], builds "1、2、", and the last separator is cut, giving "1、2".
     */
    private void recordModeUsed() {
        if (!usedModes.contains(programMode)) {
            usedModes.add(programMode);
            Collections.sort(usedModes);
            modeRecordText = "";
            for (int m = 0; m < usedModes.size(); m++)
                modeRecordText = modeRecordText + usedModes.get(m) + "、";
            modeRecordText = modeRecordText.substring(0, modeRecordText.lastIndexOf("、"));
            LogUtil.infoDetail("TAG", "modeRecord ================= " + modeRecordText);
        }
    }

    /**
     * Runs on the main looper, so every tick and every state change it makes happens on the UI
     * thread, in step with the click handlers.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Every tick while running either counts down custom mode here or hands the preset
                // case to advanceTick. When the budget reaches 0, onProgramComplete sets running
                // to false, so it runs only once.
                case 0x456: // 每秒心跳
                    if (running) {
                        if (remainingSeconds > 0) {
                            // Mode 4 has no steps, so only the session counters move and progress
                            // is saved.
                            if (programMode != 1 && programMode != 2 && programMode != 3) {
                                elapsedSeconds++;
                                remainingTotal--;
                                remainingSeconds--;
                                saveProgressRecord();
                                refreshTotalText();
                            } else {
                                advanceTick();
                            }
                        } else {
                            onProgramComplete();
                        }
                    }
                    break;
                // Shows the stored device id once connected; an empty id leaves the label as it
                // is.
                case 0x60009:
                    try {
                        String deviceid = PrefsHelper.getString2("device_id");
                        if (!TextUtils.isEmpty(deviceid))
                            bluetoothAddressText.setText(deviceid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted on disconnect; stops recording before showing the not-connected label.
                case 0x60010:
                    finishRecording();
                    try {
                        bluetoothAddressText.setText(R.string.djm_s520_device_not_connected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Loads a new budget and starts a fresh record. The budget is 660 seconds when
                // DeviceConfig.isFlagE is set, and otherwise the remaining_time preference. In
                // custom mode the operation starts at once, with the total set to the budget in
                // mode 4.
                case 0x60012:
                    try {
                        LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                        if (DeviceConfig.isFlagE) {
                            remainingSeconds = 660;
                        } else {
                            remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                        }
                        // Setting this to "false" lets the next startRecording upload the new
                        // record.
                        PrefsHelper.putString("record_isupload", "false");

                        // 初始化记录数据结构
                        operationRecord = new DjmOperationRecord();
                        modePoints = new ArrayList<>();
                        pressurePoints = new ArrayList<>();
                        elapsedSeconds = 0;
                        usedModes = new ArrayList<>();
                        modeRecordText = "";

                        if (customMode) {
                            if (programMode == 4)
                                remainingTotal = remainingSeconds;
                            startOperation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Triggers a scan retry.
                case 0x60013:
                    onConnect2();
                    break;

                // Redraws the test readout from the static test values, but only while it is
                // visible.
                case 0x808:
                    if (testDisplayVisible) {
                        String text = getString(R.string.djm_d4_test_text01) + testValue01 + "Kpa\n"
                                + getString(R.string.djm_d4_test_text11) + testValue11 + "Kpa\n"
                                + getString(R.string.djm_d4_test_text02) + testValue02 + "Kpa\n"
                                + getString(R.string.djm_d4_test_text12) + testValue12 + "Kpa\n"
                                + getString(R.string.djm_d4_test_text03) + testValue03 + "Kpa\n"
                                + getString(R.string.djm_d4_test_text13) + testValue13 + "Kpa\n"
                                + getString(R.string.djm_d4_test_text04) + testValue04 + "\n"
                                + getString(R.string.djm_d4_test_text05) + testValue05 + "\n"
                                + getString(R.string.djm_d4_test_text10) + testResultText;
                        testValueText.setText(text);
                    }
                    break;

                // While stopped in a preset with a wait still pending, the wait is reloaded from
                // preferences: the start wait for steps 0 and 1, the step wait for later steps.
                case 0x901:
                    if (!running) {
                        if ((programMode == 1 || programMode == 2 || programMode == 3) && waitCountdown != 0) {
                            if (stepIndex <= 1) {
                                waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_d4"));
                            } else {
                                waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_d4"));
                            }
                            refreshWaitTime();
                        }
                    }
                    break;

                // Stops recording and sends the stop frame.
                case 0x999:
                    finishRecording();
                    sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    break;
            }
        }
    };

    /**
     * Moves a preset program forward one tick. A pending skip is handled first. Otherwise a wait
     * phase counts down and then starts the step, and a run phase counts down the step and the
     * totals. All four labels are refreshed afterwards.
     */
    private void advanceTick() {
        if (skipRequested) {
            skipRequested = false;
            // Skipping a wait starts the step at once and sets the wait that will come before the
            // next step.
            if (inWaitPhase) {
                // 判断是否为规定步骤
                if (stepIndex >= 0 && stepIndex < steps.length - 1) {
                    // For these step indexes, and for every step of mode 3, the next wait is zero;
                    // other steps get the step-wait preference.
                    if ((programMode == 1 && (stepIndex == 7 || stepIndex == 8)) ||
                            (programMode == 2 && (stepIndex == 4 || stepIndex == 5)) ||
                            (programMode == 3)) {
                        waitCountdown = 0;
                    } else {
                        waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_d4"));
                    }
                } else {
                    // The last step has no following step, so no wait is set.
                    waitCountdown = 0;
                }
                sendCurrentStep();
                inWaitPhase = false;
            } else {
                // Skipping during a run phase moves straight to the next step.
                advanceStep();
            }
        } else if (inWaitPhase) {

            // The countdown is decremented before the test. A wait of 3 starts the step on the
            // third tick, and a wait of 0 starts it on the first tick.
            if (--waitCountdown <= 0) {
                if (stepIndex >= 0 && stepIndex < steps.length) {
                    sendCurrentStep();
                }

                // 判断是否为规定步骤
                if (stepIndex >= 0 && stepIndex < steps.length - 1) {
                    // Same rule as the skip branch, with the zero-wait step indexes listed here.
                    if ((programMode == 1 && (stepIndex == 6 || stepIndex == 7)) ||
                            (programMode == 2 && (stepIndex == 3 || stepIndex == 4)) ||
                            (programMode == 3)) {
                        waitCountdown = 0;
                    } else {
                        waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_d4"));
                    }
                } else {
                    waitCountdown = 0;
                }
                inWaitPhase = false;
            }
        } else {
            // One second is taken from the session, budget, total and step counters.
            int secs = 1;
            elapsedSeconds += secs;
            remainingSeconds -= secs;
            remainingTotal -= secs;
            stepRemaining -= secs;

            // The total check comes first. On the last step, where step and total both reach 0 on
            // the same tick, finishCycle runs instead of advanceStep.
            if (remainingTotal <= 0) {
                finishCycle();
            } else if (stepRemaining <= 0) {
                advanceStep();
            }
            saveProgressRecord();
        }
        refreshStepText();
        refreshStepTime();
        refreshWaitTime();
        refreshTotalText();

    }

    /**
     * Moves to the next step. Past the last index, finishCycle runs instead; for example, with 10
     * steps, index 9 becomes 10 and the cycle finishes. Otherwise it plays the tip sound, loads
     * the new step's duration, sends zero flow and rhythm, and returns to the wait phase.
     */
    private void advanceStep() {
        if (++stepIndex >= steps.length) {
            finishCycle();
        } else {

            try {
                // Sound errors are swallowed so a missing sound pool cannot stop the step change.
                BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }


            stepProgressText = (stepIndex + 1) + "/" + steps.length;
            stepRemaining = steps[stepIndex].getDuration();

            sendFlowCommand(0);
            sendRhythmCommand(0);
            noOp();

            // The total now covers the new step and every step after it.
            remainingTotal = sumStepDuration(steps, stepIndex, steps.length);
            inWaitPhase = true;
        }
    }

    /**
     * Covers the pressure and rhythm radios only. The flow radios stay enabled because they start
     * the custom operation.
     */
    private void setButtonsEnabled(boolean enabled) {
        pressure0Button.setEnabled(enabled);
        pressure1Button.setEnabled(enabled);
        pressure2Button.setEnabled(enabled);
        pressure3Button.setEnabled(enabled);
        pressure4Button.setEnabled(enabled);
        rhythm0Button.setEnabled(enabled);
        rhythm1Button.setEnabled(enabled);
        rhythm2Button.setEnabled(enabled);
        rhythm3Button.setEnabled(enabled);
        rhythm4Button.setEnabled(enabled);
    }

    private void noOp() { }

    /**
     * Sends the first tick after one second and then one every second. The task only posts 0x456,
     * so all counting happens on the main thread.
     */
    private void startTickTimer() {
        tickExecutor = Executors.newScheduledThreadPool(10);
        tickExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(0x456); // 每秒触发
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Runs on the command thread. The 80 ms sleep before each write, inside a synchronized method,
     * leaves at least that gap between consecutive frames.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(byte[] value) {

        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // The client can be null before lazyLoad runs, and a write at that point is
            // dropped silently.
            if (bleClient != null)
                bleClient.writeData(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the wait label so it shows any wait value changed while the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.infoDetail("TAG", "   -----------  onResume()");

        refreshWaitTime();
    }

    /**
     * Shows "-" in custom mode; otherwise the remaining wait seconds are formatted through
     * DateFormatUtils.
     */
    private void refreshWaitTime() {
        if (programMode == 4) {
            waitText.setText("-");
        } else {
            String timeStr = DateFormatUtils.formatDurationMs(waitCountdown);
            waitText.setText(timeStr);
        }
    }

    /**
     * Same rule for the run seconds left in the current step.
     */
    private void refreshStepTime() {
        if (programMode == 4) {
            stepNowText.setText("-");
        } else {
            String timeStr = DateFormatUtils.formatDurationMs(stepRemaining);
            stepNowText.setText(timeStr);
        }
    }

    /**
     * Formats the program total as hours, minutes and seconds.
     */
    private void refreshTotalText() {
        String timeStr = DateFormatUtils.formatDurationHms(remainingTotal);
        imageTimeText.setText(timeStr);
    }

    /**
     * Resets the display and counters for programMode. A preset goes back to step 0, with the
     * total as the sum of all step durations, the first step's duration and the start wait from
     * preferences. Mode 4 clears the table and uses the budget as its total. Any other value only
     * refreshes the labels.
     */
    private void loadProgram() {
        switch (programMode) {
            case 1:
                // Mode 1 sets no position label here; refreshStepText picks it per step.
                modeValueText.setText(R.string.djm_s520_operation_ns_Full_face_care);
                steps = ProgramTables.presetOne;
                stepIndex = 0;
                stepProgressText = (stepIndex + 1) + "/" + steps.length;
                remainingTotal = sumStepDuration(steps, stepIndex, steps.length);
                stepRemaining = steps[stepIndex].getDuration();

                // The start-wait preference must hold an integer, because Integer.parseInt throws
                // otherwise.
                waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_d4"));

                skipRequested = false;
                inWaitPhase = true;

                break;
            case 2:
                modeValueText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                positionText.setText(R.string.djm_s520_operation_ns_Local_nursing);

                steps = ProgramTables.presetFour;
                stepIndex = 0;
                stepProgressText = (stepIndex + 1) + "/" + steps.length;
                remainingTotal = sumStepDuration(steps, stepIndex, steps.length);
                stepRemaining = steps[stepIndex].getDuration();

                waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_d4"));

                skipRequested = false;
                inWaitPhase = true;

                break;
            case 3:

                modeValueText.setText(R.string.djm_s520_operation_ns_Eye_care);
                positionText.setText(R.string.djm_s520_operation_ns_Eye_care);

                steps = ProgramTables.presetFive;
                stepIndex = 0;
                stepProgressText = (stepIndex + 1) + "/" + steps.length;
                remainingTotal = sumStepDuration(steps, stepIndex, steps.length);
                stepRemaining = steps[stepIndex].getDuration();

                waitCountdown = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_d4"));

                skipRequested = false;
                inWaitPhase = true;

                break;

            case 4:
                modeValueText.setText(R.string.djm_s520_operation_ns_custom);
                positionText.setText("-");
                steps = null;
                stepProgressText = "0/0";
                stepIndex = 0;
                // Custom mode's total is whatever budget is loaded at this moment, which may be 0
                // before 0x60012 runs.
                remainingTotal = remainingSeconds;
                stepRemaining = 0;
                waitCountdown = 0;
                skipRequested = false;
                inWaitPhase = true;
                break;

        }

        refreshStepText();
        refreshTotalText();
        refreshStepTime();
        refreshWaitTime();

    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.infoDetail("TAG", "   -----------  onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtil.infoDetail("TAG", "   -----------  onStop()");
    }


    /**
     * Writes the intensity offset as plain text; a failure is logged and the view is left as it
     * was.
     */
    private void showIntensity(int value) {
        String rv = String.valueOf(value);
        try {
            pressureValueText.setText(rv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen program chooser each time. It preselects the current mode and
     * previews each choice. Confirm applies the choice, with a budget check for presets.
     */
    private void showProgramPopup(int mode) {
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View popupView = inflater.inflate(R.layout.djm_operation_program_pop_selector_ns, null);

            // Any popup still showing is dismissed first, so only one exists at a time.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(popupView);

            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            popupWindow.setBackgroundDrawable(cd);

            popLayout = popupView.findViewById(R.id.djm_operation_program_pop_cl_ns);
            popModeImage = popupView.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_image);
            popModeGroup = popupView.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_rg);
            popTotalStepText = popupView.findViewById(R.id.djm_operation_program_pop_ns_tv_mode_total_step);
            popConfirmText = popupView.findViewById(R.id.djm_operation_program_pop_ns_tv_confirm);
            popModeBg = popupView.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_bg);

            // 拦截点击，避免穿透到外层关闭弹窗
            popModeBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Preselects the current mode; a value outside 1 to 4 leaves nothing checked.
            switch (mode) {
                case 1:
                    popModeGroup.check(R.id.djm_operation_ns_pop_rb_01);
                    popModeImage.setImageResource(R.drawable.mode_1);
                    popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                    break;
                case 2:
                    popModeGroup.check(R.id.djm_operation_ns_pop_rb_02);
                    popModeImage.setImageResource(R.drawable.mode_2);
                    popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                    break;
                case 3:
                    popModeGroup.check(R.id.djm_operation_ns_pop_rb_03);
                    popModeImage.setImageResource(R.drawable.mode_3);
                    popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                    break;

                case 4:
                    popModeGroup.check(R.id.djm_operation_ns_pop_rb_04);
                    popModeImage.setImageResource(R.drawable.mode_0);
                    popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                    break;
            }

            // Only updates the preview image and step text; nothing is applied until confirm.
            popModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (popModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            popModeImage.setImageResource(R.drawable.mode_1);
                            popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            popModeImage.setImageResource(R.drawable.mode_2);
                            popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            popModeImage.setImageResource(R.drawable.mode_3);
                            popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            popModeImage.setImageResource(R.drawable.mode_0);
                            popTotalStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                            break;
                    }
                }
            });
            // Tapping the outer layout closes the popup without applying the choice.
            popLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // Confirm applies the chosen mode. Re-choosing the current mode only closes the popup.
            // A preset is refused through showRemainingTimeDialog when the budget is positive but
            // below its threshold: 576 seconds for mode 1, 175 for mode 2, 165 for mode 3. For
            // example, 300 seconds left blocks mode 1 but allows mode 2; 0 seconds allows any.
            popConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (popModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            if (programMode == 1)
                                break;

                            if (remainingSeconds > 0 && remainingSeconds < 96 * 6) {
                                showRemainingTimeDialog(1);
                                break;
                            }
                            programMode = 1;
                            bottomLayout.setVisibility(View.GONE);
                            customWorkLayout.setVisibility(View.GONE);
                            if (DjmD4MainActivity.instance != null)
                                DjmD4MainActivity.instance.uiHandler.sendEmptyMessage(0x1002);
                            sendCommand("55 AA 06 00 01 31 02 04 05 3F 2D");


                            resetProgramState();
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            if (programMode == 2)
                                break;
                            if (remainingSeconds > 0 && remainingSeconds < 175) {
                                showRemainingTimeDialog(2);
                                break;
                            }
                            programMode = 2;
                            bottomLayout.setVisibility(View.GONE);
                            customWorkLayout.setVisibility(View.GONE);
                            if (DjmD4MainActivity.instance != null)
                                DjmD4MainActivity.instance.uiHandler.sendEmptyMessage(0x1002);
                            sendCommand("55 AA 06 00 01 31 02 04 05 3F 2D");

                            resetProgramState();

                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            if (programMode == 3)
                                break;
                            if (remainingSeconds > 0 && remainingSeconds < 165) {
                                showRemainingTimeDialog(3);
                                break;
                            }
                            programMode = 3;
                            bottomLayout.setVisibility(View.GONE);
                            customWorkLayout.setVisibility(View.GONE);
                            if (DjmD4MainActivity.instance != null)
                                DjmD4MainActivity.instance.uiHandler.sendEmptyMessage(0x1002);
                            sendCommand("55 AA 06 00 01 31 02 04 05 3F 2D");

                            resetProgramState();

                            break;
                        case R.id.djm_operation_ns_pop_rb_04:

                            if (programMode == 4)
                                break;

                            // Custom mode has no budget check and shows the custom controls
                            // instead of the bottom layout.
                            programMode = 4;
                            try {
                                bottomLayout.setVisibility(View.INVISIBLE);
                                customWorkLayout.setVisibility(View.VISIBLE);
                                if (DjmD4MainActivity.instance != null)
                                    DjmD4MainActivity.instance.uiHandler.sendEmptyMessage(0x1003);
                                customMode = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sendCommand("55 AA 06 00 01 31 02 04 00 3C ED");

                            resetProgramState();

                            break;
                    }
                    // The popup closes after every confirm, including ones that changed nothing or
                    // opened the time dialog.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // Full-screen size, so the outer layout catches taps outside the chooser.
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets intensity to 0, reloads the program, and sends zero intensity, flow and rhythm so the
     * device matches the new mode.
     */
    private void resetProgramState() {
        try {
            intensityLevel = 0;
            loadProgram();

            sendIntensityCommand(intensityLevel);
            showIntensity(intensityLevel);

            sendFlowCommand(0);
            sendRhythmCommand(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows how much budget is left and lets the user switch to mode anyway. A new dialog is built
     * on every call.
     */
    private void showRemainingTimeDialog(int mode) {
        try {
            if (remainingTimeDialogBuilder != null)
                remainingTimeDialogBuilder = null;
            if (remainingTimeDialog != null)
                remainingTimeDialog = null;
            try {
                remainingTimeDialogBuilder = new RemainingTimeDialog.RemainingTimeDialogBuilder(getActivity());
                remainingTimeDialog = remainingTimeDialogBuilder.build();

                String text01 = getString(R.string.djm_s520_remaining_time_left_tip_01);
                String text02 = getString(R.string.djm_s520_remaining_time_left_tip_02);
                String text03 = getString(R.string.djm_s520_remaining_time_left_tip_03);

                String text = text01;
                // Under a minute, only the seconds are shown. For example, 45 gives tip01 + "45" +
                // tip03, and 130 gives tip01 + "2" + tip02 + "10" + tip03.
                if (remainingSeconds / 60 <= 0) {
                    text = text + remainingSeconds % 60 + text03;
                } else
                    text = text + remainingSeconds / 60 + text02 + remainingSeconds % 60 + text03;


                remainingTimeDialogBuilder.contentText.setText(text);

                remainingTimeDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mode is effectively final, so the listener switches to the mode that was
                        // passed in when the dialog was built.
                        programMode = mode;
                        bottomLayout.setVisibility(View.GONE);
                        customWorkLayout.setVisibility(View.GONE);
                        if (DjmD4MainActivity.instance != null)
                            DjmD4MainActivity.instance.uiHandler.sendEmptyMessage(0x1002);
                        resetProgramState();
                        remainingTimeDialog.dismiss();
                    }
                });
                remainingTimeDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog is built once and reused; later calls only show it again. Confirm returns to
     * program 1 with zero intensity and flow.
     */
    private void showResetDialog() {
        try {
            if (resetDialog != null) {
                if (!resetDialog.isShowing())
                    resetDialog.show();
            } else {
                try {
                    resetDialogBuilder = new ProgressResetDialog.ProgressResetDialogBuilder(getActivity());
                    resetDialog = resetDialogBuilder.build();
                    resetDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            programMode = 1;
                            intensityLevel = 0;

                            sendFlowCommand(0);
                            sendIntensityCommand(intensityLevel);

                            loadProgram();
                            showIntensity(intensityLevel);

                            resetDialog.dismiss();
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Parameters_reset));
                        }
                    });

                    resetDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the custom operation from a flow radio. Without a connection it resets the radios,
     * sends zero frames and prompts to reconnect. With no budget it goes to the server check.
     * Otherwise it enables the radios and, in mode 4, starts recording and sends the chosen flow.
     */
    private void startOperation() {
        if (bleClient.isConnected()) {
            if (remainingSeconds <= 0) {
                // The flow radio is put back to 0 because nothing starts until a new budget is
                // loaded.
                if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0)
                    flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                    return;
                }
                verifyPowderChange();
            } else {
                setButtonsEnabled(true);

                // Only mode 4 starts here; presets show a toast because they start from the start
                // button.
                if (programMode == 4) {
                    sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                    startRecording();

                    if (customMode) {
                        if (flowMode == 1) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_1)
                                flowGroup.check(R.id.djm_custom_work_rb_flow_1);
                            sendCommand("55 AA 06 00 01 31 02 03 01 CC 2E");
                        } else if (flowMode == 2) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_2)
                                flowGroup.check(R.id.djm_custom_work_rb_flow_2);
                            sendCommand("55 AA 06 00 01 31 02 03 02 CD 6E");
                        } else if (flowMode == 3) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_3)
                                flowGroup.check(R.id.djm_custom_work_rb_flow_3);
                            sendCommand("55 AA 06 00 01 31 02 03 03 0D AF");
                        } else if (flowMode == 4) {
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_4)
                                flowGroup.check(R.id.djm_custom_work_rb_flow_4);
                            sendCommand("55 AA 06 00 01 31 02 03 04 CF EE");
                        } else {
                            // flowMode 0 means stop, so recording ends as soon as it began.
                            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0)
                                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
                            finishRecording();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }
                } else
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
            }
        } else {

            // These frames are queued even while disconnected; sendBytes calls writeData whenever
            // the client exists.
            if (flowGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0)
                flowGroup.check(R.id.djm_custom_work_rb_flow_0);
            pressureGroup.check(R.id.djm_custom_work_rb_pressure_0);
            rhythmGroup.check(R.id.djm_custom_work_rb_rhythm_0);
            sendFlowCommand(0);
            sendRhythmCommand(0);

            finishRecording();
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

            if (getActivity() != null) {

                if (bleClient.isScanning())
                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                else
                    TimeoutDialog.showTimeoutDialog(getActivity());
            }
        }
    }

    /**
     * Sends the current step's level as flow and its mode as rhythm, then sends intensity one
     * second later using whatever intensityLevel holds at that moment. steps must be non-null and
     * stepIndex inside it.
     */
    private void sendCurrentStep() {
        sendFlowCommand(steps[stepIndex].getLevel());
        sendRhythmCommand(steps[stepIndex].getMode());
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendIntensityCommand(intensityLevel);
            }
        }, 1000);
    }

    /**
     * Shifts the offset by 20 and encodes it as two upper-case hex digits for CommandBuilder. For
     * example, -20 gives "00", 5 gives "19" and 20 gives "28". The plus and minus buttons keep the
     * input between -20 and 20.
     */
    private void sendIntensityCommand(int value) {
        String hex = "00";
        int p = value + 20;
        try {
            hex = Integer.toHexString(p).toUpperCase();
            if (hex.length() == 1) {
                hex = "0".concat(hex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCommand(CommandBuilder.buildCommand("06 00 01 31 02 06" + hex));
    }

    /**
     * Shows the step progress, and in mode 1 the body-position label for steps 0 to 9. Any other
     * index gets an empty label, and mode 4 shows "-".
     */
    private void refreshStepText() {
        stepText.setText(stepProgressText);
        if (programMode == 1) {
            String text = "";
            switch (stepIndex) {
                case 0:
                    text = getString(R.string.djm_s520_operation_ns_position_01);
                    break;
                case 1:
                    text = getString(R.string.djm_s520_operation_ns_position_02);
                    break;
                case 2:
                    text = getString(R.string.djm_s520_operation_ns_position_03);
                    break;
                case 3:
                    text = getString(R.string.djm_s520_operation_ns_position_04);
                    break;
                case 4:
                    text = getString(R.string.djm_s520_operation_ns_position_05);
                    break;
                case 5:
                    text = getString(R.string.djm_s520_operation_ns_position_06);
                    break;
                case 6:
                    text = getString(R.string.djm_s520_operation_ns_position_07);
                    break;
                case 7:
                    text = getString(R.string.djm_s520_operation_ns_position_08);
                    break;
                case 8:
                    text = getString(R.string.djm_s520_operation_ns_position_09);
                    break;
                case 9:
                    text = getString(R.string.djm_s520_operation_ns_position_10);
                    break;
            }

            positionText.setText(text);
        }
        if (programMode == 4)
            stepText.setText("-");
    }

    /**
     * Sends two frames: one chosen by level, then a second chosen by whether level is above 0.
     * Levels 0 and 5 share the first frame, and a level outside 0 to 5 sends only the second.
     */
    private void sendFlowCommand(int value) {
        switch (value) {
            case 0:
                sendCommand("55 AA 06 00 01 31 02 03 00 0C EF");
                break;
            case 1:
                sendCommand("55 AA 06 00 01 31 02 03 01 CC 2E");
                break;
            case 2:
                sendCommand("55 AA 06 00 01 31 02 03 02 CD 6E");
                break;
            case 3:
                sendCommand("55 AA 06 00 01 31 02 03 03 0D AF");
                break;
            case 4:
                sendCommand("55 AA 06 00 01 31 02 03 04 CF EE");
                break;
            case 5:
                sendCommand("55 AA 06 00 01 31 02 03 00 0C EF");
                break;
        }

        if (value > 0)
            sendCommand("55 AA 06 00 01 31 02 04 05 3F 2D");
        else
            sendCommand("55 AA 06 00 01 31 02 04 00 3C ED");
    }

    /**
     * Sends one frame per rhythm value from 0 to 5; any other value sends nothing.
     */
    private void sendRhythmCommand(int value) {

        switch (value) {
            case 0:
                sendCommand("55 AA 06 00 01 31 02 05 00 AC EC");
                break;
            case 1:
                sendCommand("55 AA 06 00 01 31 02 05 0A AB 6C");
                break;
            case 2:
                sendCommand("55 AA 06 00 01 31 02 05 05 AF 2C");
                break;
            case 3:
                sendCommand("55 AA 06 00 01 31 02 05 03 AD AC");
                break;
            case 4:
                sendCommand("55 AA 06 00 01 31 02 05 02 6D 6D");
                break;
            case 5:
                sendCommand("55 AA 06 00 01 31 02 05 01 6C 2D");
                break;
        }

    }

    /**
     * Starts recording unless it is already running. It adds opening mode and pressure points,
     * then uploads the record if this budget has not been uploaded yet.
     */
    private void startRecording() {
        if (running)
            return;
        startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_stop);
        running = true;
        recordModeUsed();
        modePoints.add(new Points(elapsedSeconds, programMode));
        pressurePoints.add(new Points(elapsedSeconds, intensityLevel));
        uploadFinalRecord();
    }

    /**
     * On teardown it stops recording, queues the stop frame and uploads stored records. It then
     * hands the client to BleClient.closeOn and shuts down both executors. instance is cleared so
     * other code stops reaching this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            finishRecording();
            // Queued before shutdown; ExecutorService.shutdown still runs tasks that are already
            // queued.
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

            RecordUploader.uploadTemporaryRecords(getActivity());

            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();

            instance = null;

            if (resetDialogBuilder != null) resetDialogBuilder = null;
            if (resetDialog != null) resetDialog = null;
            if (remainingTimeDialogBuilder != null) remainingTimeDialogBuilder = null;
            if (remainingTimeDialog != null) remainingTimeDialog = null;

            // Stops the tick source so no further 0x456 messages are posted.
            if (tickExecutor != null) {
                tickExecutor.shutdown();
                tickExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call queues its write on a single background thread, so calls return at once and never
     * block the UI. Frames reach the device in the order in which they were queued.
     */
    public void sendCommand(final String thisCommand) {

        // After commandExecutor has been shut down, execute throws RejectedExecutionException,
        // which is caught and logged here.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are stripped before HexUtils.hexToBytes converts the hex text into
                    // the bytes written.
                    String bytesOut = thisCommand.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", bytesOut);
                    byte[] bytes = HexUtils.hexToBytes(bytesOut);
                    sendBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the 0x10 request returning 0x11 continues. It calls onVerified with status 1, which
     * keeps the stored remaining_time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    /**
     * Status 0 stores a budget of 576 seconds, the same value as the mode 1 threshold. Every
     * status then posts 0x60012, which reads remaining_time back into remainingSeconds.
     */
    @Override
    protected void onVerified(int status) {
        super.onVerified(status);

        if (status == 0) {
            PrefsHelper.putString("remaining_time", String.valueOf(96 * 6));
        }

        uiHandler.sendEmptyMessage(0x60012);
    }

}
