/*
 * Runs one treatment session against a Bluetooth device: it scans and connects, reassembles
 * notification bytes into frames for FrameDispatcher, and sends hex commands through a
 * single-thread executor. A scheduler posts message 1110 to the main-thread handler every second,
 * and while running is true that tick counts remainingSeconds down and elapsedTime up. Mode and
 * energy clicks send commands and feed the energy and mode chart lists. startTherapy uploads a new
 * record once per verification, while stopTherapy and every 20th tick only update the local
 * record. Other screens and the device callbacks reach this fragment through current, its public
 * handler and the integer message codes it switches on.
 */
package com.dj.djmshare.ui.smy.fragment;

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

import app.core.DeviceConfig;
import app.ble.ExitTipDialog;
import frame.FrameDispatcher;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.smy.activity.DjmSmyMainActivity;
import com.dj.djmshare.ui.smy.widget.EnergyScaleView;
import com.google.gson.Gson;

import app.ble.TimeoutDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.upload.RecordUploader;

/**
 * Treatment screen for one connected device. It owns the BLE client, the one-second countdown, the
 * energy and mode controls, and the operation record with its two chart point lists. `current`
 * points at the live instance from initData until onDestroy, so other screens can reach it.
 */
public class DjmSmyPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    /**
     * Read by the exit click as a plain non-null check, so after onDestroy clears it the exit path
     * always finishes the activity instead of showing the exit tip.
     */
    public static DjmSmyPhyFragment current;

    private TextView exitView;

    private TextView remainingText;
    private RelativeLayout item1Bg;
    private TextView item01Text;
    private RelativeLayout item2Bg;
    private TextView item02Text1;
    private TextView item02Text2;
    private RelativeLayout item3Bg;
    private TextView item03Text1;
    private TextView item03Text2;
    private RelativeLayout item4Bg;
    private TextView item04Text1;
    private TextView item04Text2;
    private RelativeLayout item5Bg;
    private TextView item05Text1;
    private TextView item05Text2;
    private EnergyScaleView energyScale;
    private TextView energyValue;
    private ImageView energySubButton;
    private ImageView energyAddButton;
    private ImageButton startButton;
    private ImageView startIcon;
    private CheckBox importExportBox;
    private TextView importText;
    private TextView exportText;

    private int therapyMode;   // 0 未选择，1~5
    private int energy;        // 0~60


    /**
     * Set in initViews, replaced from the remaining_time preference when the handler gets 393234,
     * and decremented by one on each 1110 tick, but only while running is true and the value is
     * above zero.
     */
    public int remainingSeconds;      // 剩余时间（秒）
    /**
     * Created by startTimer and shut down in onDestroy; it only posts messages, so all counting
     * happens on the main looper.
     */
    private ScheduledExecutorService scheduler;
    /**
     * One worker thread means queued commands are written strictly in submission order, and since
     * sendBytes sleeps 80 ms before each write, three queued commands take at least 240 ms to go
     * out.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set to true only in startTherapy and back to false in stopTherapy and lazyLoad; it gates the
     * countdown, the energy buttons, mode switching and whether updateEnergyDisplay sends
     * commands.
     */
    private boolean running;   // 是否正在执行


    /**
     * Stays null until lazyLoad runs, so the start click and onConnect2 depend on lazyLoad having
     * run first.
     */
    public BleClient bleClient;

    /**
     * Hex text, without its leading 55AA, of a frame that has not fully arrived; onResponse adds
     * the next notification to it until PacketUtil.isValidPacket accepts the joined text.
     */
    String pendingData = "";

    public int sessionCount = 0;


    /**
     * Filled in stages: startTherapy fills the customer, order and device fields for the first
     * upload, and later stops and ticks only refresh time, power, mode and the two JSON point
     * lists.
     */
    public DjmOperationRecord record;
    public String recordId = null;
    /**
     * Serves as the x value of every chart point, so points added within the same second share an
     * x.
     */
    public int elapsedTime = 0;//累计治疗时间
    /**
     * Both lists are replaced together with record in initViews and in handler case 393234, so
     * each verified session starts with empty charts.
     */
    public ArrayList<Points> powerPoints = null;//能量图
    public ArrayList<Points> temperaturePoints = null;//工程/治疗项目图


    /**
     * Never reset, so the every-20-ticks local save keeps its rhythm across sessions instead of
     * restarting at zero.
     */
    private int tickCounter = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.djm_smy_fragment_operation;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Lets the timeout dialog call back into onConnect2, which starts a new scan.
        TimeoutDialog.setOnConnectListener(this);

        // 1800 seconds is 30 minutes. With zero, the start click takes the initLibrary path
        // instead of starting treatment.
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 1800;
        } else {
            remainingSeconds = 0;
        }
        // remainingText is looked up in initData, so this line depends on initData having run
        // before initViews.
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));

        // Called once per view setup; the first 1110 message arrives after one second, and ticks
        // that come while running is false change nothing.
        startTimer();

        // Sets up an empty record and empty charts so stopTherapy and the tick handler never see
        // null lists, even before any verification.
        elapsedTime = 0;
        record = new DjmOperationRecord();
        powerPoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
    }


    @Override
    public void initListeners() {
        super.initListeners();

        // Registers this fragment to receive onVerified(Context) from RenewManager.
        RenewManager.getInstance().setListener(this);

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 还有剩余时间时弹出退出提示
                stopTherapy();

                // stopTherapy has already run at this point, so the device receives the stop
                // commands whether the user then confirms the exit tip or the activity finishes at
                // once.
                if (current != null && remainingSeconds > 0) {
                    ExitTipDialog.showExitTip(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });

        item1Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every mode button follows this pattern: clicking the mode already chosen does
                // nothing, and switching is refused while running so the device never changes mode
                // mid-session. Only an accepted switch sends a command and redraws the buttons.
                if (therapyMode == 1) return;
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    therapyMode = 1;
                    // Handler case 393222 resends the same string for each mode number, so any
                    // change to a mode's command must also be made there.
                    sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    updateModeButtons();
                }
            }
        });
        item2Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyMode == 2) return;
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    therapyMode = 2;
                    sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                    updateModeButtons();
                }
            }
        });
        item3Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyMode == 3) return;
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    therapyMode = 3;
                    sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                    updateModeButtons();
                }
            }
        });
        item4Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyMode == 4) return;
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    therapyMode = 4;
                    sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                    updateModeButtons();
                }
            }
        });
        item5Bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (therapyMode == 5) return;
                if (running) {
                    ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                } else {
                    therapyMode = 5;
                    sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    updateModeButtons();
                }
            }
        });

        // 能量 -
        energySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Energy moves one step per click and only while running; stepping through
                // updateEnergyDisplay both sends the new level and adds a chart point.
                if (running) {
                    if (energy <= 0) {
                        energy = 0;
                        ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_minimized));
                    } else {
                        energy--;
                        updateEnergyDisplay();
                    }

                } else {
                    //只有理疗开始后才能调节能量
                    ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                }

            }
        });
        // 能量 +
        energyAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    // Holds energy within 0 to 60; the energy scale and the command arithmetic in
                    // updateEnergyDisplay depend on this range.
                    if (energy >= 60) {
                        energy = 60;
                        ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_transferred_to_the_maximum));
                    } else {
                        energy++;
                        updateEnergyDisplay();
                    }

                } else {
                    //只有理疗开始后才能调节能量
                    ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                }

            }
        });

        // 导入导出开关
        importExportBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Exactly one of the two labels shows while the box is enabled; updateModeButtons
                // enables the box only for mode 1 and hides both labels for modes 2 to 5.
                if (isChecked) {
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

                // With no connection the click never starts anything. It either reports that a
                // scan is under way or opens the timeout dialog so the user can reconnect.
                if (bleClient.isConnected()) {
                    // 启动 / 停止逻辑
                    if (running) {
                        stopTherapy();
                    } else {
                        // This flag is set by handler case 393252 and cleared only in
                        // onDisconnect, so after that case fires the start button stays blocked
                        // until the link drops.
                        if (DjmSmyMainActivity.isRunning){
                            ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                            return;
                        }
                        // With no time left, starting first goes through initLibrary, and
                        // ClickDebounce drops repeated fast clicks so it is not entered twice.
                        if (remainingSeconds <= 0) {
                            if (ClickDebounce.isFastClick()) return;
                            initLibrary(getActivity());
                        } else {
                            // 校验必填项
                            if (therapyMode == 0) {
                                ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                return;
                            }
                            // The click itself does not set running; startTherapy runs only when
                            // this fragment's handler receives 393222.
                            sendCommand("55 AA 06 00 04 31 02 02 01 5C E3");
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


    @Override
    public void initData() {
        super.initData();
        // Published before any view lookup, so other screens can reach this instance from this
        // point until onDestroy clears it.
        current = this;

        // Every view field is bound here, and initViews, initListeners and lazyLoad all use these
        // fields, so this lookup has to happen before them.
        exitView = getRootView().findViewById(R.id.djm_smy_operation_tv_exit_order);

        remainingText = getRootView().findViewById(R.id.djm_smy_operation_tv_remaining);

        item1Bg = getRootView().findViewById(R.id.djm_smy_operation_rl_item01_bg);
        item2Bg = getRootView().findViewById(R.id.djm_smy_operation_rl_item02_bg);
        item3Bg = getRootView().findViewById(R.id.djm_smy_operation_rl_item03_bg);
        item4Bg = getRootView().findViewById(R.id.djm_smy_operation_rl_item04_bg);
        item5Bg = getRootView().findViewById(R.id.djm_smy_operation_rl_item05_bg);

        item01Text = getRootView().findViewById(R.id.djm_smy_operation_tv_item01_01);
        item02Text1 = getRootView().findViewById(R.id.djm_smy_operation_tv_item02_01);
        item02Text2 = getRootView().findViewById(R.id.djm_smy_operation_tv_item02_02);
        item03Text1 = getRootView().findViewById(R.id.djm_smy_operation_tv_item03_01);
        item03Text2 = getRootView().findViewById(R.id.djm_smy_operation_tv_item03_02);
        item04Text1 = getRootView().findViewById(R.id.djm_smy_operation_tv_item04_01);
        item04Text2 = getRootView().findViewById(R.id.djm_smy_operation_tv_item04_02);
        item05Text1 = getRootView().findViewById(R.id.djm_smy_operation_tv_item05_01);
        item05Text2 = getRootView().findViewById(R.id.djm_smy_operation_tv_item05_02);

        energyScale = getRootView().findViewById(R.id.djm_smy_operation_energy_scale);
        energyValue = getRootView().findViewById(R.id.djm_smy_operation_tv_energy_current_value);
        energySubButton = getRootView().findViewById(R.id.djm_smy_operation_iv_energy_sub);
        energyAddButton = getRootView().findViewById(R.id.djm_smy_operation_iv_energy_add);

        startButton = getRootView().findViewById(R.id.djm_smy_operation_ib_start);
        startIcon = getRootView().findViewById(R.id.djm_smy_operation_iv_start);

        importExportBox = getRootView().findViewById(R.id.djm_smy_operation_cb_import_export);
        importText = getRootView().findViewById(R.id.djm_smy_operation_tv_import);
        exportText = getRootView().findViewById(R.id.djm_smy_operation_tv_export);

    }

    @Override
    public void lazyLoad() {
        LogUtil.infoDetail("TAG", " Fragment懒加载 ----- DjmSmyPhyFragment  ");

        //项目选择
        therapyMode = 0;

        //能量
        energy = 0;

        updateModeButtons();
        updateEnergyDisplay();

        startIcon.setImageResource(R.drawable.djm_smy_ic_star);
        startButton.setImageResource(R.drawable.djm_smy_star_nor);
        // Resetting running here with therapyMode and energy at zero means updateEnergyDisplay
        // above sent no commands, because its send branch checks running.
        running = false;

        importText.setVisibility(View.VISIBLE);
        exportText.setVisibility(View.GONE);


        //蓝牙连接模块
        bleClient = new BleClient();

        // A new client is made each time lazyLoad runs; onDestroy closes only the one held in
        // bleClient.
        bleClient.init(getActivity());
        // The scan is given two device names: the stored device_code and the fixed second name.
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("K1");
        bleClient.initUUID();

        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");

                // The address is stored with colons removed and upper-cased, e.g.
                // aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF; onDisconnect clears it back to an empty
                // string.
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());

                // Each open screen is told through its own handler with a fixed message code;
                // screens that are not open (null instance) are skipped.
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458753);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }

                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));


                // The first command goes out 500 ms after the connect callback, and location
                // reporting starts a second later at 1500 ms; both run on the main looper through
                // this fragment's handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 04 33 02 18 1B F0");
                    }
                }, 500);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationReporter.startLocation(getActivity());
                    }
                }, 1500);


                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }


                // Any exception from the employee and device check is printed and dropped, so the
                // rest of the connect handling is not affected.
                try {
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onDisconnect() {
                // The dialog is shown only while the fragment is attached, since it needs an
                // activity.
                if (getActivity() != null) {
                    TimeoutDialog.showTimeoutDialog(getActivity());
                }


                LogUtil.infoDetail("TAG", "---已断开");

                // Clearing this flag is what unblocks the start button after a 393252
                // equipment-failure message.
                DjmSmyMainActivity.isRunning = false;

                // Device id, software version and shop name are blanked so nothing from the old
                // connection is kept.
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");

                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(458755);
                }

                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }

                // Stopping goes through this handler so stopTherapy, which touches views, runs on
                // the main looper.
                handler.sendEmptyMessage(393232);

                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }

            }

            @Override
            public void onResponse(byte[] data) {
                // Bytes become hex text; after the space removal below, a header is matched as
                // 55AA and the text is cut into frames.
                String hex = HexUtils.bytesToHex(data).trim();

                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hex);

                // Spaces are removed so that the "55AA" header can be matched in the hex text;
                // only a match on a byte boundary counts.
                hex = hex.replace(" ", "");

                try {
                    // The code treats strs[0] as the text ahead of the first header, which
                    // completes the frame held in pendingData, and each later piece as one frame
                    // whose leading 55AA was removed by the split.
                    if (PacketUtil.hasHeader(hex)) {
                        String[] strs = PacketUtil.splitOnHeader(hex);


                        if (strs.length > 0) {
                            //拼接头部数据
                            String head = strs[0];
                            // The saved tail and this head are joined under one header and split
                            // again: two parts give one finished frame in part 1, three parts give
                            // two frames. An empty head means the notification began on a header,
                            // and pendingData is left as it is.
                            if (!TextUtils.isEmpty(head)) {
                                head = "55AA" + pendingData + head;
                                pendingData = "";

                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + head);

                                String[] joinedParts = PacketUtil.splitOnHeader(head);
                                if (joinedParts.length == 2) {
                                    FrameDispatcher.dispatchFrame("55AA" + joinedParts[1]);
                                } else if (joinedParts.length == 3) {
                                    FrameDispatcher.dispatchFrame("55AA" + joinedParts[1]);
                                    FrameDispatcher.dispatchFrame("55AA" + joinedParts[2]);
                                }

                            }


                            // Every piece after the first is dispatched with its header put back,
                            // the last one included.
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);

                                FrameDispatcher.dispatchFrame("55AA" + strs[i]);
                            }

                            // The last piece counts as incomplete when the text does not end with
                            // a header and it fails validation. It is then kept in pendingData as
                            // well as dispatched above, so the next notification can complete it.
                            String last = "55AA" + strs[strs.length - 1];
                            if (!hex.endsWith("55AA") && !PacketUtil.isValidPacket(last)) {
                                pendingData = strs[strs.length - 1];
                            } else {
                                pendingData = "";
                            }
                        }


                    } else {
                        // A notification with no header is treated as a continuation: it is added
                        // to pendingData and dispatched once the joined text validates, e.g. a
                        // frame split over two notifications is released on the second one.
                        pendingData += hex;
                        String full = "55AA" + pendingData;
                        if (PacketUtil.isValidPacket(full)) {
                            FrameDispatcher.dispatchFrame(full);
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

        // Scanning starts as soon as the listener is in place; onConnect2 starts it again after a
        // timeout.
        bleClient.startScan();

    }

    @Override
    protected void onVerified(int from) {
        super.onVerified(from);
        // A verification from source 0 resets the stored time to 1200 seconds (20 minutes); from
        // other sources, such as onActivityResult, the stored value is kept.
        if (from == 0) {
            PrefsHelper.putString("remaining_time", "1200");
        }

        // Loading time and resetting the record happen in handler case 393234, so both run on the
        // main looper.
        handler.sendEmptyMessage(393234);
    }



    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper. Messages come from the scheduler (1110), the device
            // callbacks, onVerified and other senders that post to this public handler.
            switch (msg.what) {
                case 1110:
                    // 每秒计时
                    if (running) {
                        if (remainingSeconds > 0) {
                            // 每3秒播放一次提示音
                            if (elapsedTime % 3 == 0) {
                                // The sound plays when elapsedTime is a multiple of 3 before the
                                // increment, so it plays at elapsed 0, 3, 6 and so on, including
                                // the first tick of a session. A failed play is only printed.
                                try {
                                    BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // elapsedTime keeps rising across stop and start within one record,
                            // while remainingSeconds only falls. For example, 1200 seconds of time
                            // gives at most 1200 counted seconds.
                            elapsedTime++;
                            remainingSeconds--;
                            updateTimer();
                        }

                        // When the countdown reaches zero during this tick, the session is
                        // stopped, the user is told, and the record is synced. Because stopTherapy
                        // sets running to false, this happens once.
                        if (remainingSeconds <= 0 && running) {
                            stopTherapy();
                            ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                            RecordUploader.syncRecord(getContext(), record);
                        }
                    }
                    break;
                case 2457:
                    //停止治疗
                    stopTherapy();
                    break;
                // Sent by onDisconnect so a dropped link stops the session on the main thread.
                case 393232:
                    stopTherapy();
                    break;
                case 393222:

                    // Ignored while running, so a repeat of this message cannot resend the mode or
                    // start a second time.
                    if (running) return;

                    if (therapyMode == 1) {
                        sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    } else if (therapyMode == 2) {
                        sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                    } else if (therapyMode == 3) {
                        sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                    } else if (therapyMode == 4) {
                        sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                    } else if (therapyMode == 5) {
                        sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    }


                    // startTherapy runs right after the mode command is queued; the command is
                    // written later on the executor thread.
                    startTherapy();



                    break;
                case 393235:
                    onConnect2();
                    break;
                case 393234:

                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));

                    // remaining_time must hold a decimal integer string here, because
                    // Integer.parseInt throws on anything else, e.g. the 1200 written by
                    // onVerified(0).
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));

                    // Setting record_isupload to false arms exactly one upload: the next
                    // startTherapy uploads this new record and sets the flag back to true.
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedTime = 0;
                    record = new DjmOperationRecord();
                    powerPoints = new ArrayList<>();
                    temperaturePoints = new ArrayList<>();

                    break;
                case 393250:

                    PrefsHelper.getString2("software_version");

                    break;
                case 393252:
                    //通知APP
                    if (!DjmSmyMainActivity.isRunning) {
                        // The failure toast is shown only on the first of repeated 393252
                        // messages, because the flag stays true until onDisconnect.
                        DjmSmyMainActivity.isRunning = true;
                        ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                    }

                    //通知结束理疗
                    if (running) {
                        stopTherapy();
                    }

                    break;

            }


        }
    };


    /**
     * 主线程方法：开始理疗后
     * 更新“开始按钮”UI并记录曲线数据点；
     * 记录尚未上传时填写并上传新记录
     */
    private void startTherapy() {

        // 1️⃣ 主线程 UI 操作
        startIcon.setImageResource(R.drawable.djm_smy_ic_stop);
        startButton.setImageResource(R.drawable.djm_smy_star_sel);


        // The start icon and button images above, and this flag, are the only state that marks a
        // session as running.
        running = true;

        // Both charts get a point at the start time, so each later change has a starting value to
        // step from.
        recordTemperature();
        recordPower();


        /*
         * 上传记录
         * */
        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {


            // Runs only for the first start after a verification. An empty employee name or id is
            // sent as 0, and the record is uploaded with the time, energy and mode as they are at
            // this moment.
            String optionName = PrefsHelper.getString2("djm_emp_name");
            String opid = PrefsHelper.getString2("djm_uniquenumber");

            if (TextUtils.isEmpty(optionName)) {
                optionName = "0";
            }

            if (TextUtils.isEmpty(opid)) {
                opid = "0";
            }


            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(optionName);
            record.setOpid(opid);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            // The date is the current time in epoch milliseconds, written as a decimal string.
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setPower(String.valueOf(energy));
            record.setTemperature(String.valueOf(therapyMode));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));

            // The flag is set to true right after the upload call, so later starts in the same
            // verified session skip this block and only update the local record.
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }

    }

    /**
     * 主线程方法：停止理疗后
     * 记录曲线数据点并更新本地记录；
     * 重置按钮和能量，发送停止指令
     */
    private void stopTherapy() {


        // A closing chart point is added before the record is refreshed, so the JSON holds the
        // state at the moment of stopping.
        recordTemperature();
        recordPower();

        // The record gets its cid from the record_cid preference each time it is saved.
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setTemperature(String.valueOf(therapyMode));
        record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        record.setPowerRecord(new Gson().toJson(powerPoints));

        // The local record is updated only once a new record has been uploaded; while the flag is
        // exactly false (case-insensitive), nothing is saved here.
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }

        startIcon.setImageResource(R.drawable.djm_smy_ic_star);
        startButton.setImageResource(R.drawable.djm_smy_star_nor);

        // Energy drops to 0 after running is cleared, so updateEnergyDisplay only redraws and
        // sends no energy commands; the explicit stop commands below are queued instead.
        running = false;
        energy = 0;
        updateEnergyDisplay();

        // These three commands are queued in this order, and onDestroy queues closing the client
        // after them.
        sendCommand("55 AA 06 00 04 31 02 1F 00 CC 2B");
        sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
        sendCommand("55 AA 06 00 04 31 02 02 00 9C 22");

    }

    /**
     * 主线程方法：计时器每秒更新
     * 更新 UI 时间，每 20 次
     * 更新一次本地记录
     */
    private void updateTimer() {
        // ⚙️ 主线程轻量更新
        LogUtil.infoDetail("TAG", "typeTime------" + tickCounter);

        // Runs only for ticks that counted down; every 20th such tick saves the record locally.
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        tickCounter++;

        // 🕒 每20次更新一次记录
        if (tickCounter % 20 == 0) {

            // Within the last 20 seconds the periodic save is skipped; the stop at zero saves the
            // final state.
            if (remainingSeconds < 20) return;

            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setPower(String.valueOf(energy));
            record.setTemperature(String.valueOf(therapyMode));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));

            RecordUploader.updateLocalRecord(getContext(), record);

        }
    }


    /**
     * 发送蓝牙数据；加线程锁防冲突
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void sendBytes(byte[] data) {
        // synchronized together with the 80 ms sleep spaces consecutive writes; with the
        // single-thread executor as the only caller shown, the sleep is what sets the gap.
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {

            // A write before lazyLoad has made the client is skipped, and write errors are
            // printed, not thrown.
            if (bleClient != null) {
                bleClient.writeData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 主线程方法：记录温度图（治疗项目）数据
     */
    private void recordTemperature() {

        // A point is skipped only when it matches the last point exactly in both time and mode;
        // any other combination is added.
        if (temperaturePoints.size() >= 1) {
            if (therapyMode == temperaturePoints.get(temperaturePoints.size() - 1).getY() && elapsedTime == temperaturePoints.get(temperaturePoints.size() - 1).getX()) {
                return;
            }
        }
        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(therapyMode);
        temperaturePoints.add(point);

    }

    /**
     * 主线程方法：记录功率图数据；
     * 更新图列表；
     */
    private void recordPower() {

        // When energy changes, a point at the current time with the old value is added first, so
        // the chart draws a step: last (5,10) then energy 11 at 12 seconds gives (12,10) and
        // (12,11).
        if (powerPoints.size() >= 1) {
            if (energy == powerPoints.get(powerPoints.size() - 1).getY() && elapsedTime == powerPoints.get(powerPoints.size() - 1).getX()) {
                return;
            } else {

                if (powerPoints.size() >= 1) {
                    Points stepPoint = new Points();
                    stepPoint.setX(elapsedTime);
                    stepPoint.setY(powerPoints.get(powerPoints.size() - 1).getY());
                    powerPoints.add(stepPoint);
                }

            }

        }

        // An empty list gets this point alone, as its first point.
        Points newPoint = new Points();
        newPoint.setX(elapsedTime);
        newPoint.setY(energy);
        powerPoints.add(newPoint);


    }


    /**
     * 更新项目选择按钮UI状态（通过 therapyMode）
     */
    private void updateModeButtons() {
        // 重置所有背景
        item1Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item2Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item3Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item4Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item5Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));


        // Every item is first reset to the normal background and light text; the switch below then
        // marks only the chosen mode. Mode 0 keeps this reset look and leaves the import/export
        // box as it was.
        int color = getResources().getColor(R.color.DJM_C_FFCCCCCC);
        item01Text.setTextColor(color);
        item02Text1.setTextColor(color);
        item02Text2.setTextColor(color);
        item03Text1.setTextColor(color);
        item03Text2.setTextColor(color);
        item04Text1.setTextColor(color);
        item04Text2.setTextColor(color);
        item05Text1.setTextColor(color);
        item05Text2.setTextColor(color);

        // 根据 therapyMode 设置当前选中项
        switch (therapyMode) {
            // Choosing mode 1 disables the other four items and darkens their text, and turns the
            // import/export box back on, unchecked, with the import label showing.
            case 1:
                item1Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));
                item2Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item3Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item4Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item5Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));

                int color1 = getResources().getColor(R.color.DJM_C_FF333333);
                item02Text1.setTextColor(color1);
                item02Text2.setTextColor(color1);
                item03Text1.setTextColor(color1);
                item03Text2.setTextColor(color1);
                item04Text1.setTextColor(color1);
                item04Text2.setTextColor(color1);
                item05Text1.setTextColor(color1);
                item05Text2.setTextColor(color1);

                importExportBox.setEnabled(true);
                importExportBox.setBackground(getResources().getDrawable(R.drawable.djm_smy_operation_import_export));
                importExportBox.setChecked(false);
                importText.setVisibility(View.VISIBLE);
                exportText.setVisibility(View.GONE);
                break;
            // Modes 2 to 5 disable only item 1 and darken its text, and switch off the
            // import/export box with both labels hidden.
            case 2:
                item1Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item2Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));

                item01Text.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));

                importExportBox.setEnabled(false);
                importExportBox.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_anode_dis));
                importText.setVisibility(View.GONE);
                exportText.setVisibility(View.GONE);

                break;
            case 3:
                item1Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item3Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));

                item01Text.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));

                importExportBox.setEnabled(false);
                importExportBox.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_anode_dis));
                importText.setVisibility(View.GONE);
                exportText.setVisibility(View.GONE);

                break;
            case 4:
                item1Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item4Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));

                item01Text.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));

                importExportBox.setEnabled(false);
                importExportBox.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_anode_dis));
                importText.setVisibility(View.GONE);
                exportText.setVisibility(View.GONE);

                break;
            case 5:
                item1Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_dis));
                item5Bg.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));

                item01Text.setTextColor(getResources().getColor(R.color.DJM_C_FF333333));

                importExportBox.setEnabled(false);
                importExportBox.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_anode_dis));
                importText.setVisibility(View.GONE);
                exportText.setVisibility(View.GONE);

                break;
        }

    }

    /**
     * 更新能量显示，理疗中时发送能量指令
     */
    private void updateEnergyDisplay() {

        // The screen and scale always show the new value; commands are sent only while running.
        String energyStr = String.valueOf(energy);
        energyValue.setText(energyStr);
        LogUtil.info("能量 ----------- " + energy);
        LogUtil.info("能量 ----------- " + energyStr);
        energyScale.setEnergy(energy);

        if (running) {
            // A separate command is sent for energy 0 and for any other value, before the level
            // itself.
            if (energy == 0) {
                sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
            } else {
                sendCommand("55 AA 06 00 04 31 02 22 01 9C FA");
            }

            // 发送能量调节指令
            int targetnum = energy * 2;
            // Worked values: energy 10 gives 20 and 56, i.e. hex 14 and 0038; energy 60 gives 120
            // and 256, i.e. 78 and 0100; energy 0 gives 00 and 0010.
            int centigradecurrent = energy * 4 + 16;
            String targetnum_str = Integer.toHexString(targetnum).toUpperCase();
            String centigradecurrent_str = Integer.toHexString(centigradecurrent).toUpperCase();
            // Within 0 to 60, targetnum is at most 120 (hex 78), so padding to two digits covers
            // every case.
            if (targetnum_str.length() == 1) {
                targetnum_str = "0" + targetnum_str;
            }
            // The second value is zero-padded to four hex digits; the range 16 to 256 needs at
            // most three digits before padding.
            switch (centigradecurrent_str.length()) {
                case 1:
                    centigradecurrent_str = "000" + centigradecurrent_str;
                    break;
                case 2:
                    centigradecurrent_str = "00" + centigradecurrent_str;
                    break;
                case 3:
                    centigradecurrent_str = "0" + centigradecurrent_str;
                    break;
            }

            // CommandBuilder receives the text without the 55AA header; the two level commands go
            // out after the on/off command above.
            sendCommand(CommandBuilder.build("06 00 04 31 02 1F" + targetnum_str));
            sendCommand(CommandBuilder.build("07 00 04 31 02 25" + centigradecurrent_str));

            // Each energy change while running adds chart points through recordPower's step logic.
            recordPower();

        }
    }

    /**
     * 指令中转方法：在子线程中发送十六进制指令
     */
    public void sendCommand(String hexStr) {
        // Returns at once; the string is converted and written later on commandExecutor. Once
        // onDestroy has shut the executor down, execute throws RejectedExecutionException, which
        // the catch only prints.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Spaces are optional in callers' strings, since they are removed before
                    // conversion, so 55 AA 06 and 55AA06 give the same bytes.
                    String command = hexStr.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", command);
                    byte[] bytes = HexUtils.hexToBytes(command);
                    sendBytes(bytes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时任务
     */
    private void startTimer() {
        // Each call makes a new pool, and onDestroy shuts down only the one held in scheduler, so
        // startTimer should run once per instance.
        scheduler = Executors.newScheduledThreadPool(10);

        // The task only posts message 1110; the handler reads and changes all the counting state
        // on the main looper.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1110);
            }
        }, 1, 1, TimeUnit.SECONDS);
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
    public void onDestroy() {

        try {

            // Stopping first queues the stop commands and saves the record before the executor is
            // closed.
            stopTherapy();

            // Runs after stopTherapy has saved the local record.
            RecordUploader.uploadTemporaryRecords(getActivity());


            try {
                //关闭蓝牙
                if (bleClient != null) {
                    // Queued behind the stop commands, so the client closes after they are written.
                    BleClient.closeOn(commandExecutor, bleClient);
                }
                // shutdown still lets queued tasks finish, so the stop commands and the close
                // already in the queue are still written.
                commandExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared before the scheduler stops, so a 1110 message already in the queue can still
            // reach the handler after this point.
            current = null;

            // Stops new ticks; messages already posted to handler are not removed here.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request and result pair counts as a verification; onVerified(1) keeps the
        // stored time and reloads the session through message 393234.
        if (requestCode == 16 && resultCode == 17) {

            onVerified(1);

        }

    }

    @Override
    public void onConnect2() {
        // Called from the timeout dialog to scan again; bleClient must already be set by lazyLoad.
        bleClient.startScan();
    }

    @Override
    public void onVerified(Context context) {
        // This is RenewManager's listener callback, separate from the protected onVerified(int)
        // above.
        checkValidation(context);
    }


}
