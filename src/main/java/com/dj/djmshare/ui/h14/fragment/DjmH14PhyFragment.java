/*
 * Drives one Bluetooth treatment device from a single screen: four program buttons, a power dial,
 * a start/stop switch, a countdown of authorised time, and a level and error display. User actions
 * become hex commands that sendCommand queues onto one background thread. Incoming notifications
 * are reassembled into frames in onResponse and passed to FrameDispatcher. State shown on screen
 * changes through the main-thread handler, which gets a tick every second from startTimer and
 * other message codes from callbacks. The running flag is set only by startTraining on message
 * 0x60001, not by the switch button; while running, each tick counts down the time and saves a
 * record built from step-shaped mode, power and temperature histories.
 */
package com.dj.djmshare.ui.h14.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import protocol2.FrameDispatcher;
import protocol2.ProtocolCommand;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.TimeTextUtils;
import app.util.ToastUtils;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.upload.RecordUploader;
import app.core.DeviceConfig;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.h14.widget.H14ControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers for verification results through RenewManager and reconnect requests through
 * TimeoutDialog; both callbacks are near the end of the class.
 */
public class DjmH14PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * View references are bound in initData, and initViews attaches listeners to them, so those
     * listeners rely on initData having run first.
     */
    private TextView djm_h14_operation_tv_exit_order;
    private H14ControlView tempControl;
    private ImageView iv_temp_icon, iv_h14_fragment_function_zk, iv_h14_fragment_function_time_icon;
    private TextView tv_temp, tv_h14_fragment_function_run_time;
    private Button iv_h14_fragment_function_mode1, iv_h14_fragment_function_mode2, iv_h14_fragment_function_mode3, iv_h14_fragment_function_mode4;
    private ImageButton ib_h14_fragment_function_switch;
    /***********************
     * 功能相关
     ***********************/
    public int remainingTime;
    /**
     * Fires the one-second tick; it is created in startTimer and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Serialises every BLE write on one thread, so commands reach the device in the order
     * sendCommand was called; onDestroy queues the close behind the last command before shutting
     * it down.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created in lazyLoad; the switch handler calls it without a null check, so that handler
     * assumes lazyLoad has already run.
     */
    public BleClient bleClient;
    /**
     * Static handle to the live fragment, set in initData and cleared in onDestroy; the exit
     * button tests it before checking the remaining time.
     */
    public static DjmH14PhyFragment instance = null;
    /**
     * Only read in this class, for the history and the record; nothing here assigns it after this
     * initial 0.
     */
    public int temperature = 0; // 初始温度
    /**
     * Chooses the level image on message 0x60002; values 0 to 10 each have their own drawable, and
     * any other value shows the level 10 image.
     */
    public int level = 0;
    /**
     * Shown as "E0" followed by the number on message 0x60004, so 3 shows E03 and 12 shows E012.
     */
    public int errorCode = 0;   // 错误码
    /**
     * Hex text, without its 55AA header, of a frame whose tail has not arrived yet; onResponse
     * prepends it to the next notification and clears it once a frame is completed.
     */
    String tempStr = "";
    /**
     * Operation record for the current authorisation; replaced in initListeners and on message
     * 0x60012, and filled from the fields below before each upload or save.
     */
    public DjmOperationRecord record;
    /**
     * Seconds of running time since the last reset; this is the X axis of all three histories and
     * the time written into the record.
     */
    public int elapsedTime = 0;
    /**
     * Point lists with X = elapsedTime and Y = the value, serialised to JSON into the record; they
     * stay null until initListeners, so the record methods depend on it having run.
     */
    public ArrayList<Points> modeHistory = null;
    public ArrayList<Points> powerHistory = null;
    public ArrayList<Points> temperatureHistory = null;

    /**
     * 0 means no program is chosen, which blocks starting; 1 to 4 select the button and the
     * duration in updateModeButtons.
     */
    private int mode = 0;   // 当前档位
    /**
     * Level from the dial, sent to the device by sendPowerCommand; it is reset to 0 whenever a
     * program is chosen.
     */
    private int power = 0;  // 当前温度

    /**
     * Reference for the time icon's stages; it is set to the freshly loaded remainingTime when a
     * verification result arrives.
     */
    public int totalTime = 2400;
    /**
     * Seconds left in the current program; it counts down with remainingTime and stops training at
     * 0, after which updateModeButtons reloads the program's full duration.
     */
    public int targetTime = 2400;
    /**
     * Program durations in seconds: 2400 is 40 minutes, 2100 is 35 and 1800 is 30.
     */
    private int modeOneTime = 2400;
    private int modeTwoTime = 2400;
    private int modeThreeTime = 2100;
    private int modeFourTime = 1800;
    /**
     * Counts display updates made while running; every 20th one saves the record locally.
     */
    private int typeTime = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_h14_work;
    }


    /**
     * Binds the views and publishes instance; it only looks views up and sends nothing to the
     * device.
     */
    @Override
    public void initData() {
        super.initData();

        instance = this;

        djm_h14_operation_tv_exit_order = getRootView().findViewById(R.id.djm_h14_operation_tv_exit_order);
        iv_h14_fragment_function_mode1 = getRootView().findViewById(R.id.iv_h14_fragment_function_mode1);
        iv_h14_fragment_function_mode2 = getRootView().findViewById(R.id.iv_h14_fragment_function_mode2);
        iv_h14_fragment_function_mode3 = getRootView().findViewById(R.id.iv_h14_fragment_function_mode3);
        iv_h14_fragment_function_mode4 = getRootView().findViewById(R.id.iv_h14_fragment_function_mode4);
        tempControl = getRootView().findViewById(R.id.tempControl);
        iv_temp_icon = getRootView().findViewById(R.id.iv_temp_icon);
        tv_temp = getRootView().findViewById(R.id.tv_temp);
        iv_h14_fragment_function_zk = getRootView().findViewById(R.id.iv_h14_fragment_function_zk);
        tv_h14_fragment_function_run_time = getRootView().findViewById(R.id.tv_h14_fragment_function_run_time);
        ib_h14_fragment_function_switch = getRootView().findViewById(R.id.ib_h14_fragment_function_switch);
        iv_h14_fragment_function_time_icon = getRootView().findViewById(R.id.iv_h14_fragment_function_time_icon);
    }

    /**
     * Wires every control. Each click either changes local state and sends a command, or is
     * refused with a toast. Also registers this fragment for verification callbacks.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        djm_h14_operation_tv_exit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop is sent on every exit press, even when nothing runs, which also adds
                // closing history points and may rewrite the local record.
                DjmH14PhyFragment.this.stopTraining();

                // With authorised time left, exit is confirmed through a dialog instead of
                // closing; with none left, the activity finishes at once.
                if (instance != null) {
                    if (remainingTime > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                }
                getActivity().finish();
            }
        });
        iv_h14_fragment_function_mode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reselecting the current program does nothing, so a repeat tap does not reset
                // power.
                if (mode == 1) {
                    return;
                }
                // While running, the choice is refused, so targetTime is never replaced in the
                // middle of a run.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                // Choosing a program loads its duration into targetTime through updateModeButtons,
                // then drops power to 0 on both the dial and the device.
                mode = 1;
                updateModeButtons();
                power = 0;
                tempControl.setPower(power);
                sendPowerCommand();
            }
        });
        // Same steps as the first program, with mode 2 and its 2400-second duration.
        iv_h14_fragment_function_mode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 2;
                updateModeButtons();
                power = 0;
                tempControl.setPower(power);
                sendPowerCommand();
            }
        });
        // Same steps with mode 3, whose duration is 2100 seconds.
        iv_h14_fragment_function_mode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 3) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 3;
                updateModeButtons();
                power = 0;
                tempControl.setPower(power);
                sendPowerCommand();
            }
        });
        // Same steps with mode 4, whose duration is 1800 seconds.
        iv_h14_fragment_function_mode4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 4) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 4;
                updateModeButtons();
                power = 0;
                tempControl.setPower(power);
                sendPowerCommand();
            }
        });
        // The checks run in order: connection, then stop if running, then authorised time, then
        // program choice. The start command is sent only when all of them pass.
        ib_h14_fragment_function_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection, a scan in progress only gets a toast; otherwise the
                // timeout dialog is shown, and its connect callback is onConnect2, which rescans.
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
                if (running) {
                    stopTraining();
                    return;
                }

                // No authorised time is left, so the verification flow starts instead of the
                // device.
                if (DjmH14PhyFragment.this.remainingTime <= 0) {
                    initLibrary(getActivity());
                    return;
                }

                // 检查是否选择程序
                if (mode == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                    return;
                }
                // The toast shows the program length, for example targetTime 2100 formatted by
                // TimeTextUtils; a missing string resource only skips the toast.
                try {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.project_operation_tip) + " " + TimeTextUtils.formatMinutesSecondsText(targetTime));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                // Only the command goes out here. running is set later, when message 0x60001
                // arrives, so the countdown does not start before then.
                sendCommand(ProtocolCommand.CMD_31_02_02_01);
            }
        });
        // An unchanged value is ignored. A real change is added to the power history only while
        // running, but it is always sent to the device.
        tempControl.setOnTempChangeListener(new H14ControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int newTemp) {
                if (newTemp != power) {
                    power = newTemp;
                    if (running) {
                        recordPower();
                    }
                    sendPowerCommand();
                }
            }
        });
    }

    /**
     * Resets the session: authorised time, the one-second timer, program selection, and an empty
     * record with empty histories.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        TimeoutDialog.setOnConnectListener(this);

        // With DeviceConfig.isFlagE set, 2400 seconds are available without verification;
        // otherwise the switch will not start until a verification stores a time.
        if (DeviceConfig.isFlagE) {
            remainingTime = 2400;
        } else {
            remainingTime = 0;
        }
        tv_h14_fragment_function_run_time.setText(DateFormatUtils.formatDurationHms(remainingTime));

        // 启动倒计时定时器
        startTimer();

        // mode 0 leaves all buttons unselected and targetTime as it was, because updateModeButtons
        // has no case for 0.
        mode = 0;
        updateModeButtons();

        elapsedTime = 0; // 重置计时秒数
        record = new DjmOperationRecord();
        modeHistory = new ArrayList<Points>();
        powerHistory = new ArrayList<Points>();
        temperatureHistory = new ArrayList<Points>();
    }

    /**
     * addTime 0 stores the default 2400 seconds first; any other value keeps whatever
     * remaining_time is already stored. The reload and the record reset are posted as 0x60012, so
     * they happen on the main thread.
     */
    @Override
    protected void onVerified(int addTime) {
        super.onVerified(addTime);
        if (addTime == 0) {
            PrefsHelper.putString("remaining_time","2400");
        }
        handler.sendEmptyMessage(0x60012);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0x10 returning result 0x11 counts as a verification that keeps the stored
            // time, the same as onVerified(1).
            case 0x10:
                if (resultCode == 0x11) {
                    onVerified(1);
                }
                return;
            default:
                return;
        }
    }

    /**************************************************************************************************
     * 功能处理
     ***************************************************************************************************/
    private boolean running = false; // 是否正在运行

    /**
     * Runs on message 0x60001. Adds opening history points and, once per verification, fills and
     * uploads a new record. It then marks the record uploaded, so later starts only update it.
     */
    private void startTraining() {
        running = true;
        ib_h14_fragment_function_switch.setImageResource(R.drawable.djm_xdy_ic_stop);
        ib_h14_fragment_function_switch.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_sel);

        recordTemperature();
        recordPower();
        recordMode();

        // record_isupload is set to "false" on message 0x60012, so this branch runs on the first
        // start after each verification; any other stored value skips the upload.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String operator = PrefsHelper.getString2("djm_emp_name");
            String operatorNo = PrefsHelper.getString2("djm_uniquenumber");
            // An empty operator name or number is stored as "0".
            if(TextUtils.isEmpty(operator)){
                operator = "0";
            }
            if(TextUtils.isEmpty(operatorNo)){
                operatorNo = "0";
            }
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(operator);
            record.setOpid(operatorNo);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            // On this path elapsedTime is still 0, because it is reset together with the flag and
            // only grows while running.
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setTemperature(temperature + "");
            record.setMode(mode + "");
            record.setPower(power + "");
            record.setRecord(new Gson().toJson(modeHistory));
            record.setPowerRecord(new Gson().toJson(powerHistory));
            record.setTemperatureRecord(new Gson().toJson(temperatureHistory));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * This is called from many paths, including disconnect, errors, onDestroy and the exit button,
     * whether or not training is running. Each call appends history points, rewrites the local
     * record once the current order's record has been created, and sends STOP.
     */
    private void stopTraining() {
        // Closing points make each history end at the stop time.
        recordTemperature();
        recordPower();
        recordMode();

        // The record id is read from record_cid on every save rather than kept in a field.
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setTemperature(temperature + "");
        record.setMode(mode + "");
        record.setPower(power + "");
        record.setRecord(new Gson().toJson(modeHistory));
        record.setPowerRecord(new Gson().toJson(powerHistory));
        record.setTemperatureRecord(new Gson().toJson(temperatureHistory));
        // Before the first start of a verification nothing has been uploaded, so no local record
        // exists to rewrite and the save is skipped.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
        running = false;
        ib_h14_fragment_function_switch.setImageResource(R.drawable.djm_xdy_ic_start);
        ib_h14_fragment_function_switch.setBackgroundResource(R.drawable.djm_xdy_ic_start_bg_nor);
        // STOP is sent even when the device was not running.
        sendCommand(ProtocolCommand.CMD_31_02_02_00);
    }

    /**
     * Called once per running tick. Redraws the remaining time, saves the record locally on every
     * 20th call, and picks one of five icons by how much of totalTime is left.
     */
    private void updateTimeDisplay() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeTime);
        tv_h14_fragment_function_run_time.setText(DateFormatUtils.formatDurationHms(remainingTime));
        // typeTime is incremented before the test, so saves fall on the 20th, 40th, 60th running
        // tick and so on.
        if (++typeTime % 20 == 0) {
            // 更新历史记录数据
            if (remainingTime < 20){
                return;
            }
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setTemperature(temperature + "");
            record.setMode(mode + "");
            record.setPower(power + "");
            record.setRecord(new Gson().toJson(modeHistory));
            record.setPowerRecord(new Gson().toJson(powerHistory));
            record.setTemperatureRecord(new Gson().toJson(temperatureHistory));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
        // For totalTime 2400: 2400 or more shows the first icon, 1585 to 2399 the second, 793 to
        // 1584 the third, 1 to 792 the fourth, and 0 the last.
        if (remainingTime > (totalTime - 1)) {
            iv_h14_fragment_function_time_icon.setBackgroundResource(R.drawable.djm_xdy_t_1);
        } else if (remainingTime > (totalTime * 0.66)) {
            iv_h14_fragment_function_time_icon.setBackgroundResource(R.drawable.djm_xdy_t_2);
        } else if (remainingTime > (totalTime * 0.33)) {
            iv_h14_fragment_function_time_icon.setBackgroundResource(R.drawable.djm_xdy_t_3);
        } else if (remainingTime > 0) {
            iv_h14_fragment_function_time_icon.setBackgroundResource(R.drawable.djm_xdy_t_4);
        } else {
            iv_h14_fragment_function_time_icon.setBackgroundResource(R.drawable.djm_xdy_t_5);
        }
    }


    /**
     * Every UI and session change runs here on the main thread. Codes 0x60001, 0x60002, 0x60004,
     * 0x60022 and 0x999 are not sent anywhere in this class.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0x456) { // 倒计时 执行
                // A tick counts only while running with authorised time left; while stopped, ticks
                // change nothing.
                if (running && remainingTime > 0) {
                    // The test comes before the increment, so the sound plays on running seconds
                    // 0, 3, 6 and so on.
                    if (elapsedTime % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    elapsedTime++;
                    remainingTime--;
                    targetTime--;
                    updateTimeDisplay();
                    // The program has ended: training stops, and updateModeButtons reloads the
                    // program's full duration into targetTime for the next run.
                    if (targetTime <= 0) {
                        stopTraining();
                        updateModeButtons();
                    }
                } else if (running) {
                    stopTraining();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    // 记录上传
                    RecordUploader.syncRecord(getContext(), record);
                }
            } else if (msg.what == 0x60001) {
                if (!running) {
                    startTraining();
                    return;
                }
            } else if (msg.what == 0x60002) {
                // The level image is redrawn only when this message arrives, using the current
                // value of level.
                switch (level) {
                    case 10:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_10);
                        break;
                    case 9:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_9);
                        break;
                    case 8:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_8);
                        break;
                    case 7:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_7);
                        break;
                    case 6:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_6);
                        break;
                    case 5:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_5);
                        break;
                    case 4:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_4);
                        break;
                    case 3:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_3);
                        break;
                    case 2:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_2);
                        break;
                    case 1:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_1);
                        break;
                    case 0:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_0);
                        break;
                    default:
                        iv_h14_fragment_function_zk.setBackgroundResource(R.drawable.djm_xdy_10);
                        break;
                }
            } else if (msg.what == 0x60010) { // 停止计时器
                // Sent by onDisconnect, so a lost connection stops training and saves the record.
                stopTraining();
            } else if (msg.what == 0x60004) {
                ToastUtils.showToast(getActivity(), "E0" + errorCode);
                // This path stops only when running, unlike the disconnect path.
                if (running) {
                    // 停止计时器
                    stopTraining();
                }
            } else if (msg.what == 0x60012) {
                //设置小时间
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // remaining_time must hold a decimal integer; otherwise parseInt throws and the
                // reset below does not happen. totalTime is reset as well, so the time icon starts
                // again from its first stage.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                totalTime = remainingTime;
                tv_h14_fragment_function_run_time.setText(DateFormatUtils.formatDurationHms(remainingTime));

                // 记录保存实例化数据
                PrefsHelper.putString("record_isupload", "false");
                // Together with the flag just set, this starts a fresh record that its first start
                // will upload.
                elapsedTime = 0; // 重置计时秒数
                record = new DjmOperationRecord();
                modeHistory = new ArrayList<Points>();
                powerHistory = new ArrayList<Points>();
                temperatureHistory = new ArrayList<Points>();
            } else if (msg.what == 0x60013) {// 重新扫描蓝牙
                onConnect2();
            } else if (msg.what == 0x60022) { // 软件版本
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 0x999) {
                stopTraining();
            }
        }
    };

    /**
     * 开始计时执行
     */
    private void startTimer() {
        // 创建调度线程池，10个工作线程，延迟1秒后执行，每秒周期执行一次
        scheduler = Executors.newScheduledThreadPool(10);
        // Posts tick 0x456 to the main handler one second after starting and then every second;
        // the handler does all the counting, so this pool thread touches no state.
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0x456);
                    }
                },
                1,    // 延迟1秒后首次执行
                1, // 执行间隔
                TimeUnit.SECONDS
        );
    }

    /**
     * 蓝牙连接实例,蓝牙数据收发
     */
    @Override
    public void lazyLoad() {
        // Creates the BLE client, configures it with the stored device code and the second name
        // "H14", registers the connection and data callbacks, and starts scanning.
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmH14PhyFragment  ");
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("H14");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // 设备id
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70001);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80001);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The three queries are posted at 500, 800 and 1000 ms after connecting. Each
                // write also waits 80 ms on the command thread, so they reach the device in that
                // order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommand.CMD_31_02_34_01);
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommand.CMD_31_02_2A_00);
                    }
                }, 800);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommand.CMD_33_02_18);
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x60006);
                }

                // A failure in the employee and device check is only logged, so it does not affect
                // the connection handling above.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // The marker flag is cleared, so it has to be seen again in a new notification
                // after reconnecting.
                DeviceConfig.markerPacketReceived = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x70003);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x80002);
                }
                // Posted rather than called, so stopTraining runs on the main thread.
                handler.sendEmptyMessage(0x60010);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x60004);
                }
            }

            @Override
            public void onResponse(byte[] bytes) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(bytes) + "----onrespone");
                //升级流程处理
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(bytes);
                // The hex text is compacted by removing spaces; the "55AA" searches and splits
                // below only match on byte boundaries.
                String data = HexUtils.bytesToHex(bytes).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + data);
                data = data.replace(" ","");
                // Marker bytes anywhere in the notification set DeviceConfig.markerPacketReceived.
                if (data.contains("55504752")) {
                    DeviceConfig.markerPacketReceived = true;
                }

                try {
                    // A notification with a header is split on it; the text before the first
                    // header continues the frame held in tempStr.
                    if (PacketUtil.hasHeader(data)) {
                        String[] strs = PacketUtil.splitOnHeader(data);
                        if(strs.length>0){
                            String item0 = strs[0];
                            if(!TextUtils.isEmpty(item0)){
                                // The held tail plus this leading text is rebuilt as one headed
                                // string and split again; the one or two pieces after its first
                                // header are dispatched as frames.
                                String next = "55AA"+tempStr+item0;
                                tempStr = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ "+next);
                                String[] secondStr = PacketUtil.splitOnHeader(next);
                                if(secondStr.length==2){
                                    FrameDispatcher.parseResponse("55AA"+secondStr[1]);
                                }else if(secondStr.length==3){
                                    FrameDispatcher.parseResponse("55AA"+secondStr[1]);
                                    FrameDispatcher.parseResponse("55AA"+secondStr[2]);
                                }
                            }

                            // Every piece after the first header is dispatched with its header
                            // restored.
                            for(int i=1;i<strs.length;i++) {
                                LogUtil.infoDetail("strs["+i+"]",strs[i]);
                                FrameDispatcher.parseResponse("55AA"+strs[i]);
                            }
                            // Only the final piece can be cut off by the packet boundary. If it
                            // does not form a valid packet it becomes tempStr, and the next
                            // notification's leading bytes are appended to it. Otherwise, or when
                            // the chunk ends on a bare header, nothing is held back.
                            if(!data.endsWith("55AA") && !PacketUtil.isValidPacket("55AA"+strs[strs.length-1])){
                                tempStr = strs[strs.length-1];
                            } else {
                                tempStr = "";
                            }
                        }
                    } else {
                        // With no header at all, the whole notification continues the held frame,
                        // which is dispatched and cleared once PacketUtil accepts it as a complete
                        // packet.
                        tempStr = tempStr + data;
                        String next = "55AA"+tempStr;
                        boolean valid = PacketUtil.isValidPacket(next);
                        if(valid){
                            FrameDispatcher.parseResponse(next);
                            tempStr = "";
                        }
                    }
                }catch (Exception e){
                    // A parsing exception is only logged, and tempStr keeps whatever value it had
                    // at that point.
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
    public void onConnect2() {// H14 连接
        // Rescans with the client that lazyLoad created.
        bleClient.startScan();
    }

    /**
     * Verification callback from RenewManager; it hands off to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Every command is written in call order on one background thread. Hex text with spaces is
     * compacted and converted to bytes.
     */
    public void sendCommand(final String command) {
        // Once onDestroy has shut the executor down, execute rejects new work and the exception is
        // only logged, so late commands are dropped.
        try {
            commandExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    String isSend = command;
                    isSend = isSend.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", isSend);
                    byte[] sendData = HexUtils.hexToBytes(isSend);
                    sendBytes(sendData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 80 ms pause before each write spaces consecutive writes, because the single command
     * thread runs them back to back. An interrupt only skips the pause, and a null client drops
     * the write.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(byte[] data) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the current mode unless the last point already has the same mode at the same second.
     * Unlike power and temperature, it adds no step point, so a change to mode 2 at second 30
     * after (0,1) gives (0,1),(30,2).
     */
    private void recordMode() {
        if (modeHistory.size() >= 1) {
            if (mode == modeHistory.get(modeHistory.size() - 1).getY() && elapsedTime == modeHistory.get(modeHistory.size() - 1).getX()) {
                return;
            }
        }
        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(mode);
        modeHistory.add(point);
    }

    /**
     * Keeps the chart step-shaped: a changed value first repeats the previous value at the current
     * second, then adds the new one. For example, last point (10,3) and power 5 at second 25 add
     * (25,3) and (25,5). The same value at the same second adds nothing; at a later second it adds
     * one point.
     */
    private void recordPower() {
        if (powerHistory.size() >= 1) {
            if (power == powerHistory.get(powerHistory.size() - 1).getY()) {
                if (elapsedTime == powerHistory.get(powerHistory.size() - 1).getX()) {
                    return;
                }
            } else if (powerHistory.size() >= 1) {
                Points point = new Points();
                point.setX(elapsedTime);
                point.setY(powerHistory.get(powerHistory.size() - 1).getY());
                powerHistory.add(point);
            }
        }

        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(power);
        powerHistory.add(point);
    }

    /**
     * Same step rule as recordPower, applied to temperature.
     */
    private void recordTemperature() {
        if (temperatureHistory.size() >= 1) {
            if (temperature == temperatureHistory.get(temperatureHistory.size() - 1).getY()) {
                if (elapsedTime == temperatureHistory.get(temperatureHistory.size() - 1).getX()) {
                    return;
                }
            } else if (temperatureHistory.size() >= 1) {
                Points point = new Points();
                point.setX(elapsedTime);
                point.setY(temperatureHistory.get(temperatureHistory.size() - 1).getY());
                temperatureHistory.add(point);
            }
        }
        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(temperature);
        temperatureHistory.add(point);
    }

    /**************************************************************************************************
     * 功能处理
     ***************************************************************************************************/
    private void sendPowerCommand() {
        try {
            String hex = Integer.toHexString(power).toUpperCase();
            sendCommand(CommandBuilder.buildCommand("06 00 02 31 02 05" + (hex.length() == 1 ? ("0" + hex) : hex)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all four buttons, then highlights the chosen one and loads its duration into
     * targetTime; mode 0 leaves targetTime unchanged.
     */
    private void updateModeButtons() {
        iv_h14_fragment_function_mode1.setBackgroundResource(R.drawable.btn_mode_one_nor);
        iv_h14_fragment_function_mode2.setBackgroundResource(R.drawable.btn_mode_two_nor);
        iv_h14_fragment_function_mode3.setBackgroundResource(R.drawable.btn_mode_three_nor);
        iv_h14_fragment_function_mode4.setBackgroundResource(R.drawable.btn_mode_four_nor);
        switch (mode) {
            case 1:
                targetTime = modeOneTime;
                iv_h14_fragment_function_mode1.setBackgroundResource(R.drawable.btn_mode_one_sel);
                break;
            case 2:
                targetTime = modeTwoTime;
                iv_h14_fragment_function_mode2.setBackgroundResource(R.drawable.btn_mode_two_sel);
                break;
            case 3:
                targetTime = modeThreeTime;
                iv_h14_fragment_function_mode3.setBackgroundResource(R.drawable.btn_mode_three_sel);
                break;
            case 4:
                targetTime = modeFourTime;
                iv_h14_fragment_function_mode4.setBackgroundResource(R.drawable.btn_mode_four_sel);
                break;
        }
    }

    /**************************************************************************************************
     * 功能处理
     ***************************************************************************************************/
    @Override
    public void onDestroy() {
        // Failures in these steps are caught, so super.onDestroy always runs.
        try {
            // The record is finalised and STOP is sent before SHUTDOWN and close. Both commands
            // are queued on the command thread, and close is queued behind them.
            stopTraining();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    sendCommand(ProtocolCommand.CMD_31_02_34_00);
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                // ExecutorService.shutdown still runs tasks already queued, so the writes and the
                // close above go out after this returns, while later sendCommand calls are
                // rejected.
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            // Stopping the scheduler ends the 0x456 ticks.
            if (scheduler != null) {
                // 关闭调度线程池
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**************************************************************************************************
     * 生命周期处理
     ***************************************************************************************************/
    @Override
    public void onPause() {
        // These lifecycle hooks only log; the timer and the connection keep running while paused
        // or stopped, until onDestroy.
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
}
