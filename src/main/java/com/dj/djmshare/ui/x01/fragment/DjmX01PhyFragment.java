/*
 * Drives one X01 therapy screen over BLE. lazyLoad creates the BleClient, whose notifications are
 * joined into frames for X01FrameParser. Button clicks send hex commands through sendCommand,
 * which writes them in order on one background thread. Session state (mode, strength, running,
 * remainingTime, the record and its curves) changes from clicks or from handler. handler runs on
 * the main looper and gets one-second ticks from startTimer plus the numbered messages posted to
 * it. A start needs a connection, no fault, paid time and a picked mode. It begins only when the
 * module's acknowledgement reaches handler.
 */
package com.dj.djmshare.ui.x01.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;
import app.x01.protocol.X01FrameParser;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.x01.widget.EnergyScaleViewX01;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * X01 therapy tab. The X01 speaks the F1's frames (X01FrameParser): modes 1 to 4 run on module 04,
 * mode 5 on module 22; a start is taken as begun only when the module acknowledges it (393222 /
 * 393223). Strength 0..10 (the record chart's range) is set while running. The record keeps the
 * used modes, the strength curve and the mode curve, as RecordX01Adapter reads them.
 */
public class DjmX01PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Set in initViews and cleared at the end of onDestroy, so it is null whenever no fragment is
     * live.
     */
    public static DjmX01PhyFragment sInstance;
    public BleClient bleClient;
    /**
     * Paid session time in seconds. It starts at 3600 or 0 depending on DeviceConfig.isFlagE.
     * Message 393234 reloads it from the "remaining_time" pref, and each tick while running
     * reduces it by one.
     */
    public int remainingTime;
    /** Status code the device reports (393225). */
    public int lastCode;
    /** Device run time in seconds (393233). */
    public int statusCode;

    private TextView exitText;
    private TextView remainingText;
    /**
     * Index i holds the button for mode i + 1.
     */
    private final Button[] modeButtons = new Button[5];
    private EnergyScaleViewX01 energyScale;
    private TextView strengthText;
    private ImageView strengthSub;
    private ImageView strengthAdd;
    private ImageButton startButton;
    private ImageView warningIcon;

    /** 0: none picked, 1..5 */
    private int mode;
    /**
     * Current strength, 0..10. applyMode and stopTherapy reset it to 0.
     */
    private int strength;
    private boolean running;
    /**
     * Set by message 393252 and cleared only on disconnect. While it is set, the start button
     * shows the failure toast instead of starting.
     */
    private boolean fault;
    /**
     * Gives the x value of record points. It counts only ticks while running and is reset by
     * newRecord; tickCount is never reset.
     */
    private int elapsedSeconds;
    private int tickCount;
    /**
     * Hex text carried over from earlier notifications, with spaces removed.
     */
    private String pendingData = "";
    private ScheduledExecutorService scheduler;
    /**
     * A single thread, so commands go out in the order sendCommand was called.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public DjmOperationRecord operationRecord;
    /**
     * usedModes holds distinct modes in order of first start. powerRecord and modeRecord are step
     * curves of strength and mode against elapsedSeconds, built by addPoint.
     */
    private List<Integer> usedModes;
    private ArrayList<Points> powerRecord;
    private ArrayList<Points> modeRecord;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1110:
                    // A tick does nothing unless running with time left, so paid time is used only
                    // while the therapy runs.
                    if (running && remainingTime > 0) {
                        // Tested before the increment, so the sound plays at counts 0, 3, 6 and so
                        // on.
                        if (elapsedSeconds % 3 == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        elapsedSeconds++;
                        remainingTime--;
                        updateCountdown();
                        // At zero the session ends by itself: stopTherapy runs, then the record is
                        // synced.
                        if (remainingTime <= 0) {
                            stopTherapy();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                    }
                    break;
                case 393222:
                    // The guards drop an acknowledgement that does not match the picked mode's
                    // module, or one that arrives while already running.
                    if (mode != 5 && mode != 0 && !running) {
                        startTherapy();
                    }
                    break;
                case 393223:
                    if (mode == 5 && !running) {
                        startTherapy();
                    }
                    break;
                case 393224:
                    // 温度过高
                    warningIcon.setImageResource(R.drawable.z1_temperature_warning);
                    break;
                case 393225:
                    LogUtil.infoDetail("TAG", "状态码 -----------  " + lastCode);
                    break;
                case 393232:
                case 2457:
                    stopTherapy();
                    break;
                case 393233:
                    LogUtil.infoDetail("TAG", "GET_TIME -----------  " + statusCode);
                    break;
                case 393234:
                    String time = PrefsHelper.getString2("remaining_time");
                    // An empty pref means no time. Setting "record_isupload" to false makes the
                    // next startTherapy create the remote record for the fresh record made below.
                    remainingTime = TextUtils.isEmpty(time) ? 0 : Integer.parseInt(time);
                    remainingText.setText(DateFormatUtils.formatDurationHms(remainingTime));
                    PrefsHelper.putString("record_isupload", "false");
                    newRecord();
                    break;
                case 393235:
                    onConnect2();
                    break;
                case 393250:
                    LocationReporter.startLocation(getActivity());
                    break;
                case 393252:
                    // 设备故障
                    if (!fault) {
                        fault = true;
                        ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                    }
                    if (running) {
                        stopTherapy();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_x01_fragment_operation;
    }

    @Override
    public void initViews() {
        sInstance = this;
        View root = getRootView();
        exitText = root.findViewById(R.id.djm_x01_operation_tv_exit_order);
        remainingText = root.findViewById(R.id.djm_x01_operation_tv_remaining);
        modeButtons[0] = root.findViewById(R.id.djm_x01_fragment_mode_01);
        modeButtons[1] = root.findViewById(R.id.djm_x01_fragment_mode_02);
        modeButtons[2] = root.findViewById(R.id.djm_x01_fragment_mode_03);
        modeButtons[3] = root.findViewById(R.id.djm_x01_fragment_mode_04);
        modeButtons[4] = root.findViewById(R.id.djm_x01_fragment_mode_05);
        energyScale = root.findViewById(R.id.djm_x01_operation_energy_scale);
        strengthText = root.findViewById(R.id.djm_x01_operation_tv_energy_text);
        strengthSub = root.findViewById(R.id.djm_x01_operation_iv_energy_sub);
        strengthAdd = root.findViewById(R.id.djm_x01_operation_iv_energy_add);
        startButton = root.findViewById(R.id.djm_x01_operation_ib_start);
        warningIcon = root.findViewById(R.id.djm_x01_operation_iv_temperature);
    }

    @Override
    public void initListeners() {
        RenewManager.getInstance().setListener(this);
        TimeoutDialog.setOnConnectListener(this);
        remainingTime = DeviceConfig.isFlagE ? 3600 : 0;
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        newRecord();
        startTimer();
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopTherapy comes first, so the device is told to stop even when idle. With time
                // left, the exit tip dialog is shown instead of finishing.
                stopTherapy();
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        for (int i = 0; i < modeButtons.length; i++) {
            // Copied into a final local for the listener; button i picks mode i + 1.
            final int picked = i + 1;
            modeButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current mode does nothing, so its strength is not reset.
                    if (mode == picked) {
                        return;
                    }
                    if (running) {
                        ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    } else {
                        mode = picked;
                        // Only modes 1 to 4 get this select command, with the mode as the last
                        // digit; e.g. mode 3 ends in "17 03".
                        if (mode != 5) {
                            sendCommand(CommandBuilder.build("06 00 04 31 02 17 0" + mode));
                        }
                        applyMode();
                    }
                }
            });
        }
        strengthSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStrength(-1);
            }
        });
        strengthAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStrength(1);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, so a running session is stopped even if a fault or
                // zero time appeared meanwhile.
                if (!bleClient.isConnected()) {
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                } else if (running) {
                    stopTherapy();
                } else if (fault) {
                    ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                } else if (remainingTime <= 0) {
                    // No paid time: the rental check runs, and the start waits for onVerified.
                    initLibrary(getActivity());
                } else if (mode == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                } else {
                    // running is not set here. startTherapy waits for the module's acknowledgement
                    // through handler.
                    sendCommand(CommandBuilder.build("06 00 " + module() + " 31 02 02 01"));
                }
            }
        });
    }

    @Override
    public void lazyLoad() {
        // Each lazy load starts with no mode picked and strength 0.
        mode = 0;
        applyMode();
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("X01");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                // The device address is kept without colons and in upper case.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                // Each open screen is told of the connection through its own handler, but only if
                // its instance exists.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // 查询版本
                sendCommand(CommandBuilder.build("05 00 04 33 02 18"));
                // A failure here is logged and does not undo the connection.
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
                // A new connection starts with no fault flagged.
                fault = false;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
                // Goes through handler, so stopTherapy runs on the main thread.
                handler.sendEmptyMessage(393232);
            }

            @Override
            public void onResponse(byte[] receiveData) {
                // Frames split over notifications are joined at the 55AA header, as the F1 does.
                String data = pendingData + HexUtils.bytesToHex(receiveData).replace(" ", "");
                // Cleared first, then set again below only for data that still looks incomplete.
                pendingData = "";
                try {
                    // Data without a header is held. If prefixing 55AA makes it a valid packet, it
                    // is parsed and the hold is cleared.
                    if (!PacketUtil.hasHeader(data)) {
                        pendingData = data;
                        if (PacketUtil.isValidPacket("55AA" + data)) {
                            X01FrameParser.parseFrame("55AA" + data);
                            pendingData = "";
                        }
                    } else if ("55AA".equals(data)) {
                        pendingData = data;
                    } else {
                        // Every piece is parsed. The last piece is also kept when it is not yet a
                        // valid packet, to be joined with the next notification.
                        String[] frames = PacketUtil.splitOnHeader(data);
                        for (String frame : frames) {
                            X01FrameParser.parseFrame("55AA" + frame);
                        }
                        if (!PacketUtil.isValidPacket("55AA" + frames[frames.length - 1])) {
                            pendingData = frames[frames.length - 1];
                        }
                    }
                } catch (Exception e) {
                    // An exception leaves pendingData as it was set before the throw.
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
    public void onDestroy() {
        try {
            // Queues the stop commands, so the close below is queued after them.
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            if (bleClient != null) {
                // Closed on the writer thread, after the queued stop commands are written.
                BleClient.closeOn(writer, bleClient);
            }
            if (scheduler != null) {
                // Ends the one-second ticks.
                scheduler.shutdown();
                scheduler = null;
            }
            // shutdown still runs the commands already queued, the close included, before the
            // thread stops.
            writer.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onVerified(int verificationResult) {
        // Any other result still posts 393234, which then reloads the time from the pref as it
        // stands.
        if (verificationResult == 0) {
            // Passed locally: the X01's session length comes from the device table.
            DeviceConfig.loadRemainingTime(getContext());
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    private String module() {
        // Mode 5 uses module 22. Modes 1 to 4, and no mode, use 04.
        return mode == 5 ? "22" : "04";
    }

    private void newRecord() {
        // Starts an empty record and empty curves, and resets elapsedSeconds. strength, mode and
        // tickCount are left as they are.
        operationRecord = new DjmOperationRecord();
        elapsedSeconds = 0;
        usedModes = new ArrayList<>();
        powerRecord = new ArrayList<>();
        modeRecord = new ArrayList<>();
    }

    private void applyMode() {
        // Resets strength on screen only; no strength command is sent here.
        strength = 0;
        showStrength();
        for (int i = 0; i < modeButtons.length; i++) {
            // The picked mode's button gets the highlight colour; mode 0 highlights none.
            modeButtons[i].setTextColor(getResources().getColor(i + 1 == mode ? R.color.DJM_C_FFD5131D : R.color.DJM_C_FF101E2E));
        }
    }

    private void changeStrength(int step) {
        // An idle session gets the start hint before any range check. Example: at strength 10,
        // pressing +1 shows the maximum toast and sends nothing.
        if (!running) {
            ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
        } else if (strength + step < 0) {
            ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_minimized));
        } else if (strength + step > 10) {
            ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_transferred_to_the_maximum));
        } else {
            strength += step;
            showStrength();
            // Strength is sent as two hex digits, e.g. 10 becomes "0A".
            sendCommand(CommandBuilder.build("06 00 " + module() + " 31 02 1F " + String.format("%02X", strength)));
            addPoint(powerRecord, strength);
        }
    }

    private void showStrength() {
        strengthText.setText(String.valueOf(strength));
        // The scale has 60 steps; strength 10 fills it.
        energyScale.setEnergy(strength * 6);
    }

    /** Adds a point, with a point at the old value first so the curve steps. */
    private void addPoint(ArrayList<Points> record, int value) {
        // Example: with last point (10, 2), elapsedSeconds 30 and value 5, this adds (30, 2) then
        // (30, 5), so the chart shows a step at 30 s. A repeat of the same value at the same
        // second adds nothing.
        if (!record.isEmpty()) {
            Points last = record.get(record.size() - 1);
            if (last.getY() == value && last.getX() == elapsedSeconds) {
                return;
            }
            if (last.getY() != value) {
                Points step = new Points();
                step.setX(elapsedSeconds);
                step.setY(last.getY());
                record.add(step);
            }
        }
        Points p = new Points();
        p.setX(elapsedSeconds);
        p.setY(value);
        record.add(p);
    }

    private void fillRecord() {
        // time is elapsedSeconds and power is the current strength. The two temperature fields
        // carry the used modes and the mode curve.
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setPower(String.valueOf(strength));
        operationRecord.setTemperature(new Gson().toJson(usedModes));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
        operationRecord.setTemperatureRecord(new Gson().toJson(modeRecord));
    }

    private void startTherapy() {
        running = true;
        startButton.setImageResource(R.drawable.djm_f1_stop_icon);
        if (!usedModes.contains(mode)) {
            usedModes.add(mode);
        }
        // These points mark where the curves resume after a pause.
        addPoint(modeRecord, mode);
        addPoint(powerRecord, strength);
        // The remote record is made once per session ("record_isupload" false after a time load).
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String name = PrefsHelper.getString2("djm_emp_name");
            String number = PrefsHelper.getString2("djm_uniquenumber");
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            // An empty employee name or number is sent as "0".
            operationRecord.setOptionname(TextUtils.isEmpty(name) ? "0" : name);
            operationRecord.setOpid(TextUtils.isEmpty(number) ? "0" : number);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            fillRecord();
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /** Also called when not running (exit, disconnect), so the device is always told to stop. */
    private void stopTherapy() {
        if (running) {
            // Closing points at the current second, so the curves end at the stop rather than at
            // the last change.
            addPoint(modeRecord, mode);
            addPoint(powerRecord, strength);
        }
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        // fillRecord runs before strength is reset, so the record keeps the strength at the moment
        // of stopping.
        fillRecord();
        // Saved only once the current order's record has been created.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
        running = false;
        startButton.setImageResource(R.drawable.djm_f1_start_icon);
        strength = 0;
        showStrength();
        // Strength 0 is sent before the run-off command, and both go to the current mode's module.
        sendCommand(CommandBuilder.build("06 00 " + module() + " 31 02 1F 00"));
        sendCommand(CommandBuilder.build("06 00 " + module() + " 31 02 02 00"));
    }

    private void updateCountdown() {
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        tickCount++;
        // 每20秒保存一次本地记录
        if (tickCount % 20 == 0 && remainingTime >= 20) {
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            fillRecord();
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    private void startTimer() {
        // Makes a new scheduler on each call. The first tick comes after one second, then one per
        // second until onDestroy shuts it down.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Only posts the tick; all tick work runs in handler on the main thread.
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Writes run in order on one thread, 80 ms apart, off the main thread as the F1's do. A send
     * after onDestroy has shut the thread down is dropped.
     */
    public void sendCommand(final String command) {
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wait comes before each write, so back-to-back commands are spaced at
                        // least 80 ms apart.
                        Thread.sleep(80);
                        if (bleClient != null) {
                            // Spaces are stripped before hex decoding. With no client yet, the
                            // command is skipped.
                            bleClient.writeData(HexUtils.hexToBytes(command.replace(" ", "")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
