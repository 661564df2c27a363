/*
 * Runs one treatment session with a Bluetooth LE device. It connects, queues commands, cuts the
 * device's replies into frames and counts down the order time while recording power, mode and
 * temperature curves. The start button only sends a start command. A "02"/"01" reply marks therapy
 * running and sends a command built from targetTemp plus the timer command, and a later "16" frame
 * sets orderRunning so TimerThread posts a tick to uiHandler each second. Ticks lower cureSeconds
 * and remainingSeconds and save the record every 20 seconds. Stop or off replies, error frames,
 * overheating, disconnection and used-up order time each end the run.
 */
package com.dj.djmshare.ui.k21.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Guideline;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.k21.activity.K21MainActivity;
import com.dj.djmshare.ui.k21.widget.K21ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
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
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
import app.util.ToastUtils;

/**
 * Receives parsed frames from DataFrame.parse, renew results from RenewManager, the timeout
 * dialog's reconnect callback and the activity's remaining-time and version callbacks. initData
 * also publishes it through the static instance field.
 */
public class K21FunctionFragment extends BaseDjmFragment
        implements View.OnClickListener, BleDataListener, RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener,
        K21MainActivity.RemainingTimeListener, K21MainActivity.SendVersionListener {
    private ImageButton backButton, switchButton;
    private Button mode1Button, mode2Button, mode3Button, mode4Button, customButton;
    private ImageView handleLeftImage, handleRightImage, zkImage, timeIcon, tempIcon;
    K21ControlView tempControl;
    private TextView runTimeText, backText, tempText;
    private Guideline guideline;
    /**
     * Order seconds left. It is loaded from the "remaining_time" preference in onVerified(int),
     * replaced by "80" frames and onRemainingTime, and counted down by each tick. Both the switch
     * and the back controls test whether it is above zero.
     */
    private long remainingSeconds = 0;
    /**
     * Run lengths in seconds that a "16" frame loads into cureSeconds for modes 1 to 4. 1800 is 30
     * minutes and 2100 is 35 minutes.
     */
    private int mode1Duration = 1800;
    private int mode2Duration = 1800;
    private int mode3Duration = 2100;
    private int mode4Duration = 2100;
    /**
     * Seconds left in the current run, kept apart from the order time. When it reaches zero the
     * tick stops the device even if order time remains. Mode 5 takes the whole order time in
     * onVerified(int).
     */
    private int cureSeconds = 30;
    /**
     * One third of the order time at verification, used as the band width of the five-step time
     * icon.
     */
    private long timeStep = 0;
    /**
     * Step curves saved as JSON in the record, with x as elapsedSeconds and y as the value. A flat
     * run keeps only its first and latest point. A change adds a point with the old value and one
     * with the new value at the same second.
     */
    private List<Points> powerPoints;
    private List<Points> modePoints;
    private List<Points> tempPoints;
    BleClient bleClient;
    /**
     * True from the "02"/"01" start reply until a stop path clears it. While it is true, level
     * changes and "2B" readings are added to the curves.
     */
    private boolean therapyRunning;
    /**
     * 0 means no mode is chosen, and the switch then refuses to start. 1 to 4 come from the mode
     * buttons.
     */
    private int selectedMode = 0;
    /**
     * Starts at 5, so the first click of any mode button counts as a change. It is the value
     * written to the record's mode field.
     */
    private int lastMode = 5;
    /**
     * While true, the next "16" frame reloads cureSeconds from the selected mode's length. A mode
     * change sets it again, and so does the end of a run's countdown. After a plain stop it stays
     * false, so a restart in the same mode resumes the remaining cureSeconds.
     */
    private boolean modeChanged = true;
    private int lastModeIndex = 0;
    /**
     * Mirrors targetTemp from the control view and is the y value of powerPoints.
     */
    private int power = 1;
    private int targetTemp;
    /**
     * Last reading from a "2B" frame, 25 until one arrives. A reading above 42 stops the run.
     */
    private float temperature = 25;
    /**
     * Static so other classes can reach the record and this fragment. initListeners and
     * onVerified(int) replace the record, and initData sets instance.
     */
    public static DjmOperationRecord operationRecord;
    public static K21FunctionFragment instance;
    private int elapsedSeconds = 0;
    /**
     * Set by a "34" frame. Once true, message 2 no longer sends its status query.
     */
    boolean remoteStarted = false;
    /**
     * Hex text, without spaces, kept from the end of the previous packet for frame reassembly in
     * onResponse.
     */
    String pendingData = "";
    int counter = 0;
    /**
     * Must equal 1 before mode 5 may start or reach initLibrary.
     */
    private int projectChosen = 0;

    /**
     * Bound to the main looper, so ticks from TimerThread and the delayed queries run on the UI
     * thread and may touch views and the point lists. what 1 is one second of running order time;
     * what 2 is the delayed status query after connecting.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil.infoDetail("test",
                            "order_time-------" + remainingSeconds + "------cure_time---" + cureSeconds);
                    // While order time remains, the counters move only if cureSeconds is still
                    // positive. Once order time is zero, the session is closed in the else branch.
                    if (remainingSeconds > 0) {
                        if (cureSeconds > 0) {
                            // Tested before the increment, so the working sound plays on the first
                            // tick and then on every third one (elapsed 0, 3, 6 and so on).
                            if (elapsedSeconds % 3 == 0) {
                                try {
                                    // A sound failure is only logged and does not stop the
                                    // countdown.
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            cureSeconds--;
                            remainingSeconds--;
                            // Run finished. If the order time is also used up, a sync follows the
                            // stop; otherwise only the stop is sent. Buttons are unlocked,
                            // orderRunning is cleared so ticks stop, and modeChanged makes the
                            // next "16" frame load a full run length.
                            if (cureSeconds == 0) {
                                if (remainingSeconds == 0) {
                                    sendBytesAsync(BleCommands.stopCommand);
                                    sendBytesAsync(BleCommands.syncCommand);
                                } else {
                                    sendBytesAsync(BleCommands.stopCommand);
                                }
                                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                therapyRunning = false;
                                tempControl.setTemperature(targetTemp, true);
                                disableOrderRunning();
                                setButtonsClickable(true, true, true, true, true);
                                modeChanged = true;
                            }
                            // Every 20 ticks the flat tail of each curve moves to the current
                            // second. A changed value is not added here, because onTempChanged and
                            // the "2B" branch add changes as they happen. The record is then saved
                            // locally.
                            if (elapsedSeconds % 20 == 0) {
                                // Only powerPoints is tested. The start reply gives all three
                                // lists a point, so the mode and temperature lists are filled
                                // whenever this one is.
                                if (powerPoints != null && powerPoints.size() > 0) {
                                    // Example: points (0,3),(20,3) and power still 3 at second 40.
                                    // The (20,3) point is dropped and (40,3) added, leaving
                                    // (0,3),(40,3).
                                    if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                                        if (powerPoints.size() > 1) {
                                            if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                                powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                            }
                                        }
                                        Points powerPoint = new Points(elapsedSeconds, power);
                                        powerPoints.add(powerPoint);
                                    }
                                    if (selectedMode == modePoints.get(modePoints.size() - 1).getY()) {
                                        if (modePoints.size() > 1) {
                                            if (selectedMode == modePoints.get(modePoints.size() - 2).getY()) {
                                                modePoints.remove(modePoints.size() - 1);
                                            }
                                        }
                                        Points modePoint = new Points(elapsedSeconds, selectedMode);
                                        modePoints.add(modePoint);
                                    }
                                    if (temperature == tempPoints.get(tempPoints.size() - 1).getY()) {
                                        if (tempPoints.size() > 1) {
                                            if (temperature == tempPoints.get(tempPoints.size() - 2).getY()) {
                                                tempPoints.remove(tempPoints.get(tempPoints.size() - 1));
                                            }
                                        }
                                        Points tempPoint = new Points(elapsedSeconds, temperature);
                                        tempPoints.add(tempPoint);
                                    }
                                }
                                // updateLocalRecord saves the record here. syncRecord is used
                                // instead when order time runs out and in onStop.
                                operationRecord.setPower(String.valueOf(power));
                                operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                                operationRecord.setTime(String.valueOf(elapsedSeconds));
                                operationRecord.setMode(String.valueOf(lastMode));
                                operationRecord.setRecord(new Gson().toJson(modePoints));
                                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                                operationRecord.setTemperatureRecord(new Gson().toJson(tempPoints));
                                RecordUploader.updateLocalRecord(getContext(), operationRecord);
                            }
                            runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
                        }
                        // Five icon bands by thirds of the order time. With 2100 seconds, timeStep
                        // is 700: 2100 shows t_2 because it is not above 2100, 1400 shows t_3, 700
                        // shows t_4 and 0 shows t_5. t_1 appears only when the count exceeds three
                        // steps, for example 2101 with a step of 700.
                        if (remainingSeconds > timeStep * 3) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_1);
                        } else if (remainingSeconds > timeStep * 2) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_2);
                        } else if (remainingSeconds > timeStep * 1) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_3);
                        } else if (remainingSeconds > 0) {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_4);
                        } else {
                            timeIcon.setBackgroundResource(R.drawable.djm_xdy_t_5);
                        }
                    } else {
                        // Order time ran out while ticking. The device is stopped and synced, each
                        // curve is closed at the current second, and the full record is synced
                        // rather than only saved locally.
                        sendBytesAsync(BleCommands.stopCommand);
                        sendBytesAsync(BleCommands.syncCommand);
                        // No list is checked for emptiness here. Ticks only come after the start
                        // reply has filled all three.
                        if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                            if (powerPoints.size() > 1) {
                                if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                }
                            }
                            Points powerPoint = new Points(elapsedSeconds, power);
                            powerPoints.add(powerPoint);
                        } else {
                            if (powerPoints.size() > 1) {
                                if (powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(powerPoints.size() - 1);
                                }
                            }
                            Points powerPoint1 = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                            Points powerPoint2 = new Points(elapsedSeconds, power);
                            powerPoints.add(powerPoint1);
                            powerPoints.add(powerPoint2);
                        }
                        if (selectedMode == modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1) {
                                if (selectedMode == modePoints.get(modePoints.size() - 2).getY()) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                            }
                            Points modePoint = new Points(elapsedSeconds, selectedMode);
                            modePoints.add(modePoint);
                        } else {
                            if (modePoints.size() > 1) {
                                if (modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                            }
                            Points modePoint1 = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                            Points modePoint2 = new Points(elapsedSeconds, selectedMode);
                            modePoints.add(modePoint1);
                            modePoints.add(modePoint2);
                        }
                        if (temperature == tempPoints.get(tempPoints.size() - 1).getY()) {
                            if (tempPoints.size() > 1) {
                                if (temperature == tempPoints.get(tempPoints.size() - 2).getY()) {
                                    tempPoints.remove(tempPoints.size() - 1);
                                }
                            }
                            Points tempPoint = new Points(elapsedSeconds, temperature);
                            tempPoints.add(tempPoint);
                        } else {
                            if (tempPoints.size() > 1) {
                                if (tempPoints.get(tempPoints.size() - 1).getY() == tempPoints.get(tempPoints.size() - 2).getY()) {
                                    tempPoints.remove(tempPoints.size() - 1);
                                }
                            }
                            Points tempPoint1 = new Points(elapsedSeconds, tempPoints.get(tempPoints.size() - 1).getY());
                            Points tempPoint2 = new Points(elapsedSeconds, temperature);
                            tempPoints.add(tempPoint1);
                            tempPoints.add(tempPoint2);
                        }
                        operationRecord.setTime(String.valueOf(elapsedSeconds));
                        operationRecord.setPower(String.valueOf(power));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setRecord(new Gson().toJson(modePoints));
                        operationRecord.setTemperatureRecord(new Gson().toJson(tempPoints));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        // Clearing orderRunning below ends the ticks for this order.
                        therapyRunning = false;
                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                        disableOrderRunning();
                    }
                    break;
                // Posted 2000 ms after connecting. It sends a second status query unless a "34"
                // frame has already arrived.
                case 2:
                    if (!remoteStarted) {
                        sendBytesAsync(BleCommands.queryStatus);
                    }

                default:
                    break;
            }
        }
    };
    /**
     * Set when the client reports a scan timeout.
     */
    boolean scanTimedOut = false;

    /**
     * Only queues the start command. The run state changes when the device answers on address "02"
     * with "01".
     */
    private void sendStartCommand() {
        sendBytesAsync(BleCommands.startCommand);
    }

    /**
     * A "16" frame lights the right handle. A "17"/"00" frame or a mode change clears both.
     */
    private void setHandleImages(boolean leftSelected, boolean rightSelected) {
        if (leftSelected) {
            handleLeftImage.setBackgroundResource(R.drawable.djm_xdy_btn_handle1_sel);
        } else {
            handleLeftImage.setBackgroundResource(R.drawable.djm_xdy_btn_handle1_nor);
        }
        if (rightSelected) {
            handleRightImage.setBackgroundResource(R.drawable.djm_xdy_btn_handle2_sel);
        } else {
            handleRightImage.setBackgroundResource(R.drawable.djm_xdy_btn_handle2_nor);
        }
    }

    /**
     * The start reply locks all five so mode clicks are not taken during a run. Each stop path and
     * a disconnect unlock them.
     */
    private void setButtonsClickable(boolean mode1Clickable, boolean mode2Clickable, boolean mode3Clickable,
                                     boolean mode4Clickable, boolean customClickable) {

        if (mode1Clickable) {
            mode1Button.setClickable(true);
        } else {
            mode1Button.setClickable(false);
        }
        if (mode2Clickable) {
            mode2Button.setClickable(true);
        } else {
            mode2Button.setClickable(false);
        }
        if (mode3Clickable) {
            mode3Button.setClickable(true);
        } else {
            mode3Button.setClickable(false);
        }
        if (mode4Clickable) {
            mode4Button.setClickable(true);
        } else {
            mode4Button.setClickable(false);
        }
        if (customClickable) {
            customButton.setClickable(true);
        } else {
            customButton.setClickable(false);
        }
    }

    /**
     * initListeners starts with only the custom button highlighted, and each mode click highlights
     * only its own button.
     */
    private void setModeButtonImages(boolean mode1Selected, boolean mode2Selected,
                                     boolean mode3Selected, boolean mode4Selected, boolean customSelected) {
        if (mode1Selected) {
            mode1Button.setBackgroundResource(R.drawable.btn_mode_one_sel);
        } else {
            mode1Button.setBackgroundResource(R.drawable.btn_mode_one_nor);
        }
        if (mode2Selected) {
            mode2Button.setBackgroundResource(R.drawable.btn_mode_two_sel);
        } else {
            mode2Button.setBackgroundResource(R.drawable.btn_mode_two_nor);
        }
        if (mode3Selected) {
            mode3Button.setBackgroundResource(R.drawable.btn_mode_three_sel);
        } else {
            mode3Button.setBackgroundResource(R.drawable.btn_mode_three_nor);
        }
        if (mode4Selected) {
            mode4Button.setBackgroundResource(R.drawable.btn_mode_four_sel);
        } else {
            mode4Button.setBackgroundResource(R.drawable.btn_mode_four_nor);
        }
        if (customSelected) {
            customButton.setBackgroundResource(R.drawable.djm_xdy_btn_customize_pre);
        } else {
            customButton.setBackgroundResource(R.drawable.djm_xdy_btn_customize_nor);
        }
    }

    /**
     * orderRunning gates TimerThread, which sends a tick to uiHandler only while it is true. Only
     * a "16" frame during a run sets it.
     */
    private void enableOrderRunning() {
        orderRunning = true;
    }

    /**
     * Called by each stop path, on disconnect, on destroy, and when order time reaches zero, so
     * the countdown halts at the next check.
     */
    private void disableOrderRunning() {
        orderRunning = false;
    }

    /**
     * Builds the length shown in the start toast from string resources. 2100 gives 35 and the
     * minutes text. 90 gives 1, the minutes text, 30 and the seconds text. The local
     * remainingSeconds hides the field of the same name.
     */
    private String formatDuration(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        if (remainingSeconds == 0) {
            return minutes + getResources().getString(R.string.min);
        } else {
            return minutes + getResources().getString(R.string.min)
                    + remainingSeconds + getResources().getString(R.string.second);
        }
    }

    /**
     * Synchronized, so only one write reaches the client at a time. The 80 ms sleep before each
     * write keeps consecutive commands apart. They go out in the order sendBytesAsync queued them.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] data) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        try {
            if (null != bleClient) {
                bleClient.writeData(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once. The write is queued, in call order, on one background thread, so callers
     * can use it from the main thread without blocking on the 80 ms delay.
     */
    public synchronized void sendBytesAsync(byte[] data) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBleData(data);
                    LogUtil.infoDetail("test", CommandUtil.toHexString(data));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until lazyLoad has created the client.
     */
    public void startBleScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Cleared when the activity is finishing and in onDestroy. It ends the TimerThread loop within
     * about a second.
     */
    boolean timerAlive = true;
    /**
     * One worker thread, so queued writes run strictly in call order. onDetach shuts it down after
     * the closing commands. The executor then rejects any later sendBytesAsync, and that call only
     * logs the exception.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * timerStartable makes sure only one TimerThread is ever started per fragment, even if
     * initListeners runs again.
     */
    public void startTimerThread() {
        if (timerStartable) {
            timerStartable = false;
            (new TimerThread()).start();
        }
    }

    private boolean timerStartable = true;

    /**
     * Creates fresh curves and a fresh record, so any earlier session data held by the fragment is
     * dropped. It registers the timeout dialog and activity callbacks and wires the temperature
     * control's changes into targetTemp and power.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        setModeButtonImages(false, false, false, false, true);

        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        tempPoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);
        runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
        tempControl.setRange(0, 80, 0);
        tempControl.setOnTempChangeListener(new K21ControlView.TempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                // The control's value serves as both the target and the power level. During a run
                // the change is added to powerPoints at the current second, so the curve shows
                // when the level moved.
                targetTemp = temp;
                if (therapyRunning) {
                    power = targetTemp;
                    // If the control reports the same value as the last point, only the flat tail
                    // moves to the current second.
                    if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1) {
                            if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                            }
                        }
                        Points powerPoint = new Points(elapsedSeconds, power);
                        powerPoints.add(powerPoint);
                    } else {
                        if (powerPoints.size() > 1) {
                            if (powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(powerPoints.size() - 1);
                            }
                        }
                        Points powerPoint1 = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                        Points powerPoint2 = new Points(elapsedSeconds, power);
                        powerPoints.add(powerPoint1);
                        powerPoints.add(powerPoint2);
                    }
                } else {
                    power = targetTemp;
                }
            }
        });
        K21MainActivity.setRemainingTimeListener(this);
        K21MainActivity.setOnSendVersionListener(this);
        // The timer starts idle and posts nothing until orderRunning is set.
        startTimerThread();
    }

    /**
     * The stop command is queued before any view is touched, so it goes out even if a view update
     * throws. This path leaves the handle images and modeChanged as they are, so the next "16"
     * frame in the same mode resumes the current cureSeconds.
     */
    public void stopTherapy() {
        sendBytesAsync(BleCommands.stopCommand);
        therapyRunning = false;
        try {
            switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
            switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
            disableOrderRunning();
            setButtonsClickable(true, true, true, true, true);
            tempControl.setTemperature(targetTemp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes button, back and handle clicks to onClick. Only the four mode buttons, the switch and
     * the two back controls have a case there.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        mode1Button.setOnClickListener(this);
        mode2Button.setOnClickListener(this);
        mode3Button.setOnClickListener(this);
        mode4Button.setOnClickListener(this);
        customButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        handleLeftImage.setOnClickListener(this);
        handleRightImage.setOnClickListener(this);
    }

    /**
     * Looks up the views that the other init methods, handlers and callbacks use, and publishes
     * this fragment through instance. limitEnabled starts false until mode 1 or 2 is picked.
     */
    @Override
    public void initData() {
        super.initData();
        guideline = rootView.findViewById(R.id.guideline);

        instance = K21FunctionFragment.this;
        tempControl = rootView.findViewById(R.id.tempControl);
        mode1Button = rootView.findViewById(R.id.iv_xdy_fragment_function_mode1);
        mode2Button = rootView.findViewById(R.id.iv_xdy_fragment_function_mode2);
        mode3Button = rootView.findViewById(R.id.iv_xdy_fragment_function_mode3);
        mode4Button = rootView.findViewById(R.id.iv_xdy_fragment_function_mode4);
        customButton = rootView.findViewById(R.id.iv_xdy_fragment_function_customer);
        handleLeftImage = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        handleRightImage = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);

        switchButton = rootView.findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = rootView.findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = rootView.findViewById(R.id.iv_xdy_fragment_function_time_icon);
        zkImage = rootView.findViewById(R.id.iv_xdy_fragment_function_zk);

        backButton = rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        tempText = rootView.findViewById(R.id.tv_temp);
        tempIcon = rootView.findViewById(R.id.iv_temp_icon);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        K21ControlView.limitEnabled = false;
    }


    /**
     * True while the order clock runs. TimerThread reads it on its own thread, and the main thread
     * writes it.
     */
    boolean orderRunning = false;

    /**
     * Creates the client for the device named by the "device_code" preference, with "k21" as a
     * second name. It hands the client to the temperature control and starts scanning; the
     * listeners below drive the rest of the session.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("k21");
        bleClient.initUUID();
        tempControl.setBleClient(bleClient);
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                try {
                    ToastUtils.showToast(getActivity(),
                            getString(R.string.connect_success));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored with the colons removed and the letters in upper case.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "")
                        .toUpperCase());
                // Only screens whose static instance is set get the message.
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524289);
                }
                // The mode buttons and the switch are opened for use once linked.
                mode1Button.setClickable(true);
                mode2Button.setClickable(true);
                mode3Button.setClickable(true);
                mode4Button.setClickable(true);
                customButton.setClickable(true);
                switchButton.setClickable(true);
                // Queries are spread after connecting: status at 500 ms, temperature at 1500 ms,
                // message 2 at 2000 ms and location reporting at 3000 ms.
                uiHandler.postDelayed(() -> {
                    sendBytesAsync(BleCommands.queryStatus);
                }, 500);
                uiHandler.postDelayed(() -> {
                    sendBytesAsync(BleCommands.queryTemp);
                }, 1500);
                uiHandler.sendEmptyMessageDelayed(2, 2000);
                uiHandler.postDelayed(() -> LocationReporter.startLocation(getActivity()), 3000);
                TimeoutDialog.dismissTimeoutDialog();

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Preferences are cleared only while attached to an activity.
                if (getActivity() != null) {
                    PrefsHelper.putString("device_id", "");
                    PrefsHelper.putString("software_version", "");
                    PrefsHelper.putString("device_shop_name", "");
                }

                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment setFragment = DjmSetFragment.instance;
                if (setFragment != null) {
                    setFragment.handler.sendEmptyMessage(524290);
                }
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                // The run is reset as after a stop, with no stop command sent, and the level image
                // returns to djm_xdy_10.
                setButtonsClickable(true, true, true, true, true);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setClickable(true);
                therapyRunning = false;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                disableOrderRunning();
                setButtonsClickable(true, true, true, true, true);
                tempControl.setTemperature(targetTemp, true);
                zkImage.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            @Override
            public void onResponse(final byte[] data) {
                // Nothing happens once the fragment is detached from its activity.
                if (getActivity() == null) {
                    return;
                }
                // The work moves to the UI thread, so pendingData, the point lists and the views
                // are only used there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hex text with the spaces removed, ready for splitting on the 55AA
                        // header.
                        String resHex = HexUtils.bytesToHex(data).trim();
                        String temp_re = resHex.replace(" ", "");
                        // frames start with 55AA; the tail left from the previous packet is joined to the first piece
                        String[] split_len = PacketUtil.splitOnHeader(temp_re);
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + resHex);

                        if (split_len.length > 0) {
                            String newDataLeft = split_len[0];
                            // A non-empty first piece continues the frame kept in pendingData. The
                            // header is put back in front so the joined text splits like a whole
                            // packet.
                            if (!TextUtils.isEmpty(newDataLeft)) {
                                String newData2 = "55AA" + pendingData + split_len[0];
                                String[] newData2_arr = PacketUtil.splitOnHeader(newData2);
                                // With two pieces the second is the joined frame; with three, only
                                // the third is parsed.
                                if (newData2_arr.length == 2) {
                                    DataFrame.parse("55AA" + newData2_arr[1], K21FunctionFragment.this);
                                } else if (newData2_arr.length == 3) {
                                    DataFrame.parse("55AA" + newData2_arr[2], K21FunctionFragment.this);
                                }
                            }
                            // Each piece after the first followed a header in the packet, so the
                            // header is restored before parsing.
                            for (int i = 1; i < split_len.length; i++) {
                                DataFrame.parse("55AA" + split_len[i], K21FunctionFragment.this);
                            }
                            // The last piece is kept, even if it was complete. It is only joined
                            // to the next packet when that packet does not start with 55AA.
                            pendingData = split_len[split_len.length - 1];
                        }
                        // A packet that ends on a bare header holds nothing of that frame yet.
                        if (temp_re.endsWith("55AA")) {
                            pendingData = "";
                        }
                    }
                });
            }

            @Override
            public void onScanOvertime() {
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

    /**
     * Loads a new order. Code 0 first writes 2100 to "remaining_time"; any other code uses the
     * stored value. With 2100, timeStep is 700. Elapsed time, the three curves and the record
     * start over, and "record_isupload" becomes "false" so the next start reply uploads a new
     * record.
     */
    @Override
    protected void onVerified(int code) {
        super.onVerified(code);
        if (code == 0) {
            PrefsHelper.putString("remaining_time", "2100");
            remainingSeconds = Long.parseLong(PrefsHelper.getString2("remaining_time"));
            PrefsHelper.putString("record_isupload", "false");
        } else {
            remainingSeconds = Long.parseLong(PrefsHelper.getString2("remaining_time"));
        }
        elapsedSeconds = 0;
        timeStep = remainingSeconds / 3;
        runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
        PrefsHelper.putString("record_isupload", "false");
        // Mode 5 runs for the whole order, so its run length is the order time.
        if (selectedMode == 5) {
            cureSeconds = (int) remainingSeconds;
        }
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        tempPoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
    }

    /**
     * Reports the order seconds left to the activity.
     */
    @Override
    public long getPendingCount() {
        return remainingSeconds;
    }

    /**
     * A non-numeric value makes Long.parseLong throw. The field takes the passed value, but the
     * text shown is read from the "remaining_time" preference.
     */
    @Override
    public void onRemainingTime(String remainingTime) {
        remainingSeconds = Long.parseLong(remainingTime);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    @Override
    public void onSendVersion() {

    }


    /**
     * Dispatches on the frame's two-character hex address. "1D" and "19" content is parsed as hex,
     * "80" as a decimal integer and "2B" as a decimal number; the other addresses are compared as
     * text.
     */
    @Override
    public void onDataReceived(DataFrame frame) {
        if (frame == null) {
            return;
        }
        String dataAddress = frame.getAddress();
        String dataContent = frame.getContent();

        LogUtil.infoDetail("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);
        if (dataAddress.equals("02")) {
            // Start confirmed. The command built from targetTemp is sent, the mode buttons are
            // locked and each curve gets a point at the current second. A different mode is added
            // as a step from the previous mode.
            if (dataContent.equals("01")) {
                byte[] tempCmd = CommandUtil.buildCommand(targetTemp);
                sendBytesAsync(tempCmd);
                therapyRunning = true;
                switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                setButtonsClickable(false, false, false, false, false);
                // An unchanged power is not added again, so a resumed run keeps extending the
                // earlier curve.
                if (powerPoints.size() > 0) {
                    if (powerPoints.get(powerPoints.size() - 1).getY() != power) {
                        Points powerPoint = new Points(elapsedSeconds, power);
                        powerPoints.add(powerPoint);
                    }
                } else {
                    Points powerPoint = new Points(elapsedSeconds, power);
                    powerPoints.add(powerPoint);
                }
                if (modePoints.size() > 0) {
                    if (selectedMode != modePoints.get(modePoints.size() - 1).getY()) {
                        if (modePoints.size() > 1) {
                            if (modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                                modePoints.remove(modePoints.size() - 1);
                            }
                        }
                        Points modePoint1 = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                        Points modePoint2 = new Points(elapsedSeconds, selectedMode);
                        modePoints.add(modePoint1);
                        modePoints.add(modePoint2);
                    }
                } else {
                    Points modePoint = new Points(elapsedSeconds, selectedMode);
                    modePoints.add(modePoint);
                }
                if (tempPoints.size() > 0) {
                    if (tempPoints.get(tempPoints.size() - 1).getY() != temperature) {
                        Points points = new Points(elapsedSeconds, temperature);
                        tempPoints.add(points);
                    }
                } else {
                    Points points = new Points(elapsedSeconds, temperature);
                    tempPoints.add(points);
                }
                // The record is uploaded only once per order. The flag is reset to "false" in
                // onVerified(int). Missing operator name or id is sent as "0".
                if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                    String opName = PrefsHelper.getString2("djm_emp_name");
                    String uniqueNumber = PrefsHelper.getString2("djm_uniquenumber");
                    if (TextUtils.isEmpty(opName)) {
                        opName = "0";
                    }
                    if (TextUtils.isEmpty(uniqueNumber)) {
                        uniqueNumber = "0";
                    }
                    operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                    operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                    operationRecord.setOptionname(opName);
                    operationRecord.setOpid(uniqueNumber);
                    operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                    operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                    operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                    operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                    operationRecord.setTime(String.valueOf(elapsedSeconds));
                    operationRecord.setMode(String.valueOf(lastMode));
                    operationRecord.setPower(String.valueOf(power));
                    operationRecord.setRecord(new Gson().toJson(modePoints));
                    operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                    operationRecord.setTemperatureRecord(new Gson().toJson(tempPoints));
                    operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                    operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                    RecordUploader.uploadNewRecord(getContext(), operationRecord);
                    PrefsHelper.putString("record_isupload", "true");
                }
                // Modes 1 to 4 each send the same timer command; mode 5 sends none.
                if (selectedMode == 1) {
                    sendBytesAsync(BleCommands.timerCommand);
                } else if (selectedMode == 2) {
                    sendBytesAsync(BleCommands.timerCommand);
                } else if (selectedMode == 3) {
                    sendBytesAsync(BleCommands.timerCommand);
                } else if (selectedMode == 4) {
                    sendBytesAsync(BleCommands.timerCommand);
                }
            } else if (dataContent.equals("00")) {
                // Stop reply. Flat tails are moved to the current second, and the run state is
                // reset only if a run was active.
                try {
                    // Each list is null- and empty-checked separately, and an exception while
                    // closing them is logged so the reset below still runs.
                    if (powerPoints != null && powerPoints.size() > 0) {
                        if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                            if (powerPoints.size() > 1) {
                                if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                                }
                            }
                            Points powerPoint = new Points(elapsedSeconds, power);
                            powerPoints.add(powerPoint);
                        }
                    }
                    if (modePoints != null && modePoints.size() > 0) {
                        if (selectedMode == modePoints.get(modePoints.size() - 1).getY()) {
                            if (modePoints.size() > 1) {
                                if (selectedMode == modePoints.get(modePoints.size() - 2).getY()) {
                                    modePoints.remove(modePoints.size() - 1);
                                }
                            }
                            Points modePoint = new Points(elapsedSeconds, selectedMode);
                            modePoints.add(modePoint);
                        }
                    }
                    if (tempPoints != null && tempPoints.size() > 0) {
                        if (temperature == tempPoints.get(tempPoints.size() - 1).getY()) {
                            if (tempPoints.size() > 1) {
                                if (temperature == tempPoints.get(tempPoints.size() - 2).getY()) {
                                    tempPoints.remove(tempPoints.get(tempPoints.size() - 1));
                                }
                            }
                            Points tempPoint = new Points(elapsedSeconds, temperature);
                            tempPoints.add(tempPoint);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (therapyRunning) {
                    therapyRunning = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    disableOrderRunning();
                    setButtonsClickable(true, true, true, true, true);
                    tempControl.setTemperature(targetTemp, true);
                }
            }
        } else if (dataAddress.equals("1D")) {
            // Level report in hex, answered with a reply built from the same value. "0A" is 10 and
            // shows djm_xdy_10. A value outside 0 to 10 leaves the image unchanged, and empty
            // content sends no reply.
            if (dataContent != null && !dataContent.equals("")) {
                int powerValue = Integer.parseInt(dataContent, 16);
                byte[] powerCmd = CommandUtil.buildLevelReply(powerValue);
                sendBytesAsync(powerCmd);
                if (powerValue == 10) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_10);
                } else if (powerValue == 9) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_9);
                } else if (powerValue == 8) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_8);
                } else if (powerValue == 7) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_7);
                } else if (powerValue == 6) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_6);
                } else if (powerValue == 5) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_5);
                } else if (powerValue == 4) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_4);
                } else if (powerValue == 3) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_3);
                } else if (powerValue == 2) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_2);
                } else if (powerValue == 1) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_1);
                } else if (powerValue == 0) {
                    zkImage.setBackgroundResource(R.drawable.djm_xdy_0);
                }
            }
        } else if (dataAddress.equals("16")) {
            // Any content other than "00" means output is on. The run length is loaded if the mode
            // changed, the order clock starts if a run is active, and the right handle lights.
            // Example: mode 3 after a change loads 2100 and the toast shows 35 minutes.
            if (!dataContent.equals("00")) {
                if (modeChanged) {
                    if (selectedMode == 1) {
                        cureSeconds = mode1Duration;
                    } else if (selectedMode == 2) {
                        cureSeconds = mode2Duration;
                    } else if (selectedMode == 3) {
                        cureSeconds = mode3Duration;
                    } else if (selectedMode == 4) {
                        cureSeconds = mode4Duration;
                    }
                    modeChanged = false;
                }
                // The only place orderRunning is set, so the countdown waits for this frame after
                // the start reply.
                if (therapyRunning) {
                    enableOrderRunning();
                }
                if (selectedMode != 5) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.project_operation_tip)
                            + " " + formatDuration(cureSeconds));
                }
                setHandleImages(false, true);
            }
        } else if (dataAddress.equals("17")) {
            // Output off. The run ends without a stop command being sent, and modeChanged keeps
            // its value.
            if (dataContent.equals("00")) {
                therapyRunning = false;
                tempControl.setTemperature(targetTemp, true);
                disableOrderRunning();
                setHandleImages(false, false);
                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                setButtonsClickable(true, true, true, true, true);
            }
        } else if (dataAddress.equals("19")) {
            // Error report. It is acknowledged with a reply built from the hex code, shown with
            // "E0" in front ("05" shows E005), and the run is stopped.
            byte[] ackCmd = CommandUtil.buildErrorReply(Integer.parseInt(dataContent, 16));
            sendBytesAsync(ackCmd);
            ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
            stopTherapy();
        } else if (dataAddress.equals("02")) {
            if (dataContent.equals("00")) {
                if (therapyRunning) {
                    stopTherapy();
                }
            }
        } else if (dataAddress.equals("80")) {
            /**剩余时间*/
            remainingSeconds = Integer.parseInt(dataContent);
            // The content is read as decimal seconds and replaces the order time. Zero or less
            // halts the order clock.
            runTimeText.setText(CommandUtil.formatTime(remainingSeconds));
            if (remainingSeconds <= 0) {
                disableOrderRunning();
            }
            LogUtil.infoDetail("test", Integer.parseInt(dataContent) + "--------------------Integer.parseInt(dataContent)--------" + CommandUtil.formatTime(remainingSeconds));
        } else if (dataAddress.equals("18")) {

            // Version report. The version is stored in "software_version", a command built from 0
            // follows, and the about screen is told if its instance is set.
            try {
                PrefsHelper.putString("software_version", dataContent);
                byte[] tempCmd = CommandUtil.buildCommand(0);
                sendBytesAsync(tempCmd);
                DjmAboutActivity aboutActivity = DjmAboutActivity.instance;
                if (aboutActivity != null) {
                    aboutActivity.messageHandler.sendEmptyMessage(458754);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (dataAddress.equals("34")) {
            // The device reports that it has started. Message 2 skips its status query from now
            // on, and temperature is queried after 500 ms.
            remoteStarted = true;
            uiHandler.postDelayed(() -> sendBytesAsync(BleCommands.queryTemp), 500);
        } else if (dataAddress.equals("2B")) {
            // The 42 limit is checked on the parsed value, before the display offset is applied.
            temperature = (float) Double.parseDouble(dataContent);
            if (temperature > 42) {
                tempText.setTextColor(Color.RED);
                tempIcon.setBackgroundResource(R.drawable.temp_warning);
                stopTherapy();
            } else {
                tempText.setTextColor(getResources().getColor(R.color.C_2CB5A4));
                tempIcon.setBackgroundResource(R.drawable.temp);
            }
            // The shown value is the offset result rounded to one decimal. Zero or below shows
            // empty text.
            double temperatureValue = MathUtil.roundDecimal(MathUtil.applyOffset(temperature, 4), 1);
            String tempUnit = !(temperatureValue <= 0) ? temperatureValue + "℃" : "";
            tempText.setText(tempUnit);
            // During a run the reading extends the flat tail or adds a step, in the same way as
            // onTempChanged does for power.
            if (therapyRunning) {
                if (temperature == tempPoints.get(tempPoints.size() - 1).getY()) {
                    if (tempPoints.size() > 1) {
                        if (temperature == tempPoints.get(tempPoints.size() - 2).getY()) {
                            tempPoints.remove(tempPoints.get(tempPoints.size() - 1));
                        }
                    }
                    Points points = new Points(elapsedSeconds, temperature);
                    tempPoints.add(points);
                } else {
                    if (tempPoints.size() > 1) {
                        if (tempPoints.get(tempPoints.size() - 1).getY() == tempPoints.get(tempPoints.size() - 2).getY()) {
                            tempPoints.remove(tempPoints.size() - 1);
                        }
                    }
                    Points points1 = new Points(elapsedSeconds, tempPoints.get(tempPoints.size() - 1).getY());
                    Points points2 = new Points(elapsedSeconds, temperature);
                    tempPoints.add(points1);
                    tempPoints.add(points2);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 answered with result 17 loads the order from the stored remaining time
        // through the code 1 path of onVerified(int).
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xdy_fragment_function_mode1:
                // Modes 1 and 2 turn limitEnabled on; modes 3 and 4 turn it off. Picking the
                // current mode again changes only that flag.
                K21ControlView.limitEnabled = true;
                selectedMode = 1;
                // A real change resets the control, clears the handle icons and sets modeChanged,
                // so the next "16" frame loads this mode's run length.
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    modeChanged = true;
                    setHandleImages(false, false);
                    setModeButtonImages(true, false, false, false, false);
                    lastModeIndex = 1;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode2:
                selectedMode = 2;
                K21ControlView.limitEnabled = true;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    modeChanged = true;
                    setHandleImages(false, false);
                    setModeButtonImages(false, true, false, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode3:
                selectedMode = 3;
                K21ControlView.limitEnabled = false;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    modeChanged = true;
                    setHandleImages(false, false);
                    setModeButtonImages(false, false, true, false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                selectedMode = 4;
                K21ControlView.limitEnabled = false;
                if (lastMode != selectedMode) {
                    tempControl.reset();
                    lastMode = selectedMode;
                    modeChanged = true;
                    setHandleImages(false, false);
                    setModeButtonImages(false, false, false, true, false);
                }
                break;
            case R.id.ib_xdy_fragment_function_switch:
                // A running session is stopped. Otherwise a start needs a link, order time left
                // and a chosen mode. With no order time left, initLibrary is called instead of
                // starting.
                if (bleClient.isConnected()) {
                    if (therapyRunning) {
                        stopTherapy();
                    } else {
                        if (remainingSeconds > 0) {
                            if (selectedMode > 0) {
                                // Mode 5 also needs projectChosen to equal 1.
                                if (selectedMode == 5) {
                                    if (projectChosen == 1) {
                                        sendStartCommand();
                                        LogUtil.infoDetail("test", "handler-------------" + projectChosen);
                                    } else {
                                        ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                    }
                                } else {
                                    sendStartCommand();
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), getString(R.string.unselected_prescription));
                            }
                        } else {
                            if (selectedMode == 5) {
                                if (projectChosen == 1) {
                                    initLibrary(getActivity());
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                }
                            } else {
                                initLibrary(getActivity());
                            }
                        }
                    }
                } else {
                    // Not linked. During a scan only a toast is shown; otherwise the timeout
                    // dialog appears, and its listener calls onConnect2 to scan again.
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
                break;
            case R.id.ib_xdy_fragment_function_back:
                // With order time left, leaving needs confirmation in the exit dialog; otherwise
                // the activity closes directly.
                if (remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.tv_xdy_fragment_function_back:
                if (remainingSeconds > 0) {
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
    public void onDestroy() {
        // Stops both the tick and the TimerThread loop. The client is closed later in onDetach.
        disableOrderRunning();
        timerAlive = false;
        TimeoutDialog.dismissTimeoutDialog();
        super.onDestroy();
    }

    /**
     * Stop, sync and disconnect are queued after detaching, in this order, through the client held
     * by this fragment, which is closed behind them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        sendBytesAsync(BleCommands.stopCommand);
        sendBytesAsync(BleCommands.syncCommand);
        sendBytesAsync(BleCommands.disconnectCommand);
        BleClient.closeOn(commandExecutor, bleClient);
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

    /**
     * The final save happens only when the activity is finishing, not on an ordinary stop. It
     * disconnects, ends the timer loop and syncs the record with closing points at the current
     * second; onDetach closes the client.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity().isFinishing()) {
            sendBytesAsync(BleCommands.disconnectCommand);
            timerAlive = false;

            timeIcon.clearAnimation();
            // The curves are closed only when powerPoints has a point. The same start reply fills
            // the mode and temperature lists, so they are indexed without their own check.
            if (powerPoints.size() > 0) {
                if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                    if (powerPoints.size() > 1) {
                        if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.get(powerPoints.size() - 1));
                        }
                    }
                    Points powerPoint = new Points(elapsedSeconds, power);
                    powerPoints.add(powerPoint);
                } else {
                    if (powerPoints.size() > 1) {
                        if (powerPoints.get(powerPoints.size() - 1).getY() == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                    }
                    Points powerPoint1 = new Points(elapsedSeconds, powerPoints.get(powerPoints.size() - 1).getY());
                    Points powerPoint2 = new Points(elapsedSeconds, power);
                    powerPoints.add(powerPoint1);
                    powerPoints.add(powerPoint2);
                }
                if (selectedMode == modePoints.get(modePoints.size() - 1).getY()) {
                    if (modePoints.size() > 1) {
                        if (selectedMode == modePoints.get(modePoints.size() - 2).getY()) {
                            modePoints.remove(modePoints.size() - 1);
                        }
                    }
                    Points modePoint = new Points(elapsedSeconds, selectedMode);
                    modePoints.add(modePoint);
                } else {
                    if (modePoints.size() > 1) {
                        if (modePoints.get(modePoints.size() - 1).getY() == modePoints.get(modePoints.size() - 2).getY()) {
                            modePoints.remove(modePoints.size() - 1);
                        }
                    }
                    Points modePoint1 = new Points(elapsedSeconds, modePoints.get(modePoints.size() - 1).getY());
                    Points modePoint2 = new Points(elapsedSeconds, selectedMode);
                    modePoints.add(modePoint1);
                    modePoints.add(modePoint2);
                }
                if (temperature == tempPoints.get(tempPoints.size() - 1).getY()) {
                    if (tempPoints.size() > 1) {
                        if (temperature == tempPoints.get(tempPoints.size() - 2).getY()) {
                            tempPoints.remove(tempPoints.size() - 1);
                        }
                    }
                    Points tempPoint = new Points(elapsedSeconds, temperature);
                    tempPoints.add(tempPoint);
                } else {
                    if (tempPoints.size() > 1) {
                        if (tempPoints.get(tempPoints.size() - 1).getY() == tempPoints.get(tempPoints.size() - 2).getY()) {
                            tempPoints.remove(tempPoints.size() - 1);
                        }
                    }
                    Points tempPoint1 = new Points(elapsedSeconds, tempPoints.get(tempPoints.size() - 1).getY());
                    Points tempPoint2 = new Points(elapsedSeconds, temperature);
                    tempPoints.add(tempPoint1);
                    tempPoints.add(tempPoint2);
                }
                operationRecord.setTime(String.valueOf(elapsedSeconds));
                operationRecord.setPower(String.valueOf(power));
                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                operationRecord.setRecord(new Gson().toJson(modePoints));
                operationRecord.setTemperatureRecord(new Gson().toJson(tempPoints));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_k21_fragment_function;
    }

    /**
     * Reached through the timeout dialog listener set in initListeners. It starts a new scan with
     * the same client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Sleeps one second between checks, so the first tick can come up to a second after
     * orderRunning is set. The second timerAlive test keeps a tick from being posted when the flag
     * was cleared during the sleep.
     */
    class TimerThread extends Thread {
        @Override
        public void run() {
            while (timerAlive) {
                SystemClock.sleep(1000);
                if (timerAlive) {
                    if (orderRunning) {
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
     * RenewManager's callback, registered in initViews; it passes the context straight to
     * checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
