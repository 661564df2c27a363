/*
 * Runs one therapy session screen for a Bluetooth device. Mode buttons, energy buttons, a
 * temperature control and a start/stop button become hex command frames, which sendCommand queues
 * onto one background thread with 80 ms spacing. BLE responses are rebuilt into 55AA frames and
 * passed to PhyFrameParser. A one-second scheduled tick posts message 1110 to the main-thread
 * handler, which counts down the order's remaining time and the current mode's time, and stops the
 * session when either runs out. The mode, power and temperature point lists are serialized into
 * operationRecord by startTherapy, stopTherapy and updateCountdown for upload or local save. The
 * view fields exist only after initData runs.
 */
package com.dj.djmshare.ui.f1.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.RenewManager;
import app.util.ClickDebounce;
import app.util.HexUtils;
import app.util.PrefsHelper;
import app.util.DateFormatUtils;
import app.util.TimeTextUtils;
import app.util.ToastUtils;
import app.util.MathUtil;
import app.util.CommandBuilder;
import app.util.PacketUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bean.CheckDeviceCountBean;
import com.dj.djmshare.bean.ConnectCheckDevString;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.f1.activity.DjmF1MainActivity;
import com.dj.djmshare.ui.f1.widget.F1ControlView;
import com.dj.djmshare.ui.f1.widget.F1EnergyScaleView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.net.ErrorCodeMessages;

import app.ble.LoadingDialog;
import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.upload.RecordUploader;
import app.phy.PhyFrameParser;
import app.core.DeviceConfig;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Implements RenewManager.OnVerifiedListener through onVerified(Context) and
 * TimeoutDialog.TimeoutConnectListener through onConnect2, which starts a new BLE scan.
 */
