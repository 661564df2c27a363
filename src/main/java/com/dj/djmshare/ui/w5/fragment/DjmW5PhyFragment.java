/*
 * Drives one W5 treatment session over Bluetooth LE: lazyLoad builds a BleClient and starts a
 * scan, onResponse rejoins notification bytes into frames for W5FrameParser, and sendCommand
 * queues outgoing hex on one writer thread. Session state changes arrive as numeric codes on
 * uiHandler, the main-thread hub: 1110 comes once a second from startTimer, 393234 from
 * onVerified, 393232 from onDisconnect, and further codes start, stop or set power. A verified
 * renewal loads remaining_time and makes a fresh record with empty point lists. The first start
 * then uploads that record once, the tick saves it locally every 20 ticks, and each stop saves it
 * again and zeroes the device.
 */
package com.dj.djmshare.ui.w5.fragment;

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

import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;
import app.util.ClickDebounce;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.w5.widget.W5ControlView;
import com.google.gson.Gson;

import app.protocol.w5.W5Commands;
import app.protocol.w5.W5FrameParser;

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;

import app.core.DeviceConfig;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.upload.RecordUploader;

/**
 * Also acts as the renewal listener (onVerified(Context)) and as the timeout dialog's reconnect
 * listener (onConnect2).
 */
