/*
 * Runs the MS-01 treatment screen. It scans and connects over BLE, rebuilds incoming notification
 * bytes into frames for Ms01FrameParser, and turns taps and handler messages into hex commands
 * that are queued for one sender thread. A one-second scheduler posts message 1110 to
 * messageHandler, which counts down either the session or the 10-minute extension countdown, steps
 * through the mode-1 sequence and saves the treatment record at intervals. Other message codes
 * sent to the same handler start, stop or reset the session, change the cooling state and load a
 * newly verified session length. A record is created on the first start after a session is loaded,
 * then updated every 20 ticks and at each stop.
 */
package com.dj.djmshare.ui.ms01.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.pickerview.WheelView.WheelPicker;
import com.dj.djmshare.ui.ms01.widget.Ms01ModeProgressView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import app.core.DeviceConfig;

import app.dialog2.DelayedTipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ui.operation.OperationStep;
import ui.operation.OperationSteps;

import app.ms01.protocol.Ms01Commands;
import app.ms01.protocol.Ms01FrameParser;

import app.upload.RecordUploader;

import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * Operation screen for the MS-01 device. It owns the BLE link, the session countdown, the optional
 * 10-minute extension countdown and the local treatment record. All state changes go through
 * messageHandler on the main thread. The one exception is sendCommand, which only writes bytes
 * from a worker thread.
 */
public class DjmMs01PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener, DelayedTipDialog.DelayedListener {
    private TextView exitOrderText;
    public TextView timeText;
    public ImageView startIcon;
    public TextView modeBgText;
    public TextView modeText;
    public ImageView modeIcon;
    public Ms01ModeProgressView progressView;
    public TextView taktText1;
    public TextView taktText2;
    public TextView taktText3;
    public TextView taktText4;
    public TextView pressureBgText;
    public TextView pressureSubText;
    public TextView pressureAddText;
    public ImageView coolHotIcon;
    public ImageView glassIcon;

    /**
     * Shows live test readings; it is visible only while test mode is on.
     */
    private TextView testText;