public class DjmF1PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Set in initData and cleared in onDestroy; the exit button asks for confirmation only while
     * it is non-null.
     */
    public static DjmF1PhyFragment instance;
    /**
     * Hex text, without spaces, of an incomplete frame kept between onResponse calls; it is either
     * the bare "55AA" or a tail stored without its header, and it is empty when nothing is
     * pending.
     */
    String pendingData = "";
    /**
     * Within this class it is only logged, by message 393233.
     */
    public int getTimeValue = 0;
    public int sensorTemperature = 0;
    public String lastValue = null;
    /**
     * Seconds of counted therapy for the current order, raised only on ticks while running with
     * time left; it is the X value of every recorded point and resets to 0 whenever a new order
     * record is created.
     */
    public int elapsedSeconds = 0;
    /**
     * The three curve lists stay null until initListeners or message 393234 creates them, and
     * every record method dereferences them, so no recording may happen before that.
     */
    public ArrayList<Points> powerRecord = null;
    public ArrayList<Points> modeRecord = null;
    public ArrayList<Points> temperatureRecord = null;
    /**
     * Distinct non-zero modes in the order they were first started; the record stores it,
     * serialized, as its temperature field.
     */
    public List<Integer> usedModes = new ArrayList<>();
    private TextView remainingTextView;
    private Button modeButton1;
    private Button modeButton2;
    private Button modeButton3;
    private Button modeButton4;
    private Button modeButton5;
    private F1EnergyScaleView energyScaleView;
    private TextView energyTextView;
    private ImageView energySubButton;
    private ImageView energyAddButton;
    private ImageButton startButton;
    private ImageView temperatureIcon;
    private TextView temperatureTextView;
    private F1ControlView tempControlView;
    private RelativeLayout tempControlCover;
    /**
     * 0: 能量最小值 ~ 60：能量最大值。步幅1
     */
    private int energy;
    /**
     * 目标温度（发送时 ×0.1）
     */
    private int targetTemperature;
    /**
     * 当前温度
     */
    private int displayedTemperature;
    /**
     * 治疗项目0 ~ 5
     */
    private int mode;
    /**
     * Per-mode run times in seconds: 1200 for modes 1 to 4 and 900 for mode 5; applyMode copies
     * the selected one into modeRemainingSeconds.
     */
    private int mode1Duration = 20 * 60;
    private int mode2Duration = 20 * 60;
    private int mode3Duration = 20 * 60;
    private int mode4Duration = 20 * 60;
    private int mode5Duration = 15 * 60;
    /**
     * Countdown for the current mode, lowered only on running ticks; it keeps its 3600 start value
     * until applyMode selects a mode from 1 to 5.
     */
    public int modeRemainingSeconds = 60 * 60;
    /**
     * Seconds left for the whole order. It is set to 3600 or 0 by initListeners depending on
     * DeviceConfig.isFlagE, and it is reloaded from the "remaining_time" preference by message
     * 393234. At 0, the start button runs checkDeviceLimit instead of starting.
     */
    public int remainingTime;
    /**
     * Counts countdown updates across all sessions and is never reset; every 20th update triggers
     * a local save.
     */
    private int typeTimeCounter = 0;
    /**
     * True from startTherapy until stopTherapy. It gates tick counting, the energy buttons, and
     * whether the send methods write anything to the device.
     */
    private boolean running = false;
    /**
     * Set by message 393224 and cleared by 393225 once the shown temperature falls below 40.
     */
    private boolean overTemperature = false;
    /**
     * Created by startTimer and shut down and nulled in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * One thread, so frames reach the device in the order sendCommand was called. onDestroy hands
     * it to BleClient.closeOn and then shuts it down.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    public BleClient bleClient;
    /**
     * Bound to the main looper, so every view update in these cases runs on the UI thread whatever
     * thread posted the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1110:
                    // 每秒计时
                    if (running) {
                        // Guards the counters from going below zero. When remainingTime is already
                        // 0 while running, only the stop check below acts.
                        if (remainingTime > 0) {
                            // The check uses the value before the increment, so the sound plays on
                            // ticks where elapsedSeconds is 0, 3, 6 and so on, including the first
                            // tick of a fresh order.
                            if (elapsedSeconds % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            elapsedSeconds++;
                            remainingTime--;
                            modeRemainingSeconds--;
                            updateCountdown();
                            // When the mode's time runs out, the session stops and applyMode
                            // zeroes energy and temperature and reloads the full duration. For
                            // example, mode 5 reaching 0 is set back to 900, so the same mode can
                            // be started again.
                            if (modeRemainingSeconds <= 0) {
                                stopTherapy();
                                applyMode();
                            }
                        }
                        // Checked after the decrement, so the tick that takes remainingTime from 1
                        // to 0 also completes the order. The running test skips this when the
                        // mode-expiry branch above has already stopped the session on the same
                        // tick.
                        if (remainingTime <= 0 && running) {
                            stopTherapy();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), operationRecord);
                        }
                    }
                    break;
                // Starts modes 1 to 4. It resends the same selection frame that the mode's button
                // sends, then calls startTherapy; mode 5 is left to 393223.
                case 393222:
                    if (mode != 5 && !running) {
                        if (mode == 1) {
                            sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                        } else if (mode == 2) {
                            sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                        } else if (mode == 3) {
                            sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                        } else if (mode == 4) {
                            sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                        }
                        // startTherapy is reached only through this case and 393223; the start
                        // button itself only sends a frame.
                        startTherapy();
                    }
                    break;
                // Mode 5 start. startTherapy must come first because sendTargetTemperature sends
                // nothing until running is true; this sends the temperature already chosen on the
                // control.
                case 393223:
                    if (mode == 5 && !running) {
                        startTherapy();
                        sendTargetTemperature();
                    }
                    break;
                case 393224:
                    // 温度过高
                    temperatureIcon.setImageResource(R.drawable.z1_temperature_warning);
                    temperatureTextView.setTextColor(getResources().getColor(R.color.DJM_C_FFD5131D));
                    // The flag lets 393225 restore the normal icon and color once the reading
                    // drops below 40.
                    overTemperature = true;
                    break;
                // The temperature is shown and recorded only in mode 5. If flagged, 42 keeps the
                // warning look and 39 clears it.
                case 393225:
                    if (mode == 5) {
                        displayedTemperature = sensorTemperature;
                        String textTemperature = displayedTemperature + "℃";
                        temperatureTextView.setText(textTemperature);
                        recordTemperaturePoint();
                        if (overTemperature && displayedTemperature < 40) {
                            overTemperature = false;
                            temperatureIcon.setImageResource(R.drawable.djm_f1_tem_icon_nor);
                            temperatureTextView.setTextColor(getResources().getColor(R.color.DJM_C_FF101E2E));
                        }
                    }
                    break;
                // Posted by onDisconnect so that stopTherapy runs on the main looper.
                case 393232:
                    stopTherapy();
                    break;
                case 393233:
                    LogUtil.infoDetail("TAG", "GET_TIME   -----------  " + getTimeValue);
                    LogUtil.infoDetail("TAG", "remaining_time   -----------  " + remainingTime);
                    break;
                // Starts a new order. remaining_time must hold an integer string, or parseInt
                // throws here. Setting record_isupload to "false" makes the next startTherapy
                // upload a new record.
                case 393234:
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    remainingTextView.setText(DateFormatUtils.formatDurationHms(remainingTime));
                    PrefsHelper.putString("record_isupload", "false");

                    // A new record and empty lists make the curves of the new order start again at
                    // x = 0.
                    operationRecord = new DjmOperationRecord();
                    elapsedSeconds = 0;
                    powerRecord = new ArrayList<>();
                    modeRecord = new ArrayList<>();
                    temperatureRecord = new ArrayList<>();
                    usedModes = new ArrayList<>();
                    break;
                case 393235:
                    onConnect2();
                    break;
                // The preference read discards its result; the only effect of this case is
                // starting location reporting.
                case 393250:
                    PrefsHelper.getString2("software_version");
                    LocationReporter.startLocation(getActivity());
                    break;
                case 393252:
                    // 设备故障
                    if (!DjmF1MainActivity.isActive) {
                        DjmF1MainActivity.isActive = true;
                        ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                    }
                    if (running) {
                        stopTherapy();
                    }
                    break;
                case 2457:
                    stopTherapy();
                    break;
            }
        }
    };
    public DjmOperationRecord operationRecord;
    private TextView exitTextView;

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            remainingTime = 3600;
        } else {
            remainingTime = 0;
        }
        remainingTextView.setText(DateFormatUtils.formatDurationHms(remainingTime));
        startTimer();

        operationRecord = new DjmOperationRecord();
        elapsedSeconds = 0;
        powerRecord = new ArrayList<>();
        modeRecord = new ArrayList<>();
        temperatureRecord = new ArrayList<>();
        usedModes = new ArrayList<>();
    }

    @Override
    protected void onVerified(int result) {
        super.onVerified(result);
        if (result == 0)
        {
            PrefsHelper.putString("remaining_time", "3600");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopTherapy runs first, so the device gets its off frames whether the dialog
                // opens or the activity finishes.
                stopTherapy();
                if (instance != null && remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        // Modes 1 to 4 share one pattern. A click on the current mode is ignored, a click while
        // running is refused with a toast, and otherwise the mode is set, its selection frame is
        // sent, and applyMode zeroes energy and temperature and loads the mode's duration.
        modeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DjmF1PhyFragment.this.mode == 1) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    DjmF1PhyFragment.this.mode = 1;
                    sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                    applyMode();
                }
            }
        });
        modeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DjmF1PhyFragment.this.mode == 2) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    DjmF1PhyFragment.this.mode = 2;
                    sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                    applyMode();
                }
            }
        });
        modeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DjmF1PhyFragment.this.mode == 3) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    DjmF1PhyFragment.this.mode = 3;
                    sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                    applyMode();
                }
            }
        });
        modeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DjmF1PhyFragment.this.mode == 4) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    DjmF1PhyFragment.this.mode = 4;
                    sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    applyMode();
                }
            }
        });
        modeButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DjmF1PhyFragment.this.mode == 5) {
                    return;
                }
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    // Sends the same frame as mode 4, followed by a second, different frame,
                    // before applyMode opens the temperature control.
                    DjmF1PhyFragment.this.mode = 5;
                    sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    sendCommand("55 AA 05 00 11 33 02 09 1B 34");
                    applyMode();
                }
            }
        });
        // Energy can be changed only in modes 1 to 4 while running. At 0 a click leaves it at 0
        // and shows a toast instead of sending.
        energySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 5) {
                    if (running) {
                        if (energy <= 0) {
                            energy = 0;
                            ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_minimized));
                            return;
                        }
                        energy--;
                        sendEnergyLevel();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                    }
                }
            }
        });
        // Mirrors the decrease button. For example, 59 goes to 60 and is sent, and the next click
        // only shows the maximum toast.
        energyAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 5) {
                    if (running) {
                        if (energy >= 60) {
                            energy = 60;
                            ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_transferred_to_the_maximum));
                            return;
                        }
                        energy++;
                        sendEnergyLevel();
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                    }
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not connected, a scan in progress only gets a toast; otherwise the timeout
                // dialog offers a reconnect through onConnect2.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopTherapy();
                    } else {
                        // The fault latch from message 393252 blocks any new start until
                        // onDisconnect clears it.
                        if (DjmF1MainActivity.isActive) {
                            ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                        } else {
                            // With no order time left, a debounced click asks the server for a new
                            // allowance; msg true lets a failure open initLibrary.
                            if (remainingTime <= 0) {
                                if (ClickDebounce.isFastClick()) {
                                    return;
                                }
                                checkDeviceLimit(true);
                            } else {
                                if (DjmF1PhyFragment.this.mode == 0) {
                                    ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                } else if (DjmF1PhyFragment.this.mode == 5) {
                                    sendCommand("55 AA 06 00 11 31 02 02 01 9F EE");
                                    try {
                                        String string = getResources().getString(R.string.project_operation_tip) + " " + TimeTextUtils.formatMinutesSecondsText(modeRemainingSeconds);
                                        ToastUtils.showToast(getActivity(), string);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    sendCommand("55 AA 06 00 04 31 02 02 01 5C E3");
                                    try {
                                        String string = getResources().getString(R.string.project_operation_tip) + " " + TimeTextUtils.formatMinutesSecondsText(modeRemainingSeconds);
                                        ToastUtils.showToast(getActivity(), string);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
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
        // Only changed values are kept. Outside a running mode 5 session the value is stored and
        // sent later by 393223. Both this listener and sendTargetTemperature call
        // recordPowerPoint, and its same-second check keeps that from adding a duplicate point.
        tempControlView.setOnTempChangeListener(new F1ControlView.OnTempChangeListener() {
            @Override
            public void onTempChange(int power) {
                if (power != targetTemperature) {
                    targetTemperature = power;
                    if (running && mode == 5) {
                        recordPowerPoint();
                        sendTargetTemperature();
                    }
                }
            }
        });
        tempControlCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                } else {
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        exitTextView = getRootView().findViewById(R.id.djm_f1_operation_tv_exit_order);
        remainingTextView = getRootView().findViewById(R.id.djm_f1_operation_tv_remaining);
        modeButton1 = getRootView().findViewById(R.id.djm_f1_fragment_mode_01);
        modeButton2 = getRootView().findViewById(R.id.djm_f1_fragment_mode_02);
        modeButton3 = getRootView().findViewById(R.id.djm_f1_fragment_mode_03);
        modeButton4 = getRootView().findViewById(R.id.djm_f1_fragment_mode_04);
        modeButton5 = getRootView().findViewById(R.id.djm_f1_fragment_mode_05);
        energyScaleView = getRootView().findViewById(R.id.djm_f1_operation_energy_scale);
        energyTextView = getRootView().findViewById(R.id.djm_f1_operation_tv_energy_text);
        energySubButton = getRootView().findViewById(R.id.djm_f1_operation_iv_energy_sub);
        energyAddButton = getRootView().findViewById(R.id.djm_f1_operation_iv_energy_add);
        startButton = getRootView().findViewById(R.id.djm_f1_operation_ib_start);
        temperatureIcon = getRootView().findViewById(R.id.djm_f1_operation_iv_temperature);
        temperatureTextView = getRootView().findViewById(R.id.djm_f1_operation_tv_temperature);
        tempControlView = getRootView().findViewById(R.id.tempControl);
        tempControlCover = getRootView().findViewById(R.id.rl_tempControl_cover);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_f1_fragment_operation;
    }

    @Override
    public void lazyLoad() {

        // Resets to the no-mode state. With mode 0, applyMode greys all buttons, shows the cover
        // and leaves modeRemainingSeconds unchanged.
        displayedTemperature = 0;
        mode = 0;
        applyMode();
        startButton.setImageResource(R.drawable.djm_f1_start_icon);
        running = false;
        overTemperature = false;

        // A new client on each call. It looks for the name stored as device_code and also for
        // "F1", and scanning starts at the end of this method.
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("F1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The address is stored without colons and in upper case, so "aa:bb:cc:dd:ee:ff"
                // becomes "AABBCCDDEEFF". checkDeviceLimit below needs this value.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                DjmAboutActivity dialog = DjmAboutActivity.instance;
                if (dialog != null) {
                    dialog.messageHandler.sendEmptyMessage(458753);
                }
                DjmSetFragment f = DjmSetFragment.instance;
                if (f != null) {
                    f.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The query frame is posted one second after connecting rather than sent at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 04 33 02 18 1B F0");
                    }
                }, 1000);
                DjmBluetoothActivity a = DjmBluetoothActivity.instance;
                if (a != null) {
                    a.handler.sendEmptyMessage(393222);
                }

                // Silent allowance check on connect; msg false keeps a failed check from opening
                // initLibrary.
                if (remainingTime <= 0) {
                    checkDeviceLimit(false);
                }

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
                DjmF1MainActivity.isActive = false;

                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                DjmAboutActivity dialog = DjmAboutActivity.instance;
                if (dialog != null) {
                    dialog.messageHandler.sendEmptyMessage(458755);
                }
                DjmSetFragment f = DjmSetFragment.instance;
                if (f != null) {
                    f.handler.sendEmptyMessage(524290);
                }
                handler.sendEmptyMessage(393232);

                DjmBluetoothActivity a = DjmBluetoothActivity.instance;
                if (a != null) {
                    a.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] receiveData) {
                // Incoming bytes become hex text without spaces, and any pending tail is put in
                // front. For example, a chunk "55AA0600043102" splits into "0600043102", which is
                // parsed with "55AA" added back; if that is not a valid packet it stays pending.
                // The next chunk, "17…", has no header, so it is appended, and parsing happens
                // once "55AA" plus the pending text is valid.
                String str = HexUtils.bytesToHex(receiveData).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + str);
                str = str.replace(" ", "");
                String resJointData = pendingData + str;
                pendingData = "";
                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + resJointData);
                try {
                    // 按 55AA 帧头拆分，不完整的尾帧留待下次拼接
                    if (PacketUtil.hasHeader(resJointData)) {
                        // A bare header cannot be split, so it is kept whole for the next chunk.
                        if ("55AA".equals(resJointData)) {
                            pendingData = resJointData;
                        } else {
                            String[] strs = PacketUtil.splitOnHeader(resJointData);
                            if (strs.length > 0) {
                                for (int i = 0; i < strs.length; i++) {
                                    LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                    // Every piece is passed to the parser, including an incomplete
                                    // last one; only the last piece can be kept as pending.
                                    PhyFrameParser.parse("55AA" + strs[i]);
                                }
                                String lastHexData = "55AA" + strs[strs.length - 1];
                                if (!PacketUtil.isValidPacket(lastHexData)) {
                                    pendingData = strs[strs.length - 1];
                                }
                            }
                        }
                    } else {
                        // pendingData was already folded into resJointData and cleared, so this
                        // keeps the joined text. Without a valid packet it keeps growing with each
                        // headerless chunk.
                        pendingData = pendingData + resJointData;
                        LogUtil.infoDetail("TAG", "留下的未处理的数据 ------ " + pendingData);
                        String newPendingData = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(newPendingData)) {
                            PhyFrameParser.parse(newPendingData);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 16 with result 17 counts as verified with result 1, so the stored remaining_time
        // is reused rather than reset to 3600.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17)
        {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        // stopTherapy queues its off frames before BleClient.closeOn gets the same executor.
        // ExecutorService.shutdown lets tasks already queued finish but refuses new ones. The
        // outer catch makes sure super.onDestroy still runs.
        try {
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                BleClient.closeOn(commandExecutor, bleClient);
                commandExecutor.shutdown();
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

    /**
     * Shows the loading dialog, then returns without a request when no device_id is stored. The
     * POST sends the id as JSON with 8-second connect, read and write timeouts.
     */
    private void checkDeviceLimit(boolean msg) {
        LoadingDialog.showLoadingWithMessage(getActivity(), "");
        String device_id = PrefsHelper.getString2("device_id");
        if (TextUtils.isEmpty(device_id)) return;
        OkHttpUtils.postString()
                .url("https://device-service.example/openapi/device/getConLimitNum")
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .addHeader("Accept-Language", "0")
                .content(new Gson().toJson(new ConnectCheckDevString(device_id)))
                .build()
                .readTimeOut(8000L)
                .connTimeOut(8000L)
                .writeTimeOut(8000L)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadingDialog.dismissLoading();
                        // Only a java.util.concurrent.TimeoutException gets the timeout text;
                        // every other error gets the server-error text.
                        if (e instanceof TimeoutException) {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_renew_connection_timed_out));
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.djm_renew_server_exception));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadingDialog.dismissLoading();
                        LogUtil.infoDetail("checkDeviceCount", " ------------------ onResponse:" + response);
                        try {

                            CheckDeviceCountBean t = new Gson().fromJson(response, CheckDeviceCountBean.class);

                            // Code "0" with availNumber above 0 stores the new order's time and
                            // details and posts 393234. For example, "3" becomes 3, which is above
                            // 0. An empty availNumber counts as 0. A non-numeric one throws into
                            // the catch below.
                            if ("0".equals(t.getCode())) {
                                int can_be_available = 0;
                                String availNumber = t.getData().getAvailNumber();
                                if (!TextUtils.isEmpty(availNumber)) {
                                    can_be_available = Integer.parseInt(availNumber);
                                }

                                if (can_be_available > 0) {

                                    PrefsHelper.putString("remaining_time", t.getData().getRemaintime());
                                    // This value becomes the record's order number in
                                    // startTherapy.
                                    PrefsHelper.putString("verification", "test");
                                    PrefsHelper.putString("consumable_number", t.getData().getConsumableNumber());
                                    PrefsHelper.putString("consumable_number_code", t.getData().getConsumabletypeNum());
                                    handler.sendEmptyMessage(393234);
                                } else {
                                    if (msg) {
                                        initLibrary(getActivity());
                                    }
                                }
                            } else if ("-1001".equals(t.getCode())) {
                                try {
                                    String error = ErrorCodeMessages.getMessage(getActivity(), t.getCode(), t.getMsg());
                                    ToastUtils.showToast(getActivity(), error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (msg) {
                                    initLibrary(getActivity());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (msg) {
                                initLibrary(getActivity());
                            }
                        }
                    }
                });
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

    private void recordModePoint() {
        // Appends (elapsedSeconds, mode) unless the last point is exactly that pair, so stopping
        // and starting within the same second adds nothing.
        if (modeRecord.size() < 1 || !(mode == modeRecord.get(modeRecord.size() - 1).getY() && elapsedSeconds == modeRecord.get(modeRecord.size() - 1).getX())) {
            Points p = new Points();
            p.setX(elapsedSeconds);
            p.setY(mode);
            modeRecord.add(p);
        }
    }

    private void recordPowerPoint() {
        // In mode 5 the plotted power is the target temperature scaled by 0.1 and rounded up, so
        // 415 becomes 42; otherwise it is the energy level.
        int value;
        if (mode == 5) {
            value = (int) Math.ceil(MathUtil.multiply(targetTemperature, 0.1));
        } else {
            value = energy;
        }
        // For example, with last point (30, 5) and energy raised to 6 at second 45, this adds (45,
        // 5) and then (45, 6).
        if (powerRecord.size() < 1 || !(value == powerRecord.get(powerRecord.size() - 1).getY() && elapsedSeconds == powerRecord.get(powerRecord.size() - 1).getX())) {
            // 数值变化时先补一个旧值点，使曲线呈阶梯状
            if (powerRecord.size() >= 1 && value != powerRecord.get(powerRecord.size() - 1).getY()) {
                Points p1 = new Points();
                p1.setX(elapsedSeconds);
                p1.setY(powerRecord.get(powerRecord.size() - 1).getY());
                powerRecord.add(p1);
            }
            Points p = new Points();
            p.setX(elapsedSeconds);
            p.setY(value);
            powerRecord.add(p);
        }
    }

    private void recordTemperaturePoint() {
        // Same same-second duplicate rule as recordModePoint, applied to displayedTemperature.
        if (temperatureRecord.size() < 1 || !(displayedTemperature == temperatureRecord.get(temperatureRecord.size() - 1).getY() && elapsedSeconds == temperatureRecord.get(temperatureRecord.size() - 1).getX())) {
            Points p = new Points();
            p.setX(elapsedSeconds);
            p.setY(displayedTemperature);
            temperatureRecord.add(p);
        }
    }

    private void applyMode() {
        // Zeroes both settings and sends them. While running is false, sendEnergyLevel only
        // refreshes the display and sendTargetTemperature does nothing. Mode switches are refused
        // while running, so the send methods send nothing here except when the mode's time expires
        // mid-session.
        energy = 0;
        targetTemperature = 0;
        tempControlView.setPower(0);
        sendEnergyLevel();
        sendTargetTemperature();
        modeButton1.setTextColor(getResources().getColor(R.color.DJM_C_FF101E2E));
        modeButton2.setTextColor(getResources().getColor(R.color.DJM_C_FF101E2E));
        modeButton3.setTextColor(getResources().getColor(R.color.DJM_C_FF101E2E));
        modeButton4.setTextColor(getResources().getColor(R.color.DJM_C_FF101E2E));
        modeButton5.setTextColor(getResources().getColor(R.color.DJM_C_FF101E2E));
        // The cover is shown for every mode, and case 5 hides it again, so the temperature control
        // is open only in mode 5.
        tempControlCover.setVisibility(View.VISIBLE);
        switch (mode) {
            case 1:
                modeRemainingSeconds = mode1Duration;
                modeButton1.setTextColor(getResources().getColor(R.color.DJM_C_FFD5131D));
                break;
            case 2:
                modeRemainingSeconds = mode2Duration;
                modeButton2.setTextColor(getResources().getColor(R.color.DJM_C_FFD5131D));
                break;
            case 3:
                modeRemainingSeconds = mode3Duration;
                modeButton3.setTextColor(getResources().getColor(R.color.DJM_C_FFD5131D));
                break;
            case 4:
                modeRemainingSeconds = mode4Duration;
                modeButton4.setTextColor(getResources().getColor(R.color.DJM_C_FFD5131D));
                break;
            case 5:
                modeRemainingSeconds = mode5Duration;
                modeButton5.setTextColor(getResources().getColor(R.color.DJM_C_FFD5131D));
                tempControlCover.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void recordUsedMode() {
        // Mode 0 is never recorded, and each mode appears only once, in first-start order.
        if (mode == 0) return;
        if (!usedModes.contains(mode)) {
            usedModes.add(mode);
        }
    }

    private void sendTargetTemperature() {
        // Sends nothing unless running. The scaled value is rounded up and written as upper-case
        // hex padded to at least two digits: 415 gives 42, which is "2A". Targets above 2550 scale
        // past 255 and give three digits. CommandBuilder.build completes the frame around the
        // fixed prefix.
        if (running) {
            String data = Integer.toHexString((int) Math.ceil(MathUtil.multiply(targetTemperature, 0.1))).toUpperCase();
            if (data.length() == 1) {
                data = "0" + (data);
            }
            data = "06 00 11 31 02 05" + data;
            data = CommandBuilder.build(data);
            sendCommand(data);
            recordPowerPoint();
        }
    }

    private void sendEnergyLevel() {
        // The display and scale always follow energy; device frames are sent only while running.
        String data = String.valueOf(energy);
        energyTextView.setText(data);
        LogUtil.info("能量 ----------- " + energy);
        LogUtil.info("能量 ----------- " + data);
        energyScaleView.setEnergy(energy);
        if (running) {
            // A zero level sends a different frame from any non-zero level. That frame is always
            // sent before the two level frames.
            if (energy == 0) {
                sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
            } else {
                sendCommand("55 AA 06 00 04 31 02 22 01 9C FA");
            }
            // Two values come from energy: el = energy × 2 as two hex digits, and pl = energy × 4
            // + 16 as four hex digits. At energy 10, el is "14" and pl is 56, which gives "0038".
            // At 60, el is "78" and pl is 256, which gives "0100".
            String el = Integer.toHexString(energy * 2).toUpperCase();
            String pl = Integer.toHexString(energy * 4 + 16).toUpperCase();
            el = ((el.length() == 1) ? "0" + el : el);
            switch (pl.length()) {
                case 1:
                    pl = "000" + pl;
                    break;
                case 2:
                    pl = "00" + pl;
                    break;
                case 3:
                    pl = "0" + pl;
                    break;
                default:
                    break;
            }
            el = "06 00 04 31 02 1F" + el;
            el = CommandBuilder.build(el);
            pl = "07 00 04 31 02 25" + pl;
            pl = CommandBuilder.build(pl);
            sendCommand(el);
            sendCommand(pl);
            recordPowerPoint();
        }
    }

    private void startTimer() {
        // Fires first after one second and then every second, posting 1110 so that all counting
        // runs on the main looper.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void startTherapy() {
        // Sets running first, so the point recorders and later send calls see a live session. The
        // starting points are taken at the current elapsedSeconds.
        startButton.setImageResource(R.drawable.djm_f1_stop_icon);
        running = true;

        recordUsedMode();
        recordModePoint();
        recordPowerPoint();
        // Outside mode 5 the temperature curve is pinned at 0.
        if (mode != 5) {
            displayedTemperature = 0;
        }
        recordTemperaturePoint();

        // Only the first start after 393234 uploads a new record. Setting the flag to "true" makes
        // later starts in the same order skip this, while stopTherapy and updateCountdown update
        // the local copy.
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String djm_emp_name = PrefsHelper.getString2("djm_emp_name");
            String djm_uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            // Missing operator name or number become "0".
            if (TextUtils.isEmpty(djm_emp_name)) {
                djm_emp_name = "0";
            }
            if (TextUtils.isEmpty(djm_uniquenumber)) {
                djm_uniquenumber = "0";
            }
            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(djm_emp_name);
            operationRecord.setOpid(djm_uniquenumber);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            operationRecord.setPower(String.valueOf(energy));
            // The field names do not match their contents: temperature holds the used modes,
            // temperatureRecord holds the mode curve, powerRecord holds the power curve, and
            // record holds the temperature curve.
            operationRecord.setTemperature(new Gson().toJson(usedModes));
            operationRecord.setTemperatureRecord(new Gson().toJson(modeRecord));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
            operationRecord.setRecord(new Gson().toJson(temperatureRecord));
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), operationRecord);

            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Saves the curves and elapsed time first (once the current order's record has been created),
     * then clears running, then sends zeroed energy and temperature and the off frames. Called
     * even when not running, such as on exit or disconnect.
     */
    private void stopTherapy() {
        recordModePoint();
        recordPowerPoint();
        recordTemperaturePoint();

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setTemperature(new Gson().toJson(usedModes));
        operationRecord.setTemperatureRecord(new Gson().toJson(modeRecord));
        operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
        operationRecord.setRecord(new Gson().toJson(temperatureRecord));
        // The local copy is updated only once the flag is no longer "false", meaning after the
        // order's record was first uploaded.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        startButton.setImageResource(R.drawable.djm_f1_start_icon);
        // running is cleared before the two send calls, so they only refresh the display and send
        // no frames; the device receives only the fixed off frames below.
        running = false;
        energy = 0;
        sendEnergyLevel();
        sendTargetTemperature();
        // Mode 5 gets two off frames. Every other mode, including 0, gets three.
        if (mode == 5) {
            sendCommand("55 AA 06 00 11 31 02 05 00 6F 2D");
            sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
        } else {
            sendCommand("55 AA 06 00 04 31 02 1F 00 CC 2B");
            sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
            sendCommand("55 AA 06 00 04 31 02 02 00 9C 22");
        }
    }

    private void updateCountdown() {
        // Runs on each counted tick while running.
        LogUtil.infoDetail("TAG", "typeTime------" + typeTimeCounter);
        remainingTextView.setText(DateFormatUtils.formatDurationHms(remainingTime));

        typeTimeCounter++;
        // 每20秒保存一次本地记录
        if (typeTimeCounter % 20 == 0) {
            if (remainingTime < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setPower(String.valueOf(energy));
            operationRecord.setTemperature(new Gson().toJson(usedModes));
            operationRecord.setTemperatureRecord(new Gson().toJson(modeRecord));
            operationRecord.setPowerRecord(new Gson().toJson(powerRecord));
            operationRecord.setRecord(new Gson().toJson(temperatureRecord));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] writeBytes) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            if (bleClient != null) {
                bleClient.writeData(writeBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commands run in call order on one background thread so the 80 ms spacing in writeBytes
     * never blocks the main thread.
     */
    public void sendCommand(final String command) {
        // After onDestroy shuts the executor down, execute rejects new tasks, and this catch
        // absorbs the rejection.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String command01 = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", command01);
                    byte[] sendData = HexUtils.hexToBytes(command01);
                    writeBytes(sendData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }

}
