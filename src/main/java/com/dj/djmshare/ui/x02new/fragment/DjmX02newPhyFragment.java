/*
 * Runs one device treatment session over Bluetooth LE. The temperature and pressure levels are set
 * with buttons or seek bars, turned into hex command frames and queued to a single writer thread.
 * A one-second timer posts ticks to the main-thread handler, which counts the remaining time down
 * and stops the session at zero. Each level change adds points to step curves, which are stored in
 * an operation record that is uploaded once per order and then saved locally. Incoming BLE bytes
 * are joined across chunks around the 55AA marker before FrameParser reads them. View fields are
 * bound in initData and used by initViews and lazyLoad, so initData must run first.
 */
package com.dj.djmshare.ui.x02new.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.device.protocol.DeviceCommands;
import app.device.protocol.FrameParser;
import app.upload.RecordUploader;
import app.util.ClickDebounce;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The static instance is set in initData and cleared in onDestroy, so other screens can reach this
 * handler only while the fragment is alive.
 */
public class DjmX02newPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Replaced after each verification message. startSession uploads it once per order, while
     * stopSession and onTimerTick save it locally.
     */
    public DjmOperationRecord record;
    public static DjmX02newPhyFragment instance = null;
    private TextView exitButton; //退出按钮
    private TextView runTimeText; //运行时间
    private ImageButton switchButton; //运行按钮
    private TextView temText; //温度值
    private ImageButton temSubButton; //温度 -
    private ImageButton temAddButton; //温度 +
    private TextView gearText; //压力值
    private ImageButton gearSubButton; //压力 -
    private ImageButton gearAddButton; //压力 +
    private SeekBar temSeekBar; //温度进度条
    private SeekBar gearSeekBar; //压力进度条
    /**
     * Counted in seconds and lowered by one on each running tick; the session stops when it
     * reaches zero. When it is zero or less, the switch button starts verification instead of the
     * device.
     */
    public int remainingTime; //倒计时时间 剩余时间
    private ScheduledExecutorService scheduler;
    /**
     * A single thread runs queued commands strictly in submission order. onDestroy shuts it down
     * after queuing the close of the BLE link.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    public BleClient bleClient;
    /**
     * Hex text with spaces removed of a frame that is not yet complete. It is joined with the next
     * received chunk.
     */
    String pendingData = "";
    public int unused = 0;
    public String deviceCode = null;
    /**
     * Seconds actually run in this order. It is the x value of every curve point and the time
     * written into the record.
     */
    public int elapsedTime = 0; // 运行时间
    /**
     * Each point holds x = elapsedTime and y = level. The lists are written into the record as
     * JSON and are replaced on each verification.
     */
    public ArrayList<Points> temperatureRecords = null;
    public ArrayList<Points> pressureRecords = null;
    /**
     * A percentage from 0 to 100. The buttons clamp it to that range, and the seek bar sets it
     * from its progress.
     */
    private int temLevel = 0;
    private int gearLevel = 0;
    /**
     * Counts running ticks for the whole life of the fragment; it is never reset, so saves fall on
     * every 20th running second overall.
     */
    private int tickCount = 0;
    private boolean running = false;

    /**
     * Bound to the main looper, so timer ticks and messages from other screens all change the UI
     * and session state on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Starts only when not already running. Both levels are then resent so that the device
            // matches the values shown.
            if (msg.what == 393281) {
                if (!running) {
                    startSession();
                    sendTemCommand();
                    sendGearCommand();
                }
            } else if (msg.what == 393282) {
                // A stop request is ignored when nothing is running.
                if (running) {
                    stopSession();
                }
            } else if (msg.what == 393232) {
                // Posted by onDisconnect; this stops the session whether or not it was running.
                stopSession();
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time" + "   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // Expects the stored value to be a decimal number of seconds. onVerified writes
                // "1800" before posting this message when the result is 0.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                updateRunTimeView();
                // Resetting the flag to "false" makes the next startSession upload a new record
                // for the newly verified order.
                PrefsHelper.putString("record_isupload", "false");
                record = new DjmOperationRecord();
                elapsedTime = 0;
                temperatureRecords = new ArrayList<>();
                pressureRecords = new ArrayList<>();
            } else if (msg.what == 393235) {
                onConnect2();
            } else if (msg.what == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 2457) {
                stopSession();
            } else if (msg.what == 1110) {
                // A tick counts only while running with time left. The working sound plays on
                // every third second: elapsed 3, 6, 9 and so on.
                if (running && remainingTime > 0) {
                    elapsedTime = elapsedTime + 1;
                    if (elapsedTime % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    remainingTime--;
                    onTimerTick();
                }
                // Checked after the decrement, so the tick that brings the time from 1 to 0 also
                // stops the session, shows the completion toast and syncs the record.
                if (remainingTime <= 0 && running) {
                    stopSession();

                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(), record);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x02new_work;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);

        // The starting time depends on a global flag: 3600 seconds (one hour) or 0. With 0 the
        // switch button asks for verification before anything can run.
        if (DeviceConfig.isFlagE) {
            remainingTime = 3600;
        } else {
            remainingTime = 0;
        }
        updateRunTimeView();
        // The timer runs for the whole life of the fragment; its ticks do nothing while not
        // running.
        startTimer();

        // Created here so that stopSession and the append methods have objects to work with before
        // any verification has happened.
        record = new DjmOperationRecord();
        elapsedTime = 0;
        temperatureRecords = new ArrayList<>();
        pressureRecords = new ArrayList<>();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is stopped before deciding. If time remains, a tip dialog is shown
                // instead of closing the activity.
                stopSession();
                if (instance != null) {
                    if (remainingTime > 0) {
                        ExitTipDialog.showExitTip(getActivity());
                        return;
                    }
                }
                getActivity().finish();
            }
        });
        temSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lowering the level stops at 0; at 0, sendTemCommand sends the value "00".
                temLevel--;
                if (temLevel < 0) {
                    temLevel = 0;
                }
                updateTemView();
                sendTemCommand();
                // Curve points are recorded only during a session. When stopped, only the command
                // is sent.
                if (running) appendTemperaturePoint();
            }
        });
        temAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raising the level stops at 100, the top of the seek bar range used in the views.
                temLevel++;
                if (temLevel > 100) {
                    temLevel = 100;
                }
                updateTemView();
                sendTemCommand();
                if (running) appendTemperaturePoint();
            }
        });
        gearSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gearLevel--;
                if (gearLevel < 0) {
                    gearLevel = 0;
                }
                updateGearView();
                sendGearCommand();
                if (running) appendPressurePoint();
            }
        });
        gearAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gearLevel++;
                if (gearLevel > 100) {
                    gearLevel = 100;
                }
                updateGearView();
                sendGearCommand();
                if (running) appendPressurePoint();
            }
        });
        // When connected and running, the switch stops the session. When connected and stopped, it
        // starts debounced verification if no time is left, or otherwise sends the device the on
        // command. The running state changes only through stopSession or the handler's start
        // message.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bleClient.isConnected()) {
                    if (running) {
                        stopSession();
                    } else {
                        if (remainingTime <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            initLibrary(getActivity());
                        } else {
                            sendCommand(DeviceCommands.modeSetTwoOnCommand);
                        }
                    }
                } else {
                    // When not connected, a toast is shown while a scan is in progress. Otherwise
                    // the timeout dialog appears, and its listener calls onConnect2 to scan again.
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                        } else {
                            TimeoutDialog.showTimeoutDialog(getActivity());
                        }
                    }
                }
            }
        });

        temSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String s = String.valueOf(i) + "%";
                temText.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unlike the buttons, releasing the seek bar adds no curve point.
                temLevel = seekBar.getProgress();
                sendTemCommand();
            }
        });
        gearSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String s = String.valueOf(i) + "%";
                gearText.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                gearLevel = seekBar.getProgress();
                sendGearCommand();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitButton = (TextView) getRootView().findViewById(R.id.djm_x02new_operation_tv_exit_order);
        runTimeText = (TextView) getRootView().findViewById(R.id.tv_x02new_fragment_function_run_time);
        switchButton = (ImageButton) getRootView().findViewById(R.id.ib_x02new_fragment_function_switch);
        temText = (TextView) getRootView().findViewById(R.id.tv_x02new_fragment_tem);
        temSubButton = (ImageButton) getRootView().findViewById(R.id.djm_x02new_phy_ib_tem_sub);
        temAddButton = (ImageButton) getRootView().findViewById(R.id.djm_x02new_phy_ib_tem_add);
        gearText = (TextView) getRootView().findViewById(R.id.tv_x02new_fragment_gear);
        gearSubButton = (ImageButton) getRootView().findViewById(R.id.djm_x02new_phy_ib_gear_sub);
        gearAddButton = (ImageButton) getRootView().findViewById(R.id.djm_x02new_phy_ib_gear_add);
        temSeekBar = (SeekBar) getRootView().findViewById(R.id.seekBar_01);
        gearSeekBar = (SeekBar) getRootView().findViewById(R.id.seekBar_02);
    }

    /**
     * Maps the 0–100 level to a device value of 70 + level × 0.16, truncated and capped at 86;
     * level 0 sends "00". For example, level 50 gives 8 + 70 = 78, sent as "4E", and level 1 gives
     * 70, sent as "46".
     */
    private void sendTemCommand() {
        String temHex = "00";
        if (temLevel > 0) {
            int tem = (int) MathUtil.multiply(temLevel, 0.16) + 70;
            if (tem > 86) tem = 86;
            try {
                temHex = Integer.toHexString(tem).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pads to two hex digits so the frame keeps a fixed length.
            if (temHex.length() == 1) temHex = "0" + temHex;
        }
        // The value is appended to a fixed prefix, and PacketUtil.buildPacket then wraps it into
        // the final frame.
        String command = "06 00 A7 32 02 0B" + temHex;
        sendCommand(PacketUtil.buildPacket(command));
    }

    /**
     * Maps the level to level × 0.4, truncated, with a floor of 1 and a cap of 40; level 0 sends
     * "00". For example, level 1 gives 0.4, truncated to 0 and raised to 1, sent as "01". Level 25
     * gives 10 ("0A"), and level 100 gives 40 ("28").
     */
    private void sendGearCommand() {
        String gearHex = "00";
        if (gearLevel > 0) {
            try {
                int gear = (int) MathUtil.multiply(gearLevel, 0.4);
                if (gear > 40) gear = 40;
                else if (gear <= 0) gear = 1;
                gearHex = Integer.toHexString(gear).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gearHex.length() == 1) gearHex = "0" + gearHex;
        }
        String command = "06 00 A7 32 02 0A" + gearHex;
        sendCommand(PacketUtil.buildPacket(command));
    }

    private void updateGearView() {
        try {
            String s = String.valueOf(gearLevel) + "%";
            gearText.setText(s);
            // setProgress also fires onProgressChanged, which writes the same label text again.
            gearSeekBar.setProgress(gearLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTemView() {
        try {
            String s = String.valueOf(temLevel) + "%";
            temText.setText(s);
            temSeekBar.setProgress(temLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRunTimeView() {
        // remainingTime is in seconds and is shown as hours, minutes and seconds.
        String timeStr = DateFormatUtils.formatDurationHms(remainingTime);
        runTimeText.setText(timeStr);
    }


    private void startTimer() {
        // The first tick comes one second after start and then every second. The tick is only
        // posted, so all counting happens on the main thread.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }


    /**
     * Marks the session running and records starting curve points. The record is uploaded only
     * when record_isupload is "false", which means the first start after a verification; restarts
     * in the same order skip the upload because the flag is then set to "true".
     */
    private void startSession() {
        switchButton.setBackgroundResource(R.drawable.djm_x02new_operation_stop_icon);
        running = true;
        appendTemperaturePoint();
        appendPressurePoint();

        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String uniqueNumber = PrefsHelper.getString2("djm_uniquenumber");
            // Empty employee values are sent as "0".
            if (TextUtils.isEmpty(empName)) empName = "0";
            if (TextUtils.isEmpty(uniqueNumber)) uniqueNumber = "0";
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification")); // 订单编号
            record.setOptionname(empName); // 员工姓名
            record.setOpid(uniqueNumber);           // 员工唯一ID
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid")); // 店铺ID
            record.setNumber(PrefsHelper.getString2("consumable_number")); // 耗材编号
            // On a first start this is usually 0, since the verification message reset
            // elapsedTime.
            record.setTime(String.valueOf(elapsedTime)); //运行时间
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setLevel(String.valueOf(temLevel));
            record.setPower(String.valueOf(gearLevel));
            record.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            record.setPressureRecord(new Gson().toJson(pressureRecords));
            record.setDeviceid(PrefsHelper.getString2("device_id")); // 设备蓝牙物理地址
            record.setDevicecode(PrefsHelper.getString2("device_code")); // 设备编号

            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * This also runs from onDestroy and on disconnect, so it can be called when nothing was
     * running. It always adds curve points and queues the off command, and saves the record
     * locally once the current order's record has been created.
     */
    private void stopSession() {
        switchButton.setBackgroundResource(R.drawable.djm_x02new_operation_start_icon);
        running = false;
        appendTemperaturePoint();
        appendPressurePoint();

        // The record id is read from preferences each time, so the save can match the uploaded
        // record.
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setLevel(String.valueOf(temLevel));
        record.setPower(String.valueOf(gearLevel));
        record.setTemperatureRecord(new Gson().toJson(temperatureRecords));
        record.setPressureRecord(new Gson().toJson(pressureRecords));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
        // The off command is queued on every call, including on destroy or disconnect when nothing
        // was running.
        sendCommand(DeviceCommands.modeSetTwoOffCommand);

    }

    /**
     * Called once per running second, after the decrement. Every 20th tick saves the record
     * locally. When fewer than 20 seconds remain, the save is skipped, and the final save comes
     * from stopSession when the time runs out.
     */
    private void onTimerTick() {
        LogUtil.infoDetail("TAG", "typeTime" + "------" + tickCount);
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        // tickCount increases even when the save is skipped, so the next save is still 20 ticks
        // later.
        if (++tickCount % 20 == 0) {
            if (remainingTime < 20) return;
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setLevel(String.valueOf(temLevel));
            record.setPower(String.valueOf(gearLevel));
            record.setTemperatureRecord(new Gson().toJson(temperatureRecords));
            record.setPressureRecord(new Gson().toJson(pressureRecords));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * Creates the BLE client for the stored device code, sets its listener and starts scanning.
     * The level views are refreshed first so they show the current levels.
     */
    @Override
    public void lazyLoad() {
        updateTemView();
        updateGearView();
        running = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The address is stored without colons and in upper case; for example,
                // 12:34:56:78:9A:BC becomes 123456789ABC.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(),getString(R.string.Bluetooth_connection_success));
                // The three startup commands are posted 400, 600 and 800 ms after connecting. Each
                // write also waits 80 ms on the single sender thread, so they go out in this
                // order.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(DeviceCommands.modeSetOneCommand);
                    }
                }, 400);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(DeviceCommands.powerQueryCommand);
                    }
                }, 600);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(DeviceCommands.statusQueryCommand);
                    }
                }, 800);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Location reporting begins 1.5 seconds after the connection.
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
                // Losing the link clears both upgrade-mode flags; onResponse sets them again when
                // the marker is seen.
                DeviceConfig.isX02newUpgrade = false;
                DeviceConfig.isX02M8Upgrade = false;

                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                // Stored device details are cleared so other screens do not show the old device.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                // Stops the session through the handler so the stop runs on the main thread.
                handler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] data) {
                try {
                    // Every chunk goes to the MCU update helper. Both upgrade flags are set when
                    // the chunk's hex contains this marker.
                    if (HexUtils.bytesToHex(data).trim().replace(" ", "").contains("55504752")) {
                        DeviceConfig.isX02newUpgrade = true;
                        DeviceConfig.isX02M8Upgrade = true;

                        LogUtil.infoDetail("TAG", "  设备已进入升级模式  AppConfig.is_X02new_UPGR = " + DeviceConfig.isX02newUpgrade);
                        LogUtil.infoDetail("TAG", "  设备已进入升级模式  AppConfig.is_X02_M8_UPGR = " + DeviceConfig.isX02M8Upgrade);
                    }
                    LogUtil.infoDetail("test", HexUtils.bytesToHex(data) + "----onrespone");
                    UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String hex = HexUtils.bytesToHex(data).trim();

                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hex);
                hex = hex.replace(" ", "");
                try {

                    // Chunks that contain a marker are split on it. Each part is passed to
                    // FrameParser with 55AA put back in front, since the parts are handled without
                    // it.
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            String head = strs[0];
                            // An empty first part means the chunk starts exactly on a frame
                            // boundary, so a partial frame still held in pendingData is dropped.
                            if (TextUtils.isEmpty(head)) {
                                pendingData = "";
                            } else {
                                // 与上次未完整的数据拼接
                                String joined = "55AA" + pendingData + head;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 " + "------ " + joined);
                                String[] joinedParts = PacketUtil.splitOnHeader(joined);
                                if (joinedParts.length == 2) {
                                    FrameParser.parseFrame("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    FrameParser.parseFrame("55AA" + joinedParts[1]);
                                    FrameParser.parseFrame("55AA" + joinedParts[2]);
                                }
                            }
                            // Every part after the first starts at a marker and is parsed as a
                            // frame of its own.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameParser.parseFrame("55AA" + strs[i]);
                            }
                            // If the last part is incomplete, and no marker ends the chunk after
                            // it, it is kept so the next chunk can finish it. Because it was
                            // already passed to parseFrame above, FrameParser has to tolerate
                            // incomplete input.
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // A chunk with no marker continues the pending frame. It is parsed only
                        // once the joined text forms a valid packet, and pending is then cleared.
                        pendingData = pendingData + hex;
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            FrameParser.parseFrame(packet);
                            pendingData = "";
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

        bleClient.startScan();
    }

    /**
     * A result of 0 stores 1800 seconds, which is half an hour. Every result then posts the reset
     * message, which loads remaining_time and starts a fresh record and fresh curves.
     */
    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        if (result == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This exact request and result pair counts as verified with result 1, so the time already
        // stored in remaining_time is kept.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stopping first queues the off command before the sender thread is shut down, so it
            // is still written. Any temporary records are then uploaded.
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try{
                if(bleClient!=null){
                    // The close is handed to the sender executor so that it runs after the writes
                    // already queued. shutdown lets those queued tasks finish but accepts no new
                    // ones.
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            }catch (Exception e){
                e.printStackTrace();
            }

            instance = null;
            // Stopping the scheduler ends the one-second ticks to the handler.
            if (scheduler != null) {
                scheduler.shutdown();//关闭
                scheduler = null;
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
        // Called from the timeout dialog and by the reconnect handler message; it starts a new
        // scan.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Verification is handed to checkValidation in the base fragment; its result comes back
        // through onVerified(int).
        checkValidation(context);
    }

    /**
     * Commands run in order on one background thread so the 80 ms delay in writeBytes never
     * blocks the UI.
     */
    public void sendCommand(final String command) {
        try {
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are removed so the command text becomes bare hex digits before it is
                    // converted to bytes.
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("\u5199\u5165\u4e32\u53e3\u6570\u636e", hex);

                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] bytes) {
        try {
            // The 80 ms pause before every write spaces out consecutive frames. synchronized keeps
            // writes from overlapping if they come from more than one thread.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Writes made before lazyLoad has created the client are dropped.
            if (bleClient != null) {
                bleClient.writeData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the current level at the current elapsed time. An exact repeat of the last point is
     * skipped. When the level has changed, the old level is first repeated at the same time to
     * make a step; for example, last (10, 30) and a new level of 40 at second 25 give (25, 30) and
     * then (25, 40). The list must not be null.
     */
    private void appendTemperaturePoint() {
        if (temperatureRecords.size() >= 1) {
            if (temLevel == temperatureRecords.get(temperatureRecords.size() - 1).getY()) {
                if (elapsedTime == temperatureRecords.get(temperatureRecords.size() - 1).getX()) {
                    return;
                }
            } else if (temperatureRecords.size() >= 1) {
                // 数值变化时先补一个旧值的点，形成阶梯曲线
                Points point2 = new Points();
                point2.setX(elapsedTime);
                point2.setY(temperatureRecords.get(temperatureRecords.size() - 1).getY());
                temperatureRecords.add(point2);
            }
        }
        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(temLevel);
        temperatureRecords.add(point);
    }

    /**
     * Works the same way as appendTemperaturePoint, but for the pressure level and
     * pressureRecords. For example, last (5, 20) and level 60 at second 12 add (12, 20) and then
     * (12, 60).
     */
    private void appendPressurePoint() {
        if (pressureRecords.size() >= 1) {
            if (gearLevel == pressureRecords.get(pressureRecords.size() - 1).getY()) {
                if (elapsedTime == pressureRecords.get(pressureRecords.size() - 1).getX()) {
                    return;
                }
            } else if (pressureRecords.size() >= 1) {
                // 数值变化时先补一个旧值的点，形成阶梯曲线
                Points point2 = new Points();
                point2.setX(elapsedTime);
                point2.setY(pressureRecords.get(pressureRecords.size() - 1).getY());
                pressureRecords.add(point2);
            }
        }
        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(gearLevel);
        pressureRecords.add(point);
    }

}
