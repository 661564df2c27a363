/*
 * Drives one treatment screen for a Bluetooth device. It connects through BleClient and sends hex
 * commands that select mode 1 to 3 or 4, start and stop the device, and set power and level, while
 * a timer counts the session down once a second. Outgoing commands go through sendHexCommand onto
 * one sender thread. Incoming notifications are pieced back into packets in onResponse and passed
 * to ResponseHandler, and uiHandler reacts to start, stop, temperature and time messages by code.
 * Each start, stop and change adds points to four series, which are serialized with Gson into
 * operationRecord; that record is uploaded on the first start after a 393234 message and
 * afterwards updated locally.
 */
package com.dj.djmshare.ui.w2.fragment;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.w2.widget.StrengthW2ControlView;
import com.google.gson.Gson;

import protocol.ResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself with RenewManager for verification callbacks and with TimeoutDialog, so the
 * dialog's reconnect action restarts the scan through onConnect2.
 */
public class DjmLibaiPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Static handle to the live instance, set in initData and cleared in onDestroy; the exit
     * button checks it before warning about time left.
     */
    public static DjmLibaiPhyFragment currentFragment;
    private TextView exitOrderText;
    private StrengthW2ControlView strengthControl;
    private RelativeLayout strengthCover;
    private RelativeLayout levelCover;
    private TextView levelLabelText;
    private TextView levelText;
    private ImageButton levelReduceButton;
    private ImageButton levelAddButton;
    private TextView timeText;
    private ImageButton switchButton;
    private ImageView temperatureIcon;
    private TextView temperatureText;
    private Button rmModeButton;
    private Button tmsModeButton;
    private Button tmsMode01Button;
    private Button tmsMode02Button;
    private Button tmsMode03Button;

    /**
     * Power that applyModeSettings restores on every mode change; this code only reads it.
     */
    private static int basePower;
    /**
     * minLevel and maxLevel bound the level buttons in modes 1 to 3, while mode 4 uses minTmsLevel
     * and a fixed upper bound of 10.
     */
    private static int minLevel = 1;
    private static int maxLevel = 15;
    private static int minTmsLevel;

    /**
     * Hex text, without header or spaces, left over from a notification that ended mid-packet;
     * onResponse puts it in front of the next piece.
     */
    String residualData = "";
    /**
     * Seconds left in the session. The 1110 tick counts it down only while isRunning, and zero or
     * less sends the switch button to initLibrary instead of starting.
     */
    public int remainingSeconds;
    public int zeroCount = 0;
    public int temperature = 0;
    /**
     * Set by the 393221 message and cleared once a temperature below 40 arrives in mode 4;
     * applyModeSettings uses it to pick the icon and text colour.
     */
    private boolean isWarming = false;
    public String statusText = null;
    /**
     * Seconds run in this session; it is the x value of every recorded point and the time written
     * into operationRecord.
     */
    public int elapsedSeconds = 0;
    private boolean isRunning;
    public BleClient bleClient;
    /**
     * Created by startTimer and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * A single thread, so commands are written in the order sendHexCommand queued them; onDestroy
     * also queues the client close here behind them.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    public DjmOperationRecord operationRecord;
    /**
     * Step series of elapsedSeconds against value. They stay null until initListeners or the
     * 393234 case creates them, so the record methods, startSession and stopSession need one of
     * those to have run first.
     */
    public ArrayList<Points> programPoints = null;
    public ArrayList<Points> powerPoints = null;
    public ArrayList<Points> levelPoints = null;
    public ArrayList<Points> temperaturePoints = null;
    /**
     * 0 means no mode is chosen; the tmsMode01 to tmsMode03 buttons select 1 to 3, and
     * rmModeButton selects 4, which uses the level command and the temperature display.
     */
    public int mode = 0;
    public int power = 0;
    public int level = 1;
    /**
     * Counts ticks while a session runs; updateTimeDisplay saves the record on each multiple of
     * 20.
     */
    private int tickCount = 0;

    /**
     * Bound to the main looper, so every case below runs on the UI thread even when posted from
     * the timer thread or a Bluetooth callback.
     */
    public  Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Timer tick, posted once a second by startTimer. It changes nothing while
                // stopped, so the countdown pauses along with the session.
                case 1110:
                    if (isRunning && remainingSeconds > 0) {
                        // Checked before the increment, so the sound plays when elapsedSeconds is
                        // 0, 3, 6 and so on.
                        if (elapsedSeconds % 3 == 0) {
                            try {
                                BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        elapsedSeconds++;
                        remainingSeconds--;
                        updateTimeDisplay();
                    }
                    // Checked after the decrement, so the tick that takes remainingSeconds from 1
                    // to 0 also ends the session: with 2 seconds left, the first tick leaves 1 and
                    // the second leaves 0 and stops.
                    if (remainingSeconds <= 0 && isRunning) {
                        stopSession();
                        ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                        RecordUploader.syncRecord(getContext(), operationRecord);
                    }
                    break;

                // Start messages act only when stopped, so a repeat neither restarts nor
                // re-records. startSession runs first because both send methods do nothing until
                // isRunning is true; this case sends power with level, and 393219 below sends the
                // mode 4 level instead.
                case 393217:
                    if (!isRunning) {
                        startSession();
                        sendIntensityCommand();
                    }
                    break;

                // Ignored unless running, unlike 393232 and 2457, which call stopSession and queue
                // the stop commands every time.
                case 393218:
                    if (isRunning) {
                        stopSession();
                    }
                    break;

                case 393219:
                    if (!isRunning) {
                        startSession();
                        sendLevelCommand();
                    }
                    break;

                case 393220:
                    if (isRunning) {
                        stopSession();
                    }
                    break;

                // Turns the icon and text to the warm colour in any mode.
                case 393221:
                    temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_warming);
                    temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));
                    isWarming = true;
                    break;

                // Reads the temperature field as already updated. The display and the temperature
                // series change only in mode 4, and the warm colour clears once a value below 40
                // arrives.
                case 393222:
                    if (mode == 4) {
                        String temperatureTextValue = temperature + "\u2103";
                        temperatureText.setText(temperatureTextValue);
                        recordTemperaturePoint();
                        if (isWarming && temperature < 40) {
                            isWarming = false;
                            temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_nor);
                            temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
                        }
                    }
                    break;

                // Posted by onDisconnect; stops without checking isRunning.
                case 393232:
                    stopSession();
                    break;

                // Starts a new purchase. remaining_time must hold a decimal integer string for
                // parseInt. Setting record_isupload to false makes the next startSession upload a
                // fresh record, and the record and all four series are replaced, so earlier points
                // are dropped.
                case 393234:
                    LogUtil.infoDetail("TAG", "remaining_time   " + ("------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time")));
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    timeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedSeconds = 0;
                    operationRecord = new DjmOperationRecord();
                    programPoints = new ArrayList<>();
                    powerPoints = new ArrayList<>();
                    levelPoints = new ArrayList<>();
                    temperaturePoints = new ArrayList<>();
                    break;

                // Reconnect request, taking the same path as the timeout dialog's reconnect
                // action.
                case 393235:
                    onConnect2();
                    break;

                // Reads software_version and discards the value.
                case 393250:
                    PrefsHelper.getString2("software_version");
                    break;

                case 2457:
                    stopSession();
                    break;


            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.djm_libai_fragment_operation_new;
    }

    /**
     * Resets the screen to no mode, power 0 and level 1, then starts the timer. It uses the view
     * fields found in initData, and it creates the record and the four series that startSession
     * and stopSession write into.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        // With DeviceConfig.isFlagE a session gets 2400 seconds without a purchase; otherwise time
        // starts at zero, and the switch button goes to initLibrary until onVerified supplies
        // time.
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 2400;
        } else {
            remainingSeconds = 0;
        }
        mode = 0;
        power = 0;
        level = 1;
        refreshModeButtons();
        updatePowerView();
        refreshLevelText();
        timeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        // Each call creates a new scheduler; its ticks change nothing until isRunning is set.
        startTimer();
        elapsedSeconds = 0;
        operationRecord = new DjmOperationRecord();
        programPoints = new ArrayList<>();
        powerPoints = new ArrayList<>();
        levelPoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
    }

    /**
     * Wires the controls. Mode buttons refuse changes while running, level buttons clamp to the
     * range of the current mode, and the switch button picks between stop, refusal, the purchase
     * path and start.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // Stops first so the device is idle in both cases; with time left and an instance
        // registered, it shows the exit tip instead of finishing the activity.
        exitOrderText.setOnClickListener(view -> {
            stopSession();
            if (currentFragment != null && remainingSeconds > 0) {
                ExitTipDialog.showExitTip(getActivity());
                return;
            }
            getActivity().finish();
        });
        // Empty listeners make both covers clickable, so a tap on a visible cover is consumed by
        // the cover.
        strengthCover.setOnClickListener(view -> {
        });
        levelCover.setOnClickListener(view -> {
        });
        tmsMode01Button.setOnClickListener(view -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
            } else if (mode != 1) {
                mode = 1;
                sendHexCommand("55 AA 07 00 09 31 02 03 01 01 58 4D");
                applyModeSettings();
            }
            refreshModeButtons();
        });
        tmsMode02Button.setOnClickListener(view -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
            } else if (mode != 2) {
                mode = 2;
                sendHexCommand("55 AA 07 00 09 31 02 03 01 02 59 0D");
                applyModeSettings();
            }
            refreshModeButtons();
        });
        tmsMode03Button.setOnClickListener(view -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
            } else if (mode != 3) {
                mode = 3;
                sendHexCommand("55 AA 07 00 09 31 02 03 01 05 9B 4C");
                applyModeSettings();
            }
            refreshModeButtons();
        });
        rmModeButton.setOnClickListener(view -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
            } else if (mode != 4) {
                // Mode 4 queues two commands of its own before the two reset commands from
                // applyModeSettings, and they are written in that order.
                mode = 4;
                sendHexCommand("55 AA 06 00 09 31 02 07 00 0D 0C");
                sendHexCommand("55 AA 05 00 09 33 02 0A BA 72");
                applyModeSettings();
            }
            refreshModeButtons();
        });
        tmsModeButton.setOnClickListener(view -> {
            if (isRunning) {
                ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_stop_to_choose_program));
            } else if (mode != 1 && mode != 2 && mode != 3) {
                mode = 1;
                sendHexCommand("55 AA 07 00 09 31 02 03 01 01 58 4D");
                applyModeSettings();
            }
            refreshModeButtons();
        });
        // In mode 4 the level can change only while running, within minTmsLevel to 10, and goes
        // out with sendLevelCommand. In other modes it can change while stopped, but
        // sendIntensityCommand sends nothing then, so only the text changes until a 393217 message
        // sends the current level.
        levelReduceButton.setOnClickListener(view -> {
            if (mode == 4) {
                if (isRunning) {
                    if (level > minTmsLevel) {
                        level--;
                        refreshLevelText();
                        sendLevelCommand();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_minimum_frequency));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_start_to_choose_level));
                }
            } else if (level > minLevel) {
                level--;
                refreshLevelText();
                sendIntensityCommand();
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_minimum_frequency));
            }
        });
        // Same rules as the reduce button, with 10 as the mode 4 upper bound and maxLevel
        // otherwise; for example, pressing it at level 15 in mode 1 shows the maximum toast.
        levelAddButton.setOnClickListener(view -> {
            if (mode == 4) {
                if (isRunning) {
                    if (level < 10) {
                        level++;
                        refreshLevelText();
                        sendLevelCommand();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_maximum_frequency));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_operation_please_start_to_choose_level));
                }
            } else if (level < maxLevel) {
                level++;
                refreshLevelText();
                sendIntensityCommand();
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.It_is_already_the_maximum_frequency));
            }
        });
        // Each value change stores the power, redraws the control and sends power with the level;
        // as with the level buttons, nothing goes out while stopped.
        strengthControl.setOnTempChangeListener(new StrengthW2ControlView.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                power = value;
                updatePowerView();
                sendIntensityCommand();
            }
        });
        // The order of checks matters: a running session always stops, then mode 0 is refused,
        // then zero time goes to initLibrary with ClickDebounce dropping rapid repeats. No start
        // branch sets isRunning; startSession runs when a 393217 or 393219 message arrives.
        switchButton.setOnClickListener(view -> {
            if (bleClient.isConnected()) {
                if (isRunning) {
                    stopSession();
                } else if (mode == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                } else if (remainingSeconds <= 0) {
                    if (ClickDebounce.isFastClick()) {
                        return;
                    }
                    initLibrary(getActivity());
                } else if (mode == 4) {
                    sendHexCommand("55 AA 05 00 09 33 02 0A BA 72");
                    sendHexCommand("55 AA 06 00 09 31 02 06 01 5D CC");
                } else {
                    if (mode == 1) {
                        sendHexCommand("55 AA 07 00 09 31 02 03 01 01 58 4D");
                    }
                    if (mode == 2) {
                        sendHexCommand("55 AA 07 00 09 31 02 03 01 02 59 0D");
                    }
                    if (mode == 3) {
                        sendHexCommand("55 AA 07 00 09 31 02 03 01 05 9B 4C");
                    }
                    sendHexCommand("55 AA 07 00 09 31 02 01 01 01 98 EC");
                }
            } else if (getActivity() != null) {

                // While a scan is running the user is only told to wait; otherwise the timeout
                // dialog opens, and its reconnect action reaches onConnect2.
                if (bleClient.isScanning()) {

                    ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                } else {
                    TimeoutDialog.showTimeoutDialog(getActivity());

                }


            }
        });
    }

    /**
     * Registers this instance as currentFragment and finds every view; the listeners and display
     * methods all dereference these fields.
     */
    @Override
    public void initData() {
        super.initData();
        currentFragment = this;
        exitOrderText = (TextView) getRootView().findViewById(R.id.djm_w1_operation_tv_exit_order);
        strengthControl = (StrengthW2ControlView) getRootView().findViewById(R.id.djm_w2_operation_strength_control);
        strengthCover = (RelativeLayout) getRootView().findViewById(R.id.djm_w1_rl_strength_cover);
        levelCover = (RelativeLayout) getRootView().findViewById(R.id.djm_w1_rl_level_cover);
        levelLabelText = (TextView) getRootView().findViewById(R.id.djm_w1_phy_tv_label_stall_value);
        levelText = (TextView) getRootView().findViewById(R.id.djm_w1_phy_tv_stall);
        levelReduceButton = (ImageButton) getRootView().findViewById(R.id.djm_w1_phy_ib_stall_reduce);
        levelAddButton = (ImageButton) getRootView().findViewById(R.id.djm_w1_phy_ib_stall_add);
        timeText = (TextView) getRootView().findViewById(R.id.djm_w1_phy_tv_time);
        switchButton = (ImageButton) getRootView().findViewById(R.id.djm_w1_phy_ib_switch);
        temperatureIcon = (ImageView) getRootView().findViewById(R.id.djm_w1_operation_iv_temperature);
        temperatureText = (TextView) getRootView().findViewById(R.id.djm_w1_operation_tv_temperature);
        rmModeButton = (Button) getRootView().findViewById(R.id.djm_w1_fragment_mode_rm);
        tmsModeButton = (Button) getRootView().findViewById(R.id.djm_w1_fragment_mode_tms);
        tmsMode01Button = (Button) getRootView().findViewById(R.id.djm_w1_fragment_mode_tms_01);
        tmsMode02Button = (Button) getRootView().findViewById(R.id.djm_w1_fragment_mode_tms_02);
        tmsMode03Button = (Button) getRootView().findViewById(R.id.djm_w1_fragment_mode_tms_03);
    }

    /**
     * Puts the switch in its start state and creates a new BleClient each time it runs, named from
     * the stored device_code with W2 as the second name, then starts scanning.
     */
    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmLibaiPhyFragment  ");
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        isRunning = false;
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("W2");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }

            // Stores the device address as device_id without colons and in upper case, and
            // notifies any open about, settings and bluetooth screens. It queues a version query
            // after 500 ms and location reporting after 1500 ms, and any exception from the
            // employee and device check is only logged.
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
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
                        LogUtil.info("libai 发送命令 --------- "+" 查询设备版本号");
                        sendHexCommand("55 AA 05 00 09 33 02 05 BE 32");//查询版本号
                    }
                }, 500);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("K1pro -----------------定位");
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

            // Clears the stored device id, version and shop name, notifies the other screens, and
            // posts 393232 so the session stops and the record gets its final values.
            @Override
            public void onDisconnect() {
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
                uiHandler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            // Turns the bytes into hex text without spaces, then splits that text into packets.
            // Every packet reaches ResponseHandler.handle with 55AA put back in front, because the
            // pieces from splitOnHeader are used without it.
            @Override
            public void onResponse(byte[] bytes) {
                String information = HexUtils.bytesToHex(bytes);

                information = information.trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + information);
                information = information.replace(" ", "");
                // Packets may arrive split across notifications; leftover bytes are kept in residualData
                try {
                    // When the text has a header, strs[0] is treated as the text before the first
                    // header and finishes the packet begun earlier, and strs[1] onwards each start
                    // a packet. When it has none, the whole text is a continuation.
                    if (PacketUtil.hasHeader(information)) {

                        String[] strs = PacketUtil.splitOnHeader(information);
                        if (strs.length > 0) {

                            String firstData = strs[0];

                            if (!TextUtils.isEmpty(firstData)) {

                                // Rebuilds the earlier packet from the header, the saved residue
                                // and this head. Element 0 of the new split, which precedes the
                                // leading 55AA, is skipped. At most two packets are recovered, and
                                // residualData is cleared either way.
                                String combineData = "55AA" + residualData + firstData;
                                residualData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + combineData);

                                String[] combineDatas = PacketUtil.splitOnHeader(combineData);

                                if (combineDatas.length == 2) {

                                    String combineData1 = "55AA" + combineDatas[1];
                                    ResponseHandler.handle(combineData1);

                                } else if (combineDatas.length == 3) {

                                    String combineData1 = "55AA" + combineDatas[1];
                                    ResponseHandler.handle(combineData1);
                                    String combineData2 = "55AA" + combineDatas[2];
                                    ResponseHandler.handle(combineData2);

                                }

                            }


                            // Every piece after the first header is dispatched here, including the
                            // last, which the check below may also keep as residue.
                            for (int i = 1; i < strs.length; i++) {

                                String data = strs[i];
                                LogUtil.infoDetail("strs[" + i + "]", data);
                                String packet = "55AA" + data;
                                ResponseHandler.handle(packet);
                            }


                            // The last piece carries over only when the text does not end with a
                            // bare 55AA and header plus piece is not a valid packet; otherwise
                            // nothing is kept.
                            String lastData = strs[strs.length - 1];
                            String lastPacket = "55AA" + lastData;
                            boolean validPacket = PacketUtil.isValidPacket(lastPacket);
                            if (!information.endsWith("55AA") && !validPacket) {
                                residualData = lastData;
                            } else {
                                residualData = "";
                            }
                        }

                    } else {
                        // Accumulates until header plus residue forms a valid packet, which is
                        // then dispatched and the residue cleared.
                        residualData = residualData + information;
                        String combineData = "55AA" + residualData;
                        boolean validPacket = PacketUtil.isValidPacket(combineData);
                        if (validPacket) {
                            ResponseHandler.handle(combineData);
                            residualData = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        bleClient.startScan();
    }

    /**
     * Each command is written in order on a single sender thread so the UI thread never blocks on
     * the sleep in writeBytes. Commands are given as spaced hex, and the spaces are removed before
     * conversion to bytes.
     */
    public void sendHexCommand(final String command) {
        try {
            // Once onDestroy has shut the executor down, execute throws
            // RejectedExecutionException, which the catch below logs, so commands sent after that
            // are dropped.
            commandExecutor.execute(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    // Spaces are stripped in the worker, so spaced and unspaced command text are
                    // handled alike.
                    String hex = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is synchronized and sleeps 80 ms before every write. Commands sent one after
     * another in code are therefore spaced at least 80 ms apart on the link. A null client drops the
     * write without any error.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] data) {
        try {
            // An interrupt only cuts the pause short; the write still happens.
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
     * Sends power and level together as one command, only while running, then records the power
     * and level points. Power times 0.5 from MathUtil.multiply is rounded, raised to at least 1
     * and capped at 100.
     */
    private void sendIntensityCommand() {
        if (isRunning) {
            try {
                boolean frequencyFlag = DeviceConfig.frequencyFlag;
                int calculated = (int) Math.round(MathUtil.multiply(power, 0.5));
                if (calculated < 1) {
                    calculated = 1;
                }
                // A single hex digit gets a leading zero, so 9 becomes 09 and 100 becomes 64;
                // anything above 100 is sent as 64.
                String calculatedStr = Integer.toHexString(calculated > 100 ? 100 : calculated).toUpperCase();
                if (calculatedStr.length() == 1) {
                    calculatedStr = "0" + calculatedStr;
                }
                // Level 1, and any level outside 2 to 15, such as the 0 used in mode 4, keeps this
                // default value.
                String intensityValue = "001F40";
                switch (level) {
                    case 2:
                        intensityValue = "000FA0";
                        break;
                    case 3:
                        intensityValue = "0007D0";
                        break;
                    case 4:
                        intensityValue = "0003E8";
                        break;
                    case 5:
                        intensityValue = "0001F4";
                        break;
                    case 6:
                        intensityValue = "0000FA";
                        break;
                    case 7:
                        intensityValue = "00007E";
                        break;
                    case 8:
                        intensityValue = "00005A";
                        break;
                    case 9:
                        intensityValue = "00003F";
                        break;
                    case 10:
                        intensityValue = "00002B";
                        break;
                    case 11:
                        intensityValue = "00001E";
                        break;
                    case 12:
                        intensityValue = "000017";
                        break;
                    case 13:
                        intensityValue = "000010";
                        break;
                    case 14:
                        intensityValue = "00000D";
                        break;
                    case 15:
                        intensityValue = "00000A";
                        break;
                    default:
                        break;
                }
                // The payload is a fixed prefix, then the power byte, then the three-byte level
                // value; CommandBuilder.buildCommand builds the queued command from it.
                sendHexCommand(CommandBuilder.buildCommand("0C0009310202010000" + calculatedStr + intensityValue));
                recordPowerPoint();
                recordLevelPoint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 4 level command: the level becomes two uppercase hex digits after a spaced prefix, so
     * level 10 gives 0A. Nothing is sent or recorded while stopped.
     */
    private void sendLevelCommand() {
        if (isRunning) {
            String levelValue = Integer.toHexString(level).toUpperCase();
            if (levelValue.length() == 1) {
                levelValue = "0" + levelValue;
            }
            sendHexCommand(CommandBuilder.buildCommand("06 00 09 31 02 07" + levelValue));
            recordLevelPoint();
        }
    }

    private void updatePowerView() {
        strengthControl.setRange(0, 100, power);
    }

    private void refreshLevelText() {
        levelText.setText("" + level);
    }

    /**
     * Resets all five buttons to their unselected backgrounds, then highlights the current mode,
     * so mode 0 leaves everything unselected. Mode 4 greys out and disables the three sub-mode
     * buttons, and modes 1 to 3 enable them again.
     */
    private void refreshModeButtons() {
        rmModeButton.setBackgroundResource(R.drawable.djm_w2_operation_mode_rm_bg);
        tmsModeButton.setBackgroundResource(R.drawable.djm_w2_operation_mode_tms_bg);
        tmsMode01Button.setBackgroundResource(R.drawable.djm_w2_operation_mode_tms_01_bg);
        tmsMode02Button.setBackgroundResource(R.drawable.djm_w2_operation_mode_tms_02_bg);
        tmsMode03Button.setBackgroundResource(R.drawable.djm_w2_operation_mode_tms_03_bg);
        switch (mode) {
            case 1:
                tmsModeButton.setBackgroundResource(R.drawable.djm_w2_operation_btn_tms_sel);
                tmsMode01Button.setBackgroundResource(R.drawable.djm_w2_operation_btn_mode1_sel);
                tmsMode01Button.setClickable(true);
                tmsMode02Button.setClickable(true);
                tmsMode03Button.setClickable(true);
                break;
            case 2:
                tmsModeButton.setBackgroundResource(R.drawable.djm_w2_operation_btn_tms_sel);
                tmsMode02Button.setBackgroundResource(R.drawable.djm_w2_operation_btn_mode2_sel);
                tmsMode01Button.setClickable(true);
                tmsMode02Button.setClickable(true);
                tmsMode03Button.setClickable(true);
                break;
            case 3:
                tmsModeButton.setBackgroundResource(R.drawable.djm_w2_operation_btn_tms_sel);
                tmsMode03Button.setBackgroundResource(R.drawable.djm_w2_operation_btn_mode3_sel);
                tmsMode01Button.setClickable(true);
                tmsMode02Button.setClickable(true);
                tmsMode03Button.setClickable(true);
                break;
            case 4:
                rmModeButton.setBackgroundResource(R.drawable.djm_w2_operation_btn_rm_sel);
                tmsMode01Button.setBackgroundResource(R.drawable.djm_w2_operation_btn_mode1_none);
                tmsMode02Button.setBackgroundResource(R.drawable.djm_w2_operation_btn_mode2_none);
                tmsMode03Button.setBackgroundResource(R.drawable.djm_w2_operation_btn_mode3_none);
                tmsMode01Button.setClickable(false);
                tmsMode02Button.setClickable(false);
                tmsMode03Button.setClickable(false);
                break;
        }
    }

    /**
     * Called after mode is set and before the buttons are refreshed. It restores basePower, then
     * sets the level, its range label, the temperature display and which cover shows, and queues
     * two reset commands behind any mode command already sent.
     */
    private void applyModeSettings() {
        power = basePower;
        updatePowerView();
        // Mode 4 starts at level 0 and shows the strength cover, mode 3 hides both covers, and
        // modes 1 and 2 show the level cover.
        if (mode == 4) {
            level = 0;
            levelLabelText.setText("0-10");
            temperatureText.setVisibility(View.VISIBLE);
            if (isWarming) {
                temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_warming);
                temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));
            } else {
                temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_nor);
                temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
            }
            strengthCover.setVisibility(View.VISIBLE);
            levelCover.setVisibility(View.GONE);
        } else if (mode == 3) {
            level = 1;
            levelLabelText.setText("1-15");
            temperatureText.setVisibility(View.GONE);
            temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_none);
            strengthCover.setVisibility(View.GONE);
            levelCover.setVisibility(View.GONE);
        } else {
            level = 1;
            levelLabelText.setText("1-15");
            temperatureText.setVisibility(View.GONE);
            temperatureIcon.setImageResource(R.drawable.djm_w1_operation_temperature_none);
            strengthCover.setVisibility(View.GONE);
            levelCover.setVisibility(View.VISIBLE);
        }
        refreshLevelText();
        sendHexCommand("55 AA 06 00 09 31 02 07 00 0D 0C");
        sendHexCommand("55 AA 0C 00 09 31 02 02 01 00 00 01 00 1F 40 C4 ED");
    }

    /**
     * The task only posts message 1110, so all counting happens on the main thread. The first tick
     * comes one second after the call and the rest follow each second until onDestroy shuts the
     * pool down.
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
     * Marks the session running and records the starting value of every series. The first start
     * after 393234, while record_isupload is false, fills operationRecord from stored customer,
     * order, shop and device values and uploads it as a new record; setting the flag to true makes
     * later starts skip this and lets stops update that record.
     */
    private void startSession() {
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_stop);
        isRunning = true;
        recordModePoint();
        recordPowerPoint();
        recordLevelPoint();
        recordTemperaturePoint();
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String customerID = PrefsHelper.getString2("djm_emp_name");
            String technicianID = PrefsHelper.getString2("djm_uniquenumber");
            // Empty identifiers are stored as 0.
            if (TextUtils.isEmpty(customerID)) {
                customerID = "0";
            }
            if (TextUtils.isEmpty(technicianID)) {
                technicianID = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(customerID);
            operationRecord.setOpid(technicianID);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setMode(String.valueOf(mode));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setLevel(String.valueOf(level));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            operationRecord.setProgram(new Gson().toJson(programPoints));
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            operationRecord.setPressureRecord(new Gson().toJson(levelPoints));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Queues three stop commands, marks the session stopped and records the final points. It runs
     * whether or not a session was running, for example from onDestroy and on disconnect.
     */
    private void stopSession() {
        sendHexCommand("55 AA 06 00 09 31 02 07 00 0D 0C");
        sendHexCommand("55 AA 06 00 09 31 02 06 00 9D 0D");
        sendHexCommand("55 AA 07 00 09 31 02 01 01 00 58 2D");
        switchButton.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        isRunning = false;
        recordModePoint();
        recordPowerPoint();
        recordLevelPoint();
        recordTemperaturePoint();
        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setMode(String.valueOf(mode));
        operationRecord.setPower(String.valueOf(power));
        operationRecord.setLevel(String.valueOf(level));
        operationRecord.setTemperature(String.valueOf(temperature));
        operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        operationRecord.setProgram(new Gson().toJson(programPoints));
        operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
        operationRecord.setPressureRecord(new Gson().toJson(levelPoints));
        // Updates the local record only after one has been uploaded since the last 393234, so a
        // purchase that was never started writes nothing.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
        // Mode 4 puts the level back to minTmsLevel on stop, so the next 393219 start sends that
        // level.
        if (mode == 4) {
            level = minTmsLevel;
            refreshLevelText();
        }
    }

    /**
     * Runs once per running tick. Every 20th tick, unless fewer than 20 seconds remain, the record
     * takes the current values and is saved locally. For example, tick 20 with 300 seconds left
     * saves, while tick 40 with 15 seconds left skips, leaving the final values to stopSession.
     */
    private void updateTimeDisplay() {
        LogUtil.infoDetail("TAG", "typeTime" + "------" + tickCount);
        timeText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        tickCount++;
        if (tickCount % 20 == 0) {
            if (remainingSeconds < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setMode(String.valueOf(mode));
            operationRecord.setPower(String.valueOf(power));
            operationRecord.setLevel(String.valueOf(level));
            operationRecord.setTemperature(String.valueOf(temperature));
            operationRecord.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            operationRecord.setProgram(new Gson().toJson(programPoints));
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            operationRecord.setPressureRecord(new Gson().toJson(levelPoints));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    /**
     * Adds a step to the mode series. A point equal to the last one in both x and y is skipped.
     * With two or more points, the previous y is first added at the current x, so the chart draws
     * a vertical step. Example: [(0,1)] plus mode 4 at second 5 gives [(0,1),(5,4)], then mode 1
     * at second 9 adds (9,4) and (9,1).
     */
    private void recordModePoint() {
        if (programPoints.size() >= 1) {
            float yValue = (float) mode;
            float xValue = (float) elapsedSeconds;
            if (yValue == programPoints.get(programPoints.size() - 1).getY()) {
                if (xValue == programPoints.get(programPoints.size() - 1).getX()) {
                    return;
                }
            }
        }
        if (programPoints.size() > 1) {
            Points p = new Points();
            p.setY(programPoints.get(programPoints.size() - 1).getY());
            p.setX((float) elapsedSeconds);
            programPoints.add(p);
        }
        Points p2 = new Points();
        p2.setY((float) mode);
        p2.setX((float) elapsedSeconds);
        programPoints.add(p2);
    }

    /**
     * Same step rules as recordModePoint, applied to power.
     */
    private void recordPowerPoint() {
        if (powerPoints.size() >= 1) {
            float yValue = (float) power;
            float xValue = (float) elapsedSeconds;
            if (yValue == powerPoints.get(powerPoints.size() - 1).getY()) {
                if (xValue == powerPoints.get(powerPoints.size() - 1).getX()) {
                    return;
                }
            }
        }
        if (powerPoints.size() > 1) {
            Points p = new Points();
            p.setY(powerPoints.get(powerPoints.size() - 1).getY());
            p.setX((float) elapsedSeconds);
            powerPoints.add(p);
        }
        Points p2 = new Points();
        p2.setY((float) power);
        p2.setX((float) elapsedSeconds);
        powerPoints.add(p2);
    }

    /**
     * Same step rules, applied to level; both send methods call it after queuing their command.
     */
    private void recordLevelPoint() {
        if (levelPoints.size() >= 1) {
            float yValue = (float) level;
            float xValue = (float) elapsedSeconds;
            if (yValue == levelPoints.get(levelPoints.size() - 1).getY()) {
                if (xValue == levelPoints.get(levelPoints.size() - 1).getX()) {
                    return;
                }
            }
        }
        if (levelPoints.size() > 1) {
            Points p = new Points();
            p.setY(levelPoints.get(levelPoints.size() - 1).getY());
            p.setX((float) elapsedSeconds);
            levelPoints.add(p);
        }
        Points p2 = new Points();
        p2.setY((float) level);
        p2.setX((float) elapsedSeconds);
        levelPoints.add(p2);
    }

    /**
     * Temperature gets plain points without the extra step point; a point equal to the last in
     * both x and y is skipped.
     */
    private void recordTemperaturePoint() {
        if (temperaturePoints.size() >= 1) {
            float yValue = (float) temperature;
            float xValue = (float) elapsedSeconds;
            if (yValue == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                if (xValue == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                    return;
                }
            }
        }
        Points p = new Points();
        p.setY((float) temperature);
        p.setX((float) elapsedSeconds);
        temperaturePoints.add(p);
    }

    /**
     * Order matters: stopSession queues the stop commands, the client close is queued behind them,
     * and shutdown lets queued work finish while refusing new commands. Shutting down the timer
     * pool cancels the periodic task, so no further ticks are posted.
     */
    @Override
    public void onDestroy() {
        try {
            stopSession();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // Queued behind the stop commands, so the client closes after they are written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentFragment = null;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pause, resume and stop only log; the session and its timer keep running.
     */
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
     * Reached from the timeout dialog's reconnect action and from the 393235 message; it restarts
     * scanning on the existing client.
     */
    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

    /**
     * Request code 0 grants 1200 seconds by writing remaining_time before 393234 reads it; any
     * other code, such as 1 from onActivityResult, keeps the stored value. The message is posted,
     * so the reload happens on a later turn of the main thread.
     */
    @Override
    protected void onVerified(int requestCode) {
        super.onVerified(requestCode);
        if (requestCode == 0) {
            PrefsHelper.putString("remaining_time", "1200");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair counts as a recharge, and it takes the non-zero
        // branch of onVerified.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }
}
