/*
 * Runs the operation screen of a treatment device over BLE. It connects and scans through
 * BleClient, queues fixed hex command frames onto a single writer thread, and rebuilds
 * notification bytes into frames for X04ResponseParser. A one-second scheduled task only posts
 * message 1110 to uiHandler, so the countdowns, click handlers and posted events change the shared
 * fields (therapyMode, steps, stepIndex, waitingPhase, remainingSeconds, therapyRunning) on the
 * main thread. Preset modes 1 to 3 walk a ProgramStep table, with a waiting phase and then a
 * running phase for each step; mode 4 lets the user drive flow, pressure and rhythm radios
 * directly. Time comes from verification: message 393234 loads remainingSeconds, and starting with
 * none left calls initLibrary instead. initData must bind the views before any refresh method
 * runs, and each session is written to a DjmOperationRecord at start, every 20 running seconds, at
 * stop and at completion.
 */
package com.dj.djmshare.ui.x04.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import app.core.DeviceConfig;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import app.dialog3.HandleErrorDialog;
import app.dialog3.ProgressResetDialog;
import app.dialog3.RemainingTimeDialog;
import app.dialog3.ResetConfirmDialog;
import app.dialog3.ResetDialog;

import app.upload.RecordUploader;

import x04.response.X04ResponseParser;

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
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.widget.SeekBarUpTextView_ns;
import com.dj.djmshare.ui.x04.activity.DjmX04MainActivity;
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

import okhttp3.Call;

