/*
 * Runs one therapy screen for a Bluetooth LE device. It turns taps, knob turns and slider moves
 * into hex commands, rebuilds notification bytes into frames for K1ProFrameParser, and keeps a
 * per-session operation record with five time-stamped curves. Every command goes through
 * sendCommand onto one background thread, where writeBytes waits 80 ms before each write, so
 * commands reach the device in call order. Ticks and device events arrive as messages on
 * uiHandler, and each counted tick lowers remainingSeconds while therapyRunning is set;
 * startTherapy and stopTherapy flip that flag, add curve points and create or update the stored
 * record. initData must look up the views before initViews, initListeners and lazyLoad use them;
 * the record_isupload preference decides whether a start creates a new record or a stop updates
 * the existing one.
 */
package com.dj.djmshare.pro.k1pro.fragment;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.CommandBuilder;
import app.util.PacketUtil;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.ClickDebounce;
import app.util.HexUtils;
import app.util.PrefsHelper;
import app.util.DateFormatUtils;
import app.util.TimeTextUtils;
import app.util.ToastUtils;

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;
import app.upload.RecordUploader;
import app.protocol.k1pro.K1ProFrameParser;
import app.core.DeviceConfig;
import prompt.TherapyDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.pro.k1pro.activity.DjmK1ProMainActivity;
import com.dj.djmshare.pro.k1pro.widget.DjmK1ProCircleSeekBar;
import com.dj.djmshare.pro.k1pro.widget.DjmK1ProHeartImage;
import com.dj.djmshare.pro.k1pro.widget.DjmK1ProHotCoolSeekBarBg;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 物理治疗页面
 */
