/*
 * Runs one treatment session of a two-handle device over Bluetooth LE. lazyLoad connects a
 * BleClient, button handlers queue hex frames onto one sender thread, and onResponse rebuilds
 * incoming bytes into frames for Dhl0103FrameParser. State changes go through uiHandler on the
 * main looper: a one-second tick counts remainingTime down, and numbered messages start, stop,
 * reset or sync the session. Changes to mode, power, level and temperature become points that Gson
 * stores in a DjmOperationRecord. The record is uploaded at the first start of a session and
 * refreshed every 20 ticks and at each stop. initData must bind the views before initListeners and
 * initViews use them.
 */
package com.dj.djmshare.ui.dhl01_3.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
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

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.protocol.dhl0103.Dhl0103FrameParser;
import app.upload.RecordUploader;
import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

/**
 * dhl-01-3 -- 物理
 */
public class DjmDhl0103PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener,TimeoutDialog.TimeoutConnectListener {


    /**
     * Created fresh in each lazyLoad call. The button listeners call isConnected on it, so
     * lazyLoad must have run before any button works; onDestroy and writeBleData check it for
     * null.
     */
    public BleClient bleClient;

    private ImageView deviceIcon;
    private TextView strengthText;
    private TextView levelText;
    private TextView timeText;
    private TextView tempText;
    private ImageView tempIcon;
    private TextView rmHandleText;
    private TextView emsHandleText;

    private ImageButton strengthReduceButton;
    private ImageButton strengthAddButton;

    private ImageButton levelReduceButton;
    private ImageButton levelAddButton;

    private ImageButton switchButton;
    private RelativeLayout levelCoverLayout;
    /**
     * Holds the hex text of a frame that was split across notifications, kept without its 55AA
     * header; onResponse puts the header back when it joins the next piece.
     */
    String pendingData = "";
    private ConstraintLayout handleTipLayout;
    private TextView handleTipCancelText;
    private TextView handleTipChangeText;
    /**
     * Counts down once per timer tick while running. A value of 0 or less makes the switch button
     * go to initLibrary instead of starting the device.
     */
    public int remainingTime; // 剩余秒
    public DjmOperationRecord record; // 治疗记录
    public int unusedCounter = 0;
    /**
     * This class only reads it: message 393222 displays it and records it, and stopWork and
     * startWork copy it into the record.
     */
    public int temperature = 0;
    /**
     * Read only when message 393220 arrives, then clamped into 1..10 before it becomes power;
     * modeTwoStrength is clamped the same way into 1..15 on 393221.
     */
    public int modeOneStrength = 1;
    public int modeTwoStrength = 1;
    /**
     * Set by message 393223 and cleared by 393222 once a reading falls below 40, so the red style
     * stays until the temperature drops.
     */
    private boolean temperatureWarning = false;
    public String unusedText = null;
    /**
     * The x value of every recorded point. It grows only on ticks where running is true and
     * remainingTime is still above 0.
     */
    public int elapsedSeconds = 0;
    /**
     * All four point lists stay null until initListeners or message 393234 creates them, and every
     * record method dereferences them.
     */
    public ArrayList<Points> programPoints = null;
    public ArrayList<Points> powerPoints = null;
    public ArrayList<Points> pressurePoints = null;
    public ArrayList<Points> temperaturePoints = null;
    /**
     * Handlers only ever set 1 or 2. Most checks test mode == 1, but message 393221 tests mode ==
     * 2 exactly.
     */
    public int mode = 1; // 当前操作状态：1代表RF模式；其余代表EMS模式
    public int power = 1;  // 强度值 RF 1-10级 EMS 1-15级
    public int level = 1;       // 档位值 1-4档
    private static int minPowerMode1 = 1;
    private static int minPowerMode2 = 1;
    private static int minLevel = 1;
    private static int maxLevel = 4;