    /**
     * Static handle to the live fragment, set in initData and cleared in onDestroy. The exit
     * listener shows the exit tip only while it is non-null.
     */
    public static DjmMs01PhyFragment currentInstance;
    /**
     * Created in lazyLoad; the start button, onConnect2 and writeBytes use it.
     */
    public BleClient bleClient;
    /**
     * Bound to the main looper, so every case below runs on the UI thread and may touch views and
     * counters without locking. The ticker, the BLE callbacks and onVerified all post to it.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1110:
                    // While the extension countdown is armed, the session countdown is frozen:
                    // this branch takes the tick, and the else-if below does not run.
                    if (countdownActive) {
                        // 10分钟回数
                        if (countdownRunning) {
                            // Counts down only after message 393217 has set countdownRunning;
                            // onConnect alone arms the countdown but leaves it paused.
                            countdownSeconds--;
                            // At zero the value is pinned to 0, cmdSet020200 is queued and both
                            // flags are cleared, so the next tick resumes normal session handling.
                            // The dialog text below is still refreshed once, showing 0.
                            if (countdownSeconds <= 0) {
                                countdownSeconds = 0;
                                sendCommand(Ms01Commands.cmdSet020200);
                                countdownActive = false;
                                countdownRunning = false;
                                try {
                                    DelayedTipDialog.getInstance(getActivity()).dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                DelayedTipDialog.getInstance(getActivity()).setContent(DateFormatUtils.formatDurationMs(countdownSeconds));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (running) {
                        // Normal session tick, reached only while running with no extension
                        // countdown armed. With time left it counts down; otherwise the else
                        // branch ends the session.
                        if (sessionSeconds > 0) {
                            // 正常倒计时
                            if (elapsedSeconds % 3 == 0) {
                                // The test runs before elapsedSeconds is incremented, so the
                                // working sound plays at elapsed values 0, 3, 6 and so on, every
                                // third second.
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);   // 执行工作状态的音乐
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            sessionSeconds--;
                            // Advances the shared tick counter; every 20th call writes the elapsed
                            // time and the power points into the local record.
                            saveRecordProgress(); //保存数据
                            refreshRemaining();
                            // On the third tick of a fresh session the difference reaches 3 and
                            // power is sent again. sendPowerCommand adds 5 only while the
                            // difference is below 3, so this call ends the start-up boost.
                            // Example: energy 20 is sent as 25 at start and as 20 here.
                            if ((totalSeconds - sessionSeconds) == 3) {
                                sendPowerCommand();
                            }
                            // The session ran out on this tick. cmdSet020200 is queued before
                            // stopTherapy saves the final record state. The record is then synced
                            // and both counters reset to 0, so the next start press goes to
                            // initLibrary instead of resuming.
                            if (sessionSeconds <= 0) {
                                if (running) {
                                    // 疗程结束
                                    sendCommand(Ms01Commands.cmdSet020200);
                                    stopTherapy();

                                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                                    RecordUploader.syncRecord(getActivity(), record);
                                    sessionSeconds = 0;
                                    totalSeconds = 0;
                                    // Rewinds the mode-1 sequence to its first step and that
                                    // step's duration, so the progress view returns to its idle
                                    // state.
                                    stepIndex = 1;
                                    remainingSeconds = operationSteps[stepIndex - 1].getDuration();
                                    refreshStepView();
                                }
                            }

                            // Only mode 1 has timed steps; in mode 2 the heat level comes from the
                            // four level buttons instead.
                            if (therapyMode == 1) {
                                remainingSeconds--;
                                if (remainingSeconds <= 0) {
                                    // Step advance. Past the last step the sequence wraps to step
                                    // 1 without a sound; every other advance plays the tip sound.
                                    // Example: with 3 steps, stepIndex 3 becomes 4, which wraps to
                                    // 1.
                                    stepIndex++;
                                    if (stepIndex > operationSteps.length) {
                                        stepIndex = 1;
                                    } else {
                                        try {
                                            BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1, 1, 0, 0, 1);   // 步骤切换提示音
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    remainingSeconds = operationSteps[stepIndex - 1].getDuration();
                                    refreshStepView();
                                }
                            }
                        } else {
                            // 疗程结束
                            sendCommand(Ms01Commands.cmdSet020200);
                            // Reached when a tick finds no time left while running, for example
                            // when message 393217 starts a session with sessionSeconds at 0. It
                            // ends the session the same way as the countdown reaching zero above.
                            stopTherapy();

                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getActivity(), record);
                            sessionSeconds = 0;
                            totalSeconds = 0;
                            stepIndex = 1;
                            remainingSeconds = operationSteps[stepIndex - 1].getDuration();
                            refreshStepView();
                        }
                    }
                    break;
                case 393217:
                    // A start event during an armed extension countdown only lets the countdown
                    // tick and resets its dialog; it does not start a session.
                    if (countdownActive) {
                        // 10分钟开始
                        countdownRunning = true;
                        try {
                            DelayedTipDialog.getInstance(getActivity()).reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // startTherapy sets running before sendModeCommand runs, and sendModeCommand
                    // drops its command when not running, so swapping these calls would lose the
                    // mode-2 heat level. Mode 1 gets its step command from refreshStepView
                    // instead.
                    if (!running) {
                        startTherapy();
                        refreshStepView();
                        if (therapyMode == 2) {
                            sendModeCommand();
                        }
                        // On a fresh session totalSeconds still equals sessionSeconds, so this
                        // first power value carries the +5 start-up boost. The fixed temperature
                        // target is sent after it.
                        sendPowerCommand();
                        sendTemperatureTarget();
                    }
                    break;
                case 393218:
                    // Ignored while the extension countdown is armed, so this event cannot end the
                    // session during it.
                    if (!countdownActive && running) {
                        stopTherapy();
                    }
                    break;
                case 393219:
                    // coolMode changes only here and in the next case. The cool/hot button only
                    // sends a request and waits for one of these events to update the icon.
                    coolMode = true;
                    refreshCoolHotIcon();
                    break;
                case 393220:
                    coolMode = false;
                    refreshCoolHotIcon();
                    break;
                case 393221:
                    // Resets the heat-level highlight to the static default; no command is sent
                    // here.
                    heatLevel = defaultHeatLevel;
                    refreshModeButtons();
                    break;
                case 393222: {
                    // The readout is built only in test mode, which five quick taps on the timer
                    // turn on. The static test fields are printed as they currently stand.
                    if (testMode) {   // 试验模式
                        String testStr
                                = getString(R.string.djm_ms01_test_text01) + testPressure1 + "Kpa\n"
                                + getString(R.string.djm_ms01_test_text02) + testPressure2 + "Kpa\n"
                                + getString(R.string.djm_ms01_test_text03) + testPressure3 + "Kpa\n"
                                + getString(R.string.djm_ms01_test_text04) + testPressure4 + "Kpa\n"
                                + getString(R.string.djm_ms01_test_text05) + testPressure5 + "Kpa\n"
                                + getString(R.string.djm_ms01_test_text06) + testPressure6 + "Kpa\n"
                                + getString(R.string.djm_ms01_test_text07) + testValue7 + "\n"
                                + getString(R.string.djm_ms01_test_text08) + testValue8 + "\n"
                                + getString(R.string.djm_ms01_test_text09) + testValue9 + "\n"
                                + getString(R.string.djm_ms01_test_text10) + testTemperature + "℃";
                        testText.setText(testStr);
                    }
                    break;
                }

                case 393223: {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_ms01_Air_pump_not_started));
                    break;
                }
                case 393224:
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_ms01_Starting_the_air_pump));
                    break;

                default:
                    break;
                case 393232: // 蓝牙断开
                    // On link loss, an armed extension countdown is dropped without sending
                    // anything, and a running session is closed locally, which saves its record.
                    if (countdownActive) {
                        countdownActive = false;
                        countdownRunning = false;
                        try {
                            DelayedTipDialog.getInstance(getActivity()).dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (running) {
                        stopTherapy();
                    }
                    break;
                case 393234:
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // Loads a newly verified session length. The stored value must be a decimal
                    // integer string, such as "1800", which onVerified writes for result code 0.
                    sessionSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    try {
                        // The stored consumable code is compared as a whole string against these
                        // two entries. A match raises the base energy to 21, which displays as 1.
                        // Any other code, or an empty one, keeps 20, which displays as 0.
                        List<String> mlist = Arrays.asList("DDF5", "8385");
                        String codes = PrefsHelper.getString2("consumable_number_code");

                        if (TextUtils.isEmpty(codes)) {
                            extendedConsumable = false;
                            energy = 20;
                        } else {
                            if (mlist.contains(codes)) {
                                extendedConsumable = true;
                                energy = 21;
                                // Only the matching branch reapplies the mode steps, which
                                // restarts the step sequence at step 1.
                                applyModeSteps();
                            } else {
                                extendedConsumable = false;
                                energy = 20;
                            }
                        }

                        refreshEnergyText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A fresh session begins here. The total equals the loaded time, so the mode
                    // picker is allowed again and the next start gets the power boost. Setting
                    // record_isupload to false makes startTherapy create a new record.
                    countdownActive = false;
                    countdownRunning = false;
                    totalSeconds = sessionSeconds;
                    refreshRemaining();

                    PrefsHelper.putString("record_isupload", "false");
                    elapsedSeconds = 0;
                    // A new record and a new point list replace the previous session's objects;
                    // startTherapy, stopTherapy and saveRecordProgress use these.
                    record = new DjmOperationRecord();
                    powerPoints = new ArrayList<>();
                    break;
                case 393235:
                    // Restarts the BLE scan through onConnect2.
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457:
                    // Forced stop: cmdSet020200 is queued and the session closed. If an extension
                    // countdown is armed, it is cancelled too, which queues cmdSet020200 a second
                    // time.
                    sendCommand(Ms01Commands.cmdSet020200);
                    stopTherapy();
                    if (countdownActive) {
                        try {
                            sendCommand(Ms01Commands.cmdSet020200);
                            countdownActive = false;
                            countdownRunning = false;
                            DelayedTipDialog.getInstance(getActivity()).dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Readings printed by the test-mode text in message 393222. Because they are static, every
     * instance of this screen shares them.
     */
    public static int testPressure1 = 0;
    public static int testPressure2 = 0;
    public static int testPressure3 = 0;
    public static int testPressure4 = 0;
    public static int testPressure5 = 0;
    public static int testPressure6 = 0;
    public static int testValue7 = 0;
    public static int testValue8 = 0;
    public static int testValue9 = 0;
    public static int testTemperature = 0;
    /**
     * Heat level applied by message 393221.
     */
    public static int defaultHeatLevel = 1;

