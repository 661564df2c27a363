/*
 * Runs one timed treatment session on a Bluetooth device and shows its state. lazyLoad builds the
 * BleClient and starts scanning; on connect the device status is queried, and incoming byte chunks
 * are rebuilt into 55AA-headed frames and passed to FrameParser. Other screens and callbacks steer
 * the session by posting numeric codes to the main-thread handler. That handler starts or stops
 * therapy, loads the granted time after verification, and counts elapsedTime up and remainingTime
 * down on each one-second tick from startTimer. Power changes are queued as hex commands on a
 * single-thread executor that paces writes 80 ms apart, and each change is logged in powerRecords,
 * which is serialized into operationRecord for upload and periodic local saves. The click handlers
 * and stopTherapy dereference bleClient, operationRecord and powerRecords, so they depend on
 * lazyLoad and initAdapters having set them.
 */
package com.dj.djmshare.ui.x06.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.RequiresApi;

import app.core.DeviceConfig;
import app.protocol5.FrameParser;
import app.protocol5.ProtocolCommands;
import app.upload.RecordUploader;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ClickDebounce;
import app.util.ToastUtils;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.x05.widget.X05ControlView;
import com.dj.djmshare.ui.x06.widget.X06EnergyScaleView;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements RenewManager's verification callback and the timeout dialog's reconnect callback. The
 * static instance field is set in initData and cleared in onDestroy, which lets other code reach
 * this fragment while it exists.
 */
