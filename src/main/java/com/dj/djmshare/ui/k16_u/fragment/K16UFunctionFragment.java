/*
 * Runs one treatment order on a Bluetooth device from a single screen. BleClient connects and
 * delivers raw packets, onResponse splits them into frames, and DataFrame hands each frame back to
 * onDataReceived, which changes the run state, icons and remaining time according to the frame's
 * address. A background TimerThread posts a tick to uiHandler once a second while orderRunning is
 * set, and each tick counts down both the mode timer and the paid order time. Power, mode and
 * target temperature are kept as step-shaped point lists, which are written into the static
 * operationRecord and passed to RecordUploader at start, every 20 seconds, when the time runs out
 * and when the activity finishes.
 */
package com.dj.djmshare.ui.k16_u.fragment;

import android.app.Activity;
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
import com.dj.djmshare.ui.k13.widget.K13ControlView;
import com.dj.djmshare.ui.k16_u.activity.K16UMainActivity;
import com.dj.djmshare.ui.k16_u.widget.K16UControlView;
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

import app.trouble.ErrorReporter;

import protocol.BleDataListener;
import protocol.CommandUtil;
import protocol.DataFrame;

import command.BleCommands;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import app.upload.RecordUploader;

import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * Receives callbacks from several places: view clicks, parsed frames from DataFrame, verification
 * from RenewManager and the base fragment, the timeout dialog's reconnect request, and the
 * activity's remaining-time and version hooks. All of them read and write the same fields, so the
 * run state (running, orderRunning, countdown, remainingTime, firstRun and the point lists) must
 * stay consistent across these entry points.
 */
