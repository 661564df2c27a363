/*
 * Runs a two-handle therapy screen over Bluetooth. lazyLoad builds a BleClient whose onResponse
 * turns incoming bytes into hex text, rebuilds frames split on the 55AA header and hands whole
 * frames to DeviceResponseParser. The main-thread handler reacts to numbered messages: one-second
 * ticks from startTimer, alarms, temperature readings, and start and stop requests. startTherapy
 * and stopTherapy flip running, add milestone points to the power, temperature and mode lists, and
 * write them as JSON into the shared DjmOperationRecord. The "record_isupload" preference decides
 * whether a start uploads a new record and whether a stop updates the local one. Outgoing commands
 * go through sendHexCommand onto one sender thread, which waits 80 ms before each write.
 */
package com.dj.djmshare.ui.cbsf.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import app.ble.TimeoutDialog;
import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import device.protocol.DeviceResponseParser;
import app.upload.RecordUploader;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.cbsf.widget.CbsfEnergyControlView;
import com.dj.djmshare.ui.record.bean.ABPoints;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.NewPoints;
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

/**
 * Serves as the RenewManager verification listener, through onVerified(Context), and as the
 * timeout dialog's reconnect listener, through onConnect2. The static instance is set in initData,
 * cleared in onDestroy, and checked by the return button.
 */
