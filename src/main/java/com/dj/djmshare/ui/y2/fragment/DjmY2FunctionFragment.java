/*
 * Runs one treatment session on a Bluetooth device: the user picks a mode and a power level,
 * starts and stops the device, and the fragment counts down the paid time while logging power,
 * mode and temperature over time. Bytes from BleClient are rebuilt into 55AA-headed frames in
 * onResponse, parsed by DataFrame and handed back to onDataReceived, which acts on each frame's
 * address to update state, timers, icons and the point series. All outgoing commands go through
 * sendCommand, which queues them on one background thread. While timerRunning is set, StatusThread
 * posts a tick to the main-thread handler once a second; each tick uses up course and order time,
 * samples the series every 20 ticks, and closes and syncs the record when order time runs out.
 * initViews and initListeners use the views that initData binds, so initData must run first.
 */
package com.dj.djmshare.ui.y2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.dj.djmshare.ui.y2.activity.DjmY2MainActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import command.BleCommands;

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
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * Receives parsed frames as BleDataListener and handles clicks on the mode, switch, handle and
 * back views. It also takes verification, reconnect, remaining-time and version callbacks from
 * other screens.
 */
public class DjmY2FunctionFragment extends BaseDjmFragment implements View.OnClickListener, BleDataListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener, DjmY2MainActivity.RemainingTimeListener, DjmY2MainActivity.SendVersionListener {

    private ImageView mode1View;
    private ImageView mode2View;
    private ImageView mode3View;
    private ImageView mode4View;
    private ImageView customizeView;
    private ImageView handleLeftView;
    private ImageView handleRightView;
    private ImageButton switchButton;
    private TextView runTimeText;
    private ImageView timeIconView;
    private ImageView levelIconView;
    private ImageButton backButton;
    private TextView backText;
    private TextView tempText;
    private ImageView tempIconView;
    /**
     * Set to this fragment in initData, so other code can reach the live instance statically.
     */
    public static DjmY2FunctionFragment instance;
    TempControlView tempControl;

    /**
     * Created and set scanning in lazyLoad; writeBleData skips the write while this is still null.
     */
    BleClient bleClient;
    /**
     * Set true by the device's start reply (address 02, content 01). Cleared by a stop reply, an
     * address 17 frame, a disconnect, or the end of course or order time.
     */
    private boolean running;
    /**
     * Seconds left on the paid order. Set by verification, onRemainingTime and address 80 frames,
     * and lowered by one on each tick that still has course time.
     */
    private long remainingTime = 0;
    private Timer countdownTimer, beepTimer;
    private BeepTask beepTask;
    private CountdownTask countdownTask;
    /* 疗程 */
    private int cureTime = 30;
    /**
     * Course lengths in seconds per mode. An address 16 frame copies one into cureTime when
     * needReset is set; mode 3, for example, gives 35 * 60 = 2100 seconds. cureTime then counts
     * the current course down by one second per tick.
     */
    private int mode1Time = 30 * 60;
    private int mode2Time = 30 * 60;
    private int mode3Time = 35 * 60;
    private int mode4Time = 35 * 60;
    /**
     * One third of remainingTime at verification; it decides which of the five time icons is
     * shown.
     */
    private long thirdTime = 0;
    /**
     * Selected mode: 1 to 4 from the mode buttons, and also the y value of the mode series. 0
     * means none is chosen yet, and the switch handler refuses to start in that case.
     */
    private int mode = 0;
    /**
     * Starts at 5, so the first mode click always differs and runs the reset branch in onClick.
     * The record also stores this value as its mode.
     */
    private int lastMode = 5; /* 上次治疗模式 */
    private boolean needReset = true; /* 是否需要重置疗程时间 */
    /**
     * Step-shaped series of (elapsed seconds, value) points. A run of one value keeps only its
     * first and last point. A change adds one point with the old value and one with the new value
     * at the same time, so a chart draws vertical steps.
     */
    private List<Points> recordPoints, temperaturePoints;
    private int unusedPower = 1;
    private int lastModeIndex = 0;
    private List<Points> powerPoints;
    /**
     * Static, so the record being built stays reachable outside this instance. initListeners and
     * each verification replace it with a new empty record.
     */
    public static DjmOperationRecord operationRecord;
    /**
     * Power level, taken from the value chosen on the temperature control; it feeds the power
     * series and the record.
     */
    private int power = 1;
    private int lastPower = 0; /* 上次功率 */
    private int unusedFlag = 1;
    boolean connectFlag = true;
    /**
     * Last value chosen on tempControl; it is put back on the control whenever the device stops.
     */
    private int selectedTemp;
    private long beepInterval = 6000;
    /**
     * Seconds of course time run since verification, one per tick. It is the x value of every
     * point and the time stored in the record.
     */
    private int elapsedTime = 0;
    /**
     * Created on the first tick that plays a sound and shared statically; soundId stays 0 until
     * the sound is loaded.
     */
    public static SoundPool soundPool;
    private int soundId = 0;
    /**
     * Last temperature read from an address 2B frame, kept as the device sent it.
     */
    private float temperature = 0;

    /**
     * Becomes true on an address 34 frame. Until then, message 2 (posted after connecting) sends
     * the status command again.
     */
    boolean prepared = false;

    /**
     * Last header-split piece of the previous packet, kept so a frame cut across two packets can
     * be rebuilt in onResponse.
     */
    String pendingData = "";
    int unusedCount = 0;
    private int handlerState = 0;