    /**
     * Hex digits of a frame body whose end has not arrived yet. The 55AA prefix is not stored
     * here; it is put back when the text is joined.
     */
    String pendingData = "";

    public String recordCid = null;
    /**
     * Seconds the session has actually run. It is the x value of power points and the time written
     * to the record.
     */
    public int elapsedSeconds = 0;
    /**
     * Power-over-time points (x is elapsed seconds, y is energy), stored in the record as JSON.
     */
    public ArrayList<Points> powerPoints = null;
    public DjmOperationRecord record;
    /**
     * Session length at load time. Comparing it with sessionSeconds shows whether the session has
     * begun, times the three-second power boost and scales the glass icon.
     */
    public int totalSeconds = 0;
    /**
     * Seconds left in the session. At 0 there is no loaded time, and the start button goes to
     * initLibrary.
     */
    public int sessionSeconds = 0;
    /**
     * Last drawable shown in glassIcon, kept so that refreshRemaining sets the image only when the
     * tier changes.
     */
    private int currentIconRes;
    private PopupWindow popupWindow = null;
    private ConstraintLayout popLayout;
    private ImageView popBackground;
    private WheelPicker wheelPicker;
    private TextView popConfirm;
    /**
     * Mode labels; position i belongs to therapyMode i + 1.
     */
    List<String> pickerItems = new ArrayList<>();
    /**
     * Timed step list used in mode 1; mode 2 keeps whatever array was last assigned.
     */
    public OperationStep[] operationSteps;

    /**
     * Tick counter for saveRecordProgress. It is never reset, so the 20-tick rhythm carries on
     * across sessions.
     */
    private int uploadCounter = 0;
    /**
     * 1 runs the timed step sequence; 2 uses the heat level the user picks.
     */
    public int therapyMode = 1;
    /**
     * 1-based index into operationSteps.
     */
    public int stepIndex = 1;
    /**
     * Seconds left in the current mode-1 step.
     */
    public int remainingSeconds = 0;

    private boolean running;
    /**
     * 1 to 4; picks one of the taktText buttons and one of the cmdSet0204xx commands.
     */
    public int heatLevel = 1;
    private boolean coolMode;
    /**
     * The minus and plus buttons keep it within 0..40, and it is displayed offset by -20, so 20
     * shows as 0.
     */
    public int energy = 20;
    /**
     * Sent in hex; sendTemperatureTarget sets it back to 140 before every send.
     */
    public int temperatureTarget = 140;

    /**
     * Extension countdown in seconds; onConnect resets it to 600 when it arms the countdown.
     */
    public int countdownSeconds = 10 * 60;
    /**
     * Armed by onConnect; while it is set, session ticks are suspended.
     */
    private boolean countdownActive;
    /**
     * Set by message 393217 once the countdown is armed; only then does the countdown decrease.
     */
    private boolean countdownRunning;