    /**
     * Counts every call to saveRecordPeriodically. Message 393234 does not reset it, so the
     * every-20 phase carries over into the next session.
     */
    private int tickCounter = 0;
    private TextView exitOrderText;
    private TextView strengthRangeLabel; // 强度范围显示 1-10 1-15
    private ScheduledExecutorService timerExecutor = null;
    /**
     * A single thread runs the queued commands one at a time in FIFO order; onDestroy also queues
     * the BLE client close here so it runs after the last write.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counts running ticks spent in mode 1. It is reset only by message 393234, so the 1500 limit
     * counts across pauses within a session.
     */
    private int continuousCounter = 0; // 模式1连续计时计数器
    private boolean running; // 是否正在运行
    /**
     * Set in initData and cleared in onDestroy; the exit button shows the exit tip only while it
     * is set and time remains.
     */
    public static DjmDhl0103PhyFragment instance;//本类实例


    /**
     * 记录程序参数
     */
    private void recordProgramPoint() {
        // Adds a point only when mode or time differs from the last point, which avoids duplicates
        // within one second. With two or more points, it first repeats the old y at the current x,
        // so the curve draws a vertical step. Trace: start at 0 in mode 1 gives [(0,1)]; stopping
        // at 30 adds (30,1). Starting again at 30 in mode 2 adds (30,1) and then (30,2). With
        // exactly one point the repeated point is skipped.
        if (programPoints.size() < 1 || mode != programPoints.get(programPoints.size() - 1).getY() || elapsedSeconds != programPoints.get(programPoints.size() - 1).getX()) {
            if (programPoints.size() > 1) {
                Points perviousPoint2 = new Points();
                perviousPoint2.setY(programPoints.get(programPoints.size() - 1).getY());
                perviousPoint2.setX(elapsedSeconds);
                programPoints.add(perviousPoint2);
            }
            Points newPoint = new Points();
            newPoint.setY(mode);
            newPoint.setX(elapsedSeconds);
            programPoints.add(newPoint);
        }
    }