public class DjmW5PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Set in initData and cleared in onDestroy; the exit click checks it is non-null before
     * showing the exit tip.
     */
    public static DjmW5PhyFragment instance;


    /**
     * Created only in lazyLoad, and the click handlers call isConnected on it, so those handlers
     * need lazyLoad to have run first.
     */
    public BleClient bleClient;

    private Button modeOneButton;
    private Button modeTwoButton;
    private Button modeThreeButton;
    private Button modeFourButton;
    private TextView temperatureText;
    private ImageButton tempSubButton;
    private ImageButton tempAddButton;

    private W5ControlView powerControlView;

    private TextView exitOrderText;
    private TextView runTimeText;

    private ImageButton switchButton;

    public String unusedText = null;

    /**
     * Created by startTimer from initListeners and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;

    /**
     * A single thread runs queued writes one at a time in submission order, so a stop's OFF
     * command always goes out before the zeroed temperature and power that follow it.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    /**
     * The record and the three point lists are replaced together, in initListeners and on message
     * 393234. recordTemperature, recordPower and stopHeating dereference them without null checks.
     */
    public DjmOperationRecord operationRecord;
    /**
     * The x value of every recorded point; it rises by one per tick only while running with time
     * left.
     */
    public int elapsedSeconds = 0;
    /**
     * Seconds left in the paid session. When it is 0 or less, the switch button opens initLibrary
     * instead of sending ON.
     */
    public int remainingTime;

    public ArrayList<Points> modeRecord = null;
    public ArrayList<Points> temperatureRecord = null;
    public ArrayList<Points> powerRecord = null;

    private int mode = 1;            // 1..4
    /**
     * Device power level; the dial shows twice this value, and message 393219 caps it at 50.
     */
    private int powerLevel = 0;
    /**
     * The plus and minus buttons keep this within 0..3.
     */
    private int temperatureLevel = 0;

    /**
     * Read only by message 393219, which copies it into powerLevel.
     */
    public int targetPower = 0;

    /**
     * Not reset by this class, so the every-20th-tick save keeps its rhythm across sessions rather
     * than restarting from each start.
     */
    private int tickCount = 0;
    /**
     * Becomes true only in startHeating, reached through message 393217, and false in stopHeating.
     */
    private boolean running = false;

    /**
     * Builds a step chart. A repeated level at the same second adds nothing, and the same level at
     * a new second adds one point. A new level first repeats the old level at the current second
     * and then adds the new one, so the line jumps vertically. Example: last point (10,2), level 3
     * at second 15 adds (15,2) then (15,3). An empty list just gets the current point.
     */
    private void recordTemperature() {
        if (temperatureRecord.size() >= 1) {
            if (temperatureLevel == temperatureRecord.get(temperatureRecord.size() - 1).getY()) {
                if (elapsedSeconds == temperatureRecord.get(temperatureRecord.size() - 1).getX()) {
                    return;
                }
            } else if (temperatureRecord.size() >= 1) {
                // 上一个时间点的温度
                Points points = new Points();
                points.setX(elapsedSeconds);
                points.setY(temperatureRecord.get(temperatureRecord.size() - 1).getY());
                temperatureRecord.add(points);
            }
        }
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(temperatureLevel);
        temperatureRecord.add(points);
    }

    /**
     * Encodes powerLevel as two uppercase hex digits and appends them to the fixed command prefix.
     * For example, 26 becomes "1A" and 5 becomes "05"; a negative level keeps "00".
     */
    private void sendPowerCommand() {
        String hex = "00";
        if (powerLevel >= 0) {
            try {
                hex = Integer.toHexString(powerLevel).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
        }

        String packet = "06 00 61 32 02 02" + hex;
        sendCommand(PacketUtil.buildPacket(packet));
    }

    /**
     * Maps levels 0..4 to fixed commands; any other level sends nothing.
     */
    private void sendTemperatureCommand() {
        switch (temperatureLevel) {
            case 0:
                sendCommand(W5Commands.CMD_MODE2_05_00);
                break;
            case 1:
                sendCommand(W5Commands.CMD_MODE2_05_01);
                break;
            case 2:
                sendCommand(W5Commands.CMD_MODE2_05_04);
                break;
            case 3:
                sendCommand(W5Commands.CMD_MODE2_05_07);

                break;
            case 4:
                sendCommand(W5Commands.CMD_MODE2_05_0A);
                break;
        }
    }

    /**
     * The dial works at twice the level's scale; onTempChange halves it back.
     */
    private void updatePowerView() {
        try {
            powerControlView.setPower(powerLevel * 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all four buttons to normal and then highlights the current mode; a mode outside 1..4
     * leaves none highlighted.
     */
    private void updateModeButtons() {
        modeOneButton.setBackgroundResource(R.drawable.btn_mode_one_nor);
        modeTwoButton.setBackgroundResource(R.drawable.btn_mode_two_nor);
        modeThreeButton.setBackgroundResource(R.drawable.btn_mode_three_nor);
        modeFourButton.setBackgroundResource(R.drawable.btn_mode_four_nor);
        switch (mode) {
            case 1:
                modeOneButton.setBackgroundResource(R.drawable.btn_mode_one_sel);
                break;
            case 2:
                modeTwoButton.setBackgroundResource(R.drawable.btn_mode_two_sel);
                break;
            case 3:
                modeThreeButton.setBackgroundResource(R.drawable.btn_mode_three_sel);
                break;
            case 4:
                modeFourButton.setBackgroundResource(R.drawable.btn_mode_four_sel);
                break;
        }
    }

    private void updateTemperatureText() {
        try {
            temperatureText.setText(String.valueOf(temperatureLevel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRunTimeText() {
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
    }

    /**
     * Fires every second after a one-second delay and only posts 1110, so all counting and UI work
     * happens on the main thread. Each call creates a new pool.
     */
    private void startTimer() {
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Sets running and logs the starting points. Only while record_isupload is "false" (set by
     * message 393234) does it fill in and upload a new record; it then sets the flag to "true", so
     * restarting within the same order never uploads a second one. An empty employee name or
     * number is stored as "0".
     */
    private void startHeating() {
        switchButton.setImageResource(R.drawable.djm_main_cww_stop);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        running = true;
        recordTemperature();
        recordPower();
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String uniqueNumber = PrefsHelper.getString2("djm_uniquenumber");
            if (TextUtils.isEmpty(empName)) {
                empName = "0";
            }
            if (TextUtils.isEmpty(uniqueNumber)) {
                uniqueNumber = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(empName);
            operationRecord.setOpid(uniqueNumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setMode(String.valueOf(mode));
            String modeJson = new Gson().toJson(modeRecord);
            operationRecord.setRecord(modeJson);
            String temperatureJson = new Gson().toJson(temperatureRecord);
            operationRecord.setTemperatureRecord(temperatureJson);
            String powerJson = new Gson().toJson(powerRecord);
            operationRecord.setPowerRecord(powerJson);
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));


            // 记录操作记录
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Bound to the main looper, so code posted here from the timer thread or BLE callbacks can
     * touch views and session state.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Per-second tick. The working sound plays when elapsedSeconds is a multiple of 3
                // before the increment (0, 3, 6…). When the count reaches 0 the session stops, a
                // toast shows and the record is synced. Example: with remainingTime 1, one tick
                // takes it to 0 and the same message then stops the session.
                case 1110:
                    if (running) {
                        if (remainingTime > 0) {
                            if (elapsedSeconds % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            remainingTime--;
                            onTick();
                        }
                        if (remainingTime <= 0 && running) {
                            stopHeating();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                    }

                    break;
                // Start and stop are guarded by running, so a repeated code does nothing.
                case 393217:
                    if (!running) {
                        startHeating();
                    }
                    break;
                case 393218:
                    if (running) {
                        stopHeating();
                    }
                    break;
                case 393219:
                    // Takes the requested power. Only a value above 50 is cut to 50 and sent back
                    // to the device; smaller values update the level and dial without sending.
                    LogUtil.infoDetail("TAG", "档位:" + targetPower);
                    powerLevel = targetPower;
                    if (powerLevel > 50) {
                        powerLevel = 50;
                        sendPowerCommand();
                    }
                    if (running) {
                        recordPower();
                    }
                    updatePowerView();
                    break;
                // These codes are accepted and ignored.
                case 393220:
                case 393221:
                case 393222:
                case 393223:
                    break;
                // High temperature and a missing handle both show a message and stop a running
                // session.
                case 393224:
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_w5_High_Temperature));
                    if (running) {
                        stopHeating();
                    }
                    break;
                case 393225:
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_w5_Please_check_if_the_handle_is_connected));
                    if (running) {
                        stopHeating();
                    }
                    break;
                // Stops even when not running; onDisconnect posts this so the stop runs on the
                // main thread.
                case 393232:
                    stopHeating();
                    break;
                // Starts a new order. Integer.parseInt needs remaining_time to hold a decimal
                // integer. record_isupload is set to "false" so the next start uploads a fresh
                // record; elapsedSeconds and the lists restart, while tickCount does not.
                case 393234:
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    updateRunTimeText();
                    PrefsHelper.putString("record_isupload", "false");
                    // 初始化操作实例化
                    operationRecord = new DjmOperationRecord();
                    elapsedSeconds = 0;
                    modeRecord = new ArrayList<>();
                    temperatureRecord = new ArrayList<>();
                    powerRecord = new ArrayList<>();
                    break;
                // Rescans for the device.
                case 393235:
                    onConnect2();
                    break;
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;
                case 2457:
                    stopHeating();
                    break;
            }
        }
    };

    /**
     * Stopping saves the current record locally (once the current order's record has been
     * created), sends STOP, and then resets temperature and power to 0 and sends those too. It
     * runs even when the session is not running, for example on disconnect, exit or destroy, so
     * operationRecord and the lists must already exist, as initListeners and 393234 ensure.
     */
    private void stopHeating() {
        switchButton.setImageResource(R.drawable.djm_main_cww_start);
        switchButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);
        running = false;
        // Closing points at the stop second, so the charts end where the session ended.
        recordTemperature();
        recordPower();
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));

        String operationRecordD = new Gson().toJson(modeRecord);
        operationRecord.setRecord(operationRecordD);

        String jsonD = new Gson().toJson(temperatureRecord);
        operationRecord.setTemperatureRecord(jsonD);

        String json2D = new Gson().toJson(powerRecord);
        operationRecord.setPowerRecord(json2D);

        // The local record is updated only after startHeating has uploaded it for this order,
        // which is when the flag is no longer "false".
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        // OFF is queued before the zeroed temperature and power, and the single writer thread
        // keeps that order.
        sendCommand(W5Commands.CMD_MODE2_OFF);

        temperatureLevel = 0;
        powerLevel = 0;
        updateTemperatureText();
        updatePowerView();

        sendTemperatureCommand();
        sendPowerCommand();
    }

    // 每秒一次：刷新剩余时间，每20秒更新操作记录
    private void onTick() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        // Later saves are skipped once fewer than 20 seconds remain, leaving the final save to the
        // stop at zero. Example: tickCount 40 with 15 s left returns without saving.
        runTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        tickCount++;
        if (tickCount % 20 == 0) {
            // 每20秒更新操作记录
            if (remainingTime < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setMode(String.valueOf(mode));
            String operationRecordD = new Gson().toJson(modeRecord);
            operationRecord.setRecord(operationRecordD);
            String jsonD = new Gson().toJson(temperatureRecord);
            operationRecord.setTemperatureRecord(jsonD);
            String json2D = new Gson().toJson(powerRecord);
            operationRecord.setPowerRecord(json2D);
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Commands are written in order on one background thread, so the UI thread never blocks on
     * the 80 ms pause in writeBle.
     */
    public void sendCommand(final String command) {
        try {
            writeExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are stripped, so spaced constants and compact packets both decode to
                    // the same bytes.
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBle(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized plus the 80 ms sleep spaces consecutive writes apart. With no client, the bytes
     * are dropped silently.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBle(byte[] value) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same step-chart rule as recordTemperature. Example: last point (30,10), power 12 at second
     * 42 adds (42,10) then (42,12).
     */
    private void recordPower() {
        if (powerRecord.size() >= 1) {
            if (powerLevel == powerRecord.get(powerRecord.size() - 1).getY()) {
                if (elapsedSeconds == powerRecord.get(powerRecord.size() - 1).getX()) {
                    return;
                }
            } else if (powerRecord.size() >= 1) {
                // 上一个时间点的功率
                Points points = new Points();
                points.setX(elapsedSeconds);
                points.setY(powerRecord.get(powerRecord.size() - 1).getY());
                powerRecord.add(points);
            }
        }
        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(powerLevel);
        powerRecord.add(points);
    }

    /**
     * Starts the session clock: 3600 s when DeviceConfig.isFlagE is set, otherwise 0, so a start
     * first needs verification. It also starts the timer and creates the empty record.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        // Makes the timeout dialog's reconnect action call onConnect2.
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            this.remainingTime = 3600;
        } else {
            this.remainingTime = 0;
        }
        updateRunTimeText();
        startTimer();

        // 运行期间记录
        operationRecord = new DjmOperationRecord();
        elapsedSeconds = 0;
        modeRecord = new ArrayList<>();
        temperatureRecord = new ArrayList<>();
        powerRecord = new ArrayList<>();
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);// 续费系统监听
        //退出工单
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopHeating();
                if (instance != null && remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                    return;
                }
                getActivity().finish();
            }
        });
        // The mode command is sent on every click, even for the current mode, and without checking
        // connection or running. The new mode reaches the record at the next save or start.
        modeOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 1) {
                    mode = 1;
                }
                sendCommand(W5Commands.CMD_MODE2_04_01);
                updateModeButtons();
            }
        });
        modeTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 2) {
                    mode = 2;
                }
                sendCommand(W5Commands.CMD_MODE2_04_03);
                updateModeButtons();
            }
        });
        modeThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 3) {
                    mode = 3;
                }
                sendCommand(W5Commands.CMD_MODE2_04_06);
                updateModeButtons();
            }
        });
        modeFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 4) {
                    mode = 4;
                }
                sendCommand(W5Commands.CMD_MODE2_04_08);
                updateModeButtons();
            }
        });

        tempSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temperature changes need a connection and a running session. The change is sent
                // before it is logged as a point.
                if (bleClient.isConnected()) {
                    if (running) {
                        temperatureLevel--;
                        if (temperatureLevel < 0) {
                            temperatureLevel = 0;
                        }
                        updateTemperatureText();
                        sendTemperatureCommand();
                        recordTemperature();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });
        tempAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bleClient.isConnected()) {
                    if (running) {
                        temperatureLevel++;
                        if (temperatureLevel > 3) {
                            temperatureLevel = 3;
                        }
                        updateTemperatureText();
                        sendTemperatureCommand();
                        recordTemperature();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.Please_start_and_try_again));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_disconnect));
                }
            }
        });
        powerControlView.setOnTempChangeListener(new W5ControlView.TempChangeListener() {
            @Override
            public void onTempChange(int temp) {
                // Halves the dial value with truncation; for example, 37 becomes 18. Only a change
                // sends a command, with no check of connection or running.
                int a = (int) (((float) temp) * 0.5f);
                if (a != powerLevel) {
                    powerLevel = a;
                    if (running) {
                        recordPower();
                    }
                    sendPowerCommand();
                }
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, this stops a running session, or else asks for verification when
                // no time is left (debounced) or sends ON. Sending ON does not set running; that
                // waits for message 393217. When not connected it shows connecting while scanning,
                // or else the timeout dialog.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopHeating();
                    } else {
                        if (remainingTime <= 0) {
                            if (ClickDebounce.isFastClick()) {
                                return;
                            }
                            initLibrary(getActivity());
                        } else {
                            sendCommand(W5Commands.CMD_MODE2_ON);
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
            }
        });
    }

    /**
     * Binds the views and publishes instance; the listeners added in initViews dereference these
     * fields.
     */
    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitOrderText = (TextView) getRootView().findViewById(R.id.djm_w5_operation_tv_exit_order);
        runTimeText = (TextView) getRootView().findViewById(R.id.tv_w5_fragment_function_run_time);
        switchButton = (ImageButton) getRootView().findViewById(R.id.ib_w5_fragment_function_switch);
        modeOneButton = (Button) getRootView().findViewById(R.id.iv_w5_fragment_function_mode1);
        modeTwoButton = (Button) getRootView().findViewById(R.id.iv_w5_fragment_function_mode2);
        modeThreeButton = (Button) getRootView().findViewById(R.id.iv_w5_fragment_function_mode3);
        modeFourButton = (Button) getRootView().findViewById(R.id.iv_w5_fragment_function_mode4);
        temperatureText = (TextView) getRootView().findViewById(R.id.tv_w5_fragment_tem);
        tempSubButton = (ImageButton) getRootView().findViewById(R.id.djm_w5_phy_ib_tem_sub);
        tempAddButton = (ImageButton) getRootView().findViewById(R.id.djm_w5_phy_ib_tem_add);
        powerControlView = (W5ControlView) getRootView().findViewById(R.id.tempControl);

    }

    /**
     * Resets the controls, builds the client with the stored device code and "W5" as the two
     * names, wires the callbacks, and starts scanning.
     */
    @Override
    public void lazyLoad() {
        updateModeButtons();
        updateTemperatureText();
        updatePowerView();
        running = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("W5");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                String mac =  bleClient.getDeviceAddress();
                String imei = mac.replace(":", "");
                PrefsHelper.putString("device_id", imei.toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(W5Commands.CMD_QUERY_07);
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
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
                if ( getActivity() != null) {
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
                uiHandler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }

            }

            @Override
            public void onResponse(byte[] data) {
                // Works on an upper-level hex string with spaces removed, so pieces can be
                // rejoined by simple concatenation.
                String hex = HexUtils.bytesToHex(data).trim();// 去除首尾空格
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hex);
                hex = hex.replace(" ", "");
                try {
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        if (strs.length > 0) {
                            if (strs[0] != null && !TextUtils.isEmpty(strs[0])) {
                                // The carried-over bytes in pendingData and this leading piece are
                                // rejoined behind a header, so a frame split across two
                                // notifications is dispatched whole. pendingData is emptied at once so
                                // the same bytes are never joined twice.
                                String pendBuff = "55AA" + pendingData + strs[0];
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + pendBuff);
                                String[] pendStrs = PacketUtil.splitOnHeader(pendBuff);
                                // The rejoined buffer yields one or two frames; any other piece
                                // count is dropped.
                                if (pendStrs.length == 2) {
                                    W5FrameParser.parseFrame("55AA" + pendStrs[1]);
                                } else if (pendStrs.length == 3) {
                                    W5FrameParser.parseFrame("55AA" + pendStrs[1]);
                                    W5FrameParser.parseFrame("55AA" + pendStrs[2]);
                                }
                            }
                            // Each piece after the first gets its header put back and is parsed.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                W5FrameParser.parseFrame("55AA" + strs[i]);
                            }
                            // The last piece is dispatched above whether it is complete or not. If
                            // it fails the packet check it is also kept in pendingData, so the next
                            // chunk can rejoin it; otherwise, or after a bare header at the end,
                            // nothing is kept.
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }

                        }
                    } else {
                        pendingData = pendingData + hex;
                        if (PacketUtil.isValidPacket("55AA" + pendingData)) {
                            W5FrameParser.parseFrame("55AA" + pendingData);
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

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_w5_work;
    }

    /**
     * Result 0 stores 1800 s. Every result posts 393234, which reads remaining_time, so other
     * results rely on a value already stored.
     */
    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        if (result == 0) {
            PrefsHelper.putString("remaining_time", "1800");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    /**
     * Request 16 returning 17 counts as verified with result 1, keeping the stored remaining_time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Stops first, which queues OFF and the zeroed commands, and then uploads temporary records.
     * closeOn gets writeExecutor before shutdown(), and shutdown still runs tasks already queued.
     * The outer catch makes sure super.onDestroy is always reached.
     */
    @Override
    public void onDestroy() {
        try {
            stopHeating();
            // 上传剩余的数据
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                BleClient.closeOn(writeExecutor, bleClient);
                writeExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            if (scheduler != null) {
                scheduler.shutdown();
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

    /**
     * Reconnects by scanning again; the timeout dialog and message 393235 both come here.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    /**
     * On a renewal callback, checks the device's validation.
     */
    @Override
    public void onVerified(Context context) {
        checkValidation(context);// 验证设备
    }

    /**
     * Hex carried over between notifications, kept until it forms a packet or is joined to the
     * next chunk that has a header.
     */
    String pendingData = "";
}