    private boolean testMode = false;
    /**
     * Timer taps counted within a 3-second window to toggle test mode.
     */
    private int clickCount = 0;
    private ScheduledExecutorService scheduler;
    /**
     * A single worker thread, so queued commands keep their order and run one at a time.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    private boolean extendedConsumable = false;

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);

        // Starts with 3600 seconds when DeviceConfig reports a passed verification, otherwise with
        // 0 until a session is loaded through message 393234.
        if (DeviceConfig.verificationPassed) {
            sessionSeconds = 60 * 60;
        } else
            sessionSeconds = 0;

        countdownActive = false;
        countdownRunning = false;

        // Setting the total equal to the session length marks the session as not yet begun.
        totalSeconds = sessionSeconds;
        currentIconRes = R.drawable.djm_ls02_operation_yao_ping_icon_00;
        refreshRemaining();
        // Both picker labels must exist before applyModeSteps runs, because it reads pickerItems
        // at therapyMode - 1.
        pickerItems.add(getString(R.string.djm_ls02_mode_01));
        pickerItems.add(getString(R.string.djm_ls02_mode_custom));

        therapyMode = 1;
        applyModeSteps();

        heatLevel = 1;
        refreshModeButtons();

        coolMode = true;
        refreshCoolHotIcon();

        energy = 20;
        refreshEnergyText();
        // Starts the one-second ticks. The handler does nothing with them until a session is
        // running or an extension countdown is armed.
        startTicker();
        elapsedSeconds = 0;
        record = new DjmOperationRecord();
        powerPoints = new ArrayList<>();
    }

    @Override
    public void initViews() {
        // The listeners below use the views found in initData, so that method must have run first.
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cmdSet020200 and the local stop happen before the choice is made. With time
                // left, the exit tip dialog is shown and the screen stays open; otherwise the
                // activity finishes.
                sendCommand(Ms01Commands.cmdSet020200);
                stopTherapy();
                if (null != DjmMs01PhyFragment.currentInstance) {
                    if (sessionSeconds > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                }
                getActivity().finish();
            }
        });

        taktText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each level button selects its level and moves the highlight. The command is sent
                // only while running, and sendModeCommand repeats that check.
                if (heatLevel != 1) {
                    heatLevel = 1;
                }
                refreshModeButtons();
                if (running) {
                    sendModeCommand();
                }
            }
        });
        taktText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heatLevel != 2) {
                    heatLevel = 2;
                }
                refreshModeButtons();
                if (running) {
                    sendModeCommand();
                }
            }
        });
        taktText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heatLevel != 3) {
                    heatLevel = 3;
                }
                refreshModeButtons();
                if (running) {
                    sendModeCommand();
                }
            }
        });
        taktText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heatLevel != 4) {
                    heatLevel = 4;
                }
                refreshModeButtons();
                if (running) {
                    sendModeCommand();
                }
            }
        });
        // 凝胶冷热
        coolHotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the device for the opposite of the current state. The icon changes only
                // when message 393219 or 393220 reports the result.
                String command;
                if (coolMode) {
                    command = Ms01Commands.cmdSet020802;
                } else {
                    command = Ms01Commands.cmdSet020801;
                }
                sendCommand(command);
            }
        });

        // 进入测试模式
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.infoDetail("TAG", " clickCount: " + clickCount);

                // The first tap of a burst schedules a reset 3 s later on the main looper, since
                // clicks run there. Five taps before the reset toggle test mode and send
                // cmdSet022001 or cmdSet022000 to match.
                if (clickCount == 0) {
                    Handler newHandler = new Handler();
                    newHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 3秒后清零点击次数
                            clickCount = 0;
                        }
                    }, 3000);
                }

                clickCount++;

                if (clickCount >= 5) {
                    clickCount = 0;
                    if (testMode) {
                        // 关闭试验模式
                        testMode = false;
                        testText.setVisibility(View.GONE);
                        sendCommand(Ms01Commands.cmdSet022000);
                    } else {
                        // 启动试验模式
                        testMode = true;
                        testText.setVisibility(View.VISIBLE);
                        sendCommand(Ms01Commands.cmdSet022001);
                    }
                }
            }
        });

        // 模式选择
        modeBgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 停机状态才能进行模式的调整
                if (running) {
                    // The mode can change only while stopped and before the session has counted
                    // down at all, that is, while sessionSeconds equals totalSeconds. After any
                    // tick of the current session the picker is refused.
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_pause_before_adjusting_the_mode));
                } else if (sessionSeconds < totalSeconds) {
                    ToastUtils.showToast(getActivity(), getString(R.string.ls02_Cannot_switch_modes));
                } else {
                    showModePopup();
                }
            }
        });

        pressureSubText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers energy by one, down to 0. The change is added to the power chart and sent
                // at once, even while stopped.
                energy = energy - 1;
                if (energy < 0) {
                    energy = 0;
                }
                refreshEnergyText();
                addPowerPoint();
                sendPowerCommand();
            }
        });

        pressureAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises energy by one, up to 40. At 40 the value stays put, and no new chart
                // point is added if the elapsed second is also unchanged.
                energy = energy + 1;
                if (energy > 40) {
                    energy = 40;
                }
                refreshEnergyText();
                addPowerPoint();
                sendPowerCommand();
            }
        });

        startIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When connected, a press stops a running session locally, asks for a new session
                // when no time is left (debounced), or otherwise requests a start with
                // cmdSet020201. The session itself starts only when message 393217 arrives. When
                // not connected, a press shows a toast while scanning and the timeout dialog
                // otherwise.
                if (bleClient.isConnected()) {
                    if (running) {
                        sendCommand(Ms01Commands.cmdSet020200);
                        stopTherapy();
                    } else {
                        if (sessionSeconds <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            initLibrary(getActivity());
                        } else {
                            sendCommand(Ms01Commands.cmdSet020201);
                        }
                    }
                } else {
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Registers this fragment as the live instance before the views are looked up.
        currentInstance = this;
        exitOrderText = getRootView().findViewById(R.id.djm_ms01_operation_tv_exit_order);
        timeText = getRootView().findViewById(R.id.djm_ms01_operation_tv_time);
        startIcon = getRootView().findViewById(R.id.djm_ms01_operation_iv_start);
        modeBgText = getRootView().findViewById(R.id.djm_ms01_operation_tv_mode_bg);
        modeText = getRootView().findViewById(R.id.djm_ms01_operation_tv_mode_text);
        glassIcon = getRootView().findViewById(R.id.djm_ms01_operation_iv_glass_icon);
        modeIcon = getRootView().findViewById(R.id.djm_ms01_operation_iv_mode_icon);
        progressView = getRootView().findViewById(R.id.djm_ms01_operation_step_progress);
        taktText1 = getRootView().findViewById(R.id.djm_ms01_operation_tv_takt01);
        taktText2 = getRootView().findViewById(R.id.djm_ms01_operation_tv_takt02);
        taktText3 = getRootView().findViewById(R.id.djm_ms01_operation_tv_takt03);
        taktText4 = getRootView().findViewById(R.id.djm_ms01_operation_tv_takt04);
        pressureBgText = getRootView().findViewById(R.id.djm_ms01_operation_tv_pressure_bg);
        pressureSubText = getRootView().findViewById(R.id.djm_ms01_operation_tv_pressure_sub);
        pressureAddText = getRootView().findViewById(R.id.djm_ms01_operation_tv_pressure_add);
        coolHotIcon = getRootView().findViewById(R.id.djm_ms01_operation_iv_cool_and_hot);
        testText = getRootView().findViewById(R.id.djm_ms01_operation_tv_test);
    }

    @Override
    public void lazyLoad() {
        // A new BleClient is built on each call, and scanning starts only at the end, after the
        // listener is attached.
        running = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        // Sets the stored device_code as the Bluetooth name and MS-01 as the second name.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("MS-01");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                //更新的设备在about页面
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "")
                        .toUpperCase());

                // The address stored just above, upper case and without colons, becomes device_id,
                // which startTherapy later copies into the record. The about and settings screens
                // are notified only if they are open.
                DjmAboutActivity AboutApp = DjmAboutActivity.instance;
                if (null != AboutApp) {
                    AboutApp.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment setMain = DjmSetFragment.instance;
                if (null != setMain) {
                    setMain.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // Follow-up commands are spaced at 500, 700 and 1000 ms after connecting, then
                // location at 1500 ms. The third one re-sends the test-mode state, so the device
                // matches the screen after a reconnect.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(Ms01Commands.cmdQuery0212);
                    }
                }, 500);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(Ms01Commands.cmdQuery0209);
                    }
                }, 700);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (testMode) {
                            // 启动试验模式
                            sendCommand(Ms01Commands.cmdSet022001);
                        } else {
                            // 关闭试验模式
                            sendCommand(Ms01Commands.cmdSet022000);
                        }
                    }
                }, 1000);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                //设置界面
                DjmBluetoothActivity bluetoothActivity = DjmBluetoothActivity.instance;
                if (null != bluetoothActivity) {
                    bluetoothActivity.handler.sendEmptyMessage(393222);
                }

                // Runs on every successful connection; an exception is logged and the connection
                // is kept.
                try {
                    // 每次蓝牙连接成功-->判断员工是否有效 /设备是否有效 ?
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDisconnect() {
                // Clears the feature flag and the stored device fields, and shows the timeout
                // dialog only while attached to an activity. It then posts 393232 so the session
                // side is stopped on the main thread.
                DeviceConfig.isFeatureB = false;
                if (null != getActivity())
                    TimeoutDialog.showTimeoutDialog(getActivity());
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                //更新的设备在about页面
                if (null != DjmAboutActivity.instance) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment setMain = DjmSetFragment.instance;
                if (null != setMain) {
                    setMain.handler.sendEmptyMessage(524290);
                }
                messageHandler.sendEmptyMessage(393232);
                //设置界面
                if (null != DjmBluetoothActivity.instance) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] bytes) {
                try {
                    // The hex text of each response is checked for a fixed marker that sets
                    // DeviceConfig.isFeatureB, which onDisconnect clears. The raw bytes also go to
                    // UpdateMcuUtil before framing.
                    String mcuVersion = HexUtils.bytesToHex(bytes).trim().replace(" ", "");
                    if (mcuVersion.contains("55504752")) {
                        DeviceConfig.isFeatureB = true;
                    }
                    LogUtil.infoDetail("test", HexUtils.bytesToHex(bytes) + "----onrespone");
                    UpdateMcuUtil.getInstance().onDataReceivedFromBLE(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String dataHex = HexUtils.bytesToHex(bytes);
                String data = dataHex.trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + data);
                String hex = data.replace(" ", "");

                // Notifications may split or merge frames. A chunk with a header is split on it:
                // text before the first header completes the body held in pendingData, each later
                // piece is parsed as its own frame, and a trailing piece that is not a valid
                // packet is kept for the next chunk. A chunk with no header is appended to
                // pendingData.
                try {
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);

                        if (strs.length > 0) {
                            if (!TextUtils.isEmpty(strs[0])) {
                                // Example: pendingData "0102" and leading text "0304" are joined
                                // as "55AA01020304" and split again. With two pieces the second is
                                // parsed, with three the second and third; any other count is
                                // dropped.
                                String joinedData = "55AA" + pendingData + strs[0];
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joinedData);
                                String[] joinedFrames = PacketUtil.splitOnHeader(joinedData);
                                if (joinedFrames.length == 2) { // 2次
                                    Ms01FrameParser.parseFrame("55AA" + joinedFrames[1]);
                                } else if (joinedFrames.length == 3) { // 3次
                                    Ms01FrameParser.parseFrame("55AA" + joinedFrames[1]);
                                    Ms01FrameParser.parseFrame("55AA" + joinedFrames[2]);
                                }
                            } else {
                                // Empty leading text means the chunk began with a header, so a
                                // stored partial body cannot be completed and is discarded.
                                pendingData = "";
                            }

                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                Ms01FrameParser.parseFrame("55AA" + strs[i]);
                            }

                            // The last piece was already parsed above. If it does not form a valid
                            // packet, and no header ends the packet after it, it is also kept so
                            // the next packet can complete it.
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                // 暂存不完整的报文
                                pendingData = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // With no header, the chunk continues the stored body. Example:
                        // pendingData "0102" plus "0304" becomes "01020304". It is parsed and
                        // cleared once "55AA01020304" is a valid packet; otherwise it keeps
                        // growing.
                        pendingData += hex;
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            Ms01FrameParser.parseFrame(packet);
                            pendingData = "";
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

    @Override
    protected void onVerified(int resultCode) {
        // Result code 0 stores 1800 seconds as remaining_time; other codes keep the stored value.
        // Either way, message 393234 then loads it on the main thread.
        super.onVerified(resultCode);
        if (resultCode == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        messageHandler.sendEmptyMessage(393234);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_ms01_work;
    }

    @Override
    public void onConnect() {
        // Timeout-dialog connect callback. It arms a fresh 600-second extension countdown unless
        // one is already armed, and queues cmdSet020201 in both cases; ticking begins with message
        // 393217.
        if (countdownActive) {
            sendCommand(Ms01Commands.cmdSet020201);
        } else {
            // 弹出10 分钟读秒
            countdownSeconds = 10 * 60;
            countdownActive = true;
            sendCommand(Ms01Commands.cmdSet020201);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling drops the countdown and queues cmdSet020200; a failure to dismiss the dialog
        // is only logged.
        try {
            sendCommand(Ms01Commands.cmdSet020200);
            countdownActive = false;
            countdownRunning = false;
            DelayedTipDialog.getInstance(getActivity()).dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 returning result 17 reloads the stored session length through
        // onVerified(1), which leaves remaining_time as it is.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        // cmdSet020200 is queued and the record saved before the sender is shut down. shutdown
        // lets already queued tasks run but refuses new ones, and sendCommand catches that
        // refusal. The scheduler is then stopped, so no more 1110 messages are posted.
        try {
            sendCommand(Ms01Commands.cmdSet020200);
            stopTherapy();

            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentInstance = null;
            if (null != scheduler) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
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

    @Override
    public void onConnect2() {
        // Restarts scanning on the existing client.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }


    /**
     * Commands run in call order on one background thread, so a slow write never blocks the main
     * thread.
     */
    public void sendCommand(final String cmd) {
        try {
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are removed before conversion, so commands may be written with or
                    // without separators.
                    String hexCmd = cmd.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hexCmd);
                    byte[] byteCmd = HexUtils.hexToBytes(hexCmd);
                    writeBytes(byteCmd);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addPowerPoint() {
        // Builds a step-shaped chart. Example: with last point (0, 20) and energy 22 at elapsed
        // 30, (30, 20) is added first to close the old level, then (30, 22). The same energy at
        // the same second adds nothing, the same energy at a later second adds one point, and an
        // empty list just gets the current point.
        if (powerPoints.size() >= 1) {
            float yPower = energy;
            float lastyPower = powerPoints.get(powerPoints.size() - 1).getY();
            if (yPower == lastyPower) {
                float xDuration = elapsedSeconds;
                float lastxDuration = powerPoints.get(powerPoints.size() - 1).getX();
                if (xDuration == lastxDuration) {
                    // 数据一模一样 不要
                    return;
                }
            } else {
                //增加一条记录
                if (powerPoints.size() >= 1) {
                    Points point = new Points();
                    point.setX((elapsedSeconds));
                    point.setY((powerPoints.get(powerPoints.size() - 1).getY()));
                    powerPoints.add(point); // 补上上一能量值在当前时间的点位
                }
            }
        }
        Points point = new Points();
        point.setX((elapsedSeconds));
        point.setY(energy);
        powerPoints.add(point);
    }

    private void sendTemperatureTarget() {
        try {
            // 140 is hex 8C, padded to four digits as 008C and appended after the fixed prefix;
            // CommandBuilder then builds the full command from that value.
            temperatureTarget = 140;
            String temperHex = Integer.toHexString(temperatureTarget).toUpperCase();
            if (temperHex.length() == 1) {
                temperHex = "000" + temperHex;
            } else if (temperHex.length() == 2) {
                temperHex = "00" + temperHex;
            } else if (temperHex.length() == 3) {
                temperHex = "0" + temperHex;
            }
            String value = "07 00 0D 31 02 05" + temperHex;
            String command = CommandBuilder.build(value);
            sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPowerCommand() {
        try {
            int powerValue = energy;
            // Adds 5 while fewer than 3 seconds of the session have passed, then caps the value at
            // 40. Example: energy 38 at start gives 43, capped to 40 and sent as 28; energy 20
            // later is sent as 14.
            if ((totalSeconds - sessionSeconds) < 3) {
                powerValue = powerValue + 5;
            }
            if (powerValue > 40) {
                powerValue = 40;
            }

            String powerHex = Integer.toHexString(powerValue).toUpperCase();
            if (powerHex.length() == 1) {
                powerHex = "0" + powerHex;
            }
            String value = "06 00 0D 31 02 06" + powerHex;
            String command = CommandBuilder.build(value);
            sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendModeCommand() {
        try {
            if (!running) {  // 只有启动后，才能发送模式给设备
                return;
            }
            // Heat levels outside 1 to 4 send nothing.
            switch (heatLevel) {
                case 1:
                    sendCommand(Ms01Commands.cmdSet020401);
                    break;
                case 2:
                    sendCommand(Ms01Commands.cmdSet020402);
                    break;
                case 3:
                    sendCommand(Ms01Commands.cmdSet020403);
                    break;
                case 4:
                    sendCommand(Ms01Commands.cmdSet020404);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRemainingTime() {
        try {
            // Sends sessionSeconds as four hex digits: 1800 is 708, padded to 0708, and 3600 is
            // E10, padded to 0E10. refreshRemaining calls this on every call, so it runs once per
            // session tick.
            String hexStringValue = Integer.toHexString(sessionSeconds).toUpperCase();
            if (hexStringValue.length() == 1) {
                hexStringValue = "000" + hexStringValue;
            } else if (hexStringValue.length() == 2) {
                hexStringValue = "00" + hexStringValue;
            } else if (hexStringValue.length() == 3) {
                hexStringValue = "0" + hexStringValue;
            }
            String value = "07 00 0D 31 02 0E" + hexStringValue;
            String command = CommandBuilder.build(value);
            sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshCoolHotIcon() {
        try {
            if (coolMode) {
                coolHotIcon.setImageResource(R.drawable.djm_ls02_cool);
            } else {
                coolHotIcon.setImageResource(R.drawable.djm_ls02_hot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyModeSteps() {
        try {
            // therapyMode picks the label at therapyMode - 1 and, for mode 1 only, the step list.
            // The sequence restarts at step 1 with that step's duration, and refreshStepView runs
            // even if this part throws.
            modeText.setText(pickerItems.get(therapyMode - 1));
            stepIndex = 1;
            if (therapyMode == 1) {
                operationSteps = OperationSteps.steps;
            }
            remainingSeconds = operationSteps[stepIndex - 1].getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshStepView();
    }

    private void refreshStepView() {
        try {
            // Mode 2 shows the four heat buttons. Mode 1 shows step progress, marking nothing
            // while stopped on step 1, and on each refresh sends cmdSet020401 or cmdSet020400
            // according to the current step's flag.
            if (therapyMode == 2) {
                modeIcon.setImageResource(R.drawable.djm_ls02_operation_step_custom_body);
                progressView.setVisibility(View.GONE);
                taktText1.setVisibility(View.VISIBLE);
                taktText2.setVisibility(View.VISIBLE);
                taktText3.setVisibility(View.VISIBLE);
                taktText4.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                taktText1.setVisibility(View.GONE);
                taktText2.setVisibility(View.GONE);
                taktText3.setVisibility(View.GONE);
                taktText4.setVisibility(View.GONE);
                if (running) {
                    progressView.setProgress(stepIndex, operationSteps.length, therapyMode);
                } else {
                    if (stepIndex == 1) {
                        progressView.setProgress(0, operationSteps.length, therapyMode);
                    } else {
                        progressView.setProgress(stepIndex, operationSteps.length, therapyMode);
                    }
                }
                modeIcon.setImageResource(operationSteps[stepIndex - 1].getImageResId());
                if (operationSteps[stepIndex - 1].getFlag() == 1) {
                    sendCommand(Ms01Commands.cmdSet020401);
                } else {
                    sendCommand(Ms01Commands.cmdSet020400);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshEnergyText() {
        // Example: energy 20 shows 0, 15 shows -5 and 40 shows 20.
        int displayEnergy = energy - 20;
        pressureBgText.setText(String.valueOf(displayEnergy));
    }

    private void refreshModeButtons() {
        try {
            // All four buttons return to the normal look before the selected one is highlighted,
            // so exactly one is marked for levels 1 to 4 and none for any other value.
            taktText1.setBackgroundResource(R.drawable.djm_ls02_mode_bg_nor);
            taktText2.setBackgroundResource(R.drawable.djm_ls02_mode_bg_nor);
            taktText3.setBackgroundResource(R.drawable.djm_ls02_mode_bg_nor);
            taktText4.setBackgroundResource(R.drawable.djm_ls02_mode_bg_nor);
            taktText1.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));//#666666
            taktText2.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            taktText3.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
            taktText4.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));

            switch (heatLevel) {
                case 1:
                    taktText1.setBackgroundResource(R.drawable.djm_ls02_mode_bg_sel);
                    taktText1.setTextColor(getResources().getColor(R.color.DJM_C_000000));//#000000
                    break;
                case 2:
                    taktText2.setBackgroundResource(R.drawable.djm_ls02_mode_bg_sel);
                    taktText2.setTextColor(getResources().getColor(R.color.DJM_C_000000));
                    break;
                case 3:
                    taktText3.setBackgroundResource(R.drawable.djm_ls02_mode_bg_sel);
                    taktText3.setTextColor(getResources().getColor(R.color.DJM_C_000000));
                    break;
                case 4:
                    taktText4.setBackgroundResource(R.drawable.djm_ls02_mode_bg_sel);
                    taktText4.setTextColor(getResources().getColor(R.color.DJM_C_000000));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshRemaining() {
        try {
            // Each call updates the timer text and also sends the remaining time to the device.
            timeText.setText(DateFormatUtils.formatDurationMs(sessionSeconds));

        } catch (Exception e) {
            e.printStackTrace();
        }

        sendRemainingTime();

        try {

            // The glass icon has eleven tiers, each a tenth of the total. Example: a total of 3600
            // gives 360 per tier; 3300 left is at least 9 x 360 = 3240 and shows icon 10, and 3000
            // left is at least 2880 and shows icon 09. A total of 0 or less, or under 10 seconds,
            // uses 30-second tiers so the step is never zero.
            int durationSeconds = 30;
            if (totalSeconds > 0) {
                durationSeconds = (totalSeconds / 10);
            } else {
                durationSeconds = 30;
            }
            if (durationSeconds == 0) {
                durationSeconds = 30;
            }
            int targetIcon;
            if (sessionSeconds >= (durationSeconds * 9)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_10;
            } else if (sessionSeconds >= (durationSeconds * 8)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_09;
            } else if (sessionSeconds >= (durationSeconds * 7)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_08;
            } else if (sessionSeconds >= (durationSeconds * 6)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_07;
            } else if (sessionSeconds >= (durationSeconds * 5)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_06;
            } else if (sessionSeconds >= (durationSeconds * 4)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_05;
            } else if (sessionSeconds >= (durationSeconds * 3)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_04;
            } else if (sessionSeconds >= (durationSeconds * 2)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_03;
            } else if (sessionSeconds >= (durationSeconds)) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_02;
            } else if (sessionSeconds > 0) {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_01;
            } else {
                targetIcon = R.drawable.djm_ls02_operation_yao_ping_icon_00;
            }
            // The image is set only when the tier changes; a value of 0 is treated as the empty
            // icon.
            if (currentIconRes == 0) {
                currentIconRes = R.drawable.djm_ls02_operation_yao_ping_icon_00;
            }
            if (currentIconRes != targetIcon) {
                currentIconRes = targetIcon;
                glassIcon.setImageResource(targetIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showModePopup() {
        // Preselects the current mode in the wheel.
        int selectedIndex = 0;
        try {
            if (therapyMode > 0) {
                selectedIndex = therapyMode - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.djm_ms01_operation_pop_mode_choice, null);
            // A popup still showing is closed before a new one is created, so at most one exists
            // at a time.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(view);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            popupWindow.setBackgroundDrawable(dw);

            popLayout = view.findViewById(R.id.djm_operation_pop_mode_choice_outside);
            // The empty click listener set on this view below makes the card clickable, so taps on
            // it do not fall through to the outer layout, which dismisses the popup.
            popBackground = view.findViewById(R.id.djm_operation_pop_mode_choice_iv_bg);
            wheelPicker = view.findViewById(R.id.djm_operation_pop_WheelPicker);
            popConfirm = view.findViewById(R.id.djm_operation_program_pop_tv_confirm);
            wheelPicker.setData(pickerItems);
            wheelPicker.setVisibleItemCount(3);
            wheelPicker.setIndicator(true);
            wheelPicker.setCyclic(false);

            wheelPicker.setSelectedItemPosition(selectedIndex);

            // 设置点击监听器
            popBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            popConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wheel positions 0 and 1 become modes 1 and 2; applyModeSteps then resets the
                    // step sequence before the popup closes.
                    therapyMode = wheelPicker.getCurrentItemPosition() + 1;
                    applyModeSteps();
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            popLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(view, 81, 0, 0);
        } catch (Resources.NotFoundException resultNotFoundException) {
            resultNotFoundException.printStackTrace();
        }
    }

    public final DialogInterface.OnKeyListener keyListener =
            new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returns true for back-key events with no repeat, so a dialog using this
                    // listener is not closed by the back key; all other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            };

    private void startTicker() {
        // Posts message 1110 every second after a one-second delay; the work itself runs on the
        // main thread through messageHandler. onDestroy shuts this scheduler down.
        scheduler = Executors.newScheduledThreadPool(10);

        // 每秒执行一次任务
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 发送消息，去主线程执行动作
                messageHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void startTherapy() {
        startIcon.setBackgroundResource(R.drawable.btn_stop_sel);
        // running is set before the record is built, and the first power point records the start
        // energy at the current elapsed time.
        running = true;
        addPowerPoint();
        // Only the first start after a session is loaded creates and uploads a record, because the
        // flag is switched to true at the end. An empty employee name or number is stored as "0".
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            // 只有未上传报告 才能上传
            String employName = PrefsHelper.getString2("djm_emp_name");
            String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(employName)) {
                employName = "0";
            }
            if (TextUtils.isEmpty(uniquenumber)) {
                uniquenumber = "0";
            }

            this.record.setCustomerID(PrefsHelper.getString2("client_id"));
            this.record.setOrdernumber(PrefsHelper.getString2("verification"));
            this.record.setOptionname(employName);
            this.record.setOpid(uniquenumber);
            this.record.setClientname(PrefsHelper.getString2("client_name"));
            this.record.setShopid(PrefsHelper.getString2("shopid"));
            this.record.setNumber(PrefsHelper.getString2("consumable_number"));
            this.record.setTime(String.valueOf(this.elapsedSeconds));
            this.record.setDate(String.valueOf(System.currentTimeMillis()));
            this.record.setMode(String.valueOf(this.therapyMode));
            this.record.setPower(String.valueOf(this.energy));
            this.record.setPowerRecord(new Gson().toJson(this.powerPoints));
            this.record.setDeviceid(PrefsHelper.getString2("device_id"));
            this.record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), this.record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Closing a session saves the final point, elapsed time, mode and power into the local record
     * under the stored record_cid, once the record of the current order has been created.
     */
    private void stopTherapy() {
        // Skipped while the flag is "false", that is, before startTherapy has created a record for
        // the loaded session. Otherwise the last point and the totals go to the local record under
        // record_cid. The button icon and the running flag are reset in both cases.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            addPowerPoint();
            this.record.setCid(PrefsHelper.getString2("record_cid"));
            this.record.setTime(String.valueOf(this.elapsedSeconds));
            this.record.setMode(String.valueOf(this.therapyMode));
            this.record.setPower(String.valueOf(this.energy));
            this.record.setPowerRecord(new Gson().toJson(this.powerPoints));
            RecordUploader.updateLocalRecord(getActivity(), this.record);
        }
        startIcon.setBackgroundResource(R.drawable.btn_start_sel);
        running = false;
    }

    private void saveRecordProgress() {
        LogUtil.infoDetail("TAG", "typeTime------" + uploadCounter);
        // Example: calls 1 to 19 return, call 20 saves, then call 40, and so on. A save that falls
        // due with under 20 seconds left is skipped, leaving the final state to stopTherapy.
        if (++uploadCounter % 20 != 0) {  // 每20秒更新一次记录
            return;
        }
        if (sessionSeconds < 20) {
            return;
        }
        String resultCid = PrefsHelper.getString2("record_cid");
        record.setCid(resultCid);
        record.setTime(String.valueOf(elapsedSeconds));
        record.setPowerRecord(new Gson().toJson(this.powerPoints));
        RecordUploader.updateLocalRecord(getContext(), record);
    }


    /**
     * synchronized plus the 80 ms sleep keeps at least 80 ms between consecutive BLE writes from
     * the sender thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] cmdBytes) {

        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // The write is skipped while no client exists.
            if (bleClient != null) {
                bleClient.writeData(cmdBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