    /**
     * 启动定时器
     */
    private void startTimer() {
        // Posts message 1110 once a second, after a first delay of one second. Nothing is counted
        // on this pool's thread: the work runs on the main looper in uiHandler.
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    /**
     * Each command is written on a single sender thread, in the order sent.
     */
    public void sendCommand(String message) {
        // Returns at once; spaces are removed and the hex is turned into bytes on the sender
        // thread. After onDestroy has shut the executor down, execute rejects the task and the
        // exception is only printed here.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String data = message.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", data);
                    byte[] src = HexUtils.hexToBytes(data);
                    writeBleData(src);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 录入压强参数
     */
    private void recordPressurePoint() {
        // Uses the same step rule as recordProgramPoint, keyed on level. It is called from
        // sendLevel, stopWork and startWork, so points appear only when a level frame is sent or
        // the session starts or stops.
        if (pressurePoints.size() < 1 || level != pressurePoints.get(pressurePoints.size() - 1).getY() || elapsedSeconds != pressurePoints.get(pressurePoints.size() - 1).getX()) {
            if (pressurePoints.size() > 1) {
                Points perviousPoint3 = new Points();
                perviousPoint3.setY(pressurePoints.get(pressurePoints.size() - 1).getY());
                perviousPoint3.setX(elapsedSeconds);
                pressurePoints.add(perviousPoint3);
            }
            Points newPoint3 = new Points();
            newPoint3.setY(level);
            newPoint3.setX(elapsedSeconds);
            pressurePoints.add(newPoint3);
        }
    }

    /**
     * 发送气压命令
     */
    private void sendLevel() {
        try {
            // Appends level as two upper-case hex digits to the fixed body, then
            // CommandBuilder.build forms the frame. Level 4 gives "4", padded to "04". The buttons
            // keep level within 1..4, so padding always applies.
            String hexLevel = Integer.toHexString(level).toUpperCase();
            String hexValueLevel = "06 00 11 31 02 04" + (hexLevel.length() == 1 ? "0" + hexLevel : hexLevel);
            sendCommand(CommandBuilder.build(hexValueLevel));
            recordPressurePoint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows level as plain decimal text.
     */
    private void updateLevelText() {
        String levelStr = "" + level;
        levelText.setText(levelStr);
    }

    /**
     * 停止工作模式
     */
    private void stopWork() {
        // Clears running first, so later ticks stop counting, then queues the fixed stop frame.
        // Callers such as disconnect, message 2457, the exit button and onDestroy call it even
        // when idle, so the frame is sent and points are recorded each time. It needs bound views,
        // a record and non-null lists.
        LogUtil.info("DjmDhl0103PhyFragment ============== stopWork()");
        switchButton.setBackgroundResource(R.drawable.djm_dhl0103_operation_btn_start);
        running = false;
        sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
        recordProgramPoint();
        recordPowerPoint();
        recordPressurePoint();
        recordTemperaturePoint();
        // Stores the final snapshot: elapsed time, the last settings and the four curves as Gson
        // JSON.
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedSeconds));
        record.setMode(String.valueOf(mode));
        record.setPower(String.valueOf(power));
        record.setLevel(String.valueOf(level));
        record.setTemperature(String.valueOf(temperature));
        record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        record.setProgram(new Gson().toJson(programPoints));
        record.setPowerRecord(new Gson().toJson(powerPoints));
        record.setPressureRecord(new Gson().toJson(pressurePoints));
        // The local update is skipped only while record_isupload is "false". That holds from a
        // session reset until startWork has uploaded the new record and set the flag to "true".
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * 发送强度命令
     */
    private void sendMode2Power() {
        try {
            // Same frame layout as sendMode1Power, with a different fixed byte before the value.
            // Power 12 gives "C", padded to "0C"; the EMS maximum of 15 gives "0F".
            String hexPower = Integer.toHexString(power).toUpperCase();
            String hexValue = "06 00 11 31 02 07" + (hexPower.length() == 1 ? "0" + hexPower : hexPower);
            sendCommand(CommandBuilder.build(hexValue));
            recordPowerPoint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新模式界面显示
     */
    private void updateModeUi() {
        // Switching handles resets power to the new mode's minimum, so the strength chosen for the
        // other handle is dropped; level is not reset. Only mode 1 sends a fixed frame. It also
        // shows the level cover, whose empty click listener from initViews absorbs taps on it, and
        // the temperature views.
        if (mode == 1) {
            deviceIcon.setBackgroundResource(R.drawable.djm_dhl0103_operation_device_icon_01);
            rmHandleText.setBackgroundResource(R.drawable.djm_dhl0103_operation_btn_rm_sel);
            rmHandleText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
            emsHandleText.setBackgroundResource(R.drawable.djm_dhl0103_operation_btn_ems);
            emsHandleText.setTextColor(getResources().getColor(R.color.DJM_C_FF406874));
            levelCoverLayout.setVisibility(View.VISIBLE);
            tempIcon.setVisibility(View.VISIBLE);
            tempText.setVisibility(View.VISIBLE);
            strengthRangeLabel.setText(minPowerMode1+"-10");
            power = minPowerMode1;
            updatePowerText();
            sendCommand("55 AA 05 00 11 33 02 09 1B 34");
        } else {
            deviceIcon.setBackgroundResource(R.drawable.djm_dhl0103_operation_device_icon_02);
            rmHandleText.setBackgroundResource(R.drawable.djm_dhl0103_operation_btn_rm);
            rmHandleText.setTextColor(getResources().getColor(R.color.DJM_C_FF406874));
            emsHandleText.setBackgroundResource(R.drawable.djm_dhl0103_operation_btn_ems_sel);
            emsHandleText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
            levelCoverLayout.setVisibility(View.GONE);
            tempIcon.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);
            strengthRangeLabel.setText(minPowerMode2+"-15");
            power = minPowerMode2;
            updatePowerText();
        }
    }

    /**
     * 发送强度命令
     */
    private void sendMode1Power() {
        try {
            // Power is sent as two hex digits: 10 becomes "A", padded to "0A". It also records a
            // power point, even when it is called before running is set, for example from the
            // switch button.
            String hexPower = Integer.toHexString(power).toUpperCase();
            String hexValue = "06 00 11 31 02 05" + (hexPower.length() == 1 ? "0" + hexPower : hexPower);
            sendCommand(CommandBuilder.build(hexValue));
            recordPowerPoint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新强度显示
     */
    private void updatePowerText() {
        String powerStr = "" + power;
        strengthText.setText(powerStr);
    }


    /**
     * 更新时间显示
     */
    private void updateTimeText() {
        // remainingTime is in seconds; DateFormatUtils.formatDurationHms turns it into the
        // displayed duration.
        String time = DateFormatUtils.formatDurationHms(remainingTime);
        timeText.setText(time);
    }



    private void recordPowerPoint() {
        // Uses the same step rule as recordProgramPoint, keyed on power. The strength sync
        // messages 393220 and 393221 change power without coming here, so those changes reach the
        // curve only at the next send, stop or start.
        if (powerPoints.size() < 1 || power != powerPoints.get(powerPoints.size() - 1).getY() || elapsedSeconds != powerPoints.get(powerPoints.size() - 1).getX()) {
            if (powerPoints.size() > 1) {
                Points perviousPoint3 = new Points();
                perviousPoint3.setY(powerPoints.get(powerPoints.size() - 1).getY());
                perviousPoint3.setX(elapsedSeconds);
                powerPoints.add(perviousPoint3);
            }
            Points newPoint3 = new Points();
            newPoint3.setY(power);
            newPoint3.setX(elapsedSeconds);
            powerPoints.add(newPoint3);
        }
    }

    /**
     * Unlike the other three curves, this adds no repeated step point, so readings are joined
     * directly. A reading is skipped only if both value and second equal the last point.
     */
    private void recordTemperaturePoint() {
        if (temperaturePoints.size() < 1 ||  temperature != temperaturePoints.get(temperaturePoints.size() - 1).getY() || elapsedSeconds != temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
            Points newPoint3 = new Points();
            newPoint3.setY(temperature);
            newPoint3.setX(elapsedSeconds);
            temperaturePoints.add(newPoint3);
        }
    }

    /**
     * Bound to the main looper, so every case below runs on the UI thread and the shared fields
     * are touched there. Callbacks post here instead of touching the views directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Does nothing unless running. The sound check uses elapsedSeconds before it is
                // increased, so it plays at 0, 3, 6 and so on; a failing play call is only logged.
                case 1110://每秒计时
                    if (running) {
                        if (remainingTime > 0) {
                            if (elapsedSeconds % 3 == 0) {//每3秒播放一次声音
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            remainingTime--;
                            // Also refreshes the time text, so the countdown display moves only on
                            // counted ticks.
                            saveRecordPeriodically();
                            if (mode == 1) {
                                continuousCounter++;
                                // 1500 counted ticks is 25 minutes of mode-1 running. The counter
                                // keeps growing past 1500, so the stop and the handle tip fire
                                // once until 393234 resets it. Because stopWork clears running,
                                // the zero check below is skipped on that tick.
                                if (continuousCounter == 1500) {
                                    stopWork();
                                    handleTipLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // This is checked after the decrement, so the tick that reaches 0 also
                        // stops the session and syncs the record. It runs only once, because
                        // stopWork sets running to false.
                        if (remainingTime <= 0) {
                            //运行状态的时候 剩余时间减到0
                            if (running) {
                                stopWork();
                                ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                                RecordUploader.syncRecord(getContext(),record);
                            }
                        }
                    }
                    break;
                // startWork sends no frame. It only marks the session running and records it, so
                // running turns true only when one of these two messages arrives.
                case 393217: //开始工作
                    if (!running) {
                        startWork();
                    }
                    break;
                case 393218: //开始工作
                    if (!running) {
                        startWork();
                    }
                    break;
                // Stops only when running; other stop paths call stopWork without this check.
                case 393219: //停止工作
                    if (running) {
                        stopWork();
                    }
                    break;
                // Clamps the reported strength into [minPowerMode1, 10]: 12 becomes 10, 0 becomes
                // 1, 7 stays 7. The new power is shown only; no frame is sent and no point is
                // recorded here.
                case 393220: //同步电极1强度
                    if (mode == 1) {//处于电极1
                        if (modeOneStrength > 10){
                            power = 10;
                        }else if(modeOneStrength < minPowerMode1){
                            power = minPowerMode1;
                        }else {
                            power = modeOneStrength;
                        }
                        updatePowerText();//刷新Ui
                    }
                    break;
                // Clamped into [minPowerMode2, 15] the same way, and applied only while the EMS
                // handle is selected.
                case 393221: //同步电极2强度
                    if (mode == 2) {//处于电极2
                        if (modeTwoStrength > 15){
                            power = 15;
                        }else if(modeTwoStrength < minPowerMode2){
                            power = minPowerMode2;
                        }else {
                            power = modeTwoStrength;
                        }
                        updatePowerText();//刷新Ui
                    }
                    break;
                // The reading is always shown, but it is recorded only in mode 1 while running.
                // The warning style clears below 40: 39 clears it, 40 keeps it red.
                case 393222:  //温度值
                    int nowTemp = temperature;
                    String temperatureStr = "" + nowTemp + "℃";
                    tempText.setText(temperatureStr);
                    if (mode == 1 && running) {//处于电极1且运行状态
                        recordTemperaturePoint();
                    }
                    if (temperatureWarning && nowTemp < 40) {
                        temperatureWarning = false;
                        tempIcon.setImageResource(R.drawable.djm_w1_operation_temperature_nor);
                        tempText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
                    }
                    break;
                // Only sets the warning style; the reset happens in the 393222 case.
                case 393223:  //温度预警
                    tempIcon.setImageResource(R.drawable.djm_w1_operation_temperature_warming);
                    tempText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));
                    temperatureWarning = true;
                    break;
                // Posted by onDisconnect, so stopWork runs on the main looper even if the BLE
                // callback came on another thread.
                case 393232: //蓝牙断开连接
                    stopWork();
                    break;
                // Resets the session. remaining_time must hold a decimal integer string for
                // parseInt. Mode, power, level and tickCounter keep their values; only the
                // counters, the record and the four curves start over.
                case 393234: {//初始化治疗数据
                    String time = PrefsHelper.getString2("remaining_time");
                    LogUtil.infoDetail("TAG", "remaining_time" + "   ------ SharedHelper -----  " + time);
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    updateTimeText();//刷新Ui
                    // This makes the next startWork upload a new record once for this session.
                    PrefsHelper.putString("record_isupload", "false");//刷新状态首次为false
                    continuousCounter = 0;//重置连续计数器
                    elapsedSeconds = 0; //重置耗时
                    record = new DjmOperationRecord();//创建新的治疗记录
                    programPoints = new ArrayList<>();//创建模式曲线
                    powerPoints = new ArrayList<>();//创建强度曲线
                    pressurePoints = new ArrayList<>();//创建气压曲线
                    temperaturePoints = new ArrayList<>();//创建温度曲线
                    break;}
                // Rescans with the same client; see onConnect2.
                case 393235: {//蓝牙重新连接
                    onConnect2();
                    break;}
                case 393250: //读取设备软件版本号
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457: //外部调用结束仪器运行状态
                    stopWork();
                    break;
            }
        }
    };

    /**
     * Records the starting points at the current second. On the first start after a reset, it
     * fills the record's identity fields from preferences, with empty employee name or number
     * replaced by "0". It then uploads the record as new and sets record_isupload to "true", so
     * later starts skip the upload and saves update the record instead. The date is the epoch
     * milliseconds of that first start.
     */
    private void startWork() {
        LogUtil.info("DjmDhl0103PhyFragment ============== startWork()");
        switchButton.setBackgroundResource(R.drawable.djm_dhl0103_operation_btn_stop);
        running = true;
        recordProgramPoint();
        recordPowerPoint();
        recordPressurePoint();
        recordTemperaturePoint();
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) { // 只上传1次
            String djm_emp_name = PrefsHelper.getString2("djm_emp_name");
            String djm_uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(djm_emp_name)) {
                djm_emp_name = "0";
            }
            if (TextUtils.isEmpty(djm_uniquenumber)) {
                djm_uniquenumber = "0";
            }
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(djm_emp_name);
            record.setOpid(djm_uniquenumber);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedSeconds));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setMode(String.valueOf(mode));
            record.setPower(String.valueOf(power));
            record.setLevel(String.valueOf(level));
            record.setTemperature(String.valueOf(temperature));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setProgram(new Gson().toJson(programPoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setPressureRecord(new Gson().toJson(pressurePoints));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this); // 设置连接接口
        if (DeviceConfig.isFlagE) {
            remainingTime = 2400;// 剩余时间设置为 2400s
        }else{
            remainingTime = 0;// 剩余时间为 0，等待验证后初始化
        }
        mode = 1;
        power = minPowerMode1;
        level = minLevel;
        // updateModeUi queues the mode-1 frame here. If lazyLoad has not created bleClient yet,
        // writeBleData skips the write.
        updateModeUi();
        updatePowerText();
        updateLevelText();
        updateTimeText();
        // The timer starts here but is shut down only in onDestroy, so initListeners should run once
        // per instance.
        startTimer();
        // The lists are created after the timer starts. The first tick comes a second later and
        // does nothing while running is false.
        elapsedSeconds = 0;
        record = new DjmOperationRecord();
        programPoints = new ArrayList<>();
        powerPoints = new ArrayList<>();
        pressurePoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops first, then either shows the exit tip while time remains, or finishes the
                // activity. A null activity there throws, and the exception is only printed.
                stopWork();
                if(instance!=null && remainingTime > 0){
                    ExitTipDialog.showExitTip(getActivity());
                }else {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        levelCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        handleTipCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTipLayout.setVisibility(View.GONE);
            }
        });
        // The tip is shown after the 25-minute mode-1 limit. Choosing change moves to the EMS
        // handle, which resets power to its minimum; stopWork has already cleared running.
        handleTipChangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTipLayout.setVisibility(View.GONE);
                mode = 2;
                updateModeUi();
            }
        });
        // Handles can be switched only while stopped, because updateModeUi resets power under a
        // running session.
        rmHandleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_pause_before_switching_the_handle));
                } else {
                    mode = 1;
                    updateModeUi();
                }
            }
        });
        emsHandleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_pause_before_switching_the_handle));
                } else {
                    mode = 2;
                    updateModeUi();
                }
            }
        });
        // Lowers power by one, never below the current handle's minimum. It then sends the
        // mode-specific strength frame, which also records a power point. Presses while stopped
        // only show a toast.
        strengthReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) { // 连接
                    if (running) { // 启动
                        power--;
                        if (mode == 1) {
                            if (power <= minPowerMode1) {
                                power = minPowerMode1;
                            }
                            updatePowerText();//刷新Ui
                            if (running) {
                                sendMode1Power();
                            }
                        } else {
                            if (power <= minPowerMode2) {
                                power = minPowerMode2;
                            }
                            updatePowerText();//刷新Ui
                            if (running) {
                                sendMode2Power();//发送强度命令
                            }
                        }
                    }
                    else { // 未启动
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                }
                else { // 未连接
                    if (getActivity() != null){
                        if (bleClient.isScanning()){
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
        // Raises power by one, capped at 10 for mode 1 and 15 for the EMS handle. For example, at
        // 15 a press sets 16, which is clamped back to 15 before the frame is sent.
        strengthAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) { // 连接
                    if (running) { // 启动
                        power++;
                        if (mode == 1) {
                            if (power >= 10) {
                                power = 10;
                            }
                            updatePowerText();//刷新Ui
                            if (running) {
                                sendMode1Power();
                            }
                        } else {
                            if (power >= 15) {
                                power = 15;
                            }
                            updatePowerText();//刷新Ui
                            if (running) {
                                sendMode2Power();//发送强度
                            }
                        }
                    }
                    else { // 未启动
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                }
                else { // 未连接
                    if (getActivity() != null){
                        if (bleClient.isScanning()){
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
        // Level changes apply only to the EMS handle; in mode 1 a press while running does nothing
        // and shows nothing.
        levelReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) { // 连接
                    if (running) { // 启动
                        if (mode != 1) {
                            level--;
                            if (level <= minLevel) {
                                level = minLevel;
                            }
                            updateLevelText();
                            if (running) {
                                sendLevel();
                            }
                        }
                    }
                    else { // 未启动
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                }
                else { // 未连接
                    if (getActivity() != null){
                        if (bleClient.isScanning()){
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
        // Raises level by one, capped at maxLevel 4, then sends the level frame and records a
        // pressure point.
        levelAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) { // 连接
                    if (running) { // 启动
                        if (mode != 1) {
                            level++;
                            if (level >= maxLevel) {
                                level = maxLevel;
                            }
                            updateLevelText();
                            if (running) {
                                sendLevel();//发送档位
                            }
                        }
                    }
                    else { // 未启动
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                }
                else { // 未连接
                    if (getActivity() != null){
                        if (bleClient.isScanning()){
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
        // A press while running stops at once. A press while stopped with no time left goes
        // through the fast-click guard to initLibrary. Otherwise it only queues the start frame
        // and the settings; running stays false here until message 393217 or 393218 calls
        // startWork.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) { // 连接
                    if (running) { // 启动
                        stopWork();
                    }
                    else { // 未启动
                        if (remainingTime <= 0) { // 剩余时间不足
                            if (ClickDebounce.isFastClick()) return;
                            initLibrary(getActivity());
                        }else {
                            if (mode == 1) {
                                sendCommand("55 AA 06 00 11 31 02 02 01 9F EE");//开启物理模式
                                sendMode1Power();//发送强度
                            } else {
                                sendCommand("55 AA 06 00 11 31 02 02 02 9E AE");//开启物理模式
                                sendMode2Power();//发送强度
                                sendLevel();//发送气压
                            }
                        }
                    }
                }else { // 未连接
                    if (getActivity() != null){
                        if (bleClient.isScanning()){
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        }else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs once per counted tick from the 1110 case. Unlike stopWork, it updates the local record
     * whatever record_isupload holds.
     */
    private void saveRecordPeriodically() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCounter);
        updateTimeText();
        tickCounter++;
        // A snapshot is taken every 20 ticks while running. It is skipped in the last 20 seconds,
        // because stopWork saves the record then.
        if (tickCounter % 20 == 0 ) { // 每20次保存一次
            // With remainingTime 19 after the decrement, the snapshot due on this tick is dropped;
            // tickCounter has already moved on, so the next chance is 20 ticks later.
            if (remainingTime < 20) return; // 剩余时间小于20秒不保存
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedSeconds));
            record.setMode(String.valueOf(mode));
            record.setPower(String.valueOf(power));
            record.setLevel(String.valueOf(level));
            record.setTemperature(String.valueOf(temperature));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setProgram(new Gson().toJson(programPoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setPressureRecord(new Gson().toJson(pressurePoints));
            RecordUploader.updateLocalRecord(getContext(),record);
        }
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitOrderText = getRootView().findViewById(R.id.djm_dhl0103_operation_tv_exit_order);
        rmHandleText = getRootView().findViewById(R.id.djm_dhl0103_operation_tv_rm_handle);
        emsHandleText = getRootView().findViewById(R.id.djm_dhl0103_operation_tv_ems_handle);
        deviceIcon = getRootView().findViewById(R.id.djm_dhl0103_operation_iv_device_icon);
        strengthRangeLabel = getRootView().findViewById(R.id.djm_dhl0103_operation_tv_label_strength_range);
        strengthText = getRootView().findViewById(R.id.tv_dhl0103_operation_fragment_strength);
        strengthReduceButton = getRootView().findViewById(R.id.djm_dhl0103_ib_strength_reduce);
        strengthAddButton = getRootView().findViewById(R.id.djm_dhl0103_ib_strength_add);
        levelText = getRootView().findViewById(R.id.djm_dhl0103_phy_tv_stall);
        levelReduceButton = getRootView().findViewById(R.id.djm_dhl0103_phy_ib_stall_reduce);
        levelAddButton = getRootView().findViewById(R.id.djm_dhl0103_phy_ib_stall_add);
        levelCoverLayout = getRootView().findViewById(R.id.djm_dhl0103_rl_level_cover);
        timeText = getRootView().findViewById(R.id.djm_dhl0103_tv_time);
        switchButton = getRootView().findViewById(R.id.djm_dhl0103_ib_switch);
        tempIcon = getRootView().findViewById(R.id.djm_dhl0103_operation_iv_temp_icon);
        tempText = getRootView().findViewById(R.id.djm_dhl0103_operation_tv_temp);
        handleTipLayout = getRootView().findViewById(R.id.djm_dhl0103_fragment_include_handle_tip);
        handleTipCancelText = getRootView().findViewById(R.id.djm_dhl0103_fragment_handle_tip_cancel);
        handleTipChangeText = getRootView().findViewById(R.id.djm_dhl0103_fragment_handle_tip_change);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_dhl0103_fragment_operation;
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- djmDhl0103PhyFragment  " );
        running = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("HBR1-1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() { // 蓝牙连接
                TimeoutDialog.dismissTimeoutDialog();//蓝牙连接成功 关闭超时提示弹窗
                deviceIcon.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    deviceIcon.setBackgroundResource(R.drawable.djm_dhl0103_operation_device_icon_01);
                } else {
                    deviceIcon.setBackgroundResource(R.drawable.djm_dhl0103_operation_device_icon_02);
                }
                LogUtil.infoDetail("TAG", "---连接成功");
                // Stores the address without colons and in upper case: "aa:bb:cc:dd:ee:ff" becomes
                // "AABBCCDDEEFF". onDisconnect clears it again.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":","").toUpperCase());
                // Other screens are told only while their static instance is set.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The delays space out the follow-up work: the version query is queued 500 ms
                // after connecting and location starts 1.5 s after.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("dhl01-3  发送命令 ---------  查询设备版本号");
                        sendCommand("55 AA 05 00 11 33 02 18 17 F4");//查询软件版本号
                    }
                }, 500);//连接500毫秒后 查询软件版本号
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("dhl01-3   -----------------定位");
                        LocationReporter.startLocation(getActivity());//开启定位
                    }
                }, 1500);//连接1.5秒后 定位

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
            public void onDisconnect() {// 蓝牙断开
                if (getActivity() != null){
                    TimeoutDialog.showTimeoutDialog(getActivity());//弹出超时提示弹窗
                }
                deviceIcon.setVisibility(View.GONE);
                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version","");
                PrefsHelper.putString("device_shop_name","");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                uiHandler.sendEmptyMessage(393232);//蓝牙断开通知
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] bytes) {
                // The text is made uppercase-free of spaces before matching, so header checks work
                // on a continuous hex string.
                String receivedHex = HexUtils.bytesToHex(bytes).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + receivedHex);

                receivedHex = receivedHex.replace(" ", "");//去除空格
                try {
                    // When a header is present, any text before it ends the frame held in
                    // pendingData. That text is joined with pendingData behind a fresh header and
                    // split again, and the one or two frames found are parsed. Every later piece
                    // is parsed with its header restored.
                    if (PacketUtil.hasHeader(receivedHex)) {
                        String[] strs = PacketUtil.splitOnHeader(receivedHex);
                        if (strs.length > 0) {
                            if (!TextUtils.isEmpty(strs[0])) {
                                // 与上次未完成的数据拼接
                                String str = "55AA" + pendingData + strs[0];
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + str);
                                String[] s = PacketUtil.splitOnHeader(str);
                                if (s.length == 2) {
                                    Dhl0103FrameParser.parseFrame("55AA" + s[1]);
                                } else if (s.length == 3) {
                                    Dhl0103FrameParser.parseFrame("55AA" + s[1]);
                                    Dhl0103FrameParser.parseFrame("55AA" + s[2]);
                                }
                            }

                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                Dhl0103FrameParser.parseFrame("55AA" + strs[i]);
                            }
                            // 最后一段不完整时留待下次拼接
                            if (!receivedHex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    }else{
                        // Data without a header is treated as the middle or end of the pending
                        // frame. It keeps growing until 55AA plus the joined text passes
                        // isValidPacket, then it is parsed and cleared.
                        pendingData = pendingData + receivedHex;
                        String str = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(str)) {
                            Dhl0103FrameParser.parseFrame(str);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onScanOvertime() {// 扫描超时
                // Only logged; a new scan comes from onConnect2.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int resultCode) {
        super.onVerified(resultCode);
        if (resultCode == 0) {
            //结果码为0时 剩余时间设置为2400
            PrefsHelper.putString("remaining_time", "2400");
        }
        uiHandler.sendEmptyMessage(393234);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 16 with result 17 counts. It resets through onVerified(1), which keeps the
        // stored remaining_time instead of writing 2400.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        // stopWork queues the stop frame before the close. shutdown lets the queued tasks finish
        // but refuses new ones. The outer catch makes sure super.onDestroy still runs if any step
        // throws.
        try {
            stopWork();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // Queued behind the stop command, so the client closes after it is written.
                    BleClient.closeOn(commandExecutor, bleClient); // 关闭GATT Client，释放系统资源
                }
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so the exit button and other code stop treating this fragment as live.
            instance = null;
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

    @Override
    public void onConnect2() {
        bleClient.startScan();//重新连接蓝牙
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] data) {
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
}
