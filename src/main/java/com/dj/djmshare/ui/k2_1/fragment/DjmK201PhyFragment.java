/*
 * Runs the work screen of a Bluetooth treatment device. The user picks one of four modes, sets a
 * power level (at most 50) and a temperature level (0 to 10), and starts or stops a session that
 * counts down its remaining seconds. Button handlers and a main-looper Handler, driven by numbered
 * messages and a one-second tick, share the mode, levels, running flag and time counters. Commands
 * go out as hex text through one ordered sender thread that spaces writes 80 ms apart. Incoming
 * bytes are split into 55AA-headed frames, with an incomplete tail buffered until the next
 * notification. Level changes become step-graph points saved into an operation record, which is
 * uploaded when a session first starts and saved locally every 20 ticks and on stop.
 */
package com.dj.djmshare.ui.k2_1.fragment;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ClickDebounce;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.pickerview.WheelView.WheelPicker;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.upload.RecordUploader;

import app.protocol6.CommandCodes;
import app.protocol6.CommandParser;

import app.core.DeviceConfig;

/**
 * Acts as RenewManager's verification listener through onVerified(Context) and as TimeoutDialog's
 * reconnect listener through onConnect2; initViews and initListeners register it.
 */
public class DjmK201PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener{

    /**
     * Hex text, with no spaces and no leading 55AA header, of a frame that arrived incomplete;
     * onResponse puts it in front of the next chunk and clears it once that chunk is handled.
     */
    String                      receiveBuffer = "";  // 缓存上次未处理的数据

    private TextView            exitText;
    private TextView            runTimeText;
    private ImageButton         switchButton;
    public  BleClient           bleClient;
    private ImageView           modeSelectBg;
    private TextView            modeText;
    private ImageView           deviceImage;
    private TextView            gearText;
    private ImageButton         gearSubButton;
    private ImageButton         gearAddButton;
    private TextView            temText;
    private ImageButton         temSubButton;
    private ImageButton         temAddButton;

    public  DjmOperationRecord     record;
    public  String              recordCid = null;

    /**
     * Seconds left in the session. Each tick while running takes one off, and reaching 0 ends the
     * run. initListeners sets it to 3600 or 0, and message 393234 reloads it from the stored
     * remaining_time value.
     */
    public  int                 remainingTime;
    /**
     * Seconds counted while running, reset to 0 for each new record; it is the X value of every
     * recorded point, so the graph's axis is run seconds, not wall-clock time.
     */
    public  int                 elapsedTime = 0;

    public  ArrayList<Points>   timeRecords = null;
    /**
     * Each point has X = elapsedTime and Y = level; recordTemperature and recordPower fill these
     * lists, and they are serialised to JSON into record on start, on stop and at the periodic
     * save.
     */
    public  ArrayList<Points>   temperatureRecords = null;
    public  ArrayList<Points>   powerRecords = null;

    private PopupWindow                 popupWindow = null;
    private WheelPicker                 wheelPicker;
    private TextView                    popTitle;
    private TextView                    popConfirm;
    private TextView                    popCancel;
    private ConstraintLayout            popLayout;

    private ScheduledExecutorService    scheduler;
    /**
     * One thread, so commands are written in the order sendCommand queued them; onDestroy queues
     * the link close on it and then shuts it down.
     */
    private final ExecutorService       sendExecutor = Executors.newSingleThreadExecutor();
    List<String> modeNames = new ArrayList<String>();

    /**
     * Mode number 1 to 4; modeNames and the wheel picker use index mode - 1, and sendModeCommand
     * sends nothing for any other value.
     */
    private int         mode         = 1; // 模式
    /**
     * Capped at 50 by the plus button and message 393219, and kept at 0 or more by the minus
     * button.
     */
    private int         power        = 0; // 功率档位
    /**
     * Held within 0..10 by the two temperature buttons and set back to 0 by stopWorkout.
     */
    private int         temperature  = 0;
    /**
     * Copied into power when message 393219 is handled.
     */
    public  int         gearValue    = 0;
    /**
     * Shown with a degree sign in testText on message 393233, but only while testMode is on.
     */
    public  int         currentTemp  = 0;

