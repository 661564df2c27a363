/*
 * Runs one work session on a Bluetooth-connected therapy device: it connects over BLE, reassembles
 * and dispatches incoming frames, counts down the order time once a second, and sends mode,
 * temperature and power or strength commands as the user changes them. Timer ticks, BLE callbacks
 * and verification results all become message codes on uiHandler, so session state changes on the
 * main thread. That state is running, remainingTime, totalTime, the record and its point lists.
 * Outgoing commands are queued on one background thread, so they leave in call order. Views bound
 * in initData must exist before initAdapters and initListeners touch them, and record and the
 * point lists must exist before any session starts or stops.
 */
package com.dj.djmshare.ui.x11.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.HexUtils;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.DateFormatUtils;
import app.util.RenewManager;
import app.util.ToastUtils;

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

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import x11.protocol.X11Commands;
import x11.protocol.X11FrameParser;

/**
 * Implements the verification callback and the timeout dialog's reconnect callback; both lead back
 * into this fragment's verification and BLE scan.
 */
public class DjmX11PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    private TextView exitOrderText;
    private TextView bluetoothAddressText;
    private ImageView deviceImage;
    private TextView modeText;

    private TextView temperatureBgText;
    private TextView temperatureRangeText;
    private TextView temperatureRangeLabel;
    private ImageView temperatureSubButton;
    private ImageView temperatureAddButton;

    private TextView strengthBgText;
    private TextView strengthRangeText;
    private TextView strengthRangeLabel;
    private ImageView strengthSubButton;
    private ImageView strengthAddButton;

    private RelativeLayout emsCoverLayout;
    private TextView orderTimeText;
    private ImageButton workStartButton;

    String deviceCode = "";
    /**
     * Hex text, without the leading 55AA header, of a frame whose start arrived in an earlier
     * notification and whose end has not arrived yet.
     */
    String receiveBuffer = "";

    public BleClient bleClient;
    /**
     * Set in initData and cleared in onDestroy; the exit button checks it before showing the exit
     * tip.
     */
    public static DjmX11PhyFragment instance;
    public int status = 0;
    /**
     * Seconds worked in the current order, incremented only by running ticks; it is the x value of
     * every chart point and the time stored in the record.
     */
    public int elapsedTime = 0;
    public DjmOperationRecord record;
    /**
     * Each list is a step chart of (elapsedTime, value) points. They are created in initAdapters
     * and again on message 393234, and they are serialised to JSON into the record.
     */
    public ArrayList<Points> modePoints = null;
    public ArrayList<Points> temperaturePoints = null;
    public ArrayList<Points> powerPoints = null;
    /**
     * mode is the applied mode sent to the device; selectedMode only tracks the popup's radio
     * choice until Confirm copies it into mode.
     */
    private int mode = 1;
    private int selectedMode = 1;
    /**
     * Kept in 0..10 by the temperature buttons.
     */
    private int temperature = 1;
    /**
     * Used when projectFlag is false and kept in 0..50; power is used when projectFlag is true and
     * kept in 0..20.
     */
    private int strengthValue = 0;
    private int power = 1;

    private PopupWindow modePopup = null;
    /**
     * Both are in seconds. remainingTime below totalTime means part of the order has been used,
     * and the mode popup then refuses to switch.
     */
    public int totalTime = 0;
    public int remainingTime = 0;

    private ScheduledExecutorService scheduler;
    /**
     * A single thread, so queued BLE writes never overlap and keep their submission order.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counts every running tick and is never reset here; every 20th tick stores a record snapshot.
     */
    private int tickCounter = 0;
    /**
     * True selects project "1" (power, range text 0-10, EMS cover shown). False, set only when the
     * consumable handle is "12", selects project "2" (strength, range text 0-50, cover hidden).
     */
    private boolean projectFlag = true;
    /**
     * True between startSession and stopSession; it gates ticking, the power and strength
     * controls, and the start button's toggle.
     */
    private boolean running = false;

    @Override
    public void onVerified(Context context) {
        // Hands the context to checkValidation, which the base fragment provides.
        checkValidation(context);
    }

    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        // Type 0 stores a 900-second order before the reload. Other types, such as 1 from
        // onActivityResult, keep whatever remaining_time was stored before.
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "900");
        }
        // 393234 reloads the order time and resets the record on the main thread.
        uiHandler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent permissions) {
        super.onActivityResult(requestCode, resultCode, permissions);
        // Request 16 returning result 17 counts as a verification of type 1.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onConnect2() {
        // Called from the timeout dialog's reconnect action; it simply scans again.
        bleClient.startScan();
    }

    @Override
    public void onDestroy() {
        try {
            // stopSession queues its stop commands on commandExecutor before closeOn gets the same
            // executor. shutdown then lets already queued tasks finish but accepts no new ones.
            stopSession();
            // 退出的时候再上传一次
            RecordUploader.uploadTemporaryRecords(getActivity());
            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();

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
     * Runs on the main looper, so every case may touch views. The timer sends 1110, the BLE
     * disconnect sends 393232, and onVerified sends 393234; other codes are handled when any
     * holder of this public handler sends them.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (1110):
                    // 首先判断是否在工作状态
                    if (running) {
                        // 当前是剩余工作状态
                        if (remainingTime > 0) {
                            // The working sound plays when elapsedTime is a multiple of 3 before
                            // the increment, i.e. on seconds 0, 3, 6 and so on.
                            if (elapsedTime % 3 == 0) {
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Example: with remainingTime 2, one tick leaves 1 and the next leaves
                            // 0. The completion block below then runs in that same tick.
                            elapsedTime++;
                            remainingTime--;
                            onTick();
                        }

                        // stopSession sets running to false, so this completion block runs once
                        // per order. It ends the session, syncs the record, and returns to the
                        // power project with its cover hidden.
                        if (remainingTime <= 0 && running) {
                            remainingTime = 0;
                            totalTime = 0;
                            stopSession();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), record);
                            projectFlag = true;
                            emsCoverLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Starts a session and sends the strength command, then the mode command. It is
                // ignored while a session is already running.
                case (393217):
                    if (!running) {
                        startSession();
                        sendStrengthCommand();
                        sendModeCommand();
                    }
                    break;
                case (393224):
                // Both codes show the high-temperature toast and end any running session.
                case (393237):
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_w5_High_Temperature));
                    if (running) {
                        stopSession();
                    }
                    break;
                case (393238):
                    ToastUtils.showToast(getActivity(), getString(R.string.djm_w5_Please_check_if_the_handle_is_connected));
                    if (running) {
                        stopSession();
                    }
                    break;
                // Shows the stored device id once one exists; the id is written in onConnected.
                case (393225):
                    try {
                        String deviceId = PrefsHelper.getString2("device_id");
                        if (!TextUtils.isEmpty(deviceId)) {
                            bluetoothAddressText.setText(deviceId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case (393232):
                    // 设备连接断开
                    stopSession();
                    boolean projectFlagX07 = projectFlag;
                    try {
                        bluetoothAddressText.setText(R.string.djm_s520_device_not_connected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case (393234):
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // parseInt throws if "remaining_time" is empty or not a number.
                    // onVerified stores "900" for type 0 only; other types depend on a value
                    // stored earlier.
                    remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    totalTime = remainingTime;
                    orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

                    try {
                        // An empty value or any value other than "12" keeps the power project;
                        // "12" selects the strength project.
                        String consumableNumberHandle = PrefsHelper.getString2("consumable_number_handle");
                        if (TextUtils.isEmpty(consumableNumberHandle)) {
                            projectFlag = true;
                        } else if ("12".equals(consumableNumberHandle)) {
                            projectFlag = false;
                        } else {
                            projectFlag = true;
                        }
                        emsCoverLayout.setVisibility(projectFlag ? View.VISIBLE : View.GONE);
                        strengthRangeText.setText(projectFlag ? "0-10" : "0-50");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "false" makes the next startSession upload a new record. Until that happens,
                    // stopSession skips the local update.
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedTime = 0;
                    record = new DjmOperationRecord();
                    modePoints = new ArrayList<>();
                    temperaturePoints = new ArrayList<>();
                    powerPoints = new ArrayList<>();
                    break;
                case (393235):
                    onConnect2();
                    break;
                case (393250):
                    PrefsHelper.getString2("software_version");
                    break;
                // Same as 393217, but for the power project: it starts a session and sends only
                // the power command.
                case (393281):
                    if (!running) {
                        startSession();
                        sendPowerCommand();
                    }
                    break;
                // Power steps arriving as messages follow the same running guard as the on-screen
                // buttons.
                case (393329):
                    increasePower();
                    break;
                case (393330):
                    decreasePower();
                    break;
                // Ends the session without the completion toast or record sync.
                case (2457):
                    stopSession();
                    break;
            }
        }
    };

    /**
     * Each call makes a new executor. initAdapters calls this, and onDestroy shuts down only the
     * executor held last, so a second call would leave the first one ticking and make the
     * countdown twice as fast.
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
     * Builds a fresh full-screen popup on each call, after dismissing one that is still showing.
     * Radio changes only update selectedMode; Confirm applies the choice, and an outside tap
     * discards the popup but leaves selectedMode as last checked.
     */
    private void showModePopup() {

        try {
            View df = LayoutInflater.from(getActivity()).inflate(R.layout.djm_x11_operation_program_pop_selector, null);

            // A popup that is no longer showing is simply replaced when modePopup is reassigned
            // below.
            if (modePopup != null) {
                if (modePopup.isShowing()) {
                    modePopup.dismiss();
                    modePopup = null;
                }
            }

            modePopup = new PopupWindow(getActivity());
            modePopup.setContentView(df);

            // 设置背景颜色
            ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.DJM_C_00000000));
            modePopup.setBackgroundDrawable(cd);

            popupOutsideLayout = (ConstraintLayout) df.findViewById(R.id.djm_x11_operation_program_pop_outside);
            modeRadioGroup = (RadioGroup) df.findViewById(R.id.djm_x11_operation_program_pop_ns_iv_mode_select_rg);
            popupConfirmText = (TextView) df.findViewById(R.id.djm_x11_operation_program_pop_tv_confirm);

            // After initAdapters selectedMode is 0, which matches no case, so no radio button
            // starts checked.
            switch (selectedMode) {
                case (1):
                    modeRadioGroup.check(R.id.djm_x11_operation_mode_pop_rb_01);
                    break;
                case (2):
                    modeRadioGroup.check(R.id.djm_x11_operation_mode_pop_rb_02);
                    break;
                case (3):
                    modeRadioGroup.check(R.id.djm_x11_operation_mode_pop_rb_03);
                    break;
                case (4):
                    modeRadioGroup.check(R.id.djm_x11_operation_mode_pop_rb_04);
                    break;
            }

            modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    switch (checkedRadioButtonId) {
                        case R.id.djm_x11_operation_mode_pop_rb_01:
                            selectedMode = 1;
                            break;
                        case R.id.djm_x11_operation_mode_pop_rb_02:
                            selectedMode = 2;
                            break;
                        case R.id.djm_x11_operation_mode_pop_rb_03:
                            selectedMode = 3;
                            break;
                        case R.id.djm_x11_operation_mode_pop_rb_04:
                            selectedMode = 4;
                            break;
                    }
                }
            });

            popupConfirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 拿剩余的时间和最大时长比较，如果小于最大时长则说明该订单已经操作过了，就不能再切换模式
                    if (remainingTime < totalTime) {
                        ToastUtils.showToast(getActivity(), getString(R.string.Cannot_switch_modes));
                    } else {
                        // Example: with totalTime 900 and remainingTime 900 the choice applies.
                        // After one tick (899) it is refused. Choosing the current mode sends
                        // nothing.
                        if (mode != selectedMode) {
                            mode = selectedMode;
                            updateModeText();
                            sendModeCommand();
                        }
                    }
                    // The popup closes after Confirm whether or not the switch was accepted.
                    if (modePopup != null) {
                        if (modePopup.isShowing()) {
                            modePopup.dismiss();
                            modePopup = null;
                        }
                    }
                }
            });

            // Outside taps close the popup without applying. Because selectedMode keeps the
            // unconfirmed choice, reopening the popup shows that choice again.
            popupOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (modePopup != null) {
                        if (modePopup.isShowing()) {
                            modePopup.dismiss();
                            modePopup = null;
                        }
                    }
                }
            });

            // The popup fills the screen so the outside layout can catch taps anywhere beyond the
            // selector.
            modePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽度为match_parent
            modePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 设置高度为match_parent

            modePopup.showAtLocation(df, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initAdapters() {
        super.initAdapters();

        // 设置当前fragment为超时连接回调监听
        TimeoutDialog.setOnConnectListener(this);

        projectFlag = true;
        // With DeviceConfig.isFlagE the order starts with 1800 seconds. Otherwise it starts at 0,
        // so the start button goes through verification first.
        if (DeviceConfig.isFlagE) {
            remainingTime = 1800;
        } else {
            remainingTime = 0;
        }

        totalTime = remainingTime;
        orderTimeText.setText(DateFormatUtils.formatDurationHms(totalTime));

        // Mode 0 matches no case: updateModeText falls back to the mode 1 label, and
        // sendModeCommand sends nothing until a mode is confirmed.
        mode = 0;
        selectedMode = 0;
        updateModeText();
        updateTemperatureText();
        updateStrengthText();

        // projectFlag was just set to true, so the cover shows and the range reads 0-10 until a
        // consumable reload changes it.
        emsCoverLayout.setVisibility(projectFlag ? View.VISIBLE : View.GONE);
        strengthRangeText.setText(projectFlag ? "0-10" : "0-50");

        startTimer();
        elapsedTime = 0;
        record = new DjmOperationRecord();
        modePoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
        powerPoints = new ArrayList<Points>();
    }


    @Override
    public void initListeners() {
        super.initListeners();

        RenewManager.getInstance().setListener(this);

        // 退出订单按钮
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // 单击模式
        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showModePopup();
            }
        });

        // 遮罩层拦截点击
        emsCoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 单击温度增加按钮
        temperatureAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value changes and clamps even when stopped, but the text, the device command
                // and the chart point are updated only while running. Presses made while stopped
                // show up at the next running change.
                temperature++;
                if (temperature > 10) {
                    temperature = 10;
                }
                if (running) {
                    updateTemperatureText();
                    sendTemperatureCommand();
                    appendTemperaturePoint();
                }
            }
        });

        // 单击温度减少按钮
        temperatureSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the increase button, clamping at 0.
                temperature--;
                if (temperature < 0) {
                    temperature = 0;
                }
                if (running) {
                    updateTemperatureText();
                    sendTemperatureCommand();
                    appendTemperaturePoint();
                }
            }
        });

        // 单击功率增加按钮
        strengthAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increasePower();
            }
        });

        // 单击功率减少按钮
        strengthSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreasePower();
            }
        });

        // 单击开始工作按钮
        workStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When connected, the button toggles the session. With no time left it starts
                // verification instead. Otherwise it sends the project's start command, and the
                // session itself begins only when the handler receives 393217 or 393281.
                if (bleClient.isConnected()) {
                    if (running) {
                        stopSession();
                    } else if (remainingTime <= 0) {
                        // With no time left, a start goes through the verification first.
                        initLibrary(getActivity());
                    } else {
                        if (projectFlag) {
                            sendCommand(X11Commands.VERSION_ACK_02);
                        } else {
                            sendCommand(X11Commands.SET_STATE_ON_A);
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        // While a scan is in progress only a toast is shown; otherwise the timeout
                        // dialog offers a reconnect.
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

    @Override
    public void initData() {
        super.initData();
        instance = this;

        deviceCode = PrefsHelper.getString2("device_code");

        exitOrderText = getRootView().findViewById(R.id.djm_x11_operation_tv_exit_order);
        bluetoothAddressText = getRootView().findViewById(R.id.djm_x11_tv_bluetooth_address);
        deviceImage = getRootView().findViewById(R.id.djm_main_x11_iv_device_image);
        modeText = getRootView().findViewById(R.id.djm_x11_operation_tv_mode);
        temperatureBgText = getRootView().findViewById(R.id.djm_x11_operation_tv_tem_bg);
        temperatureRangeText = getRootView().findViewById(R.id.djm_x11_operation_tv_tem_range);
        temperatureRangeLabel = getRootView().findViewById(R.id.djm_x11_operation_tv_tem_range_text);
        temperatureSubButton = getRootView().findViewById(R.id.djm_x11_operation_iv_tem_sub);
        temperatureAddButton = getRootView().findViewById(R.id.djm_x11_operation_iv_tem_add);
        strengthBgText = getRootView().findViewById(R.id.djm_x11_operation_tv_strength_bg);
        strengthRangeText = getRootView().findViewById(R.id.djm_x11_operation_tv_strength_range);
        strengthRangeLabel = getRootView().findViewById(R.id.djm_x11_operation_tv_strength_range_text);
        strengthSubButton = getRootView().findViewById(R.id.djm_x11_operation_iv_strength_sub);
        strengthAddButton = getRootView().findViewById(R.id.djm_x11_operation_iv_strength_add);
        emsCoverLayout = getRootView().findViewById(R.id.djm_x11_operation_rl_ems_cover);
        orderTimeText = getRootView().findViewById(R.id.djm_main_x11_orderTime_tv);
        workStartButton = getRootView().findViewById(R.id.djm_main_x11_work_start_ib);
    }


    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmK9PhyFragment  ");
        bleClient = new BleClient();
        // 初始化ble
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.initUUID();

        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // The device address is stored with colons removed and letters uppercased; message
                // 393225 later displays it.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The four follow-up actions are staggered at 500, 800, 1000 and 1500 ms. Each
                // command then waits a further 80 ms in writeBle, on the single command thread.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand(X11Commands.QUERY_07);
                    }
                }, 500);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendModeCommand();
                    }
                }, 800);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendTemperatureCommand();
                    }
                }, 1000);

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
                // Clears the device flag and the stored device identity and versions, so screens
                // that read them show the disconnected state.
                DeviceConfig.deviceFlagReceived = false;
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }

                LogUtil.infoDetail("TAG", "---已断开");
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("software_version_x07_03", "");
                PrefsHelper.putString("software_version_x07_k9", "");
                PrefsHelper.putString("device_shop_name", "");

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                // Sends the disconnect to uiHandler, which stops the session on the main thread
                // rather than on the BLE callback thread.
                uiHandler.sendEmptyMessage(393232);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] value) {
                LogUtil.infoDetail("test", HexUtils.bytesToHex(value) + "----onrespone");
                // The firmware update helper sees every raw notification before frame parsing.
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(value);
                String hexText = HexUtils.bytesToHex(value).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexText);

                String hex = hexText.replace(" ", "");
                // The marker is searched in the whole notification, even across frame boundaries.
                if (hex.contains("55504752")) {
                    DeviceConfig.deviceFlagReceived = true;
                }

                try {
                    // 如果包含55AA
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);
                        // 头部数据
                        if (strs.length > 0) {
                            // Text before the first header is treated as the tail of the frame
                            // held in receiveBuffer. Joined with the header and that buffer, it
                            // should make one or two complete frames.
                            String head = strs[0];
                            if (!TextUtils.isEmpty(head)) {
                                String joined = "55AA" + receiveBuffer + head;
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + joined);
                                String[] compositeData = PacketUtil.splitOnHeader(joined);
                                // Two parts mean the joined text held one frame, and three mean it
                                // held two; any other count is dropped, and the buffer was already
                                // cleared.
                                if (compositeData.length == 2) {
                                    X11FrameParser.handleFrame("55AA" + compositeData[1]);
                                } else if (compositeData.length == 3) {
                                    // 处理第一条
                                    X11FrameParser.handleFrame("55AA" + compositeData[1]);
                                    X11FrameParser.handleFrame("55AA" + compositeData[2]);
                                }
                            }

                            // Each piece after the first gets its header restored and is handled
                            // as its own frame.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                X11FrameParser.handleFrame("55AA" + strs[i]);
                            }

                            // A last piece that is not a valid packet, in a notification not
                            // ending in the header, is kept so the next notification can complete
                            // it.
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                receiveBuffer = strs[strs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }


                        }
                    } else {
                        // 接收缓存
                        receiveBuffer = receiveBuffer + hex;
                        // 判断是否是有效数据包
                        String packet = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(packet)) {
                            X11FrameParser.handleFrame(packet);
                            receiveBuffer = "";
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
     * Commands run one at a time on a single background thread, with an 80 ms pause in writeBle
     * before each, so they go out in the order they were called.
     */
    public void sendCommand(final String hexCommand) {
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are stripped so commands can be written with spaced byte pairs before
                    // the hex-to-bytes conversion.
                    String hex = hexCommand.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hex);
                    byte[] bytes = HexUtils.hexToBytes(hex);
                    writeBle(bytes);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    synchronized private void writeBle(byte[] data) {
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
     * Refreshes the countdown text each second. On every 20th tick it stores a snapshot of the
     * record locally, except when fewer than 20 seconds remain.
     */
    private void onTick() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCounter);

        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        tickCounter++;

        if (tickCounter % 20 == 0) {
            // 当剩余时间小于20s的时候不再上传
            if (remainingTime < 20) {
                return;
            }

            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setProject(projectFlag ? "1" : "2");
            record.setMode("" + mode);
            record.setTemperature("" + temperature);
            record.setPower("" + power);
            record.setRecord(new Gson().toJson(modePoints));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));

            RecordUploader.updateLocalRecord(getContext(), record);
        }

    }

    private void updateTemperatureText() {
        try {
            temperatureBgText.setText(String.valueOf(temperature));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows power in the power project and strengthValue in the strength project; an exception is
     * only logged.
     */
    private void updateStrengthText() {
        try {
            int num = projectFlag ? power : strengthValue;
            strengthBgText.setText(String.valueOf(num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless running. Example: in the power project, power 20 stays 20 but the power
     * command is still sent again.
     */
    private void increasePower() {
        if (running) {
            if (projectFlag) {
                power++;
                if (power > 20) {
                    power = 20;
                }
                sendPowerCommand();
            } else {
                strengthValue++;
                if (strengthValue > 50) {
                    strengthValue = 50;
                }
                sendStrengthCommand();
            }
            updateStrengthText();

        }
    }

    /**
     * Mirrors increasePower, clamping at 0 and still resending the command at the limit.
     */
    private void decreasePower() {
        if (running) {
            if (projectFlag) {
                power--;
                if (power < 0) {
                    power = 0;
                }
                sendPowerCommand();
            } else {
                strengthValue--;
                if (strengthValue < 0) {
                    strengthValue = 0;
                }
                sendStrengthCommand();
            }
            updateStrengthText();

        }
    }

    /**
     * The label falls back to mode 1's text for any mode outside 1..4, including 0.
     */
    private void updateModeText() {
        try {
            String modeStr = getString(R.string.djm_k201_mode_01);
            switch (mode) {
                case (1):
                    modeStr = getString(R.string.djm_k201_mode_01);
                    break;
                case (2):
                    modeStr = getString(R.string.djm_k201_mode_02);
                    break;
                case (3):
                    modeStr = getString(R.string.djm_k201_mode_03);
                    break;
                case (4):
                    modeStr = getString(R.string.djm_k201_mode_04);
                    break;
            }
            modeText.setText(modeStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the session running, switches the button to its stop look, and adds opening chart
     * points at the current elapsedTime.
     */
    private void startSession() {
        // 开始工作
        running = true;
        workStartButton.setImageResource(R.drawable.djm_main_cww_stop);
        workStartButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);

        appendModePoint();
        appendTemperaturePoint();
        appendPowerPoint();

        String isUpload = PrefsHelper.getString2("record_isupload");
        // Only the first start after an order reload (flag "false") uploads a new record. The flag
        // then becomes "true", so later starts and stops update the local copy instead.
        if ("false".equalsIgnoreCase(isUpload)) {

            String djm_name = PrefsHelper.getString2("djm_emp_name");
            String djm_number = PrefsHelper.getString2("djm_uniquenumber");
            // Missing operator name or number are stored as "0".
            if (TextUtils.isEmpty(djm_name)) {
                djm_name = "0";
            }
            if (TextUtils.isEmpty(djm_number)) {
                djm_number = "0";
            }

            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(djm_name);
            record.setOpid(djm_number);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setProject(projectFlag ? "1" : "2");
            record.setMode("" + mode);
            record.setTemperature("" + temperature);
            record.setPower("" + power);
            record.setRecord(new Gson().toJson(modePoints));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));

            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            //新增订单上传
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Closing points are added so the charts end at the stop time, then the local record is
     * updated once the current order's record has been created, and the device is told to stop. record and the point lists must already exist; they
     * are first set in initAdapters.
     */
    private void stopSession() {

        appendPowerPoint();
        appendModePoint();
        appendTemperaturePoint();
        appendPowerPoint();

        // The snapshot refreshes time and the three series; project, mode, temperature and power
        // are not rewritten here.
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setRecord(new Gson().toJson(modePoints));
        record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        record.setPowerRecord(new Gson().toJson(powerPoints));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }

        running = false;
        workStartButton.setImageResource(R.drawable.djm_main_cww_start);
        workStartButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);

        // Both stop commands are queued in this order behind any commands already waiting.
        sendCommand(X11Commands.STATE_REPORT_2);
        sendCommand(X11Commands.REPORT_06);
    }


    // 每次模式变化时调用
    private void appendModePoint() {
        if (!modePoints.isEmpty()) {
            if (mode == modePoints.get(modePoints.size() - 1).getY()) {
                if (elapsedTime == modePoints.get(modePoints.size() - 1).getX()) {
                    return;
                }
            } else {
                Points onePoint = new Points();
                onePoint.setX(elapsedTime);
                onePoint.setY(modePoints.get(modePoints.size() - 1).getY());
                modePoints.add(onePoint);
            }
        }
        Points tempPoint = new Points();
        tempPoint.setX(elapsedTime);
        tempPoint.setY(mode);
        modePoints.add(tempPoint);
    }


    // 每次温度变化时
    private void appendTemperaturePoint() {
        if (!temperaturePoints.isEmpty()) {
            if (temperature == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                if (elapsedTime == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                    return;
                }
            } else {
                Points onePoint = new Points();
                onePoint.setX(elapsedTime);
                onePoint.setY(temperaturePoints.get(temperaturePoints.size() - 1).getY());
                temperaturePoints.add(onePoint);
            }
        }
        Points tempPoint = new Points();
        tempPoint.setX(elapsedTime);
        tempPoint.setY(temperature);
        temperaturePoints.add(tempPoint);
    }

    /**
     * Modes 1..4 each map to their own configuration command. Any other value, such as the 0 set
     * in initAdapters, sends nothing.
     */
    private void sendModeCommand() {
        switch (mode) {
            case (1):
                sendCommand(X11Commands.CFG_04_01);
                break;
            case (2):
                sendCommand(X11Commands.CFG_04_05);
                break;
            case (3):
                sendCommand(X11Commands.CFG_04_03);
                break;
            case (4):
                sendCommand(X11Commands.CFG_04_07);
                break;
        }
    }


    // 每次功率变化时
    private void appendPowerPoint() {
        if (!powerPoints.isEmpty()) {
            if (power == powerPoints.get(powerPoints.size() - 1).getY()) {
                if (elapsedTime == powerPoints.get(powerPoints.size() - 1).getX()) {
                    return;
                }
            } else {
                Points onePoint = new Points();
                onePoint.setX(elapsedTime);
                onePoint.setY(powerPoints.get(powerPoints.size() - 1).getY());
                powerPoints.add(onePoint);
            }
        }
        Points powerPoint = new Points();
        powerPoint.setX(elapsedTime);
        powerPoint.setY(power);
        powerPoints.add(powerPoint);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.infoDetail("TAG", "   -----------  onResume()");

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.infoDetail("TAG", "   -----------  onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.infoDetail("TAG", "   -----------  onStop()");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_x11_work;
    }

    /**
     * Reassigned from the new popup layout each time showModePopup runs.
     */
    public RadioGroup modeRadioGroup;
    public ConstraintLayout popupOutsideLayout;
    public TextView popupConfirmText;

    /**
     * The power is written as two uppercase hex digits. Example: power 12 becomes "C", then "0C",
     * appended to the fixed prefix and framed by PacketUtil.buildPacket. A negative value would
     * keep "00".
     */
    private void sendPowerCommand() {
        String powerHex = "00";
        if (power >= 0) {
            try {
                powerHex = Integer.toHexString(power).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 当长度为1的时候，补0
            if (powerHex.length() == 1) {
                powerHex = "0" + powerHex;
            }
        }

        sendCommand(PacketUtil.buildPacket("06 00 11 31 02 05" + powerHex));
    }

    /**
     * Zero sends "00". Any other value is offset by 4 before hex encoding, and the byte is
     * repeated three times. Example: strength 7 gives 11, "B", "0B", and the payload ends
     * "0B0B0B"; strength 50 gives "36".
     */
    private void sendStrengthCommand() {
        String temp = "00";
        if (strengthValue > 0) {
            int value = strengthValue + 4;
            try {
                temp = Integer.toHexString(value).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 当长度为1的时候，补0
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
        }

        sendCommand(PacketUtil.buildPacket("08 00 61 32 02 02" + temp + temp + temp));
    }

    /**
     * Encoded like power. Example: temperature 10 becomes "0A", appended to its own fixed prefix.
     */
    private void sendTemperatureCommand() {
        String powerHex = "00";
        if (temperature >= 0) {
            try {
                powerHex = Integer.toHexString(temperature).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 当长度为1的时候，补0
            if (powerHex.length() == 1) {
                powerHex = "0" + powerHex;
            }
        }
        sendCommand(PacketUtil.buildPacket("06 00 61 32 02 05" + powerHex));
    }


}
