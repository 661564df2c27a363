/*
 * Runs a single treatment screen for a Bluetooth LE device. It scans and connects through
 * BleClient, cuts incoming notification bytes into 55AA-headed frames, and reacts to each parsed
 * frame in onDataReceived by updating the run state, handle selection, level icon and countdowns.
 * A background TimerThread posts a tick to uiHandler once a second while timerRunning is set. Each
 * tick counts down the session and the current handle phase, switches handles or stops the device
 * when a phase ends, and saves power and mode step charts into operationRecord from time to time.
 * onVerified resets the session budget and charts, and the lifecycle callbacks end the tick
 * thread, sync the record and close the client.
 */
package com.dj.djmshare.ui.zyfsy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Guideline;

import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.trouble.ErrorReporter;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k13.widget.K13ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.dj.djmshare.ui.zyfsy.activity.K16MainActivity;
import com.dj.djmshare.ui.zyfsy.widget.K16ControlView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import command.BleCommands;

import protocol.DataFrame;
import protocol.CommandUtil;
import protocol.BleDataListener;

/**
 * Acts as the listener for parsed frames (DataFrame.parse calls back into onDataReceived), for
 * renewal verification, for reconnect requests from the timeout dialog, and for the host
 * activity's remaining-time and version hooks.
 */
public class K16FunctionFragment extends BaseDjmFragment implements View.OnClickListener, BleDataListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener,
        K16MainActivity.RemainingTimeListener, K16MainActivity.SendVersionListener {
    /**
     * Assigned in initData so that other classes can reach the live fragment through a static
     * reference.
     */
    public static K16FunctionFragment instance;
    private Button modeButton1;
    private Button modeButton2;
    private Button modeButton3;
    private Button modeButton4;
    private Button customButton;
    private ImageButton switchButton;
    private ImageButton backButton;
    private TextView backText;
    private ImageView handleLeft;
    private ImageView handleRight;
    private ImageView timeIcon;
    private ImageView levelIcon;
    private TextView runTimeText;
    K16ControlView tempControl;
    BleClient bleClient;
    /**
     * Last value reported by the control view's change listener. It is kept even while idle, and
     * it is pushed back into the view with setValue whenever a run ends.
     */
    private int currentPower;
    private boolean running;
    /**
     * Seconds left in the paid session budget. onVerified, onRemainingTime or an address-80 frame
     * sets it, and each tick that still has phase time lowers it by one.
     */
    private long remainingTime = 0;
    /**
     * Seconds left in the current handle phase. The initial 30 is replaced as soon as a handle
     * report arrives while firstStart is true.
     */
    private int phaseCountdown = 30;
    /**
     * Phase lengths in seconds. Mode 1 runs 1500 s on the right handle and then 300 s on the left.
     * Mode 2 runs 1800 s and then 600 s.
     */
    private int mode1Duration = 25 * 60;
    private int mode1ResistDuration = 5 * 60;
    private int mode2Duration = 30 * 60;
    private int mode2ResistDuration = 10 * 60;
    private int unusedZero = 0;
    /**
     * Modes 3 and 4 have one right-handle phase, of 2100 s and 2400 s respectively.
     */
    private int mode3Duration = 35 * 60;
    private int unusedZeroTwo = 0;
    private int mode4Duration = 40 * 60;
    /**
     * One third of the budget, captured at verification and used to choose the clock icon band.
     * For example, a 2400 s budget gives 800.
     */
    private long oneThirdTime = 0;
    /**
     * Modes 1 to 4 are presets with fixed phase lengths, and 5 is the custom mode whose phase is
     * the whole remaining budget. The default of 5 matches the custom button being highlighted in
     * initListeners.
     */
    private int mode = 5;
    /**
     * Last mode chosen by a click. onClick compares it with mode to detect a real change, and it
     * is the mode value written into the record.
     */
    private int lastMode = 5;
    /**
     * While true, the next handle report loads the full phase length into phaseCountdown and then
     * clears this flag, so a repeated report does not restart the phase. A mode change or the end
     * of a run sets it again.
     */
    private boolean firstStart = true;
    /**
     * Value 1 is the first, right-handle phase of modes 1 and 2, and value 2 is the final phase.
     * In modes 1 and 2 the tick stops the run only when a phase-2 countdown runs out.
     */
    private int phase = 1;
    /**
     * Value 1 means the left handle and 2 the right. The start report replays it to the device so
     * that a resumed run uses the same side.
     */
    private int handleSide = 0;
    /**
     * Power level recorded in the charts. It follows currentPower whenever the control reports a
     * change.
     */
    private int power = 1;
    /**
     * Seconds ticked since verification, used as the x value of every chart point. Every third
     * tick plays the working sound and every 20th tick saves the record.
     */
    private int elapsedTime = 0;
    /**
     * Step chart of (elapsedTime, power). The edits keep a flat run as only its first and last
     * points, and they record a change as two points with the same x (the old level, then the new
     * one), so the chart draws vertical steps.
     */
    private List<Points> powerPoints;
    /**
     * Step chart of (elapsedTime, mode), kept with the same collapsing and two-point step rules as
     * powerPoints.
     */
    private List<Points> modePoints;
    private Guideline guideline;
    /**
     * Record of the current session, rebuilt empty on each verification and filled from
     * preferences and the charts before each upload or save.
     */
    public static DjmOperationRecord operationRecord;
    /**
     * Set once an address-34 frame arrives. After that, the delayed message 2 no longer resends
     * HANDSHAKE.
     */
    boolean waitingAck = false;
    /**
     * Hex text after the last 55AA header of the previous notification. It is prepended to the
     * head of the next notification so that a frame split across two packets can still be parsed.
     */
    String pendingFrame = "";
    int unusedCounter = 0;
    /**
     * In custom mode this must be 1, set by tapping a handle, before start is allowed. It is reset
     * to 0 when the user switches into custom mode.
     */
    private int handleReady = 0;

    /**
     * Main-looper handler, so every change to countdowns, charts and views happens on the UI
     * thread. Message 1 is the one-second tick from TimerThread, and message 2 is the handshake
     * retry posted after connecting.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A tick with budget left counts down. A tick that arrives with remainingTime
                    // already at 0 or below takes the else branch, which closes the session.
                    if (remainingTime > 0) {
                        // When phaseCountdown is already 0, for example while waiting for the
                        // handle-switch reply, the tick only refreshes the clock icon and no
                        // counter moves.
                        if (phaseCountdown > 0) {
                            // The test runs before the increment, so the sound plays at
                            // elapsedTime 0, 3, 6 and so on. A failure in the shared sound pool is
                            // caught so that it cannot abort the tick.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The three counters move together, which keeps the phase, the session
                            // budget and the chart x value in step.
                            elapsedTime++;
                            phaseCountdown--;
                            remainingTime--;
                            // Phase-end handling depends on the mode: presets 1 and 2 chain two
                            // phases, presets 3 and 4 have one phase, and custom mode has one
                            // phase the size of the budget.
                            if (phaseCountdown == 0) {
                                    if (mode == 1) {
                                        // Phase 2 is the last phase of mode 1, so its end stops
                                        // the device. TIME_OVER is sent as well only when the
                                        // whole budget is also spent.
                                        if (phase == 2) {
                                            if (remainingTime == 0) {
                                                sendCommand(BleCommands.STOP);
                                                sendCommand(BleCommands.TIME_OVER);
                                            } else {
                                                sendCommand(BleCommands.STOP);
                                            }
                                            // Returns the screen to idle. handleSide 2 and
                                            // firstStart true make the next start replay the right
                                            // handle, whose report then reloads the 1500 s first
                                            // phase with phase 1.
                                            setHandleState(false, false);
                                            switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                            running = false;
                                            tempControl.setValue(currentPower, true);
                                            clearTimerRunning();
                                            setButtonsClickable(true, true, true, true, true);
                                            handleSide = 2;
                                            firstStart = true;
                                        } else {
                                            // End of the right-handle phase: switch to the left
                                            // handle. firstStart makes the device's address-16
                                            // reply load the 300 s resist phase, and until that
                                            // reply arrives phaseCountdown stays 0, so ticks only
                                            // refresh the icon.
                                            handleSide = 1;
                                            firstStart = true;
                                            sendCommand(BleCommands.HANDLE_LEFT);
                                        }
                                    } else if (mode == 2) {
                                        // Same two-phase chain as mode 1, with the mode 2 lengths
                                        // of 1800 s and then 600 s.
                                        if (phase == 2) {
                                            if (remainingTime == 0) {
                                                sendCommand(BleCommands.STOP);
                                                sendCommand(BleCommands.TIME_OVER);
                                            } else {
                                                sendCommand(BleCommands.STOP);
                                            }
                                            setHandleState(false, false);
                                            switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                            running = false;
                                            tempControl.setValue(currentPower, true);
                                            clearTimerRunning();
                                            setButtonsClickable(true, true, true, true, true);
                                            handleSide = 2;
                                            firstStart = true;
                                        } else {
                                            handleSide = 1;
                                            firstStart = true;
                                            sendCommand(BleCommands.HANDLE_LEFT);
                                        }
                                    } else if (mode == 3 || mode == 4) {
                                        if (remainingTime == 0) {
                                            sendCommand(BleCommands.STOP);
                                            sendCommand(BleCommands.TIME_OVER);
                                        } else {
                                            sendCommand(BleCommands.STOP);
                                        }
                                        setHandleState(false, false);
                                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                        running = false;
                                        tempControl.setValue(currentPower, true);
                                        clearTimerRunning();
                                        setButtonsClickable(true, true, true, true, true);
                                        firstStart = true;
                                    } else if (mode == 5) {
                                        if (remainingTime == 0) {
                                            sendCommand(BleCommands.STOP);
                                            sendCommand(BleCommands.TIME_OVER);
                                        } else {
                                            sendCommand(BleCommands.STOP);
                                        }
                                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                        running = false;
                                        tempControl.setValue(currentPower, true);
                                        clearTimerRunning();
                                        setButtonsClickable(true, true, true, true, true);
                                    }
                            }
                            // Runs at ticks 20, 40 and so on. With power staying at 40, the list
                            // [(0,40),(20,40)] becomes [(0,40),(40,40)]: the trailing duplicate is
                            // removed and a new endpoint is appended, so a flat run keeps only its
                            // ends.
                            if (elapsedTime % 20 == 0) {
                                // This only stretches a flat segment. When power differs from the
                                // last point, the control listener has already recorded the step.
                                if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                                    if (powerPoints.size() > 1 && (power == powerPoints.get(powerPoints.size() - 2).getY())) {
                                        powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                    }
                                    Points currentPowerPoint = new Points(elapsedTime, power);
                                    powerPoints.add(currentPowerPoint);
                                }
                                // The mode chart is stretched the same way. The mode buttons are
                                // unclickable during a run, so mode normally matches the last
                                // point here.
                                if (mode == modePoints.get(modePoints.size() - 1).getY()) {
                                    if (modePoints.size() > 1 && (mode == modePoints.get(modePoints.size() - 2).getY())) {
                                        modePoints.remove(modePoints.size() - 1);
                                    }
                                    Points currentPowerPoint = new Points(elapsedTime, mode);
                                    modePoints.add(currentPowerPoint);
                                }
                                // Saves a local snapshot that carries lastMode, the stored
                                // record_cid and both charts as JSON. Session-ending paths call
                                // syncRecord, and this periodic save calls updateLocalRecord.
                                operationRecord.setPower(String.valueOf(power));
                                operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                                operationRecord.setTime(String.valueOf(elapsedTime));
                                operationRecord.setMode(String.valueOf(lastMode));
                                operationRecord.setRecord(new Gson().toJson(modePoints));
                                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                                RecordUploader.updateLocalRecord(getContext(), operationRecord);
                            }
                            // Updates the countdown text only when the phase actually advanced.
                            runTimeText.setText(CommandUtil.formatTime(remainingTime));
                        }
                        // Worked example with oneThirdTime 800: above 2400 shows t_1 (possible
                        // only if the budget grew after verification), 1601–2400 shows t_2,
                        // 801–1600 shows t_3, 1–800 shows t_4, and 0 shows t_5.
                        if (remainingTime > oneThirdTime * 3) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_1);
                        } else if (remainingTime > oneThirdTime * 2) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_2);
                        } else if (remainingTime > oneThirdTime * 1) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_3);
                        } else if (remainingTime > 0) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_4);
                        } else {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_5);
                        }
                    } else {
                        // The budget is spent: the device is told to stop and that time is over,
                        // both charts are closed at the current elapsedTime, and the record is
                        // synced.
                        sendCommand(BleCommands.STOP);
                        sendCommand(BleCommands.TIME_OVER);
                        // Closes the power chart. Worked example: with [(0,30),(60,30)] and power
                        // 50 at elapsedTime 100, the duplicate (60,30) is removed and (100,30) and
                        // (100,50) are added, which gives [(0,30),(100,30),(100,50)].
                        if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                            if (powerPoints.size() > 1 && (power == powerPoints.get(powerPoints.size() - 2).getY())) {
                                powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                            }
                            Points currentPowerPoint = new Points(elapsedTime, power);
                            powerPoints.add(currentPowerPoint);
                        } else {
                            if (powerPoints.size() > 1 && (powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY())) {
                                powerPoints.remove(powerPoints.size() - 1);
                            }
                            Points lastPoint = new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                            Points currentPoint = new Points(elapsedTime, power);
                            powerPoints.add(lastPoint);
                            powerPoints.add(currentPoint);
                        }
                        // Closes the mode chart by the same rule as the power chart: a flat run is
                        // stretched, and a change adds an old-value point and a new-value point at
                        // the same x.
                        if (mode == modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1 && (mode == modePoints.get(modePoints.size() - 2).getY())) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points currentPowerPoint = new Points(elapsedTime, mode);
                            modePoints.add(currentPowerPoint);
                        } else {
                            if (modePoints.size() > 1 && (modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY())) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            // The local named lastMode here is a Points value that shadows the int
                            // field of the same name. The field itself is not changed.
                            Points lastMode = new Points(elapsedTime, modePoints.get(modePoints.size() - 1).getY());
                            Points currentMode = new Points(elapsedTime, mode);
                            modePoints.add(lastMode);
                            modePoints.add(currentMode);
                        }
                        operationRecord.setTime(String.valueOf(elapsedTime));
                        operationRecord.setPower(String.valueOf(power));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setRecord(new Gson().toJson(modePoints));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        running = false;
                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                        // Clearing the flag stops TimerThread from posting more ticks, so this
                        // closing branch runs once per spent budget unless something sets the flag
                        // again.
                        clearTimerRunning();
                        // firstStart is set again so that a later start reloads the phase lengths
                        // from the next handle report.
                        firstStart = true;
                    }
                    break;
                // Posted 2000 ms after connecting. It resends HANDSHAKE unless an address-34 frame
                // has already set waitingAck.
                case 2:
                    if (!waitingAck) {
                        sendCommand(BleCommands.HANDSHAKE);
                    }
                    break;
            }
        }
    };
    /**
     * Set when the client reports that a scan timed out.
     */
    boolean scanTimedOut = false;
    /**
     * Gate read by TimerThread. It is set only by a handle report that arrives during a run, and
     * cleared on stop, disconnect, phase or session end, and destroy.
     */
    boolean timerRunning = false;
    /**
     * Loop condition of TimerThread, cleared in onStop when the activity is finishing and in
     * onDestroy.
     */
    boolean alive = true;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_k16_fragment_function;
    }

    /**
     * Called on each start report. It shows the clock icon and slides it up from 600 px below its
     * place over 700 ms, and fillAfter keeps it at the end position.
     */
    private void showTimeIcon() {
        //显示钟表图标
        timeIcon.setVisibility(View.VISIBLE);//钟表图标显示
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 600f, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(700);
        translateAnimation.setFillAfter(true);
        timeIcon.startAnimation(translateAnimation);
    }

    private void sendStartCommand() {
        sendCommand(BleCommands.START);
    }

    public void sendStopCommand() {
        sendCommand(BleCommands.STOP);
    }

    /**
     * One-shot guard, so startTimerThread creates at most one TimerThread for this fragment
     * instance even if it is called again.
     */
    private boolean timerStarted = true;
    /**
     * A single thread runs queued commands one at a time in submission order. onDetach shuts it
     * down.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Does nothing until lazyLoad has created the client.
     */
    public void startBleScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Flips the guard before starting the thread, so a second call returns without starting
     * another.
     */
    public void startTimerThread() {
        if (timerStarted) {
            timerStarted = false;
            new TimerThread().start();
        }
    }

    /**
     * Binds the views. initListeners and initViews dereference these fields, so they depend on
     * this having run first.
     */
    @Override
    public void initData() {
        super.initData();
        guideline = rootView.findViewById(R.id.guideline);
        instance = this;
        tempControl = rootView.findViewById(R.id.tempControl);
        modeButton1 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode1);
        modeButton2 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode2);
        modeButton3 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode3);
        modeButton4 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customButton = rootView.findViewById(R.id.iv_xdy_fragment_function_customer);
        handleLeft = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        handleRight = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = rootView.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = rootView.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = rootView.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        levelIcon = rootView.findViewById(R.id.iv_xdy_fragment_function_zk);
        backButton = rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This is a static flag, so it applies to every TempControlView in the process, not just
        // the one on this screen.
        TempControlView.limitEnabled = false;
    }

    /**
     * Changes only the two handle images. The side sent to the device is tracked separately in
     * handleSide.
     */
    private void setHandleState(boolean leftSelected, boolean rightSelected) {
        if (leftSelected) {
            handleLeft.setBackgroundResource(R.drawable.djm_k13_btn_handle1_sel);
        } else {
            handleLeft.setBackgroundResource(R.drawable.djm_k13_btn_handle1_nor);
        }
        if (rightSelected) {
            handleRight.setBackgroundResource(R.drawable.djm_k13_btn_handle2_sel);
        } else {
            handleRight.setBackgroundResource(R.drawable.djm_k13_btn_handle2_nor);
        }
    }

    /**
     * The five mode buttons are disabled on each start report and re-enabled when a run ends, so
     * the mode cannot change during a run.
     */
    private void setButtonsClickable(boolean mode1Clickable, boolean mode2Clickable, boolean mode3Clickable, boolean mode4Clickable, boolean mode5Clickable) {
        if (mode1Clickable) {
            modeButton1.setClickable(true);
        } else {
            modeButton1.setClickable(false);
        }
        if (mode2Clickable) {
            modeButton2.setClickable(true);
        } else {
            modeButton2.setClickable(false);
        }
        if (mode3Clickable) {
            modeButton3.setClickable(true);
        } else {
            modeButton3.setClickable(false);
        }
        if (mode4Clickable) {
            modeButton4.setClickable(true);
        } else {
            modeButton4.setClickable(false);
        }
        if (mode5Clickable) {
            customButton.setClickable(true);
        } else {
            customButton.setClickable(false);
        }
    }

    /**
     * Each shown call passes exactly one true value, which marks the selected mode's button and
     * shows the other four as normal.
     */
    private void setButtonsBackground(boolean mode1Clickable, boolean mode2Clickable, boolean mode3Clickable, boolean mode4Clickable, boolean mode5Clickable) {
        if (mode1Clickable) {
            modeButton1.setBackgroundResource(R.drawable.k2_btn_1_sel);
        } else {
            modeButton1.setBackgroundResource(R.drawable.k2_btn_1_nor);
        }
        if (mode2Clickable) {
            modeButton2.setBackgroundResource(R.drawable.k2_btn_2_sel);
        } else {
            modeButton2.setBackgroundResource(R.drawable.k2_btn_2_nor);
        }
        if (mode3Clickable) {
            modeButton3.setBackgroundResource(R.drawable.k2_btn_3_sel);
        } else {
            modeButton3.setBackgroundResource(R.drawable.k2_btn_3_nor);
        }
        if (mode4Clickable) {
            modeButton4.setBackgroundResource(R.drawable.k2_btn_4_sel);
        } else {
            modeButton4.setBackgroundResource(R.drawable.k2_btn_4_nor);
        }
        if (mode5Clickable) {
            customButton.setBackgroundResource(R.drawable.k2_btn_5_sel);
        } else {
            customButton.setBackgroundResource(R.drawable.k2_btn_5_nor);
        }
    }

    private void resetSession() {

    }

    private void markTimerRunning() {
        timerRunning = true;
    }

    private void clearTimerRunning() {
        timerRunning = false;
    }

    /**
     * Starts the session empty: new charts and record, the current remaining time shown, a control
     * range of 0–100 starting at 0, the activity hooks registered, and the tick thread started.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        setButtonsBackground(false, false, false, false, true);
        // The tick and listener code read the last element of these lists, so they rely on the
        // first start report having seeded each list with a point.
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);
        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        tempControl.setRange(0, 100, 0);
        tempControl.setOnTempChangeListener(new K16ControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int temperature) {
                // The reported value is always kept so that a run can restore the control with
                // setValue.
                currentPower = temperature;
                // While running, each change becomes a chart step at the current elapsedTime.
                // While idle, only power is updated, and the next start report adds the point if
                // the level differs.
                if(running){
                    power = currentPower;

                    // Worked example: with [(0,20)] and a change to 35 at elapsedTime 50, the
                    // levels differ and the list has one point, so nothing is removed and (50,20)
                    // and (50,35) are appended.
                    if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1 && (power == powerPoints.get(powerPoints.size() - 2).getY())) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                        Points currentPowerPoint = new Points(elapsedTime, power);
                        powerPoints.add(currentPowerPoint);
                    } else {
                        if (powerPoints.size() > 1 && (powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY())) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                        Points lastPoint = new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                        Points currentPoint = new Points(elapsedTime, power);
                        powerPoints.add(lastPoint);
                        powerPoints.add(currentPoint);
                    }
                }else{
                    power = currentPower;

                }
            }
        });
        // Lets the host activity push the remaining time into this fragment and forward version
        // requests to it.
        K16MainActivity.setOnRemainingTimeListener(this);
        K16MainActivity.setOnSendVersionListener(this);
        // The thread starts now, but it posts no ticks until a handle report during a run sets
        // timerRunning.
        startTimerThread();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Registers this fragment for renewal callbacks, then routes every control's clicks to
        // onClick.
        RenewManager.getInstance().setListener(this);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);
        modeButton4.setOnClickListener(this);
        customButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        handleLeft.setOnClickListener(this);
        handleRight.setOnClickListener(this);
    }

    /**
     * Builds the phase length for the toast text. For example, 300 gives "5" followed by the
     * minute string, and 90 gives "1", the minute string, "30" and the second string.
     */
    private String formatMinutes(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        if (remainingSeconds == 0) {
            return minutes + getResources().getString(R.string.min);
        } else {
            return minutes + getResources().getString(R.string.min) + remainingSeconds + getResources().getString(R.string.second);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called once for each frame that DataFrame.parse extracts in onResponse, on the UI thread. It
     * dispatches on the address string and treats the content as hex text, except for address 80.
     */
    @Override
    public void onDataReceived(DataFrame dataFrame) {
        if (dataFrame != null) {
            String dataAddress = dataFrame.getAddress();
            String dataContent = dataFrame.getContent();
            LogUtil.infoDetail("test","dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
            // Address 02 reports the run state: 01 means the device started, and 00 means it
            // stopped.
            if (dataAddress.equals("02")) {
                if (dataContent.equals("01")) {
                    //开机
                    showTimeIcon();
                    // running is set before the chart edits and before the handle replay below,
                    // and those steps depend on it.
                    running = true;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                    setButtonsClickable(false, false, false, false, false);

                    // On the first start this seeds the power chart. On later starts it adds a
                    // point only when the level changed while idle.
                    if (powerPoints.size() > 0) {
                        if (powerPoints.get(powerPoints.size() - 1).getY() != power) {
                            Points currentPoint = new Points(elapsedTime, power);
                            powerPoints.add(currentPoint);
                        }
                    } else {
                        Points currentPoint = new Points(elapsedTime, power);
                        powerPoints.add(currentPoint);
                    }
                    // An empty mode chart gets its first point here. A mode that differs from the
                    // last point is recorded as a step at the current elapsedTime.
                    if (modePoints.size() > 0) {
                        if (mode != modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1 && (modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY())) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points lastPoint = new Points(elapsedTime, modePoints.get(modePoints.size() - 1).getY());
                            Points currentPoint = new Points(elapsedTime, mode);
                            modePoints.add(lastPoint);
                            modePoints.add(currentPoint);

                        }
                    } else {
                        Points currentPoint = new Points(elapsedTime, mode);
                        modePoints.add(currentPoint);
                    }
                    // Only the first start after a verification uploads a new record, because the
                    // flag is then set to true. onVerified sets it back to false.
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                        String empName = PrefsHelper.getString2("djm_emp_name");
                        String unique = PrefsHelper.getString2("djm_uniquenumber");
                        // Empty employee name and id are sent as "0".
                        if (TextUtils.isEmpty(empName)) {
                            empName = "0";
                        }
                        if (TextUtils.isEmpty(unique)) {
                            unique = "0";
                        }
                        operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                        operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                        operationRecord.setOptionname(empName);
                        operationRecord.setOpid(unique);
                        operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                        operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                        operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                        operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                        operationRecord.setTime(String.valueOf(elapsedTime));
                        operationRecord.setMode(String.valueOf(lastMode));
                        operationRecord.setPower(String.valueOf(power));
                        operationRecord.setRecord(new Gson().toJson(modePoints));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                        RecordUploader.uploadNewRecord(getContext(), operationRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }
                    // Replays the handle the current phase uses, so the device runs on the right
                    // side. Modes 3 and 4 always use the right handle.
                    if (mode == 1) {
                        if (handleSide == 1) {
                            sendCommand(BleCommands.HANDLE_LEFT);
                        } else if (handleSide == 2) {
                            sendCommand(BleCommands.HANDLE_RIGHT);
                        }
                    } else if (mode == 2) {
                        if (handleSide == 1) {
                            sendCommand(BleCommands.HANDLE_LEFT);
                        } else if (handleSide == 2) {
                            sendCommand(BleCommands.HANDLE_RIGHT);
                        }
                    } else if (mode == 3) {
                        sendCommand(BleCommands.HANDLE_RIGHT);
                    } else if (mode == 4) {
                        sendCommand(BleCommands.HANDLE_RIGHT);
                    } else if (mode == 5) {
                        if (running) {
                            if (handleSide == 1) {
                                sendCommand(BleCommands.HANDLE_LEFT);
                            } else if (handleSide == 2) {
                                sendCommand(BleCommands.HANDLE_RIGHT);
                            }
                        }
                    }
                } else if (dataContent.equals("00")) {
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    clearTimerRunning();
                    setButtonsClickable(true, true, true, true, true);
                    tempControl.setValue(currentPower, true);
                    try {
                        if (powerPoints != null && powerPoints.size() > 0) {
                            if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                                if (powerPoints.size() > 1 && (power == powerPoints.get(powerPoints.size() - 2).getY())) {
                                    powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                }
                                Points currentPowerPoint = new Points(elapsedTime, power);
                                powerPoints.add(currentPowerPoint);
                            }
                        }
                        if (modePoints != null && modePoints.size() > 0) {
                            if (mode == modePoints.get(modePoints.size() - 1).getY()) {
                                if (modePoints.size() > 1 && (mode == modePoints.get(modePoints.size() - 2).getY())) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                                Points currentPowerPoint = new Points(elapsedTime, mode);
                                modePoints.add(currentPowerPoint);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dataAddress.equals("1D")) {
                if (dataContent != null && !dataContent.equals("")) {
                    int level = Integer.parseInt(dataContent, 16);
                    sendCommand(CommandUtil.buildLevelReply(level));
                    if (level == 10) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
                    } else if (level == 9) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_9);
                    } else if (level == 8) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_8);
                    } else if (level == 7) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_7);
                    } else if (level == 6) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_6);
                    } else if (level == 5) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_5);
                    } else if (level == 4) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_4);
                    } else if (level == 3) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_3);
                    } else if (level == 2) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_2);
                    } else if (level == 1) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_1);
                    } else if (level == 0) {
                        levelIcon.setBackgroundResource(R.drawable.djm_xdy_0);
                    }
                }
            } else if (dataAddress.equals("16")) {
                // Left handle: phase becomes 2 in modes 1 to 4. With firstStart set, modes 1 and 2
                // load 300 s or 600 s, and mode 5 loads the whole budget. Modes 3 and 4 keep their
                // current countdown, although firstStart is still cleared.
                if (dataContent.equals("00")) {
                    if (mode == 1 || mode == 2) {
                        phase = 2;
                    } else if (mode == 3 || mode == 4) {
                        phase = 2;
                    }
                    handleSide = 1;
                    if (firstStart) {
                        if (mode == 1) {
                            phaseCountdown = mode1ResistDuration;
                        } else if (mode == 2) {
                            phaseCountdown = mode2ResistDuration;
                        } else if (mode == 5) {
                            phaseCountdown = (int) remainingTime;
                        }
                        firstStart = false;
                    }
                    // Counting resumes only if the device has already reported a start, so a
                    // handle report while idle does not start the clock.
                    if (running) {
                        markTimerRunning();
                    }
                    if (mode != 5) {
                        // Toasts the phase length, for example the resist label followed by "5"
                        // and the minute string in mode 1.
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.resistance_cure) + " " + formatMinutes(phaseCountdown));
                    }
                    setHandleState(true, false);
                } else {
                    handleSide = 2;
                    if (firstStart) {
                        if (mode == 1) {
                            phaseCountdown = mode1Duration;
                            phase = 1;
                            firstStart = false;
                        } else if (mode == 2) {
                            phaseCountdown = mode2Duration;
                            phase = 1;
                            firstStart = false;
                        } else if (mode == 3) {
                            phaseCountdown = mode3Duration;
                            phase = 2;
                            firstStart = false;
                        } else if (mode == 4) {
                            phaseCountdown = mode4Duration;
                            phase = 2;
                            firstStart = false;
                        } else if (mode == 5) {
                            phaseCountdown = (int) remainingTime;
                            phase = 2;
                            firstStart = false;
                        }
                    }
                    if (running) {
                        markTimerRunning();
                    }
                    if (mode != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.capacitance_cure) + " " + formatMinutes(phaseCountdown));
                    }
                    setHandleState(false, true);
                }
            } else if (dataAddress.equals("17")) {
                if (dataContent.equals("00")) {
                    running = false;
                    tempControl.setValue(currentPower, true);
                    clearTimerRunning();
                    setHandleState(false, false);
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    setButtonsClickable(true, true, true, true, true);
                }
            } else if (dataAddress.equals("19")) {
                int errorCode = Integer.parseInt(dataContent, 16);
                sendCommand(CommandUtil.buildErrorReply(errorCode));
                ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
                sendStopCommand();
            } else if (dataAddress.equals("02")) {
                if (dataContent.equals("00")) {
                    if (running) {
                        sendStopCommand();
                    }
                }
            } else if (dataAddress.equals("80")) {
                //剩余工作时间
                remainingTime = Integer.parseInt(dataContent);
                runTimeText.setText(CommandUtil.formatTime(remainingTime));
                if (remainingTime <= 0) {
                    resetSession();
                    clearTimerRunning();
                }
                LogUtil.infoDetail("test", Integer.parseInt(dataContent) + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(remainingTime));
            } else if (dataAddress.equals("18")) {
                try {
                    PrefsHelper.putString("software_version", dataContent);
                    sendCommand(CommandUtil.buildCommand(0));
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataAddress.equals("34")) {
                waitingAck = true;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.QUERY_STATUS);
                    }
                }, 500);
            }
        }
    }

    /**
     * Creates and configures the client with the stored device code and the literal "K16" as its
     * two names, wires the callbacks below, and starts scanning.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        String name = PrefsHelper.getString2("device_code");

        bleClient.setBluetoothName(name);
        bleClient.setSecondBluetoothName("K16");
        bleClient.initUUID();
        // The control view receives the same client.
        tempControl.setBleClient(bleClient);
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // Stores the device address as the device id, with colons removed and letters in
                // upper case, and notifies the about and settings screens if they are open.
                ToastUtils.showToast(getActivity(), getString(R.string.connect_success));
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                // Enables the mode buttons and the start button once a link exists.
                modeButton1.setClickable(true);
                modeButton2.setClickable(true);
                modeButton3.setClickable(true);
                modeButton4.setClickable(true);
                customButton.setClickable(true);
                switchButton.setClickable(true);
                // Staged start-up, timed from the moment of connection on the main handler:
                // handshake at 500 ms, status query at 1500 ms, handshake retry at 2000 ms
                // (skipped if already acknowledged), and location reporting at 3000 ms.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.HANDSHAKE);
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.QUERY_STATUS);
                    }
                }, 1500);
                uiHandler.sendEmptyMessageDelayed(2, 2000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 3000);
                // Closes any reconnect prompt, then runs the employee and device check. An
                // exception from that check is caught and printed so the callback still completes.
                TimeoutDialog.dismissTimeoutDialog();
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                if (getActivity() != null) {
                    PrefsHelper.putString("device_id", "");
                    PrefsHelper.putString("software_version", "");
                    PrefsHelper.putString("device_shop_name", "");
                }
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                    LogUtil.infoDetail("test", "------------onDisconnect---------");
                }
                setButtonsClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                running = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                clearTimerRunning();
                setButtonsClickable(true, true, true, true, true);
                tempControl.setValue(currentPower, true);
                levelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            @Override
            public void onResponse(final byte[] data) {
                // If the fragment is no longer attached to an activity, the data is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String hexData = HexUtils.bytesToHex(data).trim();
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexData);
                        String hex = hexData.replace(" ", "");
                        // The code treats the first element as text that came before any 55AA
                        // header, and every later element as the body of a frame that followed a
                        // header.
                        String[] arr = PacketUtil.splitOnHeader(hex);
                        if (arr.length > 0) {
                            // Frames start with 55AA; the head of this packet may complete the tail of the previous one
                            String head = arr[0];
                            if (!TextUtils.isEmpty(head)) {
                                // Rebuilds the previous packet's tail plus this head as one string
                                // and resplits it. When the split yields two or three parts, the
                                // last part is parsed as the completed frame.
                                String joined = "55AA" + pendingFrame + head;
                                String[] joinedParts = PacketUtil.splitOnHeader(joined);
                                if (joinedParts.length == 2) {
                                    hex = "55AA" + joinedParts[1];
                                    DataFrame.parse(hex, K16FunctionFragment.this);
                                } else if (joinedParts.length == 3) {
                                    hex = "55AA" + joinedParts[2];
                                    DataFrame.parse(hex, K16FunctionFragment.this);
                                }
                            }
                            // Each later part is parsed with its header put back. The final part
                            // is parsed now even if it is cut short, and it is also kept for the
                            // next packet.
                            for (int i = 1; i < arr.length; i++) {
                                hex = "55AA" + arr[i];
                                DataFrame.parse(hex, K16FunctionFragment.this);
                            }
                            // When a packet has no header at all, arr holds a single element, so
                            // pendingFrame becomes that head text alone.
                            pendingFrame = arr[arr.length - 1];
                        }
                        // A packet that ends on a bare header holds nothing of that frame yet.
                        if (hexData.replace(" ", "").endsWith("55AA")) {
                            pendingFrame = "";
                        }
                    }
                });
            }

            @Override
            public void onScanOvertime() {
                getActivity();
                scanTimedOut = true;
            }
        });
        bleClient.setOnRssiListener(new BleClient.OnBleRSSIListener() {
            @Override
            public void onRSSI(int rssi) {
            }
        });
        // The scan starts once the callbacks are in place, so no connection event can arrive
        // before the listener is set.
        bleClient.startScan();
    }

    /**
     * A mode click takes effect only when the mode really changes: the control is reset, the new
     * button is highlighted and firstStart is set. Modes 1 and 2 preset handleSide to 2 so that
     * their first start uses the right handle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xdy_fragment_function_mode1:
                mode = 1;
                if (lastMode != mode) {
                    tempControl.reset();
                    lastMode = mode;
                    firstStart = true;
                    setHandleState(false, false);
                    setButtonsBackground(true, false, false, false, false);
                    handleSide = 2;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode2:
                mode = 2;
                if (lastMode != mode) {
                    tempControl.reset();
                    lastMode = mode;
                    firstStart = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, true, false, false, false);
                    handleSide = 2;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode3:
                mode = 3;
                // Clears a static flag of K13ControlView. Modes 1 and 2 leave it as it is.
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != mode) {
                    tempControl.reset();
                    lastMode = mode;
                    firstStart = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, false, true, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                mode = 4;
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != mode) {
                    tempControl.reset();
                    lastMode = mode;
                    firstStart = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, false, false, true, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_customer:
                mode = 5;
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != mode) {
                    tempControl.reset();
                    lastMode = mode;
                    firstStart = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, false, false, false, true);
                    // After switching into custom mode, a handle must be tapped before start is
                    // accepted.
                    handleReady = 0;
                }
                break;
            // When connected, the button stops a run, or starts one if budget is left (custom mode
            // needs a handle first), or calls initLibrary once the budget is spent. When not
            // connected, it toasts while a scan is in progress and otherwise shows the reconnect
            // dialog.
            case R.id.ib_xdy_fragment_function_switch:
                if (bleClient.isConnected()) {
                    if (running) {
                        sendStopCommand();
                        resetSession();
                    } else {
                        if (remainingTime > 0) {
                            if (mode > 0) {
                                if (mode == 5) {
                                    if (handleReady == 1) {
                                        sendStartCommand();
                                        LogUtil.infoDetail("test", "handler-------------" + handleReady);
                                    } else {
                                        ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                    }
                                } else {
                                    sendStartCommand();
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.unselected_prescription));
                            }
                        } else {
                            if (mode == 5) {
                                if (handleReady == 1) {
                                    initLibrary(getActivity());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                }
                            } else {
                                initLibrary(getActivity());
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
                break;
            case R.id.tv_xdy_fragment_function_back:
            case R.id.ib_xdy_fragment_function_back:
                // While budget is left, leaving asks for confirmation. Otherwise the activity
                // closes at once.
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            // Handle taps work only in custom mode. They set the side and readiness and send the
            // handle command immediately, even during a run.
            case R.id.iv_xdy_fragment_function_handle_left:
                if (mode == 5) {
                    handleSide = 1;
                    handleReady = 1;
                    setHandleState(true, false);
                    sendCommand(BleCommands.HANDLE_LEFT);
                }
                break;
            case R.id.iv_xdy_fragment_function_handle_right:
                if (mode == 5) {
                    handleSide = 2;
                    handleReady = 1;
                    setHandleState(false, true);
                    sendCommand(BleCommands.HANDLE_RIGHT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The final cleanup only runs when the activity is really finishing, not when it is merely
        // in the background. The device is told to disconnect, the tick thread is stopped, and the
        // last step points are closed and synced; onDetach closes the client. modePoints is
        // assumed non-empty whenever powerPoints is, because both are first filled on the same
        // start report.
        if (getActivity().isFinishing()) {
            sendCommand(BleCommands.DISCONNECT);
            // With alive cleared, TimerThread leaves its loop after its current sleep.
            alive = false;
            timeIcon.clearAnimation();
            if (powerPoints.size() > 0) {
                if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                    if (powerPoints.size() > 1 && (power == powerPoints.get(powerPoints.size() - 2).getY())) {
                        powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                    }
                    Points currentPowerPoint = new Points(elapsedTime, power);
                    powerPoints.add(currentPowerPoint);
                } else {
                    if (powerPoints.size() > 1 && (powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY())) {
                        powerPoints.remove(powerPoints.size() - 1);
                    }
                    Points lastPoint = new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                    Points currentPoint = new Points(elapsedTime, power);
                    powerPoints.add(lastPoint);
                    powerPoints.add(currentPoint);

                }
                if (mode == modePoints.get(modePoints.size() - 1).getY()) {
                    if (modePoints.size() > 1 && (mode == modePoints.get(modePoints.size() - 2).getY())) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    Points currentPowerPoint = new Points(elapsedTime, mode);
                    modePoints.add(currentPowerPoint);
                } else {
                    if (modePoints.size() > 1 && (modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY())) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    Points lastMode = new Points(elapsedTime, modePoints.get(modePoints.size() - 1).getY());
                    Points currentMode = new Points(elapsedTime, mode);
                    modePoints.add(lastMode);
                    modePoints.add(currentMode);
                }
                operationRecord.setTime(String.valueOf(elapsedTime));
                operationRecord.setPower(String.valueOf(power));
                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                operationRecord.setRecord(new Gson().toJson(modePoints));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
        LogUtil.infoDetail("test", "onstop");
    }

    /**
     * Repeats the flag clearing from onStop for destroy paths that do not pass through a finishing
     * onStop, and closes any reconnect dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        resetSession();
        clearTimerRunning();
        alive = false;
        TimeoutDialog.dismissTimeoutDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Queued in this order; the client is closed behind them.
        sendCommand(BleCommands.STOP);
        sendCommand(BleCommands.TIME_OVER);
        sendCommand(BleCommands.DISCONNECT);
        // The three commands above are already queued on the executor, and closeOn is handed the
        // same executor.
        BleClient.closeOn(commandExecutor, bleClient);
        // shutdown lets queued commands finish but rejects new ones. Any later sendCommand then
        // throws RejectedExecutionException, which sendCommand catches and prints.
        commandExecutor.shutdown();
    }

    /**
     * A reconnect request from the timeout dialog starts a new scan.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * This is a one-second tick source. The thread only posts message 1 to the main-thread
     * handler, so all countdown state is changed on the main thread. It runs until alive is
     * cleared in onStop or onDestroy, and it skips posting while timerRunning is false. That is
     * how a pause keeps the remaining time frozen.
     */
    class TimerThread extends Thread {

        @Override
        public void run() {
            // The loop sleeps first and then checks alive again, so no tick is posted when alive
            // was cleared during the sleep.
            while (alive) {
                SystemClock.sleep(1000);
                if (alive) {
                    if (timerRunning) {
                        LogUtil.infoDetail("test", "订单开始跑");
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        LogUtil.infoDetail("test", "订单暂停了");
                    }
                }
            }
        }
    }

    /**
     * Lets the host activity read the live budget, for example when it decides how to exit.
     */
    @Override
    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * remainingTime comes from the argument, while the displayed text comes from the value stored
     * under "remaining_time". A non-numeric value in either throws NumberFormatException.
     */
    @Override
    public void onRemainingTime(String time) {
        LogUtil.infoDetail("test", "--------------time--------" + time + "-------------" + Long.parseLong(PrefsHelper.getString2("remaining_time")));
        remainingTime = Long.parseLong(time);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    @Override
    public void sendVersion() {

    }

    /**
     * Code 0 stores and loads a fresh 2400 s budget, and any other code reloads the stored budget.
     * In both cases the session restarts: elapsedTime becomes 0, the thirds are recomputed (2400
     * gives 800), the upload flag is reset, and the charts and record are rebuilt empty.
     */
    @Override
    protected void onVerified(int code) {
        super.onVerified(code);
        if (code == 0) {
            PrefsHelper.putString("remaining_time", "2400");
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }
        elapsedTime = 0;
        oneThirdTime = remainingTime / 3;
        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        PrefsHelper.putString("record_isupload", "false");
        // In custom mode the phase is the whole new budget.
        if (mode == 5) {
            phaseCountdown = (int) remainingTime;
        }
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
    }

    /**
     * Delegates to the base class's validation check with the given context.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 with result 17 takes the stored-budget path of onVerified, so the budget is
        // reloaded rather than reset to 2400.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Runs on the executor thread. Being synchronized, together with the 80 ms sleep before each
     * write, spaces out consecutive writes. A null client is skipped, and write exceptions are
     * printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBle(final byte[] bytes) {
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

    /**
     * Each command is queued, in call order, on one background thread, so UI callbacks and the
     * handler never block on the radio. writeBle is synchronized and sleeps 80 ms before each
     * write. This spaces back-to-back commands, such as STOP followed by TIME_OVER, by at least
     * 80 ms.
     */
    public synchronized void sendCommand(final byte[] bytes) {
        try {
            // execute returns at once. The write and its hex log happen later on the executor
            // thread, in the order the commands were submitted.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBle(bytes);
                    LogUtil.infoDetail("test", CommandUtil.toHexString(bytes));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
