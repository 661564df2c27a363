/*
 * Runs one treatment session on a Bluetooth device from a single screen. It scans and connects
 * through BleClient, sends start, stop, handle and level commands, and turns the device's reply
 * frames into UI state and timer state. A background TimerThread posts a tick to uiHandler once a
 * second while the paused flag is set. Each tick counts down remainingTime for the whole order and
 * cureTime for the current phase, and when either runs out it stops the device, also ending the
 * order once no time is left. Meanwhile powerPoints and modePoints collect (elapsed second, value)
 * pairs, which are serialized into operationRecord and passed to RecordUploader on start, every 20
 * seconds, at order end and when the activity finishes. Commands go out in call order on one
 * executor thread, and onDetach queues the last ones before the client is closed.
 */
package com.dj.djmshare.ui.xdy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xdy.activity.P2MainActivity;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import command.BleCommands;

import protocol.BleDataListener;
import protocol.CommandUtil;
import protocol.DataFrame;

import app.trouble.ErrorReporter;

/**
 * Implements several listener interfaces so that the activity, RenewManager, TimeoutDialog and the
 * frame parser all call back into this one instance, and the fields below are shared between those
 * callbacks and the uiHandler tick. TimerThread itself only reads timerRunning and paused; it
 * posts messages and never touches views.
 */
public class P2FunctionFragment extends BaseDjmFragment implements View.OnClickListener, BleDataListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener, P2MainActivity.RemainingTimeListener, P2MainActivity.SendVersionListener {
    /**
     * Seconds left in the paid order. It is loaded from the "remaining_time" preference in
     * onVerified, overwritten by "80" frames and by the activity, and decremented once per tick.
     */
    private long remainingTime = 0;
    /**
     * Seconds left in the current phase. It stays 30 until a "16" handle reply with firstStart set
     * loads a per-mode value, or until onVerified copies remainingTime into it in mode 5.
     */
    private int cureTime = 30;
    /**
     * Phase length in mode 1 when the handle reply is "00": 1500 s, shown by formatMinutes as 25
     * minutes.
     */
    private int resistanceCureTime = 1500;
    /**
     * Length of mode 1's second phase, loaded when the handle reply is not "00": 300 s, or 5
     * minutes.
     */
    private int handleCureTime = 300;
    private int handleStartTime = 0;
    /**
     * Phase lengths for preset modes 2, 3 and 4, loaded from a non-"00" handle reply: 1800, 2100
     * and 2400 s.
     */
    private int mode2CureTime = 1800;
    private int mode2StartTime = 0;
    private int mode3CureTime = 2100;
    private int mode3StartTime = 0;
    private int mode4CureTime = 2400;
    /**
     * One third of remainingTime, taken in onVerified. The tick compares remainingTime against
     * multiples of it to pick one of five hourglass images.
     */
    private long remainingThird = 0;
    /**
     * Selected mode: 1 to 4 are presets and 5 is the customer mode that starts with the screen.
     * lastMode remembers the previous pick, so that pressing the same button again resets nothing.
     */
    private int currentMode = 5;
    private int lastMode = 5;
    /**
     * While true, the next "16" handle reply loads cureTime for the current mode and then clears
     * this flag. Mode changes and phase ends set it again, so every new phase gets a fresh length.
     */
    private boolean firstStart = true;
    /**
     * Phase marker for mode 1: 1 is the first phase and 2 the second. When cureTime expires in
     * mode 1, only phase 2 stops the device; phase 1 switches to the right handle instead.
     */
    private int modeState = 1;
    /**
     * Handle in use: 1 for left and 2 for right. The start reply uses it in modes 1 and 5 to
     * resend the matching handle command.
     */
    private int handleState = 0;
    /**
     * Level taken from TempControlView and recorded as the y value of powerPoints.
     */
    private int powerLevel = 1;
    /**
     * Ticks counted since onVerified. It is the x value of every recorded point and drives the
     * 3-second sound and the 20-second record update.
     */
    private int elapsedSeconds = 0;
    private int currentTemp;
    /**
     * Power curve as (second, level) points. A flat stretch is kept as just its first and latest
     * point, and a level change adds two points with the same x, one at the old level and one at
     * the new, so the curve shows a vertical step.
     */
    private List<Points> powerPoints;
    private List<Points> modePoints;

    /**
     * Record of the current order, shared statically. onVerified and initViews replace it with a
     * new instance, and it is uploaded whole through RecordUploader.
     */
    public static DjmOperationRecord operationRecord;
    /**
     * Set in initData, so other screens can reach the fragment that is live.
     */
    public static P2FunctionFragment currentInstance;
    private ImageButton backButton;
    private TextView backText;
    private TextView runTimeText;
    private Button modeButton1;
    private Button modeButton2;
    private Button modeButton3;
    private Button modeButton4;
    private Button customerButton;
    private ImageButton switchButton;
    private ImageView handleLeft;
    private ImageView handleRight;