public class DjmK1ProPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Set in initData and cleared in onDestroy. The back button only offers the exit tip while
     * this is non-null.
     */
    public static DjmK1ProPhyFragment currentInstance;

    private ImageView backButton;
    private TextView remainingText;

    private DjmK1ProCircleSeekBar circleSeekBar;
    private DjmK1ProHeartImage heartImage;
    private RelativeLayout strengthCover;
    private TextView strengthText;
    private ImageView startButton;

    private CheckBox mode1CheckBox;
    private CheckBox mode2CheckBox;
    private CheckBox mode3CheckBox;
    private CheckBox mode4CheckBox;

    private CheckBox coolCheckBox;
    private CheckBox hotCheckBox;
    private SeekBar coolHotSeekBar;
    private DjmK1ProHotCoolSeekBarBg hotCoolBg;

    /**
     * The two screw bars only display a percentage set by updateEnergyProgress. initViews gives
     * them touch listeners that return true, so a finger on them never moves the thumb.
     */
    private SeekBar screwSeekBar;
    private SeekBar screwEmptySeekBar;
    private TextView emProgressText;
    private ImageView emSpeedView;
    private ImageView emModeChoice;

    /**
     * Panel holding the forward, reverse and stop motor buttons. Its visibility is flipped by five
     * quick clicks on remainingText, and only when DeviceConfig.isFlagA is set.
     */
    private ConstraintLayout emControlLayout;
    private TextView forWorkText;
    private TextView backText;
    private TextView stopText;

    private ConstraintLayout emModePopLayout;
    private ImageView emModePopBg;

    private TextView popConfirmText;
    private TextView popCancelText;

    private RadioGroup emModeGroup;

    /**
     * At most one speed popup is kept here. showEmModePopup closes any showing one before it makes
     * a new one, and every close path sets the field back to null.
     */
    private PopupWindow popupWindow = null;

    /**
     * 0 means no program is chosen, and the start button will not send the start command while it
     * is 0. The four mode checkboxes set 1 to 4, and only while therapy is stopped. The value is
     * also written to the record's temperature field and to temperatureRecords.
     */
    private int programMode;
    /**
     * Selected motor speed, 1 to 3 from the speed popup, starting at 1. sendMotorSpeedCommand
     * turns it into a command, and there 3 shares the stop command with 0.
     */
    private int motorSpeed = 1;
    /**
     * Seconds of therapy left. The tick lowers it by one only while therapyRunning is set, and
     * reaching 0 there stops therapy and syncs the record. A start click with 0 or less goes to
     * initLibrary instead of starting.
     */
    public int remainingSeconds;
    /**
     * 0 for neither, 1 for cooling, 2 for heating. Switching type through the checkboxes zeroes
     * both levels, and the slider only changes the level of the active type, so the inactive level
     * stays 0.
     */
    private int heatType;
    /**
     * Level taken from coolHotSeekBar when the thumb is released. sendHeatCoolCommand only has
     * commands for 0 to 3, so any other value sends nothing.
     */
    private int coolLevel;
    private int heatLevel;

    /**
     * Hex text, without spaces or the leading 55AA, of a frame that has not fully arrived.
     * onResponse either puts it in front of the next piece or appends the next notification to it.
     */
    String partialData = "";

    /**
     * Created anew in each lazyLoad, which also starts its scan. onDestroy hands it to
     * BleClient.closeOn.
     */
    public BleClient bleClient;
    /**
     * Ticker made by startTimer and shut down and nulled in onDestroy.
     */
    private ScheduledExecutorService timerExecutor;
    /**
     * Single worker thread that runs the writes queued by sendCommand one after another.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Session record and its five curves. initListeners and the remaining-time message replace
     * them with fresh objects. The lists are null until initListeners runs, and the record
     * methods, startTherapy and stopTherapy dereference them.
     */
    public DjmOperationRecord operationRecord;
    public ArrayList<Points> coolRecords = null;
    public ArrayList<Points> heatRecords = null;
    public ArrayList<Points> powerRecords = null;
    public ArrayList<Points> speedRecords = null;
    public ArrayList<Points> temperatureRecords = null;

    /**
     * X value of every curve point and the record's time field. It only grows on ticks while
     * therapy runs, so paused time is not counted, and it is reset to 0 with each new record.
     */
    public int elapsedSeconds = 0;
    /**
     * Strength from the circular knob, capped at 60 by the knob listeners. It is zeroed when
     * therapy stops and whenever the knob is released while stopped.
     */
    private int energy;
    /**
     * Set true only by startTherapy, and cleared by stopTherapy and lazyLoad. Almost every control
     * checks it to choose between sending a command and showing a toast.
     */
    private boolean therapyRunning;

    /**
     * Number of sendRemainingTime calls over the fragment's life. Every 20th call saves the record
     * locally, and the count is not reset with a new record.
     */
    private int tickCount = 0;
    /**
     * Clicks on remainingText within the current three-second window.
     */
    private int clickCount = 0;

    /**
     * Static value shown on the screw bars as 100 minus it, in percent. When it is nonzero,
     * loading a new remaining time offers a dialog whose confirm button sends the same command as
     * the hidden reverse button.
     */
    public static int batteryLevel;

    /**
     * Runs on the command thread and is only called from sendCommand. The 80 ms sleep before every
     * write spaces out consecutive commands, so the six commands that stopTherapy queues take at
     * least 480 ms to go out. An interrupt during the sleep is only printed and the write still
     * happens; a null bleClient skips the write, and write errors are printed, not rethrown.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] decode) {

        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) bleClient.writeData(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在当前时间刻度上记录能量值
     * 同一秒内相同的能量值只记录一次；能量值变化时先在当前时刻补记上一个值，再记录新值。
     */
    private void recordPowerPoint() {
        // Example with last point (5, 20): energy 20 at second 5 returns at once, and energy 20 at
        // second 9 adds just (9, 20). Energy 30 at second 12 first adds (12, 20) and then (12,
        // 30), so the curve steps instead of sloping. An empty list gets a single point.
        if (powerRecords.size() >= 1 && energy == powerRecords.get(powerRecords.size() - 1).getY()) {
            if (elapsedSeconds == powerRecords.get(powerRecords.size() - 1).getX())
                return;
        } else if (powerRecords.size() >= 1) {
            Points r = new Points();
            r.setX(elapsedSeconds);
            r.setY(powerRecords.get(powerRecords.size() - 1).getY());
            powerRecords.add(r);
        }
        //当前时间也记录一个新值.
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(energy);
        powerRecords.add(points);
    }

    /**
     * 在当前时间刻度上记录项目模式
     * 同一秒内相同的值只记录一次。
     */
    private void recordTemperaturePoint() {
        // A repeated value at a new second adds a point, and so does a changed value in the same
        // second. Unlike recordPowerPoint, no copy of the previous value is put in before a
        // change.
        if (temperatureRecords.size() >= 1 && programMode == temperatureRecords.get(temperatureRecords.size() - 1).getY()) {
            if (elapsedSeconds == temperatureRecords.get(temperatureRecords.size() - 1).getX())
                return;
        }
        Points r = new Points();
        r.setX(elapsedSeconds);
        r.setY(programMode);
        temperatureRecords.add(r);
    }

    /**
     * 在当前时间刻度上记录加热档位
     * 同一秒内相同的值只记录一次。
     */
    private void recordHeatPoint() {
        // Heat levels end up in the record's pressureRecord field as JSON, written by
        // startTherapy, stopTherapy and the periodic save.
        if (heatRecords.size() >= 1 && heatLevel == heatRecords.get(heatRecords.size() - 1).getY()) {
            if (elapsedSeconds == heatRecords.get(heatRecords.size() - 1).getX())
                return;
        }
        Points r = new Points();
        r.setX(elapsedSeconds);
        r.setY(heatLevel);
        heatRecords.add(r);
    }

    /**
     * 在当前时间刻度上记录制冷档位
     * 同一秒内相同的值只记录一次。
     */
    private void recordCoolPoint() {
        // Cool levels are stored in the record's record field as JSON.
        if (coolRecords.size() >= 1 && coolLevel == coolRecords.get(coolRecords.size() - 1).getY()) {
            if (elapsedSeconds == coolRecords.get(coolRecords.size() - 1).getX())
                return;
        }
        Points r = new Points();
        r.setX(elapsedSeconds);
        r.setY(coolLevel);
        coolRecords.add(r);
    }

    /**
     * 在当前时间刻度上记录电机速度值
     * 同一秒内相同的值只记录一次。
     */
    private void recordSpeedPoint() {
        // Speeds are stored in the record's program field. A boost held on emSpeedView does not
        // change motorSpeed, so it never appears on this curve.
        if (speedRecords.size() >= 1 && motorSpeed == speedRecords.get(speedRecords.size() - 1).getY()) {
            if (elapsedSeconds == speedRecords.get(speedRecords.size() - 1).getX())
                return;
        }
        Points r = new Points();
        r.setX(elapsedSeconds);
        r.setY(motorSpeed);
        speedRecords.add(r);
    }

    /**
     * Needs remainingText from initData. Sets the starting remaining time, starts the one-second
     * ticker, and creates an empty record with empty curve lists.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        // 设置监听
        TimeoutDialog.setOnConnectListener(this);
        // 标志为真时默认剩余时间为30分钟,否则剩余时间为0.
        if (DeviceConfig.verificationPassed) {
            // 1800 seconds, that is 30 minutes. Without verification the counter starts at 0, so
            // the start button leads to initLibrary.
            remainingSeconds = 30 * 60;
        } else {
            remainingSeconds = 0;
        }
        // 格式化并显示剩余时间.
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        // 启动定时器.
        this.startTimer();
        // The ticker is already running by now, but its ticks only count while therapy runs.
        // Resetting the counter and lists after starting it therefore loses nothing.
        this.elapsedSeconds = 0;
        // 初始化记录.
        this.operationRecord = new DjmOperationRecord();
        this.powerRecords = new ArrayList<>();
        this.temperatureRecords = new ArrayList<>();
        this.coolRecords = new ArrayList<>();
        this.heatRecords = new ArrayList<>();
        this.speedRecords = new ArrayList<>();
    }

    /**
     * Wires every control. The handlers read and change the shared fields, so the views found in
     * initData must exist, and all device commands go out through sendCommand.
     */
    @Override
    public void initViews() {
        //注册验证回调.
        RenewManager.getInstance().setListener(this);
        //初始化的控件:设置进度条手指触摸时不响应动作 --- 电机进度条
        this.screwSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the bar cannot be dragged, though
                // setProgress still moves it.
                return true;
            }
        });
        //初始化的控件:设置进度条手指触摸时不响应动作 --- 空电机进度条
        this.screwEmptySeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //初始化的控件:开始理疗之后去调整能量.
        this.strengthCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // strengthCover is made visible whenever therapy is stopped and is hidden by
                // startTherapy, so this toast only appears while stopped.
                ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
            }
        });
        // 设置返回按钮的点击事件
        this.backButton.setOnClickListener(new View.OnClickListener() {
            // stopTherapy runs first, queuing the off commands and updating the record even when
            // therapy was not running. The exit tip is offered only while time remains; otherwise
            // the activity finishes.
            @Override
            public void onClick(View v) {
                // 停止物理治疗
                stopTherapy();
                // 如果当前有实例并且剩余时间大于0，显示退出提示并返回，否则直接结束Activity
                if (currentInstance != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else getActivity().finish();
            }
        });
        //选择项目1
        this.mode1CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox flips its own checked state before onClick runs, so the later
                // updateModeChecks call re-checks exactly the box for programMode. A click while
                // running therefore leaves the old choice shown.
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    programMode = 1;
                    LogUtil.info("K1pro 发送命令 ---------  模式1");
                    // The program is sent to the device when it is chosen, not when therapy
                    // starts.
                    sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                }
                updateModeChecks();
            }
        });
        //选择项目2
        this.mode2CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    programMode = 2;
                    LogUtil.info("K1pro 发送命令 ---------  模式2");
                    sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                }
                updateModeChecks();
            }
        });
        //选择项目3
        this.mode3CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    programMode = 3;
                    LogUtil.info("K1pro 发送命令 ---------  模式3");
                    sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                }
                updateModeChecks();
            }
        });
        //选择项目4
        this.mode4CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    programMode = 4;
                    LogUtil.info("K1pro 发送命令 ---------  模式4");
                    sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                }
                updateModeChecks();
            }
        });
        //制冷
        this.coolCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the mode boxes. Choosing cooling when it is already chosen changes
                // nothing, and updateCoolHotViews re-checks the box the click just unchecked.
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else if (heatType != 1) {
                    // Changing type resets both levels and redraws the background at level 0.
                    heatType = 1;
                    coolLevel = 0;
                    heatLevel = 0;
                    updateHotCoolBg(coolLevel);
                }
                updateCoolHotViews();
            }
        });
        //加热
        this.hotCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else if (heatType != 2) {
                    heatType = 2;
                    coolLevel = 0;
                    heatLevel = 0;
                    updateHotCoolBg(heatLevel);
                }
                updateCoolHotViews();
            }
        });
        //制冷/加热档位调节
        this.coolHotSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the background follows the thumb while dragging; levels and commands wait
                // for the release.
                try {
                    updateHotCoolBg(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the level of the active type is taken from the bar. A level is sent
                // only during therapy, but a level of 0 also sends the off command while stopped.
                // With neither type chosen, both levels are zeroed and both off commands are sent.
                try {
                    if (heatType == 1) {
                        coolLevel = (seekBar.getProgress());
                        if (therapyRunning)
                            sendHeatCoolCommand();
                        if (coolLevel == 0) {
                            LogUtil.info("K1pro 发送命令 ---------  制冷控制 0");
                            sendCommand("55 AA 06 00 04 31 02 32 00 9C 36");
                        }
                    } else if (heatType == 2) {
                        heatLevel = (seekBar.getProgress());
                        if (therapyRunning)
                            sendHeatCoolCommand();
                        if (heatLevel == 0) {
                            LogUtil.info("K1pro 发送命令 ---------  加热控制 0");
                            sendCommand("55 AA 06 00 04 31 02 31 00 6C 36");
                        }
                    } else {
                        coolLevel = 0;
                        heatLevel = 0;
                        LogUtil.info("K1pro 发送命令 ---------  制冷控制 0 加热控制 0");
                        sendCommand("55 AA 06 00 04 31 02 32 00 9C 36");
                        sendCommand("55 AA 06 00 04 31 02 31 00 6C 36");
                    }
                    // Redraws the background with the bar's final progress for the active type.
                    updateHotCoolBg(seekBar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 为 circleSeekBar 设置监听器
        this.circleSeekBar.setOnSeekBarChangeListener(new DjmK1ProCircleSeekBar.OnKnobChangeListener() {
            // 当进度发生变化时调用此方法
            @Override
            public void onProgressChanged(DjmK1ProCircleSeekBar circleSeekBar, int progress) {
                // 如果治疗正在进行
                if (therapyRunning) {
                    // While dragging only the label follows the knob. Reaching 60 sets energy to
                    // 60 and sends it at once, before the finger is lifted.
                    try {
                        strengthText.setText("" + circleSeekBar.getCurrentProgress());
                        if (circleSeekBar.getCurrentProgress() >= 60) {
                            energy = 60;
                            updatePowerDisplay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // 当触摸被释放时调用此方法
            @Override
            public void onTouchReleased(DjmK1ProCircleSeekBar circleSeekBar, int progress) {
                LogUtil.infoDetail("onChangedaaaa", "onActionUp====");
                // 如果治疗正在进行
                if (therapyRunning) {
                    try {
                        // On release the knob value, capped at 60, becomes energy.
                        // updatePowerDisplay then sends the relay, strength and voltage commands
                        // and records the change.
                        energy = circleSeekBar.getCurrentProgress();
                        if (energy > 60) {
                            energy = 60;
                        }
                        updatePowerDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                    // While stopped the knob snaps back to 0. updatePowerDisplay then only sets
                    // the label, because therapyRunning is false.
                    energy = 0;
                    updatePowerDisplay();
                    DjmK1ProPhyFragment.this.circleSeekBar.setMainProgress(energy);
                }
            }

            // 当触摸被取消时调用此方法
            @Override
            public void onTouchCancelled(DjmK1ProCircleSeekBar circleSeekBar, int progress) {
                LogUtil.infoDetail("onChangedaaaa", "onActionCancel====");
                // 如果治疗正在进行
                if (therapyRunning) {
                    try {
                        // 如果当前能量值与 circleSeekBar 的当前进度不一致，则更新
                        if (energy != circleSeekBar.getCurrentProgress()) {
                            // Compares with energy, so a cancel that leaves the value unchanged
                            // sends nothing.
                            energy = circleSeekBar.getCurrentProgress();
                            if (energy > 60) {
                                energy = 60;
                            }
                            updatePowerDisplay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                    energy = 0;
                    updatePowerDisplay();
                    DjmK1ProPhyFragment.this.circleSeekBar.setMainProgress(energy);
                }
            }
        });
        //电机加速
        this.emSpeedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While therapy runs, pressing sends the command logged as speed 3 boost, and
                // releasing or cancelling restores the chosen motorSpeed; motorSpeed itself never
                // changes here. While stopped, only a press shows the toast.
                if (therapyRunning) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        emSpeedView.setBackgroundResource(R.drawable.djm_k1pro_main_home_btn_yyspeed_sel);
                        LogUtil.info("K1pro 发送命令 ---------  电机速度3 加速");
                        sendCommand("55 AA 06 00 04 31 02 35 03 AD 74");

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        emSpeedView.setBackgroundResource(R.drawable.djm_k1pro_main_home_btn_yyspeed_nor);
                        if (therapyRunning) {
                            sendMotorSpeedCommand();
                        } else {
                            LogUtil.info("K1pro 发送命令 ---------  电机速度0 停止");
                            sendCommand("55 AA 06 00 04 31 02 35 00 AC 34");
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        emSpeedView.setBackgroundResource(R.drawable.djm_k1pro_main_home_btn_yyspeed_nor);
                        if (therapyRunning) {
                            sendMotorSpeedCommand();
                        } else {
                            LogUtil.info("K1pro 发送命令 ---------  电机速度0 停止");
                            sendCommand("55 AA 06 00 04 31 02 35 00 AC 34");
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtils.showToast(getActivity(), "开始工作后才能加速");
                }
                // Returning true claims the whole gesture, so the matching ACTION_UP or
                // ACTION_CANCEL comes back to this listener after ACTION_DOWN.
                return true;
            }
        });
        //电机速度选择
        this.emModeChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens on the current speed and changes motorSpeed only on confirm.
                showEmModePopup(motorSpeed);
            }
        });
        //点击开始/停止理疗
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While stopped, the checks run in order: a pending equipment failure blocks
                // everything, then missing remaining time goes to initLibrary, then an unset
                // program shows a toast. Only when all three pass is the start command sent.
                if (bleClient.isConnected()) {
                    // 如果治疗已经在运行中，点击按钮将停止治疗
                    if (therapyRunning) {
                        stopTherapy();
                    } else {
                        if (DjmK1ProMainActivity.hasPendingUpdate) {
                            ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                        } else if (remainingSeconds <= 0) {
                            // 防止快速点击
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            // ClickDebounce guards this branch, so quick repeated taps do not call
                            // initLibrary several times.
                            initLibrary(getActivity());
                        } else if (programMode == 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                        } else {
                            LogUtil.info("K1pro 发送命令 ---------  开始");
                            // Sending start does not set therapyRunning. The screen switches to
                            // running only when a MSG_WHAT_START message reaches uiHandler, which
                            // then calls startTherapy.
                            sendCommand("55 AA 06 00 04 31 02 02 01 5C E3");
                        }
                    }
                } else if (getActivity() != null) {
                    // 如果 BLE 正在扫描，显示连接中提示，否则显示超时对话框
                    if (bleClient.isScanning()) {
                        // While not connected, an ongoing scan gets a toast; otherwise the timeout
                        // dialog is shown, and its connect action reaches onConnect2, which
                        // restarts the scan.
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
        //电机正转
        this.forWorkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three hidden panel buttons send their motor commands whether or not therapy
                // runs.
                sendCommand("55 AA 06 00 04 31 02 35 03 AD 74");
            }
        });
        //电机反转
        this.backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 04 31 02 35 04 6F 35");
            }
        });
        //电机停止
        this.stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand("55 AA 06 00 04 31 02 35 00 AC 34");
            }
        });
        this.remainingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five clicks inside one window toggle emControlLayout, and the first click starts
                // a three-second timer that clears the count. For example, clicks at 0, 0.5, 1,
                // 1.5 and 2 seconds toggle the panel. Four clicks followed by a fifth at 3.5
                // seconds start a new count instead.
                if (DeviceConfig.isFlagA) {
                    // 输出调试信息，显示点击次数
                    LogUtil.infoDetail("TAG", " clickCount: " + clickCount);
                    // 如果点击次数为0，设置3秒后重置计数器
                    if (clickCount == 0) {
                        // new Handler() binds to the looper of the click thread, the main thread,
                        // so the reset runs there as well.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickCount = 0;
                            }
                        }, 3000);
                    }
                    // 增加点击次数
                    clickCount++;
                    // 如果点击次数达到5次，重置计数器并切换控制面板显示状态
                    if (clickCount >= 5) {
                        clickCount = 0;
                        if (emControlLayout.getVisibility() == View.VISIBLE) {
                            emControlLayout.setVisibility(View.GONE);
                        } else {
                            emControlLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call is queued on a single background thread, so commands are written in call order.
     * The spaces are removed and the hex text is turned into bytes there. Because writeBytes is
     * synchronized, writes never overlap.
     */
    public void sendCommand(String command) {
        try {
            // execute throws RejectedExecutionException once onDestroy has shut the executor down.
            // The catch swallows it, so commands sent after that are dropped.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // 去掉命令中的空格
                    String cmd = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", cmd);
                    // 将十六进制字符串转换为字节数组
                    byte[] decode = HexUtils.hexToBytes(cmd);
                    // 写入字节数据
                    writeBytes(decode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // Stores this fragment as currentInstance and looks up every view from the root view; the
        // listeners and lazyLoad dereference these fields.
        super.initData();
        //记录当前实例.
        currentInstance = this;
        this.backButton = getRootView().findViewById(R.id.djm_operation_k1pro_iv_back);
        this.remainingText = getRootView().findViewById(R.id.djm_operation_k1pro_tv_remaining);
        this.circleSeekBar = getRootView().findViewById(R.id.djm_operation_k1pro_CircleSeekBar);
        this.heartImage = getRootView().findViewById(R.id.djm_operation_k1pro_HeartImage);
        this.strengthCover = getRootView().findViewById(R.id.djm_operation_k1pro_rl_strength_cover);
        this.strengthText = getRootView().findViewById(R.id.djm_operation_k1pro_tv_strength);
        this.startButton = getRootView().findViewById(R.id.djm_operation_k1pro_iv_start);
        this.mode1CheckBox = getRootView().findViewById(R.id.djm_operation_k1pro_cb_mode_01);
        this.mode2CheckBox = getRootView().findViewById(R.id.djm_operation_k1pro_cb_mode_02);
        this.mode3CheckBox = getRootView().findViewById(R.id.djm_operation_k1pro_cb_mode_03);
        this.mode4CheckBox = getRootView().findViewById(R.id.djm_operation_k1pro_cb_mode_04);
        this.coolCheckBox = getRootView().findViewById(R.id.djm_operation_k1pro_cb_cool);
        this.hotCheckBox = getRootView().findViewById(R.id.djm_operation_k1pro_cb_hot);
        this.screwSeekBar = getRootView().findViewById(R.id.djm_operation_k1pro_sb_screw_position);
        this.screwEmptySeekBar = getRootView().findViewById(R.id.djm_operation_k1pro_sb_screw_position_empty);
        this.emProgressText = getRootView().findViewById(R.id.djm_operation_k1pro_tv_em_progress_value);
        this.coolHotSeekBar = getRootView().findViewById(R.id.djm_operation_k1pro_sb_cool_and_hot_progress);
        this.hotCoolBg = getRootView().findViewById(R.id.djm_operation_k1pro_sb_cool_and_hot_progress_bg);
        this.emSpeedView = getRootView().findViewById(R.id.djm_operation_k1pro_iv_em_speed);
        this.emModeChoice = getRootView().findViewById(R.id.djm_operation_k1pro_iv_em_mode_choice);
        this.emControlLayout = getRootView().findViewById(R.id.djm_k1pro_operation_em_control);
        this.forWorkText = getRootView().findViewById(R.id.djm_k1pro_operation_em_control_tv_forwork);
        this.backText = getRootView().findViewById(R.id.djm_k1pro_operation_em_control_tv_back);
        this.stopText = getRootView().findViewById(R.id.djm_k1pro_operation_em_control_tv_stop);
    }

    /**
     * Puts the controls back to the stopped state with nothing selected, then builds a new
     * BleClient and starts scanning. Notifications arrive in onResponse, and connection changes in
     * onConnected and onDisconnect.
     */
    @Override
    public void lazyLoad() {
        //默认是没有工作的.
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmK1ProPhyFragment  ");
        // 默认选项.
        this.programMode = 0;
        this.heatType = 0;
        this.coolLevel = 0;
        this.heatLevel = 0;
        this.energy = 0;
        this.updateModeChecks();
        this.updateCoolHotViews();
        this.updatePowerDisplay();
        this.updateHotCoolBg(0);
        this.circleSeekBar.setMainProgress(energy);
        this.startButton.setImageResource(R.drawable.djm_k1pro_main_home_btn_start);
        this.strengthCover.setVisibility(View.VISIBLE);
        this.therapyRunning = false;
        //联通蓝牙
        this.bleClient = new BleClient();
        this.bleClient.init(getActivity());
        this.bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        this.bleClient.setSecondBluetoothName("K1");
        this.bleClient.initUUID();
        this.bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // On connect, the device id preference is set to the device address with colons
                // removed and in upper case. Other open screens are sent messages, and the device
                // queries are scheduled.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                //存储设备ID(就是MAC地址)
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The version query, the motor progress query and the location start are posted
                // 500, 1000 and 1500 ms after connecting, so they run half a second apart instead
                // of all at once.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //查询设备版本号.
                        LogUtil.info("K1pro 发送命令 ---------  查询设备版本号");
                        sendCommand("55 AA 05 00 04 33 02 18 1B F0");
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //查询电机进度.
                        LogUtil.info("K1pro 发送命令 ---------  查询电机进度");
                        sendCommand("55 AA 05 00 04 31 02 33 C4 11");
                    }
                }, 1000);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("K1pro -----------------定位");
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);

                // Exceptions from checkEmployeeAndDevice are printed and do not escape the connect
                // callback.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the pending-failure flag, so the start button works again after reconnecting.
            // Also wipes the stored device id, software version and shop name, notifies open
            // screens, and stops therapy through uiHandler.
            @Override/*通知断开*/
            public void onDisconnect() {
                if (getActivity() != null)
                    TimeoutDialog.showTimeoutDialog(getActivity());
                LogUtil.infoDetail("TAG", "---已断开");
                DjmK1ProMainActivity.hasPendingUpdate = false;
                //清空 device_id
                PrefsHelper.putString("device_id", "");
                //清空 software_version
                PrefsHelper.putString("software_version", "");
                //清空 device_shop_name
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                // Posting MSG_WHAT_STOP makes stopTherapy run on the main looper, which owns the
                // views it changes.
                uiHandler.sendEmptyMessage(MSG_WHAT_STOP);
                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
            }

            @Override
            public void onResponse(byte[] value) {
                // The code treats 55AA as the frame header. Spaces are removed so pieces can be
                // joined as plain hex text, and partialData never holds the header itself.
                String hexString = HexUtils.bytesToHex(value).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexString);
                hexString = hexString.replace(" ", "");
                try {
                    // Example with stored partialData P and notification Q55AAR55AAS: Q is joined
                    // as 55AA+P+Q and split again, R is parsed as 55AAR, and S is parsed as 55AAS.
                    // S is also kept as partialData if it is not a valid packet.
                    if (PacketUtil.hasHeader(hexString)) {
                        // A notification that ends on a bare header means the next one continues
                        // that frame without a header. Leaving partialData empty lets the else
                        // branch below build that frame from scratch.
                        boolean endsOnHeader = hexString.endsWith("55AA");
                        String[] strs = PacketUtil.splitOnHeader(hexString);
                        if (strs.length > 0) {
                            hexString = strs[0];
                            if (!TextUtils.isEmpty(hexString)) {
                                hexString = "55AA" + partialData + hexString;
                                partialData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + hexString);
                                String[] joinedStrs = PacketUtil.splitOnHeader(hexString);
                                // 55AA plus partialData plus the first piece is split again: 2
                                // pieces give one frame and 3 give two, and any other count is not
                                // parsed.
                                if (joinedStrs.length == 2) {
                                    K1ProFrameParser.parseFrame("55AA" + joinedStrs[1]);
                                } else if (joinedStrs.length == 3) {
                                    K1ProFrameParser.parseFrame("55AA" + joinedStrs[1]);
                                    K1ProFrameParser.parseFrame("55AA" + joinedStrs[2]);
                                }
                            }
                            // Each piece after the first is a complete or partial frame from this
                            // notification and is parsed with its header put back.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                K1ProFrameParser.parseFrame("55AA" + strs[i]);
                            }

                            // Only an invalid last frame is stored for the next notification; a
                            // valid one, or a bare header at the end, leaves partialData empty.
                            if (!endsOnHeader && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                partialData = strs[strs.length - 1];
                            } else {
                                partialData = "";
                            }
                        }
                    } else {
                        // This notification has no header, so it continues the stored frame. The
                        // text is appended and parsed as soon as 55AA plus partialData forms a
                        // valid packet; until then partialData keeps growing.
                        partialData += hexString;
                        //判断下是否是完整的蓝牙帧.
                        if (PacketUtil.isValidPacket("55AA" + partialData)) {
                            K1ProFrameParser.parseFrame("55AA" + partialData);
                            partialData = "";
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
        //开始连接
        this.bleClient.startScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_k1pro_fragment_operation;
    }

    /**
     * 处理验证结果
     * 结果为0时写入默认剩余时间，然后刷新剩余时间和记录
     */
    @Override
    protected void onVerified(int result) {
        // Any result other than 0 leaves remaining_time as stored and only reloads it.
        super.onVerified(result);
        if (result == 0) {
            // 1200 seconds is 20 minutes. It is stored as text because the MSG_WHAT_REMAINING_TIME
            // handler reads it back with Integer.parseInt.
            PrefsHelper.putString("remaining_time", "1200");
        }
        this.uiHandler.sendEmptyMessage(MSG_WHAT_REMAINING_TIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x10:
                // Request 0x10 returning 0x11 reloads the stored remaining time through
                // onVerified(1), without writing the 1200 default.
                if (resultCode == 0x11) {
                    onVerified(1);
                }
                break;
            default:
                break;
        }
    }

    public int cachedInt = 0;
    public String cachedText = null;

    /**
     * Runs on the main looper. The ticker thread and onVerified post messages here, so timing,
     * record resets and start and stop changes happen on the thread that owns the views.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int messageCode = message.what;
            // 1110 is the one-second tick from startTimer. Ticks arrive all the time, but time is
            // only counted while therapy runs and time remains.
            if (messageCode == 1110) {
                //计时.
                if (therapyRunning && remainingSeconds > 0) {
                    //控制声音的播放.
                    if (elapsedSeconds % 3 == 0) {
                        // The sound plays before the increment, at elapsed 0, 3, 6 and so on, so
                        // once every three counted seconds.
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1.0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Example with 1 second remaining while running: it drops to 0,
                    // sendRemainingTime sends the new time, and the check below stops therapy in
                    // the same tick.
                    elapsedSeconds++;
                    remainingSeconds--;
                    sendRemainingTime();
                }
                if (remainingSeconds <= 0 && therapyRunning) {
                    stopTherapy();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    // stopTherapy has already written the final curves into operationRecord before
                    // it is synced.
                    RecordUploader.syncRecord(getContext(), operationRecord);
                }
            } else if (messageCode == MSG_WHAT_REMAINING_TIME) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                // 标记记录尚未创建.
                PrefsHelper.putString("record_isupload", "false");
                // Loading a remaining time starts a fresh record. With record_isupload set to
                // false just above, the next startTherapy creates and uploads a new record instead
                // of updating the old one.
                elapsedSeconds = 0;
                operationRecord = new DjmOperationRecord();
                powerRecords = new ArrayList<>();
                temperatureRecords = new ArrayList<>();
                coolRecords = new ArrayList<>();
                heatRecords = new ArrayList<>();
                speedRecords = new ArrayList<>();
                //电机位置不为0时弹窗,确认后发送电机反转命令.
                if (batteryLevel != 0) {
                    // The dialog only asks: confirm sends the same command as the hidden reverse
                    // button, and cancel just closes it.
                    try {
                        final TherapyDialog.Builder builder = new TherapyDialog.Builder(getActivity());
                        final TherapyDialog dialog = builder.create();
                        builder.cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendCommand("55 AA 06 00 04 31 02 35 04 6F 35");
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (messageCode == MSG_WHAT_START) {
                // Ignored while already running, so a repeated start message does not add a second
                // set of starting points or resend the speed and level commands.
                if (!therapyRunning) {
                    startTherapy();
                }
            } else if (messageCode == MSG_WHAT_STOP) {
                stopTherapy();
            } else if (messageCode == MSG_WHAT_ONCONNECT2) {
                onConnect2();
            } else if (messageCode == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (messageCode == MSG_WHAT_WORK_COUNTER) {
                // Refreshes the screw bars from batteryLevel.
                updateEnergyProgress();
            } else if (messageCode == MSG_WHAT_WORK_STATE_UPDATE) {
                // This message stops therapy even when it is not running, so the off commands are
                // sent either way.
                stopTherapy();
            } else if (messageCode == MSG_WHAT_WORK_STATE_FAILURE) {
                //外部返回的提示.
                if (!DjmK1ProMainActivity.hasPendingUpdate) {
                    // The flag makes the failure toast appear only once and blocks the start
                    // button until onDisconnect clears it.
                    DjmK1ProMainActivity.hasPendingUpdate = true;
                    ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                }
                if (therapyRunning) {
                    stopTherapy();
                }
            }
        }
    };

    /**
     * Message codes handled by uiHandler. Besides the 1110 tick, only MSG_WHAT_STOP and
     * MSG_WHAT_REMAINING_TIME are posted from this class.
     */
    private static final int MSG_WHAT_ONCONNECT2 = 393235;
    private static final int MSG_WHAT_START = 393222;
    private static final int MSG_WHAT_STOP = 393232;
    private static final int MSG_WHAT_REMAINING_TIME = 393234;
    private static final int MSG_WHAT_WORK_COUNTER = 2313;
    private static final int MSG_WHAT_WORK_STATE_UPDATE = 2457;
    private static final int MSG_WHAT_WORK_STATE_FAILURE = 393252;

    /**
     * Shows 100 minus batteryLevel on the two screw bars, clamped to 1..97, while the text shows
     * the unclamped value. Example: 40 gives 60 on the bars and 60%, and 0 gives 97 on the bars
     * and 100%.
     */
    private void updateEnergyProgress() {
        int value = (100 - batteryLevel);
        if (value > 97) {
            value = 97;
        } else if (value < 1) {
            value = 1;
        }
        try {
            screwSeekBar.setProgress(value);
            screwEmptySeekBar.setProgress(value);
            emProgressText.setText((100 - batteryLevel) + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows energy in the label. During therapy it also switches the relay by whether
     * energy is above 0, sends a strength frame and a voltage frame derived from energy, and adds
     * a power point; while stopped nothing is sent or recorded.
     */
    private void updatePowerDisplay() {
        String power = String.valueOf(energy);
        strengthText.setText(power);
        LogUtil.info("能量 ----------- " + energy);
        LogUtil.info("能量 ----------- " + power);
        //理疗中才发送命令.
        if (therapyRunning) {
            if (energy <= 0) {
                LogUtil.info("K1pro 发送命令 ---------  继电器 关");
                sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
                try {
                    heartImage.setWorkState(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.info("K1pro 发送命令 ---------  继电器 开");
                sendCommand("55 AA 06 00 04 31 02 22 01 9C FA");
                //心动动画开
                try {
                    heartImage.setWorkState(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Example: energy 25 gives 50, which is 32 in hex, and 116, which is 74, padded to
            // 0074. Energy 5 gives A, padded to 0A, and 36, which gives 0024. Energy 60 gives 78
            // and 256, which is 100, padded to 0100. Energy 0 gives 00 and 0010.
            int energyOffset = energy * 2;
            int powerOffset = energy * 4 + 16;
            String powerHex = Integer.toHexString(energyOffset).toUpperCase();
            String powerHex1 = Integer.toHexString(powerOffset).toUpperCase();
            // The strength value is padded to two hex digits and the voltage value to four. With
            // energy capped at 60, both stay within those widths.
            if (powerHex.length() == 1) {
                powerHex = "0" + powerHex;
            }
            switch (powerHex1.length()) {
                case 1:
                    powerHex1 = "000" + powerHex1;
                    break;
                case 2:
                    powerHex1 = "00" + powerHex1;
                    break;
                case 3:
                    powerHex1 = "0" + powerHex1;
                    break;
                default:
                    break;
            }
            LogUtil.info("K1pro 发送命令 ---------  强度：" + powerHex + "       电压：" + powerHex1);
            // Each frame body is built as text and passed through CommandBuilder.build before
            // sending. The strength frame is queued before the voltage frame, so it is written
            // first.
            String command1 = "06 00 04 31 02 1F" + powerHex;
            command1 = CommandBuilder.build(command1);
            sendCommand(command1);
            String command2 = "07 00 04 31 02 25" + powerHex1;
            command2 = CommandBuilder.build(command2);
            sendCommand(command2);
            //记录能量变化
            recordPowerPoint();
        }
    }

    /**
     * Clears both boxes, then checks the one for heatType and sets the text colors, with
     * DJM_C_FFFFFFFF on the chosen box. A heatType outside 0..2 leaves both unchecked and the
     * colors as they were.
     */
    private void updateCoolHotViews() {
        coolCheckBox.setChecked(false);
        hotCheckBox.setChecked(false);
        switch (heatType) {
            case 1:
                coolCheckBox.setChecked(true);
                coolCheckBox.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                hotCheckBox.setTextColor(getResources().getColor(R.color.DJM_C_FFFE9930));
                break;
            case 0:
                coolCheckBox.setTextColor(getResources().getColor(R.color.DJM_C_FF25B7AA));
                hotCheckBox.setTextColor(getResources().getColor(R.color.DJM_C_FFFE9930));
                break;
            case 2:
                hotCheckBox.setChecked(true);
                coolCheckBox.setTextColor(getResources().getColor(R.color.DJM_C_FF25B7AA));
                hotCheckBox.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks all four boxes and checks the one matching programMode; 0 leaves none checked.
     */
    private void updateModeChecks() {
        mode1CheckBox.setChecked(false);
        mode2CheckBox.setChecked(false);
        mode3CheckBox.setChecked(false);
        mode4CheckBox.setChecked(false);
        switch (programMode) {
            case 1:
                mode1CheckBox.setChecked(true);
                break;
            case 2:
                mode2CheckBox.setChecked(true);
                break;
            case 3:
                mode3CheckBox.setChecked(true);
                break;
            case 4:
                mode4CheckBox.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * hotCoolBg draws from the pair of current type and the given level.
     */
    private void updateHotCoolBg(int level) {
        hotCoolBg.setState(heatType, level);
    }

    /**
     * Speeds 1 and 2 send their own commands, while 0 and 3 both send the command logged as speed
     * 0 stop. Choosing 3 in the popup during therapy therefore sends that stop command. Other
     * values send nothing.
     */
    private void sendMotorSpeedCommand() {
        switch (motorSpeed) {
            case 0:
            case 3:
                LogUtil.info("K1pro 发送命令 ---------  电机速度0 停止");
                sendCommand("55 AA 06 00 04 31 02 35 00 AC 34");
                break;
            case 1:
                LogUtil.info("K1pro 发送命令 ---------  电机速度1");
                sendCommand("55 AA 06 00 04 31 02 35 01 6C F5");
                break;
            case 2:
                LogUtil.info("K1pro 发送命令 ---------  电机速度2");
                sendCommand("55 AA 06 00 04 31 02 35 02 6D B5");
                break;
            default:
                break;
        }
    }

    /**
     * Sends one command for the level of the active type, for cool or heat levels 0..3. Nothing is
     * sent for heatType 0 or for a level outside 0..3.
     */
    private void sendHeatCoolCommand() {
        if (heatType == 1) {
            switch (coolLevel) {
                case 0:
                    LogUtil.info("K1pro 发送命令 ---------  制冷控制 0");
                    sendCommand("55 AA 06 00 04 31 02 32 00 9C 36");
                    break;
                case 1:
                    LogUtil.info("K1pro 发送命令 ---------  制冷控制 1");
                    sendCommand("55 AA 06 00 04 31 02 32 01 5C F7");
                    break;
                case 2:
                    LogUtil.info("K1pro 发送命令 ---------  制冷控制 2");
                    sendCommand("55 AA 06 00 04 31 02 32 02 5D B7");
                    break;
                case 3:
                    LogUtil.info("K1pro 发送命令 ---------  制冷控制 3");
                    sendCommand("55 AA 06 00 04 31 02 32 03 9D 76");
                    break;
            }
        } else if (heatType == 2) {
            switch (heatLevel) {
                case 0:
                    LogUtil.info("K1pro 发送命令 ---------  加热控制 0");
                    sendCommand("55 AA 06 00 04 31 02 31 00 6C 36");
                    break;
                case 1:
                    LogUtil.info("K1pro 发送命令 ---------  加热控制 1");
                    sendCommand("55 AA 06 00 04 31 02 31 01 AC F7");
                    break;
                case 2:
                    LogUtil.info("K1pro 发送命令 ---------  加热控制 2");
                    sendCommand("55 AA 06 00 04 31 02 31 02 AD B7");
                    break;
                case 3:
                    LogUtil.info("K1pro 发送命令 ---------  加热控制 3");
                    sendCommand("55 AA 06 00 04 31 02 31 03 6D 76");
                    break;
            }
        }
    }

    /**
     * Shows a full-screen speed picker with i preselected; values other than 1..3 keep the
     * layout's own selection. Tapping the outer layout or cancel closes it. Confirm copies the
     * choice into motorSpeed and, during therapy, sends it.
     */
    private void showEmModePopup(int i) {
        try {
            // 加载布局
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.djm_k1pro_operation_em_pop_selector, null);

            // 如果 popupWindow 已经显示，则关闭它
            if (popupWindow != null && popupWindow.isShowing()) {
                // A popup that is still showing is closed before a new one replaces the field.
                popupWindow.dismiss();
                popupWindow = null;
            }

            // 创建新的 PopupWindow
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(view);

            // 设置背景颜色
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(colorDrawable);

            // 初始化视图
            emModePopLayout = view.findViewById(R.id.djm_k1pro_operation_em_mode_pop_cl);
            emModePopBg = view.findViewById(R.id.djm_k1pro_operation_pop_iv_em_mode_select_bg);
            popConfirmText = view.findViewById(R.id.djm_k1pro_operation_em_mode_pop_tv_confirm);
            popCancelText = view.findViewById(R.id.djm_k1pro_operation_em_mode_pop_tv_cancel);
            emModeGroup = view.findViewById(R.id.djm_k1pro_operation_pop_em_mode_select_rg);

            // 设置点击事件，避免点击背景关闭弹窗
            emModePopBg.setOnClickListener(new View.OnClickListener() {
                // The empty listener makes the inner background consume taps, so they never reach
                // emModePopLayout, whose click closes the popup.
                @Override
                public void onClick(View v) {
                    // 不做操作
                }
            });

            // 根据当前模式设置默认选中项
            switch (i) {
                case 1:
                    emModeGroup.check(R.id.djm_k1pro_operation_em_mode_pop_rb_01);
                    break;
                case 2:
                    emModeGroup.check(R.id.djm_k1pro_operation_em_mode_pop_rb_02);
                    break;
                case 3:
                    emModeGroup.check(R.id.djm_k1pro_operation_em_mode_pop_rb_03);
                    break;
                default:
                    break;
            }

            // 设置点击事件关闭 PopupWindow
            emModePopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            popCancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            popConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据选中的模式设置电机速度
                    switch (emModeGroup.getCheckedRadioButtonId()) {
                        case R.id.djm_k1pro_operation_em_mode_pop_rb_01:
                            if (motorSpeed != 1) {
                                motorSpeed = 1;
                            }
                            break;
                        case R.id.djm_k1pro_operation_em_mode_pop_rb_02:
                            if (motorSpeed != 2) {
                                motorSpeed = 2;
                            }
                            break;
                        case R.id.djm_k1pro_operation_em_mode_pop_rb_03:
                            if (motorSpeed != 3) {
                                motorSpeed = 3;
                            }
                            break;
                        // With no button checked, getCheckedRadioButtonId returns -1, which lands
                        // here and leaves motorSpeed unchanged.
                        default:
                            break;
                    }

                    // 如果治疗正在进行，发送电机速度命令
                    if (therapyRunning) {
                        // While stopped, the choice is only stored; startTherapy sends it at the
                        // next start.
                        sendMotorSpeedCommand();
                    }

                    // 关闭 PopupWindow
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            // 设置 PopupWindow 的宽高并显示
            popupWindow.setWidth(-1);
            // -1 for width and height is MATCH_PARENT, so the popup covers the whole window.
            popupWindow.setHeight(-1);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts tick 1110 to uiHandler every second, starting one second after the call. The counting
     * runs on the main looper, not on the pool threads, and each call builds a new pool.
     */
    private void startTimer() {
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Switches the screen to running, then sends the current speed and cool or heat level. It adds
     * a point on every curve at the current second, so each running stretch begins with a point.
     */
    private void startTherapy() {
        try {
            heartImage.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        strengthCover.setVisibility(View.GONE);
        startButton.setImageResource(R.drawable.djm_k1pro_main_home_btn_stop);
        therapyRunning = true;
        this.sendMotorSpeedCommand();
        this.recordSpeedPoint();
        this.recordPowerPoint();
        this.recordCoolPoint();
        this.recordHeatPoint();
        this.recordTemperaturePoint();
        this.sendHeatCoolCommand();
        //记录尚未创建时填写记录信息.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            // Runs while record_isupload is false, which the remaining-time message sets. The
            // record is filled from stored preferences and the current state, then uploaded as
            // new, and record_isupload becomes true so later starts and stops update it instead.
            // An empty employee name or id is stored as 0.
            String emp_name = PrefsHelper.getString2("djm_emp_name");
            String opID = PrefsHelper.getString2("djm_uniquenumber");
            emp_name = TextUtils.isEmpty(emp_name) ? "0" : emp_name;
            opID = TextUtils.isEmpty(opID) ? "0" : opID;
            this.operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            this.operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            this.operationRecord.setOptionname(emp_name);
            this.operationRecord.setOpid(opID);
            this.operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            this.operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            this.operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            // At the first start elapsedSeconds is 0. Time and curves are refreshed later by
            // sendRemainingTime and stopTherapy.
            this.operationRecord.setTime(String.valueOf(this.elapsedSeconds));
            this.operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            this.operationRecord.setPower(String.valueOf(this.energy));
            this.operationRecord.setTemperature(String.valueOf(this.programMode));
            this.operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            this.operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            this.operationRecord.setRecord(new Gson().toJson(coolRecords));
            this.operationRecord.setPressureRecord(new Gson().toJson(heatRecords));
            this.operationRecord.setProgram(new Gson().toJson(speedRecords));
            this.operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            this.operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), this.operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Records the final values before energy is reset to 0. Otherwise the power curve would end at
     * 0 instead of the last real value. It then sends motor stop, cool off, heat off, strength 0,
     * relay off and pause. Because the record lists are dereferenced, initListeners must have run.
     */
    private void stopTherapy() {
        try {
            heartImage.stopAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.recordSpeedPoint();
        this.recordPowerPoint();
        this.recordCoolPoint();
        this.recordHeatPoint();
        this.recordTemperaturePoint();
        //更新数据库记录 --- 停止的时候
        this.operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        // The stored record_cid is copied in on each update, so the local record being updated is
        // the one with that id.
        this.operationRecord.setTime(String.valueOf(this.elapsedSeconds));
        this.operationRecord.setTemperature(String.valueOf(this.programMode));
        this.operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
        this.operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
        this.operationRecord.setRecord(new Gson().toJson(coolRecords));
        this.operationRecord.setPressureRecord(new Gson().toJson(heatRecords));
        this.operationRecord.setProgram(new Gson().toJson(speedRecords));
        // 记录已创建时才更新
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            // While record_isupload is still false, no record has been created yet, so the update
            // is skipped.
            RecordUploader.updateLocalRecord(getContext(), this.operationRecord);
        }

        strengthCover.setVisibility(View.VISIBLE);
        startButton.setImageResource(R.drawable.djm_k1pro_main_home_btn_start);
        // therapyRunning is cleared before energy is reset, so updatePowerDisplay only changes the
        // label and neither sends nor records the 0. The explicit off commands below cover the
        // device.
        therapyRunning = false;
        energy = 0;
        updatePowerDisplay();
        //设置进度条状态
        circleSeekBar.setMainProgress(energy);
        LogUtil.info("K1pro 发送命令 ---------  电机进度停");
        LogUtil.info("K1pro 发送命令 ---------  发送制冷制热都关闭的命令");
        LogUtil.info("K1pro 发送命令 ---------  强度关");
        LogUtil.info("K1pro 发送命令 ---------  继电器 关");
        LogUtil.info("K1pro 发送命令 ---------  暂停");
        sendCommand("55 AA 06 00 04 31 02 35 00 AC 34");
        //心动动画暂停
        try {
            heartImage.setWorkState(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCommand("55 AA 06 00 04 31 02 32 00 9C 36");
        sendCommand("55 AA 06 00 04 31 02 31 00 6C 36");
        sendCommand("55 AA 06 00 04 31 02 1F 00 CC 2B");
        sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
        sendCommand("55 AA 06 00 04 31 02 02 00 9C 22");
    }

    /**
     * Called on each counted tick. Shows the new remaining time, sends it to the device in a frame
     * built from TimeTextUtils.formatHexMinutes, and saves the record locally on every 20th call.
     */
    private void sendRemainingTime() {
        tickCount++;
        LogUtil.infoDetail("TAG", "=== typeTime ------" + tickCount);
        LogUtil.infoDetail("TAG", "=== remaining_time ------" + remainingSeconds);
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        try {
            String command = "07 00 04 32 02 81" + TimeTextUtils.formatHexMinutes(remainingSeconds);
            command = CommandBuilder.build(command);
            sendCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: on the 40th call with 300 seconds left, the record is saved; with 15 left it is
        // skipped. The end of the session is then saved by stopTherapy and by the sync in the tick
        // handler.
        if (tickCount % 20 == 0) {
            if (remainingSeconds < 20) {
                return;
            }
            this.operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            this.operationRecord.setTime(String.valueOf(this.elapsedSeconds));
            this.operationRecord.setPower(String.valueOf(this.energy));
            this.operationRecord.setTemperature(String.valueOf(this.programMode));
            this.operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            this.operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            this.operationRecord.setRecord(new Gson().toJson(coolRecords));
            this.operationRecord.setPressureRecord(new Gson().toJson(heatRecords));
            this.operationRecord.setProgram(new Gson().toJson(speedRecords));
            //定时存储本地数据
            RecordUploader.updateLocalRecord(getContext(), this.operationRecord);
        }
    }

    /**
     * stopTherapy runs first, so its off commands are queued before the executor is shut down, and
     * shutdown lets queued tasks finish but accepts no new ones. The ticker is then stopped and
     * currentInstance cleared. super.onDestroy runs even if a step throws.
     */
    @Override
    public void onDestroy() {
        try {
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                // closeOn is given the command executor while it still accepts work, together with
                // the client.
                BleClient.closeOn(commandExecutor, bleClient);
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing currentInstance means a back click on a leftover screen no longer offers
            // the exit tip.
            currentInstance = null;
            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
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

    /**
     * Reached through the listener that initListeners registers with TimeoutDialog, and through
     * MSG_WHAT_ONCONNECT2. Restarts the scan on the existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * Callback of the RenewManager listener registered in initViews; it hands the context to
     * checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