public class DjmCbsfPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {
    /**
     * Each NewPoints stores x as elapsedTime seconds and y1/y2 as the handle 1 and handle 2
     * values. initListeners and message 393234 replace all three lists, and the record stores them
     * as JSON.
     */
    public ArrayList<NewPoints> modePoints = null;//模式
    public ArrayList<NewPoints> powerPoints = null;//能量
    public ArrayList<NewPoints> temperaturePoints = null;//温度
    /**
     * Seconds left on the current order. initListeners sets 3600 when verification passed and 0
     * otherwise, and message 393234 reloads it from "remaining_time". While running, each tick
     * takes away one second. Pressing start with 0 left runs initLibrary instead of sending the
     * start command.
     */
    public int remainingTime;
    // 已累计运行的秒数
    public int elapsedTime = 0;
    public BleClient bleClient;
    public DjmOperationRecord record;
    /**
     * Read by the handler on message 393218, which copies A and B into temp1/temp2 for recording
     * and shows all four in the test panel.
     */
    public static int tempA, tempB, tempC, tempD;//手柄实时温度
    public static DjmCbsfPhyFragment instance;
    private TextView returnText;
    private CheckBox handle01CheckBox;
    private CheckBox handle02CheckBox;
    private ImageButton startButton;
    private TextView orderTimeText;
    private CbsfEnergyControlView energyControl;
    private ImageView handle01Icon, handle02Icon;
    private AnimationDrawable frameAnimation;
    /**
     * Energy level per handle, set from the energy control. sendPowerCommand sends it as one hex
     * byte, and refreshHandleUi animates a handle's icon only while its level is above 0 during a
     * run.
     */
    private int power1 = 0, power2 = 0;//电能
    private int mode1 = 1, mode2 = 1;//模式
    private int temp1 = 0, temp2 = 0;//温度
    /**
     * Chooses which of power1/power2 the energy control shows and edits.
     */
    private int selectedHandle = 1;//选中手柄: 1=手柄1, 2=手柄2
    /**
     * Never reset, so the 20-tick save interval in updateCountdown runs across sessions rather
     * than restarting with each one.
     */
    private int tickCount = 0;//实时更新计数
    private boolean running = false;//是否在工作中
    private ScheduledExecutorService scheduler;
    /**
     * Having a single thread keeps commands in the order they were sent. onDestroy also queues the
     * BLE close here after the final stop command.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    private RelativeLayout testLayout;
    private TextView tempTextA, tempTextB, tempTextC, tempTextD;
    private boolean testVisible = false;
    /**
     * Counts taps on the timer text; five taps within the 3-second window toggle testLayout.
     */
    private int clickCount = 0;
    /**
     * Hex text, without its leading 55AA, of a frame that is not yet complete. It carries over
     * between onResponse calls until the rest arrives.
     */
    String pendingData = "";

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_cbsf_work;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            // Tick from startTimer. It counts only while running with time left. The sound plays
            // when elapsedTime is a multiple of 3 before the increment, so it plays at 0, 3 and 6
            // and skips 1, 2, 4 and 5.
            if (msg.what == 1110) {
                if (running && remainingTime > 0) {
                    if (elapsedTime % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(
                                    BaseApplication.workingSoundId,
                                    1.0f, 1.0f, 0, 0, 1.0f
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    elapsedTime++;
                    remainingTime--;
                    updateCountdown();
                }
                // Checked after the decrement, so a tick that takes remainingTime from 1 to 0 also
                // stops the run, shows the toast and syncs the record in that same tick.
                if (remainingTime <= 0 && running) {
                    stopTherapy();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    RecordUploader.syncRecord(getContext(), record);
                }
            } else if (msg.what == 393232) {// 断开连接
                // Posted by onDisconnect. stopTherapy runs here even when idle, which appends end
                // points and sends the stop command.
                stopTherapy();
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

                // Marks the fresh record as not yet uploaded, so the next startTherapy uploads it
                // as a new record instead of updating an old one.
                PrefsHelper.putString("record_isupload","false");

                elapsedTime = 0;
                record = new DjmOperationRecord();
                powerPoints = new ArrayList<>();
                modePoints = new ArrayList<>();
                temperaturePoints = new ArrayList<>();

            } else if (msg.what == 393250) {
                PrefsHelper.getString2("software_version");
            } else if (msg.what == 393235) {
                // Starts a new BLE scan, the same as the timeout dialog's reconnect.
                onConnect2();
            }
            //异常处理
            else if (msg.what == 262145) { // 交流电异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "交流电异常");
            } else if (msg.what == 262146) { //电压异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "输出电压异常");
            } else if (msg.what == 262147) { //手柄A温度异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "A手柄温度异常");
            } else if (msg.what == 4194354) { //手柄B温度异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "B手柄温度异常");
            } else if (msg.what == 262148) { //冷却电机异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "冷却电机异常");
            } else if (msg.what == 262149) { //能量调节异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "能量调节异常");
            } else if (msg.what == 262150) {//手柄A温度恢复正常
                ToastUtils.showToast(getActivity(), "手柄A温度恢复正常");
            } else if (msg.what == 4194402) {//手柄B温度恢复正常
                ToastUtils.showToast(getActivity(), "手柄B温度恢复正常");
            } else if (msg.what == 262151) {//命令发送异常
                if (running) {
                    stopTherapy();
                }
                ToastUtils.showToast(getActivity(), "命令发送异常");
            } else if (msg.what == 393218) {//手柄实时温度
                // 保存实时温度
                temp1 = tempA;
                temp2 = tempB;
                if (running) {
                    appendTemperaturePoint();
                }
                tempTextA.setText("A点温度：" + tempA + "℃");
                tempTextB.setText("B点温度：" + tempB + "℃");
                tempTextC.setText("C点温度：" + tempC + "℃");
                tempTextD.setText("D点温度：" + tempD + "℃");
            } else if (msg.what == 393217) {
                if (!running) {
                    sendHexCommand("55 AA 08 00 0D 31 02 06 0A 00 01 5B 2D");
                    sendHexCommand("55 AA 08 00 0D 31 02 06 0B 00 01 9B 7C");

                    //通知手柄
                    sendPowerCommand(1);
                    sendPowerCommand(2);

                    //开始实时记录
                    startTherapy();
                }
            } else if (msg.what == 2457) {
                stopTherapy();
            }
        }
    };