    /**
     * Only tickWorkout changes it, and it is never reset, so the 20-tick save cadence carries on
     * across runs.
     */
    private int         typeTimeCounter     = 0;
    private boolean     running             = false;
    /**
     * Toggled by five quick taps on the device image; while on, testText is visible and shows
     * currentTemp.
     */
    private boolean     testMode            = false;
    private TextView    testText;

    /**
     * Taps on the device image within the current 3-second window.
     */
    private int    clickCount        = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_k201_work;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Lets the timeout dialog's reconnect callback reach onConnect2.
        TimeoutDialog.setOnConnectListener(this);
        // Starting allowance is 3600 seconds when DeviceConfig.isFlagE is set, otherwise 0; with 0
        // the start button goes through initLibrary instead of asking the device to start.
        if (DeviceConfig.isFlagE) {
            remainingTime = 3600;
        }else {
            remainingTime = 0;
        }

        // runTimeText must already be bound by initData, or this call throws.
        updateRunTimeText();

        // The timer ticks for the whole life of the fragment; ticks count down only while running.
        startTimer();

        // Fresh record and point lists; message 393234 resets them the same way when a new session
        // is verified.
        record = new DjmOperationRecord();

        elapsedTime = 0;
        timeRecords = new ArrayList<Points>();
        temperatureRecords = new ArrayList<Points>();
        powerRecords = new ArrayList<Points>();

