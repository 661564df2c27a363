/*
 * Runs the screen for a Bluetooth LE therapy device. It scans and connects through BleClient,
 * rebuilds hex packets from notification bytes for ResponseParser, and writes hex commands one at
 * a time through a single-thread executor. A one-second scheduler posts tick messages to the
 * main-thread handler, which counts remainingSeconds down only while running and saves the record
 * every 20 ticks. Mode buttons and the control view set mode and power. startTherapy and
 * stopTherapy switch running, add chart points and pass the DjmOperationRecord to RecordUploader.
 * Other codes sent to the public handler start or stop therapy, reload the remaining time after
 * verification, or rescan.
 */
package com.dj.djmshare.ui.x05.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.CommandBuilder;
import app.util.PacketUtil;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.HexUtils;
import app.util.PrefsHelper;
import app.util.DateFormatUtils;
import app.util.ToastUtils;
import app.core.DeviceConfig;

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
import com.dj.djmshare.update.UpdateMcuUtil;
import com.google.gson.Gson;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.upload.RecordUploader;

import app.device.protocol2.ResponseParser;
import app.device.protocol2.CommandCodes;

/**
 * X05物理治疗
 */
public class DjmX05PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Set in initData and cleared in onDestroy; the exit button shows the exit tip only while this
     * is non-null and time remains.
     */
    public static DjmX05PhyFragment currentInstance;

    private Button mode1Button;
    private Button mode2Button;
    private Button mode3Button;
    private Button mode4Button;
    private TextView exitView;
    private X05ControlView controlView;
    private TextView runTimeText;
    private ImageButton switchButton;

    private ScheduledExecutorService scheduler;
    /**
     * One worker thread keeps commands in the order they were submitted. Each write also sleeps 80
     * ms in writeBytes, so two writes are always at least 80 ms apart.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    public BleClient bleClient;
    /**
     * Hex text of a packet that has been started but not finished, kept without its 55AA header
     * and joined with the next onResponse call.
     */
    String pendingData = "";
    /**
     * Seconds left in the current order. It is 0 until a verification loads a value, and at 0 the
     * switch button runs checkValidation instead of starting.
     */
    public int remainingSeconds;

    /**
     * Seconds counted only while running; used as the x value of every chart point and as the
     * record's time.
     */
    public int elapsedTime = 0;
    public DjmOperationRecord record;
    /**
     * Points of (elapsedTime, mode). Created in initListeners and replaced whenever a new
     * remaining time is loaded.
     */
    public ArrayList<Points> levelRecords = null;
    /**
     * Points of (elapsedTime, power), stored so that a power change shows as a step (see
     * addPowerPoint).
     */
    public ArrayList<Points> powerRecords = null;

    /**
     * 0 means no program chosen; 1 to 4 match the four mode buttons. Starting is refused while
     * this is 0.
     */
    private int mode = 0;
    private int power = 0;

    /**
     * Counts updateRunTime calls, which happen only on running ticks that still have time left;
     * every 20th call saves the record.
     */
    private int tickCount = 0;
    private boolean running = false;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x05_work;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        // 2400 s shows as 40:00; with the flag off the timer starts at 0, so the first start goes
        // through validation.
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 2400;
        } else {
            remainingSeconds = 0;
        }
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));

        // The timer starts here and ticks from now on, but the handler ignores ticks until running
        // is true.
        startTimer();

        mode = 0;
        updateModeButtons();
        elapsedTime = 0;

        // A fresh record and empty point lists for the session that this screen starts.
        record = new DjmOperationRecord();
        levelRecords = new ArrayList<Points>();
        powerRecords = new ArrayList<Points>();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // Therapy is always stopped first. While time remains, the exit tip dialog is shown
        // instead of closing the activity at once.
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTherapy();
                if (currentInstance != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });

        // The four mode listeners work the same way. Choosing the current mode again does nothing,
        // changes are refused with a toast while running, and a new mode resets power to 0 in both
        // the field and the control view.
        mode1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 1) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
                    return;
                }
                mode = 1;
                updateModeButtons();
                power = 0;
                controlView.setPower(power);
                // Only power is encoded in this command, so a mode change sends power 00 to the
                // device; mode itself is only recorded locally.
                sendPowerCommand();
            }
        });

        mode2Button.setOnClickListener(new View.OnClickListener() {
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
                controlView.setPower(power);
                sendPowerCommand();
            }
        });

        mode3Button.setOnClickListener(new View.OnClickListener() {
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
                controlView.setPower(power);
                sendPowerCommand();
            }
        });

        mode4Button.setOnClickListener(new View.OnClickListener() {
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
                controlView.setPower(power);
                sendPowerCommand();
            }
        });

        // Starting here only sends the start command. running is set when the handler later
        // receives 393217, which calls startTherapy.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) {
                    if (running) {
                        stopTherapy();
                    } else {
                        if (remainingSeconds <= 0) {
                            checkValidation(getActivity());
                        } else {
                            if (mode == 0) {
                                ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                return;
                            }
                            sendCommand(CommandCodes.commandStartAdvanced);
                        }
                    }
                } else {
                    // The else belongs to the isScanning check: while a scan is running, a
                    // "connecting" toast is shown; otherwise the timeout dialog offers a
                    // reconnect.
                    if (getActivity() != null)
                        if (bleClient.isScanning())
                            ToastUtils.showToast(getActivity(), getString(R.string.connecting));

                        else
                            TimeoutDialog.showTimeoutDialog(getActivity());
                }
            }
        });

        // Only a real change is handled. While running, the power step is recorded before the new
        // value goes to the device; when idle, the value is sent without a chart point.
        controlView.setOnTempChangeListener(new X05ControlView.TempChangeListener() {
            @Override
            public void onTempChanged(int newTemp) {
                if (newTemp != power) {
                    power = newTemp;
                    if (running) {
                        addPowerPoint();
                    }
                    sendPowerCommand();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The fields below are looked up here, and initViews and initListeners use them, so this
        // must run before either of them.
        currentInstance = this;

        exitView = getRootView().findViewById(R.id.djm_x05_operation_tv_exit_order);
        mode1Button = getRootView().findViewById(R.id.iv_x05_fragment_function_mode1);
        mode2Button = getRootView().findViewById(R.id.iv_x05_fragment_function_mode2);
        mode3Button = getRootView().findViewById(R.id.iv_x05_fragment_function_mode3);
        mode4Button = getRootView().findViewById(R.id.iv_x05_fragment_function_mode4);
        controlView = getRootView().findViewById(R.id.tempControl);
        runTimeText = getRootView().findViewById(R.id.tv_x05_fragment_function_run_time);
        switchButton = getRootView().findViewById(R.id.ib_x05_fragment_function_switch);
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmX05PhyFragment  ");
        // A new client is built on each lazy load. It matches the device by the stored device_code
        // and also by the second name "X05".
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("X05");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // For example, address aa:bb:cc:dd:ee:ff is stored as AABBCCDDEEFF. startTherapy
                // later copies it into the record's deviceid.
                String deviceMac = bleClient.getDeviceAddress().replace(":", "").toUpperCase();
                PrefsHelper.putString("device_id", deviceMac);
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The steps after connecting are spaced out: the query command goes at 500 ms and
                // location reporting starts at 1500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(CommandCodes.commandQuery);
                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);

                // Errors from the employee and device check are caught, so the rest of the connect
                // callback is not affected.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // The marker flag is cleared here and set again only when a later response
                // contains its byte sequence.
                DeviceConfig.markerReceived = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                // Device details are wiped, so screens that read these preferences show no device
                // until the next connect.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                // Goes through the handler so that stopTherapy, which touches views and the
                // record, runs on the main thread.
                handler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
            }

            @Override
            public void onResponse(byte[] data) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(data) + "----onrespone");
                // Raw bytes also go to the MCU updater, before and apart from the packet parsing
                // below.
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                String dataNow = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + dataNow);
                // Spaces are removed so that the marker search and header splitting work on one
                // continuous hex string.
                dataNow = dataNow.replace(" ", "");
                if (dataNow.contains("55504752")) {
                    DeviceConfig.markerReceived = true;
                }
                try {
                    if (PacketUtil.hasHeader(dataNow)) {
                        String strs[] = PacketUtil.splitOnHeader(dataNow);
                        if (strs.length > 0) {
                            // strs[0] is the text before the first header in this response. Every
                            // later element is turned back into a packet by adding 55AA in front.
                            String prefix = strs[0];

                            // join the leftover of the previous packet with the head of this one
                            if (!TextUtils.isEmpty(prefix)) {
                                // For example, leftover 0A0B and a response that starts with 0C
                                // give 55AA0A0B0C. That text is split again and each part is
                                // parsed.
                                prefix = "55AA" + pendingData + prefix;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + prefix);
                                String joinedParts[] = PacketUtil.splitOnHeader(prefix);
                                // Two parts give one packet and three give two packets; any other
                                // count parses nothing from the joined text.
                                if (joinedParts.length == 2) {
                                    ResponseParser.parse("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    ResponseParser.parse("55AA" + joinedParts[1]);
                                    ResponseParser.parse("55AA" + joinedParts[2]);
                                }
                            }

                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                ResponseParser.parse("55AA" + strs[i]);
                            }

                            // keep an incomplete last packet for the next response
                            String lastStr = strs[strs.length - 1];
                            // The tail is kept when the response does not end exactly on a header
                            // and the last part is not a complete valid packet.
                            if (!dataNow.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + lastStr)) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // With no header in this response, the text is added to what is pending.
                        // It is parsed once the pending text forms a valid packet; until then it
                        // keeps growing.
                        pendingData += dataNow;
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            ResponseParser.parse(packet);
                            pendingData = "";
                        }
                    }
                } catch (Exception e) {
                    // A malformed response is only logged, so one bad notification does not stop
                    // later ones from being handled.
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
     * Redraws the countdown on every running tick. Every 20th call saves the current record
     * locally, but the save is skipped once fewer than 20 seconds remain, because stopTherapy and
     * syncRecord cover the end.
     */
    private void updateRunTime() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        /** 每隔20 秒更新一次 */
        if (++tickCount % 20 == 0) {
            if (remainingSeconds < 20) {
                return;
            }

            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setMode("" + mode);
            record.setPower("" + power);
            record.setRecord(new Gson().toJson(levelRecords));
            record.setPowerRecord(new Gson().toJson(powerRecords));
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(final byte[] data) {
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

    private void startTimer() {
        // The only scheduled task posts message 1110, so all timer state changes happen on the
        // main thread.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Runs on the main looper. 1110 is the one-second tick; the other codes reach it from the BLE
     * callbacks and from code that holds this public handler.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1110) {
                // The scheduler fires every second from initListeners onward, but time only counts
                // down while a therapy is running.
                if (!running)
                    return;
                if (remainingSeconds > 0) {
                    // Checked before the increment, so the sound plays on the first running tick
                    // and then at elapsed 3, 6, 9 and so on.
                    if (elapsedTime % 3 == 0)
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    elapsedTime++;
                    remainingSeconds--;
                    updateRunTime();
                }
                // When the countdown reaches zero, therapy stops, a completion toast is shown and
                // the record is synced.
                if (remainingSeconds <= 0 && running) {
                    stopTherapy();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(), record);
                }
            } else if (msg.what == 393217) {
                // Ignored if already running. The current power is sent again so the device uses
                // the value chosen before the start.
                if (!running) {
                    startTherapy();
                    sendPowerCommand();
                }
            } else if (msg.what == 393232) {
                stopTherapy();
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // Integer.parseInt throws NumberFormatException if the stored value is not
                // numeric. record_isupload is set to "false" so that the next startTherapy uploads
                // a new record for this order.
                remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                runTimeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                PrefsHelper.putString("record_isupload", "false");
                elapsedTime = 0;
                record = new DjmOperationRecord();
                levelRecords = new ArrayList<Points>();
                powerRecords = new ArrayList<Points>();
            } else if (msg.what == 393235) {
                onConnect2();
            } else if (msg.what == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 2457) {
                stopTherapy();
            }
        }
    };

    /**
     * Adds the starting points. On the first start after a new remaining time is loaded, it fills
     * the record from stored customer, shop, order and employee values and uploads it. It then
     * sets record_isupload to "true", so later starts in the same order do not upload again.
     */
    private void startTherapy() {
        running = true;
        switchButton.setImageResource(R.drawable.djm_main_cww_stop);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        addPowerPoint();
        addLevelPoint();
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String mName = PrefsHelper.getString2("djm_emp_name");
            String mNum = PrefsHelper.getString2("djm_uniquenumber");
            // An empty employee name or number is stored as "0".
            if (TextUtils.isEmpty(mName)) {
                mName = "0";
            }
            if (TextUtils.isEmpty(mNum)) {
                mNum = "0";
            }

            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(mName);
            record.setOpid(mNum);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setMode("" + mode);
            record.setPower("" + power);
            record.setRecord(new Gson().toJson(levelRecords));
            record.setPowerRecord(new Gson().toJson(powerRecords));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    private void stopTherapy() {
        // Closing points are added and the record is saved before the stop command is sent, once
        // the current order's record has been created. This also runs on exit, on disconnect and
        // in onDestroy, even when no therapy is running.
        addPowerPoint();
        addLevelPoint();
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setMode("" + mode);
        record.setPower("" + power);
        record.setRecord(new Gson().toJson(levelRecords));
        record.setPowerRecord(new Gson().toJson(powerRecords));
        // The local record is updated only once it has been uploaded; before that, only the
        // in-memory record changes.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }

        running = false;
        switchButton.setImageResource(R.drawable.djm_main_cww_start);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        // The stop command is sent on every call, whether therapy was running or not.
        sendCommand(CommandCodes.commandStopAdvanced);
    }

    /**
     * Skips a point only when the last one has the same mode at the same second. For example, if
     * the last point is (12, 2), another call at 12 with mode 2 adds nothing, but a call at 12
     * with mode 3 adds (12, 3).
     */
    private void addLevelPoint() {
        if (levelRecords.size() >= 1) {
            if (mode == levelRecords.get(levelRecords.size() - 1).getY()) {
                if (elapsedTime == levelRecords.get(levelRecords.size() - 1).getX()) {
                    return;
                }
            }
        }
        Points p = new Points();
        p.setX(elapsedTime);
        p.setY(mode);
        levelRecords.add(p);
    }

    /**
     * Draws power as steps. If the last point is (10, 3) and power is 5 at second 25, it adds (25,
     * 3) and then (25, 5). With power still 3 at second 25 it adds only (25, 3). A second call at
     * the same second with the same power adds nothing.
     */
    private void addPowerPoint() {
        if (powerRecords.size() >= 1) {
            if (power == powerRecords.get(powerRecords.size() - 1).getY()) {
                if (elapsedTime == powerRecords.get(powerRecords.size() - 1).getX()) {
                    return;
                }
            } else {
                if (powerRecords.size() >= 1) {
                    Points pCopy = new Points();
                    pCopy.setX(elapsedTime);
                    pCopy.setY(powerRecords.get(powerRecords.size() - 1).getY());
                    powerRecords.add(pCopy);
                }
            }
        }
        Points p = new Points();
        p.setX(elapsedTime);
        p.setY(power);
        powerRecords.add(p);
    }

    @Override
    protected void onVerified(int keep_flag) {
        super.onVerified(keep_flag);
        if (keep_flag == 0) {
            PrefsHelper.putString("remaining_time", "2400");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this pair of request and result codes counts as verified, and it keeps the stored
        // remaining time (keep_flag 1).
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();
            currentInstance = null;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void sendPowerCommand() {
        try {
            // Power becomes two uppercase hex digits: 5 gives 05 and 12 gives 0C. Values above 255
            // would give three digits.
            String strA = Integer.toHexString(power).toUpperCase();
            if (strA.length() == 1) {
                strA = "0" + strA;
            }
            sendCommand(CommandBuilder.buildCommand("06 00 02 31 02 05" + strA));
        } catch (Exception e) {
            e.printStackTrace();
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
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context mContext) {
        checkValidation(mContext);
    }



    /**
     * Each command is turned from spaced hex text into bytes and queued, so the caller never waits
     * on the write or its 80 ms pause. After shutdown, execute throws RejectedExecutionException,
     * which is caught here.
     */
    public void sendCommand(String p) {
        try {
            final String command = p;
            commandExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] buf = HexUtils.hexToBytes(hex);
                    writeBytes(buf);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets all four buttons back to normal first and then highlights the current mode; mode 0
     * leaves none highlighted.
     */
    private void updateModeButtons() {
        mode1Button.setBackgroundResource(R.drawable.btn_mode_one_nor);
        mode2Button.setBackgroundResource(R.drawable.btn_mode_two_nor);
        mode3Button.setBackgroundResource(R.drawable.btn_mode_three_nor);
        mode4Button.setBackgroundResource(R.drawable.btn_mode_four_nor);

        switch (mode) {
            case 1:
                mode1Button.setBackgroundResource(R.drawable.btn_mode_one_sel);
                break;
            case 2:
                mode2Button.setBackgroundResource(R.drawable.btn_mode_two_sel);
                break;
            case 3:
                mode3Button.setBackgroundResource(R.drawable.btn_mode_three_sel);
                break;
            case 4:
                mode4Button.setBackgroundResource(R.drawable.btn_mode_four_sel);
                break;
        }
    }
}