    /**
     * Runs on the main looper, so it may update views. Message 1 is a one-second tick from
     * StatusThread or CountdownTask; message 2 is the status retry posted after connecting.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick charges one second to elapsed, course and order time while order time
            // remains. Once order time is gone, the session is closed out in the else branch
            // below.
            if (msg.what == 1) {
                Log.i("test", "order_time-------" + remainingTime + "------cure_time---" + cureTime);
                if (remainingTime > 0) {
                    if (cureTime > 0) {
                        // elapsedTime is tested before it is increased, so the working sound plays
                        // on ticks 0, 3, 6 and so on, once every three seconds.
                        if (elapsedTime % 3 == 0) {
                            try {
                                if (null == soundPool || soundId == 0) {
                                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                                    soundId = soundPool.load(getActivity(), R.raw.working, 1);
                                }
                                soundPool.play(soundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The three counters move together: elapsedTime gains one second as
                        // cureTime and remainingTime each lose one.
                        elapsedTime++;
                        cureTime--;
                        remainingTime--;
                        // At the end of a course the device is stopped, and also powered off if
                        // order time ended on the same tick. Example: with 2400 s ordered and mode
                        // 1 (1800 s), 600 s remain here, so only stop is sent. The next tick after
                        // order time reaches 0 takes the else branch.
                        if (cureTime == 0) {
                            if (remainingTime == 0) {
                                sendCommand(BleCommands.stopCommand);
                                sendCommand(BleCommands.powerOffCommand);
                            } else {
                                sendCommand(BleCommands.stopCommand);
                            }
                            switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                            running = false;
                            tempControl.setTemperature(selectedTemp, true);
                            markTimerStopped();
                            setButtonsClickable(true, true, true, true, true);
                            // Lets the next address 16 frame load a full course length again.
                            needReset = true;
                        }
                        // Every 20 ticks, each series whose value is unchanged has its flat run
                        // stretched to now, and the record is saved locally. A changed value is
                        // not added here; the temperature-control listener and the 2B handler add
                        // those steps.
                        if (elapsedTime % 20 == 0) {
                            if (powerPoints != null && powerPoints.size() > 0) {
                                int lastIndex = powerPoints.size() - 1;
                                // Worked case: power 5 with [(0,5),(20,5)] at tick 40 drops (20,5)
                                // and adds (40,5), giving [(0,5),(40,5)]. With only [(0,5)], the
                                // point (40,5) is simply added.
                                if (power == powerPoints.get(lastIndex).getY()) { /* 功率相同 */
                                    if (powerPoints.size() > 1 && power == powerPoints.get(lastIndex - 1).getY()) { /* 功率相同的第二个时间不记录 */
                                        powerPoints.remove(powerPoints.get(lastIndex));
                                    }
                                    Points points = new Points(elapsedTime, power);
                                    powerPoints.add(points);
                                }
                                if (mode == recordPoints.get(recordPoints.size() - 1).getY()) { /* 模式相同 */
                                    if (recordPoints.size() > 1 && mode == recordPoints.get(recordPoints.size() - 2).getY()) { /* 模式相同的第二个时间不记录 */
                                        recordPoints.remove(recordPoints.size() - 1);
                                    }
                                    Points points = new Points(elapsedTime, mode);
                                    recordPoints.add(points);
                                }
                                if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                                    if (temperaturePoints.size() > 1 && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) { /* 相同的第二个时间不记录 */
                                        temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
                                    }
                                    Points points = new Points(elapsedTime, temperature);
                                    temperaturePoints.add(points);
                                }
                            }
                            // Refreshes the running record with the current power, elapsed time
                            // and mode, and stores each series as JSON.
                            operationRecord.setPower(String.valueOf(power));
                            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                            operationRecord.setTime(String.valueOf(elapsedTime));
                            operationRecord.setMode(String.valueOf(lastMode));
                            operationRecord.setRecord(new Gson().toJson(recordPoints));
                            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                            // The 20-tick save only updates the local copy; the end of the order
                            // hands the record to syncRecord instead.
                            RecordUploader.updateLocalRecord(getContext(), operationRecord);
                            lastPower = power;
                        }
                        runTimeText.setText(CommandUtil.formatTime(remainingTime));
                    }
                    // Picks one of five icons by thirds. With 2400 at verification, thirdTime is
                    // 800: above 1600 shows t_2, above 800 t_3, above 0 t_4, and 0 shows t_5. t_1
                    // needs more than 2400, which truncated division allows, e.g. 2401 with
                    // thirdTime 800.
                    if (remainingTime > thirdTime * 3) {
                        timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_1);
                    } else if (remainingTime > thirdTime * 2) {
                        timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_2);
                    } else if (remainingTime > thirdTime * 1) {
                        timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_3);
                    } else if (remainingTime > 0) {
                        timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_4);
                    } else {
                        timeIconView.setBackgroundResource(R.drawable.djm_xdy_t_5);
                    }
                } else {
                    // Order time is used up: the device is stopped and powered off, each series
                    // gets a closing point at the final elapsed time, and the full record is
                    // synced. Clearing timerRunning stops further ticks.
                    sendCommand(BleCommands.stopCommand);
                    sendCommand(BleCommands.powerOffCommand);

                    // Unchanged value: the flat run is extended as in the 20-tick case. Changed
                    // value: the run's trailing duplicate is dropped, then the old and new values
                    // are added at the same time. Example: [(0,5),(20,5)] with power 7 at tick 30
                    // becomes [(0,5),(30,5),(30,7)].
                    if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1 && power == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                        Points points = new Points(elapsedTime, power);
                        powerPoints.add(points);
                    } else {
                        if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                        Points stepPoint = new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                        Points newPoint = new Points(elapsedTime, power);
                        powerPoints.add(stepPoint);
                        powerPoints.add(newPoint);
                    }

                    // Mode and temperature series are closed with the same step rule as power.
                    if (mode == recordPoints.get(recordPoints.size() - 1).getY()) {
                        if (recordPoints.size() > 1 && mode == recordPoints.get(recordPoints.size() - 2).getY()) {
                            recordPoints.remove(recordPoints.size() - 1);
                        }
                        Points record = new Points(elapsedTime, mode);
                        recordPoints.add(record);
                    } else {
                        if (recordPoints.size() > 1 && recordPoints.get(recordPoints.size() - 1).getY() == recordPoints.get(recordPoints.size() - 2).getY()) {
                            recordPoints.remove(recordPoints.size() - 1);
                        }
                        Points stepPoint = new Points(elapsedTime, recordPoints.get(recordPoints.size() - 1).getY());
                        Points newPoint = new Points(elapsedTime, mode);
                        recordPoints.add(stepPoint);
                        recordPoints.add(newPoint);
                    }

                    if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                        if (temperaturePoints.size() > 1 && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                            temperaturePoints.remove(temperaturePoints.size() - 1);
                        }
                        Points temperatureRecord = new Points(elapsedTime, temperature);

                        temperaturePoints.add(temperatureRecord);
                    } else {
                        if (temperaturePoints.size() > 1 && temperaturePoints.get(temperaturePoints.size() - 1).getY() == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                            temperaturePoints.remove(temperaturePoints.size() - 1);
                        }
                        Points stepPoint = new Points(elapsedTime, temperaturePoints.get(temperaturePoints.size() - 1).getY());
                        Points newPoint = new Points(elapsedTime, temperature);
                        temperaturePoints.add(stepPoint);
                        temperaturePoints.add(newPoint);
                    }

                    operationRecord.setTime(String.valueOf(elapsedTime));
                    operationRecord.setPower(String.valueOf(power));
                    operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                    operationRecord.setRecord(new Gson().toJson(recordPoints));
                    operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));

                    // The finished record goes to syncRecord, unlike the periodic saves, which use
                    // updateLocalRecord.
                    RecordUploader.syncRecord(getContext(), operationRecord);
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    markTimerStopped();
                    needReset = true;
                }
            } else if (msg.what == 2) {
                if (!prepared) {
                    sendCommand(BleCommands.statusCommand);
                }
            }
        }
    };

    boolean scanTimedOut = false;
    /**
     * Gate for StatusThread's tick. Only an address 16 frame while running sets it; the stop,
     * end-of-time, disconnect and teardown paths clear it.
     */
    boolean timerRunning = false;
    /**
     * Loop flag of StatusThread; cleared in onDestroy, and in onStop when the activity is
     * finishing.
     */
    boolean alive = true;
    /**
     * Keeps startStatusThread from starting a second StatusThread.
     */
    private boolean firstStart = true;
    /**
     * A single thread, so commands are written in the order sendCommand queued them; it is shut
     * down in onDetach.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    private void sendStartCommand() {
        sendCommand(BleCommands.startCommand);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_y2_fragment_function;
    }

    /**
     * Shows each handle as selected or not. An address 16 frame selects the left one; a mode
     * change or an address 17 frame clears both.
     */
    private void setHandleState(boolean left, boolean right) {
        if (left) {
            handleLeftView.setBackgroundResource(R.drawable.djm_xdy_btn_handle1_sel);
        } else {
            handleLeftView.setBackgroundResource(R.drawable.djm_xdy_btn_handle1_nor);
        }
        if (right) {
            handleRightView.setBackgroundResource(R.drawable.djm_xdy_btn_handle2_sel);
        } else {
            handleRightView.setBackgroundResource(R.drawable.djm_xdy_btn_handle2_nor);
        }
    }

    /**
     * Sets whether the four mode views and the customize view can be clicked. The start reply
     * locks all of them and the stop paths unlock them, so the mode cannot change while running.
     */
    private void setButtonsClickable(boolean mode1, boolean mode2, boolean mode3, boolean mode4, boolean customize) {
        if (mode1) {
            mode1View.setClickable(true);
        } else {
            mode1View.setClickable(false);
        }
        if (mode2) {
            mode2View.setClickable(true);
        } else {
            mode2View.setClickable(false);
        }
        if (mode3) {
            mode3View.setClickable(true);
        } else {
            mode3View.setClickable(false);
        }
        if (mode4) {
            mode4View.setClickable(true);
        } else {
            mode4View.setClickable(false);
        }
        if (customize) {
            customizeView.setClickable(true);
        } else {
            customizeView.setClickable(false);
        }
    }

    /**
     * Highlights only the views passed true; each mode click passes exactly one.
     */
    private void setModeBackgrounds(boolean mode1, boolean mode2, boolean mode3, boolean mode4, boolean customize) {
        if (mode1) {
            mode1View.setBackgroundResource(R.drawable.djm_xdy_btn_mode1_pre);
        } else {
            mode1View.setBackgroundResource(R.drawable.djm_xdy_btn_mode1_nor);
        }
        if (mode2) {
            mode2View.setBackgroundResource(R.drawable.djm_xdy_btn_mode2_pre);
        } else {
            mode2View.setBackgroundResource(R.drawable.djm_xdy_btn_mode2_nor);
        }
        if (mode3) {
            mode3View.setBackgroundResource(R.drawable.djm_xdy_btn_mode3_pre);
        } else {
            mode3View.setBackgroundResource(R.drawable.djm_xdy_btn_mode3_nor);
        }
        if (mode4) {
            mode4View.setBackgroundResource(R.drawable.djm_xdy_btn_mode4_pre);
        } else {
            mode4View.setBackgroundResource(R.drawable.djm_xdy_btn_mode4_nor);
        }
        if (customize) {
            customizeView.setBackgroundResource(R.drawable.djm_xdy_btn_customize_pre);
        } else {
            customizeView.setBackgroundResource(R.drawable.djm_xdy_btn_customize_nor);
        }
    }

    /**
     * Called only from the address 16 handler while running, so the countdown starts when the
     * device reports that frame, not when start is sent.
     */
    private void markTimerRunning() {
        timerRunning = true;
    }

    private void markTimerStopped() {
        timerRunning = false;
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so a fresh BeepTask replaces the cancelled
     * one.
     */
    private void cancelBeepTask() {
        if (beepTask != null) {
            beepTask.cancel();
            beepTask = new BeepTask();
        }
    }

    /**
     * Whole minutes show only the minute part. For example, 1800 gives 30 plus the min string, and
     * 90 gives 1 plus min, 30 plus the second string.
     */
    private String formatMinutes(int seconds) {
        int min = seconds / 60;
        int second = seconds % 60;

        if (second == 0) {
            return min + getResources().getString(R.string.min);
        }
        return min + getResources().getString(R.string.min) + "" + second + getResources().getString(R.string.second);
    }

    /**
     * Runs on the command thread. It is synchronized and pauses 20 ms first, so consecutive writes
     * are at least that far apart.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] bytes) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Commands queued before lazyLoad creates the client are dropped here.
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up session state and callbacks. It uses the views and the temperature control, so it
     * depends on initData having bound them.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        // At first only the customize view is highlighted.
        setModeBackgrounds(false, false, false, false, true);

        // Fresh empty series and record; the start reply seeds the first point of each series.
        powerPoints = new ArrayList<Points>();
        recordPoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
        operationRecord = new DjmOperationRecord();

        // Registers for the reconnect callback handled in onConnect2.
        TimeoutDialog.setOnConnectListener(this);
        beepTimer = new Timer();
        beepTask = new BeepTask();
        countdownTimer = new Timer();
        countdownTask = new CountdownTask();
        runTimeText.setText(CommandUtil.formatTime(remainingTime));

        // The temperature control covers 0 to 80, and the value chosen on it is used as power.
        tempControl.setRange(0, 80, 0);
        // Each change becomes the power level. While running, it is also logged as a step in the
        // power series, using the same rule as the tick handler.
        tempControl.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                selectedTemp = temp;
                if (running) {
                    power = selectedTemp;
                    // Example: power series [(0,3),(20,3)] and a change to 4 at tick 25 gives
                    // [(0,3),(25,3),(25,4)].
                    if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1 && power == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                        Points points = new Points(elapsedTime, power);
                        powerPoints.add(points);
                    } else {
                        if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                        Points stepPoint = new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                        Points newPoint = new Points(elapsedTime, power);
                        powerPoints.add(stepPoint);
                        powerPoints.add(newPoint);
                    }
                    lastPower = power;
                } else {
                    power = selectedTemp;
                }
            }
        });

        // Registers for remaining-time and version callbacks from the main activity.
        DjmY2MainActivity.setRemainingTimeListener(this);
        DjmY2MainActivity.setOnSendVersionListener(this);
        // Starts the one-second StatusThread; later calls do nothing.
        startStatusThread();
    }

    /**
     * Restarts scanning on an existing client; does nothing before lazyLoad has created one.
     */
    public void startBleScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Connects each control to onClick and registers for verification callbacks.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);

        mode1View.setOnClickListener(this);
        mode2View.setOnClickListener(this);
        mode3View.setOnClickListener(this);
        mode4View.setOnClickListener(this);
        customizeView.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        handleLeftView.setOnClickListener(this);
        handleRightView.setOnClickListener(this);
    }

    /**
     * firstStart is cleared before the thread starts, so repeated setup never starts a second tick
     * thread.
     */
    public void startStatusThread() {
        /* 计时线程只启动一次 */
        if (firstStart) {
            firstStart = false;
            new StatusThread().start();
        }
    }

    /**
     * Binds every view by id and publishes this fragment as instance.
     */
    @Override
    public void initData() {
        super.initData();
        instance = this;
        tempControl = (TempControlView) rootView.findViewById(R.id.tempControl);
        mode1View = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_mode1);
        mode2View = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_mode2);
        mode3View = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_mode3);
        mode4View = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customizeView = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_customer);
        handleLeftView = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        handleRightView = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = (ImageButton) rootView.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = (TextView) rootView.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIconView = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        levelIconView = (ImageView) rootView.findViewById(R.id.iv_xdy_fragment_function_zk);
        backButton = (ImageButton) rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = (TextView) rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        tempText = (TextView) rootView.findViewById(R.id.tv_temp);
        tempIconView = (ImageView) rootView.findViewById(R.id.iv_temp_icon);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Clears the control's limit flag at start; mode 1 and 2 clicks set it, and mode 3 and 4
        // clicks clear it.
        TempControlView.limitEnabled = false;
    }

    public void sendStopCommand() {
        sendCommand(BleCommands.stopCommand);
    }

    /**
     * Each command is queued, in call order, on one background thread so the caller, often the
     * main thread, never waits on the 20 ms spacing in writeBleData.
     */
    public synchronized void sendCommand(byte[] cmd) {
        try {
            // execute fails once onDetach has shut the executor down. The catch swallows that
            // failure, so later commands are dropped with only a stack trace.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBleData(cmd);
                    Log.i("test", CommandUtil.toHexString(cmd));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the Bluetooth client when the fragment first loads. It scans for the device named by
     * device_code or by the second name, and registers the connection and data callbacks.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K2");
        bleClient.initUUID();
        // Shares the client with the temperature control.
        tempControl.setBleClient(bleClient);
        bleClient.startScan();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                try {
                    ToastUtils.showToast(getActivity(), getString(R.string.connect_success));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores the device address without colons and upper-cased; for example, aa:bb:cc
                // becomes AABBCC.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                // Notifies the about and settings screens if they are open; the message codes
                // belong to those screens.
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                LocationReporter.startLocation(getActivity());

                // Enables the mode and switch controls once connected.
                mode1View.setClickable(true);
                mode2View.setClickable(true);
                mode3View.setClickable(true);
                mode4View.setClickable(true);
                customizeView.setClickable(true);
                switchButton.setClickable(true);
                // Asks for status now. Message 2 repeats the request after one second unless an
                // address 34 frame arrives first.
                sendCommand(BleCommands.statusCommand);

                handler.sendEmptyMessageDelayed(2, 1000);
                TimeoutDialog.dismissTimeoutDialog();
            }

            // Clears the stored device details, tells the other screens, shows the timeout dialog,
            // restarts the scan and puts the UI in the stopped state.
            @Override
            public void onDisconnect() {


                if (getActivity() != null) {
                    PrefsHelper.putString("device_id", "");
                    PrefsHelper.putString("software_version", "");
                    PrefsHelper.putString("device_shop_name", "");
                }

                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                if (getActivity() != null)
                    TimeoutDialog.showTimeoutDialog(getActivity());

                setButtonsClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                // Scanning restarts straight away so the device can reconnect.
                bleClient.startScan();

                running = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                // Stopping the timer keeps StatusThread from charging time while disconnected.
                markTimerStopped();
                setButtonsClickable(true, true, true, true, true);
                tempControl.setTemperature(selectedTemp, true);
                levelIconView.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            // A frame may be split across notifications, or several may share one. Frames are
            // therefore rebuilt from hex text cut at the 55AA header before parsing.
            @Override
            public void onResponse(final byte[] response) {
                if (getActivity() == null) {
                    return;
                }
                // Parsing and all onDataReceived work run on the UI thread, because the handlers
                // touch views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String hexData = HexUtils.bytesToHex(response).trim();
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexData);
                        // Spaces are removed so the header can be matched as one run of hex
                        // digits.
                        hexData = hexData.replace(" ", "");
                        String[] dataArray = PacketUtil.splitOnHeader(hexData);
                        if (dataArray.length > 0) {
                            /* 新上来的数据片段 */
                            String head = dataArray[0];

                            // The first piece comes before any header in this packet, so it is the
                            // rest of a frame begun earlier. It is joined to pendingData under a
                            // fresh header, and the joined frame is parsed.
                            if (!TextUtils.isEmpty(head)) {
                                // Example: a packet ends with the first half of a frame. That half
                                // is parsed as it stands and kept in pendingData. When the next
                                // packet starts with the rest, head holds that rest, and the
                                // joined text gives the whole frame.
                                String joined = "55AA" + pendingData + head;
                                // Only two- or three-piece results are handled, and the frame
                                // taken is the last piece; any other count parses nothing.
                                String[] joinedParts = PacketUtil.splitOnHeader(joined);
                                /* 待合并的数据中 */
                                if (joinedParts.length == 2) {
                                    String frame = joinedParts[1];
                                    DataFrame.parse("55AA" + frame, DjmY2FunctionFragment.this);
                                } else if (joinedParts.length == 3) {
                                    String frame = joinedParts[2];
                                    DataFrame.parse("55AA" + frame, DjmY2FunctionFragment.this);
                                }
                            }
                            // Every later piece started with a header in this packet, so it gets
                            // the header back and is parsed as its own frame.
                            for (int i = 1; i < dataArray.length; i++) {
                                String dataString = "55AA" + dataArray[i];
                                DataFrame.parse(dataString, DjmY2FunctionFragment.this);
                            }
                            // The last piece is kept in case it was cut off. When there is only
                            // one piece, that piece is head itself, which then becomes the new
                            // pending data.
                            pendingData = dataArray[dataArray.length - 1];
                        }
                        // A packet that ends on a bare header holds nothing of that frame yet.
                        if (hexData.endsWith("55AA")) {
                            pendingData = "";
                        }
                    }
                });
            }

            // Only records that the scan timed out; the result of getActivity is not used.
            @Override
            public void onScanOvertime() {
                getActivity();
                scanTimedOut = true;
            }
        });
        // RSSI readings are ignored.
        bleClient.setOnRssiListener(new BleClient.OnBleRSSIListener() {
            @Override
            public void onRSSI(int rssi) {
            }
        });
    }

    /**
     * Starts a new order after verification. Type 0 stores a 40-minute order (2400 seconds) and
     * reads it back; other types read the stored value. Elapsed time, icon thirds, series and
     * record all start fresh, and record_isupload is reset so the next start uploads a new record.
     */
    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        if (type == 0) {
            PrefsHelper.putString("remaining_time", 40 * 60 + "");
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            remainingTime = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }
        elapsedTime = 0;
        // For example, 2400 gives 800, the step between time icons.
        thirdTime = remainingTime / 3;
        runTimeText.setText(CommandUtil.formatTime(remainingTime));
        PrefsHelper.putString("record_isupload", "false");
        // Mode 5 takes the whole order as its course.
        if (mode == 5) {
            cureTime = (int) remainingTime;
        }
        powerPoints = new ArrayList<Points>();
        recordPoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
        operationRecord = new DjmOperationRecord();
    }

    /**
     * Reports the seconds left on the order through the verified-listener interface.
     */
    @Override
    public long getPendingCount() {
        return remainingTime;
    }

    /**
     * The field takes the passed value, while the text shows remaining_time from preferences.
     */
    @Override
    public void onRemainingTime(String remainingTime) {
        this.remainingTime = Long.parseLong(remainingTime);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    /**
     * Empty; nothing is sent here.
     */
    @Override
    public void sendVersion() {

    }

    /**
     * Acts on a parsed frame according to its address. The content is read as hex except for
     * addresses 80 and 2B, which are read as decimal. Each handled address may change state,
     * update the UI or queue a reply.
     */
    @Override
    public void onDataReceived(DataFrame frame) {
        if (frame != null) {
            String dataAddress = frame.getAddress();
            String dataContent = frame.getContent();
            Log.i("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
            // Address 02 reports a start (01) or a stop (00).
            if (dataAddress.equals("02")) {
                if (dataContent.equals("01")) {
                    running = true;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                    // Locks mode selection while running.
                    setButtonsClickable(false, false, false, false, false);

                    // Seeds or extends each series at start. Power and temperature get a point
                    // only if their series is empty or the value changed. Mode gets a step pair if
                    // it differs from the last logged mode.
                    if (powerPoints.size() > 0) {
                        if (powerPoints.get(powerPoints.size() - 1).getY() != power) {
                            Points points = new Points(elapsedTime, power);
                            powerPoints.add(points);
                        }
                    } else {
                        Points points = new Points(elapsedTime, power);
                        powerPoints.add(points);
                    }
                    if (recordPoints.size() > 0) {
                        if (mode != recordPoints.get(recordPoints.size() - 1).getY()) {
                            if (recordPoints.size() > 1) {
                                if (recordPoints.get(recordPoints.size() - 1).getY() == recordPoints.get(recordPoints.size() - 2).getY()) {
                                    recordPoints.remove(recordPoints.size() - 1);
                                }
                            }
                            Points stepPoint = new Points(elapsedTime, recordPoints.get(recordPoints.size() - 1).getY());
                            Points newPoint = new Points(elapsedTime, mode);
                            recordPoints.add(stepPoint);
                            recordPoints.add(newPoint);
                        }
                    } else {
                        Points points = new Points(elapsedTime, mode);
                        recordPoints.add(points);
                    }

                    if (temperaturePoints.size() > 0) {
                        if (temperaturePoints.get(temperaturePoints.size() - 1).getY() != temperature) {
                            Points points = new Points(elapsedTime, temperature);
                            temperaturePoints.add(points);
                        }
                    } else {
                        Points points = new Points(elapsedTime, temperature);
                        temperaturePoints.add(points);
                    }

                    // Uploads a new record once per verified order. onVerified sets the flag to
                    // false and this block sets it to true after the upload, so later starts skip
                    // it.
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                        String dxName = PrefsHelper.getString2("djm_emp_name");
                        String dxNumber = PrefsHelper.getString2("djm_uniquenumber");
                        // A blank operator name or number is sent as "0".
                        if (TextUtils.isEmpty(dxName)) dxName = "0";
                        if (TextUtils.isEmpty(dxNumber)) dxNumber = "0";

                        String CustomerID = PrefsHelper.getString2("client_id");//客户ID
                        String Ordernumber = PrefsHelper.getString2("verification");//订单号
                        String Optionname = dxName;//操作人
                        String Opid = dxNumber;//操作人ID
                        String Clientname = PrefsHelper.getString2("client_name");//客户姓名
                        String Shopid = PrefsHelper.getString2("shopid");
                        String number = PrefsHelper.getString2("consumable_number");
                        // Date is the current time in epoch milliseconds; Time is elapsed seconds.
                        String Date = System.currentTimeMillis() + "";//日期
                        String Time = elapsedTime + "";
                        String Prescription = lastMode + "";

                        operationRecord.setCustomerID(CustomerID);
                        operationRecord.setOrdernumber(Ordernumber);
                        operationRecord.setOptionname(Optionname);
                        operationRecord.setOpid(Opid);//操作人ID
                        operationRecord.setClientname(Clientname);
                        operationRecord.setShopid(Shopid);
                        operationRecord.setNumber(number);
                        operationRecord.setDate(Date);
                        operationRecord.setTime(Time);
                        operationRecord.setMode(Prescription);
                        operationRecord.setPower(power + "");
                        operationRecord.setRecord(new Gson().toJson(recordPoints));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                        operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                        RecordUploader.uploadNewRecord(getContext(), operationRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }

                    // After the start handling, the record command is queued to the device.
                    sendCommand(BleCommands.recordCommand);
                } else if (dataContent.equals("00")) {
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    markTimerStopped();
                    setButtonsClickable(true, true, true, true, true);
                    tempControl.setTemperature(selectedTemp, true);
                    // Exceptions from the series updates are logged and do not end the frame
                    // handling.
                    try {
                        if (powerPoints != null && powerPoints.size() > 0) {
                            int lastIndex = powerPoints.size() - 1;
                            if (power == powerPoints.get(lastIndex).getY()) { /* 功率相同 */
                                if (powerPoints.size() > 1 && power == powerPoints.get(lastIndex - 1).getY()) { /* 功率相同的第二个时间不记录 */
                                    powerPoints.remove(powerPoints.get(lastIndex));
                                }
                                Points points = new Points(elapsedTime, power);
                                powerPoints.add(points);
                            }
                        }
                        if (recordPoints != null && recordPoints.size() > 0) {
                            if (mode == recordPoints.get(recordPoints.size() - 1).getY()) { /* 模式相同 */
                                if (recordPoints.size() > 1 && mode == recordPoints.get(recordPoints.size() - 2).getY()) { /* 模式相同的第二个时间不记录 */
                                    recordPoints.remove(recordPoints.size() - 1);
                                }
                                Points points = new Points(elapsedTime, mode);
                                recordPoints.add(points);
                            }
                        }
                        if (temperaturePoints != null && temperaturePoints.size() > 0) {
                            if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                                if (temperaturePoints.size() > 1 && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) { /* 相同的第二个时间不记录 */
                                    temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
                                }
                                Points points = new Points(elapsedTime, temperature);
                                temperaturePoints.add(points);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dataAddress.equals("1D")) {
                // An empty level content is ignored.
                if (dataContent == null || dataContent.equals("")) {

                } else {
                    // The level arrives as hex and is echoed back through buildLevelReply. Levels
                    // 0 to 10 have icons; any other value leaves the icon unchanged.
                    int percent = Integer.parseInt(dataContent, 16);
                    sendCommand(CommandUtil.buildLevelReply(percent));
                    if (percent == 10) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_10);
                    } else if (percent == 9) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_9);
                    } else if (percent == 8) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_8);
                    } else if (percent == 7) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_7);
                    } else if (percent == 6) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_6);
                    } else if (percent == 5) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_5);
                    } else if (percent == 4) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_4);
                    } else if (percent == 3) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_3);
                    } else if (percent == 2) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_2);
                    } else if (percent == 1) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_1);
                    } else if (percent == 0) {
                        levelIconView.setBackgroundResource(R.drawable.djm_xdy_0);
                    }
                }
            } else if (dataAddress.equals("16")) {
                // With content 00, marks the left handle selected. If needReset is set, it loads a
                // fresh course length for modes 1 to 4, and it starts the countdown only while
                // running.
                if (dataContent.equals("00")) {
                    // Cleared after loading, so a later 16 frame keeps the cureTime left over from
                    // a paused course. It is set again only by a course end, an order end or a
                    // mode change.
                    if (needReset) {
                        if (mode == 1) {
                            cureTime = mode1Time;
                        } else if (mode == 2) {
                            cureTime = mode2Time;
                        } else if (mode == 3) {
                            cureTime = mode3Time;
                        } else if (mode == 4) {
                            cureTime = mode4Time;
                        }
                        needReset = false;
                    }
                    if (running) {
                        markTimerRunning();
                    }
                    // Shows the course time; a fresh mode 1 course, for example, shows 30 plus the
                    // min string.
                    if (mode != 5) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.project_operation_tip) + " " + formatMinutes(cureTime));
                    }
                    setHandleState(true, false);
                }
            } else if (dataAddress.equals("17")) {
                // With content 00, stops the session and clears both handles.
                if (dataContent.equals("00")) {
                    running = false;
                    tempControl.setTemperature(selectedTemp, true);
                    markTimerStopped();
                    setHandleState(false, false);
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    setButtonsClickable(true, true, true, true, true);
                }
            } else if (dataAddress.equals("19")) {
                // A fault id arrives in hex. It is acknowledged, shown as E0 followed by the raw
                // content, and a stop is queued.
                int id = Integer.parseInt(dataContent, 16);
                sendCommand(CommandUtil.buildErrorReply(id));
                ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
                sendStopCommand();
            } else if (dataAddress.equals("02")) {
                if (dataContent.equals("00")) {
                    if (running) {
                        sendStopCommand();
                    }
                }
            } else if (dataAddress.equals("80")) {
                // Order time sent by the device, in seconds, read as decimal. At zero or below,
                // the beep task is reset and ticking stops.
                remainingTime = Integer.parseInt(dataContent);
                runTimeText.setText(CommandUtil.formatTime(remainingTime));
                if (remainingTime <= 0) {
                    cancelBeepTask();
                    markTimerStopped();
                }
                Log.i("test", Integer.parseInt(dataContent) + "" + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(remainingTime));
            } else if (dataAddress.equals("18")) {
                try {
                    // Stores the version text and replies; the about screen is told if it is open.
                    PrefsHelper.putString("software_version", dataContent);
                    sendCommand(CommandUtil.buildCommand(0));
                    if (DjmAboutActivity.instance != null)
                        DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458754);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataAddress.equals("34")) {
                // Ends the status retry of message 2 and sends an acknowledgement.
                prepared = true;
                sendCommand(BleCommands.ackCommand);
            } else if (dataAddress.equals("2B")) {
                // Above 43 the reading turns red with a warning icon and a stop is queued;
                // otherwise it uses the normal colour and icon.
                temperature = Float.parseFloat(dataContent);
                if (temperature > 43) {
                    tempText.setTextColor(Color.RED);
                    tempIconView.setBackgroundResource(R.drawable.temp_warning);
                    sendStopCommand();
                } else {
                    tempText.setTextColor(getResources().getColor(R.color.C_2CB5A4));
                    tempIconView.setBackgroundResource(R.drawable.temp);
                }
                tempText.setText(dataContent + "℃");
                // While running, each reading is logged as a temperature step with the same run
                // and step rule as power.
                if (running) {
                    if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                        if (temperaturePoints.size() > 1 && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) { /* 相同的第二个时间不记录 */
                            temperaturePoints.remove(temperaturePoints.get(temperaturePoints.size() - 1));
                        }
                        Points points = new Points(elapsedTime, temperature);
                        temperaturePoints.add(points);
                    } else {
                        if (temperaturePoints.size() > 1 && temperaturePoints.get(temperaturePoints.size() - 1).getY() == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                            temperaturePoints.remove(temperaturePoints.size() - 1);
                        }
                        Points stepPoint = new Points(elapsedTime, temperaturePoints.get(temperaturePoints.size() - 1).getY());
                        Points newPoint = new Points(elapsedTime, temperature);
                        temperaturePoints.add(stepPoint);
                        temperaturePoints.add(newPoint);
                    }
                }
            }
        }
    }

    /**
     * Reconnect request from the timeout dialog: scanning starts again.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Passes verification to the base class check.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Request 16 with result 17 reloads the stored order time as an existing order rather than a
     * new one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Mode views pick a mode; the switch starts, stops or calls initLibrary; back exits or asks
     * for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*临床模式选择*/
            case R.id.iv_xdy_fragment_function_mode1:
                // Modes 1 and 2 turn the temperature control's limit on, and modes 3 and 4 turn it
                // off. This happens even when the same mode is clicked again.
                TempControlView.limitEnabled = true;
                mode = 1;
                // Only a change of mode resets the control, marks the course for reloading and
                // clears the handles, so a repeated click keeps the current course.
                if (lastMode != 1) {
                    tempControl.reset();
                    lastMode = mode;
                    needReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(true, false, false, false, false);
                    lastModeIndex = 1;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode2:
                mode = 2;
                TempControlView.limitEnabled = true;
                if (lastMode != 2) {
                    tempControl.reset();
                    lastMode = mode;
                    needReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(false, true, false, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode3:
                mode = 3;
                TempControlView.limitEnabled = false;
                if (lastMode != 3) {
                    tempControl.reset();
                    lastMode = mode;
                    needReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(false, false, true, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                mode = 4;
                TempControlView.limitEnabled = false;
                if (lastMode != 4) {
                    tempControl.reset();
                    lastMode = mode;
                    needReset = true;
                    setHandleState(false, false);
                    setModeBackgrounds(false, false, false, true, false);
                }
                break;
            /* 电源开关 */
            case R.id.ib_xdy_fragment_function_switch:
                // When not connected, the timeout dialog is shown instead.
                if (bleClient.isConnected()) {
                    if (!running) {
                        // With order time and a mode, the start command is sent; mode 5 also needs
                        // handlerState 1. Without a mode, a prompt is shown. With no order time
                        // left, initLibrary is called.
                        if (remainingTime > 0 && mode > 0) {
                            if (mode == 5) {
                                if (handlerState == 1) {
                                    sendStartCommand();
                                    Log.i("test", "handler-------------" + handlerState);
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                }
                            } else {
                                sendStartCommand();
                            }
                        } else if (remainingTime > 0 && mode <= 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.unselected_prescription));
                        } else {
                            if (mode == 5) {
                                if (handlerState == 1) {
                                    initLibrary(getActivity());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                }
                            } else {
                                initLibrary(getActivity());
                            }
                        }
                    } else {
                        // While running, the switch sends stop and resets the beep task; the UI is
                        // reset by the address 02 stop reply.
                        sendStopCommand();
                        cancelBeepTask();
                    }
                } else {
                    LogUtil.info("蓝牙未连接");
                    if (getActivity() != null)
                        TimeoutDialog.showTimeoutDialog(getActivity());
                }
                break;
            case R.id.ib_xdy_fragment_function_back:
            case R.id.tv_xdy_fragment_function_back:
                // Leaving with order time left asks for confirmation first.
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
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

    /**
     * One-second tick source. After each sleep it posts message 1 while timerRunning is set, so
     * ticks can pause without ending the thread.
     */
    class StatusThread extends Thread {
        @Override
        public void run() {
            while (alive) {
                SystemClock.sleep(1000);
                // alive is checked again after the sleep, so no tick is posted once teardown has
                // cleared it.
                if (alive) {
                    if (timerRunning) {
                        LogUtil.infoDetail("test", "订单开始跑");
                        handler.sendEmptyMessage(1);
                    } else {
                        LogUtil.infoDetail("test", "订单暂停了");
                    }
                }
            }
        }
    }

    /* 倒计时 */
    class CountdownTask extends TimerTask {
        /**
         * Same tick as StatusThread: while running it waits one second, then posts message 1.
         */
        @Override
        public void run() {
            if (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Plays the application's shared working sound while running.
     */
    class BeepTask extends TimerTask {
        @Override
        public void run() {
            if (running) {
                try {
                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1.0f, 1.0f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the beep task, stops ticking and lets StatusThread leave its loop at its next check.
     */
    @Override
    public void onDestroy() {
        cancelBeepTask();
        markTimerStopped();
        alive = false;
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Queued in this order; the client is closed behind them.
        sendCommand(BleCommands.stopCommand);
        sendCommand(BleCommands.powerOffCommand);
        sendCommand(BleCommands.releaseCommand);
        BleClient.closeOn(commandExecutor, bleClient);
        // Shutdown lets the tasks already queued finish, but later execute calls fail, and
        // sendCommand catches those failures.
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
        // Final teardown happens only when the activity is finishing. Release is queued before
        // the commands of onDetach, which closes the client behind them, and alive stops the tick
        // thread.
        if (getActivity().isFinishing()) {
            sendCommand(BleCommands.releaseCommand);
            alive = false;
            timeIconView.clearAnimation();

            // When leaving for good, each series is closed at the final elapsed time with the step
            // rule, as when order time runs out.
            if (powerPoints.size() > 0) {
                if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                    if (powerPoints.size() > 1 && power == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                    }
                    Points points = new Points(elapsedTime, power);
                    powerPoints.add(points);
                } else {
                    if (powerPoints.size() > 1 && powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                        powerPoints.remove(powerPoints.size() - 1);
                    }
                    Points stepPoint = new Points(elapsedTime, powerPoints.get(powerPoints.size() - 1).getY());
                    Points newPoint = new Points(elapsedTime, power);
                    powerPoints.add(stepPoint);
                    powerPoints.add(newPoint);
                }

                if (mode == recordPoints.get(recordPoints.size() - 1).getY()) {
                    if (recordPoints.size() > 1 && mode == recordPoints.get(recordPoints.size() - 2).getY()) {
                        recordPoints.remove(recordPoints.size() - 1);
                    }
                    Points record = new Points(elapsedTime, mode);
                    recordPoints.add(record);
                } else {
                    if (recordPoints.size() > 1 && recordPoints.get(recordPoints.size() - 1).getY() == recordPoints.get(recordPoints.size() - 2).getY()) {
                        recordPoints.remove(recordPoints.size() - 1);
                    }
                    Points stepPoint = new Points(elapsedTime, recordPoints.get(recordPoints.size() - 1).getY());
                    Points newPoint = new Points(elapsedTime, mode);
                    recordPoints.add(stepPoint);
                    recordPoints.add(newPoint);
                }

                if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                    if (temperaturePoints.size() > 1 && temperature == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                        temperaturePoints.remove(temperaturePoints.size() - 1);
                    }
                    Points temperatureRecord = new Points(elapsedTime, temperature);

                    temperaturePoints.add(temperatureRecord);
                } else {
                    if (temperaturePoints.size() > 1 && temperaturePoints.get(temperaturePoints.size() - 1).getY() == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                        temperaturePoints.remove(temperaturePoints.size() - 1);
                    }
                    Points stepPoint = new Points(elapsedTime, temperaturePoints.get(temperaturePoints.size() - 1).getY());
                    Points newPoint = new Points(elapsedTime, temperature);
                    temperaturePoints.add(stepPoint);
                    temperaturePoints.add(newPoint);
                }

                operationRecord.setTime(String.valueOf(elapsedTime));
                operationRecord.setPower(String.valueOf(power));
                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                operationRecord.setRecord(new Gson().toJson(recordPoints));
                operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));

                // The final record goes to syncRecord.
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
    }
}