    @Override
    public void initListeners() {
        super.initListeners();
        TimeoutDialog.setOnConnectListener(DjmCbsfPhyFragment.this);
        if (DeviceConfig.verificationPassed) {
            remainingTime = 60 * 60;
        } else {
            remainingTime = 0 * 60;
        }
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        // 初始化能量为0，刷新动画
        power1 = 0;
        power2 = 0;
        selectedHandle = 1;
        refreshHandleUi();

        // 启动定时器
        startTimer();

        // 初始化运行时数据
        elapsedTime = 0;
        record = new DjmOperationRecord();
        powerPoints = new ArrayList<>();
        modePoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();

    }

    @Override
    public void initViews() {
        // Registers this fragment as the RenewManager listener and wires the clicks. The views it
        // uses must already be looked up in initData.
        super.initViews();
        RenewManager.getInstance().setListener(this);
        // 返回
        returnText.setOnClickListener(view -> {
            // stopTherapy runs before the exit choice in every case, so leaving saves the record,
            // once the current order's record exists, and sends the stop command.
            stopTherapy();
            // An active fragment with time still on the order shows the exit tip dialog instead of
            // closing. Otherwise the activity finishes at once.
            if (instance != null) {
                if (remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            } else {
                getActivity().finish();
            }
        });
        // 调试
        orderTimeText.setOnClickListener(v -> {
            LogUtil.infoDetail("TAG", " clickCount: " + clickCount);
            // The first tap of a series schedules a reset of clickCount 3 seconds later. For
            // example, taps at 0.0, 0.5, 1.0, 1.5 and 2.0 s toggle the panel, but a fifth tap at
            // 3.5 s counts as the first of a new series.
            if (clickCount == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCount = 0;
                    }
                }, 3000);
            }
            clickCount++;
            if (clickCount >= 5) {
                clickCount = 0;
                if (testVisible) {
                    testVisible = false;
                    testLayout.setVisibility(View.GONE);
                } else {
                    testVisible = true;
                    testLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // 开始/停止
        startButton.setOnClickListener(v -> {
            // When connected, the button stops a running session. When idle with time left, it
            // only sends the start command. running becomes true later, when message 393217 calls
            // startTherapy.
            if (bleClient.isConnected()) {
                if (running) {
                    stopTherapy();
                } else {
                    if (remainingTime <= 0) {
                        initLibrary(getActivity());
                    } else {
                        sendHexCommand("55 AA 06 00 0D 31 02 02 01 5D 3F");
                    }
                }
            } else {
                if (getActivity() != null) {
                    // When disconnected, a scan in progress gets a "connecting" toast. Otherwise
                    // the timeout dialog offers a reconnect.
                    if (bleClient.isScanning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                    } else {
                        TimeoutDialog.showTimeoutDialog(getActivity());
                    }
                }
            }
        });
        // 左手
        handle01CheckBox.setOnClickListener(v -> {
            // Clicking a CheckBox toggles its own checked state, so refreshHandleUi is called even
            // when the handle does not change. That re-checks the selected box and unchecks the
            // other.
            if (selectedHandle != 1) {
                selectedHandle = 1;
            }
            refreshHandleUi();
        });
        // 右手
        handle02CheckBox.setOnClickListener(v -> {
            if (selectedHandle != 2) {
                selectedHandle = 2;
            }
            refreshHandleUi();
        });
        // The value from the control is stored as the selected handle's power. A point is added
        // only when the value changes during a run, but the power command is sent on every
        // callback.
        energyControl.setOnTempChangeListener(new CbsfEnergyControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int temperature) {
                if (selectedHandle == 1) {
                    if (temperature != power1) {
                        power1 = temperature;
                        if (running) {
                            appendPowerPoint();
                        }
                    }
                    sendPowerCommand(1);
                    refreshHandleUi();
                } else {
                    if (temperature != power2) {
                        power2 = temperature;
                        if (running) {
                            appendPowerPoint();
                        }
                    }
                    sendPowerCommand(2);
                    refreshHandleUi();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Publishes the static instance and looks up all views. initViews and initListeners use
        // these fields directly.
        instance = this;
        returnText = getRootView().findViewById(R.id.djm_main_cbsf_return_tv);
        handle01CheckBox = getRootView().findViewById(R.id.djm_main_cbsf_work_handle01_cb);
        handle02CheckBox = getRootView().findViewById(R.id.djm_main_cbsf_work_handle02_cb);
        startButton = getRootView().findViewById(R.id.djm_main_cbsf_work_start_ib);
        orderTimeText = getRootView().findViewById(R.id.djm_main_cbsf_orderTime_tv);
        energyControl = getRootView().findViewById(R.id.djm_operation_cbsf_cbsfControlView);
        handle01Icon = getRootView().findViewById(R.id.djm_operation_cbsf_iv_handle01_icon);
        handle02Icon = getRootView().findViewById(R.id.djm_operation_cbsf_iv_handle02_icon);
        testLayout = getRootView().findViewById(R.id.rl_test_show);
        tempTextA = getRootView().findViewById(R.id.tv_test_tem_01);
        tempTextB = getRootView().findViewById(R.id.tv_test_tem_02);
        tempTextC = getRootView().findViewById(R.id.tv_test_tem_03);
        tempTextD = getRootView().findViewById(R.id.tv_test_tem_04);
    }

    @Override
    public void onVerified(Context context) {
        // Passes the context on to checkValidation.
        checkValidation(context);
    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmCbsfPhyFragment  ");

        // Creates a new client on each call, with the primary name from the "device_code"
        // preference and a fixed second name, then registers the callbacks and scans.
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));

        bleClient.setSecondBluetoothName("DWF08-1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // On connect: close the timeout dialog, store the device address in upper case
                // without colons, and notify the About, settings and Bluetooth screens if they
                // exist. Two fixed queries follow at 500 and 700 ms, and location starts at 1500
                // ms.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                ToastUtils.showToast(
                        getActivity(),
                        getString(R.string.Bluetooth_connection_success)
                );
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHexCommand("55 AA 05 00 0D 33 02 18 87 F3");
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHexCommand("55 AA 05 00 0D 33 02 08 4B F2");
                    }
                }, 700);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }
                try {
                    // Any exception from the employee and device check is caught here, so the
                    // connect callback still finishes.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // Clears the upgrade flag and the stored device id, version and shop name, then
                // tells the other screens about the disconnect.
                DeviceConfig.isDwf081CbsfUpgrade = false;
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
                // 蓝牙断开 → 停止计时
                handler.sendEmptyMessage(393232);
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] data) {
                // The raw bytes reach the MCU update helper before any frame handling. If the hex
                // contains the fixed marker, the upgrade flag is set.
                LogUtil.infoDetail("test", HexUtils.bytesToHex(data) + "----onrespone");
                UpdateMcuUtil.getInstance().onDataReceivedFromBLE(data);
                String str = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + str);
                String nstr = str.replace(" ", "");

                if (nstr.contains("55504752")) {
                    DeviceConfig.isDwf081CbsfUpgrade = true;
                }
                try {
                    // If this chunk holds a header, the leading piece strs[0] is joined to the
                    // saved pendingData. The result is split again, and the one or two frames it
                    // yields are parsed.
                    if (PacketUtil.hasHeader(nstr)) {
                        String[] strs = PacketUtil.splitOnHeader(nstr);
                        if (strs.length > 0) {
                            String nstring = strs[0];
                            if (!TextUtils.isEmpty(nstring)) {
                                // 与上次未完成的数据拼接
                                String str1 = "55AA" + pendingData + nstring;
                                pendingData = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + str1);
                                String[] strs1 = PacketUtil.splitOnHeader(str1);
                                if (strs1.length == 2) {
                                    DeviceResponseParser.parseFrame("55AA" + strs1[1]);
                                } else if (strs1.length == 3) {
                                    DeviceResponseParser.parseFrame("55AA" + strs1[1]);
                                    DeviceResponseParser.parseFrame("55AA" + strs1[2]);
                                }
                            }
                            // Every piece after strs[0] is parsed as its own frame with the 55AA
                            // header put back.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                DeviceResponseParser.parseFrame("55AA" + strs[i]);
                            }
                            // The last piece is kept in pendingData only if it is not a valid
                            // packet and the chunk does not end on a header. Otherwise the buffer
                            // is cleared.
                            boolean theRightData = PacketUtil.isValidPacket("55AA" + strs[strs.length - 1]);
                            if (!nstr.endsWith("55AA") && !theRightData) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    } else {
                        // With no header, the whole chunk is treated as a continuation. It is
                        // appended to pendingData and parsed once header plus buffer forms a valid
                        // packet.
                        pendingData += nstr;
                        String hex = "55AA" + pendingData;
                        boolean theRightData = PacketUtil.isValidPacket(hex);
                        if (theRightData) {
                            DeviceResponseParser.parseFrame(hex);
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
    public void onConnect2() {
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int renewType) {
        super.onVerified(renewType);
        if (renewType == 0) {
            PrefsHelper.putString("remaining_time", "3600");
        }
        handler.sendEmptyMessage(393234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair counts as a renewal. It calls onVerified(1), so
        // the remaining time already stored is used as is.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Stores power as a step line. If the last point has the same values, its x moves forward to
     * now; for example, (5,10,0) becomes (12,10,0) at 12 s. On a change with at least two points,
     * a corner copy of the old values is added at now, then the new values. For example, power1
     * going to 20 at 9 s adds (9,10,0) and then (9,20,0). With fewer than two points, the new
     * point is simply added.
     */
    private void appendPowerPoint() {
        if (powerPoints.size() > 1) {
            if (power1 == powerPoints.get(powerPoints.size() - 1).getY1()
                    && power2 == powerPoints.get(powerPoints.size() - 1).getY2()) {
                if (elapsedTime == powerPoints.get(powerPoints.size() - 1).getX()) return;
                powerPoints.get(powerPoints.size() - 1).setX(elapsedTime);
                return;
            }
            if (powerPoints.size() > 1) {
                NewPoints undoPoints = new NewPoints();
                undoPoints.setX(elapsedTime);
                undoPoints.setY1(powerPoints.get(powerPoints.size() - 1).getY1());
                undoPoints.setY2(powerPoints.get(powerPoints.size() - 1).getY2());
                powerPoints.add(undoPoints);
            }
        }
        NewPoints points = new NewPoints();
        points.setX(elapsedTime);
        points.setY1(power1);
        points.setY2(power2);
        powerPoints.add(points);
    }

    /**
     * Each handle's icon animates only while running with power above 0 and shows the normal image
     * otherwise. The energy control and checkboxes then follow selectedHandle.
     */
    private void refreshHandleUi() {

        if (running) {
            if (power1 > 0) {
                frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.frame_anim);
                handle01Icon.setBackground(frameAnimation);
                frameAnimation.start();
            } else {
                handle01Icon.setBackground(getResources().getDrawable(R.drawable.normal));
            }

            if (power2 > 0) {
                frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.frame_anim);
                handle02Icon.setBackground(frameAnimation);
                frameAnimation.start();
            } else {
                handle02Icon.setBackground(getResources().getDrawable(R.drawable.normal));
            }

        } else {
            handle01Icon.setBackground(getResources().getDrawable(R.drawable.normal));
            handle02Icon.setBackground(getResources().getDrawable(R.drawable.normal));
        }

        //左右手
        if (selectedHandle == 1) {
            energyControl.setPower(power1);
            handle01CheckBox.setChecked(true);
            handle02CheckBox.setChecked(false);
        } else {
            energyControl.setPower(power2);
            handle01CheckBox.setChecked(false);
            handle02CheckBox.setChecked(true);
        }
    }

    /**
     * Same step line as power, except one existing point is enough to stretch. A lone (0,30,31)
     * with equal readings at 4 s becomes (4,30,31). A corner copy still needs at least two points.
     */
    private void appendTemperaturePoint() {
        if (temperaturePoints.size() >= 1) {
            if (temp1 == temperaturePoints.get(temperaturePoints.size() - 1).getY1()
                    && temp2 == temperaturePoints.get(temperaturePoints.size() - 1).getY2()) {
                if (elapsedTime == temperaturePoints.get(temperaturePoints.size() - 1).getX())
                    return;
                temperaturePoints.get(temperaturePoints.size() - 1).setX(elapsedTime);
                return;
            }
            if (temperaturePoints.size() > 1) {
                NewPoints undoPoints = new NewPoints();
                undoPoints.setX(elapsedTime);
                undoPoints.setY1(temperaturePoints.get(temperaturePoints.size() - 1).getY1());
                undoPoints.setY2(temperaturePoints.get(temperaturePoints.size() - 1).getY2());
                temperaturePoints.add(undoPoints);

            }
        }
        NewPoints points = new NewPoints();
        points.setX(elapsedTime);
        points.setY1(temp1);
        points.setY2(temp2);
        temperaturePoints.add(points);
    }

    /**
     * Unlike the other two lists, equal values at a new x do not stretch the last point. The code
     * falls through and adds another point. For example, (0,1,1) followed by a call at 7 s gives
     * (0,1,1) and (7,1,1).
     */
    private void appendModePoint() {
        if (modePoints.size() >= 1) {
            if (mode1 == modePoints.get(modePoints.size() - 1).getY1()
                    && mode2 == modePoints.get(modePoints.size() - 1).getY2()) {
                if (elapsedTime == modePoints.get(modePoints.size() - 1).getX()) return;
            } else {
                if (modePoints.size() > 1) {
                    NewPoints points = new NewPoints();
                    points.setX(elapsedTime);
                    points.setY1(modePoints.get(modePoints.size() - 1).getY1());
                    points.setY2(modePoints.get(modePoints.size() - 1).getY2());
                    modePoints.add(points);
                }
            }
        }

        NewPoints points = new NewPoints();
        points.setX(elapsedTime);
        points.setY1(mode1);
        points.setY2(mode2);
        modePoints.add(points);
    }

    /**
     * 定时器
     */
    private void startTimer() {

        // The runnable only posts message 1110 once a second after a 1-second delay. All counting
        // happens on the main thread, and ticks keep coming while idle; the handler checks
        // running.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 向Handler发送一个消息，通知界面更新
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * 开始治疗 → 开始计时 + 记录
     */
    private void startTherapy() {
        // running is set before refreshHandleUi so active handles animate. The three append calls
        // record the starting values at the current elapsedTime.
        running = true;
        startButton.setImageResource(R.drawable.djm_main_cww_stop);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_pre);
        refreshHandleUi();

        // 新的里程碑起点
        appendPowerPoint();
        appendTemperaturePoint();
        appendModePoint();

        //为了避免重复上传
        String isupload = PrefsHelper.getString2("record_isupload");
        if ("false".equalsIgnoreCase(isupload)) {
            String emName = PrefsHelper.getString2("djm_emp_name");
            String emNo = PrefsHelper.getString2("djm_uniquenumber");
            // A blank employee name or number is sent as "0".
            if (TextUtils.isEmpty(emName)) {
                emName = "0";
            }
            if (TextUtils.isEmpty(emNo)) {
                emNo = "0";
            }
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(emName);
            record.setOpid(emNo);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setMode(new Gson().toJson(new ABPoints(mode1, mode2)));
            record.setPower(new Gson().toJson(new ABPoints(power1, power2)));
            record.setTemperature(new Gson().toJson(new ABPoints(temp1, temp2)));
            record.setRecord(new Gson().toJson(modePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            // 保存新记录
            RecordUploader.uploadNewRecord(getContext(), record);

            PrefsHelper.putString("record_isupload","true");
        }
    }

    /**
     * 停止治疗 → 暂停计时，保存记录
     */
    private void stopTherapy() {
        // 记录最后一个里程碑
        appendPowerPoint();
        appendTemperaturePoint();
        appendModePoint();
        // 更新记录
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setMode(new Gson().toJson(new ABPoints(mode1, mode2)));
        record.setPower(new Gson().toJson(new ABPoints(power1, power2)));
        record.setTemperature(new Gson().toJson(new ABPoints(temp1, temp2)));
        record.setRecord(new Gson().toJson(modePoints));
        record.setPowerRecord(new Gson().toJson(powerPoints));
        record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        // The local copy is updated only after startTherapy uploaded this order's record, that is,
        // once the flag is no longer "false".
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(),record);
        }
        // 停止标记
        running = false;
        refreshHandleUi();
        startButton.setImageResource(R.drawable.djm_main_cww_start);
        startButton.setBackgroundResource(R.drawable.djm_main_cww_start_bg_sel);

        //发送停止命令
        sendHexCommand("55 AA 06 00 0D 31 02 02 00 9D FE");
    }

    /**
     * 更新倒计时显示（每秒调用），并定期保存运行记录
     */
    private void updateCountdown() {
        // Called from the tick only while running. It shows the time left, and every 20th call
        // saves the record locally.
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        orderTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        tickCount++;
        // 每 20 次更新一次记录
        if (tickCount % 20 == 0) {
            // The save is skipped in the last 20 seconds. For example, tickCount 40 with 15
            // seconds left writes nothing, and the stop at zero saves instead.
            if (remainingTime < 20) return;
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setMode(new Gson().toJson(new ABPoints(mode1, mode2)));
            record.setPower(new Gson().toJson(new ABPoints(power1, power2)));
            record.setTemperature(new Gson().toJson(new ABPoints(temp1, temp2)));
            record.setRecord(new Gson().toJson(modePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            RecordUploader.updateLocalRecord(getContext(),record);
        }

    }

    /**
     * The handle's power becomes two uppercase hex digits, so 12 gives "0C" and 30 gives "1E".
     * Values 0 to 255 fit that one byte, and only one-digit results get padded. The handle number
     * picks the channel byte, and the text goes to CommandBuilder.build.
     */
    private void sendPowerCommand(int selectedHandle) {
        //设置手柄能量
        if (selectedHandle == 1) {
            String proxyString = "10";
            String channelString = "0A";
            String powerString = Integer.toHexString(power1).toUpperCase();
            if (powerString.length() == 1) {
                powerString = "0" + powerString;
            }
            String content = "07 00 0D 31 02 " + proxyString + channelString + powerString;
            String hex = CommandBuilder.build(content);
            sendHexCommand(hex);
        } else if (selectedHandle == 2) {
            String proxyString = "10";
            String channelString = "0B";
            String powerString = Integer.toHexString(power2).toUpperCase();
            if (powerString.length() == 1) {
                powerString = "0" + powerString;
            }
            String content = "07 00 0D 31 02 " + proxyString + channelString + powerString;
            String hex = CommandBuilder.build(content);
            sendHexCommand(hex);
        }
    }

    /**
     * Spaces are removed and the text is turned into bytes on the sender thread. Once onDestroy
     * has shut the executor down, execute throws RejectedExecutionException, which the catch
     * handles.
     */
    public void sendHexCommand(String hex) {
        try {
            // Each command is written on a single sender thread, so the main thread never blocks
            // and commands go out in the order sent.
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = 18)
                @Override
                public void run() {
                    String hexChar = hex.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", hexChar);
                    byte[] bytes = HexUtils.hexToBytes(hexChar);
                    writeBleData(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = 18)
    private synchronized void writeBleData(byte[] bytes) {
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

    @Override
    public void onDestroy() {
        try {
            // The stop command queued here goes out before the close. shutdown still runs the
            // tasks already queued, so the stop is written first.
            stopTherapy();
            // 上传临时记录
            RecordUploader.uploadTemporaryRecords(getActivity());
            try {
                if (bleClient != null) {
                    // Queued behind the stop command, so the client closes after it is written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
            // Shutting the scheduler down ends the ticks, so no more 1110 messages reach the
            // handler.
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
        // The lifecycle callbacks below only log and call the base class.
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

}