public class DjmX06PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /** 退出干预 */
    private TextView exitText;
    /** 运行/剩余时间 */
    private TextView runTimeText;
    /** 护理模式 */
    private TextView rmText;
    /** 清洁模式 */
    private TextView emsText;
    /** 开关控制 */
    private ImageButton switchButton;
    /** 提示信息 */
    private TextView tipsText;
    /** 护理模式View */
    private X05ControlView controlView;
    /** 清洁模式能量值布局 */
    private RelativeLayout energyLayout;
    /** 能量刻度View */
    private X06EnergyScaleView energyScale;
    /** 显示能量View */
    private TextView energyValueText;
    /** 能量减按钮 */
    private ImageView energyDecreaseButton;
    /** 能量加按钮 */
    private ImageView energyIncreaseButton;


    /** 机构logo */
    private ImageView institutionLogoView;


    /** 蓝牙连接 */
    public BleClient bleClient;

    public int statusCode = 0;
    public String customerInfo = null;

    /** 操作记录 */
    public DjmOperationRecord operationRecord;

    /** bluetooth拼接剩余数据 */
    String pendingData = "";

    /** 计时器 */
    private ScheduledExecutorService timerExecutor;
    /** 命令发送线程 */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /** 记录项目启动后的累计时长(秒) */
    public int elapsedTime = 0;
    /** 治疗剩余时间 */
    public int remainingTime;

    /** 能量等级 0~10 */
    private int powerLevel;

    /** 功率记录 */
    public ArrayList<Points> powerRecords = null;

    /** 当前治疗模式：0未选择，1护理模式，2清洁模式 */
    private int therapyMode = 0;

    /** 运行/暂停 */
    private boolean running = false;
    /** 用于更新显示 */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message code selects one action. The codes are shared with whatever posts them,
            // so renumbering one here means changing its senders too.
            int what = msg.what;
            // Code 1110 is posted once a second by startTimer. Nothing changes unless running is
            // true, so a stopped session freezes both counters.
            if (what == 1110) {
                /**
                 * 项目计时
                 */
                if (running) {
                    if (remainingTime > 0) {
                        // The check runs before the increment, so the working sound plays at
                        // elapsed seconds 0, 3, 6 and so on. A failing sound pool is only logged
                        // and the tick still counts.
                        if ((elapsedTime % 3) == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Both counters move together, so their sum stays at the granted amount.
                        // For example, a 1800 s grant becomes 1 elapsed and 1799 remaining after
                        // the first tick.
                        elapsedTime += 1;
                        remainingTime -= 1;

                        updateTimeDisplay();
                    }

                    /**
                     * 治疗结束
                     */
                    if (remainingTime <= 0) {
                        if (running) {
                            stopTherapy();

                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            /**
                             * 同步记录
                             */
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                    }
                }
            } else if (what == 393222) {
                // Codes 393222 and 393223 start the session only when it is idle, so a repeated
                // start message does not upload a second record or add a second start point.
                if (!running) {
                    startTherapy();
                }
            } else if (what == 393223) {
                if (!running) {
                    startTherapy();
                }
            } else if (what == 393232) {

                /**
                 * 停止干预
                 */
                stopTherapy();

            } else if (what == 393234) {
                // Code 393234 is posted by onVerified after a grant. parseInt throws on an empty
                // or non-numeric stored value, and it sits outside the try below, so such a value
                // ends handling of this message before the mode or record are set.
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));

                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
                // Setting the flag to false makes the next startTherapy fill and upload
                // operationRecord as a new record, after which the flag becomes true.
                PrefsHelper.putString("record_isupload", "false");

                try {
                    // The stored consumable code picks the mode: "11" gives mode 2, and anything
                    // else, including empty, gives mode 1.
                    String code = PrefsHelper.getString2("consumable_number_handle");
                    if (TextUtils.isEmpty(code)) {
                        therapyMode = 1;
                        updateModeView();
                    } else if ("11".equals(code)) {
                        therapyMode = 2;
                        updateModeView();
                    } else {
                        therapyMode = 1;
                        updateModeView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each grant starts a new record, a zero elapsed counter and an empty power list,
                // so points from an earlier session do not carry over.
                operationRecord = new DjmOperationRecord();
                elapsedTime = 0;
                powerRecords = new ArrayList<>();
            } else if (what == 393235) {
                // Code 393235 triggers the same rescan as a reconnect from the timeout dialog.
                onConnect2();
            } else if (what == 393250) {
                PrefsHelper.getString2("software_version");
                // Code 393250 starts location reporting for the host activity.
                LocationReporter.startLocation(getActivity());
            } else if (what == 2457) {
                /**
                 * 停止干预
                 */
                stopTherapy();
            }
        }
    };


    @Override
    public void initAdapters() {
        super.initAdapters();
        TimeoutDialog.setOnConnectListener(this);

        // With DeviceConfig.isFlagE set, the countdown starts at 3600 s. Otherwise it starts at 0,
        // and the switch button goes to verification instead of starting.
        if (DeviceConfig.isFlagE) {
            remainingTime = 60 * 60;
        } else {
            remainingTime = 0;
        }

        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        // 启动计时器
        startTimer();

        // These initial objects let stopTherapy and recordPowerPoint run before any grant arrives.
        // Both would fail on null.
        operationRecord = new DjmOperationRecord();
        elapsedTime = 0;
        powerRecords = new ArrayList<>();
    }

    /**
     * Wires the exit, start/stop, care-mode and energy +/- controls. Each of them sends commands
     * through bleClient, which lazyLoad creates.
     */
    @Override
    public void initListeners() {
        super.initListeners();

        RenewManager.getInstance().setListener(this);

        //退出干预
        exitText.setOnClickListener(v -> {
            // Exit always stops first. If time remains and instance is set, the exit tip is shown
            // instead of closing, so the activity finishes directly only when no time is left.
            stopTherapy();

            if (instance != null) {
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                    return;
                }
            }
            getActivity().finish();
        });

        //启动或停止按钮
        switchButton.setOnClickListener(v -> {
            // When connected, the button toggles. A running session stops; an idle session with
            // time left sends the mode's start command and then the current power. running is not
            // set here: startTherapy runs only when a start code reaches the handler.
            if (bleClient.isConnected()) {
                if (running) {
                    stopTherapy();
                } else {
                    if (remainingTime > 0) {
                        // Mode 0 means no project has been chosen, so nothing is sent.
                        if (therapyMode == 0) {
                            ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                        } else {
                            if (therapyMode == 1) {
                                sendCommand(ProtocolCommands.startFlagA);
                            } else {
                                sendCommand(ProtocolCommands.startFlagC);
                            }

                            sendPowerCommand();
                        }
                    } else {
                        // With no time left, a tap starts verification through initLibrary. Rapid
                        // repeat taps are dropped so that only one verification begins.
                        if (ClickDebounce.isFastClick()) {
                            return;
                        }

                        initLibrary(getActivity());
                    }
                }
            } else {
                // When disconnected, an active scan only shows a connecting toast. Otherwise the
                // timeout dialog is shown, and its reconnect path leads to onConnect2.
                if (getActivity() != null) {
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });

        //护理模式
        controlView.setOnTempChangeListener(value -> {
            // Only a changed level is acted on, and it is sent even when idle. While running, the
            // point is recorded first; sendPowerCommand then records again, and recordPowerPoint
            // skips that second call as a duplicate because time and level are unchanged.
            if (value != powerLevel) {
                powerLevel = value;

                if (running) {
                    recordPowerPoint();
                }

                sendPowerCommand();
            }
        });

        //能量减
        energyDecreaseButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (running) {
                    // The level is clamped to 0..10. For example, minus at 0 goes to -1, clamps
                    // back to 0, and level 0 is still resent.
                    powerLevel -= 1;
                    if (powerLevel <= 0) {
                        powerLevel = 0;
                    }

                    updatePowerView();
                    sendPowerCommand();

                    recordPowerPoint();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                }
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
            }
        });

        //能量加
        energyIncreaseButton.setOnClickListener(v -> {
            if (bleClient.isConnected()) {
                if (running) {
                    // The upper clamp mirrors the lower one: plus at 10 gives 11, which clamps
                    // back to 10 before the view update and the send.
                    powerLevel += 1;
                    if (powerLevel > 10) {
                        powerLevel = 10;
                    }

                    updatePowerView();
                    sendPowerCommand();

                    recordPowerPoint();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                }
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
            }
        });

    }

    @Override
    public void initData() {
        super.initData();

        // instance is published before the views are looked up. It is cleared again in onDestroy.
        instance = this;

        exitText = getRootView().findViewById(R.id.djm_x06_operation_tv_exit_order);
        runTimeText = getRootView().findViewById(R.id.tv_x06_fragment_function_run_time);
        rmText = getRootView().findViewById(R.id.tv_x06_fragment_rm);
        emsText = getRootView().findViewById(R.id.tv_x06_fragment_ems);
        controlView = getRootView().findViewById(R.id.tempControl);
        switchButton = getRootView().findViewById(R.id.ib_x06_fragment_function_switch);
        tipsText = getRootView().findViewById(R.id.tv_x06_fragment_tips);

        energyLayout = getRootView().findViewById(R.id.djm_x06_operation_rl_energy_min_max_value);
        energyScale = getRootView().findViewById(R.id.djm_x06_operation_energy_scale);
        energyValueText = getRootView().findViewById(R.id.djm_x06_operation_tv_energy_current_value);
        energyDecreaseButton = getRootView().findViewById(R.id.djm_x06_operation_iv_energy_sub);
        energyIncreaseButton = getRootView().findViewById(R.id.djm_x06_operation_iv_energy_add);

        institutionLogoView = getRootView().findViewById(R.id.iv_x06_fragment_anzhi_logo_icon);
        String institutionId = PrefsHelper.getString2("djm_institution_id");
        // The logo is shown only when the stored institution id matches one fixed value, compared
        // ignoring case. An empty or different id hides it.
        if (!TextUtils.isEmpty(institutionId)) {
            if ("32318".equalsIgnoreCase(institutionId)) {
                institutionLogoView.setVisibility(View.VISIBLE);
            } else {
                institutionLogoView.setVisibility(View.GONE);
            }
        } else {
            institutionLogoView.setVisibility(View.GONE);
        }

    }

    @Override
    public void lazyLoad() {
        // Every lazy load returns to no mode and power 0 and marks the session idle before a new
        // client is created.
        therapyMode = 0;
        powerLevel = 0;

        updateModeView();
        updatePowerView();

        running = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The client is given the stored device_code and "X06" as its two names before the UUIDs
        // are set up and the listener is attached.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("X06");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();

                LogUtil.infoDetail("TAG", "---连接成功");

                // The address is stored without colons and uppercased, so AA:BB:CC:DD:EE:FF
                // becomes AABBCCDDEEFF.
                PrefsHelper.putString("device_id", (bleClient.getDeviceAddress().replace(":", "")).toUpperCase());

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The status query waits 1000 ms on the main handler; the write itself then runs
                // on the command thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(ProtocolCommands.queryStatus);
                    }
                }, 1000);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);

                }

                try {
                    // A failure in the employee and device check is only logged, so the connection
                    // stays up.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect, readiness and the stored device values are cleared and open
                // screens are notified. Code 393232 then stops the session through the handler on
                // the main thread.
                DeviceConfig.isDeviceReady = false;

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

                handler.sendEmptyMessage(393232);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] response) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(response) + "----onrespone");
                // The raw bytes go to the MCU updater before any frame handling, so it sees every
                // chunk unchanged.
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(response);

                String hex = HexUtils.bytesToHex(response).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hex);
                hex = hex.replace(" ", "");

                // Any chunk that contains this byte sequence marks the device ready. The check is
                // independent of frame assembly.
                if (hex.contains("55504752")) {
                    DeviceConfig.isDeviceReady = true;
                }

                try {

                    // A chunk that contains a header is split on it. strs[0] is the text before
                    // the first header and completes the frame held in pendingData.
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);

                        if (strs.length > 0) {
                            /**
                             * strs[0] 不为空时，是上次未处理完的数据的剩余部分，
                             * 与 pendingData 拼接起来即为完整的数据帧。
                             */
                            if (!TextUtils.isEmpty(strs[0])) {
                                // The leftover is rebuilt as header plus pendingData plus strs[0],
                                // then re-split. Only parts 1 and 2 of that split are parsed as
                                // frames, so lengths other than 2 or 3 parse nothing.
                                String newFrames = "55AA" + pendingData + strs[0];
                                pendingData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + newFrames);

                                String[] newStrs = PacketUtil.splitOnHeader(newFrames);

                                if (newStrs.length == 2) {
                                    FrameParser.parseFrame("55AA" + newStrs[1]);
                                } else if (newStrs.length == 3) {
                                    FrameParser.parseFrame("55AA" + newStrs[1]);
                                    FrameParser.parseFrame("55AA" + newStrs[2]);
                                }
                            }

                            // Every part after the first header gets its 55AA prefix back and is
                            // parsed, including the last part. The check below decides whether
                            // that last part is also kept.
                            for (int j = 1; j < strs.length; j++) {
                                LogUtil.infoDetail("strs[" + j + "]", strs[j]);
                                FrameParser.parseFrame("55AA" + strs[j]);
                            }

                            /**
                             * 如果strs 的最后一个数据 不是一个 合法的数据帧，则存入 pendingData
                             */
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // 无55AA，拼接到 pending
                        pendingData += hex;

                        // 检查 pending 是否构成了一个完整帧
                        String frame = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(frame)) {
                            FrameParser.parseFrame(frame);
                            pendingData = "";
                        }
                    }

                } catch (Exception e) {
                    // A parse error is only logged, and pendingData keeps whatever value it held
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

    //启动
    private void startTherapy() {
        // The button shows the stop state, running is set, and the starting power point is
        // recorded before the record is built, so the uploaded history already holds it.
        switchButton.setImageResource(R.drawable.djm_main_cww_stop);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);

        running = true;

        recordPowerPoint();

        String isUpload = PrefsHelper.getString2("record_isupload");
        // Only the first start after a grant uploads a new record; record_isupload then becomes
        // true, and later restarts in the same grant only update it through other paths.
        if ("false".equalsIgnoreCase(isUpload)) {
            String emp_name = PrefsHelper.getString2("djm_emp_name");
            String uniquenumber = PrefsHelper.getString2("djm_uniquenumber");

            // An empty operator name or operator number is stored as "0".
            if (TextUtils.isEmpty(emp_name)) {
                emp_name = "0";
            }
            if (TextUtils.isEmpty(uniquenumber)) {
                uniquenumber = "0";
            }

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(emp_name);
            operationRecord.setOpid(uniquenumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            // time holds elapsed seconds so far, and date holds the current epoch milliseconds.
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setMode(String.valueOf(therapyMode));
            operationRecord.setPower(String.valueOf(powerLevel));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);

            PrefsHelper.putString("record_isupload", "true");
        }
    }

    private void stopTherapy() {
        // stopTherapy runs from the button, the exit button, disconnect and onDestroy, even when
        // nothing is running. It needs operationRecord and powerRecords to be non-null.
        switchButton.setImageResource(R.drawable.djm_main_cww_start);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);

        running = false;

        recordPowerPoint();

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedTime));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
        // The local copy is updated only once the record has been uploaded as new, that is, when
        // the flag is not "false".
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        // Power is reset after the history has been serialized. The 0 point that sendPowerCommand
        // adds therefore enters powerRecords but reaches the record only at the next save.
        powerLevel = 0;
        updatePowerView();
        sendPowerCommand();
        sendCommand(ProtocolCommands.startFlagB);
        sendCommand(ProtocolCommands.startFlagD);

    }

    /**
     * Counts displayed ticks for the whole life of the fragment and is never reset, so the 20-tick
     * save points are not aligned to session start.
     */
    private int typeTimeCounter = 0;

    /**
     * 更新计时器
     */
    private void updateTimeDisplay() {
        LogUtil.infoDetail("TAG", "typeTime------" + typeTimeCounter);

        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        // On every 20th tick (20, 40, 60 and so on) the record is saved locally. Under 20 s left,
        // that save is skipped, and the end-of-session path syncs the record instead.
        if (++typeTimeCounter % 20 == 0) {
            if (remainingTime < 20) {
                return;
            }

            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedTime));
            operationRecord.setPower(String.valueOf(powerLevel));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecords));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * synchronized plus an 80 ms sleep before each write keeps consecutive writes at least that
     * far apart. An interrupted sleep or a failed write is only logged, and a null client skips
     * the write.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] bytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录能量点
     */
    private void recordPowerPoint() {
        if (powerRecords.size() >= 1) {
            // The same level at the same time is a duplicate and adds nothing. The same level at a
            // later time adds one point (t, level).
            if (powerLevel == powerRecords.get(powerRecords.size() - 1).getY()) {
                if (elapsedTime == powerRecords.get(powerRecords.size() - 1).getX()) {
                    return;
                }
            } else {
                if (powerRecords.size() >= 1) {
                    Points newPoint = new Points();
                    newPoint.setX((float) elapsedTime);
                    newPoint.setY(powerRecords.get(powerRecords.size() - 1).getY());
                    powerRecords.add(newPoint);
                }
            }
        }

        Points newPoint = new Points();
        newPoint.setX((float) elapsedTime);
        newPoint.setY(powerLevel);
        powerRecords.add(newPoint);
    }

    public void sendCommand(String command) {
        // Once onDestroy has shut the executor down, execute rejects new work. The exception is
        // caught and logged, so late calls send nothing.
        try {
            // Commands run one at a time on a single background thread, so the UI thread never
            // blocks on the 80 ms pacing and commands reach the device in call order.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are stripped before hex decoding, so commands may be written grouped,
                    // like "06 00 02". Conversion happens on the worker thread.
                    String sendData = command.replace(" ", "");

                    LogUtil.infoDetail("写入串口数据", sendData);

                    byte[] bytes = HexUtils.hexToBytes(sendData);

                    writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送能量命令
     */
    private void sendPowerCommand() {
        try {
            // Both branches build the same frame. The level becomes two uppercase hex digits added
            // to the fixed prefix, which CommandBuilder then completes. For example, level 10
            // gives "0A" and level 3 gives "03".
            if (therapyMode == 1) {
                String dataHex = Integer.toHexString(powerLevel).toUpperCase();
                if (dataHex.length() == 1) {
                    dataHex = "0" + dataHex;
                }

                String command = "06 00 02 31 02 05" + dataHex;
                command = CommandBuilder.buildCommand(command);

                sendCommand(command);
            } else {
                String dataHex = Integer.toHexString(powerLevel).toUpperCase();
                if (dataHex.length() == 1) {
                    dataHex = "0" + dataHex;
                }

                String command = "06 00 02 31 02 05" + dataHex;
                command = CommandBuilder.buildCommand(command);

                sendCommand(command);
            }

            // A point is recorded after every power send, whether or not a session is running.
            recordPowerPoint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新模式UI
     */
    private void updateModeView() {
        // setCompoundDrawables uses each drawable's bounds as given, so bounds are set from the
        // minimum size first. Otherwise the icons would not be sized.
        Drawable rmPreDrawable = getResources().getDrawable(R.drawable.djm_x06_operation_handle_rm_icon_sel);
        Drawable rmNorDrawable = getResources().getDrawable(R.drawable.djm_x06_operation_handle_rm_icon_nor);
        Drawable emsPreDrawable = getResources().getDrawable(R.drawable.djm_x06_operation_handle_ems_icon_sel);
        Drawable emsNorDrawable = getResources().getDrawable(R.drawable.djm_x06_operation_handle_ems_icon_nor);
        rmPreDrawable.setBounds(0, 0, rmPreDrawable.getMinimumWidth(), rmPreDrawable.getMinimumHeight());
        rmNorDrawable.setBounds(0, 0, rmNorDrawable.getMinimumWidth(), rmNorDrawable.getMinimumHeight());
        emsPreDrawable.setBounds(0, 0, emsPreDrawable.getMinimumWidth(), emsPreDrawable.getMinimumHeight());
        emsNorDrawable.setBounds(0, 0, emsNorDrawable.getMinimumWidth(), emsNorDrawable.getMinimumHeight());

        // Mode 1 highlights care and shows the control view. Mode 2 highlights cleanse and shows
        // the energy scale with its +/- buttons. Any other mode shows the tips and the control
        // view with neither option highlighted.
        if (therapyMode == 1) {
            tipsText.setVisibility(View.GONE);
            rmText.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_pre);
            emsText.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_nor);
            rmText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
            emsText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            rmText.setCompoundDrawables(rmPreDrawable, null, null, null);
            emsText.setCompoundDrawables(null, null, emsNorDrawable, null);

            energyLayout.setVisibility(View.GONE);
            energyScale.setVisibility(View.GONE);
            energyValueText.setVisibility(View.GONE);
            energyDecreaseButton.setVisibility(View.GONE);
            energyIncreaseButton.setVisibility(View.GONE);

            controlView.setVisibility(View.VISIBLE);
        } else if (therapyMode == 2) {
            tipsText.setVisibility(View.GONE);
            rmText.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_nor);
            emsText.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_pre);
            rmText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            emsText.setTextColor(getResources().getColor(R.color.djm_text_e87907));
            rmText.setCompoundDrawables(rmNorDrawable, null, null, null);
            emsText.setCompoundDrawables(null, null, emsPreDrawable, null);

            energyLayout.setVisibility(View.VISIBLE);
            energyScale.setVisibility(View.VISIBLE);
            energyValueText.setVisibility(View.VISIBLE);
            energyDecreaseButton.setVisibility(View.VISIBLE);
            energyIncreaseButton.setVisibility(View.VISIBLE);

            controlView.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            rmText.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_nurse_nor);
            emsText.setBackgroundResource(R.drawable.djm_main_cww_radio_btn_cleanse_nor);
            rmText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            emsText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
            rmText.setCompoundDrawables(rmNorDrawable, null, null, null);
            emsText.setCompoundDrawables(null, null, emsNorDrawable, null);

            energyLayout.setVisibility(View.GONE);
            energyScale.setVisibility(View.GONE);
            energyValueText.setVisibility(View.GONE);
            energyDecreaseButton.setVisibility(View.GONE);
            energyIncreaseButton.setVisibility(View.GONE);

            controlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新能量UI
     */
    private void updatePowerView() {
        // Mode 1 draws the level on the control view. Modes 0 and 2 write it to the energy text
        // and scale, which are hidden in mode 0.
        if (therapyMode == 1) {
            controlView.setPower(powerLevel);
        } else {
            energyValueText.setText(String.valueOf(powerLevel));
            energyScale.setEnergy(powerLevel);
        }
    }

    /**
     * 启动计时器
     */
    private void startTimer() {
        // The pool only posts code 1110 every second, after a first 1 s delay. All counting runs
        // in the handler on the main thread.
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    /** 单例 */
    public static DjmX06PhyFragment instance;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x06_work;
    }


    @Override
    protected void onVerified(int code) {
        super.onVerified(code);
        // Code 0 stores 1800 s as the remaining time, and other codes keep the stored value.
        // Either way, 393234 then loads it into the session.
        if (code == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 0x10 with result code 0x11 counts as verification with code 1,
        // which keeps the stored time.
        if (requestCode == 0x10 && resultCode == 0x11) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // stopTherapy runs before the client is closed, so its stop commands are queued while
            // bleClient is still set. The close is queued on the same background thread, so it
            // runs after them.
            stopTherapy();

            // Records held locally are uploaded before the client closes and the executors stop.
            RecordUploader.uploadTemporaryRecords(getActivity());

            BleClient.closeOn(commandExecutor, bleClient);

            // instance is cleared only after the stop, so handlers reached during stopTherapy can
            // still find this fragment.
            instance = null;

            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
            }
            // shutdown lets the queued writes and the close finish and refuses only new
            // submissions.
            commandExecutor.shutdown();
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
     * Reached from the timeout dialog's reconnect and from code 393235. Scanning restarts on the
     * existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * RenewManager's verified callback hands the context to checkValidation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
