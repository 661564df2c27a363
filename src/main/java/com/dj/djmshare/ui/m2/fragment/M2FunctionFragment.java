/*
 * Runs one treatment order on a BLE device from this screen: it connects, exchanges commands,
 * counts the order's time down and records power and mode over time as step graphs. Taps and
 * control changes send commands through sendCommand, which queues writes on one background thread.
 * Replies arrive in onResponse, are rejoined into frames for DataFrame.parse, and onDataReceived
 * acts on each frame's address and content, updating running state, handle side, level icon and
 * time. A TimerThread posts one-second ticks to timerHandler while paused is true, and the handler
 * counts the segment and the order down, stops the device at zero and saves the record every 20
 * counted seconds and at the end. initData must find the views before initViews, initListeners and
 * lazyLoad use them.
 */
package com.dj.djmshare.ui.m2.fragment;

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
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.m2.activity.M2MainActivity;
import com.dj.djmshare.ui.m2.widget.M2ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import command.BleCommands;
import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.trouble.ErrorReporter;
import protocol.BleDataListener;
import protocol.CommandUtil;
import protocol.DataFrame;
import app.upload.RecordUploader;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * 功能界面
 */

public class M2FunctionFragment extends BaseDjmFragment implements View.OnClickListener,
        BleDataListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener,
        M2MainActivity.OnCodeScannedListener, M2MainActivity.OnSendVersionListener {

    /**
     * Seconds left in the whole order. onVerified, onCodeScanned and frames at address 80 set it,
     * and each counted tick lowers it by one. At zero the switch button takes the initLibrary path
     * instead of starting.
     */
    private long remainingSeconds = 0;
    /**
     * Set to the current fragment in initData, so other code can reach this screen through the
     * static field.
     */
    public static M2FunctionFragment instance;
    /**
     * Last position reported by tempControl's listener. powerLevel copies it, the start report
     * scales it into the power command, and it is written back to tempControl whenever a run
     * stops.
     */
    private int tempValue;
    /**
     * Seconds left in the current segment; ticks count only while it is above zero. The first
     * handle report after a mode change loads it, from a mode duration or, in mode 5, from
     * remainingSeconds.
     */
    private int countdownSeconds = 30;
    /**
     * Segment lengths in seconds for modes 1 to 4: 1800 is 30 minutes and 2400 is 40 minutes.
     * formatDuration renders them in the toast shown on a handle report.
     */
    private int mode1Duration = 1800;
    private int phaseFlagA = 0;
    private int phaseFlagB = 0;
    private int mode2Duration = 1800;
    private int mode3Duration = 2400;
    private int lastPowerA = 0;
    private int lastPowerB = 0;
    private int mode4Duration = 2400;
    /**
     * A third of the order's length, from integer division in onVerified. The tick compares
     * remainingSeconds with one, two and three times this value to pick one of five time icons.
     */
    private long thirdOfTime = 0;
    /**
     * The chosen mode: 1 to 4 for the numbered buttons and 5 for customButton, which is also the
     * start value. It is logged as the y value of modePoints and decides which handle command
     * follows a start.
     */
    private int modeSelected = 5;
    /**
     * The mode whose button last took effect. onClick resets the control only when a tap differs
     * from it, and the record's mode field is written from it.
     */
    private int lastMode = 5;
    /**
     * True until a handle report has loaded countdownSeconds for the current mode. A mode change,
     * and in modes 1 to 4 the end of a segment, set it back to true.
     */
    private boolean firstCure = true;
    private int cureStage = 1;
    /**
     * Active handle: 0 none, 1 left, 2 right. Handle reports and handle taps set it, modes 1 and 2
     * set it to 2 when chosen, and in mode 5 it picks the handle command sent after a start.
     */
    private int handleSide = 0;
    /**
     * Power shown on the graph and written to the record. It mirrors tempValue from the control
     * listener and stays at 1 until the control first reports.
     */
    private int powerLevel = 1;
    /**
     * Counted ticks since the last onVerified. It is the x value of every graph point and the
     * record's time field, and it drives the sound every 3 seconds and the save every 20 seconds.
     */
    private int elapsedSeconds = 0;
    /**
     * Power over time as a step graph: a flat run is held as its first and latest points, and a
     * change adds two points at the same x, the old level and then the new one. Several paths read
     * the last element without a size check, so the list must hold a point before they run; the
     * start report adds the first point.
     */
    private List<Points> powerPoints;
    /**
     * Mode over time, kept as the same kind of step graph as powerPoints.
     */
    private List<Points> modePoints;
    /**
     * The order's record, filled from stored preferences and both graphs. It is static, so it is
     * shared with any code that reads it; initListeners and onVerified replace it with a new
     * object.
     */
    public static DjmOperationRecord currentRecord;
    private ImageButton switchButton;
    private Button modeButton1, modeButton2, modeButton3, modeButton4;
    private ImageView leftHandle, rightHandle;
    private TextView runTimeText;
    private ImageView timeIcon;
    private ImageView levelIcon;
    private Button customButton;
    private TextView exitButton;
    M2ControlView tempControl;
    /**
     * Created in lazyLoad. Until then writeBleData skips every write and scanDevices does nothing.
     */
    BleClient bleClient;
    /**
     * True while the device reports that it is working. Content 01 at address 02 sets it; stop
     * reports, disconnects and the end of a segment clear it. The switch button never sets it
     * directly.
     */
    private boolean running;

    public Handler uiHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Set when a frame at address 34 arrives. The retry posted 2000 ms after connecting resends
     * the handshake only while this is still false.
     */
    boolean ackReceived = false;
    int receiveCount = 0;
    /**
     * In mode 5 a start is allowed only after a handle tap sets this to 1. Choosing mode 5 again
     * after another mode sets it back to 0.
     */
    private int handleTouched = 0;


    /**
     * 通过蓝牙向设备发送指令
     */
    public synchronized void sendCommand(final byte[] bytes) {
        // Each write is queued, in call order, on one background thread, so the 20 ms pause in
        // writeBleData never blocks the UI thread.
        try {

            // After onDetach has shut the executor down, execute throws
            // RejectedExecutionException, which the catch prints, so the command is dropped.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBleData(bytes);

                    LogUtil.infoDetail("test",  CommandUtil.toHexString(bytes));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the time icon and slides it up from 600 pixels below its place over 700 ms.
     * setFillAfter keeps it at the end position instead of snapping back. It runs on each start
     * report.
     */
    private void slideInPanel() {
        timeIcon.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0,
                0, 600, 0);
        animation.setDuration(700);
        animation.setFillAfter(true);
        timeIcon.startAnimation(animation);
    }


    /**
     * Draws each handle as selected or not. It changes only the images, not handleSide or
     * handleTouched.
     */
    private void setHandleState(boolean left, boolean right) {
        if (left) {
            leftHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle1_sel);
        } else {
            leftHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle1_nor);
        }
        if (right) {
            rightHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle2_sel);
        } else {
            rightHandle.setBackgroundResource(R.drawable.djm_k13_btn_handle2_nor);
        }
    }

    /**
     * Hex text after the last header of the previous packet. onResponse joins it with the start of
     * the next packet. It starts empty and is cleared when a packet ends on a bare header.
     */
    private String partialData = "";

    /**
     * Enables or disables the four mode buttons and customButton, in that order. A start report
     * disables all five so the mode cannot change during a run, and each stop path enables them
     * again.
     */
    private void setButtonsClickable(boolean clickable1, boolean clickable2,
                                     boolean clickable3, boolean clickable4, boolean clickable5) {
        if (clickable1) {
            modeButton1.setClickable(true);
        } else {
            modeButton1.setClickable(false);
        }
        if (clickable2) {
            modeButton2.setClickable(true);
        } else {
            modeButton2.setClickable(false);
        }
        if (clickable3) {
            modeButton3.setClickable(true);
        } else {
            modeButton3.setClickable(false);
        }
        if (clickable4) {
            modeButton4.setClickable(true);
        } else {
            modeButton4.setClickable(false);
        }
        if (clickable5) {
            customButton.setClickable(true);
        } else {
            customButton.setClickable(false);
        }
    }

    /**
     * Draws each of the five buttons with its selected or normal image, in the same argument order
     * as setButtonsClickable. Every call here passes true for exactly one button.
     */
    private void setButtonsBackground(boolean state1, boolean state2, boolean state3,
                                      boolean state4, boolean state5) {
        if (state1) {
            modeButton1.setBackgroundResource(R.drawable.k2_btn_1_sel);
        } else {
            modeButton1.setBackgroundResource(R.drawable.k2_btn_1_nor);
        }

        if (state2) {
            modeButton2.setBackgroundResource(R.drawable.k2_btn_2_sel);
        } else {
            modeButton2.setBackgroundResource(R.drawable.k2_btn_2_nor);
        }

        if (state3) {
            modeButton3.setBackgroundResource(R.drawable.k2_btn_3_sel);
        } else {
            modeButton3.setBackgroundResource(R.drawable.k2_btn_3_nor);
        }

        if (state4) {
            modeButton4.setBackgroundResource(R.drawable.k2_btn_4_sel);
        } else {
            modeButton4.setBackgroundResource(R.drawable.k2_btn_4_nor);
        }

        if (state5) {
            customButton.setBackgroundResource(R.drawable.k2_btn_5_sel);
        } else {
            customButton.setBackgroundResource(R.drawable.k2_btn_5_nor);
        }
    }

    /**
     * Handles messages on the main thread, as do onClick and onResponse, which posts its work to
     * the UI thread, so ticks and frame handling never run at the same time. Message 1 is a
     * one-second tick from TimerThread and message 2 is the handshake retry. The delayed runnables
     * from onConnected and from address 34 are posted here too.
     */
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // While the order has time left, a tick counts down only if the segment also
                    // has seconds left. Otherwise it only redraws the time icon.
                    if (remainingSeconds > 0) {
                        if (countdownSeconds > 0) {
                            // The check runs before the increment, so the sound plays when the
                            // count so far is 0, 3, 6 and so on: once every three counted seconds.
                            if (elapsedSeconds % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            elapsedSeconds++;
                            countdownSeconds--;
                            remainingSeconds--;
                            // A segment that reaches zero ends the run. STOP is sent, followed by
                            // FINISH when the whole order is also used up. resumeTiming clears
                            // paused, so TimerThread sends no more ticks until a handle report
                            // during a run calls pauseTiming again.
                            if (countdownSeconds == 0) {
                                // Modes 1 to 4 also clear both handles and set firstCure, so the
                                // next handle report loads a full segment again. Mode 5 keeps the
                                // handle selection and leaves firstCure unchanged.
                                if (modeSelected == 1 || modeSelected == 2 ||
                                        modeSelected == 3 || modeSelected == 4) {
                                    if (remainingSeconds == 0) {
                                        sendCommand(BleCommands.STOP);
                                        sendCommand(BleCommands.FINISH);
                                    } else {
                                        sendCommand(BleCommands.STOP);
                                    }
                                    setHandleState(false, false);
                                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                    running = false;
                                    tempControl.setValue(tempValue, true);
                                    resumeTiming();
                                    setButtonsClickable(true, true, true, true, true);
                                    firstCure = true;
                                } else if (modeSelected == 5) {
                                    if (remainingSeconds == 0) {
                                        sendCommand(BleCommands.STOP);
                                        sendCommand(BleCommands.FINISH);
                                    } else {
                                        sendCommand(BleCommands.STOP);
                                    }
                                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                    running = false;
                                    tempControl.setValue(tempValue, true);
                                    resumeTiming();
                                    setButtonsClickable(true, true, true, true, true);
                                }
                            }

                            // 每20秒保存一次记录
                            if (elapsedSeconds % 20 == 0) {

                                // Only a flat run is extended here. When power equals the last
                                // point, a trailing duplicate is dropped and a point at the
                                // current second is added: (0,5),(20,5) at second 40 with power 5
                                // becomes (0,5),(40,5). A change made while running was already
                                // logged by the control listener, so the last point then already
                                // holds the new level.
                                if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                                    if (powerPoints.size() > 1
                                            && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                        powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                    }
                                    Points points = new Points(elapsedSeconds, powerLevel);
                                    powerPoints.add(points);
                                }
                                // The mode graph follows the same flat-run rule.
                                if (modeSelected == modePoints.get(modePoints.size() - 1).getY()) {
                                    if (modePoints.size() > 1
                                            && modeSelected == modePoints.get(modePoints.size() - 2).getY()) {
                                        modePoints.remove(modePoints.size() - 1);
                                    }
                                    Points points = new Points(elapsedSeconds, modeSelected);
                                    modePoints.add(points);
                                }
                                // The record is rewritten locally every 20 counted seconds with
                                // power, time, mode and both graphs as JSON, so the stored copy
                                // trails the screen by at most 20 counted seconds. The first
                                // server upload happens in the start report, not here.
                                currentRecord.setPower(String.valueOf(powerLevel));
                                currentRecord.setCid(PrefsHelper.getString2("record_cid"));
                                currentRecord.setTime(String.valueOf(elapsedSeconds));
                                currentRecord.setMode(String.valueOf(lastMode));
                                currentRecord.setRecord(new Gson().toJson(modePoints));
                                currentRecord.setPowerRecord(new Gson().toJson(powerPoints));

                                RecordUploader.updateLocalRecord(getContext(), currentRecord);

                            }
                            runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
                        }
                        // Picks one of five icons from the time left. With 2400 seconds,
                        // thirdOfTime is 800: more than 2400 left shows t_1, 1601 to 2400 shows
                        // t_2, 801 to 1600 shows t_3, 1 to 800 shows t_4, and 0 shows t_5.
                        if (remainingSeconds > thirdOfTime * 3) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_1);
                        } else if (remainingSeconds > thirdOfTime * 2) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_2);
                        } else if (remainingSeconds > thirdOfTime * 1) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_3);
                        } else if (remainingSeconds > 0) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_4);
                        } else {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_5);

                        }
                    } else {

                        // A tick with no order time left ends the order. STOP and FINISH are sent,
                        // both graphs are closed at the current second, and the record is synced
                        // rather than only stored locally.
                        sendCommand(BleCommands.STOP);
                        sendCommand(BleCommands.FINISH);


                        // Closing a graph: an unchanged level extends its flat run. A changed
                        // level drops a trailing duplicate, then adds the old level and the new
                        // level at the same second, so the graph steps straight up or down. For
                        // example, (0,5),(40,5) ending at second 60 with power 8 becomes
                        // (0,5),(60,5),(60,8).
                        if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                            if (powerPoints.size() > 1
                                    && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                            }
                            Points points = new Points(elapsedSeconds, powerLevel);
                            powerPoints.add(points);
                        } else {
                            if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.size() - 1);
                            }
                            Points p1 = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                            Points p2 = new Points(elapsedSeconds, powerLevel);
                            powerPoints.add(p1);
                            powerPoints.add(p2);
                        }
                        // The mode graph is closed by the same rule.
                        if (modeSelected == modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1
                                    && modeSelected == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points points = new Points(elapsedSeconds, modeSelected);
                            modePoints.add(points);
                        } else {
                            if (modePoints.size() > 1 && modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points p1 = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                            Points p2 = new Points(elapsedSeconds, modeSelected);
                            modePoints.add(p1);
                            modePoints.add(p2);
                        }


                        currentRecord.setTime(String.valueOf(elapsedSeconds));
                        currentRecord.setPower(String.valueOf(powerLevel));
                        currentRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        currentRecord.setRecord(new Gson().toJson(modePoints));

                        // syncRecord is used here and in onStop, where an order ends. The
                        // 20-second saves use updateLocalRecord instead.
                        RecordUploader.syncRecord(getContext(), currentRecord);

                        // With paused cleared, TimerThread sends no further ticks until
                        // pauseTiming runs again.
                        running = false;
                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                        resumeTiming();
                        firstCure = true;
                    }
                    break;
                case 2:
                    // 未收到应答时重发
                    if (!ackReceived) {
                        sendCommand(BleCommands.HANDSHAKE);
                    }
                    break;
            }
        }
    };
    boolean scanTimedOut = false;
    boolean paused = false;
    /**
     * Keeps TimerThread looping. onStop, when the activity is finishing, and onDestroy clear it.
     * The thread checks it again after waking, so it exits without sending another tick.
     */
    boolean alive = true;
    /**
     * One thread, so commands are written one at a time in the order sendCommand queued them.
     * onDetach shuts it down after queuing the final commands.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Called only from a handle report during a run. Setting paused is what starts TimerThread
     * sending ticks.
     */
    private void pauseTiming() {
        paused = true;
    }

    /**
     * Called from the stop reports at addresses 02 and 17, the ends of a segment and of an order,
     * a disconnect, a zero time report at address 80, and onDestroy.
     */
    private void resumeTiming() {
        paused = false;
    }

    /**
     * Splits seconds into whole minutes and leftover seconds and joins them with the localized min
     * and second strings; for whole minutes the seconds part is left out. For example, 1800 gives
     * 30 and the min string, and 90 gives 1, the min string, 30 and the second string. The local
     * remainingSeconds hides the field of the same name.
     */
    private String formatDuration(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        String minText = getResources().getString(R.string.min);
        String sText = getResources().getString(R.string.second);

        if (remainingSeconds == 0) {
            return minutes + minText;
        } else {
            return minutes + minText + remainingSeconds + sText;
        }
    }

    /**
     * Layout whose views initData looks up by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.djm_m2_fragment_function;
    }

    /**
     * True until startTimer has launched TimerThread. It is never set back, so each fragment
     * instance starts at most one timer thread.
     */
    private boolean timerStarted = true;

    /**
     * Runs on commandExecutor's thread. The 20 ms sleep before each write spaces back-to-back
     * commands, such as STOP then FINISH, at least 20 ms apart. A null client or a failing write
     * is printed and skipped, and the command is not retried.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] data) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Restarts scanning on the existing client. It does nothing before lazyLoad has created the
     * client.
     */
    public void scanDevices() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Keeps no state of its own; it reads alive and paused from the fragment on each loop.
     */
    class TimerThread extends Thread {

        @Override
        public void run() {
            // Once a second this sends a tick (message 1) to timerHandler, but only while paused
            // is true. pauseTiming sets it when a handle report arrives during a run, and
            // resumeTiming clears it whenever a run stops. The loop ends only when alive is
            // cleared in onStop or onDestroy.
            while (alive) {
                // Because the sleep comes first, the first tick arrives about a second after the
                // thread starts or after paused is set.
                SystemClock.sleep(1000);
                if (alive) {
                    if (paused) {
                        LogUtil.infoDetail("test", "订单开始跑");
                        timerHandler.sendEmptyMessage(1);
                    } else {
                        LogUtil.infoDetail("test", "订单暂停了");
                    }
                }

            }

        }
    }

    /**
     * Called at the end of initListeners. Later calls are ignored because of timerStarted.
     */
    public void startTimer() {
        if (timerStarted) {
            timerStarted = false;
            TimerThread timerThread = new TimerThread();
            timerThread.start();
        }
    }

    /**
     * Only queues START. The screen switches to running when the device reports content 01 at
     * address 02.
     */
    private void sendStartCommand() {
        sendCommand(BleCommands.START);
    }

    /**
     * Only queues STOP. The screen returns to stopped when the device reports the stop.
     */
    public void sendStopCommand() {
        sendCommand(BleCommands.STOP);
    }

    /**
     * Sets the starting state: custom mode highlighted, empty graphs, a new record, and this
     * fragment as the timeout dialog's reconnect listener. It then hooks the control and activity
     * listeners and starts the timer thread. It reads runTimeText and tempControl, so initData
     * must have run first.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        setButtonsBackground(false, false, false, false, true);
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        currentRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);


        runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
        tempControl.setRange(0, 100, 0);
        // While running, every control change becomes powerLevel and is logged at the current
        // second with the step-graph rule. While stopped it only updates powerLevel, and the next
        // start report logs that level.
        tempControl.setOnTempChangeListener(new M2ControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int progress) {
                tempValue = progress;
                if (running) {

                    powerLevel = tempValue;

                    // Example: (0,40),(20,40) and a change to 60 at second 25 drops (20,40) and
                    // leaves (0,40),(25,40),(25,60). The same value reported again only extends
                    // the flat run.
                    if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1
                                && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                        Points points = new Points(elapsedSeconds, powerLevel);
                        powerPoints.add(points);
                    } else {
                        if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                        Points p1 = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                        Points p2 = new Points(elapsedSeconds, powerLevel);
                        powerPoints.add(p1);
                        powerPoints.add(p2);
                    }
                } else {
                    powerLevel = tempValue;
                }
            }
        });
        // These static registrations make M2MainActivity call back into this fragment for scanned
        // codes and version requests.
        M2MainActivity.setOnCodeScannedListener(this);
        M2MainActivity.setOnSendVersionListener(this);
        startTimer();
    }

    /**
     * Registers this fragment for renew callbacks and as the click listener of every button and
     * handle. It needs the views that initData found.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);
        modeButton4.setOnClickListener(this);
        customButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        leftHandle.setOnClickListener(this);
        rightHandle.setOnClickListener(this);

    }


    /**
     * Publishes this fragment as instance and looks up every view that the other methods use.
     */
    @Override
    public void initData() {
        super.initData();
        instance = this;
        View view = getRootView();
        tempControl = view.findViewById(R.id.tempControl);
        modeButton1 = view.findViewById(R.id.iv_xdy_fragment_function_mode1);
        modeButton2 = view.findViewById(R.id.iv_xdy_fragment_function_mode2);
        modeButton3 = view.findViewById(R.id.iv_xdy_fragment_function_mode3);
        modeButton4 = view.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customButton = view.findViewById(R.id.iv_xdy_fragment_function_customer);
        leftHandle = view.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        rightHandle = view.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = view.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = view.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = view.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        levelIcon = view.findViewById(R.id.iv_xdy_fragment_function_zk);
        exitButton = view.findViewById(R.id.djm_m2_operation_tv_exit_order);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        TempControlView.limitEnabled = false;
    }

    /**
     * Creates the BLE client, gives it the stored device_code and "M2" as names, shares it with
     * tempControl, installs the connection callbacks and starts scanning. Any command sent before
     * this point is skipped in writeBleData, because bleClient is still null.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        String bleName = PrefsHelper.getString2("device_code");
        bleClient.setBluetoothName(bleName);
        bleClient.setSecondBluetoothName("M2");
        bleClient.initUUID();
        tempControl.setBleClient(bleClient);

        bleClient.setOnBleListener(new BleClient.OnBleListener() {

            // Stores the device address without colons and in upper case as device_id, notifies
            // the about and settings screens if they are open, enables the buttons, and starts the
            // timed connect sequence.
            @Override
            public void onConnected() {
                ToastUtils.showToast(getActivity(), getString(R.string.connect_success));

                String deviceId = bleClient.getDeviceAddress();
                deviceId = deviceId.replace(":", "").toUpperCase();
                PrefsHelper.putString("device_id", deviceId);
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                modeButton1.setClickable(true);
                modeButton2.setClickable(true);
                modeButton3.setClickable(true);
                modeButton4.setClickable(true);
                customButton.setClickable(true);
                switchButton.setClickable(true);


                // The connect sequence is timed on timerHandler: HANDSHAKE at 500 ms, QUERY at
                // 1500 ms, one handshake retry at 2000 ms if no frame at address 34 has arrived,
                // and location reporting at 3000 ms. Each write also waits 20 ms in writeBleData.
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.HANDSHAKE);
                    }
                }, 500);

                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        sendCommand(BleCommands.QUERY);

                    }
                }, 1500);
                timerHandler.sendEmptyMessageDelayed(2, 2000);

                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 3000);
                TimeoutDialog.dismissTimeoutDialog();

                // A failure in checkEmployeeAndDevice is printed and does not undo the connection.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the stored device_id, software_version and device_shop_name, tells the other
            // screens, shows the timeout dialog, and puts the screen into the stopped state.
            // resumeTiming means no time is counted while disconnected. The order's remaining time
            // and graphs are kept.
            @Override
            public void onDisconnect() {
                LogUtil.infoDetail("test", "------------onDisconnect---------");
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
                }
                setButtonsClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                running = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                resumeTiming();
                setButtonsClickable(true, true, true, true, true);
                tempControl.setValue(tempValue, true);
                levelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            // Returns at once if the fragment has no activity; otherwise it works on the UI
            // thread. Each packet becomes hex text with spaces removed and is split at each header
            // by PacketUtil.splitOnHeader.
            @Override
            public void onResponse(final byte[] data) {

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String value = HexUtils.bytesToHex(data);
                        value = value.trim();
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + value);
                        String data = value.replace(" ", "");
                        // The first piece, when not empty, is treated as the rest of a frame begun
                        // in the previous packet. It is joined behind partialData and a header,
                        // the join is split again, and its last piece is parsed. Pieces 1 onward
                        // are parsed on their own with the header put back in front.
                        String[] commandArray = PacketUtil.splitOnHeader(data);
                        if (commandArray.length > 0) {
                            String firstCommand = commandArray[0];
                            // 与上一包剩余的数据拼接成完整的帧
                            if (!TextUtils.isEmpty(firstCommand)) {
                                String newData = "55AA" + partialData + firstCommand;
                                String[] newArray = PacketUtil.splitOnHeader(newData);
                                if (newArray.length == 2) {
                                    DataFrame.parse("55AA" + newArray[1], M2FunctionFragment.this);
                                } else if (newArray.length == 3) {
                                    DataFrame.parse("55AA" + newArray[2], M2FunctionFragment.this);
                                }
                            }
                            for (int i = 1; i < commandArray.length; i++) {
                                DataFrame.parse("55AA" + commandArray[i], M2FunctionFragment.this);
                            }
                            // The last piece is kept so that, if the packet cut its frame short,
                            // the next packet's first piece can complete it.
                            partialData = commandArray[commandArray.length - 1];
                        }
                        // A packet that ends on a bare header holds nothing of that frame yet.
                        if (data.endsWith("55AA")) {
                            partialData = "";
                        }
                    }
                });
            }

            // Only records that the scan timed out.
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
        // Scanning starts as soon as the client is set up, and its results come back through the
        // listener above.
        bleClient.startScan();


    }

    /**
     * Starts a new order. Type 0 stores and uses 2400 seconds; any other type reads the stored
     * remaining_time, which must hold a number or parseLong throws. Counters, graphs and the
     * record are reset, and record_isupload is set to false so the next start report uploads a new
     * record. For example, 2400 seconds gives a thirdOfTime of 800.
     */
    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        if (type == 0) {

            PrefsHelper.putString("remaining_time", "2400");
            remainingSeconds = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload", "false");
        } else {

            remainingSeconds = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }

        elapsedSeconds = 0;
        thirdOfTime = remainingSeconds / 3;
        runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
        PrefsHelper.putString("record_isupload", "false");


        // Only mode 5 gets its countdown here; modes 1 to 4 wait for the first handle report.
        if (modeSelected == 5) {
            countdownSeconds = (int) remainingSeconds;

        }


        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();


        currentRecord = new DjmOperationRecord();


    }

    /**
     * Reports the order's remaining seconds to whoever calls this listener method.
     */
    @Override
    public long getDelay() {
        return remainingSeconds;
    }

    /**
     * The field takes the passed time, parsed as whole seconds, while the label is drawn from the
     * stored remaining_time preference. Both parses throw on text that is not a number.
     */
    @Override
    public void onCodeScanned(String time) {
        LogUtil.infoDetail("test", "--------------time--------" + time + "-------------" + Long.parseLong(PrefsHelper.getString2("remaining_time")));
        remainingSeconds = Long.parseLong(time);

        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    /**
     * Dispatches one parsed frame by its address; a frame at any address not listed here is
     * ignored. Levels and fault codes are read in base 16, while the time at address 80 is read in
     * base 10.
     */
    @Override
    public void onDataReceived(DataFrame dataFrame) {
        if (dataFrame != null) {
            String dataAddress = dataFrame.getAddress();
            String dataContent = dataFrame.getContent();
            LogUtil.infoDetail("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
            if (dataAddress.equals("02")) {
                // Content 01 at address 02 switches the screen to running. It sends the scaled
                // power, animates the time icon, locks the mode buttons, seeds both graphs,
                // uploads the record once per order, and sends the handle command for the mode.
                if (dataContent.equals("01")) {
                    boolean checkSun = DeviceConfig.isFlagG;


                    // The power sent is tempValue scaled by MathUtil.multiply with 0.75, rounded
                    // with Math.round (which takes 37.5 up to 38), and clamped to 0 to 100
                    // whatever the control reports.
                    int power = (int) Math.round(MathUtil.multiply(tempValue, 0.75));
                    if (power < 0) {
                        power = 0;
                    }
                    if (power > 100) {
                        power = 100;
                    }
                    sendCommand(CommandUtil.buildCommand(power));

                    slideInPanel();

                    running = true;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);

                    setButtonsClickable(false, false, false, false, false);


                    // A power point is added only when the list is empty or the level has changed
                    // since the last point. Unlike the control listener, this adds just the new
                    // level, not a step pair.
                    if (powerPoints.size() > 0) {
                        if (powerPoints.get(powerPoints.size() - 1).getY() != powerLevel) {
                            Points points = new Points(elapsedSeconds, powerLevel);
                            powerPoints.add(points);
                        }
                    } else {
                        Points points = new Points(elapsedSeconds, powerLevel);
                        powerPoints.add(points);
                    }

                    // The mode graph gets a step pair when the mode has changed since the last
                    // point. For example, last point (100,1) and a start in mode 3 at second 130
                    // gives (100,1),(130,1),(130,3), after any trailing duplicate has been
                    // dropped.
                    if (modePoints.size() > 0) {
                        if (modeSelected != modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1
                                    && modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points p1 = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                            Points p2 = new Points(elapsedSeconds, modeSelected);
                            modePoints.add(p1);
                            modePoints.add(p2);
                        }
                    } else {

                        Points points = new Points(elapsedSeconds, modeSelected);
                        modePoints.add(points);
                    }
                    // The record is uploaded once per order: onVerified sets record_isupload to
                    // false, and this branch sets it to true after the first upload. An empty
                    // employee name or number is sent as "0".
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {

                        String oName = PrefsHelper.getString2("djm_emp_name");
                        String oid = PrefsHelper.getString2("djm_uniquenumber");
                        if (TextUtils.isEmpty(oName)) {
                            oName = "0";
                        }
                        if (TextUtils.isEmpty(oid)) {
                            oid = "0";
                        }

                        currentRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                        currentRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                        currentRecord.setOptionname(oName);
                        currentRecord.setOpid(oid);
                        currentRecord.setClientname(PrefsHelper.getString2("client_name"));
                        currentRecord.setShopid(PrefsHelper.getString2("shopid"));
                        currentRecord.setNumber(PrefsHelper.getString2("consumable_number"));

                        currentRecord.setDate(String.valueOf(System.currentTimeMillis()));
                        currentRecord.setTime(String.valueOf(elapsedSeconds));
                        currentRecord.setMode(String.valueOf(lastMode));
                        currentRecord.setPower(String.valueOf(powerLevel));
                        currentRecord.setRecord(new Gson().toJson(modePoints));
                        currentRecord.setPowerRecord(new Gson().toJson(powerPoints));

                        currentRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        currentRecord.setDevicecode(PrefsHelper.getString2("device_code"));

                        RecordUploader.uploadNewRecord(getContext(), currentRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }
                    // The mode picks the handle command: modes 1 and 3 send LEFT_HANDLE, modes 2
                    // and 4 send RIGHT_HANDLE, and mode 5 sends the side last chosen. In mode 5
                    // with handleSide 0, neither is sent.
                    if (modeSelected == 1) {
                        sendCommand(BleCommands.LEFT_HANDLE);
                    } else if (modeSelected == 2) {
                        sendCommand(BleCommands.RIGHT_HANDLE);
                    } else if (modeSelected == 3) {
                        sendCommand(BleCommands.LEFT_HANDLE);
                    } else if (modeSelected == 4) {
                        sendCommand(BleCommands.RIGHT_HANDLE);
                    } else if (modeSelected == 5 && running) {
                        if (handleSide == 1) {
                            sendCommand(BleCommands.LEFT_HANDLE);
                        } else if (handleSide == 2) {
                            sendCommand(BleCommands.RIGHT_HANDLE);
                        }
                    }


                } else if (dataContent.equals("00")) {
                    // Content 00 at address 02 is a stop report. The screen returns to stopped,
                    // ticks stop, and each graph's flat run is extended to the current second. A
                    // failure while logging is printed and leaves the reset above in place.
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    resumeTiming();
                    setButtonsClickable(true, true, true, true, true);
                    tempControl.setValue(tempValue, true);
                    try {
                        if (powerPoints != null && powerPoints.size() > 0) {
                            if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                                if (powerPoints.size() > 1
                                        && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                }
                                Points points = new Points(elapsedSeconds, powerLevel);
                                powerPoints.add(points);
                            }
                        }
                        if (modePoints != null && modePoints.size() > 0) {
                            if (modeSelected == modePoints.get(modePoints.size() - 1).getY()) {
                                if (modePoints.size() > 1
                                        && modeSelected == modePoints.get(modePoints.size() - 2).getY()) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                                Points points = new Points(elapsedSeconds, modeSelected);
                                modePoints.add(points);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (dataAddress.equals("1D")) {
                if (dataContent == null || dataContent.equals("")) {
                    return;
                }
                // Address 1D carries a level in hex, which is echoed back to the device. Levels 0
                // to 10 pick an icon (0A is 10); any other value leaves the icon as it was.
                int battery = Integer.parseInt(dataContent, 16);
                sendCommand(CommandUtil.buildLevelReply(battery));

                if (battery == 10) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
                } else if (battery == 9) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_9);
                } else if (battery == 8) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_8);
                } else if (battery == 7) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_7);
                } else if (battery == 6) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_6);
                } else if (battery == 5) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_5);
                } else if (battery == 4) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_4);
                } else if (battery == 3) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_3);
                } else if (battery == 2) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_2);
                } else if (battery == 1) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_1);
                } else if (battery == 0) {
                    levelIcon.setBackgroundResource(R.drawable.djm_xdy_0);
                }
            } else if (dataAddress.equals("16")) {
                // Address 16 reports a handle: content 00 is the left one (handleSide 1) and any
                // other content the right one (handleSide 2).
                if (dataContent.equals("00")) {

                    if (modeSelected == 1 || modeSelected == 2) {
                        cureStage = 2;
                    } else if (modeSelected == 3 || modeSelected == 4) {
                        cureStage = 2;
                    }

                    handleSide = 1;

                    // Only modes 1, 3 and 5 load a countdown from a left report, and firstCure is
                    // cleared whatever the mode.
                    if (firstCure) {
                        if (modeSelected == 1) {
                            countdownSeconds = mode1Duration;
                        } else if (modeSelected == 3) {
                            countdownSeconds = mode3Duration;
                        } else if (modeSelected == 5) {
                            countdownSeconds = (int) remainingSeconds;
                        }
                        firstCure = false;
                    }
                    // A report during a run calls pauseTiming, which sets paused and lets
                    // TimerThread start sending ticks. A report while stopped changes only the
                    // handle and the countdown.
                    if (running) {
                        pauseTiming();

                    }

                    // Modes 1 to 4 show the segment length in a toast; for example, 1800 seconds
                    // shows 30 and the min string. Mode 5 shows no toast.
                    if (modeSelected != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.resistance_cure) + " " + formatDuration(countdownSeconds));
                    }
                    setHandleState(true, false);

                } else {

                    handleSide = 2;
                    // On the right side only modes 2, 4 and 5 load a countdown, and only they
                    // clear firstCure.
                    if (firstCure) {
                        if (modeSelected == 2) {
                            countdownSeconds = mode2Duration;
                            firstCure = false;
                            cureStage = 1;
                        } else if (modeSelected == 4) {
                            countdownSeconds = mode4Duration;
                            firstCure = false;
                            cureStage = 2;
                        } else if (modeSelected == 5) {
                            countdownSeconds = (int) remainingSeconds;
                            firstCure = false;
                            cureStage = 2;
                        }
                    }
                    if (running) {
                        pauseTiming();

                    }
                    if (modeSelected != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.capacitance_cure) + " " + formatDuration(countdownSeconds));
                    }

                    setHandleState(false, true);

                }
            } else if (dataAddress.equals("17")) {
                // Content 00 at address 17 is handled like a stop. running is cleared, ticks stop,
                // both handles are drawn unselected and the buttons are enabled, but the graphs
                // are left as they are.
                if (dataContent.equals("00")) {
                    running = false;
                    tempControl.setValue(tempValue, true);
                    resumeTiming();
                    setHandleState(false, false);
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    setButtonsClickable(true, true, true, true, true);
                }
            } else if (dataAddress.equals("19")) {
                // Address 19 carries a fault code in hex. It is acknowledged, shown as E0 followed
                // by the code text (content 05 shows as E005), and answered with STOP. parseInt
                // throws on content that is not hex, before anything is shown.
                sendCommand(CommandUtil.buildErrorReply(Integer.parseInt(dataContent, 16)));

                ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
                sendStopCommand();

            } else if (dataAddress.equals("02") && dataContent.equals("00")) {

                if (running) {
                    sendStopCommand();
                }
            } else if (dataAddress.equals("80")) {
                // Address 80 sets the time left, in decimal seconds, and redraws the label. At
                // zero or below, resumeTiming stops the ticks.
                remainingSeconds = Integer.parseInt(dataContent);
                runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
                if (remainingSeconds <= 0) {
                    stopTimer();
                    resumeTiming();
                }
                LogUtil.infoDetail("test", Integer.parseInt(dataContent) + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(remainingSeconds));
            } else if (dataAddress.equals("18")) {
                try {
                    // Address 18 stores the device's software version, queues buildCommand(0) and
                    // tells the about screen if it is open.
                    PrefsHelper.putString("software_version", dataContent);

                    sendCommand(CommandUtil.buildCommand(0));
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataAddress.equals("34")) {
                // Address 34 answers the handshake. If it arrives before 2000 ms, ackReceived
                // stops the retry, and QUERY follows 500 ms later.
                ackReceived = true;
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.QUERY);
                    }

                }, 500);
            }
        }
    }

    private void stopTimer() {


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * That request and result code pair starts an order from the stored time through
     * onVerified(1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Mode buttons only choose a mode. Changing the mode resets the control, the handles and
     * firstCure, so the next handle report loads the new mode's countdown. Tapping the mode
     * already chosen leaves everything as it is.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_xdy_fragment_function_mode1:
                modeSelected = 1;

                if (lastMode != modeSelected) {
                    tempControl.reset();
                    lastMode = modeSelected;
                    firstCure = true;
                    setHandleState(false, false);
                    setButtonsBackground(true, false, false, false, false);
                    // Modes 1 and 2 also set handleSide to 2 when chosen.
                    handleSide = 2;
                }

                break;
            case R.id.iv_xdy_fragment_function_mode2:
                modeSelected = 2;

                if (lastMode != modeSelected) {
                    tempControl.reset();
                    lastMode = modeSelected;
                    firstCure = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, true, false, false, false);
                    handleSide = 2;
                }

                break;
            case R.id.iv_xdy_fragment_function_mode3:
                modeSelected = 3;
                // Modes 3, 4 and custom clear the static maxLimitEnabled flag on every tap, even
                // when the mode does not change; modes 1 and 2 leave it untouched.
                M2ControlView.maxLimitEnabled = false;

                if (lastMode != modeSelected) {
                    tempControl.reset();
                    lastMode = modeSelected;
                    firstCure = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, false, true, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                modeSelected = 4;
                M2ControlView.maxLimitEnabled = false;

                if (lastMode != modeSelected) {
                    tempControl.reset();
                    lastMode = modeSelected;
                    firstCure = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, false, false, true, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_customer:
                modeSelected = 5;
                M2ControlView.maxLimitEnabled = false;

                if (lastMode != modeSelected) {
                    tempControl.reset();
                    lastMode = modeSelected;
                    firstCure = true;
                    setHandleState(false, false);
                    setButtonsBackground(false, false, false, false, true);
                    // Choosing custom mode again needs a new handle tap before a start is allowed.
                    handleTouched = 0;
                }
                break;

            case R.id.iv_xdy_fragment_function_handle_left:
                // Handle taps work only in custom mode. They pick the side, allow the start, and
                // send the matching handle command at once.
                if (modeSelected == 5) {
                    handleSide = 1;
                    handleTouched = 1;
                    setHandleState(true, false);
                    sendCommand(BleCommands.LEFT_HANDLE);
                }

                break;
            case R.id.iv_xdy_fragment_function_handle_right:
                if (modeSelected == 5) {
                    handleSide = 2;
                    handleTouched = 1;
                    setHandleState(false, true);
                    sendCommand(BleCommands.RIGHT_HANDLE);
                }

                break;
            case R.id.ib_xdy_fragment_function_switch:

                // The switch only queues START or STOP, and the screen changes when the device
                // reports back at address 02. With no time left it calls initLibrary instead. In
                // custom mode both paths first need a handle tap.
                if (bleClient.isConnected()) {

                    if (running) {
                        sendStopCommand();
                        stopTimer();
                    } else {
                        if (remainingSeconds > 0) {
                            if (modeSelected > 0) {
                                if (modeSelected == 5) {
                                    if (handleTouched == 1) {
                                        sendStartCommand();
                                        LogUtil.infoDetail("test", "handler-------------" + handleTouched);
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

                            if (modeSelected == 5) {
                                if (handleTouched == 1) {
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
                    // When not connected, a scan in progress gets a toast; otherwise the timeout
                    // dialog appears, and its reconnect listener here is onConnect2.
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }

                break;

            // With time left a confirm dialog appears. With none the activity finishes, and onStop
            // and onDetach then send the final commands.
            case R.id.djm_m2_operation_tv_exit_order:
                if (remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }

                break;


        }
    }


    /**
     * Stops counting and ends the timer loop even if onStop did not, for example when the activity
     * was not finishing at onStop. The timeout dialog is dismissed along with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        resumeTiming();
        alive = false;
        TimeoutDialog.dismissTimeoutDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the screen always stops the device, ends the order and shuts the device down,
        // whatever state it is in; the client is closed behind them.
        sendCommand(BleCommands.STOP);
        sendCommand(BleCommands.FINISH);
        sendCommand(BleCommands.SHUTDOWN);
        BleClient.closeOn(commandExecutor, bleClient);
        // shutdown lets the writes already queued run but refuses new ones, so any later
        // sendCommand is dropped.
        commandExecutor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleanup runs only when the activity is really finishing. It stops the timer thread and
        // syncs the final graphs; onDetach closes BLE. A plain background stop keeps the order
        // running.
        if (getActivity().isFinishing()) {

            sendCommand(BleCommands.SHUTDOWN);
            // Clearing alive ends TimerThread after its current sleep.
            alive = false;

            timeIcon.clearAnimation();


            // The graphs are closed as at the end of an order and the record is synced. The size
            // check guards only powerPoints, so modePoints must hold a point too; the start report
            // seeds both together.
            if (powerPoints.size() > 0) {
                if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                    if (powerPoints.size() > 1
                            && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                    }
                    Points points = new Points(elapsedSeconds, powerLevel);
                    powerPoints.add(points);
                } else {
                    if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.size() - 1);
                    }
                    Points p1 = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                    Points p2 = new Points(elapsedSeconds, powerLevel);
                    powerPoints.add(p1);
                    powerPoints.add(p2);
                }
                if (modeSelected == modePoints.get(modePoints.size() - 1).getY()) {
                    if (modePoints.size() > 1
                            && modeSelected == modePoints.get(modePoints.size() - 2).getY()) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    Points points = new Points(elapsedSeconds, modeSelected);
                    modePoints.add(points);
                } else {
                    if (modePoints.size() > 1 && modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    Points p1 = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                    Points p2 = new Points(elapsedSeconds, modeSelected);
                    modePoints.add(p1);
                    modePoints.add(p2);
                }


                currentRecord.setTime(String.valueOf(elapsedSeconds));
                currentRecord.setPower(String.valueOf(powerLevel));
                currentRecord.setPowerRecord(new Gson().toJson(powerPoints));
                currentRecord.setRecord(new Gson().toJson(modePoints));

                RecordUploader.syncRecord(getContext(), currentRecord);

            }
        }

        LogUtil.infoDetail("test", "onstop");
    }


    /**
     * Called back from the timeout dialog; it rescans with the existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Renew callback that hands the context to checkValidation from the base class.
     */
    @Override
    public void onVerified(Context context) {

        checkValidation(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onSendVersion() {

    }
}
