/*
 * Runs one treatment session screen for a Bluetooth device that comes in two generations. It
 * connects through BleClient, reassembles notification chunks into frames for FrameParser, and
 * reacts to device state delivered as messages to uiHandler. Taps and the settings popup turn
 * setting values into hex command strings, which sendCommand queues on one background thread with
 * an 80 ms pause before each write. A one-second timer posts to uiHandler; while running is true
 * it counts remainingSeconds down and elapsedTicks up, and it stops the session at zero.
 * startSession, stopSession and saveProgress keep a DjmOperationRecord and two step-shaped point
 * lists in sync, and isModelTwo, set from the connected device name, decides which controls are
 * shown and which command set is sent.
 */
package com.dj.djmshare.ui.dhg03_1.fragment;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.dhg03_1.activity.DjmDhg031MainActivity;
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
import app.frame.CommandFrames;
import app.frame.FrameParser;
import app.frame.LegacyCommandFrames;
import app.upload.RecordUploader;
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

/**
 * Acts as a RenewManager listener and registers itself with TimeoutDialog in initListeners. The
 * static instance field lets code outside this object tell whether the fragment is alive, and the
 * exit button checks it before offering the exit tip.
 */
public class DjmDhg031PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /** 返回按钮 */
    private TextView exitTv;
    /** 设置按钮 */
    private TextView setTv;
    /** 旋转按钮 */
    private TextView rotateTv;
    /** 摇摆按钮 */
    private TextView swingTv;
    /** 显示时间 */
    private TextView timeTv;
    /** 内力按钮 */
    private TextView highTv;
    /** 00:00 */
    private TextView highText1Tv;
    /** 外力 */
    private TextView highText2Tv;
    /** 内力 - 外力减1 */
    private ImageButton highSubBtn;
    /** 内力 - 外力加1 */
    private ImageButton highAddBtn;
    /** 启动按钮 */
    private ImageButton startBtn;
    /** 显示火力强度 */
    private TextView fireTimeTv;
    /** 显示仓温 */
    private TextView cabinTempTv;
    /** 显示三元温度 */
    private TextView sanYuanTempTv;
    /** 火力强度 - 减1 */
    private ImageButton fireSubBtn;
    /** 火力强度 - 加1 */
    private ImageButton fireAddBtn;
    /** 仓温 - 减 */
    private ImageButton cabinSubBtn;
    /** 仓温 - 加 */
    private ImageButton cabinAddBtn;
    /** 三元温度 - 减1 */
    private ImageButton sanYuanSubBtn;
    /** 三元温度 - 加1 */
    private ImageButton sanYuanAddBtn;
    /** 火力强度 - 档 */
    private TextView fireText1Tv;
    /** 火力强度 - S */
    private TextView fireText2Tv;
    /** 火力强度 - 单位-S */
    private TextView fireText3Tv;
    /** 仓温 - 度 */
    private TextView cabinText1Tv;
    /** 仓温 - S */
    private TextView cabinText2Tv;
    /** 仓温 - 度 */
    private TextView cabinText3Tv;
    /** 三元温度 - 度 */
    private TextView sanYuanText1Tv;
    /** 三元温度 - S */
    private TextView sanYuanText2Tv;
    /** 三元温度 - 度 */
    private TextView sanYuanText3Tv;

    /** 更多设置弹窗 - 外层布局 */
    private ConstraintLayout popupOutsideLayout;
    /** 火力时常 - 弹窗 */
    private TextView popupFireTv;
    /** 仓温 - 弹窗 */
    private TextView popupCabinTv;
    /** 三元 - 弹窗 */
    private TextView popupSanYuanTv;
    /** 火力强度 - 减1 */
    private ImageButton popupFireSubBtn;
    /** 火力强度 - 加1 */
    private ImageButton popupFireAddBtn;
    /** 仓温 - 减1 */
    private ImageButton popupCabinSubBtn;
    /** 仓温 - 加1 */
    private ImageButton popupCabinAddBtn;
    /** 三元 - 减1 */
    private ImageButton popupSanYuanSubBtn;
    /** 三元 - 加1*/
    private ImageButton popupSanYuanAddBtn;
    /** 取消 */
    private TextView popupCancelTv;
    /** 确定 */
    private TextView popupConfirmTv;
    /** 弹窗中待确认的火力时常 */
    private int popupFireLevel;
    /** 弹窗中待确认的仓温 */
    private int popupCabinTemp;
    /** 弹窗中待确认的三元温度 */
    private int popupSanYuanTemp;

    /**
     * Start-up values are read only when uiHandler handles message 393318. That handler first
     * clamps them into the ranges the controls use (fire 3 to 10, cabin 38 to 57, sanYuan time 400
     * to 600, sanYuan temperature 38 to 43) and then copies them into the instance fields.
     */
    public static int defaultFireLevel;   // 临时存储火力时常
    public static int defaultCabinTemp;   // 临时存储仓温
    public static int defaultSanYuanTime; // 临时存储三元时间
    public static int defaultSanYuanTemp; // 临时存储三元温度

    /** 过滤的设备ID */
    String filterDeviceId;
    /** 未拼接完整的蓝牙数据 */
    String recvBuffer = "";
    /**
     * Null until lazyLoad creates it, and replaced by a new client on every lazyLoad; sendBytes
     * and onDestroy test for null before using it.
     */
    public BleClient bleClient;

    /**
     * Set to this in initData and cleared in onDestroy; while it is null the exit button finishes
     * the activity without the exit tip.
     */
    public static DjmDhg031PhyFragment instance;
    /** 是否正在运行 */
    private boolean running;
    /** 剩余的运行时（秒） */
    public int remainingSeconds;
    /** 定时器 */
    private ScheduledExecutorService timerExecutor;
    /**
     * A single worker thread, so commands reach the device in the order sendCommand was called.
     * onDestroy shuts it down after handing it to BleClient.closeOn.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /** 待设置的剩余时间 */
    public static int pendingSeconds;
    public String pendingText = null;
    /** 已运行的时间（秒） */
    public int elapsedTicks = 0;
    /** 操作记录 - 旋转记录 */
    public ArrayList<Points> powerPoints = null;
    /** 操作记录 - 摇摆记录 */
    public ArrayList<Points> temperaturePoints = null;
    /** 操作记录 - 对象 */
    public DjmOperationRecord record;
    /** 更多设置界面 */
    private PopupWindow settingsPopup = null;
    /** 保存进度计数器 */
    private int logCounter = 0;
    /** 是否开启旋转 */
    private boolean powerOn = false;
    /** 火力时常   */
    private int fireLevel = 5;
    /** 仓温   */
    private int cabinTemp = 38;
    /** 三元时间   */
    private int sanYuanTime = 500;
    /** 三元温度 */
    private int sanYuanTemp = 38;
    /** 是否开启摆动 */
    private boolean swingOn = false;
    /** 是否是第二代机器 */
    private boolean isModelTwo = true;

    /**
     * Sets the starting balance, shows it, arranges the controls for the current generation and
     * starts the once-a-second timer, then gives the session a fresh record and empty point lists.
     * The view fields are assigned only in initData, so initData must have run first or the
     * visibility and text calls here would hit null views.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(this);

        // A passed verification starts with 1800 seconds (30 minutes). Otherwise the balance is 0,
        // and a start tap then opens code entry instead of sending a time.
        if(DeviceConfig.verificationPassed){
            remainingSeconds =1800;
        }else{
            remainingSeconds=0;
        }
        showRemainingTime();

        updateControlsVisibility();
        // isModelTwo starts out true, so before any connection the second-generation defaults are
        // shown: fire 5, sanYuanTime 500 and sanYuanTemp 38.
        if(isModelTwo){
            showFireLevel();
            showCabinTemp();
            showSanYuanTemp();
        }
        startTimer();

        elapsedTicks=0;

        // These three objects are replaced again whenever message 393234 reports a new balance, so
        // a record covers the time since this call or since the last balance change.
        record = new DjmOperationRecord();
        powerPoints=new ArrayList<Points>();
        temperaturePoints=new ArrayList<Points>();
    }

    /**
     * Wires every button of the main layout. The rotate, swing and force buttons only send a
     * command; the local flags change only when uiHandler later handles the matching message.
     */
    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);

        // 返回按钮
        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While time is left on the balance, leaving goes through the exit tip dialog
                // instead of finishing at once. At zero, or after onDestroy has cleared instance,
                // the activity finishes directly.
                if (instance != null && remainingSeconds > 0){
                    ExitTipDialog.showExitTip(getActivity());
                }else {
                    getActivity().finish();
                }
            }
        });

        // 设置按钮
        setTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsPopup();
            }
        });

        // 旋转按钮
        rotateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command is chosen from the current powerOn. powerOn itself flips only when
                // uiHandler handles 393222 or 393223, so repeated taps before that message all
                // send the same command.
                if (powerOn) {
                    // 关
                    sendCommand(CommandFrames.ROTATE_OFF);
                } else {
                    // 开
                    sendCommand(CommandFrames.ROTATE_ON);
                }
            }
        });

        // 摇摆按钮
        swingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as rotation: swingOn changes only when uiHandler handles 393224 or
                // 393225.
                if (swingOn) {
                    // 摇摆 - 关
                    sendCommand(CommandFrames.SWING_OFF);
                } else {
                    // 摇摆  - 开
                    sendCommand(CommandFrames.SWING_ON);
                }
            }
        });

        // 内力 - 外力减1
        highSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommand(CommandFrames.FORCE_DOWN);
            }
        });

        // 内力 - 外力加1
        highAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommand(CommandFrames.FORCE_UP);
            }
        });

        // 火力强度 - 减1
        fireSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fire level steps by one within 3 to 10. The new value is shown and then sent at
                // once, together with sanYuanTime and sanYuanTemp, by sendFireCabinCommand.
                // Example: at 3 a further minus tap keeps 3 but still sends the frame.
                fireLevel--;
                if (fireLevel < 3) {  // 限制范围
                    fireLevel = 3;
                }
                showFireLevel();
                sendFireCabinCommand();
            }
        });

        // 火力强度 - 加1
        fireAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireLevel++;
                if (fireLevel > 10) { // 限制范围
                    fireLevel = 10;
                }
                showFireLevel();
                sendFireCabinCommand();
            }
        });

        // 仓温 - 减5
        cabinSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These cabin buttons step sanYuanTime by 5 within 400 to 600. showCabinTemp
                // displays that field, and sendFireCabinCommand sends it split into tens and
                // units. Example: 500 minus 5 is 495, which is sent as tens 49 and units 5.
                sanYuanTime -= 5;
                if (sanYuanTime < 400) {  // 限制范围
                    sanYuanTime = 400;
                }
                showCabinTemp();
                sendFireCabinCommand();
            }
        });

        // 仓温 - 加5
        cabinAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanYuanTime += 5;
                if (sanYuanTime > 600) { // 限制范围
                    sanYuanTime = 600;
                }
                showCabinTemp();
                sendFireCabinCommand();
            }
        });

        // 三元温度 - 减1
        sanYuanSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps sanYuanTemp by one within 38 to 43. The display shows ten times the value,
                // so 39 appears as 390.
                sanYuanTemp--;
                if (sanYuanTemp < 38) { // 限制范围
                    sanYuanTemp = 38;
                }
                showSanYuanTemp();
                sendFireCabinCommand();
            }
        });

        // 三元温度 - 加1
        sanYuanAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanYuanTemp++;
                if (sanYuanTemp > 43) { // 限制范围
                    sanYuanTemp = 43;
                }
                showSanYuanTemp();
                sendFireCabinCommand();
            }
        });

        // 启动按钮
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start button never starts a session itself. It only sends the remaining
                // balance to the device, and running becomes true when uiHandler handles 393217 or
                // 393317. Once a session is running, taps just show a toast, because a started
                // session cannot be paused from here.
                if (bleClient.isConnected()) {
                    if (running){
                        ToastUtils.showToast(getActivity(),getString(R.string.djm_dhg031_pop_text_Cannot_pause_after_starting));
                        return;
                    }
                    // With no balance, rapid repeat taps are dropped before initLibrary opens code
                    // entry. The balance is reloaded into the screen when message 393234 is
                    // handled.
                    if (remainingSeconds <= 0) {
                        if (ClickDebounce.isFastClick()) {
                            return;
                        }
                        // 没有余额，输入验证码
                        initLibrary( getActivity());
                        return;
                    }
                    // A positive pendingSeconds means a start is already waiting for message
                    // 393317, so further taps return early. Within this class only onDisconnect
                    // sets it back to 0.
                    if (pendingSeconds > 0){  return;  }
                    // Second-generation devices get minutes and seconds, first-generation devices
                    // only whole minutes. For 1800 seconds that is 30 and 0 versus 30.
                    if (isModelTwo) {
                        sendRemainingTime(); // 第二代设置剩余时间  MM:SS
                    } else {
                        sendRemainingMinutes(); // 第一代设置剩余时间（分钟）
                    }
                } else {
                    // When not connected, a scan already in progress only earns a toast; otherwise
                    // the timeout dialog is shown.
                    if (getActivity() != null) {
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
     * Reads the device id filter from the hosting activity, publishes instance and binds every
     * view of the main layout. If the host is not DjmDhg031MainActivity the cast fails inside the
     * try, filterDeviceId stays null, and lazyLoad then sets no filter.
     */
    @Override
    public void initData() {
        super.initData();
        try {
            filterDeviceId = ((DjmDhg031MainActivity)getActivity()).getIntentDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = this;

        exitTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_exit_order); // 返回
        setTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_set); // 设置
        rotateTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_rotate); // 旋转
        swingTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_swing); // 摇摆
        timeTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_time); // 剩余时间
        highTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_high); // 内力
        highText1Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_high_text01); // 00:00
        highText2Tv  = getRootView().findViewById(R.id.djm_dhg031_operation_tv_high_text02); // 外力

        highSubBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_high_sub); // 内力 - 外力减1
        highAddBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_high_add); // 内力 - 外力加1
        startBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_start); // 启动按钮

        fireTimeTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_fire_time02); // 火力强度
        cabinTempTv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_cabin_tem02); // 仓温
        sanYuanTempTv= getRootView().findViewById(R.id.djm_dhg031_operation_tv_san_yuan_tem02); // 三元温度

        fireSubBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_fire_sub02); // 火力强度 - 减1
        fireAddBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_fire_add02); // 火力强度 - 加1
        cabinSubBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_cabin_tem_sub02); // 仓温 - 减
        cabinAddBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_cabin_tem_add02); // 仓温 - 加
        sanYuanSubBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_san_yuan_tem_sub02); // 三元温度 - 减1
        sanYuanAddBtn = getRootView().findViewById(R.id.djm_dhg031_operation_ib_san_yuan_tem_add02); // 三元温度 - 加1

        fireText1Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_fire_text01); // 火力强度 - 档
        fireText2Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_fire_text02); // 火力强度 - S
        fireText3Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_fire_text03); // 火力强度 - 单位-S
        cabinText1Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_cabin_text01); // 仓温 - ℃
        cabinText2Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_cabin_text02); // 仓温 - S
        cabinText3Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_cabin_text03); // 仓温 - ℃
        sanYuanText1Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_san_yuan_text01); // 三元 - ℃
        sanYuanText2Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_san_yuan_text02); // 三元 - S
        sanYuanText3Tv = getRootView().findViewById(R.id.djm_dhg031_operation_tv_san_yuan_text03); // 三元 - ℃
    }

    /**
     * Builds a new BleClient each time it runs and starts scanning. All connection, disconnection
     * and incoming-data handling is set up here, and until this has run sendBytes skips every
     * write because bleClient is null.
     */
    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG"," Fragment懒加载 ----- DjmDhg031PhyFragment  ");
        startBtn.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        running = false;

        // 初始化蓝牙连接
        bleClient = new BleClient();
        bleClient.init(getActivity());
        // The client is given two names: the stored device_code and the fixed DHG03-2. onConnected
        // uses the same DHG03-2 name to recognise a second-generation device.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("DHG03-2");
        bleClient.initUUID();
        // An empty or missing filter id leaves the client without a device id filter set from
        // here.
        if (!TextUtils.isEmpty(filterDeviceId)) {
            bleClient.setFilterDeviceId(filterDeviceId);
        }

        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();

                LogUtil.infoDetail("TAG", "---连接成功");
                // The address is stored in upper case without colons, so aa:bb:01 becomes AABB01.
                // onDisconnect clears it again.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":","").toUpperCase());
                // The generation is decided by name alone, ignoring case; any other name,
                // including the device_code one, counts as first generation. It must be set before
                // the delayed queries below, because they pick their command set from it.
                if ("DHG03-2".equalsIgnoreCase(bleClient.getDeviceName())) {
                    isModelTwo = true; // 第二代
                } else {
                    isModelTwo = false; // 第一代
                }
                // 底下按钮显示,分第二代和第一代
                updateControlsVisibility();

                // 通知关于页面
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                // 通知设置页面
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                // The three queries are staggered at 500, 800 and 1100 ms and location reporting
                // starts at 1500 ms, so each frame is queued separately after the connection
                // settles. sendBytes adds a further 80 ms before each write. Second generation
                // uses LegacyCommandFrames; first generation uses CommandFrames.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isModelTwo){
                            sendCommand(LegacyCommandFrames.VERSION_QUERY);
                        }else {
                            sendCommand(CommandFrames.VERSION_QUERY);
                        }

                    }
                }, 500);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isModelTwo){
                            sendCommand(LegacyCommandFrames.TEMPERATURES_QUERY);
                        } else {
                            sendCommand(CommandFrames.TEMPERATURES_QUERY);
                        }

                    }
                }, 800);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isModelTwo){
                            sendCommand(LegacyCommandFrames.WORK_TIME_QUERY);
                        } else {
                            sendCommand(CommandFrames.WORK_TIME_QUERY);
                        }

                    }
                }, 1100);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);

                // 通知连接页面
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                // Runs last and inside its own try, so a failure here is only printed and leaves
                // the connection handling above in place.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDisconnect() {
                // A disconnect shows the timeout dialog, falls back to the second-generation
                // controls, drops any waiting start and clears the stored device id, software
                // version and shop name.
                if (getActivity() != null){
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }
                LogUtil.infoDetail("TAG", "---已断开");
                isModelTwo = true; // 默认二代
                updateControlsVisibility();

                pendingSeconds = 0;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                // 通知关于页面
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }

                // 通知设置页面
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                // Handling 393232 stops a running session and zeros the balance. If no session is
                // running, the balance is kept.
                uiHandler.sendEmptyMessage(393232);   // 蓝牙断开时停止工作

                // 通知连接页面
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }

            }
            @Override
            public void onResponse(byte[] message) {
                // Incoming bytes become one hex string with its spaces removed. Frames start with
                // the marker 55AA; recvBuffer holds an unfinished tail without its marker until
                // later chunks complete it.
                String str = HexUtils.bytesToHex(message).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + str);

                //区分两种情况，1、拼包，一条数据分多次收到，2、一次收到多条数据
                str = str.replace(" ", "");
                try {
                    if (PacketUtil.hasHeader(str)) {
                        // A marker at the very start of a chunk makes strs[0] empty, so the
                        // rebuild step is skipped and a partial frame still buffered is dropped.
                        String[] strs = PacketUtil.splitOnHeader(str);
                        if (strs.length > 0) { // 第一种情况
                            // Text before the first marker is the rest of a frame begun in an
                            // earlier chunk. The marker is put back in front of recvBuffer plus
                            // this piece, and the joined string is split again: two pieces mean
                            // one frame, three mean two, and any other count is not parsed.
                            // Example: buffer 0102 and piece 03 give 55AA010203.
                            if (!TextUtils.isEmpty(strs[0])) {
                                String results = "55AA" + recvBuffer + strs[0];
                                recvBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + results);
                                //判断拼接起来的有几条数据
                                String[] strings = PacketUtil.splitOnHeader(results);
                                if (strings.length == 2) {
                                    FrameParser.parseFrame("55AA" + strings[1], isModelTwo);
                                } else if (strings.length == 3) {
                                    FrameParser.parseFrame("55AA" + strings[1], isModelTwo);
                                    FrameParser.parseFrame("55AA" + strings[2], isModelTwo);
                                }
                            } else {
                                // There is no leftover text before the marker, so any buffered
                                // partial frame is discarded.
                                recvBuffer = "";
                            }
                            // Each piece after the first is a frame of its own; the marker removed
                            // by splitting is restored before parsing.
                            for (int i = 1; i < strs.length; i++) { // 第二种情况
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameParser.parseFrame("55AA" + strs[i], isModelTwo);
                            }
                            // The last piece is parsed even when it is incomplete; it is also kept
                            // in recvBuffer so the next notification can finish it, unless a
                            // marker ends the chunk after it.
                            if (!str.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) { // 判断最后一条是否是完整的
                                recvBuffer = strs[strs.length - 1];
                            }
                        }
                    } else {
                        // A chunk without a marker continues the buffered frame. It is parsed, and
                        // the buffer cleared, as soon as the marker plus the buffer form a valid
                        // packet; otherwise the buffer keeps growing.
                        recvBuffer = recvBuffer + str;
                        String s = "55AA" + recvBuffer;
                        if (PacketUtil.isValidPacket(s)) {
                            FrameParser.parseFrame(s, isModelTwo);
                            recvBuffer = "";
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed, and recvBuffer keeps whatever it held at
                    // that point.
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
        return R.layout.djm_dhg031_fragment_operation;
    }

    /**
     * A remain of 0 resets the stored balance to 1800 seconds before the reload; any other value
     * keeps whatever remaining_time already holds. Either way, message 393234 then rereads the
     * balance, resets the elapsed time and replaces the record.
     */
    @Override
    protected void onVerified(int remain) {
        super.onVerified(remain);

        if (remain==0){
            PrefsHelper.putString("remaining_time", "1800");
        }
        uiHandler.sendEmptyMessage(393234);
    }

    // 发送数据
    public void sendCommand(final String command) {
        // Accepts hex with or without spaces: 55 AA 01 and 55AA01 send the same bytes, because
        // spaces are removed first. After onDestroy has shut the executor down, execute throws
        // RejectedExecutionException, and the catch only prints it.
        try {
            // Commands run in order on one background thread so the sleep in sendBytes never
            // blocks the main thread.
            sendExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    if (command.indexOf(" ") >= 0) {
                        String data = command.replace(" ", "");
                        LogUtil.infoDetail("写入串口数据", data);
                        byte[] noKnockData= HexUtils.hexToBytes(data);
                        sendBytes(noKnockData);
                    } else {
                        LogUtil.infoDetail("写入串口数据", command);
                        byte[] noKnockData= HexUtils.hexToBytes(command);
                        sendBytes(noKnockData);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 80 ms before every write, and is synchronized on the fragment, so consecutive frames
     * are at least 80 ms apart. An interrupted sleep is printed and the write still happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(byte[] noKnockData) {
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Writes are skipped while the client is null, and write errors are printed and
            // dropped.
            if(bleClient!=null){
                bleClient.writeData(noKnockData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 转动操作记录
    private void recordPower() {
        // Keeps powerPoints as a step line of elapsed seconds against 0 or 1. An unchanged state
        // at the same second adds nothing, and an unchanged state at a new second adds one point.
        // A change first repeats the old value at the current second, so the line rises
        // vertically. Example: with last point (10,0), rotation turning on at second 25 adds
        // (25,0) and then (25,1).
        int currentPower = powerOn ? 1 : 0;

        if (powerPoints.size() >= 1) {
            if (currentPower == powerPoints.get(powerPoints.size() - 1).getY()) {
                // Y值相同
                if (elapsedTicks == powerPoints.get(powerPoints.size() - 1).getX()) {
                    // X相等，不记录
                    return;
                }
            } else {
                // Y值不同
                if (powerPoints.size() >= 1) {
                    Points mPoint2 = new Points();
                    mPoint2.setX(elapsedTicks);
                    mPoint2.setY(powerPoints.get(powerPoints.size() - 1).getY());
                    powerPoints.add(mPoint2);
                }
            }
        }
        Points mPoint = new Points();
        mPoint.setX(elapsedTicks);
        mPoint.setY(currentPower);
        powerPoints.add(mPoint);
    }

    // 摇摆操作记录
    private void recordTemperature() {
        // Same step logic as recordPower, applied to swingOn in temperaturePoints. Both lists are
        // serialised with Gson into the record on start, on stop and on every periodic save.
        int currentTemp = swingOn ? 1 : 0;
        if (temperaturePoints.size() >= 1) {
            if (currentTemp == temperaturePoints.get(temperaturePoints.size() - 1).getY()) {
                if (elapsedTicks == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                    return;
                }
            } else {
                if (temperaturePoints.size() >= 1) {
                    Points mPoint2 = new Points();
                    mPoint2.setX(elapsedTicks);
                    mPoint2.setY(temperaturePoints.get(temperaturePoints.size() - 1).getY());
                    temperaturePoints.add(mPoint2);
                }
            }
        }
        Points mPoint = new Points();
        mPoint.setX(elapsedTicks);
        mPoint.setY(currentTemp);
        temperaturePoints.add(mPoint);
    }

    /** 应用界面交互 */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the counters, flags and record are changed only on the
            // main thread even though the timer posts from a background thread. Message ids not
            // listed below are ignored.
            int msgId = msg.what;
            // Posted once per second by startTimer.
            if (msgId == 1110) {
                //运行时间（秒）-1，并转换为时分秒显示
                if (running && remainingSeconds > 0) {
                    // The sound plays when elapsedTicks is a multiple of 3 before the increment,
                    // so on the first running second and every third second after it: ticks 0, 3
                    // and 6.
                    if (elapsedTicks % 3==0){
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    elapsedTicks++;
                    remainingSeconds--;
                    saveProgress();
                }
                // Checked after the countdown, so the second that reaches 0 stops the session at
                // once. stopSession runs before the final record is synced.
                if (remainingSeconds <= 0 && running) {
                    // 停止
                    stopSession();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(),record);
                }
            } else if (msgId == 393217) { // 机器开始工作
                // The guards keep a repeated start or stop message from re-running the session
                // logic and changing the button again.
                if (!running) {
                    startSession();
                }
            } else if (msgId == 393218) { // 机器停止工作
                if (running) {
                    stopSession();
                }
            } else if ((msgId == 393219)
                    || (msgId == 393220)
                    || (msgId == 393221)) {
                // 不处理
            } else if (msgId == 393222) { // 旋转开
                // Rotation and swing messages update the flag, the button glow and the step record
                // together, so the record follows the reported state rather than the tap.
                powerOn = true;
                updateRotateButton();
                recordPower();
            } else if (msgId == 393223) { // 旋转关
                powerOn = false;
                updateRotateButton();
                recordPower();
            } else if (msgId == 393224) { // 摇摆开
                swingOn = true;
                updateSwingButton();
                recordTemperature();
            } else if (msgId == 393225) { // 摇摆关
                swingOn = false;
                updateSwingButton();
                recordTemperature();
            } else if (msgId == 393284) { // 停止并清空剩余时间
                // Only a running session is stopped and zeroed; when idle, the balance is left as
                // it is. Message 393232 below does the same.
                if (running) {
                    stopSession();
                    remainingSeconds = 0;
                    showRemainingTime();
                }
            } else if (msgId == 393316) {
                // Sends WORK_ON at once in the current generation's command set, without touching
                // running or the balance.
                if(isModelTwo){
                    sendCommand(LegacyCommandFrames.WORK_ON);
                }else {
                    sendCommand(CommandFrames.WORK_ON);
                }
            } else if (msgId == 393317) { // 按待设置的剩余时间启动
                // Adopts the waiting time as the new balance and starts the session locally first,
                // then sends WORK_ON 1000 ms later. This handler leaves pendingSeconds unchanged.
                if (pendingSeconds > 0) {
                    remainingSeconds = pendingSeconds;
                    showRemainingTime();
                    startSession();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isModelTwo){
                                sendCommand(LegacyCommandFrames.WORK_ON);
                            }else {
                                sendCommand(CommandFrames.WORK_ON);
                            }
                        }
                    }, 1000);
                }
            } else if (msgId == 393318) {
                // The static defaults are clamped in place, so later reads also see corrected
                // values. Example: defaultFireLevel 12 becomes 10, and 0 becomes 3.
                if (defaultFireLevel>=10){ // 初始化火力时常
                    defaultFireLevel=10;
                }
                if (defaultFireLevel<=3){
                    defaultFireLevel=3;
                }
                if (defaultCabinTemp>=57){ // 初始化仓温
                    defaultCabinTemp=57;
                }
                if (defaultCabinTemp<=38){
                    defaultCabinTemp=38;
                }
                if (defaultSanYuanTime>=600){ // 初始化三元时间
                    defaultSanYuanTime=600;
                }
                if (defaultSanYuanTime<=400){
                    defaultSanYuanTime=400;
                }

                if (defaultSanYuanTemp>=43){ // 初始化三元温度
                    defaultSanYuanTemp=43;
                }
                if (defaultSanYuanTemp<=38){
                    defaultSanYuanTemp=38;
                }
                // The main screen shows sanYuanTime in its cabin slot, so the cabinTemp set here
                // is used only by the popup and by sendHighCommand.
                fireLevel=defaultFireLevel;
                cabinTemp=defaultCabinTemp;
                sanYuanTime=defaultSanYuanTime;
                sanYuanTemp= defaultSanYuanTemp;
                // First-generation screens hide these views, so they are refreshed only for second
                // generation.
                if (isModelTwo){ // 显示

                    showFireLevel();
                    showCabinTemp();
                    showSanYuanTemp();


                }
            } else if (msgId == 393232) { // 蓝牙断开，停止并清空剩余时间
                if (running) {
                    stopSession();
                    remainingSeconds = 0;
                    showRemainingTime();
                }
            } else if (msgId == 393234) { // 剩余时间发生变化
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                // Reloads the balance from the remaining_time preference as whole seconds and
                // starts a fresh record. The upload flag becomes "false" so that the next
                // startSession uploads a new record, and elapsed time and both point lists restart
                // from zero.
                remainingSeconds =Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                showRemainingTime();
                // 初始化操作记录
                PrefsHelper.putString("record_isupload", "false");
                elapsedTicks = 0;
                record = new DjmOperationRecord();
                powerPoints = new ArrayList<Points>();
                temperaturePoints = new ArrayList<Points>();
            } else if (msgId == 393235) { // 重新扫描
                // Restarts scanning with the existing client.
                onConnect2();
            } else if (msgId == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (msgId == 2457) {
                // Unlike the other stop messages, this one calls stopSession even when no session
                // is running.
                stopSession();
            }
        }
    };


    /**
     * 发送火力时常、仓温和三元温度（弹窗确认）
     */
    private void sendHighCommand() {
        // Called only from the popup's confirm button. fireLevel, cabinTemp and sanYuanTemp are
        // each turned into two upper-case hex digits after the fixed prefix, and
        // CommandBuilder.buildCommand completes the frame. Example: 5, 38 and 38 append 052626.
        try{
            // Single-digit hex values get a leading zero, so 5 becomes 05 and 10 becomes 0A. The
            // ranges these fields are kept in hold every value below 256, so two digits are
            // enough.
            String hexfireLevel= Integer.toHexString(fireLevel).toUpperCase();
            if (hexfireLevel.length()==1){
                hexfireLevel="0"+hexfireLevel;
            }

            String hexcabinTemp= Integer.toHexString(cabinTemp).toUpperCase();
            if (hexcabinTemp.length()==1){
                hexcabinTemp="0"+hexcabinTemp;
            }

            String hexdefaultSanYuanTemp=Integer.toHexString(sanYuanTemp).toUpperCase();
            if (hexdefaultSanYuanTemp.length()==1){
                hexdefaultSanYuanTemp="0"+hexdefaultSanYuanTemp;
            }
            String temp="08 00 02 32 02 0A"+hexfireLevel+hexcabinTemp+hexdefaultSanYuanTemp;
            sendCommand(CommandBuilder.buildCommand(temp));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送火力时常、三元时间和三元温度
     */
    private void sendFireCabinCommand() {
        // Sent after every tap on the main fire, cabin or sanYuan buttons. sanYuanTime can exceed
        // one byte, so it is split into tens and units, each sent as its own hex byte. Example:
        // fire 5, time 500 and temperature 38 append 05, 32, 00 and 26.
        try{
            String hexfireLevel= Integer.toHexString(fireLevel).toUpperCase();
            if (hexfireLevel.length()==1){
                hexfireLevel="0"+hexfireLevel;
            }

            int timeTens=sanYuanTime/10;
            int timeUnits=sanYuanTime%10;
            String hexTimeTens=Integer.toHexString(timeTens).toUpperCase();
            if (hexTimeTens.length()==1){
                hexTimeTens="0"+hexTimeTens;
            }

            String hexTimeUnits=Integer.toHexString(timeUnits).toUpperCase();
            if (hexTimeUnits.length()==1){
                hexTimeUnits="0"+hexTimeUnits;
            }
            String hexdefaultSanYuanTemp=Integer.toHexString(sanYuanTemp).toUpperCase();
            if (hexdefaultSanYuanTemp.length()==1){
                hexdefaultSanYuanTemp="0"+hexdefaultSanYuanTemp;
            }
            String temp="09 00 04 32 02 0A"+hexfireLevel+hexTimeTens+hexTimeUnits+hexdefaultSanYuanTemp;
            sendCommand(CommandBuilder.buildCommand(temp));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 发送剩余时间 第一代  分钟 */
    private void sendRemainingMinutes() {
        // Seconds are truncated to whole minutes, so 1799 sends 29 (1D) and anything under 60
        // sends 00.
        try {
            int minutes = remainingSeconds / 60;

            String hexMM= Integer.toHexString(minutes).toUpperCase();
            if (hexMM.length()==1){
                hexMM="0"+hexMM;
            }
            String temp="06 00 02 32 02 05"+hexMM;

            sendCommand(CommandBuilder.buildCommand(temp));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 发送剩余时间 第二代  MM:SS */
    private void sendRemainingTime() {
        // Splits the balance into minutes and seconds and sends each as hex. Example: 1800 gives
        // 1E and 00, and 95 gives 01 and 23.
        try {
            int total = remainingSeconds;
            int minutes = total / 60;
            int seconds = total % 60;

            String hexMM= Integer.toHexString(minutes).toUpperCase();
            if (hexMM.length()==1){
                hexMM="0"+hexMM;
            }
            String hexSS= Integer.toHexString(seconds).toUpperCase();
            if (hexSS.length()==1){
                hexSS="0"+hexSS;
            }
            String temp="07 00 04 32 02 05"+hexMM+hexSS;
            sendCommand(CommandBuilder.buildCommand(temp));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 更新控件显示 */
    private void updateControlsVisibility() {
        // Second generation hides the settings, rotate, swing and force controls and shows the
        // fire, cabin and sanYuan rows; first generation does the opposite.
        if (isModelTwo) {
            // C2显示
            setTv.setVisibility(View.GONE); // 设置按钮
            rotateTv.setVisibility(View.GONE); // 旋转按钮
            swingTv.setVisibility(View.GONE); // 摇摆按钮
            highTv.setVisibility(View.GONE); // 内力按钮
            highText1Tv.setVisibility(View.GONE); // 00:00
            highText2Tv.setVisibility(View.GONE); // 外力
            highSubBtn.setVisibility(View.GONE); // 内力 - 外力减1
            highAddBtn.setVisibility(View.GONE); // 内力 - 外力加1

            fireTimeTv.setVisibility(View.VISIBLE); // 火力强度
            cabinTempTv.setVisibility(View.VISIBLE); // 仓温
            sanYuanTempTv.setVisibility(View.VISIBLE); // 三元温度
            fireSubBtn.setVisibility(View.VISIBLE); // 火力强度 - 减1
            fireAddBtn.setVisibility(View.VISIBLE); // 火力强度 - 加1
            cabinSubBtn.setVisibility(View.VISIBLE); // 仓温 - 减
            cabinAddBtn.setVisibility(View.VISIBLE); // 仓温 - 加
            sanYuanSubBtn.setVisibility(View.VISIBLE); // 三元温度 - 减1
            sanYuanAddBtn.setVisibility(View.VISIBLE); // 三元温度 - 加1
            fireText1Tv.setVisibility(View.VISIBLE); // 火力强度 - 档
            fireText2Tv.setVisibility(View.VISIBLE); // 火力强度 - S
            fireText3Tv.setVisibility(View.VISIBLE); // 火力强度 - 单位-S
            cabinText1Tv .setVisibility(View.VISIBLE); // 仓温 - 度
            cabinText2Tv.setVisibility(View.VISIBLE); // 仓温 - S
            cabinText3Tv.setVisibility(View.VISIBLE); // 仓温 - 度
            sanYuanText1Tv.setVisibility(View.VISIBLE); // 三元温度 - 度
            sanYuanText2Tv.setVisibility(View.VISIBLE); // 三元温度 - S
            sanYuanText3Tv.setVisibility(View.VISIBLE); // 三元温度 - 度
        } else {
            // C1显示
            setTv.setVisibility(View.VISIBLE); // 设置按钮
            rotateTv.setVisibility(View.VISIBLE); // 旋转按钮
            swingTv.setVisibility(View.VISIBLE); // 摇摆按钮
            highTv.setVisibility(View.VISIBLE); // 内力按钮
            highText1Tv.setVisibility(View.VISIBLE);
            highText2Tv.setVisibility(View.VISIBLE); // 外力
            highSubBtn.setVisibility(View.VISIBLE); // 内力 - 外力减1
            highAddBtn.setVisibility(View.VISIBLE); // 内力 - 外力加1

            // fireTimeTv becomes INVISIBLE rather than GONE, so it still takes up layout space
            // while the other second-generation views are removed.
            fireTimeTv.setVisibility(View.INVISIBLE); // 火力强度
            cabinTempTv.setVisibility(View.GONE); // 仓温
            sanYuanTempTv.setVisibility(View.GONE); // 三元温度
            fireSubBtn.setVisibility(View.GONE); // 火力强度 - 减1
            fireAddBtn.setVisibility(View.GONE); // 火力强度 - 加1
            cabinSubBtn.setVisibility(View.GONE); // 仓温 - 减
            cabinAddBtn.setVisibility(View.GONE); // 仓温 - 加
            sanYuanSubBtn.setVisibility(View.GONE); // 三元温度 - 减1
            sanYuanAddBtn.setVisibility(View.GONE); // 三元温度 - 加1
            fireText1Tv.setVisibility(View.GONE); // 火力强度 - 档
            fireText2Tv.setVisibility(View.GONE); // 火力强度 - S
            fireText3Tv.setVisibility(View.GONE); // 火力强度 - 单位-S
            cabinText1Tv .setVisibility(View.GONE); // 仓温 - 度
            cabinText2Tv.setVisibility(View.GONE); // 仓温 - S
            cabinText3Tv.setVisibility(View.GONE); // 仓温 - 度
            sanYuanText1Tv.setVisibility(View.GONE); // 三元温度 - 度
            sanYuanText2Tv.setVisibility(View.GONE); // 三元温度 - S
            sanYuanText3Tv.setVisibility(View.GONE); // 三元温度 - 度
        }
    }

    /** 更新显示  火力强度   */
    private void showFireLevel() {
        try {
            fireTimeTv.setText(String.valueOf(fireLevel));
         }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 更新旋转按钮发光 */
    private void updateRotateButton() {
        // Only the background changes here; powerOn must already hold the reported state.
        if (powerOn) {
            rotateTv.setBackgroundResource(R.drawable.djm_dhg031_operation_rotate_btn_sel);
        } else {
            rotateTv.setBackgroundResource(R.drawable.djm_dhg031_operation_rotate_btn_nor);
        }
    }

    /** 更新摇摆按钮发光 */
    private void updateSwingButton() {
        if (swingOn) {
            swingTv.setBackgroundResource(R.drawable.djm_dhg031_operation_swing_btn_sel);
        } else {
            swingTv.setBackgroundResource(R.drawable.djm_dhg031_operation_swing_btn_nor);
        }
    }

    /** 显示仓温 */
    private void showCabinTemp() {
        try {
            // Fed from sanYuanTime through MathUtil.scale with factor 0.1. The main cabin buttons
            // change that field in steps of 5.
            double temp=MathUtil.scale(sanYuanTime,0.1);
            cabinTempTv.setText(String.valueOf(temp));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /** 显示三元温度 */
    private void showSanYuanTemp() {
        try {
            // The stored value is multiplied by ten for display, so 38 shows as 380; the command
            // frames send the unscaled value.
            sanYuanTempTv.setText(String.valueOf(sanYuanTemp*10));
        }catch (Exception e){
            e.printStackTrace();
        }
}

    /** 显示剩余时间 */
    private void showRemainingTime() {
        try {

            // Called on every running second through saveProgress, and after each balance change.
            timeTv.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 显示更多设置 */
    private void showSettingsPopup() {
        View popupView = null;
        try {
            // Builds a new popup from a fresh layout on every call. Any popup still showing is
            // dismissed first, so only one exists at a time.
            popupView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_dhg031_fragment_operation_pop, null);
            if (settingsPopup != null && settingsPopup.isShowing()) {
                settingsPopup.dismiss();
                settingsPopup = null;
            }

            settingsPopup = new PopupWindow(getActivity());
            settingsPopup.setContentView(popupView);
            // The popup fills the screen with a tinted background and is shown anchored at the
            // bottom centre.
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.DJM_C_C0000000));
            settingsPopup.setBackgroundDrawable(dw);

            popupOutsideLayout = popupView.findViewById(R.id.djm_dhg031_operation_pop_set_outside);
            popupFireTv = popupView.findViewById(R.id.djm_dhg031_operation_tv_fire_time);
            popupCabinTv = popupView.findViewById(R.id.djm_dhg031_operation_tv_cabin_tem);
            popupSanYuanTv = popupView.findViewById(R.id.djm_dhg031_operation_tv_san_yuan_tem);
            popupFireSubBtn = popupView.findViewById(R.id.djm_dhg031_operation_ib_fire_sub);
            popupFireAddBtn = popupView.findViewById(R.id.djm_dhg031_operation_ib_fire_add);
            popupCabinSubBtn = popupView.findViewById(R.id.djm_dhg031_operation_ib_cabin_tem_sub);
            popupCabinAddBtn = popupView.findViewById(R.id.djm_dhg031_operation_ib_cabin_tem_add);
            popupSanYuanSubBtn = popupView.findViewById(R.id.djm_dhg031_operation_ib_san_yuan_tem_sub);
            popupSanYuanAddBtn = popupView.findViewById(R.id.djm_dhg031_operation_ib_san_yuan_tem_add);
            popupCancelTv = popupView.findViewById(R.id.djm_dhg031_operation_tv_cancel);
            popupConfirmTv = popupView.findViewById(R.id.djm_dhg031_operation_tv_confirm);

            // 初始化弹窗显示
            popupFireLevel = fireLevel;
            // The popup edits copies of fireLevel, cabinTemp and sanYuanTemp; the fields change
            // only when the user confirms.
            popupCabinTemp = cabinTemp;
            popupSanYuanTemp = sanYuanTemp;
            popupFireTv.setText(String.valueOf(popupFireLevel));
            popupCabinTv.setText(String.valueOf(popupCabinTemp));
            popupSanYuanTv.setText(String.valueOf(popupSanYuanTemp*10));

            // 拦截外层点击
            popupOutsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // 火力强度 - 减1
            popupFireSubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Popup fire level ranges from 1 to 10, so a confirmed 1 or 2 is sent as is. A
                    // later minus tap on the main screen turns 2 into 1 and then clamps it to 3.
                    popupFireLevel--;
                    if (popupFireLevel < 1) {
                        popupFireLevel = 1;
                    }
                    popupFireTv.setText(String.valueOf(popupFireLevel));
                }
            });
            // 火力强度 - 加1
            popupFireAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupFireLevel++;
                    if (popupFireLevel > 10) {
                        popupFireLevel = 10;
                    }
                    popupFireTv.setText(String.valueOf(popupFireLevel));
                }
            });

            // 仓温 - 减1
            popupCabinSubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cabin temperature steps by one within 38 to 57 and is shown unscaled.
                    popupCabinTemp--;
                    if (popupCabinTemp < 38) {
                        popupCabinTemp = 38;
                    }
                    popupCabinTv.setText(String.valueOf(popupCabinTemp));
                }
            });
            // 仓温 - 加1
            popupCabinAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupCabinTemp++;
                    if (popupCabinTemp > 57) {
                        popupCabinTemp = 57;
                    }
                    popupCabinTv.setText(String.valueOf(popupCabinTemp));
                }
            });

            // 三元 - 减1
            popupSanYuanSubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SanYuan temperature stays within 38 to 43 and, as on the main screen, is
                    // shown times ten.
                    popupSanYuanTemp--;
                    if (popupSanYuanTemp < 38) {
                        popupSanYuanTemp = 38;
                    }
                    popupSanYuanTv.setText(String.valueOf(popupSanYuanTemp*10));
                }
            });
            // 三元 - 加1
            popupSanYuanAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupSanYuanTemp++;
                    if (popupSanYuanTemp > 43) {
                        popupSanYuanTemp = 43;
                    }
                    popupSanYuanTv.setText(String.valueOf(popupSanYuanTemp*10));
                }
            });

            // 弹窗 - 取消
            popupCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel drops the edited copies, and the fields keep their previous values.
                    if (settingsPopup != null && settingsPopup.isShowing()) {
                        settingsPopup.dismiss();
                        settingsPopup = null;
                    }
                }
            });

            // 弹窗 - 确认
            popupConfirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies the three values and sends them through sendHighCommand. The
                    // next main-button tap on fire or sanYuan then starts from these values.
                    fireLevel = popupFireLevel;
                    cabinTemp = popupCabinTemp;
                    sanYuanTemp = popupSanYuanTemp;
                    sendHighCommand();
                    if (settingsPopup != null && settingsPopup.isShowing()) {
                        settingsPopup.dismiss();
                        settingsPopup = null;
                    }
                }
            });

            settingsPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            settingsPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            settingsPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 启动定时器（每秒一次，UI更新放在主线程） */
    private void startTimer() {
        // Each tick only posts message 1110, so all counting happens on the main thread; the first
        // tick arrives one second after this call. A new pool is created on every call, and
        // onDestroy shuts it down.
        timerExecutor = Executors.newScheduledThreadPool(10);
        timerExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 发消息给主线程，刷新UI
                uiHandler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS); // 初始延迟1秒，间隔1秒
    }

    /** 启动工作状态 */
    private void startSession() {
        // Marks the session running and records the current rotation and swing states as points at
        // the current second. A new record is uploaded only while record_isupload is "false"; the
        // flag is then set to "true", so later starts on the same record skip the upload.
        startBtn.setBackgroundResource(R.drawable.djm_w1_operation_btn_stop);
        running = true;
        recordPower();
        recordTemperature();

        String record_isupload = PrefsHelper.getString2("record_isupload");
        if ("false".equalsIgnoreCase(record_isupload)) {
            String djm_emp_name = PrefsHelper.getString2("djm_emp_name");
            String djm_uniquenumber = PrefsHelper.getString2("djm_uniquenumber");
            // An empty operator name or number is sent as 0.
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
            // Time is the elapsed seconds so far, and date is the start moment in epoch
            // milliseconds.
            record.setTime(String.valueOf(elapsedTicks));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setPower(powerOn ? "1" : "0");
            record.setTemperature(swingOn ? "1" : "0");
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /** 停止工作状态 */
    private void stopSession() {
        // Adds the final state points and refreshes the record's elapsed time, flags and point
        // JSON. The local copy is updated only if the upload flag is no longer "false", that is
        // after startSession has uploaded. The button and running are reset last.
        recordPower();
        recordTemperature();
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTicks));
        record.setPower(powerOn ? "1" : "0");
        record.setTemperature(swingOn ? "1" : "0");
        record.setPowerRecord(new Gson().toJson(powerPoints));
        record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(),record);
        }
        startBtn.setBackgroundResource(R.drawable.djm_w1_operation_btn_start);
        running = false;
    }

    /** 保存进度 */
    private void saveProgress() {
        // Called once per running second. Every 20th call writes the record locally, unless fewer
        // than 20 seconds remain, in which case that save is skipped. Example: at the 20th call,
        // 45 seconds left means a save and 15 left means a return. logCounter is never reset, so
        // the 20-call rhythm carries across sessions.
        LogUtil.infoDetail("TAG","typeTime------" + logCounter);
        showRemainingTime();
        logCounter++;
        if (logCounter % 20 == 0) {
            if (remainingSeconds < 20) {
                return;
            }
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTicks));
            record.setPower(powerOn ? "1" : "0");
            record.setTemperature(swingOn ? "1" : "0");
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            RecordUploader.updateLocalRecord(getContext(),record);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 with result code 17 counts as a successful verification. It reloads the
        // balance through onVerified(1), which keeps the stored remaining_time.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // stopSession runs even when no session is active, so the local record of the current
            // order is updated on every destroy.
            stopSession();
            // Temporary records are handed to RecordUploader before the Bluetooth client is
            // closed.
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // The client is passed to BleClient.closeOn together with sendExecutor before
                    // shutdown. shutdown still runs tasks already queued but rejects new ones.
                    BleClient.closeOn(sendExecutor, bleClient);
                }
                sendExecutor.shutdown();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            instance = null;
            // Shutting the timer down stops further ticks, but a 1110 message already queued on
            // uiHandler is still handled.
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
    public  void onPause(){
        super.onPause();
        LogUtil.infoDetail("TAG","   -----------  onPause()");
    }

    @Override
    public void onResume(){
        super.onResume();
        LogUtil.infoDetail("TAG","   -----------  onResume()");
    }

    @Override
    public void onStop(){
        super.onStop();
        LogUtil.infoDetail("TAG","   -----------  onStop()");
    }

    @Override
    public void onConnect2() {
        // Reuses the client built in lazyLoad; uiHandler calls this when it handles 393235.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // Forwards the context to the inherited checkValidation.
        checkValidation(context);
    }
}