        // Order matters: list index i is mode i + 1, matching updateModeText and the picker.
        modeNames.add(getString(R.string.djm_k201_mode_01));
        modeNames.add(getString(R.string.djm_k201_mode_02));
        modeNames.add(getString(R.string.djm_k201_mode_03));
        modeNames.add(getString(R.string.djm_k201_mode_04));
    }

    /**
     * Set in initData and cleared in onDestroy; the exit button checks it before offering the exit
     * tip.
     */
    public static DjmK201PhyFragment currentFragment;

    /**
     * Bound to the main looper, so every handled message, including the tick posted from the
     * scheduler thread, changes state and views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 393217:  // 开始工作
                    // Ignored while already running, so a repeated start message neither starts
                    // twice nor resends the mode.
                    if (!running) {
                        startWorkout();
                        // Sends the mode picked while stopped; the mode cannot be changed during a
                        // run.
                        sendModeCommand();
                    }
                    break;

                case 393218:  // 停止工作
                    if (running) {
                        stopWorkout();
                    }
                    break;

                case 393219: // 更新档位
                    LogUtil.infoDetail("TAG", "档位:" + gearValue);
                    // The reported level replaces the local one; above 50 it is capped and the
                    // capped value is sent back. Example: gearValue 57 gives power 50 and sends
                    // hex 32, while gearValue 20 is taken as is and nothing is sent.
                    power = gearValue;
                    if (power > 50) {
                        power = 50;
                        sendPowerLevel();
                    }

                    // A graph point is added only while running, so levels reported while stopped
                    // leave the graph unchanged.
                    if (running) {
                        recordPower();
                    }

                    updatePowerText();
                    break;

                case 393224: // 设备过热
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_w5_High_Temperature));
                    if (running) {
                        stopWorkout();
                    }
                    break;

                case 393225: // 检查手柄连接

                    ToastUtils.showToast(getActivity(), getString(R.string.djm_w5_Please_check_if_the_handle_is_connected));

                    if (running) {
                        stopWorkout();
                    }
                    break;

                case 393232:  // 蓝牙断开
                    // Unlike the other stop cases this does not check running, so it always saves
                    // the record and queues the stop and zero-level commands.
                    stopWorkout();
                    break;

                case  393233:
                    if (testMode) {
                        String s = currentTemp + "℃";
                        testText.setText(s);
                    }

                    break;

                case 393234:   // 刷新运行时间
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // Throws if the stored value is missing or not a number; onVerified only
                    // stores it when animationType is 0.
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    updateRunTimeText();

                    // Marking the record as not uploaded makes the next startWorkout fill it from
                    // the stored customer and order values and upload it as a new record.
                    PrefsHelper.putString("record_isupload", "false");
                    // A new record and graph starting at second 0 for the newly verified session.
                    record = new DjmOperationRecord();

                    elapsedTime = 0;
                    timeRecords = new ArrayList<Points>();
                    temperatureRecords = new ArrayList<Points>();
                    powerRecords = new ArrayList<Points>();

                    break;

                case 393235:
                    // Reconnect request: restarts scanning with the existing client.
                    onConnect2();
                    break;

                case 393250:
                    PrefsHelper.getString2("software_version");

                    break;

                // 运动倒计时的线程
                case 1110:
                    // 开始工作
                    if (running) {
                        // A tick while stopped does nothing, so the countdown pauses between runs
                        // and resumes from the same value.
                        if (remainingTime > 0) {
                            // Sound plays when elapsedTime is 0, 3, 6 and so on before the
                            // increment, that is on the first second of a session and every third
                            // second after.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    // A playback failure is only printed, so the countdown goes
                                    // on.
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedTime++;
                            remainingTime--;

                            tickWorkout();
                        }

                        // Also ends a run started with no time left on its first tick. On reaching
                        // 0, stopWorkout saves the record and the record is then synced.
                        if (remainingTime <= 0 && running) {
                            stopWorkout();
                            ToastUtils.showToast(DjmK201PhyFragment.this.getActivity(), DjmK201PhyFragment.this.getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), record);
                        }
                    }
                    break;

                case 2457:
                    stopWorkout();
                    break;

                }
            }
        };

    /**
     * Appends the current power as a step graph. With an empty list it adds one point. If the
     * value is unchanged at the same second it adds nothing, and if unchanged at a later second it
     * adds (elapsedTime, power). If the value changed, it first adds the old value at the current
     * second, then the new one, so the line jumps straight up. Example: last point (10, 3) and
     * power 4 at second 15 add (15, 3) and then (15, 4).
     */
    private void recordPower() {
        // 功率变化
        if (powerRecords.size() >= 1) {
            if (power == powerRecords.get(powerRecords.size() - 1).getY()) { // 功率重复
                if (elapsedTime == powerRecords.get(powerRecords.size() - 1).getX()) { // 时间重复
                    return;
                }
            } else {
                if (powerRecords.size() >= 1) {
                    // 遇到断点，可能需要插入一个断点
                    Points temPointsPower = new Points();
                    temPointsPower.setX(elapsedTime);
                    temPointsPower.setY(powerRecords.get(powerRecords.size() - 1).getY());
                    powerRecords.add(temPointsPower);
                }
            }
        }
        Points pointsPower = new Points();
        pointsPower.setX(elapsedTime);
        pointsPower.setY(power);
        powerRecords.add(pointsPower);
    }

    /**
     * Same step-graph rule as recordPower, applied to temperature and temperatureRecords.
     */
    private void recordTemperature() {
        // 温度变化
        if (temperatureRecords.size() >= 1) {
            if (temperature == temperatureRecords.get(temperatureRecords.size() - 1).getY()) { // 温度重复
                if (elapsedTime == temperatureRecords.get(temperatureRecords.size() - 1).getX()  ) { // 时间重复
                    return;
                }
            } else {
                if (temperatureRecords.size() >= 1) {
                    // 遇到断点，可能需要插入一个断点
                    Points temPointsTemperature = new Points();
                    temPointsTemperature.setX(elapsedTime);
                    temPointsTemperature.setY(temperatureRecords.get(temperatureRecords.size() - 1).getY());
                    temperatureRecords.add(temPointsTemperature);
                }
            }
        }
        Points pointsTemperature = new Points();
        pointsTemperature.setX(elapsedTime);
        pointsTemperature.setY(temperature);
        temperatureRecords.add(pointsTemperature);
    }

    /**
     * Sends the level as two upper-case hex digits after a fixed prefix. Example: power 12 gives
     * 0C and power 50 gives 32. A one-digit value gets a leading 0, so any level from 0 to 255
     * fills exactly two characters, and a negative level sends 00.
     */
    private void sendPowerLevel() {
        String temPower = "00";
        if (power >= 0) {
            try {
                temPower = Integer.toHexString(power).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (temPower.length() == 1) {
                temPower = "0" + temPower;
            }
        }

        String option = "06 00 61 32 02 02" + temPower;
        sendCommand(PacketUtil.buildPacket(option));
    }

    /**
     * Each mode 1 to 4 has its own fixed command; any other value sends nothing.
     */
    private void sendModeCommand() {
        switch (mode) {
            case 1:
                sendCommand(CommandCodes.ackOption0401);
                break;

            case 2:
                sendCommand(CommandCodes.ackOption0403);
                break;

            case 3:
                sendCommand(CommandCodes.ackOption0406);
                break;

            case 4:
                sendCommand(CommandCodes.ackOption0408);
                break;
        }
    }

    /**
     * Same encoding as sendPowerLevel with a different last field; temperature 10 is sent as 0A.
     */
    private void sendTemperatureLevel() {
        String temTemperature = "00";
        if (temperature >= 0) {
            try {
                temTemperature = Integer.toHexString(temperature).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (temTemperature.length() == 1) {
                temTemperature = "0" + temTemperature;
            }
        }

        String option = "06 00 61 32 02 05" + temTemperature;
        sendCommand(PacketUtil.buildPacket(option));
    }

    /**
     * Runs on sendCommand's sender thread. Commands are written one at a time, with at least 80 ms
     * before each write so the device is not flooded.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] value) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            // An interrupt only cuts the pause short; the write still goes ahead.
            e.printStackTrace();
        }

        try {
            // Before lazyLoad creates the client, commands are dropped here.
            if (bleClient!= null) {
                bleClient.writeData(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips spaces, converts the hex text to bytes and writes them in order on one background
     * thread, so the 80 ms gap never blocks the UI.
     */
    public void sendCommand(String command) {
        try {
            // After onDestroy shuts the executor down, execute throws RejectedExecutionException,
            // which is caught below, so later commands are dropped without notice.
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are removed before conversion, so commands may be written with or
                    // without separators.
                    String redundant = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", redundant);
                    byte[] value = HexUtils.hexToBytes(redundant);
                    writeBytes(value);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePowerText() {
        try {
            gearText.setText(String.valueOf(power));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateModeText() {
        switch (mode) {
            case 1:
                modeText.setText(R.string.djm_k201_mode_01);
                break;

            case 2:
                modeText.setText(R.string.djm_k201_mode_02);
                break;

            case 3:
                modeText.setText(R.string.djm_k201_mode_03);
                break;

            case 4:
                modeText.setText(R.string.djm_k201_mode_04);
                break;
        }
    }

    private void updateTemperatureText() {
        try {
            temText.setText(String.valueOf(temperature));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRunTimeText() {
        String duration = DateFormatUtils.formatDurationHms(remainingTime);
        runTimeText.setText(duration);
    }

    /**
     * Shows a full-screen cyclic wheel of the four mode names, starting at the current mode.
     */
    private void showModeSelector() {
        try {
            LayoutInflater    inflater      = LayoutInflater.from(getActivity());
            View              contentView   = inflater.inflate(R.layout.djm_k201_pop_mode_selector, null);

            // Any popup still showing is closed first, so only one selector is open at a time.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(contentView);

            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(cd);

            popLayout        = (ConstraintLayout) contentView.findViewById(R.id.djm_set_pop_cl);
            popTitle         = (TextView)contentView.findViewById(R.id.djm_set_pop_tv_title);
            popConfirm       = (TextView)contentView.findViewById(R.id.djm_set_pop_tv_confirm);
            popCancel        = (TextView)contentView.findViewById(R.id.djm_set_pop_tv_cancel);
            wheelPicker      = (WheelPicker) contentView.findViewById(R.id.djm_set_pop_scrollPickerView);
            wheelPicker.setData(modeNames);
            wheelPicker.setVisibleItemCount(3);
            wheelPicker.setIndicator(true);
            wheelPicker.setCyclic(true);
            // Modes 1..4 map to positions 0..3; for example mode 3 starts the wheel at position 2.
            wheelPicker.setSelectedItemPosition(mode - 1);

            popConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int currentItemPosition = wheelPicker.getCurrentItemPosition();
                        // Converts the wheel position back to a mode number (position 0 gives mode
                        // 1) and sends the new mode at once, not only at the next start.
                        mode = currentItemPosition + 1;

                        updateModeText();
                        sendModeCommand();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            popCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel leaves mode as it was.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });

            popLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            popupWindow.showAtLocation(contentView,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0,
                    0);

        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; any other exception reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Posts tick message 1110 to the main handler every second, the first after one second; the
     * handler decides whether to count. Ticks continue until onDestroy shuts the scheduler down.
     */
    private void startTimer() {
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Registers for RenewManager verification, which arrives through onVerified(Context).
        RenewManager.getInstance().setListener(this);

        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops first, so the record is updated and stop commands are queued before
                // leaving.
                stopWorkout();

                // With time still left the exit tip is shown; otherwise the activity closes at
                // once.
                if (currentFragment != null && remainingTime > 0 ) {
                    //处于激活状态
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });

        deviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.infoDetail("TAG", " clickCount: " + clickCount);

                // The first tap opens a 3-second window that resets the count, and five taps
                // inside it toggle test mode. Example: five taps between 0.0 s and 2.5 s toggle
                // it; four taps and a fifth at 3.2 s start again from 1.
                if (clickCount == 0) {
                    // new Handler() binds to the looper of the calling thread, here the UI thread
                    // that delivered the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0;
                        }
                    }, 3000);
                }
                clickCount++;

                if (clickCount >= 5) {
                    clickCount = 0;

                    if (testMode) {
                        testMode = false;
                        testText.setVisibility(View.GONE);
                    } else {
                        testMode = true;
                        testText.setVisibility(View.VISIBLE);
                        // Entering test mode also sends a command to the device; leaving it only
                        // hides the text.
                        sendCommand(CommandCodes.notifyFlag020C);

                    }
                }
            }
        });

        gearSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level buttons need a connection and a running session. Each press updates the
                // text, sends the level and adds a graph point; a press at the limit resends the
                // same value and adds a point only if the second has changed.
                if (bleClient.isConnected()) {
                    if (running) {
                        power = power - 1;
                        if (power < 0) {
                            power = 0;
                        }

                        updatePowerText();
                        sendPowerLevel();
                        recordPower();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        gearAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        power = power + 1;
                        // Power is capped at 50.
                        if (power > 50) {
                            power = 50;
                        }

                        updatePowerText();
                        sendPowerLevel();
                        recordPower();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        temSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        temperature = temperature - 1;
                        if (temperature < 0) {
                            temperature = 0;
                        }

                        updateTemperatureText();
                        sendTemperatureLevel();
                        recordTemperature();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        temAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        temperature = temperature + 1;
                        // Temperature is capped at 10, a smaller range than power.
                        if (temperature > 10) {
                            temperature = 10;
                        }

                        updateTemperatureText();
                        sendTemperatureLevel();
                        recordTemperature();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });

        modeSelectBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode can be changed only while stopped.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                } else {
                    showModeSelector();
                }
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        stopWorkout();
                    } else {
                        // With no time left the session must be verified first through
                        // initLibrary; the debounce makes quick repeat taps do nothing.
                        if (remainingTime <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            initLibrary(getActivity());
                        } else {
                            // Only asks the device to start; running becomes true only through
                            // message 393217, which calls startWorkout.
                            sendCommand(CommandCodes.ackOption0201);
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        // While disconnected, a scan already in progress only shows a toast;
                        // otherwise the timeout dialog is shown, whose reconnect callback restarts
                        // the scan.
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Publishes this instance and binds every view; initListeners, initViews and lazyLoad all
        // use these fields, so this must run first.
        currentFragment = this;

        exitText = (TextView) getRootView().findViewById(R.id.djm_k201_operation_tv_exit_order);
        runTimeText = (TextView) getRootView().findViewById(R.id.tv_k201_fragment_function_run_time);
        switchButton = (ImageButton) getRootView().findViewById(R.id.ib_k201_fragment_function_switch);
        modeSelectBg = (ImageView) getRootView().findViewById(R.id.iv_k201_mode_select_bg);
        modeText = (TextView) getRootView().findViewById(R.id.tv_k201_select_mode);
        deviceImage = (ImageView) getRootView().findViewById(R.id.tv_K201_fragment_device_image);
        gearText = (TextView) getRootView().findViewById(R.id.tv_k201_fragment_gear);
        gearSubButton = (ImageButton) getRootView().findViewById(R.id.djm_k201_phy_ib_gear_sub);
        gearAddButton = (ImageButton) getRootView().findViewById(R.id.djm_k201_phy_ib_gear_add);
        temText = (TextView) getRootView().findViewById(R.id.tv_k201_fragment_tem);
        temSubButton = (ImageButton) getRootView().findViewById(R.id.djm_k201_phy_ib_tem_sub);
        temAddButton = (ImageButton) getRootView().findViewById(R.id.djm_k201_phy_ib_tem_add);
        testText = (TextView) getRootView().findViewById(R.id.tv_k201_fragment_test_text);
    }

    @Override
    public void lazyLoad() {
        // The stored device code chooses the picture and is also the Bluetooth name the client
        // looks for.
        String deviceCode = PrefsHelper.getString2("device_code");

        if ("DKM3".equals(deviceCode)) {
            deviceImage.setBackgroundResource(R.drawable.ic_sp_icon_dkm3);
        } else if ("L5".equals(deviceCode)) {
            deviceImage.setBackgroundResource(R.drawable.ic_sp_icon_l5);
        } else {
            deviceImage.setBackgroundResource(R.drawable.ic_sp_icon_k201);
        }

        updateModeText();
        updateTemperatureText();
        updatePowerText();

        running = false;

        // A new client on each load; sendCommand drops writes until this point.
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(deviceCode);
        bleClient.initUUID();

        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");

                // The device address, with colons removed and upper-cased, is stored as device_id
                // and later copied into the record by startWorkout.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                // Other screens are told only if they are currently open.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The follow-up command goes out 500 ms after the connection, and location
                // reporting starts at 1500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(CommandCodes.notifyFlag0207);
                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // The upgrade flag and the stored device details are cleared on every disconnect.
                DeviceConfig.isK21Upgrade = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }

                LogUtil.infoDetail("TAG", "---已断开");

                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                // Stopping is posted to the main handler rather than called directly, so state and
                // view changes happen on the UI thread.
                handler.sendEmptyMessage(393232);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] message) {
                // Every notification goes first to the firmware updater, then through frame
                // assembly below.
                byte[] value = message;
                try {
                    String sssss = HexUtils.bytesToHex(value);
                    sssss = sssss.trim();
                    sssss = sssss.replace(" ", "");
                    // A chunk containing this marker sets the upgrade flag, which stays set until
                    // the next disconnect.
                    if (sssss.contains("55504752")) {
                        DeviceConfig.isK21Upgrade = true;
                        LogUtil.infoDetail("TAG", "  设备已进入升级模式  AppConfig.is_K2_1_UPGR = " + DeviceConfig.isK21Upgrade);
                    }

                    LogUtil.infoDetail("test", HexUtils.bytesToHex(value) + "----onrespone");
                    UpdateMcuUtil.getInstance().onDataReceivedFromBLE(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String s = HexUtils.bytesToHex(value);
                s = s.trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + s);
                // Frames start with the 55AA header; splitting removes it, so each piece gets it
                // back before parsing.
                s = s.replace(" ", "");

                try {
                    if (PacketUtil.hasHeader(s)) {
                        String[] strs = PacketUtil.splitOnHeader(s);
                        if (strs.length > 0) {
                            // The piece before the first header continues the frame buffered from
                            // the previous chunk.
                            String datdata = strs[0];
                            if (!TextUtils.isEmpty(datdata)) {
                                // Example: buffer AB01 and chunk 02CD55AA... give 55AAAB0102CD,
                                // which is then parsed as one frame.
                                datdata = "55AA" + receiveBuffer + datdata;
                                receiveBuffer = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + datdata);

                                // The joined text starts with the header, so two pieces mean one
                                // frame and three mean two; any other count parses nothing here.
                                String[] splits = PacketUtil.splitOnHeader(datdata);
                                if (splits.length == 2) { // 只有一条数据
                                    CommandParser.parseFrame("55AA" + splits[1]);
                                } else if (splits.length == 3) {
                                    CommandParser.parseFrame("55AA" + splits[1]);
                                    CommandParser.parseFrame("55AA" + splits[2]);
                                }
                            } else {
                                // When the chunk begins right at a header, the first piece is
                                // empty and any buffered tail is discarded.
                                receiveBuffer = "";
                            }

                            // Every piece after the first header is parsed as its own frame.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                CommandParser.parseFrame("55AA" + strs[i]);
                            }

                            // The last piece has already been parsed above as well, so an
                            // incomplete tail is both parsed and buffered, unless a marker ends
                            // the chunk after it.
                            if (!s.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                receiveBuffer = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // A chunk without a header is pure continuation: it is appended, and the
                        // buffer is parsed and cleared once it forms a valid packet; until then it
                        // keeps growing.
                        receiveBuffer = receiveBuffer + s;
                        String s1 = "55AA" + receiveBuffer;
                        // 新增的补包必须单独验证
                        if (PacketUtil.isValidPacket(s1)) {
                            CommandParser.parseFrame(s1);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout is only logged here.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });

        // Scanning starts at once; results arrive through the listener above.
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int animationType) {
        super.onVerified(animationType);

        // A type-0 verification grants 1800 seconds; other types keep whatever remaining_time is
        // already stored, which message 393234 then reads.
        if (animationType == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }

        // Goes through the handler so the time reload and record reset run on the UI thread.
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 17 for request 16 counts as a type-1 verification, which keeps the stored
        // time.
        if (requestCode == 16) {
            if (resultCode == 17) {
                onVerified(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Saves the current record and tells the device to stop before the link is closed. The
            // stop commands are queued on the sender thread, and the link is closed behind them.
            stopWorkout();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient!= null) {
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                // shutdown lets the queued stop commands and the close still run, but refuses new
                // commands.
                sendExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentFragment = null;

            // Stopping the scheduler ends the one-second ticks.
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    // 停止工作
    private void stopWorkout() {
        // Also called when not running (exit, disconnect, destroy), so each call adds final
        // points, saves the record and sends stop plus zero levels.
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        running = false;

        // Points are taken before the levels are zeroed, so the graph ends at the levels in use
        // when stopped.
        recordTemperature();
        recordPower();

        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setRecord(new Gson().toJson(timeRecords));
        record.setTemperatureRecord(new Gson().toJson(temperatureRecords));
        record.setPowerRecord(new Gson().toJson(powerRecords));

        // Saves locally unless record_isupload is "false", that is unless startWorkout has not yet
        // uploaded this session's record.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
        // The stop command goes first, then both levels are set to 0 locally and on the device,
        // all in order through the sender queue.
        sendCommand(CommandCodes.ackOption0200);

        temperature = 0;
        power = 0;
        updateTemperatureText();
        updatePowerText();
        sendTemperatureLevel();
        sendPowerLevel();
    }

    // 开始工作
    private void startWorkout() {
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_stop);
        running = true;

        // Points at the current second mark where this run begins on the graph.
        recordTemperature();
        recordPower();

        // True only before the first start after message 393234; the record is then filled and
        // uploaded once, and later starts in the same session only add points.
        boolean isUploaded = "false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"));
        if (isUploaded) {
            String optionName  = PrefsHelper.getString2("djm_emp_name");
            String opid        = PrefsHelper.getString2("djm_uniquenumber");
            // A missing operator name or id is stored as "0" rather than left empty.
            if (TextUtils.isEmpty(optionName)) {
                optionName = "0";
            }

            if (TextUtils.isEmpty(opid)) {
                opid = "0";
            }

            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(optionName);
            record.setOpid(opid);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setMode(String.valueOf(mode));
            record.setPower(String.valueOf(power));
            record.setTemperature(String.valueOf(temperature));
            record.setRecord(new Gson().toJson(timeRecords));
            record.setPowerRecord(new Gson().toJson(powerRecords));
            record.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), record);
            // Marks the upload done, so stopWorkout and later starts update this record instead.
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    private void tickWorkout() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeTimeCounter);

        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        typeTimeCounter++;
        // Every 20th tick saves the record locally, for example at ticks 20, 40 and 60; with under
        // 20 seconds left the save is skipped, and the final state is saved by stopWorkout.
        if (typeTimeCounter % 20 == 0) {
            if (remainingTime >= 20) {
                record.setCid(PrefsHelper.getString2("record_cid"));
                record.setTime(String.valueOf(elapsedTime));
                record.setMode(String.valueOf(mode));
                record.setPower(String.valueOf(power));
                record.setTemperature(String.valueOf(temperature));
                record.setRecord(new Gson().toJson(timeRecords));
                record.setPowerRecord(new Gson().toJson(powerRecords));
                record.setTemperatureRecord(new Gson().toJson(temperatureRecords));
                RecordUploader.updateLocalRecord(getContext(), record);
            }
        }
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
        // Called by the timeout dialog and by message 393235; restarts the scan with the existing
        // client.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Passes RenewManager's verification callback on to the base class check.
        checkValidation(context);
    }

}