public class K16UFunctionFragment extends BaseDjmFragment
        implements View.OnClickListener, BleDataListener,
        RenewManager.OnVerifiedListener,
        TimeoutDialog.TimeoutConnectListener,
        K16UMainActivity.RemainingTimeListener, K16UMainActivity.OnSendVersionListener {

    private ImageView handleLeft, handleRight;
    private TextView runTimeText;
    private ImageView timeIcon;
    private ImageButton switchButton;
    private ImageButton backButton;
    private ImageView tempLevelIcon;
    private Button modeButton1, modeButton2, modeButton3, modeButton4,
            customButton;
    /**
     * Paid order time left, in seconds. It is loaded in onVerified, decremented by each tick, and
     * overwritten by onRemainingTime and by the device's "80" report.
     */
    private long remainingTime = 0;
    /**
     * Run length of each preset mode in seconds, loaded into countdown when a run starts in that
     * mode; 1800 is 30 minutes and 2100 is 35.
     */
    private int durationMode1 = 1800;
    private int durationMode2 = 1800;
    private int durationMode3 = 2100;
    private int durationMode4 = 2100;
    /**
     * Band width for the time icon: a third of remainingTime as it stood at verification, so 2400
     * seconds gives 800.
     */
    private long oneThirdTime = 0;
    /**
     * Selected mode. Values 1 to 4 are the presets behind the four mode buttons. Value 5 is the
     * mode the screen opens in: it has no preset duration and needs the right handle picked before
     * a start.
     */
    private int mode = 5;
    /**
     * Mode last picked by a button. A click on the mode already held here skips the reset, and
     * this value goes into the record's mode field.
     */
    private int lastMode = mode;
    /**
     * True when the next "16" report must reload countdown from the mode's duration. It is set
     * again when a countdown runs out or a new mode is picked, so a run that was only stopped
     * resumes with the countdown it had left.
     */
    private boolean firstRun = true;
    private TextView backText;
    private int modeState = 0;
    /**
     * Power level, kept equal to the control view's value through its listener; it is the y value
     * of powerPoints and the record's power field.
     */
    private int power = 1;
    /**
     * Last value from tempControl's listener. It is sent as the power command when a run starts
     * and written back to the control on every stop path.
     */
    private int temperature;
    /**
     * Power history as (elapsed seconds, value) points; recordPoints and temperaturePoints below
     * follow the same shape for mode and targetTemp. A flat stretch is kept as only its first and
     * latest point. A change adds one point with the old value and one with the new value at the
     * same second, so each list draws as steps.
     */
    private List<Points> powerPoints;
    private List<Points> recordPoints;
    private Guideline guideline;
    private ImageView tempIcon;
    private TextView tempText;
    private List<Points> temperaturePoints;
    /**
     * Temperature last reported in a "2B" frame, in degrees Celsius, starting at 25 until the
     * first report; above 43 the readout turns red.
     */
    private float targetTemp = 25;

    /**
     * Static, so it outlives this fragment instance. A fresh record is made in initViews and in
     * onVerified, then filled and handed to RecordUploader.
     */
    public static DjmOperationRecord operationRecord;
    /**
     * Seconds left on the current run's mode timer. For mode 5, onVerified sets it to the whole
     * order time, so it falls in step with remainingTime and both reach zero on the same tick.
     * Modes 1 to 4 load their duration on the first "16" report.
     */
    private int countdown = 30;
    /**
     * True from the device's start report until a stop report, a countdown end or a disconnect.
     * While it holds, the switch button sends STOP instead of START.
     */
    private boolean running;
    /**
     * Seconds ticked since the last verification. It is the x of every point and the record's time
     * field, and it keeps growing across stop and restart.
     */
    private int elapsedTime = 0;
    K16UControlView tempControl;
    BleClient bleClient;
    /**
     * Set when the device answers the handshake with a "34" frame; the delayed message 2 resends
     * the handshake while it is still false.
     */
    boolean responded = false;
    /**
     * Hex text after the last frame header of the previous packet, joined onto the head of the
     * next packet in onResponse.
     */
    String pendingData = "";
    int counter = 0;
    /**
     * Becomes 1 when the right handle is picked in mode 5; a mode 5 start or verification is
     * refused until then.
     */
    private int handlerState = 0;
    /**
     * Static reference to the fragment whose initData ran last.
     */
    public static K16UFunctionFragment instance;

    /**
     * Handler on the main looper. Message 1 is the one-second tick posted by TimerThread. Message
     * 2 is the handshake retry, posted 2 seconds after connecting.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // While order time is left, a tick advances the run only if countdown is also
                    // above zero; with countdown at zero it only refreshes the time icon.
                    if (remainingTime > 0) {
                        if (countdown > 0) {
                            // elapsedTime is tested before it is incremented, so the working sound
                            // plays when it is 0, 3, 6 and so on, once every three ticks.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    // A failure to play the sound is printed and does not stop the
                                    // tick.
                                    BaseApplication.soundPool
                                            .play(BaseApplication.workingSoundId,
                                                    1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedTime++;
                            countdown--;
                            remainingTime--;
                            // The mode timer ran out. If the order time also ran out on this tick,
                            // FINISH is queued after STOP. Either way the screen returns to the
                            // stopped state, ticks stop, and firstRun is set so the next run
                            // reloads the mode's duration.
                            if (countdown == 0) {
                                if (remainingTime == 0) {
                                    sendCommand(BleCommands.STOP);
                                    sendCommand(BleCommands.FINISH);
                                } else {
                                    sendCommand(BleCommands.STOP);
                                }
                                switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                                running = false;
                                tempControl.setValue(temperature, true);
                                clearOrderRunning();
                                setButtonsClickable(true, true, true,
                                        true, true);
                                firstRun = true;
                            }
                            // Every 20 elapsed seconds, each series whose value still matches its
                            // last point is extended to the current second, and the record is
                            // saved locally. A series whose value differs from its last point is
                            // left as it is here.
                            if (elapsedTime % 20 == 0) {
                                // Example: with powerPoints [(0,3),(20,3)] and power 3 at second
                                // 40, the middle point (20,3) is dropped and (40,3) is added,
                                // giving [(0,3),(40,3)].
                                if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                                    if (powerPoints.size() > 1) {
                                        if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                            powerPoints.remove(
                                                    powerPoints.get(powerPoints.size() - 1));
                                        }
                                    }
                                    Points point = new Points(elapsedTime, power);
                                    powerPoints.add(point);
                                }

                                if (mode == recordPoints.get(recordPoints.size() - 1).getY()) {
                                    if (recordPoints.size() > 1) {
                                        if (mode == recordPoints.get(recordPoints.size() - 2).getY()) {
                                            recordPoints.remove(recordPoints.size() - 1);
                                        }
                                    }
                                    Points point = new Points(elapsedTime, mode);
                                    recordPoints.add(point);
                                }

                                // targetTemp is a float and is compared directly with the stored y
                                // value.
                                if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                                    if (temperaturePoints.size() > 1) {
                                        if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                                            temperaturePoints.remove(
                                                    temperaturePoints.get(temperaturePoints.size() - 1));
                                        }
                                    }
                                    Points point = new Points(elapsedTime, targetTemp);
                                    temperaturePoints.add(point);
                                }

                                // Refreshes the changing fields of the record and saves it with
                                // updateLocalRecord. The customer, order and device fields were
                                // filled by the upload at the start report.
                                operationRecord.setPower(String.valueOf(power));
                                operationRecord.setCid(PrefsHelper.getString2("record_cid"));
                                operationRecord
                                        .setTime(String.valueOf(elapsedTime));
                                operationRecord.setMode(String.valueOf(lastMode));
                                operationRecord
                                        .setRecord(new Gson().toJson(recordPoints));
                                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                                operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                                RecordUploader.updateLocalRecord(getContext(), operationRecord);
                            }

                            // The readout shows the remaining order time, not the mode countdown.
                            runTimeText.setText(CommandUtil.formatTime(remainingTime));
                        }

                        // Picks one of five time icons by which third of the verified time is
                        // left. With oneThirdTime 800: above 2400 gives t_1, 1601 to 2400 gives
                        // t_2, 801 to 1600 gives t_3, 1 to 800 gives t_4, and 0 gives t_5. Integer
                        // division can drop a remainder, so 2401 seconds also gives 800 and shows
                        // t_1.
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
                        if (mode == 1) {
                            countdown = durationMode1;
                        } else if (mode == 2) {
                            countdown = durationMode2;
                        } else if (mode == 3) {
                            countdown = durationMode3;
                        } else if (mode == 4) {
                            countdown = durationMode4;
                        }
                        sendCommand(BleCommands.STOP);
                        sendCommand(BleCommands.FINISH);

                        // Closing rule: an unchanged value extends the flat stretch to the current
                        // second. A changed value first drops a duplicate end point, then adds the
                        // old value and the new value at this second.
                        if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                            if (powerPoints.size() > 1) {
                                if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                    powerPoints.remove(
                                            powerPoints.get(powerPoints.size() - 1));
                                }
                            }
                            Points point = new Points(elapsedTime, power);
                            powerPoints.add(point);
                        } else {
                            // Example: [(0,3),(20,3)] with power 5 at second 35 loses (20,3) and
                            // gains (35,3) and (35,5), giving [(0,3),(35,3),(35,5)].
                            if (powerPoints.size() > 1) {
                                if ((powerPoints.get(powerPoints.size() - 1).getY()) == (powerPoints.get(powerPoints.size() - 2).getY())) {
                                    powerPoints.remove(powerPoints.size() - 1);
                                }
                            }
                            Points point = new Points(elapsedTime, (powerPoints.get(powerPoints.size() - 1).getY()));
                            Points point1 = new Points(elapsedTime, power);
                            powerPoints.add(point);
                            powerPoints.add(point1);
                        }

                        // The mode series is closed by the same rule.
                        if (mode == recordPoints.get(recordPoints.size() - 1).getY()) {
                            if (recordPoints.size() > 1) {
                                if (mode == recordPoints.get(recordPoints.size() - 2).getY()) {
                                    recordPoints.remove(recordPoints.size() - 1);
                                }
                            }
                            Points point = new Points(elapsedTime, mode);
                            recordPoints.add(point);
                        } else {
                            if (recordPoints.size() > 1) {
                                if ((recordPoints.get(recordPoints.size() - 1).getY()) == (recordPoints.get(recordPoints.size() - 2).getY())) {
                                    recordPoints.remove(recordPoints.size() - 1);
                                }
                            }
                            Points point = new Points(elapsedTime, (recordPoints.get(recordPoints.size() - 1).getY()));
                            Points point1 = new Points(elapsedTime, mode);
                            recordPoints.add(point);
                            recordPoints.add(point1);
                        }

                        // The temperature series is closed by the same rule.
                        if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                            if (temperaturePoints.size() > 1) {
                                if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                                    temperaturePoints.remove(temperaturePoints.size() - 1);
                                }
                            }
                            Points point = new Points(elapsedTime, targetTemp);
                            temperaturePoints.add(point);
                        } else {
                            if (temperaturePoints.size() > 1) {
                                if ((temperaturePoints.get(temperaturePoints.size() - 1).getY()) == (temperaturePoints.get(temperaturePoints.size() - 2).getY())) {
                                    temperaturePoints.remove(temperaturePoints.size() - 1);
                                }
                            }
                            Points point = new Points(elapsedTime, (temperaturePoints.get(temperaturePoints.size() - 1).getY()));
                            Points point1 = new Points(elapsedTime, targetTemp);
                            temperaturePoints.add(point);
                            temperaturePoints.add(point1);
                        }

                        operationRecord.setTime(String.valueOf(elapsedTime));
                        operationRecord.setPower(String.valueOf(power));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setRecord(new Gson().toJson(recordPoints));
                        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                        // The final record goes out through syncRecord, the same call the
                        // finishing path in onStop uses, rather than the periodic
                        // updateLocalRecord.
                        RecordUploader.syncRecord(getContext(), operationRecord);
                        running = false;
                        switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                        clearOrderRunning();
                    }

                    break;

                case 2:
                    // Handshake retry: HANDSHAKE is sent again only if no "34" reply has set
                    // responded within the first 2 seconds.
                    if (!responded) {
                        sendCommand(BleCommands.HANDSHAKE);
                    }
                    break;
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Shows the handle selection by swapping each handle's drawable; passing false for both clears
     * it.
     */
    private void setHandleImages(boolean handleLeftSel, boolean handleRightSel) {
        if (handleLeftSel) {
            handleLeft.setBackgroundResource(R.drawable.djm_k13_btn_handle1_sel);
        } else {
            handleLeft.setBackgroundResource(R.drawable.djm_k13_btn_handle1_nor);
        }
        if (handleRightSel) {
            handleRight.setBackgroundResource(R.drawable.djm_k13_btn_handle2_sel);
        } else {
            handleRight.setBackgroundResource(R.drawable.djm_k13_btn_handle2_nor);
        }
    }

    private void sendStartCommand() {
        sendCommand(BleCommands.START);
    }

    /**
     * Public so other screens can start a scan; does nothing until lazyLoad has created the
     * client.
     */
    public void startScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    /**
     * Enables or disables the four preset buttons and the custom button, in argument order.
     * Callers pass all false when a run starts and all true on the stop paths.
     */
    private void setButtonsClickable(boolean isMode1Clickable, boolean isMode2Clickable, boolean isMode3Clickable, boolean isMode4Clickable, boolean isMode5Clickable) {
        if (isMode1Clickable) {
            modeButton1.setClickable(true);
        } else {
            modeButton1.setClickable(false);
        }
        if (isMode2Clickable) {
            modeButton2.setClickable(true);
        } else {
            modeButton2.setClickable(false);
        }
        if (isMode3Clickable) {
            modeButton3.setClickable(true);
        } else {
            modeButton3.setClickable(false);
        }
        if (isMode4Clickable) {
            modeButton4.setClickable(true);
        } else {
            modeButton4.setClickable(false);
        }
        if (isMode5Clickable) {
            customButton.setClickable(true);
        } else {
            customButton.setClickable(false);
        }
    }

    /**
     * Highlights the mode buttons in argument order; the custom button uses its _pre drawable for
     * the selected look.
     */
    private void setModeBackgrounds(boolean isSelected1, boolean isSelected2, boolean isSelected3, boolean isSelected4, boolean isSelected5) {
        if (isSelected1) {
            modeButton1.setBackgroundResource(R.drawable.btn_mode_one_sel);
        } else {
            modeButton1.setBackgroundResource(R.drawable.btn_mode_one_nor);
        }
        if (isSelected2) {
            modeButton2.setBackgroundResource(R.drawable.btn_mode_two_sel);
        } else {
            modeButton2.setBackgroundResource(R.drawable.btn_mode_two_nor);
        }
        if (isSelected3) {
            modeButton3.setBackgroundResource(R.drawable.btn_mode_three_sel);
        } else {
            modeButton3.setBackgroundResource(R.drawable.btn_mode_three_nor);
        }
        if (isSelected4) {
            modeButton4.setBackgroundResource(R.drawable.btn_mode_four_sel);
        } else {
            modeButton4.setBackgroundResource(R.drawable.btn_mode_four_nor);
        }
        if (isSelected5) {
            customButton.setBackgroundResource(R.drawable.djm_xdy_btn_customize_pre);
        } else {
            customButton.setBackgroundResource(R.drawable.djm_xdy_btn_customize_nor);
        }
    }

    boolean scanTimedOut = false;
    /**
     * TimerThread reads this on its own thread and posts a tick while it is true. This class sets
     * it on a "16" report during a run and clears it on each stop path.
     */
    boolean orderRunning = false;

    private void markOrderRunning() {
        orderRunning = true;
    }

    private void clearOrderRunning() {
        orderRunning = false;
    }

    /**
     * Formats seconds as minutes plus localized unit strings, and drops the seconds part when it
     * is zero. For example, 2100 gives "35" and the min string; 90 gives "1", min, "30", second.
     */
    private String formatMinutes(int countdown) {
        int min = countdown / 60;
        int sec = countdown % 60;
        String s;
        if (sec == 0) {
            s = min + getResources().getString(R.string.min);
        } else {
            s = min + getResources().getString(R.string.min)
                    + sec + getResources().getString(R.string.second);
        }

        return s;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_k16u_fragment_function;
    }

    private void stopOrder() {

    }

    /**
     * Uses views looked up in initData, so that must have run first. Resets the three point lists
     * and the record, shows the remaining time, registers with the timeout dialog and the
     * activity, wires the control view's listener and starts the tick thread.
     */
    @Override
    public void initViews() {
        super.initViews();
        // The screen opens in mode 5, so only the custom button is highlighted.
        setModeBackgrounds(false, false, false, false, true);
        powerPoints = new ArrayList<>();
        recordPoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
        TimeoutDialog.setOnConnectListener(this);
        runTimeText.setText(CommandUtil.formatTime(remainingTime));

        tempControl.setRange(0, 100, 0);
        // Each control change updates temperature and power. While running, it also steps
        // powerPoints at the current second by the closing rule used at the end of the time. When
        // stopped, only the values change, and the series picks up the new power at the next start
        // report.
        tempControl.setOnTempChangeListener(new K16UControlView.TempChangeListener() {
            @Override
            public void onTempChanged(int t) {
                temperature = t;
                if (running) {
                    power = temperature;
                    // powerPoints already holds a point here, because running is set by the start
                    // report that also adds the first point.
                    if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                        if (powerPoints.size() > 1) {
                            if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                powerPoints.remove(
                                        powerPoints.get(powerPoints.size() - 1));
                            }
                        }
                        Points point = new Points(elapsedTime, power);
                        powerPoints.add(point);
                    } else {
                        if (powerPoints.size() > 1) {
                            if ((powerPoints.get(powerPoints.size() - 1).getY()) == (powerPoints.get(powerPoints.size() - 2).getY())) {
                                powerPoints.remove(powerPoints.size() - 1);
                            }
                        }
                        Points point = new Points(elapsedTime, (powerPoints.get(powerPoints.size() - 1).getY()));
                        Points point1 = new Points(elapsedTime, power);
                        powerPoints.add(point);
                        powerPoints.add(point1);
                    }
                } else {
                    power = temperature;
                }
            }
        });

        // Registers this fragment with the activity's static setters for the callbacks it
        // implements.
        K16UMainActivity.setVerifyListener(this);
        K16UMainActivity.setOnSendVersionListener(this);

        // startTimer ignores calls after the first, so a repeated initViews does not start a
        // second tick thread.
        startTimer();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // RenewManager gets this fragment as its verified listener; its callback is
        // onVerified(Context).
        RenewManager.getInstance().setListener(this);
        // All clickable views share onClick, which dispatches on the view id.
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
     * Looks up each view on rootView and publishes this fragment through the static instance
     * field.
     */
    @Override
    public void initData() {
        super.initData();
        guideline = rootView.findViewById(R.id.guideline);
        instance = this;

        tempControl = rootView.findViewById(R.id.tempControl);
        modeButton1 = rootView
                .findViewById(R.id.iv_xdy_fragment_function_mode1);
        modeButton2 = rootView
                .findViewById(R.id.iv_xdy_fragment_function_mode2);
        modeButton3 = rootView
                .findViewById(R.id.iv_xdy_fragment_function_mode3);
        modeButton4 = rootView
                .findViewById(R.id.iv_xdy_fragment_function_mode4);
        customButton = rootView
                .findViewById(R.id.iv_xdy_fragment_function_customer);
        handleLeft = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_left);
        handleRight = rootView.findViewById(R.id.iv_xdy_fragment_function_handle_right);
        switchButton = rootView
                .findViewById(R.id.ib_xdy_fragment_function_switch);
        runTimeText = rootView
                .findViewById(R.id.tv_xdy_fragment_function_run_time);
        timeIcon = rootView
                .findViewById(R.id.iv_xdy_fragment_function_time_icon);
        tempLevelIcon = rootView.findViewById(R.id.iv_xdy_fragment_function_zk);
        backButton = rootView.findViewById(R.id.ib_xdy_fragment_function_back);
        backText = rootView.findViewById(R.id.tv_xdy_fragment_function_back);
        tempText = rootView.findViewById(R.id.tv_temp);
        tempIcon = rootView.findViewById(R.id.iv_temp_icon);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        TempControlView.limitEnabled = false;
    }

    /**
     * Loop flag for TimerThread. Once false, the thread exits after its current one-second sleep,
     * and startTimer will not start another because timerNotStarted stays false.
     */
    boolean timerRunning = true;

    /**
     * Starts the tick thread at most once per fragment instance.
     */
    public void startTimer() {
        if (timerNotStarted) {
            timerNotStarted = false;
            new TimerThread().start();
        }
    }

    public void sendStopCommand() {
        sendCommand(BleCommands.STOP);
    }

    // Ticks once a second and drives the countdown while an order is running.
    class TimerThread extends Thread {
        @Override
        public void run() {
            // The thread sleeps before each check, so the first tick arrives about a second after
            // start. Checking timerRunning again after the sleep keeps a stopped fragment from
            // getting one more tick. No tick is posted while orderRunning is false, so countdown
            // and remainingTime hold their values during a pause.
            while (timerRunning) {
                SystemClock.sleep(1000);
                if (timerRunning) {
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
     * Cleared by the first startTimer call and never set back.
     */
    private boolean timerNotStarted = true;
    /**
     * One worker thread, so commands are written one at a time in the order sendCommand was
     * called; it is shut down in onDetach.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Creates and configures the Bluetooth client, wires its callbacks and starts scanning. The
     * primary name comes from the device_code pref and "K16-U" is set as the second name. The
     * switch button's handler uses bleClient, so this must run before a switch click.
     */
    @Override
    public void lazyLoad() {
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K16-U");
        bleClient.initUUID();
        // The control view gets the same client instance.
        tempControl.setBleClient(bleClient);
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                ToastUtils.showToast(getActivity(), getString(R.string.connect_success));
                // Stores the device address, with colons removed and letters upper-cased, as
                // device_id; onDisconnect blanks it again.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                // Screens that exist are told of the connection through their static instances'
                // handlers.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                // The mode buttons and the switch button become clickable once connected.
                modeButton1.setClickable(true);
                modeButton2.setClickable(true);
                modeButton3.setClickable(true);
                modeButton4.setClickable(true);
                customButton.setClickable(true);
                switchButton.setClickable(true);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.HANDSHAKE);
                    }
                }, 500);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.HANDSHAKE_CONFIRM);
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
                // A failure in the employee and device check is printed and does not undo the rest
                // of the connection handling.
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
                clearOrderRunning();
                setButtonsClickable(true, true, true,
                        true, true);
                tempControl.setValue(temperature, true);
                // The level icon goes back to djm_xdy_10, the drawable a level-10 "1D" report
                // shows.
                tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
            }

            @Override
            public void onResponse(byte[] bytes) {
                // Bluetooth callbacks may come on a worker thread, and parsing here touches views
                // and the point lists, so the work is posted to the UI thread; a packet that
                // arrives while no activity is attached is dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String comingData = HexUtils.bytesToHex(bytes).trim();
                        LogUtil.infoDetail("TAG", "  收到蓝牙消息  " +comingData);
                        comingData = comingData.replace(" ", "");
                        // Frames start with 55AA; the tail left from the previous packet is joined to the head of this one.
                        String[] frameStrArray = PacketUtil.splitOnHeader(comingData);
                        // An empty split result leaves pendingData unchanged.
                        if (frameStrArray.length > 0) {
                            String firstFrame = frameStrArray[0];
                            // After the join, the string is split again. With two pieces the
                            // second is parsed, with three the third, and any other count parses
                            // nothing.
                            if (!TextUtils.isEmpty(firstFrame)) {
                                firstFrame = "55AA" + pendingData + firstFrame;
                                String[] tempArray = PacketUtil.splitOnHeader(firstFrame);
                                if (tempArray.length == 2) {
                                    DataFrame.parse("55AA" + tempArray[1], K16UFunctionFragment.this);
                                } else if (tempArray.length == 3) {
                                    DataFrame.parse("55AA" + tempArray[2], K16UFunctionFragment.this);
                                }
                            }
                            // Each piece after the first is parsed with its header put back.
                            for (int i = 1; i < frameStrArray.length; i++) {
                                DataFrame.parse("55AA" + frameStrArray[i], K16UFunctionFragment.this);
                            }

                            // The last piece is kept as the new tail, even when it was already
                            // parsed as a full frame, so the next packet's head is joined onto it.
                            pendingData = frameStrArray[frameStrArray.length - 1];
                        }
                        // A packet that ends on a bare header holds nothing of that frame yet.
                        if (comingData.endsWith("55AA")) {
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
     * Starts a new order. Request code 0 sets the time to 2400 seconds (40 minutes); any other
     * code reloads the stored remaining_time. elapsedTime restarts at 0, the icon bands are
     * recomputed (2400 gives 800 per third), and mode 5 takes the whole time as its countdown. The
     * lists and record start empty, and record_isupload is "false", so the next start report
     * uploads a new record. A stored value that is not a number makes parseLong throw.
     */
    @Override
    protected void onVerified(int requestCode) {
        super.onVerified(requestCode);
        if (requestCode == 0) {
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
        if (this.mode == 5) {
            countdown = (int) remainingTime;
        }
        powerPoints = new ArrayList<>();
        recordPoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
        operationRecord = new DjmOperationRecord();
    }

    @Override
    public void onSettingsSelected() {
    }

    /**
     * Called by the timeout dialog to scan again.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Lets the activity read the order time left, in seconds.
     */
    @Override
    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Commands are queued in call order on one background thread so the 80 ms wait in writeBytes
     * does not block the UI thread.
     */
    synchronized public void sendCommand(final byte[] command) {
        // After onDetach shuts the executor down, execute throws RejectedExecutionException; it is
        // caught and printed, so commands sent later are dropped.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    writeBytes(command);
                    LogUtil.infoDetail("test", CommandUtil.toHexString(command));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the command worker. The 80 ms wait before each write spaces queued commands at least
     * that far apart. An interrupt only cuts the wait short, and a missing client or a failed
     * write is skipped with the error printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    synchronized private void writeBytes(final byte[] command) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(command);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the new remaining time from the activity as decimal seconds. The readout is drawn from
     * the remaining_time pref, not from the argument.
     */
    @Override
    public void onRemainingTime(String time) {
        LogUtil.infoDetail("test", "--------------time--------" + time + "-------------" + Long.parseLong(PrefsHelper.getString2("remaining_time")));
        remainingTime = Long.parseLong(time);
        runTimeText.setText(CommandUtil.formatTime(Long.parseLong(PrefsHelper.getString2("remaining_time"))));
    }

    /**
     * Dispatches one parsed frame by its address string; content is hex text except for "80" and
     * "2B", which are read as decimal. Addresses not listed here are ignored.
     */
    @Override
    public void onDataReceived(DataFrame frame) {
        if (frame != null) {
            String dataAddress = frame.getAddress();
            String dataContent = frame.getContent();
            LogUtil.infoDetail("test", "dataAddress--------------" + dataAddress + "---------dataContent------------" + dataContent);

            // "01" means the device started. The power command is sent first, then the screen
            // switches to the running look and locks mode selection, and each series gets a point
            // at the current second. Ticks do not begin until a later "16" report.
            if (dataAddress.equals("02")) {
                if (dataContent.equals("01")) {
                    sendCommand(CommandUtil.buildCommand(temperature));
                    running = true;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_stop);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);
                    setButtonsClickable(false, false, false,
                            false, false);
                    // Power and temperature add only the new value when it differs from the last
                    // point; the mode series below also adds an end point carrying the old value.
                    if (powerPoints.size() > 0) {
                        if (powerPoints.get(powerPoints.size() - 1).getY() != power) {
                            Points point = new Points(elapsedTime, power);
                            powerPoints.add(point);
                        }
                    } else {
                        Points point = new Points(elapsedTime, power);
                        powerPoints.add(point);
                    }

                    if (recordPoints.size() > 0) {
                        if (mode != (recordPoints.get(recordPoints.size() - 1).getY())) {
                            if (recordPoints.size() > 1) {
                                if (recordPoints.get(recordPoints.size() - 1).getY() == recordPoints.get(recordPoints.size() - 2).getY()) {
                                    recordPoints.remove(recordPoints.size() - 1);
                                }
                            }
                            Points point = new Points(elapsedTime, recordPoints.get(recordPoints.size() - 1).getY());
                            Points point1 = new Points(elapsedTime, mode);
                            recordPoints.add(point);
                            recordPoints.add(point1);
                        }
                    } else {
                        Points point = new Points(elapsedTime, mode);
                        recordPoints.add(point);
                    }

                    if (temperaturePoints.size() > 0) {
                        if (temperaturePoints.get(temperaturePoints.size() - 1).getY() != targetTemp) {
                            Points point = new Points(elapsedTime, targetTemp);
                            temperaturePoints.add(point);
                        }
                    } else {
                        Points point = new Points(elapsedTime, targetTemp);
                        temperaturePoints.add(point);
                    }

                    // The record is uploaded only once per order. record_isupload is reset to
                    // "false" in onVerified(int) and set to "true" after the first start.
                    if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
                        String optionname = PrefsHelper.getString2("djm_emp_name");
                        if (TextUtils.isEmpty(optionname)) {
                            optionname = "0";
                        }
                        String opid = PrefsHelper.getString2("djm_uniquenumber");
                        if (TextUtils.isEmpty(opid)) {
                            opid = "0";
                        }
                        operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
                        operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
                        operationRecord.setOptionname(optionname);
                        operationRecord.setOpid(opid);
                        operationRecord.setClientname(PrefsHelper.getString2("client_name"));
                        operationRecord.setShopid(PrefsHelper.getString2("shopid"));
                        operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
                        operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
                        operationRecord.setTime(String.valueOf(elapsedTime));
                        operationRecord.setMode(String.valueOf(lastMode));
                        operationRecord.setPower(String.valueOf(power));
                        operationRecord.setRecord(new Gson().toJson(recordPoints));
                        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                        operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
                        operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
                        RecordUploader.uploadNewRecord(getContext(), operationRecord);
                        PrefsHelper.putString("record_isupload", "true");
                    }

                    // Each preset mode sends the same PRESET_MODE command; mode 5 sends nothing
                    // more.
                    if (mode == 1) {
                        sendCommand(BleCommands.PRESET_MODE);
                    } else if (mode == 2) {
                        sendCommand(BleCommands.PRESET_MODE);
                    } else if (mode == 3) {
                        sendCommand(BleCommands.PRESET_MODE);
                    } else if (mode == 4) {
                        sendCommand(BleCommands.PRESET_MODE);
                    }

                } else if (dataContent.equals("00")) {
                    running = false;
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    switchButton.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
                    clearOrderRunning();
                    setButtonsClickable(true, true, true,
                            true, true);
                    tempControl.setValue(temperature, true);

                    // Errors while updating the lists are printed and do not interrupt the stop
                    // handling.
                    try {
                        if (powerPoints != null && powerPoints.size() > 0) {
                            if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                                if (powerPoints.size() > 1) {
                                    if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                                        powerPoints.remove(
                                                powerPoints.get(powerPoints.size() - 1));
                                    }
                                }
                                Points point = new Points(elapsedTime, power);
                                powerPoints.add(point);
                            }
                        }

                        if (recordPoints != null && recordPoints.size() > 0) {
                            if (mode == recordPoints.get(recordPoints.size() - 1).getY()) {
                                if (recordPoints.size() > 1) {
                                    if (mode == recordPoints.get(recordPoints.size() - 2).getY()) {
                                        recordPoints.remove(recordPoints.size() - 1);
                                    }
                                }
                                Points point = new Points(elapsedTime, mode);
                                recordPoints.add(point);
                            }
                        }

                        if (temperaturePoints != null && temperaturePoints.size() > 0) {
                            if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                                if (temperaturePoints.size() > 1) {
                                    if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                                        temperaturePoints.remove(
                                                temperaturePoints.get(temperaturePoints.size() - 1));
                                    }
                                }
                                Points point = new Points(elapsedTime, targetTemp);
                                temperaturePoints.add(point);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (dataAddress.equals("1D")) {
                if (dataContent != null && !dataContent.equals("")) {
                    int tempZk = Integer.parseInt(dataContent, 16);
                    sendCommand(CommandUtil.buildLevelReply(tempZk));
                    if (tempZk == 10) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_10);
                    } else if (tempZk == 9) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_9);
                    } else if (tempZk == 8) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_8);
                    } else if (tempZk == 7) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_7);
                    } else if (tempZk == 6) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_6);
                    } else if (tempZk == 5) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_5);
                    } else if (tempZk == 4) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_4);
                    } else if (tempZk == 3) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_3);
                    } else if (tempZk == 2) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_2);
                    } else if (tempZk == 1) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_1);
                    } else if (tempZk == 0) {
                        tempLevelIcon.setBackgroundResource(R.drawable.djm_xdy_0);
                    }

                }
            } else if (dataAddress.equals("16")) {
                if (!dataContent.equals("00")) {
                    if (firstRun) {
                        if (mode == 1) {
                            countdown = durationMode1;
                        } else if (mode == 2) {
                            countdown = durationMode2;
                        } else if (mode == 3) {
                            countdown = durationMode3;
                        } else if (mode == 4) {
                            countdown = durationMode4;
                        }
                        firstRun = false;
                    }
                    if (running) {
                        markOrderRunning();
                    }
                    // For preset modes, a toast shows the run length; for example, mode 3 on its
                    // first run shows "35" with the minute unit.
                    if (mode != 5) {
                        ToastUtils.showToast(getActivity(),
                                getResources().getString(R.string.project_operation_tip)
                                        + " " + formatMinutes(countdown));
                    }
                    setHandleImages(false, true);
                }
            } else if (dataAddress.equals("17")) {
                if (dataContent.equals("00")) {
                    running = false;
                    tempControl.setValue(temperature, true);
                    clearOrderRunning();
                    setHandleImages(false, false);
                    switchButton.setImageResource(R.drawable.djm_xdy_ic_start);
                    setButtonsClickable(true, true, true,
                            true, true);
                }
            } else if (dataAddress.equals("19")) {
                sendCommand(CommandUtil.buildErrorReply(Integer.parseInt(dataContent, 16)));
                ErrorReporter.showTrouble(getActivity(), "E0" + dataContent);
                sendStopCommand();
            } else if (dataAddress.equals("02")) {
                if (dataContent.equals("00")) {
                    if (running) {
                        sendStopCommand();
                    }
                }
            } else if (dataAddress.equals("80")) {
                remainingTime = Integer.parseInt(dataContent);
                runTimeText.setText(CommandUtil.formatTime(remainingTime));
                if (remainingTime <= 0) {
                    stopOrder();
                    clearOrderRunning();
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
                responded = true;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(BleCommands.HANDSHAKE_CONFIRM);
                    }
                }, 500);

            } else if (dataAddress.equals("2B")) {
                targetTemp = Float.parseFloat(dataContent);
                if (targetTemp > 43) {
                    tempText.setTextColor(Color.RED);
                    tempIcon.setBackgroundResource(R.drawable.temp_warning);
                } else {
                    tempText.setTextColor(getResources().getColor(R.color.C_2CB5A4));
                    tempIcon.setBackgroundResource(R.drawable.temp);
                }
                tempText.setText(dataContent + "℃");

                if (running) {
                    if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                        if (temperaturePoints.size() > 1) {
                            if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                                temperaturePoints.remove(
                                        temperaturePoints.get(temperaturePoints.size() - 1));
                            }
                        }
                        Points point = new Points(elapsedTime, targetTemp);
                        temperaturePoints.add(point);
                    } else {
                        if (temperaturePoints.size() > 1) {
                            if ((temperaturePoints.get(temperaturePoints.size() - 1).getY()) == (temperaturePoints.get(temperaturePoints.size() - 2).getY())) {
                                temperaturePoints.remove(temperaturePoints.size() - 1);
                            }
                        }
                        Points point = new Points(elapsedTime, (temperaturePoints.get(temperaturePoints.size() - 1).getY()));
                        Points point1 = new Points(elapsedTime, targetTemp);
                        temperaturePoints.add(point);
                        temperaturePoints.add(point1);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 with result code 17 reloads the stored order time through onVerified(1).
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * A mode button always assigns mode, but the rest runs only when the mode changes: the control
     * view is reset, firstRun is set so the next run reloads the new duration, and the handle
     * selection is cleared. The mode buttons are not clickable while running, so the mode cannot
     * change mid-run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_xdy_fragment_function_mode1:
                mode = 1;
                if (lastMode != 1) {
                    tempControl.reset();
                    lastMode = mode;
                    firstRun = true;
                    setHandleImages(false, false);
                    setModeBackgrounds(true, false, false, false,
                            false);
                    modeState = 2;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode2:
                mode = 2;
                if (lastMode != 2) {
                    tempControl.reset();
                    lastMode = mode;
                    firstRun = true;
                    setHandleImages(false, false);
                    setModeBackgrounds(false, true, false, false,
                            false);
                    modeState = 2;
                }
                break;
            case R.id.iv_xdy_fragment_function_mode3:
                mode = 3;
                // Modes 3 and 4 clear the static maxLimitEnabled flag on K13ControlView on every
                // click, even when the mode is unchanged.
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != 3) {
                    tempControl.reset();
                    lastMode = mode;
                    firstRun = true;
                    setHandleImages(false, false);
                    setModeBackgrounds(false, false, true,
                            false, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_mode4:
                mode = 4;
                K13ControlView.maxLimitEnabled = false;
                if (lastMode != 4) {
                    tempControl.reset();
                    lastMode = mode;
                    firstRun = true;
                    setHandleImages(false, false);
                    setModeBackgrounds(false, false, false,
                            true, false);
                }
                break;
            case R.id.iv_xdy_fragment_function_customer:
                break;
            case R.id.ib_xdy_fragment_function_switch:
                // bleClient is created in lazyLoad, so a click before that runs would throw.
                if (this.bleClient.isConnected()) {
                    if (running) {
                        sendStopCommand();
                        stopOrder();
                    } else {
                        // With order time left, a run starts. Mode 5 also needs its handle picked
                        // first (handlerState 1). With no order time left, verification runs
                        // first.
                        if (remainingTime > 0) {
                            if (mode > 0) {
                                if (mode == 5) {
                                    if (handlerState == 1) {
                                        sendStartCommand();
                                        LogUtil.infoDetail("test", "handler-------------" + handlerState);
                                    } else {
                                        ToastUtils.showToast(getActivity(), getString(R.string.handle_tip));
                                    }
                                } else {
                                    sendStartCommand();
                                }
                            } else {
                                ToastUtils.showToast(getActivity(),
                                        getString(R.string.unselected_prescription));
                            }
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
            // Both back controls behave alike: with order time left, the exit tip is shown instead
            // of finishing the activity.
            case R.id.tv_xdy_fragment_function_back:
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.ib_xdy_fragment_function_back:
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.iv_xdy_fragment_function_handle_right:
                // In the custom mode the handle is picked by hand before a start; the right one is
                // the handle this screen's "16" report runs the order on.
                if (mode == 5) {
                    handlerState = 1;
                    setHandleImages(false, true);
                    sendCommand(BleCommands.HANDLE_RIGHT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the tick loop and clears orderRunning; TimerThread stops after its current sleep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopOrder();
        clearOrderRunning();
        timerRunning = false;
        TimeoutDialog.dismissTimeoutDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // STOP, FINISH and SHUTDOWN are queued in this order with the 80 ms spacing, and the
        // client is closed behind them.
        sendCommand(BleCommands.STOP);
        sendCommand(BleCommands.FINISH);
        sendCommand(BleCommands.SHUTDOWN);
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

    @Override
    public void onStop() {
        super.onStop();
        // The closing work runs only when the activity is finishing, not on a plain stop. It sends
        // SHUTDOWN, ends the timer thread and syncs the final record; onDetach closes the client.
        if (getActivity().isFinishing()) {
            sendCommand(BleCommands.SHUTDOWN);
            timerRunning = false;

            timeIcon.clearAnimation();


            // Each series is closed at the current second, as in the tick's end-of-time branch,
            // and then the record is synced. Only powerPoints is size-checked: the three lists are
            // emptied together and first filled at the same start report, so the other two hold
            // points whenever powerPoints does.
            if (powerPoints.size() > 0) {
                if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                    if (powerPoints.size() > 1) {
                        if (power == powerPoints.get(powerPoints.size() - 2).getY()) {
                            powerPoints.remove(
                                    powerPoints.get(powerPoints.size() - 1));
                        }
                    }
                    Points point = new Points(elapsedTime, power);
                    powerPoints.add(point);
                } else {
                    if (powerPoints.size() > 1) {
                        if ((powerPoints.get(powerPoints.size() - 1).getY()) == (powerPoints.get(powerPoints.size() - 2).getY())) {
                            powerPoints.remove(powerPoints.size() - 1);
                        }
                    }
                    Points point = new Points(elapsedTime, (powerPoints.get(powerPoints.size() - 1).getY()));
                    Points point1 = new Points(elapsedTime, power);
                    powerPoints.add(point);
                    powerPoints.add(point1);

                }

                if (mode == recordPoints.get(recordPoints.size() - 1).getY()) {
                    if (recordPoints.size() > 1) {
                        if (mode == recordPoints.get(recordPoints.size() - 2).getY()) {
                            recordPoints.remove(recordPoints.size() - 1);
                        }
                    }
                    Points point = new Points(elapsedTime, mode);
                    recordPoints.add(point);
                } else {
                    if (recordPoints.size() > 1) {
                        if ((recordPoints.get(recordPoints.size() - 1).getY()) == (recordPoints.get(recordPoints.size() - 2).getY())) {
                            recordPoints.remove(recordPoints.size() - 1);
                        }
                    }
                    Points point = new Points(elapsedTime, (recordPoints.get(recordPoints.size() - 1).getY()));
                    Points point1 = new Points(elapsedTime, mode);
                    recordPoints.add(point);
                    recordPoints.add(point1);

                }

                if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                    if (temperaturePoints.size() > 1) {
                        if (targetTemp == temperaturePoints.get(temperaturePoints.size() - 2).getY()) {
                            temperaturePoints.remove(
                                    temperaturePoints.size() - 1);
                        }
                    }
                    Points point = new Points(elapsedTime, targetTemp);
                    temperaturePoints.add(point);
                } else {
                    if (temperaturePoints.size() > 1) {
                        if ((temperaturePoints.get(temperaturePoints.size() - 1).getY()) == (temperaturePoints.get(temperaturePoints.size() - 2).getY())) {
                            temperaturePoints.remove(
                                    temperaturePoints.size() - 1);
                        }
                    }
                    Points point = new Points(elapsedTime, (temperaturePoints.get(temperaturePoints.size() - 1).getY()));
                    Points point1 = new Points(elapsedTime, targetTemp);
                    temperaturePoints.add(point);
                    temperaturePoints.add(point1);
                }

                operationRecord.setTime(String.valueOf(elapsedTime));
                operationRecord.setPower(String.valueOf(power));
                operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
                operationRecord.setRecord(new Gson().toJson(recordPoints));
                operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
                RecordUploader.syncRecord(getContext(), operationRecord);
            }
        }
        LogUtil.infoDetail("test", "onstop");
    }

    /**
     * Verification callback: it hands the given context to checkValidation from the base fragment.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

}
