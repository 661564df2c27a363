/*
 * Runs a Bluetooth LE treatment session on one screen. It connects to the device, sends hex
 * command frames, joins notification fragments back into frames for FrameDispatcher, and counts
 * down the session time. Every session change goes through numbered messages on uiHandler, on the
 * main thread: the one-second timer, verification results, disconnects and the end of the
 * countdown all post there, and so does the stop-session message. Commands queue through
 * sendHexCommand onto one sender thread, where sendBytes spaces the writes apart. Each session
 * keeps a DjmOperationRecord plus power and handle point lists; startSession uploads it once per
 * order, while saveRecordPeriodically and stopSession update it locally.
 */
package com.dj.djmshare.ui.cbxdy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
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
import com.dj.djmshare.ui.cbxdy.widget.StrengthControlView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.dialog.CleanDialog;
import app.upload.RecordUploader;
import frame.FrameDispatcher;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 理疗操作页面 */
public class DjmCbxdyPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Set in initData and cleared in onDestroy; the exit button only asks for confirmation while
     * this is non-null.
     */
    public static DjmCbxdyPhyFragment instance = null;
    /**
     * Created in lazyLoad; the start button dereferences it without a null check, so lazyLoad must
     * have run before the button is tapped.
     */
    public BleClient bleClient;


    /**
     * Space-free hex text, without its leading 55AA, of a frame cut off at a notification
     * boundary; empty when nothing is pending. Only onResponse reads or writes it.
     */
    String receiveBuffer = "";

    private TextView exitText;
    private StrengthControlView strengthControl;
    private CheckBox handleACheck;
    private CheckBox handleBCheck;
    private ImageView handleAImage1;
    private ImageView handleAImage2;
    private ImageView handleBImage1;
    private ImageView handleBImage2;
    private TextView remainingText;
    private ImageButton startButton;
    public int elapsedTime = 0;
    /**
     * Seconds left in the session. It is loaded from the stored remaining_time by message 393234,
     * set to 1800 or 0 in initListeners, and decremented once per running tick. At zero or below,
     * the start button calls initLibrary instead of starting.
     */
    public int remainingSeconds;
    /**
     * Current strength level, default 10, changed by StrengthControlView within the 10 to 80 range
     * set in initViews; sendPowerCommand sends it as two hex digits.
     */
    private int power;
    /**
     * Holds the selected handle, 1 for A and 2 for B. It drives updateHandleSelection and
     * updateCountDisplay and the handle command re-sent after connecting, and recordTemperature
     * stores it as the point value.
     */
    private int temperature;
    /**
     * Per-handle counters raised by messages 393237 and 393238 and reset on 393234; only the
     * selected handle's count is shown.
     */
    private int handleACount;
    private int handleBCount;
    /**
     * True from startSession to stopSession. It gates the tick work, sendPowerCommand, handle
     * switching and whether the start button stops or starts.
     */
    private boolean running;
    private ScheduledExecutorService timerExecutor;
    /**
     * A single thread, so frames are written in the order sendHexCommand queued them; onDestroy
     * queues the link close behind them.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();


    /**
     * Replaced by a fresh instance in initListeners and on message 393234, so a new order never
     * reuses the previous order's record.
     */
    public DjmOperationRecord operationRecord;
    public String recordId = null;
    /**
     * Running ticks in the current record, one per second while running. It is the x value of
     * every point and the time saved in the record, and only message 393234 resets it.
     */
    public int tickCount = 0;
    /**
     * Points are (tickCount, power) pairs; Gson serializes the whole list into the record on each
     * start, save and stop.
     */
    public ArrayList<Points> powerRecords = null;
    public ArrayList<Points> temperatureRecords = null;
    /**
     * Counts saveRecordPeriodically calls. It is never reset, so the every-20 cadence carries on
     * across sessions.
     */
    private int recordTick = 0;


    /**
     * Runs on the main looper, so its cases and the click listeners share fields without locking;
     * the timer thread and other screens only post message numbers here.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts a fresh record after verification. remaining_time must hold a decimal
                // integer string. Setting record_isupload to "false" makes the next startSession
                // upload a new record and keeps stopSession from updating a record that was never
                // created.
                case 393234://初始化
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    updateRemainingText();
                    PrefsHelper.putString("record_isupload", "false");
                    operationRecord = new DjmOperationRecord();
                    powerRecords = new ArrayList<Points>();
                    temperatureRecords = new ArrayList<Points>();
                    tickCount = 0;
                    handleACount = 0;
                    handleBCount = 0;
                    updateCountDisplay();
                    break;
                case 393233://实时时间
                    LogUtil.infoDetail("TAG", "GET_TIME   -----------  " + elapsedTime);
                    LogUtil.infoDetail("TAG", "remaining_time   -----------  " + remainingSeconds);
                    updateRemainingText();
                    break;
                case 393235://开始扫描
                    onConnect2();
                    break;
                // The running check keeps a repeated start message from sending power again,
                // adding duplicate points or re-entering the upload branch.
                case 393222://开始
                    if (!running) {
                        startSession();
                    }
                    break;
                case 393232://结束
                    stopSession();
                    break;
                case 1110://定时
                    // One-second tick. Nothing counts down while stopped, so a paused session
                    // keeps its remaining time.
                    if (running && remainingSeconds > 0) {
                        // 设备播放滴滴响提示声
                        if (tickCount % 3 == 0) { // 3个间隔播放一次
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 每隔40次记录一次功率
                        if (tickCount % 40 == 0) {
                            recordPower();
                        }
                        // The beep and power checks read tickCount before this increment. Beeps
                        // fall on ticks 0, 3, 6 and so on, and power points at x = 0, 40, 80, so
                        // the point at x = 40 is taken on the 41st tick.
                        tickCount++;
                        remainingSeconds--;
                        updateRemainingText();
                        saveRecordPeriodically();
                    }
                    // Runs even when the block above was skipped. With remainingSeconds 1, the
                    // tick lowers it to 0 and this stops the session in the same message. A
                    // session started by message 393222 with no time left stops on its first tick.
                    if (remainingSeconds <= 0 && running) {
                        stopSession();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                    }
                    break;
                // Checks both stored handle counters. Each one at 40000 or more stops the session
                // and opens its own dialog, so two dialogs can appear at once. The A dialog's
                // reset button posts 393239 and the B dialog's posts 393240.
                case 393236:
                    // 检测 A 手柄使用次数是否达到40000
                    String str_k8_cbxdy_handle_a_count = PrefsHelper.getString2("k8_cbxdy_handle_a_count");
                    int integer_k8_cbxdy_handle_a_count = 0;
                    try {
                        integer_k8_cbxdy_handle_a_count = Integer.parseInt(str_k8_cbxdy_handle_a_count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                    if ("40000".equalsIgnoreCase(str_k8_cbxdy_handle_a_count) || integer_k8_cbxdy_handle_a_count >= 40000) {
                        stopSession();
                        CleanDialog.Builder builder = new CleanDialog.Builder(getActivity());
                        CleanDialog dialog = builder.build();
                        builder.tipsContent.setText(getString(R.string.djm_cbxdy_handle_a_count_full_tips));
                        builder.resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uiHandler.sendEmptyMessage(393239);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    // 检测 B 手柄使用次数是否达到40000
                    String str_k8_cbxdy_handle_b_count = PrefsHelper.getString2("k8_cbxdy_handle_b_count");
                    int integer_k8_cbxdy_handle_b_count = 0;
                    try {
                        integer_k8_cbxdy_handle_b_count = Integer.parseInt(str_k8_cbxdy_handle_b_count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                    if ("40000".equalsIgnoreCase(str_k8_cbxdy_handle_b_count) || integer_k8_cbxdy_handle_b_count >= 40000) {
                        stopSession();
                        CleanDialog.Builder builder = new CleanDialog.Builder(getActivity());
                        CleanDialog dialog = builder.build();
                        builder.tipsContent.setText(getString(R.string.djm_cbxdy_handle_b_count_full_tips));
                        builder.resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uiHandler.sendEmptyMessage(393240);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 393237:
                    // The local count rises before the check, so the display updates even when
                    // this use reaches the stored limit.
                    handleACount++;
                    updateCountDisplay();
                    // 检测 A 手柄使用次数是否是40000
                    String str_k8_cbxdy_handle_a_count_02 = PrefsHelper.getString2("k8_cbxdy_handle_a_count");
                    int integer_k8_cbxdy_handle_a_count_02 = 0;
                    try {
                        integer_k8_cbxdy_handle_a_count_02 = Integer.parseInt(str_k8_cbxdy_handle_a_count_02);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                    if ("40000".equalsIgnoreCase(str_k8_cbxdy_handle_a_count_02) || integer_k8_cbxdy_handle_a_count_02 >= 40000) {
                        stopSession();
                        CleanDialog.Builder builder = new CleanDialog.Builder(getActivity());
                        CleanDialog dialog = builder.build();
                        builder.tipsContent.setText(getString(R.string.djm_cbxdy_handle_a_count_full_tips));
                        builder.resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uiHandler.sendEmptyMessage(393239);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 393238:
                    // Same as the A case above, but for handle B's counter, tip text and reset
                    // message 393240.
                    handleBCount++;
                    updateCountDisplay();
                    // 检测 B 手柄使用次数是否是40000
                    String str_k8_cbxdy_handle_b_count_02 = PrefsHelper.getString2("k8_cbxdy_handle_b_count");
                    int integer_k8_cbxdy_handle_b_count_02 = 0;
                    try {
                        integer_k8_cbxdy_handle_b_count_02 = Integer.parseInt(str_k8_cbxdy_handle_b_count_02);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                    if ("40000".equalsIgnoreCase(str_k8_cbxdy_handle_b_count_02) || integer_k8_cbxdy_handle_b_count_02 >= 40000) {
                        stopSession();
                        CleanDialog.Builder builder = new CleanDialog.Builder(getActivity());
                        CleanDialog dialog = builder.build();
                        builder.tipsContent.setText(getString(R.string.djm_cbxdy_handle_b_count_full_tips));
                        builder.resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uiHandler.sendEmptyMessage(393240);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 393239:
                    // Posted by the handle A dialog's reset button after a full-count stop.
                    sendHexCommand("55 AA 07 00 0F 31 02 13 0A 01 CB 4B");
                    break;
                case 393240:
                    // Posted by the handle B dialog's reset button.
                    sendHexCommand("55 AA 07 00 0F 31 02 13 0B 01 5B 4A");
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457:
                    // Stops the session only, without the toast or the record sync done at the
                    // countdown's end.
                    stopSession();
                    break;
            }
        }
    };

    /** Record power history. */
    private void recordPower() {
        // 当前记录值和x轴没变的话不记录
        if (powerRecords.size() >= 1) {
            // A point at the same x with the same power is skipped. When power has changed, a
            // point carrying the previous power at the current x is added first, so the history
            // draws a step. Example: last point (0, 10) and power 20 at tick 40 gives (40, 10),
            // then (40, 20).
            if (power == powerRecords.get(powerRecords.size() - 1).getY()) {
                if (tickCount == powerRecords.get(powerRecords.size() - 1).getX()) {
                    return;
                }
            }
            //当前状态值改变的话位置往前一位记录历史
            else if (powerRecords.size() >= 1) {
                Points points_record = new Points();
                points_record.setX(tickCount);
                points_record.setY(powerRecords.get(powerRecords.size() - 1).getY());
                powerRecords.add(points_record);
            }
        }
        // Reached unless the exact duplicate returned above, so an unchanged power at a new x
        // still adds one point.
        Points points_record = new Points();
        points_record.setX(tickCount);
        points_record.setY(power);
        powerRecords.add(points_record);
    }

    /**
     * Unlike recordPower, no step point is inserted when the value changes; only an exact
     * duplicate of the last point is skipped.
     */
    private void recordTemperature() {
        if(temperatureRecords.size() >=1 ){
            if (temperature == temperatureRecords.get(temperatureRecords.size()-1).getY() && tickCount == temperatureRecords.get(temperatureRecords.size() - 1).getX()) {
                return;
            }
        }
        Points points_record = new Points();
        points_record.setX(tickCount);
        points_record.setY(temperature);
        temperatureRecords.add(points_record);
    }

    /**
     * Begins or resumes running and, only for the first start of an order, builds and uploads the
     * record.
     */
    private void startSession() {
        startButton.setBackgroundResource(R.drawable.djm_cbxdy_btn_start_bg_pre);
        // Must be set before sendPowerCommand, which sends nothing while running is false.
        running = true;
        sendPowerCommand();
        // Start points mark the handle and power at the current tick; sendPowerCommand above has
        // usually added the same power point already, and recordPower's duplicate check drops the
        // repeat.
        recordTemperature();
        recordPower();

        // 第一次启动才会到这
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            // A missing employee name or unique number is stored as "0" rather than empty.
            String optionname = PrefsHelper.getString2("djm_emp_name");
            String opid = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(optionname)) {
                optionname = "0";
            }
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
            // Time is the count of running ticks so far, 0 on a first start.
            operationRecord.setTime(String.valueOf(tickCount));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));//设备ID
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));//设备编号
            RecordUploader.uploadNewRecord(getContext(), operationRecord);//添加记录
            // Later starts in the same order skip this branch, and stopSession and
            // saveRecordPeriodically only update the record created here.
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Saves the final state of the record locally, once the current order's record has been
     * created, and tells the device to stop. It also runs from
     * onDestroy and on disconnect, whether or not a session was running, so operationRecord must
     * never be null here.
     */
    private void stopSession() {
        startButton.setBackgroundResource(R.drawable.djm_cbxdy_btn_start_bg_nor);
        running = false;
        // Closing points at the current tick record the state the session stopped in.
        recordTemperature();
        recordPower();

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(tickCount));
        operationRecord.setPower(String.valueOf(power));
        operationRecord.setTemperature(String.valueOf(temperature));
        operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
        // Any value other than "false" means the record exists, so only then is the local copy
        // updated; before the first start there is nothing to update.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);//修改记录
        }
        // Queued after the record update, so the stop frame goes out on the sender thread even
        // when this runs from onDestroy.
        sendHexCommand("55 AA 06 00 0F 31 02 02 00 5D 87");
    }


    /**
     * Called once per running tick; every 20th call saves the record locally. Example: the call
     * that raises recordTick from 19 to 20 saves, and the next save is at 40.
     */
    private void saveRecordPeriodically() {
        LogUtil.infoDetail("TAG", "typeTime------" + recordTick);
        recordTick++;
        if (recordTick % 20 == 0) {
            // Within the last 20 seconds no periodic save runs; the stop at zero saves the final
            // state instead.
            if (remainingSeconds < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(tickCount));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    private void updateRemainingText() {
        // Converts the seconds into text through DateFormatUtils.formatDurationHms.
        String text = DateFormatUtils.formatDurationHms(remainingSeconds);
        remainingText.setText(text);
    }

    /**
     * Shows the count of the selected handle; a temperature other than 1 or 2 leaves the display
     * unchanged.
     */
    private void updateCountDisplay() {
        switch (temperature) {
            case 1:
                strengthControl.setCount(handleACount);
                break;
            case 2:
                strengthControl.setCount(handleBCount);
                break;
        }
    }

    /**
     * Posts message 1110 every second after a one-second delay; the work itself runs in uiHandler.
     * It is called once from initListeners, and only onDestroy shuts the executor down.
     */
    private void startTimer() {
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);

    }

    /**
     * Also restores a CheckBox after a refused switch: the click has already toggled it, and the
     * states are set here again from temperature.
     */
    private void updateHandleSelection() {
        switch (temperature) {
            case 1:
                handleACheck.setChecked(true);
                handleBCheck.setChecked(false);
                handleAImage1.setImageResource(R.drawable.djm_cbxdy_icon_handle_a_sel);
                handleAImage2.setImageResource(R.drawable.djm_cbxdy_icon_strength_a_sel);
                handleBImage1.setImageResource(R.drawable.djm_cbxdy_icon_handle_b_nor);
                handleBImage2.setImageResource(R.drawable.djm_cbxdy_icon_strength_b_nor);
                updateCountDisplay();
                break;
            case 2:
                handleACheck.setChecked(false);
                handleBCheck.setChecked(true);
                handleAImage1.setImageResource(R.drawable.djm_cbxdy_icon_handle_a_nor);
                handleAImage2.setImageResource(R.drawable.djm_cbxdy_icon_strength_a_nor);
                handleBImage1.setImageResource(R.drawable.djm_cbxdy_icon_handle_b_sel);
                handleBImage2.setImageResource(R.drawable.djm_cbxdy_icon_strength_b_sel);
                updateCountDisplay();
                break;
        }
    }

    private void sendPowerCommand() {
        if (running) // Send power only when running
        {
            // Example: power 10 gives "A", padded to "0A"; 80 gives "50". The two digits end the
            // fixed prefix passed to CommandBuilder.buildCommand.
            String powerHex = Integer.toHexString(power).toUpperCase();
            if (powerHex.length() < 2) powerHex = "0" + powerHex;
            sendHexCommand(CommandBuilder.buildCommand("06 00 0F 31 02 06" + powerHex));
            // Each sent power also becomes a history point, so strength changes during a session
            // show in the power record.
            recordPower();
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        //重连回调
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            // Without DeviceConfig.isFlagE the session starts with no time, so the first press of
            // start goes through initLibrary.
            remainingSeconds = 30 * 60;
        } else {
            remainingSeconds = 0;
        }
        updateRemainingText();
        updateCountDisplay();
        power = 10; // Default power
        // running is still false here, so this sends nothing; the default power goes out on the
        // first start.
        sendPowerCommand();
        temperature = 1; // A handle selected by default
        updateHandleSelection();
        // If bleClient is still null when the sender thread reaches this frame, sendBytes drops
        // it; the connect callback sends the handle command again.
        sendHexCommand("55 AA 06 00 0F 31 02 07 00 0D 84"); // handleA
        startTimer();
        handleACount = 0;
        handleBCount = 0;
        updateCountDisplay();

        // Gives stopSession, which onDestroy and a disconnect can reach, and the tick handler
        // non-null objects before any verification message arrives.
        operationRecord = new DjmOperationRecord();
        powerRecords = new ArrayList<Points>();
        temperatureRecords = new ArrayList<Points>();
    }

    @Override
    public void initViews() {
        super.initViews();
        // RenewManager calls back onVerified(Context), which hands off to checkValidation.
        RenewManager.getInstance().setListener(this);
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation only while time remains; otherwise the activity closes
                // directly.
                if (instance != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });

        handleACheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles cannot be switched mid-session; the toast explains why, and
                // updateHandleSelection below undoes the CheckBox toggle.
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_pause_and_then_switch_the_handle));
                } else {
                    temperature = 1;
                    sendHexCommand("55 AA 06 00 0F 31 02 07 00 0D 84");
                }
                updateHandleSelection();
            }
        });
        handleBCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_pause_and_then_switch_the_handle));
                } else {
                    temperature = 2;
                    sendHexCommand("55 AA 06 00 0F 31 02 07 01 CD 45");
                }
                updateHandleSelection();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start does not call startSession itself: with time left it sends a frame, and
                // running flips only when message 393222 arrives on uiHandler.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopSession();
                    } else {
                        if (remainingSeconds <= 0) {
                            initLibrary(getActivity());
                        } else {
                            sendHexCommand("55 AA 06 00 0F 31 02 02 01 9D 46");
                        }
                    }
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    // While a scan is in progress only a toast appears; otherwise the timeout
                    // dialog offers a reconnect, which reaches onConnect2.
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
        // Limits the control to 10 through 80 in steps of 10.
        strengthControl.setRange(10, 80, 10);
        strengthControl.setOnTempChangeListener(new StrengthControlView.OnTempChangeListener() {
            @Override
            public void onTempChange(int newPower) {
                LogUtil.info("temp------------------------- " + newPower);
                // Stored even while stopped; sendPowerCommand then sends nothing, and startSession
                // sends this value on the next start.
                power = newPower;
                sendPowerCommand();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitText = (TextView) getRootView().findViewById(R.id.djm_cbxdy_operation_tv_exit_order);
        strengthControl = (StrengthControlView) getRootView().findViewById(R.id.djm_cbxdy_operation_StrengthControlView);
        handleACheck = (CheckBox) getRootView().findViewById(R.id.djm_cbxdy_operation_cb_handle_bg_01);
        handleBCheck = (CheckBox) getRootView().findViewById(R.id.djm_cbxdy_operation_cb_handle_bg_02);
        handleAImage1 = (ImageView) getRootView().findViewById(R.id.djm_cbxdy_operation_iv_handle_a_image_01);
        handleAImage2 = (ImageView) getRootView().findViewById(R.id.djm_cbxdy_operation_iv_handle_a_image_02);
        handleBImage1 = (ImageView) getRootView().findViewById(R.id.djm_cbxdy_operation_iv_handle_b_image_01);
        handleBImage2 = (ImageView) getRootView().findViewById(R.id.djm_cbxdy_operation_iv_handle_b_image_02);
        remainingText = (TextView) getRootView().findViewById(R.id.djm_cbxdy_operation_tv_remaining);
        startButton = (ImageButton) getRootView().findViewById(R.id.djm_cbxdy_operation_ib_start);
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmCbxdyPhyFragment  ");
        running = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        // Matches the device by the stored device code, with a fixed second name as an
        // alternative.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K8");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // 连接成功后超时弹框停止显示
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // Colons are removed and letters upper-cased before the address is stored as
                // device_id.
                String device_id = bleClient.getDeviceAddress().replace(":", "").toUpperCase();
                PrefsHelper.putString("device_id", device_id);

                // Other screens are told only when they are open, through their static instances.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // Half a second after connecting, the two fixed frames and the selected handle
                // command are sent, so the device's handle matches the UI; sendBytes keeps the
                // three writes apart.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHexCommand("55 AA 05 00 0F 33 02 18 3F F2");
                        sendHexCommand("55 AA 05 00 0F 33 02 16 FB 73");
                        updateHandleSelection();
                        if (temperature == 1) {
                            sendHexCommand("55 AA 06 00 0F 31 02 07 00 0D 84"); // handleA
                        } else if (temperature == 2) {
                            sendHexCommand("55 AA 06 00 0F 31 02 07 01 CD 45"); // handleB
                        }
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Location reporting starts a second after the connect frames are
                        // scheduled.
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                // 通知 BluetoothActivity 已连接
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                // Failures are printed so they cannot break the rest of the connect callback.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                // Clears the device details stored on connect and resets both handle counters to
                // "0", so the numeric checks in messages 393236 to 393238 then read zero.
                PrefsHelper.putString("device_id", "");//断开连接清除蓝牙MAC地址
                PrefsHelper.putString("software_version", ""); // 清空软件版本号
                PrefsHelper.putString("device_shop_name", ""); // 清空设备商店
                PrefsHelper.putString("k8_cbxdy_handle_a_count", "0");
                PrefsHelper.putString("k8_cbxdy_handle_b_count", "0");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                updateCountDisplay();
                // Stopping is posted rather than called, so it runs on the main thread like every
                // other session change.
                uiHandler.sendEmptyMessage(393232);
                // 通知 BluetoothActivity 已断开
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] buffer) {
                String recv_str = HexUtils.bytesToHex(buffer).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + recv_str);
                // Spaces are removed so headers and lengths can be matched on plain hex text.
                recv_str = recv_str.replace(" ", "");

                try {
                    // Example: receiveBuffer "X" and a notification "Y55AAZ" give pieces ["Y",
                    // "Z"]. Then "55AAXY" is dispatched, followed by "55AAZ".
                    if (PacketUtil.hasHeader(recv_str)) {
                        String[] strs = PacketUtil.splitOnHeader(recv_str);
                        if (strs.length > 0) {
                            if (!TextUtils.isEmpty(strs[0])) {
                                // Rejoins the pending fragment with this notification's leading
                                // text and splits again. The result starts with a header, so the
                                // first piece is empty; two pieces mean one frame, three mean the
                                // join held a second header.
                                String msg = "55AA" + receiveBuffer + strs[0];
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + msg);
                                String[] strings = PacketUtil.splitOnHeader(msg);
                                if (strings.length == 2) {
                                    FrameDispatcher.dispatch("55AA" + strings[1]);
                                } else if (strings.length == 3) {
                                    FrameDispatcher.dispatch("55AA" + strings[1]);
                                    FrameDispatcher.dispatch("55AA" + strings[2]);
                                }
                            } else {
                                // The notification starts on a header, so any stale fragment is
                                // dropped.
                                receiveBuffer = "";
                            }
                            // Every piece after the first is a frame that started in this
                            // notification; its header is restored before dispatch.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameDispatcher.dispatch("55AA" + strs[i]);
                            }
                            // Only the last piece can be cut off by the notification boundary. If
                            // it fails validation, and no header ends the notification after it,
                            // it is kept so the next notification can finish it.
                            boolean validate = PacketUtil.isValidPacket("55AA" + strs[strs.length - 1]);
                            if (!recv_str.endsWith("55AA") && !validate) {
                                receiveBuffer = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // With no header, the notification continues the pending frame. The text
                        // accumulates until "55AA" plus the buffer validates, and is then
                        // dispatched and cleared.
                        receiveBuffer = receiveBuffer + recv_str;
                        recv_str = "55AA" + receiveBuffer;

                        boolean validate = PacketUtil.isValidPacket(recv_str);
                        if (validate) {
                            FrameDispatcher.dispatch(recv_str);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are printed so one bad notification cannot break later
                    // callbacks.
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
    protected void onVerified(int code) {
        super.onVerified(code);
        if (code == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_cbxdy_fragment_operation;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0x10 with result 0x11 re-runs verification as code 1, resetting the record
        // without changing the stored time.
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // Queued behind stopSession's stop command, so the link closes once it is
                    // written.
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            if (timerExecutor != null) {
                // Stops further tick messages; ones already posted to uiHandler are not removed
                // here.
                timerExecutor.shutdown();
                timerExecutor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();//在最后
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
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Commands run in order on one background thread, so the sleep in sendBytes never blocks the
     * main thread. Spaces are removed before hex decoding, so commands may be written either
     * grouped or ungrouped.
     */
    public void sendHexCommand(String command) {
        try {
            // After onDestroy shuts the executor down, execute throws RejectedExecutionException,
            // which the catch below prints, so late commands are dropped.
            sendExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = 18)
                public void run() {
                    // Runs on the sender thread, so the string work and decoding stay off the
                    // caller's thread.
                    String com = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", com);
                    byte[] buf = HexUtils.hexToBytes(com);
                    sendBytes(buf);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized, together with the 80 ms sleep, makes writes from the sender thread reach the
     * BLE client one at a time and at least 80 ms apart. Back-to-back commands,
     * such as the two queries after connecting, depend on this spacing.
     */
    @RequiresApi(api = 18)
    private synchronized void sendBytes(byte[] buffer) {
        try {
            // The sleep comes before the write, so even the first write after an idle period waits
            // 80 ms.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Writes are dropped while bleClient is null, for example before lazyLoad has created
            // it.
            if (bleClient != null) {
                bleClient.writeData(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
