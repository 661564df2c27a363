/*
 * Runs one treatment screen for a Bluetooth device. It connects through a BleClient, lets the user
 * pick one of six items and an energy level, sends fixed or computed hex commands, and counts down
 * the paid time. Every write goes through sendCommand, which queues the command on a single worker
 * thread that spaces writes at least 80 ms apart. Incoming bytes are reassembled into packets in
 * onResponse and passed to PacketDispatcher. The main-thread handler reacts to numbered messages
 * by starting or stopping therapy, updating the temperature or loading a new order. A one-second
 * scheduler drives the countdown, and the item, energy and temperature points it gathers are
 * serialized into the operation record on start, on stop and during the periodic local save.
 */
package com.dj.djmshare.ui.z1.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.packet.PacketDispatcher;
import app.upload.RecordUploader;
import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.RenewManager;
import app.util.PrefsHelper;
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
import com.dj.djmshare.ui.z1.activity.DjmZ1MainActivity;
import com.dj.djmshare.ui.smy.widget.EnergyScaleView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener both for renewal checks and for the timeout dialog's reconnect request. The
 * static instance is set in initData and cleared in onDestroy; within this fragment it only
 * decides whether exiting shows a tip dialog or closes the activity at once.
 */
public class DjmZ1PhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    private TextView exitOrderText;

    private TextView remainingTimeText;

    private RelativeLayout item01Bg;
    private RelativeLayout item02Bg;
    private RelativeLayout item03Bg;
    private RelativeLayout item04Bg;
    private RelativeLayout item05Bg;
    private RelativeLayout item06Bg;

    private TextView item01Title;
    private TextView item01Subtitle;
    private TextView item02Title;
    private TextView item02Subtitle;
    private TextView item03Title;
    private TextView item03Subtitle;
    private TextView item04Title;
    private TextView item04Subtitle;
    private TextView item05Title;
    private TextView item05Subtitle;
    private TextView item06Title;

    private EnergyScaleView energyScale;

    private TextView energyMaxText;
    private TextView energyCurrentText;

    private ImageView energySubButton;
    private ImageView energyAddButton;

    private ImageButton startButton;

    private RelativeLayout importExportLayout;
    private CheckBox importExportCheck;
    private TextView importText;
    private TextView exportText;

    private RelativeLayout temperatureLayout;
    private ImageView temperatureIcon;
    private TextView temperatureText;

    /**
     * A value of 0 means no item is chosen; the click handlers assign 1 to 6. Item 5 has its own
     * energy range, temperature readout and start and stop commands.
     */
    private int currentItem;
    /**
     * The level is shown on screen and, while therapy runs, sent to the device. The plus and minus
     * handlers keep it in 0..10 for item 5 and in 0..60 for the other items; nothing else enforces
     * the range.
     */
    private int energy;
    private int currentTemperature;

    /**
     * Remaining paid seconds. They count down once per second, only while therapy runs. A value of
     * 0 or less makes the start button call initLibrary instead of starting.
     */
    public int remainingTime;

    public BleClient bleClient;
    private ScheduledExecutorService scheduler;
    /**
     * A single thread runs queued commands one at a time, in the order they were submitted.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Record of the current order. Message 393234 replaces it with a fresh object whenever a new
     * order is loaded.
     */
    public DjmOperationRecord operationRecord;

    public static DjmZ1PhyFragment instance;

    @Override
    public void initAdapters() {
        super.initAdapters();
        TimeoutDialog.setOnConnectListener(this);
        if (DeviceConfig.isFlagE) {
            remainingTime = 3600;
        }else {
            remainingTime = 0;
        }

        remainingTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));
        startTimer();

        operationRecord = new DjmOperationRecord();
        elapsedSeconds = 0;

        powerPoints = new ArrayList<Points>();
        temperaturePoints = new ArrayList<Points>();
        modePoints = new ArrayList<Points>();

        usedItems = new ArrayList<Integer>();
    }



    @Override
    public void initViews() {
        super.initViews();
        RenewManager.getInstance().setListener(this);
        exitOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping comes first, so the record is saved and the stop commands are queued
                // before the tip dialog shows or the activity finishes.
                stopTherapy();
                // 弹窗
                if (instance != null && remainingTime > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }

        });
        item01Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == 6) {
                    return;
                }

                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    return;
                }


                // The first tile selects item 6, not 1. Tiles two to five select items 1 to 4, and
                // the last tile selects item 5.
                currentItem = 6;
                // The selection command is queued before the tiles are restyled. Tiles one, five
                // and six send the same byte string.
                sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                updateModeUi();
            }
        });

        item02Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == 1) {
                    return;
                }

                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    return;
                }

                currentItem = 1;
                sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                updateModeUi();
            }
        });

        item03Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == 2) {
                    return;
                }

                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    return;
                }

                currentItem = 2;
                sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                updateModeUi();
            }
        });

        item04Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == 3) {
                    return;
                }

                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    return;
                }

                currentItem = 3;
                sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                updateModeUi();
            }
        });

        item05Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == 4) {
                    return;
                }

                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    return;
                }

                currentItem = 4;
                sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                updateModeUi();
            }
        });

        item06Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentItem == 5) {
                    return;
                }

                if (therapyRunning) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                    return;
                }

                currentItem = 5;
                sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                updateModeUi();
            }
        });

        energySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Energy changes are refused while idle. Only while therapy runs do the update
                // methods send anything to the device.
                if (therapyRunning == false) {
                    ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                    return;
                }

                // Item 5 keeps energy in 0..10 and sends one energy command through
                // updateEnergyUiMode5. The other items use 0..60 and sendEnergyCommand, which
                // sends a switch command followed by voltage and frequency commands.
                if (currentItem == 5) {
                    if (energy <= 0) {
                        energy = 0;
                        ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_minimized));
                        return;
                    }

                    energy--;
                    updateEnergyUiMode5();
                } else {
                    if (energy <= 0) {
                        energy = 0;
                        ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_minimized));
                        return;
                    }

                    energy--;
                    sendEnergyCommand();
                }

            }
        });

        energyAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyRunning == false) {
                    ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                    return;
                }

                if (currentItem == 5) {
                    if (energy >= 10) {
                        energy = 10;
                        ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_transferred_to_the_maximum));
                        return;
                    }

                    energy++;
                    updateEnergyUiMode5();
                } else {
                    if (energy >= 60) {
                        energy = 60;
                        ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_transferred_to_the_maximum));
                        return;
                    }

                    energy++;
                    sendEnergyCommand();
                }

            }
        });

        // When checked, the export label shows and the import label hides; when unchecked, the
        // reverse. updateModeUi sets these labels again whenever it runs with item 6 or with
        // consumableEnabled.
        importExportCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    importText.setVisibility(View.GONE);
                    exportText.setVisibility(View.VISIBLE);
                } else {
                    importText.setVisibility(View.VISIBLE);
                    exportText.setVisibility(View.GONE);
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, the button only reports a scan in progress or shows the
                // timeout dialog, whose reconnect callback is onConnect2. When connected, the
                // checks run in order: a running therapy is stopped, the device fault flag blocks
                // the start, no remaining time starts verification, and having no item chosen
                // blocks the start.
                if (bleClient.isConnected()) {
                    if (therapyRunning) {
                        stopTherapy();
                        return;
                    }

                    if (DjmZ1MainActivity.needRefresh) {
                        ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                        return;
                    }

                    if (remainingTime <= 0) {
                        if (ClickDebounce.isFastClick()) {
                            return;
                        }
                        initLibrary(getActivity());
                        return;
                    }

                    if (currentItem == 0) {
                        ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                        return;
                    }

                    // Item 5 cannot start while overTemperature is set. Message 393225 clears the
                    // flag only after a reading below 40 arrives.
                    if (currentItem == 5) {
                        if (overTemperature) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Over_temperature_protection));
                            return;
                        }

                        // therapyRunning is still false here, so this call only refreshes the
                        // energy display. The start command follows; therapyRunning turns true
                        // only when the handler receives 393223 and calls startTherapy.
                        updateEnergyUiMode5();

                        sendCommand("55 AA 06 00 11 31 02 02 01 9F EE");
                    } else {
                        // As with item 5, this only refreshes the display because therapyRunning
                        // is false. The start command for the other items follows, and message
                        // 393222 later calls startTherapy.
                        sendEnergyCommand();

                        sendCommand("55 AA 06 00 04 31 02 02 01 5C E3");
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

    @Override
    public void initData() {
        super.initData();
        instance = this;

        exitOrderText = getRootView().findViewById(R.id.djm_z1_operation_tv_exit_order);

        remainingTimeText = getRootView().findViewById(R.id.djm_z1_operation_tv_remaining);

        item01Bg = getRootView().findViewById(R.id.djm_z1_operation_rl_item01_bg);
        item02Bg = getRootView().findViewById(R.id.djm_z1_operation_rl_item02_bg);
        item03Bg = getRootView().findViewById(R.id.djm_z1_operation_rl_item03_bg);
        item04Bg = getRootView().findViewById(R.id.djm_z1_operation_rl_item04_bg);
        item05Bg = getRootView().findViewById(R.id.djm_z1_operation_rl_item05_bg);
        item06Bg = getRootView().findViewById(R.id.djm_z1_operation_rl_item06_bg);

        item01Title = getRootView().findViewById(R.id.djm_z1_operation_tv_item01_01);
        item01Subtitle = getRootView().findViewById(R.id.djm_z1_operation_tv_item01_02);
        item02Title = getRootView().findViewById(R.id.djm_z1_operation_tv_item02_01);
        item02Subtitle = getRootView().findViewById(R.id.djm_z1_operation_tv_item02_02);
        item03Title = getRootView().findViewById(R.id.djm_z1_operation_tv_item03_01);
        item03Subtitle = getRootView().findViewById(R.id.djm_z1_operation_tv_item03_02);
        item04Title = getRootView().findViewById(R.id.djm_z1_operation_tv_item04_01);
        item04Subtitle = getRootView().findViewById(R.id.djm_z1_operation_tv_item04_02);
        item05Title = getRootView().findViewById(R.id.djm_z1_operation_tv_item05_01);
        item05Subtitle = getRootView().findViewById(R.id.djm_z1_operation_tv_item05_02);
        item06Title = getRootView().findViewById(R.id.djm_z1_operation_tv_item06_01);

        energyScale = getRootView().findViewById(R.id.djm_z1_operation_energy_scale);

        energyMaxText = getRootView().findViewById(R.id.djm_z1_operation_tv_energy_max_text);
        energyCurrentText = getRootView().findViewById(R.id.djm_z1_operation_tv_energy_current_value);

        energySubButton = getRootView().findViewById(R.id.djm_z1_operation_iv_energy_sub);
        energyAddButton = getRootView().findViewById(R.id.djm_z1_operation_iv_energy_add);

        startButton = getRootView().findViewById(R.id.djm_z1_operation_ib_start);

        importExportLayout = getRootView().findViewById(R.id.djm_z1_operation_rl_import_export);
        importExportCheck = getRootView().findViewById(R.id.djm_z1_operation_cb_import_export);
        importText = getRootView().findViewById(R.id.djm_z1_operation_tv_import);
        exportText = getRootView().findViewById(R.id.djm_z1_operation_tv_export);

        temperatureLayout = getRootView().findViewById(R.id.djm_z1_operation_rl_temperature);
        temperatureIcon = getRootView().findViewById(R.id.djm_z1_operation_iv_temperature);
        temperatureText = getRootView().findViewById(R.id.djm_z1_operation_tv_temperature);
    }

    @Override
    public void lazyLoad() {
        currentItem = 0;
        energy = 0;
        currentTemperature = 0;
        updateModeUi();
        sendEnergyCommand();
        startButton.setImageResource(R.drawable.z1_button_start);

        therapyRunning = false;

        overTemperature = false;

        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("Z1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                // 保存设备id

                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 04 33 02 18 1B F0");
                    }
                }, 1000);


                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }

                // 检查员工端
                try {
                    // Any exception from the employee and device check is caught and printed, so
                    // it cannot escape the BLE callback.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(byte[] value) {
                String originalStr = HexUtils.bytesToHex(value).trim();

                LogUtil.infoDetail("TAG", "  收到蓝牙消息  "+originalStr);

                String hexStr = originalStr.replace(" ", "");
                try {
                    // 包含55aa
                    if (PacketUtil.hasHeader(hexStr)) {
                        String[] strs = PacketUtil.splitOnHeader(hexStr);

                        if (strs.length > 0) {
                            // 处理第一段，加上上一次多余的数据，正好处理多余的数据
                            String head = strs[0];
                            // A non-empty leading part finishes the packet cached from the
                            // previous notification, so it is joined to pendingData and split
                            // again. Only results of two or three parts are dispatched, and
                            // element 0 is skipped.
                            if(!TextUtils.isEmpty(head)){
                                // 处理第一个包含上一条数据的内容
                                // The tail is added after the cached part so the bytes keep their
                                // order. For example, with pendingData "0600" and head "0431", the
                                // rebuilt text is "55AA06000431".
                                String first = "55AA" + pendingData + head;

                                // pendingData is cleared right after use so the cached tail is
                                // never joined twice.
                                pendingData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + first);

                                String[] strings = PacketUtil.splitOnHeader(first);
                                if (strings.length == 2) {
                                    String packet = "55AA" + strings[1];
                                    PacketDispatcher.dispatch(packet);
                                }else if (strings.length == 3) {
                                    String packet1 = "55AA" + strings[1];
                                    PacketDispatcher.dispatch(packet1);
                                    String packet2 = "55AA" + strings[2];
                                    PacketDispatcher.dispatch(packet2);
                                }
                            }

                            // 只需处理后面的正常数据，是去掉55AA之后的
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs["+i+"]", strs[i]);
                                String packet3 = "55AA" + strs[i];
                                PacketDispatcher.dispatch(packet3);
                            }

                            // 判断最后一段是否是完整的数据，如果不是完整的缓存起来，进行下一次拼接数据
                            int lastIndex = strs.length - 1;
                            String lastPacket = "55AA" + strs[lastIndex];
                            if (!hexStr.endsWith("55AA") && !PacketUtil.isValidPacket(lastPacket)) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }
                    }else {
                        // 不包含55AA，是接着上次往下的数据
                        pendingData += hexStr;
                        String packet = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(packet)) {
                            PacketDispatcher.dispatch(packet);
                            pendingData = "";
                        }
                    }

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

                DjmZ1MainActivity.needRefresh = false;
                // 把全局连接标识改为空，蓝牙连接失败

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
            public void onScanOvertime() {
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });
        // Scanning starts only after the listener is set, so every callback has a receiver.
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int type) {
        super.onVerified(type);

        if (type == 0) {
            PrefsHelper.putString("remaining_time", "1200");
        }


        handler.sendEmptyMessage(393234);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_z1_fragment_operation;
    }

    /**
     * Holds the hex digits of a packet whose end has not yet arrived, without the leading "55AA";
     * it is empty when nothing is pending. Within this fragment only onResponse reads and writes
     * it.
     */
    String pendingData = ""; // 缓存未完整接收的数据

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 with result 17 counts as verification of type 1, which loads a new order
        // without overwriting remaining_time.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
        }
    }

    /**
     * Rebuilds the tiles from scratch. Every tile first gets its default background and grey text,
     * consumableEnabled then chooses between the import/export area and the temperature area, and
     * the switch highlights the active item and darkens the others. Because each call starts from
     * the defaults, no earlier styling is left over. currentItem 0 matches no case.
     */
    private void updateModeUi() {
        item01Bg.setBackground(getResources().getDrawable(R.drawable.djm_z1_operation_item_selector05));
        item02Bg.setBackground(getResources().getDrawable(R.drawable.djm_z1_operation_item_selector02));
        item03Bg.setBackground(getResources().getDrawable(R.drawable.djm_z1_operation_item_selector0202));
        item04Bg.setBackground(getResources().getDrawable(R.drawable.djm_z1_operation_item_selector03));
        item05Bg.setBackground(getResources().getDrawable(R.drawable.djm_z1_operation_item_selector04));
        item06Bg.setBackground(getResources().getDrawable(R.drawable.djm_z1_operation_item_selector05));

        item01Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item01Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));

        item02Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item02Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));

        item03Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item03Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));

        item04Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item04Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));

        item05Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item05Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));

        item06Title.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));

        energyMaxText.setText("60");

        // With consumableEnabled, the import/export area is shown but locked on the export label.
        // Otherwise the temperature area is shown with its text hidden until item 5 is chosen.
        if (consumableEnabled) {
            importExportLayout.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            importExportCheck.setEnabled(false);
            importExportCheck.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_anode_dis));
            importText.setVisibility(View.GONE);
            exportText.setVisibility(View.VISIBLE);
            exportText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
        } else {
            importExportLayout.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            temperatureIcon.setImageResource(R.drawable.z1_temperature_gone);
            temperatureText.setVisibility(View.GONE);
        }

        switch (currentItem) {
            case 1:

                item01Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));
                item02Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_zhenpi_pioa_sel));

                item06Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));


                // 文字黑色
                item01Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item01Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item06Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                break;
            case 2:
                item01Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));
                item03Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_pioa_sel));
                item06Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));


                item01Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item01Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item06Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                break;
            case 3:

                item01Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));
                item04Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_jirou_sel));
                item06Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));


                item01Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item01Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item06Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                break;
            case 4:

                item01Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));
                item05Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_bianpin_sel));
                item06Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));


                item01Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item01Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item06Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                break;
            // Item 5 is the only case that shows the temperature text and sends a command from
            // inside this method. It also lowers the displayed maximum to 10, matching the 0..10
            // range the plus button enforces.
            case 5:

                item01Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));
                item02Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_zhenpi_pioa_disable));
                item03Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_pioa_disable));
                item04Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_jirou_disable));
                item05Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_bianpin_disable));
                item06Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_sel));


                item01Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item01Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item02Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item02Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item03Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item03Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item04Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item04Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item05Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item05Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));

                importExportLayout.setVisibility(View.GONE);
                temperatureLayout.setVisibility(View.VISIBLE);
                temperatureIcon.setImageResource(R.drawable.z1_temperature_nor);
                temperatureText.setVisibility(View.VISIBLE);

                sendCommand("55 AA 05 00 11 33 02 09 1B 34");
                energyMaxText.setText("10");

                break;
            // Item 6 unlocks and checks the import/export box, colours the export label, and keeps
            // the displayed maximum at 60.
            case 6:

                item01Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_sel));
                item02Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_zhenpi_pioa_disable));
                item03Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_zhenpi_pioa_disable));
                item04Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_jirou_disable));
                item05Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_bianpin_disable));
                item06Bg.setBackground(getResources().getDrawable(R.drawable.z1_button_rf_disable));

                item02Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item02Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item03Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item03Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item04Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item04Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item05Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item05Subtitle.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));
                item06Title.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));

                importExportLayout.setVisibility(View.VISIBLE);
                temperatureLayout.setVisibility(View.GONE);

                importExportCheck.setEnabled(true);
                importExportCheck.setBackground(getResources().getDrawable(R.drawable.djm_smy_operation_import_export));
                importExportCheck.setChecked(true);
                importText.setVisibility(View.GONE);
                exportText.setVisibility(View.VISIBLE);
                exportText.setTextColor(getResources().getColor(R.color.DJM_C_FF25B7AA));

                energyMaxText.setText("60");

                break;
        }
    }



    /**
     * Spaces are stripped and the hex text is turned into bytes on the worker thread, so callers
     * on the main thread never wait for a write. After onDestroy shuts commandExecutor down,
     * execute throws RejectedExecutionException, which the catch prints; the command is then
     * dropped.
     */
    public void sendCommand(String command){
        try {
            commandExecutor.execute(new Runnable() {

                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    String cmd = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", cmd);
                    byte[] value = HexUtils.hexToBytes(cmd);
                    writeBleData(value);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The 80 ms sleep before each write spaces consecutive commands. With the single worker
     * thread, the three commands from sendEnergyCommand take at least 240 ms to go out. The write
     * is skipped while bleClient is null, which it is until lazyLoad creates it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBleData(byte[] value) {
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

    @Override
    public void onDestroy() {
        try {
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());

            BleClient.closeOn(commandExecutor, bleClient);
            commandExecutor.shutdown();

            instance = null;
            // Shutting down the scheduler ends the once-a-second 1110 messages. Setting it to null
            // makes a second pass skip this step.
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
     * Adds a point (elapsed second, item) unless the last point has the same item at the same
     * second. This keeps several start and stop calls within one second from adding duplicates.
     */
    private void recordModePoint() {
        boolean flag = false;
        if (modePoints.size() >= 1) {
            if (currentItem == modePoints.get(modePoints.size() - 1).getY() && elapsedSeconds == modePoints.get(modePoints.size() - 1).getX()) {
                flag = true;
            }
        }

        if (flag) {
            return;
        }

        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(currentItem);
        modePoints.add(points);
    }

    /**
     * Builds a step curve. If energy has changed since the last point, the old energy is first
     * repeated at the current second and then the new energy is added; a change from 5 to 6 at
     * second 30 adds (30,5) and then (30,6). The same energy at the same second adds nothing, and
     * the same energy at a later second adds one point.
     */
    private void recordPowerPoint() {
        if (powerPoints.size() >= 1) {
            if (energy == powerPoints.get(powerPoints.size() - 1).getY()) {
                if (elapsedSeconds == powerPoints.get(powerPoints.size() - 1).getX()) {
                    return;
                }
            } else if (powerPoints.size() >= 1) {
                Points points = new Points();
                points.setX(elapsedSeconds);
                points.setY(powerPoints.get(powerPoints.size() - 1).getY());
                powerPoints.add(points);
            }
        }

        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(energy);
        powerPoints.add(points);
    }

    /**
     * Adds a point (elapsed second, temperature) unless the last point holds the same temperature
     * at the same second.
     */
    private void recordTemperaturePoint() {
        if (temperaturePoints.size() >= 1) {
            if (currentTemperature == temperaturePoints.get(temperaturePoints.size() - 1).getY() && elapsedSeconds == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                return;
            }
        }

        Points points = new Points();
        points.setX(elapsedSeconds);
        points.setY(currentTemperature);
        temperaturePoints.add(points);

    }

    // 记录有过的项目
    private void recordItem() {
        if (currentItem == 0) {
            return;
        }

        if (!usedItems.contains(currentItem)) {
            usedItems.add(currentItem);
        }
    }

    /**
     * In item 5 the scale receives energy times six, so the 0..10 range fills the same scale as
     * 0..60; energy 10 shows as 60. While therapy runs, the level is sent as two uppercase hex
     * digits, so 10 becomes "0A", and a power point is recorded.
     */
    private void updateEnergyUiMode5() {
        String value = String.valueOf(energy);
        energyCurrentText.setText(value);
        LogUtil.info("能量 ----------- " + energy);
        LogUtil.info("能量 ----------- " + value);
        int currentEnergy = energy;
        if (currentItem == 5) {
            currentEnergy *= 6;
        }
        energyScale.setEnergy(currentEnergy);

        if (therapyRunning) {
            String energyStr = Integer.toHexString(energy);
            String energyNewStr = energyStr;
            if (energyStr.length() == 1) {
                energyNewStr = "0" + energyNewStr;
            }

            sendCommand(CommandBuilder.buildCommand("06 00 11 31 02 05" + energyNewStr.toUpperCase()));

            recordPowerPoint();
        }
    }

    /**
     * Refreshes the number and the scale. While therapy runs, it sends the switch command (the off
     * form only at energy 0), then the voltage and the frequency, and records a power point.
     */
    private void sendEnergyCommand() {
        String value = String.valueOf(energy);
        energyCurrentText.setText(value);
        LogUtil.info("能量 ----------- " + energy);
        LogUtil.info("能量 ----------- " + value);
        energyScale.setEnergy(energy);

        if (therapyRunning) {
            if (energy == 0) {
                sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
            } else {
                sendCommand("55 AA 06 00 04 31 02 22 01 9C FA");
            }

            // 电压 = 档位 * 2；频率 = 档位 * 4 + 16
            int voltageValue = energy * 2;
            String voltageStr = Integer.toHexString(voltageValue);
            String voltageNewStr = voltageStr.toUpperCase();
            if (voltageNewStr.length() == 1) {
                voltageNewStr = "0" + voltageNewStr;
            }


            int frequencyValue = energy * 4 + 16;
            String frequencyStr = Integer.toHexString(frequencyValue);
            String frequencyNewStr = frequencyStr.toUpperCase();
            switch (frequencyNewStr.length()) {
                case 1:
                    frequencyNewStr = "000" + frequencyNewStr;
                    break;
                case 2:
                    frequencyNewStr = "00" + frequencyNewStr;
                    break;
                case 3:
                    frequencyNewStr = "0" + frequencyNewStr;
                    break;
            }

            // 电压
            sendCommand(CommandBuilder.buildCommand("06 00 04 31 02 1F" + voltageNewStr));
            // 频率
            sendCommand(CommandBuilder.buildCommand("07 00 04 31 02 25" + frequencyNewStr));

            // 记录当前能量点
            recordPowerPoint();
        }
    }

    /**
     * These lists are recreated for each order in initAdapters and in message 393234. Gson
     * serializes them into the record on start, on stop and during the periodic save.
     */
    public ArrayList<Points> powerPoints = null;
    public ArrayList<Points> temperaturePoints = null;
    public ArrayList<Points> modePoints = null;
    public List<Integer> usedItems = new ArrayList<>();

    /**
     * Only startTherapy sets therapyRunning and only stopTherapy clears it. It gates energy
     * commands, item switching and the countdown.
     */
    private boolean therapyRunning = false;
    private boolean overTemperature = false;

    /**
     * Message 393225 copies this value into currentTemperature, and only when item 5 is active.
     */
    public int temperatureValue = 0;
    public String value = null;
    /**
     * Seconds of active therapy in the current order. It is the x value of every point and is
     * reset with each new order.
     */
    public int elapsedSeconds = 0;

    public int elapsedTicks = 0;

    /**
     * Switches the button to stop, marks therapy as running and records the opening points. For
     * items other than 5 the temperature is forced to 0, so their temperature curve holds zeros.
     * The record is created and uploaded only while record_isupload is "false". Message 393234
     * sets that value for each new order and this method sets it to "true", so later starts in the
     * same order only add points.
     */
    private void startTherapy() {
        startButton.setImageResource(R.drawable.z1_button_stop);
        therapyRunning = true;

        recordItem();
        recordModePoint();
        recordPowerPoint();
        if (currentItem != 5) {
            currentTemperature = 0;
        }
        recordTemperaturePoint();


        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String number = PrefsHelper.getString2("djm_uniquenumber");

            // A missing employee name or number is stored as "0".
            if (TextUtils.isEmpty(empName)) {
                empName = "0";
            }

            if (TextUtils.isEmpty(number)) {
                number = "0";
            }

            operationRecord.setCustomerID(PrefsHelper.getString2("client_id"));
            operationRecord.setOrdernumber(PrefsHelper.getString2("verification"));
            operationRecord.setOptionname(empName);
            operationRecord.setOpid(number);
            operationRecord.setClientname(PrefsHelper.getString2("client_name"));
            operationRecord.setShopid(PrefsHelper.getString2("shopid"));
            operationRecord.setNumber(PrefsHelper.getString2("consumable_number"));

            // Time holds the elapsed seconds when the record was created, and date holds the
            // current epoch milliseconds as text.
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            // 当前日期
            operationRecord.setDate(String.valueOf(System.currentTimeMillis()));
            // 能量
            operationRecord.setPower(String.valueOf(energy));
            // 当前项目
            operationRecord.setTemperature(new Gson().toJson(usedItems));
            operationRecord.setTemperatureRecord(new Gson().toJson(modePoints));
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            operationRecord.setRecord(new Gson().toJson(temperaturePoints));
            // 添加设备id信息
            operationRecord.setDeviceid(PrefsHelper.getString2("device_id"));
            // 添加设备编码信息
            operationRecord.setDevicecode(PrefsHelper.getString2("device_code"));

            RecordUploader.uploadNewRecord(getContext(), operationRecord);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * Called on stop, on exit, on disconnect and in onDestroy, so it must work even when therapy
     * is not running. It records the final points, saves the record locally once the current
     * order's record has been created, sets energy to 0 and sends the stop commands.
     */
    private void stopTherapy() {
        recordModePoint();
        recordPowerPoint();
        recordTemperaturePoint();

        operationRecord.setCid(PrefsHelper.getString2("record_cid"));
        operationRecord.setTime(String.valueOf(elapsedSeconds));
        operationRecord.setTemperature(new Gson().toJson(usedItems));
        operationRecord.setTemperatureRecord( new Gson().toJson(modePoints));
        operationRecord.setPowerRecord( new Gson().toJson(powerPoints));
        operationRecord.setRecord( new Gson().toJson(temperaturePoints));
        // The local copy is updated only after startTherapy has created this order's record, that
        // is, when record_isupload is anything but "false", including unset.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }

        startButton.setImageResource(R.drawable.z1_button_start);
        therapyRunning = false;

        // therapyRunning is already false, so sendEnergyCommand only resets the display to 0. The
        // explicit commands below perform the device stop.
        energy = 0;
        sendEnergyCommand();

        // Item 5 uses its own two stop commands. Every other value, including 0, uses the
        // three-command set.
        if (currentItem == 5) {
            sendCommand("55 AA 06 00 11 31 02 05 00 6F 2D");
            sendCommand("55 AA 06 00 11 31 02 02 00 5F 2F");
        } else {
            sendCommand("55 AA 06 00 04 31 02 1F 00 CC 2B");
            sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
            // 结束工作模式
            sendCommand("55 AA 06 00 04 31 02 02 00 9C 22");
        }
    }

    /**
     * Counts countdown ticks and is never reset, so the 20-tick save cycle continues across
     * orders.
     */
    private int tickCount = 0;

    /**
     * Shows the remaining time on every tick and writes the current record to local storage on
     * every 20th tick. The save is skipped when fewer than 20 seconds remain; for example, tick 40
     * with 15 seconds left saves nothing.
     */
    private void tickCountdown() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCount);
        remainingTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

        tickCount++;
        if (tickCount % 20 == 0) {

            if (remainingTime < 20) {
                return;
            }
            operationRecord.setCid(PrefsHelper.getString2("record_cid"));
            operationRecord.setTime(String.valueOf(elapsedSeconds));
            operationRecord.setPower(String.valueOf(energy));
            operationRecord.setTemperature( new Gson().toJson(usedItems));
            operationRecord.setTemperatureRecord( new Gson().toJson(modePoints));
            operationRecord.setPowerRecord(new Gson().toJson(powerPoints));
            operationRecord.setRecord(new Gson().toJson(temperaturePoints));
            RecordUploader.updateLocalRecord(getContext(), operationRecord);
        }
    }

    // 启动定时器

    private void startTimer() {
        // The task only posts message 1110, so every state change happens on the main thread. The
        // first post comes after one second and then once every second at a fixed rate.
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Main-thread handler that applies state changes from the timer, the BLE callbacks and the
     * verification flow. Each message code selects one branch.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1110) {
                // Time advances only while therapy runs and time remains. The sound plays when
                // elapsedSeconds is a multiple of 3 before the increment, that is at 0, 3, 6 and
                // so on.
                if (therapyRunning && remainingTime > 0) {
                    if (elapsedSeconds % 3 == 0) {
                        try {
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId,1,1,0,0,1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    elapsedSeconds++;
                    remainingTime--;
                    tickCountdown();
                }

                // When time runs out during therapy, the therapy is stopped, the user is told and
                // the record is synced. Since therapyRunning is now false, later ticks skip this
                // branch.
                if (remainingTime <= 0 && therapyRunning) {
                    stopTherapy();
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));

                    RecordUploader.syncRecord(getContext(), operationRecord);
                }

            } else if (msg.what == 393222) {
                // For items other than 5, the selection command is sent again before startTherapy;
                // items 4 and 6 share the same command. The message is ignored while item 5 is
                // active or therapy already runs. currentItem 0 sends no selection but still
                // starts.
                if (currentItem != 5 && !therapyRunning) {
                    if (currentItem == 6) {
                        sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    } else if (currentItem == 1) {
                        sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                    } else if (currentItem == 2) {
                        sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                    } else if (currentItem == 3) {
                        sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                    } else if (currentItem == 4) {
                        sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    }

                    startTherapy();
                }
            } else if (msg.what == 393223) {
                // Item 5 starts only through this message, and only while idle.
                if (currentItem == 5 && !therapyRunning) {
                    startTherapy();
                }
            } else if (msg.what == 393224) {
                // 过温度
                temperatureIcon.setImageResource(R.drawable.z1_temperature_warning);
                temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FFFF0000));

                overTemperature = true;
            } else if (msg.what == 393225) {
                // 温度
                if (currentItem == 5) {
                    // 更新温度
                    currentTemperature = temperatureValue;
                    temperatureText.setText(currentTemperature + "℃");
                    recordTemperaturePoint();
                    if (overTemperature && currentTemperature < 40) {
                        overTemperature = false;
                        temperatureIcon.setImageResource(R.drawable.z1_temperature_nor);
                        temperatureText.setTextColor(getResources().getColor(R.color.DJM_C_FF3BAF99));
                    }
                }
            } else if (msg.what == 393232) {
                // Posted by onDisconnect so the stop runs on the main thread.
                stopTherapy();
            } else if (msg.what == 393233) {
                LogUtil.infoDetail("TAG", "GET_TIME   -----------  " + elapsedTicks);
                LogUtil.infoDetail("TAG", "remaining_time   -----------  " + remainingTime);
            } else if (msg.what == 393234) {
                LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " +  PrefsHelper.getString2("remaining_time"));
                // remaining_time must hold a decimal integer. This line sits outside the try
                // block, so any other text throws here. Setting record_isupload to "false" lets
                // the next startTherapy create this order's record.
                remainingTime = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                remainingTimeText.setText(DateFormatUtils.formatDurationHms(remainingTime));

                PrefsHelper.putString("record_isupload", "false");

                try {
                    String consumableNumber = PrefsHelper.getString2("consumable_number_handle");

                    // The consumable code "11" enables item 6 and shows the first tile in place of
                    // the last. Any other value, including empty, enables item 5 instead. An
                    // active item that the new mode does not offer is swapped, 6 to 5 or 5 to 6,
                    // and a selection command is sent.
                    if (TextUtils.isEmpty(consumableNumber)) {
                        consumableEnabled = false;
                        item06Bg.setVisibility(View.VISIBLE);
                        item01Bg.setVisibility(View.GONE);
                        if (currentItem == 6) {
                            currentItem = 5;
                            sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");

                        }
                    } else if ("11".equals(consumableNumber)) {
                        consumableEnabled = true;
                        item06Bg.setVisibility(View.GONE);
                        item01Bg.setVisibility(View.VISIBLE);

                        if (currentItem == 5) {
                            currentItem = 6;
                            sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");

                        }
                    } else {
                        consumableEnabled = false;
                        item06Bg.setVisibility(View.VISIBLE);
                        item01Bg.setVisibility(View.GONE);
                        if (currentItem == 6) {
                            currentItem = 5;
                            sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");

                        }
                    }

                    updateModeUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 创建新的订单
                operationRecord = new DjmOperationRecord();
                elapsedSeconds = 0;

                powerPoints = new ArrayList<Points>();
                modePoints = new ArrayList<Points>();
                temperaturePoints = new ArrayList<Points>();

                usedItems = new ArrayList<Integer>();
            } else if (msg.what == 393235) {
                // Starts a new scan on the existing client.
                onConnect2();
            } else if (msg.what == 393250) {
                PrefsHelper.getString2("software_version");
                // Starts location reporting for the current activity.
                LocationReporter.startLocation(getActivity());
            } else if (msg.what == 393252) {
                // The fault toast appears once per fault. needRefresh stays set until onDisconnect
                // clears it, and while it is set the start button refuses to start.
                if (DjmZ1MainActivity.needRefresh == false) {
                    DjmZ1MainActivity.needRefresh = true;
                    ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                }

                if (therapyRunning) {
                    stopTherapy();
                }
            } else if (msg.what == 2457) {
                stopTherapy();
            }
        }
    };
    /**
     * Set only in message 393234. It decides which tiles and which area updateModeUi shows.
     */
    private boolean consumableEnabled = false;

    @Override
    public void onConnect2() {
        bleClient.startScan();
    }


    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }
}