public class DjmPhyFragment_x04 extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Set to this fragment in initData and cleared in onDestroy. The exit button shows the exit
     * tip only while it is non-null and time remains.
     */
    public static DjmPhyFragment_x04 activeInstance;
    /**
     * Percentage read by refreshProgress, the start button and message 2313. refreshProgress
     * displays 100 minus it, and a value above zero triggers the one-time tip dialog. It is reset
     * to 0 on disconnect and in onDestroy.
     */
    public static int emPercent = 0;
    /**
     * These texts are copied into the test panel's text views when uiHandler receives 2049 or 2051
     * to 2054, one message per field.
     */
    public static String testFlowText = "";
    public static String testTaktText = "";
    public static String testPressureModeText = "";
    public static String testPressureText = "";
    public static String testTemperatureText = "";
    private  TextView flowPopTotalTime;
    private  RadioGroup flowPopModeGroup;
    private  TextView flowPopConfirm;
    private  ImageView flowPopBg;
    private  RelativeLayout electricMachineLayout;
    private  RadioButton flowRadio0, flowRadio1, flowRadio2, flowRadio3, flowRadio4, pressureRadio0, pressureRadio1, pressureRadio2, pressureRadio3, pressureRadio4, rhythmRadio0, rhythmRadio1, rhythmRadio2, rhythmRadio3, rhythmRadio4;
    private  ConstraintLayout emPopLayout;
    private  ImageView emPopBg;
    private  ImageButton emBackButton, emForwardButton;
    private  TextView emResetText, adjustTipsText01, adjustTipsText02,bluetoothAddressText;
    private  ImageView adjustTipsIcon;
    private  TextView exitOrderText;
    private  ImageView modeBgImage;
    private  TextView modeValueText;
    private  ImageView flowBgImage;
    private  TextView flowValueText;
    private  RelativeLayout flowLayout;
    private  ImageView handleBgImage;
    private  TextView timeValueText;
    private  TextView waitValueText;
    private  TextView stepValueText;
    private  TextView positionValueText;
    private  ImageButton skipButton;
    private  ImageButton resetButton;
    private  ImageButton pressureAddButton;
    private  ImageButton pressureSubButton;
    private  ImageButton startButton;
    private  TextView pressureValueText, pressureMinMaxText;
    private  SeekBar  screwPositionSeekBar;
    private  SeekBar  screwPositionEmptySeekBar;
    private  SeekBarUpTextView_ns progressSeekBar;
    private  TextView stepNowValueText;
    private  TextView consumablesText;
    private  RelativeLayout testShowLayout;
    private  TextView testFlowNowText;
    private  TextView testTaktNowText;
    private  TextView testPressureModeNowText;
    private  TextView testPressureNowText;
    private  TextView testTemperatureNowText;
    public DjmOperationRecord operationRecord;
    private  RelativeLayout bottomLayout;
    private  RelativeLayout customWorkLayout;
    private  RelativeLayout customWorkBottomLayout;
    private  RadioGroup flowRadioGroup, pressureRadioGroup, rhythmRadioGroup;
    /**
     * Created by startTimer from initListeners, and shut down and cleared in onDestroy. Its task
     * only posts tick messages, so it changes no fragment state from its own thread.
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * Has one worker thread, so frames reach writeBleData one at a time in the order sendCommand
     * queued them. After onDestroy shuts it down, new submissions are rejected and sendCommand's
     * catch absorbs the rejection.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created in lazyLoad. The click handlers call isConnected on it, so lazyLoad must have run
     * before the user can tap them.
     */
    public BleClient bleClient;

    // Holds an incomplete frame until the rest of it arrives
    String receiveBuffer = "";
    private ConstraintLayout flowPopLayout;
    private  ConstraintLayout programPopLayout;
    private  ImageView programPopImage, programPopBg;
    private  TextView programPopStepText, programPopConfirm;
    private  RadioGroup programPopModeGroup;
    /**
     * Step table of the current preset mode. refreshMode chooses it, and in mode 1 refreshLevel
     * does too. It is null in mode 4 and in the default branch, and every access to it here sits
     * behind a mode 1 to 3 check or a short-circuit on therapyMode.
     */
    private ProgramStep[] steps = null;
    private PopupWindow modePopup = null;
    private PopupWindow flowPopup = null;
    /**
     * Flow choice of the custom radios, from 0 to 4. Index 0 is the stopped position that
     * startTherapy and stopSession fall back to.
     */
    private int selectedFlowIndex = 0;

    /**
     * The dialogs below are created on first use and then reused. The exception is the
     * remaining-time dialog, which is rebuilt each time. onDestroy drops all references.
     */
    private HandleErrorDialog connectDialog = null;
    private HandleErrorDialog.HandleErrorBuilder connectDialogBuilder = null;
    private ResetDialog emResetDialog = null;
    private ResetDialog.ResetBuilder emResetBuilder = null;
    private ProgressResetDialog progressResetDialog = null;
    private ProgressResetDialog.ProgressResetBuilder progressResetBuilder = null;
    private ResetConfirmDialog tipDialog = null;
    private ResetConfirmDialog.ResetConfirmBuilder tipDialogBuilder = null;
    private RemainingTimeDialog timeLeftDialog = null;
    private RemainingTimeDialog.RemainingTimeBuilder timeLeftBuilder = null;

    public int usedCount = 0;
    public String pendingCode = null;
    /**
     * Seconds of actual running time in this session; waiting phases do not add to it.
     * Verification and completion reset it to 0. While it is above 0, the flow level can no longer
     * be changed.
     */
    public int elapsedSeconds = 0;
    /**
     * Values 1, 2 and 3 select preset tables, and 4 is the custom mode with no steps. Only these
     * change it: the mode popup, its time-left dialog, the reset dialog and onProgramComplete.
     */
    public int therapyMode = 1;
    /**
     * Modes used during the session, kept sorted and free of duplicates by recordMode. recordMode
     * also joins them into modeRecord for the stored record.
     */
    public List<Integer> selectedModes = new ArrayList<>();
    public String modeRecord = "";
    /**
     * Flow level from 1 to 3, default 2. In mode 1 it picks the step table, and
     * sendPressureCommand maps it to a level frame. refreshLevel forces it back to 2 in every
     * other mode.
     */
    public int level = 2;
    /**
     * Pairs of (elapsedSeconds, value) appended at each start and stop, so a record shows when
     * each mode and level applied. Message 393234 replaces both with new lists.
     */
    private List<Points> modePoints = new ArrayList<>();
    private List<Points> levelPoints = new ArrayList<>();
    /**
     * Set on the first start press or the first 2313 message, and never cleared here. The tip
     * dialog therefore shows at most once per fragment instance, and only if emPercent is above 0
     * at that moment.
     */
    private boolean tipShown = false;
    /**
     * Set by message 393251 and cleared on disconnect. While it is false, start and the handle
     * panel show the connect dialog instead.
     */
    private boolean handleDetected = false;
    /**
     * True from creation and again at each connect. It is cleared 3 seconds after connecting, or
     * earlier by message 393251. While it is true, the start, handle and custom flow paths only
     * show a toast.
     */
    private boolean detectionInProgress = true;

    /**
     * Seconds of granted time left, taken away only during running phases. At 0 or below, pressing
     * start begins verification, and a running session completes on the next tick.
     */
    public int remainingSeconds = 0;
    /**
     * Pressure step from 1 to 5, set by the +/- buttons, default 3. It is sent when a step whose
     * level is non-zero begins running.
     */
    public int pressureLevel = 3;
    /**
     * In modes 1 to 3, the sum of durations from the current step to the end of the table, so it
     * counts down the program rather than the granted time. In mode 4 it is seeded from
     * remainingSeconds. refreshTime both shows it and sends it to the device.
     */
    public int totalStepSeconds = 0;
    /**
     * Seconds left in the current step's running phase.
     */
    public int stepRemaining = 0;
    /**
     * Seconds left in the waiting phase before the current step runs. When a wait ends it is
     * already preloaded with the wait for the next step, because advanceStep does not reload it.
     */
    public int waitRemaining = 0;
    /**
     * Zero-based index into steps. When advanceStep moves it past the end, the program is
     * restarted and completed.
     */
    public int stepIndex = 0;
    /**
     * One-based progress text, for example "3/10" when stepIndex is 2 in a ten-step table. It is
     * "0/0" when there are no steps.
     */
    public String stepProgressText = "0/0";
    /**
     * Set by the skip button and consumed on the next tick by onTimerTick. A skip therefore takes
     * effect within one second, and only in modes 1 to 3.
     */
    private boolean skipRequested = false;

    /**
     * True while a step waits before its outputs are applied. During this phase the +/- buttons
     * change only the display.
     */
    private boolean waitingPhase = true;
    /**
     * Set when mode 4 is chosen. While it is set, stopSession resets the custom radios and message
     * 393234 starts the session at once through startTherapy.
     */
    public boolean customProgram = false;
    /**
     * Follows the BLE link, set by onConnected and cleared by onDisconnect. The handle panel opens
     * only while it is true.
     */
    public boolean connected = false;
    /**
     * Whether a session is running. Only startSession, stopSession and lazyLoad write it, and
     * start and stop do nothing when it already has their target value.
     */
    private boolean therapyRunning = false;
    /**
     * Whether the hidden test panel is shown. While it is true, every third tick sends three fixed
     * polling frames.
     */
    private boolean testPanelVisible = false;

    /**
     * Counts ticks only while the test panel is visible, to drive the every-third-tick polling.
     */
    private int tickCount = 0;
    /**
     * Taps on the address text within the current three-second window.
     */
    private int clickCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x04_operation_nan_shan;
    }

    /**
     * Starts the tick timer and a fresh record, then fills every display field from the default
     * state. The refresh calls read views bound in initData, so initData must already have run.
     * Both refreshLevel and refreshMode compute from step 0 of the level-2 table of mode 1. The
     * time frames queued here before lazyLoad creates bleClient are skipped by writeBleData's null
     * check.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        startTimer();
        operationRecord = new DjmOperationRecord();
        refreshLevel();
        refreshPressure();
        refreshProgress();
        refreshMode();
        refreshWait();
        refreshStepNow();
    }

    /**
     * Returns to flow level 2 and pressure 3 for the current therapyMode, so callers must set
     * therapyMode first; refreshMode also rewinds to step 0. It then sends pressure index 0 and
     * rhythm index 0, the same frames sent for every waiting phase. Any exception, such as a
     * non-numeric stored wait, is only logged.
     */
    private void resetParams() {
        try {
            level = 2;
            pressureLevel = 3;

            refreshMode();
            refreshLevel();
            refreshPressure();

            sendPressureCommand(0);
            sendRhythmCommand(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one fixed frame for each pressure index from 0 to 5; any other index sends nothing
     * from the switch. A positive index is followed by a second fixed frame and a level frame
     * chosen from the field level: 1 gives 0x0B, 2 gives 0x14, 3 gives 0x1D. For example, index 3
     * with level 2 queues three frames: the index-3 frame, the shared frame and
     * sendLevelCommand(0x14). Index 0 follows its own frame with one different fixed frame
     * instead.
     */
    private void sendPressureCommand(int levelIndex) {
        switch (levelIndex) {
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
        if (levelIndex > 0) {
            sendCommand("55 AA 06 00 01 31 02 0E 02 5D 6A");
            try {

                // A level outside 1 to 3 sends no level frame, but the shared frame above has
                // already been queued.
                switch (level) {
                    case 1:
                        sendLevelCommand(0x0B);
                        break;
                    case 2:
                        sendLevelCommand(0x14);
                        break;
                    case 3:
                        sendLevelCommand(0x1D);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
        }
    }

    /**
     * Sends totalStepSeconds to the device as minutes and seconds, each written as uppercase hex
     * padded to two digits. For 646 seconds, 646 / 60 = 10 gives "0A" and 646 % 60 = 46 gives
     * "2E", so "0A2E" is appended to the prefix and CommandBuilder.buildFrame completes the frame.
     * It runs on every refreshTime, which happens on each tick of a running session.
     */
    private void sendTimeCommand() {
        int seconds = totalStepSeconds;
        int min = seconds / 60;
        int sec = seconds % 60;

        String result;
        try {
            String hexMin = Integer.toHexString(min).toUpperCase();
            String hexSec = Integer.toHexString(sec).toUpperCase();

            // Padding keeps each field at two characters; values of 16 or more already have two
            // digits.
            if (hexMin.length() == 1) {
                hexMin = "0" + hexMin;
            }
            if (hexSec.length() == 1) {
                hexSec = "0" + hexSec;
            }
            result = hexMin + hexSec;
        }catch (Exception e){
            e.printStackTrace();
            result = "00 00";
        }

        String prefix = "07 00 01 32 02 21";
        sendCommand(CommandBuilder.buildFrame(prefix+result));
    }

    /**
     * Builds a level frame from one byte value written as two uppercase hex digits. For example,
     * 0x0B becomes "B" and is padded to "0B". Callers here pass only 0x05, 0x0B, 0x14 or 0x1D.
     */
    private void sendLevelCommand(int levelIndex) {
        String hexResult = "00";
        try {
            hexResult = Integer.toHexString(levelIndex).toUpperCase();
            if (hexResult.length() == 1) {
                hexResult = "0" + hexResult;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String prefix = "06 00 01 31 02 29";
        sendCommand(CommandBuilder.buildFrame(prefix+hexResult));
    }

    /**
     * Sends the fixed frame for rhythm index 0 to 11; other values send nothing. Step tables
     * supply the index through getMode, and index 0 is what waiting phases and resets send.
     */
    private void sendRhythmCommand(int rhythmIndex) {
        switch (rhythmIndex) {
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
     * Starts a custom session. It is reached from flow radios 1 to 4 and from verification message
     * 393234. Without a link, it returns all three custom radio groups to their first buttons,
     * queues the index-0 frames and the stop frame, and prompts for a connection. With a link, it
     * passes the detection and handle checks; with no time left it begins verification, otherwise
     * it enables the pressure and rhythm radios and starts mode 4 with the chosen flow.
     */
    private void startTherapy() {
        if (bleClient.isConnected()) {
            if (detectionInProgress) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Handle_detection_in_progress));
                return;
            }
            if (!handleDetected) {
                showConnectDialog();
                return;
            }

            if (remainingSeconds <= 0) {
                // RadioGroup.check changes the selection without firing the buttons' click
                // listeners, so these calls cannot re-enter startTherapy.
                if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                    flowRadioGroup.check(R.id.djm_custom_work_rb_flow_0);
                }
                // Network is checked only when verification must begin; with time left, no network
                // check is made.
                if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                    return;
                }
                initLibrary(getActivity());
            } else {
                setControlsEnabled(true);

                // Only mode 4 starts here. Any other mode gets the select-mode toast, because
                // preset sessions start from the start button.
                if (therapyMode == 4) {
                    sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                    startSession();
                    // Sends the frame that accompanies every startSession, then starts the
                    // session. The next frame is the same one pressureRadio0 sends, so each custom
                    // start begins from that first pressure position.
                    sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");

                    if (customProgram) {
                        // Each flow index from 1 to 4 checks its radio and sends the same frame
                        // its radio sends while running. Index 0 means no flow was chosen, so the
                        // session just started is stopped again.
                        if (selectedFlowIndex == 1) {
                            if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_1) {
                                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_1);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                        } else if (selectedFlowIndex == 2) {
                            if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_2) {
                                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_2);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                        } else if (selectedFlowIndex == 3) {
                            if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_3) {
                                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_3);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                        } else if (selectedFlowIndex == 4) {
                            if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_4) {
                                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_4);
                            }
                            sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                        } else {
                            if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_0);
                            }
                            stopSession();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                }
            }
        } else {
            // Without a link, everything returns to its first position before the reconnect
            // prompt, so the radios never show a state the device did not receive.
            if (flowRadioGroup.getCheckedRadioButtonId() != R.id.djm_custom_work_rb_flow_0) {
                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_0);
            }
            pressureRadioGroup.check(R.id.djm_custom_work_rb_pressure_0);
            rhythmRadioGroup.check(R.id.djm_custom_work_rb_rhythm_0);
            sendPressureCommand(0);
            sendRhythmCommand(0);
            stopSession();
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
     * Toggles only the pressure and rhythm radios. The flow radios stay usable because their
     * clicks are what call startTherapy. The radios are enabled by startTherapy when time is left,
     * and disabled in lazyLoad and in every stopSession.
     */
    private void setControlsEnabled(boolean enable) {
        pressureRadio0.setEnabled(enable);
        pressureRadio1.setEnabled(enable);
        pressureRadio2.setEnabled(enable);
        pressureRadio3.setEnabled(enable);
        pressureRadio4.setEnabled(enable);

        rhythmRadio0.setEnabled(enable);
        rhythmRadio1.setEnabled(enable);
        rhythmRadio2.setEnabled(enable);
        rhythmRadio3.setEnabled(enable);
        rhythmRadio4.setEnabled(enable);
    }

    /**
     * In mode 1, maps level to a table in this order: 1 uses presetThree, 2 uses presetOne, 3 uses
     * presetTwo. It then recomputes the remaining total from the current stepIndex, resets
     * stepRemaining to that step's full duration, and shows and sends the time. In other modes it
     * forces the level back to 2 with its label and leaves the step state alone. A level outside 1
     * to 3 keeps the previous table.
     */
    private void refreshLevel() {
        if (therapyMode == 1) {
            switch (level) {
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
            totalStepSeconds = sumStepTime(steps, stepIndex, steps.length);
            stepRemaining = steps[ stepIndex ].getDuration();
            refreshTime();
            refreshStepNow();
        } else {
            level = 2;
            flowValueText.setText(R.string.djm_s520_operation_ns_level_03);
        }
    }

    /**
     * Rewinds to step 0 of the mode's table and reloads every counter. totalStepSeconds becomes
     * the whole table's length, stepRemaining the first step's duration, and waitRemaining the
     * stored start wait. Integer.parseInt throws NumberFormatException when
     * "djm_start_waiting_x04" is not a number, and this method has no catch. Mode 4 has no table,
     * seeds the time from remainingSeconds and shows dashes. Mode 1 leaves the position label to
     * refreshStepText.
     */
    private void refreshMode() {
        switch (therapyMode) {
            case 1:
                modeValueText.setText(R.string.djm_s520_operation_ns_Full_face_care);
                steps = ProgramTables.presetOne;
                stepIndex = 0;
                stepProgressText = stepIndex + 1 + "/" + steps.length;

                totalStepSeconds = sumStepTime(steps, stepIndex, steps.length);
                stepRemaining = steps[ stepIndex ].getDuration();
                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x04"));
                skipRequested = false;
                waitingPhase = true;
                break;
            case 2:
                modeValueText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                positionValueText.setText(R.string.djm_s520_operation_ns_Local_nursing);
                steps = ProgramTables.presetFour;

                stepIndex = 0;
                stepProgressText = stepIndex + 1 + "/" + steps.length;

                totalStepSeconds = sumStepTime(steps, stepIndex, steps.length);
                stepRemaining = steps[ stepIndex ].getDuration();
                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x04"));
                skipRequested = false;
                waitingPhase = true;
                break;
            case 3:
                modeValueText.setText(R.string.djm_s520_operation_ns_Eye_care);
                positionValueText.setText(R.string.djm_s520_operation_ns_Eye_care);
                steps = ProgramTables.presetFive;
                stepIndex = 0;
                stepProgressText = stepIndex + 1 + "/" + steps.length;
                totalStepSeconds = sumStepTime(steps, stepIndex, steps.length);
                stepRemaining = steps[ stepIndex ].getDuration();
                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x04"));
                skipRequested = false;
                waitingPhase = true;
                break;
            case 4:
                modeValueText.setText(R.string.djm_s520_operation_ns_custom);
                positionValueText.setText("-");
                steps = null;
                stepProgressText = "0/0";
                stepIndex = 0;
                // In mode 4 the time field counts granted time, and the tick handler decrements it
                // directly.
                totalStepSeconds = remainingSeconds;
                stepRemaining = 0;

                waitRemaining = 0;
                skipRequested = false;
                waitingPhase = true;
                break;
            default:
                modeValueText.setText(R.string.djm_s520_operation_ns_custom);
                positionValueText.setText(R.string.djm_operation_pop_custom_modle);
                steps = null;
                stepProgressText = "0/0";
                stepIndex = 0;
                totalStepSeconds = 0;
                stepRemaining = 0;
                waitRemaining = 0;
                skipRequested = false;
                waitingPhase = true;
                break;
        }
        // The order of these refresh calls only affects the display, except that refreshTime also
        // sends the time frame.
        refreshStepText();
        refreshTime();

        refreshStepNow();
        refreshWait();

    }

    /**
     * Reached when a preset program runs out of steps or of total time. It stops the session and
     * rewinds to step 0 with pressure 3. It then sets remainingSeconds to 0 before
     * onProgramComplete, so leftover granted time is dropped and the next start asks for
     * verification again. It needs a non-null steps table, which modes 1 to 3 provide.
     */
    private void restartProgram() {
        stopSession();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");

        stepIndex = 0;
        pressureLevel = 3;
        refreshPressure();
        waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x04"));

        stepProgressText = stepIndex + 1 + "/" + steps.length;
        stepRemaining = steps[ stepIndex ].getDuration();
        sendPressureCommand(0);
        sendRhythmCommand(0);
        onStepCleared();
        totalStepSeconds = sumStepTime(steps, stepIndex, steps.length);

        skipRequested = false;
        waitingPhase = true;
        remainingSeconds = 0;
        onProgramComplete();
    }

    /**
     * Formats totalStepSeconds as hours, minutes and seconds for the time field. It also sends the
     * same value through sendTimeCommand, so the device receives it on every display refresh.
     */
    private void refreshTime() {
        String result = DateFormatUtils.formatDurationHms(totalStepSeconds);
        timeValueText.setText(result);
        sendTimeCommand();
    }



    /**
     * Labels levels 1 to 5 with their own strings and shows "n/5", for example "3/5". Any other
     * value keeps the level-3 label but still prints its own number.
     */
    private void refreshPressure() {
        try {
            String text = getString(R.string.djm_s520_operation_ns_level_03);
            switch (pressureLevel) {
                case 1:
                    text = getString(R.string.djm_s520_operation_ns_level_01);
                    break;
                case 2:
                    text = getString(R.string.djm_s520_operation_ns_level_02);
                    break;
                case 3:
                    text = getString(R.string.djm_s520_operation_ns_level_03);
                    break;
                case 4:
                    text = getString(R.string.djm_s520_operation_ns_level_04);
                    break;
                case 5:
                    text = getString(R.string.djm_s520_operation_ns_level_05);
                    break;

            }
            pressureValueText.setText(text);
            pressureMinMaxText.setText(pressureLevel+"/5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes stepProgressText to the step field. In mode 1 it then names the position for
     * stepIndex 0 to 9, leaving it blank beyond that. Mode 4 overwrites the step text with "-".
     * Modes 2 and 3 keep the fixed position that refreshMode set.
     */
    private void refreshStepText() {

        stepValueText.setText(stepProgressText);

        if (therapyMode == 1) {
            String text;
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
                default:
                    text = "";
                    break;
            }
            positionValueText.setText(text);
        }

        if (therapyMode == 4) {
            stepValueText.setText("-");
        }
    }

    /**
     * Shows 100 minus emPercent. Both seek bars get that value clamped to 1..97, while the label
     * gets the unclamped value. For example, emPercent 30 gives 70 everywhere; 0 puts the bars at
     * 97 with label 100; 100 puts the bars at 1 with label 0. Exceptions from the views are
     * logged.
     */
    private void refreshProgress() {
        int temp = 100 - emPercent;
        if (temp > 97) {
            temp = 97;
        }
        if (temp < 1) {
            temp = 1;
        }
        try {
            screwPositionSeekBar.setProgress(temp);
            screwPositionEmptySeekBar.setProgress(temp);
            progressSeekBar.setValueAndProgress(100 - emPercent, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds durations over the half-open range from startIndex to endIndex - 1. With durations 60,
     * 90 and 30 and startIndex 1, it returns 90 + 30 = 120. An empty range returns 0.
     */
    private int sumStepTime(ProgramStep[] steps, int startIndex, int endIndex) {
        int total = 0;
        for (int i = startIndex; i < endIndex; i++) {
            total += steps[ i ].getDuration();
        }
        return total;
    }

    /**
     * Adds the current mode only once, sorts the list, and rebuilds modeRecord with "、" between
     * entries. For example, using mode 3 and then mode 1 gives [1, 3] and "1、3". When the mode is
     * already present, nothing changes, so the repeated calls from saveRecord and stopSession
     * leave the text as it is.
     */
    private void recordMode() {
        if (!selectedModes.contains(therapyMode)) {
            selectedModes.add(therapyMode);
            Collections.sort(selectedModes);
            modeRecord = "";
            for (int i = 0; i < selectedModes.size(); i++) {
                modeRecord += selectedModes.get(i) + "、";
            }
            modeRecord = modeRecord.substring(0, modeRecord.lastIndexOf("、"));
            LogUtil.e("TAG", "modeRecord ================= " + modeRecord);
        }
    }


    /**
     * The dialog is created on first use and then reused; its confirm handler is fixed when the
     * dialog is created. Confirm returns to mode 1, flow level 2 and pressure 3, sends pressure
     * index 0, redraws and shows a toast. The reset button opens it only while no session runs.
     */
    private void showResetDialog() {
        try {
            if (progressResetDialog != null) {
                if (!progressResetDialog.isShowing()) {
                    progressResetDialog.show();
                }
            } else {
                progressResetBuilder = new ProgressResetDialog.ProgressResetBuilder(getActivity());
                progressResetDialog = progressResetBuilder.create();
                progressResetBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        therapyMode = 1;
                        level = 2;
                        pressureLevel = 3;
                        sendPressureCommand(0);
                        refreshLevel();
                        refreshMode();
                        refreshPressure();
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
     * Spaces are stripped before hex decoding, so frames may be written with or without them.
     * Writes run one after another on a single worker thread, in the order they were sent.
     */
    public void sendCommand(final String frame) {
        try {
            // Returns at once; the write happens later on sendExecutor, so callers learn nothing
            // about success. Once onDestroy has shut the executor down, execute throws
            // RejectedExecutionException, and the catch below logs it.
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {

                    String data = frame.replace(" ", "");
                    LogUtil.e("写入串口数据", data);
                    byte[] bytes = HexUtils.hexToBytes(data);
                    writeBleData(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog each time, so the message reflects the current remainingSeconds; the old
     * references are just dropped. With 130 seconds it shows str1 + "2" + str2 + "10" + str3; with
     * 45 seconds it shows str1 + "45" + str3. Confirm applies the mode passed in, shows the preset
     * flow layout, posts 0x1002 to the main activity's handler and resets parameters.
     */
    private void showTimeLeftDialog(final int levelValue) {
        try {
            if (timeLeftBuilder != null) {
                timeLeftBuilder = null;
            }

            if (timeLeftDialog != null) {
                timeLeftDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            timeLeftBuilder = new RemainingTimeDialog.RemainingTimeBuilder(getActivity());
            timeLeftDialog = timeLeftBuilder.create();
            String str1 = getString(R.string.djm_s520_remaining_time_left_tip_01);
            String str2 = getString(R.string.djm_s520_remaining_time_left_tip_02);
            String str3 = getString(R.string.djm_s520_remaining_time_left_tip_03);
            String finalStr = remainingSeconds / 60 > 0 ? (str1 + remainingSeconds / 60 + str2 + remainingSeconds % 60 + str3) : (str1 + remainingSeconds % 60 + str3);
            timeLeftBuilder.contentText.setText(finalStr);
            timeLeftBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    therapyMode = levelValue;
                    bottomLayout.setVisibility(View.GONE);
                    customWorkLayout.setVisibility(View.GONE);
                    flowLayout.setVisibility(View.VISIBLE);
                    if (DjmX04MainActivity.instance != null) {
                        DjmX04MainActivity.instance.handler.sendEmptyMessage(0x1002);
                    }
                    resetParams();
                    timeLeftDialog.dismiss();
                }
            });
            timeLeftDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen popup for choosing the flow level of mode 1. The outer layout dismisses
     * the popup on click and the inner image swallows clicks, so only taps outside the panel close
     * it. The radio group starts on the current level, and each selection shows a fixed total-time
     * string. Confirm maps the checked button to level 1, 2 or 3, and refreshLevel applies it.
     */
    private void showFlowPopup(int levelValue) {
        try {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.djm_operation_flow_pop_selector_ns, null);
            // A popup still showing is dismissed before the new one replaces it, so two never
            // stack.
            if (flowPopup != null && flowPopup.isShowing()) {
                flowPopup.dismiss();
                flowPopup = null;
            }
            flowPopup = new PopupWindow(getActivity());
            flowPopup.setContentView(view);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            flowPopup.setBackgroundDrawable(dw);

            flowPopLayout = (ConstraintLayout) view.findViewById(R.id.djm_operation_flow_pop_cl_ns);
            flowPopTotalTime = (TextView) view.findViewById(R.id.djm_operation_flow_pop_ns_tv_mode_total_time_value);
            flowPopModeGroup  = (RadioGroup) view.findViewById(R.id.djm_operation_flow_pop_ns_iv_mode_select_rg);
            flowPopConfirm  = (TextView) view.findViewById(R.id.djm_operation_flow_pop_ns_tv_confirm);
            flowPopBg  = (ImageView) view.findViewById(R.id.djm_operation_flow_pop_ns_iv_mode_select_bg);
            // Swallows clicks so they do not reach the dismissing background
            flowPopBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            switch (levelValue) {
                case 1:
                    flowPopModeGroup.check(R.id.djm_operation_flow_ns_pop_rb_01);
                    flowPopTotalTime.setText("00:10:46");
                    break;
                case 2:
                    flowPopModeGroup.check(R.id.djm_operation_flow_ns_pop_rb_02);
                    flowPopTotalTime.setText("00:09:35");
                    break;
                case 3:
                    flowPopModeGroup.check(R.id.djm_operation_flow_ns_pop_rb_03);
                    flowPopTotalTime.setText("00:08:30");
                    break;
            }
            flowPopModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (flowPopModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_flow_ns_pop_rb_01:
                            flowPopTotalTime.setText("00:10:46");
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_02:
                            flowPopTotalTime.setText("00:09:35");
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_03:
                            flowPopTotalTime.setText("00:08:30");
                            break;
                    }
                }
            });
            flowPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (flowPopup != null && flowPopup.isShowing()) {
                        flowPopup.dismiss();
                        flowPopup = null;
                    }
                }
            });

            flowPopConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (flowPopModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_flow_ns_pop_rb_01:
                            level =  1;
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_02:
                            level = 2;
                            break;
                        case R.id.djm_operation_flow_ns_pop_rb_03:
                            level = 3;
                            break;
                    }
                    refreshLevel();
                    if (flowPopup != null && flowPopup.isShowing()) {
                        flowPopup.dismiss();
                        flowPopup = null;
                    }
                }
            });

            flowPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            flowPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // Anchored to the inflated view at bottom centre; with match-parent width and height
            // it covers the window.
            flowPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen popup for choosing the therapy mode, built like showFlowPopup. Confirm
     * does nothing when the checked mode is already current. Moving to mode 1, 2 or 3 while
     * remainingSeconds is above 0 but below that mode's threshold (576, 175 or 165) goes through
     * showTimeLeftDialog; otherwise the switch happens at once. Mode 4 switches without a check,
     * shows the custom layout and posts 0x1003 instead of 0x1002. The popup is dismissed in every
     * case.
     */
    private void showModePopup(int levelValue) {
        try {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.djm_operation_program_pop_selector_ns, null);
            if (modePopup != null && modePopup.isShowing()) {
                modePopup.dismiss();
                modePopup = null;
            }
            modePopup = new PopupWindow(getActivity());
            modePopup.setContentView(view);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            modePopup.setBackgroundDrawable(dw);

            programPopLayout = (ConstraintLayout) view.findViewById(R.id.djm_operation_program_pop_cl_ns);
            programPopImage = (ImageView) view.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_image);
            programPopModeGroup = (RadioGroup) view.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_rg);
            programPopStepText = (TextView) view.findViewById(R.id.djm_operation_program_pop_ns_tv_mode_total_step);
            programPopConfirm = (TextView) view.findViewById(R.id.djm_operation_program_pop_ns_tv_confirm);
            programPopBg = (ImageView) view.findViewById(R.id.djm_operation_program_pop_ns_iv_mode_select_bg);
            // Swallows clicks so they do not reach the dismissing background
            programPopBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            switch (levelValue) {
                case 1:
                    programPopModeGroup.check(R.id.djm_operation_ns_pop_rb_01);
                    programPopImage.setImageResource(R.drawable.mode_1);
                    programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                    break;
                case 2:
                    programPopModeGroup.check(R.id.djm_operation_ns_pop_rb_02);
                    programPopImage.setImageResource(R.drawable.mode_2);
                    programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                    break;
                case 3:
                    programPopModeGroup.check(R.id.djm_operation_ns_pop_rb_03);
                    programPopImage.setImageResource(R.drawable.mode_3);
                    programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                    break;
                case 4:
                    programPopModeGroup.check(R.id.djm_operation_ns_pop_rb_04);
                    programPopImage.setImageResource(R.drawable.mode_0);
                    programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                    break;
            }
            // Only updates the preview image and step text; nothing is applied until confirm.
            programPopModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (programPopModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            programPopImage.setImageResource(R.drawable.mode_1);
                            programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_01);
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            programPopImage.setImageResource(R.drawable.mode_2);
                            programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_02);
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            programPopImage.setImageResource(R.drawable.mode_3);
                            programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_03);
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            programPopImage.setImageResource(R.drawable.mode_0);
                            programPopStepText.setText(R.string.djm_s520_operation_ns_Select_mode_step_04);
                            break;
                    }
                }
            });
            programPopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (modePopup != null && modePopup.isShowing()) {
                        modePopup.dismiss();
                        modePopup = null;
                    }
                }
            });
            programPopConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    switch (programPopModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_operation_ns_pop_rb_01:
                            if (therapyMode != 1) {
                                // For example, in mode 2 with 300 seconds left, choosing mode 1
                                // shows the time-left dialog because 0 < 300 < 576. With 0 seconds
                                // left, the switch happens straight away.
                                if (remainingSeconds > 0 && remainingSeconds < 576) {
                                    showTimeLeftDialog(1);
                                } else {
                                    therapyMode = 1;
                                    bottomLayout.setVisibility(View.GONE);
                                    customWorkLayout.setVisibility(View.GONE);
                                    flowLayout.setVisibility(View.VISIBLE);
                                    if (DjmX04MainActivity.instance != null)
                                        DjmX04MainActivity.instance.handler.sendEmptyMessage(0x1002);
                                    resetParams();
                                }
                            }
                            break;
                        case R.id.djm_operation_ns_pop_rb_02:
                            if (therapyMode != 2) {
                                if (remainingSeconds > 0 && remainingSeconds < 175) {
                                    showTimeLeftDialog(2);
                                } else {
                                    therapyMode = 2;
                                    bottomLayout.setVisibility(View.GONE);
                                    customWorkLayout.setVisibility(View.GONE);
                                    flowLayout .setVisibility(View.VISIBLE);
                                    if (DjmX04MainActivity.instance != null)
                                        DjmX04MainActivity.instance.handler.sendEmptyMessage(0x1002);
                                    resetParams();
                                }
                            }
                            break;
                        case R.id.djm_operation_ns_pop_rb_03:
                            if (therapyMode != 3) {
                                if (remainingSeconds > 0 && remainingSeconds < 165) {
                                    showTimeLeftDialog(3);
                                } else {
                                    therapyMode = 3;
                                    bottomLayout.setVisibility(View.GONE);
                                    customWorkLayout.setVisibility(View.GONE);
                                    flowLayout.setVisibility(View.VISIBLE);
                                    if (DjmX04MainActivity.instance != null)
                                        DjmX04MainActivity.instance.handler.sendEmptyMessage(0x1002);
                                    resetParams();
                                }
                            }
                            break;
                        case R.id.djm_operation_ns_pop_rb_04:
                            if (therapyMode != 4) {
                                    therapyMode = 4;
                                    try {
                                        bottomLayout.setVisibility(View.INVISIBLE);
                                        customWorkLayout.setVisibility(View.VISIBLE);
                                        flowLayout.setVisibility(View.GONE);
                                        if (DjmX04MainActivity.instance != null){
                                            DjmX04MainActivity.instance.handler.sendEmptyMessage(0x1003);
                                        }
                                        customProgram = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // resetParams runs refreshMode for mode 4, which seeds
                                    // totalStepSeconds from remainingSeconds and shows dashes for
                                    // step and wait.
                                    resetParams();
                            }
                            break;
                    }
                    if (modePopup != null && modePopup.isShowing()) {
                        modePopup.dismiss();
                        modePopup = null;
                    }
                }
            });

            modePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            modePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            modePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every control. Each handler rechecks the running, link and handle state at click time
     * instead of relying on enabled states. Registering with RenewManager makes it call
     * onVerified(Context) on this fragment.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop frame is sent even when no session runs, because stopSession only skips
                // its own work. With time left, the exit tip is shown instead of finishing the
                // activity.
                stopSession();
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                if (activeInstance != null && remainingSeconds > 0) {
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
        modeBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                } else {
                    showModePopup(therapyMode);
                }
            }
        });
        flowBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flow level is locked while running, once any running time has elapsed, and
                // outside mode 1.
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_flow));
                } else {
                    if (elapsedSeconds > 0) {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_ns_The_flow_cannot_be_replaced_after_starting));
                    } else {
                        if (therapyMode == 1) {
                            showFlowPopup(level);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_operation_ns_Only_full_face_care_mode_supports_flow_regulation));
                        }
                    }
                }
            }
        });
        handleBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same link, detection and handle checks as the start button, in the same
                // order. Only after they pass, with connected set and no running session, does the
                // electric-machine panel open with its tips collapsed.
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

                if (detectionInProgress) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Handle_detection_in_progress));
                    return;
                }

                if (!handleDetected) {
                    showConnectDialog();
                    return;
                }

                if (connected) {
                    if (therapyRunning) {
                        ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_please_pause_it_before_setting));
                    } else {
                        electricMachineLayout.setVisibility(View.VISIBLE);
                        adjustTipsIcon.setImageResource(R.drawable.djm_s520_ns_operation_ic_handle_adjust_tips_nor);
                        adjustTipsText01.setVisibility(View.GONE);
                        adjustTipsText02.setVisibility(View.GONE);
                    }
                }
            }
        });

        pressureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped to 5. While a step is running, the new level is sent at once. Otherwise
                // it only changes the display and takes effect when the next step starts, since
                // each step start reads pressureLevel.
                pressureLevel += 1;
                if (pressureLevel > 5) {
                    pressureLevel = 5;
                }
                refreshPressure();
                if (therapyRunning && !waitingPhase) {
                    sendPressureCommand(pressureLevel);
                }
            }
        });

        pressureSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped to 1, the lowest label.
                pressureLevel -= 1;
                if (pressureLevel <= 0) {
                    pressureLevel = 1;
                }
                refreshPressure();
                if (therapyRunning && !waitingPhase) {
                    sendPressureCommand(pressureLevel);
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. onTimerTick handles it on the next tick, ending a waiting
                // phase early or, while running, jumping to the next step. Presses while stopped
                // are ignored.
                if (therapyRunning) {

                    skipRequested = true;

                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset is refused while running because it rewinds the program and the mode.
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_stop_to_reset));
                } else {
                    showResetDialog();
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a toggle. Without a link it only prompts; while running it stops and
                // sends the stop frame. To start, it passes the detection and handle checks. On
                // the first press per fragment, if emPercent is above 0, it shows the tip dialog
                // and returns, so the user must press again. With no time left, it needs the
                // network and begins verification.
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

                if (therapyRunning) {
                    stopSession();
                    sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                } else {
                    if (detectionInProgress) {
                        ToastUtils.showToast(getActivity(), getString(R.string.djm_s520_Handle_detection_in_progress));
                        return;
                    }

                    if (!handleDetected) {
                        showConnectDialog();
                        return;
                    }

                    if (!tipShown) {
                        tipShown = true;
                        if (emPercent > 0) {
                            showTipDialog();
                            return;

                        }
                    }
                    if (remainingSeconds <= 0) {
                        if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                            ToastUtils.showToast(getActivity(), getString(R.string.No_network_connection_please_check));
                            return;
                        }
                        initLibrary(getActivity());
                    } else {
                        // Preset modes resume at their current phase. In a waiting phase, the
                        // index-0 frames used for every wait are sent; otherwise the current
                        // step's pressure and rhythm are sent again. The frame that accompanies
                        // every startSession follows. Mode 4 gets the select-mode toast, because
                        // custom sessions start from the flow radios.
                        if (therapyMode == 1 || therapyMode == 2 || therapyMode == 3) {
                            try {
                                if (waitingPhase) {

                                    sendPressureCommand(0);

                                    sendRhythmCommand(0);

                                } else {
                                    // A step with level 0 always sends pressure index 0, whatever
                                    // pressureLevel shows.
                                    if (steps[stepIndex].getLevel() == 0x00) {
                                        sendPressureCommand(0);
                                    } else {
                                        sendPressureCommand(pressureLevel);
                                    }

                                    sendRhythmCommand(steps[stepIndex].getMode());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            sendCommand("55 AA 06 00 01 31 02 02 01 5C 2F");
                            startSession();
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_fragment_please_select_model));
                        }
                    }
                }
            }
        });
        // Consumes every touch on the custom bottom area so it does not reach the views beneath.
        customWorkBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Index 0 is the stopped position. It stops the session, and stopSession in custom mode
        // returns all three radio groups to their first buttons and queues their index-0 frames.
        flowRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFlowIndex = 0;
                stopSession();
            }
        });

        flowRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFlowIndex = 1;
                // While running, the flow frame is sent directly. Otherwise startTherapy runs its
                // checks, starts the session and then sends this same frame itself through
                // selectedFlowIndex.
                if (therapyRunning) {
                    sendCommand("55 AA 06 00 01 31 02 0D 01 AC 2A");
                } else {
                    startTherapy();
                }
            }
        });
        // Same as flowRadio1, for index 2.
        flowRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFlowIndex = 2;
                if (therapyRunning) {
                    sendCommand("55 AA 06 00 01 31 02 0D 02 AD 6A");
                } else {
                    startTherapy();
                }
            }
        });
        // Same as flowRadio1, for index 3.
        flowRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFlowIndex = 3;
                if (therapyRunning) {
                    sendCommand("55 AA 06 00 01 31 02 0D 03 6D AB");
                } else {
                    startTherapy();
                }
            }
        });
        // Same as flowRadio1, for index 4.
        flowRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFlowIndex = 4;
                if (therapyRunning) {
                    sendCommand("55 AA 06 00 01 31 02 0D 04 AF EA");
                } else {
                    startTherapy();
                }
            }
        });

        // Each pressure radio sends one fixed frame. Radios 1 to 4 follow it with a level frame of
        // 0x05, 0x0B, 0x14 or 0x1D, while radio 0 sends only its own frame. These radios stay
        // disabled until a custom session starts.
        pressureRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
            }
        });
        pressureRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 01 5C 2A");
                sendLevelCommand(0x05);
            }
        });
        pressureRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 02 5D 6A");
                sendLevelCommand(0x0B);
            }
        });
        pressureRadio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 03 9D AB");
                sendLevelCommand(0x14);
            }
        });
        pressureRadio4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand("55 AA 06 00 01 31 02 0E 04 5F EA");
                sendLevelCommand(0x1D);
            }
        });
        // Rhythm radios 0 to 4 send the same frames as sendRhythmCommand with indexes 0 to 4.
        rhythmRadio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Five taps within three seconds toggle the test panel
        bluetoothAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("TAG"," clickCount: " + clickCount);
                // The first tap schedules a counter reset three seconds later, so the window opens
                // at the first tap and does not slide. The fifth tap inside the window toggles the
                // panel and clears the count. Turning the panel on sends two frames; turning it
                // off sends one.
                if (clickCount == 0) {
                    // new Handler() binds to the looper of the current thread, which is the main
                    // thread where click listeners run.
                    new  Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0;
                        }
                    },3000);
                }
                clickCount++;
                if (clickCount >= 5) {
                    clickCount = 0;
                    if (testPanelVisible) {
                        testPanelVisible = false;
                        testShowLayout.setVisibility(View.GONE);
                        sendCommand("55 AA 06 00 01 33 02 14 00 44 E1");
                    }else {
                        testPanelVisible = true;
                        testShowLayout.setVisibility(View.VISIBLE);
                        sendCommand("55 AA 06 00 01 33 02 14 01 84 20");
                        sendCommand("55 AA 05 00 01 33 02 08 1B F1");
                    }
                }
            }
        });
        // Both position bars swallow touches, so only refreshProgress moves them.
        screwPositionSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        screwPositionEmptySeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Swallows clicks on the panel image, so only taps outside it reach emPopLayout, which
        // hides the electric-machine panel.
        emPopBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        emPopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                electricMachineLayout.setVisibility(View.GONE);
            }
        });
        // Returning true claims the gesture, which is what lets the later ACTION_UP arrive here.
        // Pressing sends the back frame, and releasing or cancelling sends the shared release
        // frame. The release frame therefore goes out even when the gesture is taken away from the
        // button.
        emBackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // Mirrors the back button, with its own press frame and the same release frame.
        emForwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
        emResetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With emPercent at 0 there is nothing to reset, so only a toast is shown.
                if (emPercent == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_seyo_operation_pop_em_has_reset));
                } else {
                    showEmDialog();
                }
            }
        });
        // Toggles the icon and both tip texts together, using the first text's visibility as the
        // state.
        adjustTipsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (adjustTipsText01.getVisibility() == View.VISIBLE) {
                        adjustTipsIcon.setImageResource(R.drawable.djm_s520_ns_operation_ic_handle_adjust_tips_nor);
                        adjustTipsText01.setVisibility(View.GONE);
                        adjustTipsText02.setVisibility(View.GONE);
                    } else {
                        adjustTipsIcon.setImageResource(R.drawable.djm_s520_ns_operation_ic_handle_adjust_tips);
                        adjustTipsText01.setVisibility(View.VISIBLE);
                        adjustTipsText02.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Built once and reused. Confirm sends the same frame as the tip dialog's confirm.
     */
    private void showEmDialog() {
        try {
            if (emResetDialog != null) {
                if (!emResetDialog.isShowing()) {
                    emResetDialog.show();
                }
            } else {
                emResetBuilder = new ResetDialog.ResetBuilder(getActivity());
                emResetDialog = emResetBuilder.create();
                emResetBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendCommand("55 AA 06 00 01 31 02 2D 03 AD B2");
                        emResetDialog.dismiss();
                    }
                });
                emResetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view from the root. The refresh methods and all listeners need these views, so
     * this must run before initViews, initListeners and any message that touches a view.
     * activeInstance is published first.
     */
    @Override
    public void initData() {
        super.initData();
        activeInstance = DjmPhyFragment_x04.this;
        exitOrderText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_exit_order);
        bluetoothAddressText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_bluetooth_address);
        modeBgImage = getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_mode_bg);
        flowBgImage = getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_flow_bg);
        modeValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_mode_value);
        flowValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_flow_value);
        flowLayout = (RelativeLayout) getRootView().findViewById(R.id.djm_s520_operation_ns_rl_flow);
        pressureAddButton = getRootView().findViewById(R.id.djm_s520_operation_ns_ib_pressure_add_00);
        pressureSubButton = getRootView().findViewById(R.id.djm_s520_operation_ns_ib_pressure_sub_00);
        pressureValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_pressure_value_00);
        pressureMinMaxText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_pressure_value_min_max_00);
        screwPositionSeekBar = getRootView().findViewById(R.id.djm_seyo_operation_ns_sb_screw_position);
        screwPositionEmptySeekBar = getRootView().findViewById(R.id.djm_seyo_operation_ns_sb_screw_position_empty);
        progressSeekBar = getRootView().findViewById(R.id.djm_s520_operation_ns_pop_progress_SeekBarUpTextView);
        consumablesText = getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_qr_consumables);
        timeValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_image_time_value);
        waitValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_wait_value);
        stepNowValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_step_now_value);
        stepValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_step_value);
        positionValueText = getRootView().findViewById(R.id.djm_s520_operation_ns_tv_position_value);
        skipButton = getRootView().findViewById(R.id.djm_s520_operation_ns_ib_skip);
        resetButton = getRootView().findViewById(R.id.djm_s520_operation_ns_ib_reset);
        startButton = getRootView().findViewById(R.id.djm_s520_operation_ns_ib_start);
        handleBgImage = getRootView().findViewById(R.id.djm_s520_operation_ns_iv_image_handle_bg);
        testShowLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_test_show);
        testFlowNowText = (TextView) getRootView().findViewById(R.id.tv_test_flow_now);
        testTaktNowText = (TextView) getRootView().findViewById(R.id.tv_test_takt_now);
        testPressureModeNowText = (TextView) getRootView().findViewById(R.id.tv_test_pressure_mode_now);
        testPressureNowText = (TextView) getRootView().findViewById(R.id.tv_test_pressure_now);
        testTemperatureNowText = (TextView) getRootView().findViewById(R.id.tv_test_temperature_now);

        bottomLayout =(RelativeLayout) getRootView().findViewById(R.id.djm_s520_operation_nan_shan_rl_bottom);
        customWorkLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_custom_work_nan_shan);
        customWorkBottomLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_custom_work_nan_shan_botttom);
        flowRadioGroup = (RadioGroup) getRootView().findViewById(R.id.djm_custom_work_rg_flow);
        pressureRadioGroup = (RadioGroup) getRootView().findViewById(R.id.djm_custom_work_rg_pressure);
        rhythmRadioGroup = (RadioGroup) getRootView().findViewById(R.id.djm_custom_work_rg_rhythm);
        flowRadio0 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_0);
        flowRadio1 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_1);
        flowRadio2 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_2);
        flowRadio3 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_3);
        flowRadio4 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_flow_4);
        pressureRadio0 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_0);
        pressureRadio1 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_1);
        pressureRadio2 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_2);
        pressureRadio3 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_3);
        pressureRadio4 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_pressure_4);
        rhythmRadio0 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_0);
        rhythmRadio1 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_1);
        rhythmRadio2 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_2);
        rhythmRadio3 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_3);
        rhythmRadio4 = (RadioButton) getRootView().findViewById(R.id.djm_custom_work_rb_rhythm_4);
        electricMachineLayout = (RelativeLayout) getRootView().findViewById(R.id.rl_electric_machinery);
        emPopLayout = (ConstraintLayout) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em);
        emPopBg = (ImageView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_iv_bg);
        emBackButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_ib_back);
        emForwardButton = (ImageButton) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_ib_forword);
        emResetText = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_tv_title_reset);
        adjustTipsIcon = (ImageView) getRootView().findViewById(R.id.djm_s520_ns_operation_ic_handle_adjust_tips);
        adjustTipsText01 = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_tv_tips_01);
        adjustTipsText02 = (TextView) getRootView().findViewById(R.id.djm_s520_operation_ns_program_pop_em_tv_tips_02);
    }

    /**
     * Marks the session stopped, disables the custom pressure and rhythm radios, creates a new BLE
     * client with two names to look for, and starts scanning. The listener below handles connect,
     * disconnect and notifications.
     */
    @Override
    public void lazyLoad() {

        therapyRunning = false;

        setControlsEnabled(false);
        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The first name is read from "device_code" in preferences; the second is fixed.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("X04");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            // Runs the connect sequence. device_id is stored first because queryPowderChange and
            // message 393225 read it. uiHandler then spaces out the work: one frame at 1 s, three
            // more frames at 2 s, the end of detection at 3 s unless 393251 ended it sooner, and
            // location reporting at 4 s. If the About or Set screens are open, their handlers are
            // told.
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.e("TAG", "---连接成功");
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                connected = true;
                detectionInProgress = true;
                // The address is stored without colons and in upper case.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());


                queryPowderChange();
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler
                            .sendEmptyMessage(0x00080001);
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
                        detectionInProgress = false;
                    }
                },3000);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                },4000);

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            // Clears DeviceConfig.isFlagP, the stored device id, versions and shop name, sets the
            // stored total time to 0 and drops handle detection. It tells the About and Set
            // screens, then posts 393232 to stop the session and reset the position bars. This
            // fragment is TimeoutDialog's connect listener, so onConnect2 restarts the scan.
            @Override
            public void onDisconnect() {
                DeviceConfig.isFlagP = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.e("TAG", "---已断开");
                connected = false;

                PrefsHelper.putString("device_id","");
                PrefsHelper.putString("software_version","");
                PrefsHelper.putString("device_shop_name","");
                BaseApplication.softwareVersion = "0.0";
                BaseApplication.hardwareVersion= "0.0";
                PrefsHelper.putInt("x04_total_time",0);

                handleDetected = false;
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler
                            .sendEmptyMessage(0x00080002);
                }

                uiHandler.sendEmptyMessage(393232);
            }

            // Each notification is first handed raw to UpdateMcuUtil. It is then turned into a hex
            // string with spaces removed, and framing works on that string.
            @Override
            public void onResponse(byte[] data) {
                LogUtil.e("test",HexUtils.bytesToHex(data) + "----onrespone");
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                String hex = HexUtils.bytesToHex(data).trim();
                LogUtil.e("TAG","  收到蓝牙消息  " + hex);


                hex  = hex.replace(" ","");

                // When a fixed marker appears anywhere in the notification, DeviceConfig.isFlagP
                // is set; onDisconnect clears it.
                if (hex.contains("55504752")) {
                    DeviceConfig.isFlagP = true;
                }

                // Frames start with 55AA; split on it and join partial frames across notifications
                try {
                    // With a header present, the code treats strs[0] as the text before the first
                    // header, which is the tail of the frame held in receiveBuffer, and each later
                    // piece as a frame body. Example: with receiveBuffer "A1" and notification
                    // "B2" + "55AA" + "C3", head "B2" gives joined "55AAA1B2", parsed as one
                    // frame, and then "55AAC3" is parsed. If "55AAC3" is not a valid packet and
                    // the notification does not end with "55AA", "C3" is kept for the next
                    // notification.
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            String head = strs[0];
                            if (!TextUtils.isEmpty(head)) {
                                String joined = "55AA" + receiveBuffer + head;
                                receiveBuffer = "";

                                LogUtil.e("TAG", "拼接起来的数据 ------ " + joined);

                                String[] joinedParts = PacketUtil.splitOnHeader(joined);

                                // Two parts mean one frame after the leading empty piece. Three
                                // parts mean the joined text held a second header, so two frames
                                // are parsed. Splits into more parts are not parsed.
                                if (joinedParts.length == 2) {
                                    X04ResponseParser.parseX04Frame("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    X04ResponseParser.parseX04Frame("55AA"+joinedParts[1]);
                                    X04ResponseParser.parseX04Frame("55AA"+joinedParts[2]);
                                }

                            } else {
                                // An empty head means the notification began with a header, so any
                                // buffered tail is discarded.
                                receiveBuffer = "";
                            }
                            for (int i = 1;i < strs.length;i++) {
                                LogUtil.e("strs["+i+"]",strs[i]);

                                X04ResponseParser.parseX04Frame("55AA"+strs[i]);
                            }

                            // If the last piece is not a complete packet, and no header ends the
                            // notification after it, it is kept for the next notification.
                            String lastPiece = strs[strs.length - 1];
                            String lastPacket = "55AA" + lastPiece;
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket(lastPacket)) {
                                receiveBuffer = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // Without a header, the bytes continue a partial frame. They are appended
                        // until "55AA" plus the buffer passes PacketUtil.isValidPacket; the frame
                        // is then parsed once and the buffer cleared.
                        receiveBuffer += hex;
                        String packet = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(packet)) {
                            X04ResponseParser.parseX04Frame(packet);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // A scan timeout is only logged here.
            @Override
            public void onScanOvertime() {

                LogUtil.e("TAG", "---连接超时");
            }
        });

        bleClient.startScan();
    }

    /**
     * Result 0 stores "576" as the remaining time before posting 393234. That message reads the
     * value back into remainingSeconds, unless DeviceConfig.isFlagE forces 660. Other results keep
     * whatever "remaining_time" already holds.
     */
    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        if (result == 0) {
            PrefsHelper.putString("remaining_time","576");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    /**
     * Built on the main looper, so timer ticks and posted events run on the UI thread, the same
     * thread as the click handlers.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1110:
                    // One-second tick from the timer
                    if (testPanelVisible) {
                        // While the test panel shows, every third tick sends three fixed polling
                        // frames.
                        tickCount++;
                        if (tickCount % 3 == 0) {
                            sendCommand("55 AA 05 00 01 33 02 0D 18 31");
                            sendCommand("55 AA 05 00 01 33 02 0F D9 B0");
                            sendCommand("55 AA 05 00 01 33 02 0E 19 71");
                        }
                    }
                    // Running sessions count down here. Modes 1 to 3 go through onTimerTick. Mode
                    // 4 subtracts one second from both the shown time and the granted time
                    // directly, then saves progress. With 3 seconds left in mode 4, ticks take it
                    // to 2, 1 and 0, and the fourth tick calls onProgramComplete. Because
                    // onProgramComplete stops the session, completion runs only once.
                    if (therapyRunning) {
                        if (remainingSeconds > 0) {
                            if (therapyMode == 1 || therapyMode == 2 || therapyMode == 3 ) {
                                onTimerTick();
                            } else {
                                elapsedSeconds += 1;
                                totalStepSeconds -= 1;
                                remainingSeconds -= 1;

                                saveProgressRecord();
                                refreshTime();
                            }
                        } else {
                            onProgramComplete();
                        }
                    }
                    break;
                case 393219:
                    ToastUtils.showToast(getActivity(), getString(R.string.temperature_error));
                    break;
                // Stops the session and shows the instrument error toast.
                case 278529:
                    stopSession();
                    ToastUtils.showToast(getActivity(), getString(R.string.Instrument_error_01));
                    break;
                case 393220:
                    ToastUtils.showToast(getActivity(), getString(R.string.temperature_error_hot));
                    break;
                // Shows the stored device id as the address text after connecting. An empty value
                // leaves the text unchanged.
                case 393225:
                    try {
                        String bluetoothName = PrefsHelper.getString2("device_id");
                        if (!TextUtils.isEmpty(bluetoothName)) {
                            bluetoothAddressText.setText(bluetoothName);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Follows a disconnect: stops the session, shows the not-connected text and resets
                // the position display to emPercent 0, which puts the bars at 97 with label 100.
                case 393232:
                    stopSession();
                    try {
                        bluetoothAddressText.setText(R.string.djm_s520_device_not_connected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        emPercent = 0;
                        refreshProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Resets the record, the points and the mode list, and marks the record as not
                // uploaded, so the next startSession uploads a fresh one. When customProgram is
                // set, the session starts at once through startTherapy, with mode 4's time seeded
                // from the new remainingSeconds. Preset modes wait for the start button. The
                // consumable number is shown, and the filled position bar replaces the empty one.
                case 393234:
                    // Verification passed: start a new session with the granted time
                    try {
                        LogUtil.e("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                        if (DeviceConfig.isFlagE) {
                            remainingSeconds = 660;
                        } else {
                            remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                        }
                        PrefsHelper.putString("record_isupload", "false");
                        operationRecord = new DjmOperationRecord();
                        modePoints = new ArrayList<>();
                        levelPoints = new ArrayList<>();
                        elapsedSeconds = 0;
                        selectedModes = new ArrayList<>();
                        modeRecord = "";
                        if (customProgram) {
                            if (therapyMode == 4) {
                                totalStepSeconds = remainingSeconds;
                            }
                            startTherapy();
                        }
                        String consumableNumber = PrefsHelper.getString2("consumable_number");
                        consumablesText.setText(consumableNumber);
                        try {
                            screwPositionSeekBar.setVisibility(View.VISIBLE);
                            screwPositionEmptySeekBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 393235:
                    onConnect2();
                    break;
                // Unless mode 1 is on its last step, a running session is stopped and the stop
                // frame is sent; the toast shows either way. Message 393238 below does the same
                // with a different text.
                case 393237:
                    if (therapyRunning) {
                        if (therapyMode != 1 || stepIndex != steps.length - 1) {
                            stopSession();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }

                    ToastUtils.showToast(getActivity(), getString(R.string.The_push_rod_has_been_reset));
                    break;
                case 393238:
                    if (therapyRunning) {
                        if (therapyMode != 1 || stepIndex != steps.length - 1) {
                            stopSession();
                            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                        }
                    }

                    ToastUtils.showToast(getActivity(), getString(R.string.The_putter_is_resetting));
                    break;
                // The handle was found, so detection ends and start is allowed.
                case 393251:
                    handleDetected = true;
                    detectionInProgress = false;
                    break;
                case 2049:
                    testFlowNowText.setText(testFlowText);
                    break;
                case 2051:
                    testTaktNowText.setText(testTaktText);
                    break;
                case 2052:
                    testPressureModeNowText.setText(testPressureModeText);
                    break;
                case 2053:
                    testPressureNowText.setText(testPressureText);
                    break;
                case 2054:
                    testTemperatureNowText.setText(testTemperatureText);
                    break;
                // While stopped in a preset mode with a wait still pending, reloads the wait from
                // preferences. Steps 0 and 1 use the start wait, later steps the step wait; for
                // example, stepIndex 3 reads "djm_step_waiting_x04".
                case 2305:
                    if (!therapyRunning) {
                        if ((therapyMode == 1 || therapyMode == 2 || therapyMode == 3) && waitRemaining != 0) {
                            if (stepIndex <= 1) {
                                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_start_waiting_x04"));
                            } else {
                                waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_x04"));
                            }
                            refreshWait();
                        }
                    }
                    break;
                // Refreshes the position bars and may show the one-time tip, as the start button
                // does.
                case 2313:
                    refreshProgress();
                    if (!tipShown) {
                        tipShown = true;
                        if (emPercent > 0) {
                            showTipDialog();
                        }
                    }
                    break;
                // Stops the session and sends the stop frame.
                case 2457:
                    stopSession();
                    sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
                    break;
            }
        }
    };

    /**
     * Request 16 returning result 17 counts as verified with result 1, so the stored remaining
     * time is used unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Stops first, so the stop frame is queued before sendExecutor is shut down; shutdown still
     * runs queued writes but rejects later ones. Temporary records are uploaded, and the client is
     * passed with the executor to BleClient.closeOn. Dialog references and activeInstance are
     * cleared, and the timer is stopped so no more ticks are posted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopSession();
            sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
            RecordUploader.uploadTemporaryRecords(getActivity());

            try {
                if (bleClient != null) {
                    BleClient.closeOn(sendExecutor, bleClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            activeInstance = null;
            if (emResetBuilder != null) {
                emResetBuilder = null;
            }
            if (emResetDialog != null) {
                emResetDialog = null;
            }
            if (progressResetBuilder != null) {
                progressResetBuilder = null;
            }
            if (progressResetDialog != null) {
                progressResetDialog = null;
            }
            if (tipDialogBuilder != null) {
                tipDialogBuilder = null;
            }
            if (tipDialog != null) {
                tipDialog = null;
            }
            if (timeLeftBuilder != null) {
                timeLeftBuilder = null;
            }
            if (timeLeftDialog != null) {
                timeLeftDialog = null;
            }
            if (connectDialogBuilder != null) {
                connectDialogBuilder = null;
            }
            if (connectDialog != null) {
                connectDialog = null;
            }

            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
            }
            sendExecutor.shutdown();

            try {
                emPercent = 0;
                refreshProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("TAG", "   -----------  onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("TAG", "   -----------  onResume()");
        // Shows the wait time again when the fragment returns to the front.
        refreshWait();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e("TAG", "   -----------  onStop()");
    }

    /**
     * Called for a reconnect from TimeoutDialog or from message 393235. It restarts the scan with
     * the existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * RenewManager's callback; verification continues in checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Built once and reused, and shown when a start or handle tap finds no handle. Confirm sends
     * one of the frames also sent two seconds after connecting, then closes the dialog.
     */
    private void showConnectDialog() {
        Dialog dialog = connectDialog;
        if (dialog != null) {
            if (!dialog.isShowing()) {
                connectDialog.show();
            }
        } else {
            connectDialogBuilder = new HandleErrorDialog.HandleErrorBuilder(getActivity());
            connectDialog = connectDialogBuilder.create();
            connectDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendCommand("55 AA 05 00 01 33 02 19 17 31");
                    connectDialog.dismiss();
                }
            });
            connectDialog.show();
        }
    }

    /**
     * Built once and reused. Confirm sends the same frame as the electric-machine panel's reset
     * confirm.
     */
    private void showTipDialog() {
        try {
            if (tipDialog != null) {
                if (!tipDialog.isShowing()) {
                    tipDialog.show();
                }
            } else {
                tipDialogBuilder = new ResetConfirmDialog.ResetConfirmBuilder(getActivity());
                tipDialog = tipDialogBuilder.create();
                tipDialogBuilder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendCommand("55 AA 06 00 01 31 02 2D 03 AD B2");
                        tipDialog.dismiss();
                    }
                });
                tipDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a program. It stops with the stop frame, keeps mode 4 or returns to mode 1, restores
     * level 2 and pressure 3, and reloads the display. Running time is zeroed, the consumable text
     * cleared and the empty position bar shown. The record is then synced with the values
     * stopSession wrote into it.
     */
    private void onProgramComplete() {
        stopSession();
        sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
        if (therapyMode != 4) {
            therapyMode = 1;
        }
        pressureLevel = 3;
        level = 2;
        refreshMode();
        // refreshMode runs first, so refreshLevel computes from step 0.
        refreshLevel();
        refreshPressure();
        skipRequested = false;
        waitingPhase = true;
        elapsedSeconds = 0;
        consumablesText.setText("-");
        try {
            screwPositionSeekBar.setVisibility(View.INVISIBLE);
            screwPositionEmptySeekBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
        RecordUploader.syncRecord(requireContext(), operationRecord);
    }

    /**
     * Ticks start one second after creation and repeat every second at a fixed rate. The single
     * scheduled task only posts 1110, so all the work happens on the main thread.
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
     * Does nothing if a session is already running. Records the current mode and level at
     * elapsedSeconds and calls saveRecord, which uploads a new record only on the first start
     * after verification.
     */
    private void startSession() {
        if (!therapyRunning) {
            startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_stop);
            therapyRunning = true;
            recordMode();
            modePoints.add(new Points(elapsedSeconds, therapyMode));
            levelPoints.add(new Points(elapsedSeconds, level));
            saveRecord();
        }
    }

    /**
     * Does nothing if already stopped. Appends mode and level points and disables the custom
     * pressure and rhythm radios. When customProgram is set, it also returns every custom radio
     * and the device to their first positions and sends the stop frame. The record then gets the
     * elapsed time and a JSON of modes and points, and is updated locally.
     */
    private void stopSession() {
        if (therapyRunning) {
            startButton.setBackgroundResource(R.drawable.djm_s520_ns_operation_start);
            therapyRunning = false;
            recordMode();
            modePoints.add(new Points(elapsedSeconds, therapyMode));
            levelPoints.add(new Points(elapsedSeconds, level));

            setControlsEnabled(false);

            if (customProgram) {
                selectedFlowIndex = 0;
                flowRadioGroup.check(R.id.djm_custom_work_rb_flow_0);
                pressureRadioGroup.check(R.id.djm_custom_work_rb_pressure_0);
                rhythmRadioGroup.check(R.id.djm_custom_work_rb_rhythm_0);
                sendPressureCommand(0);
                sendCommand("55 AA 06 00 01 31 02 0E 00 9C EB");
                sendCommand("55 AA 06 00 01 31 02 0F 00 0C EA");
                sendCommand("55 AA 06 00 01 31 02 02 00 9C EE");
            }

            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(modeRecord, modePoints, String.valueOf(level), levelPoints)));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Runs only while "record_isupload" is "false", which message 393234 sets, and sets it to
     * "true" afterwards, so there is at most one upload per verification. Empty "djm_emp_name" or
     * "djm_uniquenumber" values become "0". The other fields come from preferences, with the
     * current epoch milliseconds as the date.
     */
    private void saveRecord() {
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String n = PrefsHelper.getString2("djm_emp_name");
            String u = PrefsHelper.getString2("djm_uniquenumber");

            if (TextUtils.isEmpty(n)) {
                n = "0";
            }
            if (TextUtils.isEmpty(u)) {
                u = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(n);
            operationRecord.setOpid(u);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(modeRecord, modePoints, String.valueOf(level), levelPoints)));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload","true");
        }
    }

    /**
     * Saves every 20 running seconds, except when fewer than 20 seconds are left. Example: elapsed
     * 40 with 300 left updates the record; elapsed 40 with 15 left, or elapsed 41, does nothing.
     * Callers increment elapsedSeconds first, so 0 never triggers a save.
     */
    private void saveProgressRecord() {
        if (elapsedSeconds % 20 == 0) {
            if (remainingSeconds < 20) return;
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            recordMode();
            operationRecord.setRecord(new Gson().toJson(new ModeAndPressureRecord(modeRecord, modePoints, String.valueOf(level), levelPoints)));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Posts the stored device id with 8-second timeouts. On success it stores the total time from
     * the response data as "x04_total_time". Errors and unparsable bodies are only logged, and a
     * missing data object leaves the stored value alone.
     */
    private void queryPowderChange() {
        final String deviceid = PrefsHelper.getString2("device_id");
        LogUtil.e("TAG", "-----------查询是否要换粉  deviceid = " + deviceid);
        OkHttpUtils
                .post()
                .url("http://api.example/Facility/ChangePowder")
                .addParams("deviceid", deviceid)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("TAG", "funChangePowder--------onError============" + e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.e("TAG", "funChangePowder--------onResponse" + response + "=== " + deviceid);
                        try {
                            PowderResponse responseParse = new Gson().fromJson(response, PowderResponse.class);
                            PowderData powder = responseParse.getData();
                            if (powder != null) {
                                PrefsHelper.putInt("x04_total_time",powder.getTotaltime());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void onStepCleared() {
    }

    /**
     * Advances a preset program by one second. A pending skip ends a waiting phase at once and
     * applies the step's pressure and rhythm, or advances the step during a running phase. Without
     * a skip, a waiting phase counts waitRemaining down and applies the step when it reaches 0,
     * and a running phase counts down elapsed, granted, total and step time. Granted time is spent
     * only while running. All four displays refresh afterwards.
     */
    private void onTimerTick() {
        if (skipRequested) {
            skipRequested = false;
            if (waitingPhase) {
                // Before the wait ends, waitRemaining is preloaded with the wait that will follow
                // this step, because advanceStep does not reload it. It is 0 for the last step, in
                // mode 3 and for the listed steps, and the stored step wait otherwise.
                if (stepIndex >= 0 && stepIndex < steps.length - 1) {
                    if ((therapyMode == 1 && (stepIndex == 7 || stepIndex == 8)) || (therapyMode == 2 && (stepIndex == 4 || stepIndex == 5)) || therapyMode == 3) {
                        waitRemaining = 0;
                    } else {
                        waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_x04"));
                    }
                } else {
                    waitRemaining = 0;
                }
                if (steps[stepIndex].getLevel() == 0) {
                    sendPressureCommand(0);
                } else {
                    sendPressureCommand(pressureLevel);
                }
                sendRhythmCommand(steps[stepIndex].getMode());
                waitingPhase = false;
            } else {
                advanceStep();
            }
        } else if (waitingPhase) {
            waitRemaining--;
            if (waitRemaining <= 0) {
                if (stepIndex >= 0 && stepIndex < steps.length) {
                    if (steps[stepIndex].getLevel() == 0) {
                        sendPressureCommand(0);
                    } else {
                        sendPressureCommand(pressureLevel);
                    }
                    sendRhythmCommand(steps[stepIndex].getMode());
                }
                // Preloads the next wait the same way as the skip branch, with its own list of
                // steps that get no wait.
                if (stepIndex >= 0 && stepIndex < steps.length - 1) {
                    if ((therapyMode == 1 && (stepIndex == 6 || stepIndex == 7)) || (therapyMode == 2 && (stepIndex == 3 || stepIndex == 4)) || therapyMode == 3) {
                        waitRemaining = 0;
                    } else {
                        waitRemaining = Integer.parseInt(PrefsHelper.getString2("djm_step_waiting_x04"));
                    }
                } else {
                    waitRemaining = 0;
                }
                waitingPhase = false;
            }
        } else {
            elapsedSeconds += 1;
            remainingSeconds -= 1;
            totalStepSeconds -= 1;

            stepRemaining -= 1;
            // One second before a step ends, a fixed frame is sent, except on the last step of
            // mode 1.
            if (stepRemaining == 1) {
                try {
                    if (therapyMode != 1 || stepIndex != steps.length - 1) {
                        sendCommand("55 AA 06 00 01 31 02 2D 04 6F F3");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Program time running out takes precedence over the end of a step. Example with
            // durations 60 and 90 on step 0: when stepRemaining falls from 1 to 0, the total is
            // still 90, so advanceStep moves to step 1 with 90 seconds and a waiting phase.
            if (totalStepSeconds <= 0) {
                restartProgram();
            } else if (stepRemaining <= 0) {
                advanceStep();
            }
            saveProgressRecord();
        }
        refreshStepText();
        refreshStepNow();
        refreshWait();
        refreshTime();

    }

    /**
     * Moves to the next step; past the last one, the program restarts and completes. Otherwise it
     * plays the tip sound, resets the step counters from the table, sends the index-0 frames and
     * enters the waiting phase with the waitRemaining already preloaded.
     */
    private void advanceStep() {
        stepIndex += 1;
        if (stepIndex >= steps.length) {
            restartProgram();
        } else {
            try {
                BaseApplication.soundPool.play(BaseApplication.tipsSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stepProgressText = stepIndex + 1 + "/" + steps.length;
            stepRemaining = steps[ stepIndex ].getDuration();
            sendPressureCommand(0);
            sendRhythmCommand(0);
            onStepCleared();
            totalStepSeconds = sumStepTime(steps, stepIndex, steps.length);
            waitingPhase = true;
        }
    }

    /**
     * Shows stepRemaining as minutes and seconds. Mode 4 has no steps and shows "-".
     */
    private void refreshStepNow() {
        if (therapyMode == 4) {
            stepNowValueText.setText("-");
        } else {
            String result = DateFormatUtils.formatDurationMs(stepRemaining);
            stepNowValueText.setText(result);
        }

    }

    /**
     * Shows waitRemaining as minutes and seconds; mode 4 shows "-".
     */
    private void refreshWait() {
        if (therapyMode == 4) {
            waitValueText.setText("-");
        } else {
            String result = DateFormatUtils.formatDurationMs(waitRemaining);
            waitValueText.setText(result);
        }
    }

    /**
     * Runs on sendExecutor's thread. The 80 ms sleep before each write spaces the frames apart
     * without blocking the UI, and synchronized keeps writes one at a time even if another thread
     * calls it. Nothing is written while bleClient is null, and write errors are only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] bytes) {
        try {
            Thread.sleep(80);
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
}