    TempControlView tempControl;
    BleClient bleClient;
    private ImageView timeIcon, zkImage;
    /**
     * Set by a "34" frame. Until then, message 2, sent two seconds after connecting, repeats the
     * state query once.
     */
    boolean sessionAcked = false;
    /**
     * Hex text after the last frame header of the previous notification, kept so that a frame
     * split across two notifications can be rebuilt.
     */
    String pendingData = "";
    int handler = 0;
    /**
     * Becomes 1 once a handle is picked in customer mode, and goes back to 0 when mode 5 is
     * entered again. The switch button refuses to start mode 5 while it is 0.
     */
    private int current = 0;
    /**
     * Runs on the main looper, so both the tick (what 1, from TimerThread) and the query retry
     * (what 2) may touch views and all shared state without locking.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.infoDetail("test", "order_time-------" + remainingTime + "------cure_time---" + cureTime);
                    if (remainingTime > 0) {
                        if (cureTime > 0) {
                            // The check runs before the increment, so the working sound plays at
                            // elapsed seconds 0, 3, 6 and so on.
                            if (elapsedSeconds % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            cureTime--;
                            remainingTime--;
                            // The current phase has just run out. What follows depends on the
                            // mode: stop, or in mode 1's first phase, go on to the second phase.
                            if (cureTime == 0) {
                                if (currentMode == 1) {
                                    // Only the second phase of mode 1 ends the treatment. STOP is
                                    // followed by ORDER_END only if the same tick also used up the
                                    // order.
                                    if (modeState == 2) {
                                        if (remainingTime == 0) {
                                            sendCommand(BleCommands.STOP);
                                            sendCommand(BleCommands.ORDER_END);
                                        } else {
                                            sendCommand(BleCommands.STOP);
                                        }
                                        setHandleBackground(false, false);
                                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                        running = false;
                                        tempControl.setTemperature(currentTemp, true);
                                        clearPaused();
                                        setModeClickable(true, true, true, true, true);
                                        // Resetting handleState to 1 and firstStart to true makes
                                        // the next run of mode 1 begin again with the first phase.
                                        handleState = 1;
                                        firstStart = true;
                                    } else {
                                        // The first phase of mode 1 is over: it switches to the
                                        // right handle. With firstStart set, the device's "16"
                                        // reply loads handleCureTime (300 s) as the next phase.
                                        // For example, after 1500 ticks cureTime reaches 0,
                                        // HANDLE_RIGHT is queued, and the reply restarts the
                                        // countdown with 300.
                                        handleState = 2;
                                        firstStart = true;
                                        sendCommand(BleCommands.HANDLE_RIGHT);
                                    }
                                } else if (currentMode == 2 || currentMode == 3 || currentMode == 4) {
                                    if (remainingTime == 0) {
                                        sendCommand(BleCommands.STOP);
                                        sendCommand(BleCommands.ORDER_END);
                                    } else {
                                        sendCommand(BleCommands.STOP);
                                    }
                                    setHandleBackground(false, false);
                                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                    running = false;
                                    tempControl.setTemperature(currentTemp, true);
                                    clearPaused();
                                    setModeClickable(true, true, true, true, true);
                                    firstStart = true;
                                } else if (currentMode == 5) {
                                    if (remainingTime == 0) {
                                        sendCommand(BleCommands.STOP);
                                        sendCommand(BleCommands.ORDER_END);
                                    } else {
                                        sendCommand(BleCommands.STOP);
                                    }
                                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                    running = false;
                                    tempControl.setTemperature(currentTemp, true);
                                    clearPaused();
                                    setModeClickable(true, true, true, true, true);
                                }
                            }
                            // Every 20 elapsed seconds the curves are extended and the local
                            // record is refreshed, so a crash loses at most about 20 seconds of
                            // data.
                            if (elapsedSeconds % 20 == 0) {
                                if (powerPoints != null && powerPoints.size() > 0) {
                                    // This extends a flat stretch only if the level has not
                                    // changed. For example, with (0,5),(20,5) at second 40: the
                                    // last two points share y 5, so (20,5) is dropped and (40,5)
                                    // is added, giving (0,5),(40,5). A changed level was already
                                    // stepped in by the TempControlView listener.
                                    if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                                        if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                        }
                                        Points point = new Points(elapsedSeconds, powerLevel);
                                        powerPoints.add(point);
                                    }
                                    // Same collapse for the mode curve. It sits inside the
                                    // powerPoints check and reads the last modePoint, so it relies
                                    // on the start reply having added one.
                                    if (currentMode == modePoints.get(modePoints.size() - 1).getY()) {
                                        if (modePoints.size() > 1 && currentMode == modePoints.get(modePoints.size() - 2).getY()) {
                                            modePoints.remove(modePoints.size() - 1);
                                        }
                                        Points point = new Points(elapsedSeconds, currentMode);
                                        modePoints.add(point);
                                    }
                                }
                                // The record is kept up to date locally only; uploadNewRecord on
                                // start and syncRecord at the end are the calls that create it and
                                // finish it.
                                operationRecord.setPower(String.valueOf(powerLevel));
                                operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                                operationRecord.setTime(String.valueOf(elapsedSeconds));
                                operationRecord.setMode(String.valueOf(lastMode));
                                operationRecord.setRecord(new Gson().toJson(modePoints));
                                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                                RecordUploader.updateLocalRecord(getContext(), operationRecord);
                            }
                            runTimeText.setText(CommandUtil.formatTime(remainingTime));
                        }
                        // For example, with 2400 s, remainingThird is 800. 2400 is not above 2400,
                        // so the image starts at t_2. It moves to t_3 at 1600, t_4 at 800 and t_5
                        // at 0. t_1 shows only when integer division leaves a remainder, as with
                        // 2401.
                        if (remainingTime > remainingThird * 3) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_1);
                        } else if (remainingTime > remainingThird * 2) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_2);
                        } else if (remainingTime > remainingThird * 1) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_3);
                        } else if (remainingTime > 0) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_4);
                        } else {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_5);
                        }
                    } else {
                        // The order has run out, which is reached when a tick finds remainingTime
                        // at 0 or below. The device is stopped, the order is ended, and both
                        // curves get a final point at the current second.
                        sendCommand(BleCommands.STOP);
                        sendCommand(BleCommands.ORDER_END);
                        if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                            if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                            }
                            Points point = new Points(elapsedSeconds, powerLevel);
                            powerPoints.add(point);
                        } else {
                            if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.size() - 1);
                            }
                            Points pointA = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                            Points pointB = new Points(elapsedSeconds, powerLevel);
                            powerPoints.add(pointA);
                            powerPoints.add(pointB);
                        }
                        if (currentMode == modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1 && currentMode == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points pointA = new Points(elapsedSeconds, currentMode);
                            modePoints.add(pointA);
                        } else {
                            if (modePoints.size() > 1 && modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points pointA = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                            Points pointB = new Points(elapsedSeconds, currentMode);
                            modePoints.add(pointA);
                            modePoints.add(pointB);
                        }
                        operationRecord.setTime(String.valueOf(elapsedSeconds));
                        operationRecord.setPower(String.valueOf(powerLevel));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setRecord(new Gson().toJson(modePoints));
                        // syncRecord sends the finished record. clearPaused then stops further
                        // ticks, so this branch runs once per expiry.
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        running = false;
                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                        clearPaused();
                        firstStart = true;
                    }
                    break;
                case 2:
                    // This retries the state query only if no "34" acknowledgement has arrived
                    // within the two seconds since connecting.
                    if (!sessionAcked) {
                        sendCommand(BleCommands.QUERY_STATE);
                    }
                    break;
            }
        }
    };
    /**
     * True between the device's "02"/"01" start reply and any stop reply, disconnect or expiry. It
     * decides whether the switch button sends stop or start.
     */
    private boolean running;
    boolean scanTimedOut = false;
    /**
     * While true, TimerThread posts a tick each second. setPaused sets it when a handle reply
     * comes in during a run, and clearPaused clears it on every stop path, on disconnect and on
     * order end.
     */
    boolean paused = false;
    /**
     * Cleared in onStop when the activity is finishing and in onDestroy, which makes TimerThread
     * exit within about a second.
     */
    boolean timerRunning = true;
    private boolean firstScan = true;
    /**
     * One worker thread, so queued commands leave in the order they were submitted, each behind
     * the 80 ms spacing in writeBleData.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    @Override
    public long getRemainingTime() {
        return remainingTime;
    }

    @Override
    public void onRemainingTimeReceived(String data) {
        // The field takes the passed value, but the label shows the value stored under
        // "remaining_time". A non-numeric string in either throws NumberFormatException.
        remainingTime = Long.parseLong(data);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    @Override
    public void onSettingsOpened() {
    }

    /**
     * Sleeps a second, then posts tick 1 only while paused is true. Clearing timerRunning ends the
     * loop after at most one more sleep.
     */
    class TimerThread extends Thread {
        @Override
        public void run() {
            while (timerRunning) {
                SystemClock.sleep(1000);
                // Checked again after sleeping so that a thread stopped during the sleep exits
                // without posting one last tick.
                if (timerRunning) {
                    if (paused) {
                        LogUtil.infoDetail("test", "订单开始跑");
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        LogUtil.infoDetail("test", "订单暂停了");
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Slides the hourglass up from 600 px below its place over 700 ms. setFillAfter keeps it at
     * the end position.
     */
    private void showTimeIcon() {
        timeIcon.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 600, 0);
        animation.setDuration(700);
        animation.setFillAfter(true);
        timeIcon.startAnimation(animation);
    }

    private void sendStartCommand() {
        sendCommand(BleCommands.START);
    }

    public void sendStopCommand() {
        sendCommand(BleCommands.STOP);
    }

    /**
     * Selected or normal images for the two handles: true shows that handle as selected.
     */
    private void setHandleBackground(boolean left, boolean right) {
        if (left) {
            handleLeft.setBackgroundResource(R.drawable.djm_xdy_btn_handle1_sel);
        } else {
            handleLeft.setBackgroundResource(R.drawable.djm_xdy_btn_handle1_nor);
        }
        if (right) {
            handleRight.setBackgroundResource(R.drawable.djm_xdy_btn_handle2_sel);
        } else {
            handleRight.setBackgroundResource(R.drawable.djm_xdy_btn_handle2_nor);
        }
    }

    /**
     * Sets each of the five mode buttons clickable or not. Every call in this class passes all
     * true (idle) or all false (running), so the mode cannot change during a run.
     */
    private void setModeClickable(boolean mode1, boolean mode2, boolean mode3, boolean mode4, boolean mode5) {
        if (mode1) {
            modeButton1.setClickable(true);
        } else {
            modeButton1.setClickable(false);
        }
        if (mode2) {
            modeButton2.setClickable(true);
        } else {
            modeButton2.setClickable(false);
        }
        if (mode3) {
            modeButton3.setClickable(true);
        } else {
            modeButton3.setClickable(false);
        }
        if (mode4) {
            modeButton4.setClickable(true);
        } else {
            modeButton4.setClickable(false);
        }
        if (mode5) {
            customerButton.setClickable(true);
        } else {
            customerButton.setClickable(false);
        }
    }


    private void setModeBackground(boolean mode1, boolean mode2, boolean mode3, boolean mode4, boolean mode5) {
        if (mode1) {
            modeButton1.setBackgroundResource(R.drawable.k2_btn_1_sel);
        } else {
            modeButton1.setBackgroundResource(R.drawable.k2_btn_1_nor);
        }
        if (mode2) {
            modeButton2.setBackgroundResource(R.drawable.k2_btn_2_sel);
        } else {
            modeButton2.setBackgroundResource(R.drawable.k2_btn_2_nor);
        }
        if (mode3) {
            modeButton3.setBackgroundResource(R.drawable.k2_btn_3_sel);
        } else {
            modeButton3.setBackgroundResource(R.drawable.k2_btn_3_nor);
        }
        if (mode4) {
            modeButton4.setBackgroundResource(R.drawable.k2_btn_4_sel);
        } else {
            modeButton4.setBackgroundResource(R.drawable.k2_btn_4_nor);
        }
        if (mode5) {
            customerButton.setBackgroundResource(R.drawable.k2_btn_5_sel);
        } else {
            customerButton.setBackgroundResource(R.drawable.k2_btn_5_nor);
        }
    }

    private void setPaused() {
        paused = true;
    }

    private void clearPaused() {
        paused = false;
    }

    /**
     * Builds a minutes text for the cure-time toast. For example, 1500 gives "25" plus the minutes
     * string, and 90 gives "1", the minutes string, "30" and the seconds string.
     */
    private String formatMinutes(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        if (secs == 0) {
            return mins + getResources().getString(R.string.min);
        } else {
            return mins + getResources().getString(R.string.min) + secs + getResources().getString(R.string.second);
        }
    }

    /**
     * Synchronized, with an 80 ms pause before each write, so commands sent in a burst reach the
     * device one at a time and spaced apart.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] byteData) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(byteData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each command is queued, in call order, on one background thread so the caller, often the
     * main thread, never waits on the 80 ms spacing.
     */
    public synchronized void sendCommand(final byte[] byteData) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBleData(byteData);
                    LogUtil.infoDetail("test", CommandUtil.toHexString(byteData));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.djm_p2_fragment_function;
    }


    @Override
    public void initViews() {
        super.initViews();
        setModeBackground(false, false, false, false, true);
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);
        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        // Limits the control to values 0 to 80 and starts it at 0. That value becomes powerLevel
        // through the listener.
        tempControl.setRange(0, 80, 0);
        tempControl.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                currentTemp = temp;
                // During a run every change is drawn into the power curve at once. Equal values
                // extend the flat stretch; a new value adds a step pair. For example, (0,10)
                // changed to 20 at second 45 gives (0,10),(45,10),(45,20). It relies on the start
                // reply having added a first point.
                if (running) {
                    powerLevel = currentTemp;
                    if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                        Points point = new Points(elapsedSeconds, powerLevel);
                        powerPoints.add(point);
                    } else {
                        if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                        Points pointA = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                        Points pointB = new Points(elapsedSeconds, powerLevel);
                        powerPoints.add(pointA);
                        powerPoints.add(pointB);
                    }
                } else {
                    powerLevel = currentTemp;
                }
            }
        });
        // Registers with the activity's static listener slots so that it hears remaining-time and
        // version events.
        P2MainActivity.setRemainingTimeListener(this);
        P2MainActivity.setOnSendVersionListener(this);
        startTimerThread();
    }

    /**
     * Starts TimerThread only once per fragment instance, even if initViews runs again.
     */
    public void startTimerThread() {
        if (firstScan) {
            firstScan = false;
            TimerThread m = new TimerThread();
            m.start();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // One onClick handles every button by view id, and RenewManager calls onVerified(Context)
        // on this fragment.
        RenewManager.getInstance().setListener(this);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);
        modeButton4.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        handleLeft.setOnClickListener(this);
        handleRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Finds every view from rootView. initViews and lazyLoad dereference these, so they must
        // run after this.
        currentInstance = this;
        tempControl = rootView.findViewById(R.id.tempControl);
        modeButton1 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode1);
        modeButton2 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode2);
        modeButton3 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode3);
        modeButton4 = rootView.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customerButton = rootView.findViewById(R.id.iv_xdy_fragment_function_customer);
        handleLeft = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        handleRight = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = rootView.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = rootView.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = rootView.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        zkImage = rootView.findViewById(R.id.iv_xdy_fragment_function_zk);
        backButton = rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        // Turned off for the customer mode the screen starts in. The mode 1 and mode 2 buttons
        // turn it on.
        TempControlView.limitEnabled = false;
    }

    public void startScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("P2");
        bleClient.initUUID();
        tempControl.setBleClient(bleClient);
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                try {
                    ToastUtils.showToast(getActivity(), getString(R.string.connect_success));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String deviceAddress = bleClient.getDeviceAddress();
                // Strips the colons from the device address and upper-cases it, so "aa:bb:cc" is
                // stored as "AABBCC".
                String deviceId = deviceAddress.replace(":", "").toUpperCase();
                if (getActivity() != null) {
                    PrefsHelper.putString("device_id", deviceId);
                }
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
                customerButton.setClickable(true);

                switchButton.setClickable(true);
                // Queries are spread out after connecting: state at 500 ms, info at 1500 ms, a
                // state retry (message 2) at 2000 ms if no "34" has arrived, and location at 3000
                // ms.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //初始化状态 查询
                        sendCommand(BleCommands.QUERY_STATE);
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //初始化状态 查询
                        sendCommand(BleCommands.QUERY_INFO);
                    }
                }, 1500);
                uiHandler.sendEmptyMessageDelayed(2, 2000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 3000);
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
                }
                setModeClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                running = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                clearPaused();
                setModeClickable(true, true, true, true, true);
                tempControl.setTemperature(currentTemp, true);
                // Shows the level-10 image again, the same one a "1D" frame with value 10 selects.
                zkImage.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            @Override
            public void onResponse(final byte[] data) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bytes arrive on a Bluetooth callback thread and are parsed on the UI
                        // thread. The text is upper hex without spaces, and each piece after a
                        // "55AA" header is re-prefixed and given to DataFrame.parse, which calls
                        // onDataReceived.
                        String value = HexUtils.bytesToHex(data);
                        value = value.trim();
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + value);
                        String hex = value.replace(" ", "");
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            String head = strs[0];
                            // 开头不是帧头的数据与上一包末尾拼接后再解析
                            if (!TextUtils.isEmpty(head)) {
                                String joined = pendingData + head;
                                String packet = "55AA" + joined;
                                String[] joinedParts = PacketUtil.splitOnHeader(packet);
                                if (joinedParts.length == 2) {
                                    packet = "55AA" + joinedParts[1];
                                    DataFrame.parse(packet, P2FunctionFragment.this);
                                } else if (joinedParts.length == 3) {
                                    packet = "55AA" + joinedParts[2];
                                    DataFrame.parse(packet, P2FunctionFragment.this);
                                }
                            }
                            // Every piece after a header is parsed, including the last one, even
                            // if this notification cut it short.
                            for (int i = 1; i < strs.length; i++) {
                                String packet = "55AA" + strs[i];
                                DataFrame.parse(packet, P2FunctionFragment.this);
                            }
                            // The last piece is kept as the tail. A notification with no header
                            // leaves only head, which then becomes the whole tail.
                            pendingData = strs[strs.length - 1];
                        }
                        // A packet that ends on a bare header holds nothing of that frame yet.
                        if (hex.endsWith("55AA")) {
                            pendingData = "";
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
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int finish) {
        super.onVerified(finish);
        if (finish == 0) {
            PrefsHelper.putString("remaining_time", "2400");
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }
        elapsedSeconds = 0;
        // For example, 2400 s gives a third of 800 for the hourglass thresholds.
        remainingThird = remainingTime / 3;
        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        PrefsHelper.putString("record_isupload", "false");
        // Customer mode has no preset length, so its phase spans the whole order.
        if (currentMode == 5) cureTime = (int) remainingTime;
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 0x11 for request 0x10 resumes with the stored remaining time, not a new 2400
        // s.
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xdy_fragment_function_mode1:
                // Mode 1 and mode 2 turn TempControlView.limitEnabled on, and modes 3, 4 and 5
                // turn it off. The flag is static, so it holds for every instance of the control.
                TempControlView.limitEnabled = true;
                currentMode = 1;
                // Pressing the mode already selected changes nothing else. A real change resets
                // the control, clears the handles and sets firstStart, so the next handle reply
                // loads this mode's phase length.
                if (lastMode != 1) {
                    tempControl.reset();
                    lastMode = currentMode;
                    firstStart = true;
                    setHandleBackground(false, false);
                    setModeBackground(true, false, false, false, false);
                    handleState = 1;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode2:
                currentMode = 2;
                TempControlView.limitEnabled = true;
                if (lastMode != 2) {
                    tempControl.reset();
                    lastMode = currentMode;
                    firstStart = true;
                    setHandleBackground(false, false);
                    setModeBackground(false, true, false, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode3:
                currentMode = 3;
                TempControlView.limitEnabled = false;
                if (lastMode != 3) {
                    tempControl.reset();
                    lastMode = currentMode;
                    firstStart = true;
                    setHandleBackground(false, false);
                    setModeBackground(false, false, true, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                currentMode = 4;
                TempControlView.limitEnabled = false;
                if (lastMode != 4) {
                    tempControl.reset();
                    lastMode = currentMode;
                    firstStart = true;
                    setHandleBackground(false, false);
                    setModeBackground(false, false, false, true, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_customer:
                currentMode = 5;
                TempControlView.limitEnabled = false;
                if (lastMode != 5) {
                    tempControl.reset();
                    lastMode = currentMode;
                    firstStart = true;
                    setHandleBackground(false, false);
                    setModeBackground(false, false, false, false, true);
                    // Customer mode needs a handle to be picked again before the switch will start
                    // it.
                    current = 0;
                }
                break;
            case R.id.ib_xdy_fragment_function_switch:
                //如果非连接状态，则弹出连接提示框；连接状态则进行点击操作
                if (bleClient.isConnected()) {
                    if (running) {
                        sendStopCommand();
                        resetTimer();
                    } else {
                        if (remainingTime > 0) {
                            // Customer mode starts only after a handle was picked; modes 1 to 4
                            // start right away.
                            if (currentMode > 0) {
                                if (currentMode == 5) {
                                    if (current == 1) {
                                        sendStartCommand();
                                        LogUtil.infoDetail("test", "handler-------------" + current);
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
                            // With no time left, the switch goes to initLibrary to begin a new
                            // order instead of starting the device, under the same handle rule for
                            // mode 5.
                            if (currentMode == 5) {
                                if (current == 1) {
                                    initLibrary(getActivity());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                }
                            } else {
                                initLibrary(getActivity());
                            }
                        }
                    }
                } else {  //未连接则弹框或者弹出连接提示框
                    if (getActivity() != null) {
                        if (!bleClient.isScanning()) {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }
                    }
                }
                break;
            case R.id.iv_xdy_fragment_function_handle_left:
                // The handles can be chosen by hand only in customer mode; the preset modes send
                // handle commands themselves on start and at phase changes.
                if (currentMode == 5) {
                    handleState = 1;
                    current = 1;
                    setHandleBackground(true, false);
                    sendCommand(BleCommands.HANDLE_LEFT);
                }
                break;
            case R.id.iv_xdy_fragment_function_handle_right:
                if (currentMode == 5) {
                    handleState = 2;
                    current = 1;
                    setHandleBackground(false, true);
                    sendCommand(BleCommands.HANDLE_RIGHT);
                }
                break;
            case R.id.ib_xdy_fragment_function_back:
                // With time left in the order, leaving first asks for confirmation; with none, the
                // activity closes at once.
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.tv_xdy_fragment_function_back:
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    private void resetTimer() {

    }

    @Override
    public void onDataReceived(DataFrame frame) {
        if (frame != null) {
            String dataAddress = frame.getAddress();
            String dataContent = frame.getContent();
            LogUtil.infoDetail("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
            if (dataAddress.equals("02")) {//运行状态回复
                //开启的时候第一次  如果停止的时候就去掉一个重复的坐标点或者补两个点，其余正常
                if (dataContent.equals("01")) {
                    // The device reports it has started. The current level is sent first, then the
                    // UI switches to running and the mode buttons are locked.
                    sendCommand(CommandUtil.buildCommand(currentTemp));
                    showTimeIcon();
                    running = true;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                    setModeClickable(false, false, false, false, false);
                    // Adds a power point only when the list is empty or the level differs from the
                    // last point, so a restart at the same level does not duplicate it.
                    if (powerPoints.size() > 0) {
                        if (powerPoints.get(powerPoints.size() - 1).getY() != powerLevel) {
                            Points pointA = new Points(elapsedSeconds, powerLevel);
                            powerPoints.add(pointA);
                        }
                    } else {
                        Points pointA = new Points(elapsedSeconds, powerLevel);
                        powerPoints.add(pointA);
                    }
                    if (modePoints.size() > 0) {
                        // A mode changed between runs is recorded as a step pair at the current
                        // second, after dropping a trailing duplicate.
                        if (currentMode != modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1 && modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                            Points pointA = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                            Points pointB = new Points(elapsedSeconds, currentMode);
                            modePoints.add(pointA);
                            modePoints.add(pointB);
                        }
                    } else {
                        Points pointA = new Points(elapsedSeconds, currentMode);
                        modePoints.add(pointA);
                    }
                    // The record is uploaded once per order. onVerified(int) resets the flag, so a
                    // second start in the same order only updates the record.
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                        //操作人员信息为空时上传"0"
                        final String empName = PrefsHelper.getString2("djm_emp_name");
                        final String wxOpenId = PrefsHelper.getString2("djm_uniquenumber");
                        String optionName = TextUtils.isEmpty(empName) ? "0" : empName;
                        String wxOpenId2 = TextUtils.isEmpty(wxOpenId) ? "0" : wxOpenId;
                        operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                        operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                        operationRecord.setOptionname(optionName);
                        operationRecord.setOpid(wxOpenId2);
                        operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                        operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                        operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                        operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                        operationRecord.setTime(String.valueOf(elapsedSeconds));
                        operationRecord.setMode(String.valueOf(lastMode));
                        operationRecord.setPower(String.valueOf(powerLevel));
                        operationRecord.setRecord(new Gson().toJson(modePoints));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                        RecordUploader.uploadNewRecord(getContext(), operationRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }
                    // Each start re-sends a handle command: modes 2 to 4 always use the right
                    // handle, and modes 1 and 5 use handleState.
                    if (currentMode == 1) {
                        if (handleState == 1) {
                            sendCommand(BleCommands.HANDLE_LEFT);
                        } else if (handleState == 2) {
                            sendCommand(BleCommands.HANDLE_RIGHT);
                        }
                    } else if (currentMode == 2) {
                        sendCommand(BleCommands.HANDLE_RIGHT);
                    } else if (currentMode == 3) {
                        sendCommand(BleCommands.HANDLE_RIGHT);
                    } else if (currentMode == 4) {
                        sendCommand(BleCommands.HANDLE_RIGHT);
                    } else if (currentMode == 5) {
                        // running was set true above, so this only picks left or right from
                        // handleState.
                        if (running) {
                            if (handleState == 1) {
                                sendCommand(BleCommands.HANDLE_LEFT);
                            } else if (handleState == 2) {
                                sendCommand(BleCommands.HANDLE_RIGHT);
                            }
                        }
                    }
                } else if (dataContent.equals("00")) {
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    clearPaused();
                    setModeClickable(true, true, true, true, true);
                    tempControl.setTemperature(currentTemp, true);
                    try {
                        if (powerPoints != null && powerPoints.size() > 0) {
                            if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                                if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                }
                                Points point = new Points(elapsedSeconds, powerLevel);
                                powerPoints.add(point);
                            }
                        }
                        if (modePoints != null && modePoints.size() > 0) {
                            if (currentMode == modePoints.get(modePoints.size() - 1).getY()) {
                                if (modePoints.size() > 1 && currentMode == modePoints.get(modePoints.size() - 2).getY()) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                                Points point = new Points(elapsedSeconds, currentMode);
                                modePoints.add(point);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dataAddress.equals("1D")) {
                // The value is hex, so "0A" parses to 10. It is echoed back through
                // buildLevelReply, and values from 0 to 10 select one of eleven images; any other
                // value leaves the image as it was.
                if(dataContent!=null &&!dataContent.equals("")){
                    int volt = Integer.parseInt(dataContent, 16);
                    sendCommand(CommandUtil.buildLevelReply(volt));
                    if (volt == 10) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_10);
                    } else if (volt == 9) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_9);
                    } else if (volt == 8) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_8);
                    } else if (volt == 7) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_7);
                    } else if (volt == 6) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_6);
                    } else if (volt == 5) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_5);
                    } else if (volt == 4) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_4);
                    } else if (volt == 3) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_3);
                    } else if (volt == 2) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_2);
                    } else if (volt == 1) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_1);
                    } else if (volt == 0) {
                        zkImage.setBackgroundResource(R.drawable.djm_xdy_0);
                    }
                }
            } else if (dataAddress.equals("16")) { //电阻 or 电容
                // The device reports which handle type is attached. A "00" reply selects the left
                // handle and, if firstStart is set, the 1500 s phase in mode 1 or the full order
                // in mode 5. In modes 2 to 4 it leaves cureTime unchanged.
                if (dataContent.equals("00")) {
                    if (currentMode == 1) {
                        modeState = 1;
                    } else if (currentMode == 3 || currentMode == 4) {
                        modeState = 2;
                    }
                    handleState = 1;
                    if (firstStart) {
                        if (currentMode == 1) {
                            cureTime = resistanceCureTime;
                        } else if (currentMode == 5) {
                            cureTime = (int) remainingTime;
                        }
                        firstStart = false;
                    }
                    // Ticks begin only once the handle is confirmed during a run, so the start
                    // reply alone does not make the countdown move.
                    if (running) {
                        setPaused();
                    }
                    if (currentMode != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.resistance_cure) + " " + formatMinutes(cureTime));
                    }
                    setHandleBackground(true, false);
                } else {
                    // Any other reply selects the right handle and the second phase. With
                    // firstStart set, mode 1 gets 300 s, modes 2 to 4 get their preset, and mode 5
                    // gets the rest of the order.
                    modeState = 2;
                    handleState = 2;
                    if (firstStart) {
                        if (currentMode == 1) {
                            cureTime = handleCureTime;
                        } else if (currentMode == 2) {
                            cureTime = mode2CureTime;
                        } else if (currentMode == 3) {
                            cureTime = mode3CureTime;
                        } else if (currentMode == 4) {
                            cureTime = mode4CureTime;
                        } else if (currentMode == 5) {
                            cureTime = (int) remainingTime;
                        }
                        firstStart = false;
                    }
                    if (running) {
                        setPaused();
                    }
                    if (currentMode != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.capacitance_cure) + " " + formatMinutes(cureTime));
                    }
                    setHandleBackground(false, true);
                }
            } else if (dataAddress.equals("17")) {
                // Another stopped report: it resets the UI and ticks, but unlike "02"/"00" it adds
                // no closing points.
                if (dataContent.equals("00")) {
                    running = false;
                    tempControl.setTemperature(currentTemp, true);
                    clearPaused();
                    setHandleBackground(false, false);
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    setModeClickable(true, true, true, true, true);
                }
            } else if (dataAddress.equals("19")) { //错误码
                // The code is hex. It is echoed back, shown as "E0" followed by the raw text, and
                // the device is then told to stop.
                int error = Integer.parseInt(dataContent, 16);
                sendCommand(CommandUtil.buildErrorReply(error));
                ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
                sendStopCommand();
            } else if (dataAddress.equals("02")) {
                if (dataContent.equals("00")) {
                    if (running) {
                        sendStopCommand();
                    }
                }
            } else if (dataAddress.equals("80")) {//剩余时间
                // Unlike the hex fields, this is parsed as decimal seconds. At 0 or below, ticks
                // stop.
                int time = Integer.parseInt(dataContent);
                remainingTime = time;
                runTimeText.setText(CommandUtil.formatTime(remainingTime));
                if (remainingTime <= 0) {
                    resetTimer();
                    clearPaused();
                }
                LogUtil.infoDetail("test", Integer.parseInt(dataContent) + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(remainingTime));
            } else if (dataAddress.equals("18")) {
                try {
                    // Stores the reported version, answers with a level-0 command and tells the
                    // about screen if it is open.
                    PrefsHelper.putString("software_version", dataContent);
                    sendCommand(CommandUtil.buildCommand(0));
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataAddress.equals("34")) {
                // Acknowledges the session, which suppresses the message-2 retry, and asks for
                // device info half a second later.
                sessionAcked = true;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.QUERY_INFO);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The session is torn down only when the activity is finishing, not on a simple background
        // switch. The close command is queued; the client is closed in onDetach, behind it.
        if (getActivity().isFinishing()) {
            sendCommand(BleCommands.CLOSE);
            timerRunning = false;
            timeIcon.clearAnimation();
            // Closes both curves as at order end: a flat stretch is extended, a change becomes a
            // step pair. It then syncs the record, so leaving early still uploads the time used.
            // The mode curve is read without a size check, relying on the start reply having added
            // a point.
            if (powerPoints.size() > 0) {
                if (powerLevel == powerPoints.get(powerPoints.size() - 1).getY()) {
                    if (powerPoints.size() > 1 && powerLevel == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                    }
                    Points point = new Points(elapsedSeconds, powerLevel);
                    powerPoints.add(point);
                } else {
                    if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.size() - 1);
                    }
                    Points pointA = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                    Points pointB = new Points(elapsedSeconds, powerLevel);
                    powerPoints.add(pointA);
                    powerPoints.add(pointB);
                }
                if (currentMode == modePoints.get(modePoints.size() - 1).getY()) {
                    if (modePoints.size() > 1 && currentMode == modePoints.get(modePoints.size() - 2).getY()) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    Points point = new Points(elapsedSeconds, currentMode);
                    modePoints.add(point);
                } else {
                    if (modePoints.size() > 1 && modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    Points pointA = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                    Points pointB = new Points(elapsedSeconds, currentMode);
                    modePoints.add(pointA);
                    modePoints.add(pointB);
                }
                operationRecord.setTime(String.valueOf(elapsedSeconds));
                operationRecord.setPower(String.valueOf(powerLevel));
                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                operationRecord.setRecord(new Gson().toJson(modePoints));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ends ticking for good: TimerThread sees timerRunning false and returns after its current
        // sleep.
        resetTimer();
        clearPaused();
        timerRunning = false;
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoDetail("TAG", "   -----------  onResume()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop, end order and close are queued in this order; the client is closed behind them.
        sendCommand(BleCommands.STOP);
        sendCommand(BleCommands.ORDER_END);
        sendCommand(BleCommands.CLOSE);
        BleClient.closeOn(commandExecutor, bleClient);
        // After shutdown the executor accepts no new tasks; a later sendCommand gets a
        // RejectedExecutionException, which its try block catches and prints.
        commandExecutor.shutdown();
    }
}
