/*
 * Runs one therapy session screen for a BLE device: the user picks one of four levels, starts and
 * stops therapy, and sets energy between 0 and 60, with each change sent as a hex command frame. A
 * one-second timer posts message 1110 to the main-thread handler, which counts down
 * remainingSeconds, plays a sound and saves the session record at intervals; other message ids
 * start, stop or reload the session. Outgoing frames are queued on one background thread and
 * written with an 80 ms gap, while incoming bytes are reassembled into frames in onResponse and
 * passed to FrameDispatcher. A record is uploaded when therapy first starts for an order, and is
 * then updated locally every 20 running seconds and on each stop. initViews and lazyLoad use views
 * found in initData without null checks, so initData has to run first.
 */
package com.dj.djmshare.ui.dbj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.upload.RecordUploader;
import app.util.ClickDebounce;
import app.util.CommandBuilder;
import app.util.DateFormatUtils;
import app.util.HexUtils;
import app.util.LocationReporter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;
import app.util.RenewManager;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.base.BaseDjmFragment;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.ui.dbj.activity.DjmDbjMainActivity;
import com.dj.djmshare.ui.dbj.widget.EnergyScaleView;
import com.dj.djmshare.ui.record.bean.DjmOperationRecord;
import com.dj.djmshare.ui.record.bean.Points;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.google.gson.Gson;

import app.serial2.FrameDispatcher;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Also receives renewal verification through onVerified(Context), and rescan requests as the
 * timeout dialog's connect listener through onConnect2.
 */
public class DjmDbjPhyFragment extends BaseDjmFragment implements RenewManager.OnVerifiedListener, TimeoutDialog.TimeoutConnectListener {

    // 显示剩余时间的文本控件
    private TextView remainingText;

    /**
     * Set in initData and cleared in onDestroy; while it is null the exit button finishes the
     * activity directly, without the exit dialog.
     */
    public static DjmDbjPhyFragment instance = null;
    /**
     * Replaced by a new client on every lazyLoad call and null before the first one; the start
     * button and onConnect2 call it without a null check.
     */
    public BleClient bleClient = null;

    private TextView exitOrderText;

    // UI 控件
    private RelativeLayout item02Layout;
    private RelativeLayout item03Layout;
    private RelativeLayout item04Layout;
    private RelativeLayout item05Layout;
    /**
     * Hex text, with spaces removed and without its leading "55AA", of a frame whose bytes have
     * not all arrived yet; onResponse puts "55AA" and this text in front of the next data before
     * dispatching it.
     */
    String receiveBuffer = "";
    private TextView item02TitleText;
    private TextView item02ValueText;
    private TextView item03TitleText;
    private TextView item03ValueText;
    private TextView item04TitleText;
    private TextView item04ValueText;
    private TextView item05TitleText;
    private TextView item05ValueText;
    private EnergyScaleView energyScale;
    private TextView energyValueText;
    private ImageView energySubButton;
    private ImageView energyAddButton;
    private ImageButton startButton;
    private ImageView startIcon;
    /**
     * 0 means no level is chosen, and the start button refuses to start in that case; values 1 to
     * 4 belong to item02 through item05, and each level sends its own fixed frame.
     */
    private int temperatureLevel;
    /**
     * The minus and plus buttons keep this within 0..60, and stopTherapy and lazyLoad reset it to
     * 0.
     */
    private int energy;

    // 状态变量
    public int totalTime = 0;
    /**
     * Seconds left in the session. It is set from stored remaining_time (393234), from totalTime
     * (393233) or to 1800 or 0 in initViews, and it only counts down while running. At 0 the start
     * button calls initLibrary instead of starting.
     */
    public int remainingSeconds;
    /**
     * True only between startTherapy and stopTherapy; it gates the countdown, the energy buttons
     * and switching between levels.
     */
    private boolean running;

    public String pendingText = null;
    private ScheduledExecutorService scheduler;
    /**
     * A single thread keeps frames in the order they were submitted, and writeBytes adds an 80 ms
     * pause before each one.
     */
    private final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Seconds of actual running time in the current order. It is the x value of chart points and
     * the record's time, and it is reset for each new order in the 393234 branch.
     */
    public int elapsedTime = 0;
    public DjmOperationRecord record;

    // 数据记录
    public ArrayList<Points> powerPoints = null;
    public ArrayList<Points> temperaturePoints = null;
    /**
     * Counts running ticks over the fragment's whole life and is not reset per order, so the
     * 20-tick save rhythm carries on across orders.
     */
    private int tickCounter = 0;

    /**
     * Runs on the main looper, so UI and record state are changed only on that thread. Messages
     * come from the timer (1110), from this fragment (0x00060010, 0x00060012) and from other
     * classes.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int messageId = message.what;
            // Timer tick. With remainingSeconds at 3 and running true, three ticks bring it to 0,
            // and the second check on that third tick stops therapy, shows the completion toast
            // and syncs the record within the same message.
            if (messageId == 1110) {
                // 每秒执行
                if (running && remainingSeconds > 0) {
                    // elapsedTime is tested before it is incremented, so the sound plays at
                    // elapsed 0, 3, 6 and so on: on the first running second and every third one
                    // after it.
                    if (elapsedTime % 3 == 0) {
                        try {
                            // 工作状态音效反馈
                            BaseApplication.soundPool.play(BaseApplication.workingSoundId, 1, 1, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    elapsedTime++;
                    remainingSeconds--;
                    refreshRecord();
                }
                // Checked after the decrement so that therapy stops on the tick that reaches 0,
                // not one second later.
                if (remainingSeconds <= 0 && running) {
                    stopTherapy();
                    // 提示理疗结束
                    ToastUtils.showToast(getActivity(), getString(R.string.the_physical_therapy_has_been_completed));
                    // 结束时同步记录
                    RecordUploader.syncRecord(getContext(), record);
                }
            } else if (messageId == 393222) {
                // 发送开始信号
                if (!running) {
                    // Start request: unless already running, it resends the chosen level's frame
                    // and then switches the UI to running through startTherapy. At level 0 no
                    // level frame is sent, but therapy still starts.
                    if (temperatureLevel == 1) {
                        sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                    } else if (temperatureLevel == 2) {
                        sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                    } else if (temperatureLevel == 3) {
                        sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                    } else if (temperatureLevel == 4) {
                        sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                    }
                    startTherapy();
                }
            } else if (messageId == 393232) {
                // 停止理疗
                stopTherapy();
            } else if (messageId != 393233) {
                // Every id except 1110, 393222, 393232 and 393233 reaches this chain; 393233 goes
                // to the final else instead. 393232 equals 0x00060010, the id onDisconnect posts,
                // so a disconnect stops therapy.
                if (messageId == 393234) {
                    // 393234 equals 0x00060012, which onVerified(int) posts. It begins a new
                    // order: it reloads the time, marks the record as not yet uploaded, and clears
                    // elapsed time and both point lists.
                    LogUtil.infoDetail("TAG", "remaining_time   ------ SharedHelper -----  " + PrefsHelper.getString2("remaining_time"));
                    // This throws NumberFormatException if the stored value is missing or not a
                    // number. This path expects onVerified(int) or other code to have stored a
                    // number first.
                    remainingSeconds = Integer.parseInt(PrefsHelper.getString2("remaining_time"));
                    remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
                    // This "false" lets the next startTherapy upload the new record; startTherapy
                    // then sets it to "true" so later starts in the same order do not upload
                    // again.
                    PrefsHelper.putString("record_isupload", "false");
                    elapsedTime = 0;
                    record = new DjmOperationRecord();
                    powerPoints = new ArrayList<>();
                    temperaturePoints = new ArrayList<>();
                } else if (messageId == 393235) {
                    // 393235 rescans with the current client, the same call the timeout dialog's
                    // listener gets.
                    onConnect2();
                } else if (messageId != 393250) {
                    if (messageId == 393252) {
                        // 处理错误事件
                        if (!DjmDbjMainActivity.initialized) {
                            DjmDbjMainActivity.initialized = true;
                            // 显示故障提示
                            ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                        }
                        if (running) {
                            stopTherapy();
                        }
                    } else if (messageId == 2457) {
                        stopTherapy();
                    }
                } else {
                    PrefsHelper.getString2("software_version");
                    // For 393250, location reporting is started with the current activity.
                    LocationReporter.startLocation(getActivity());
                }
            } else {
                // 393233: the session length is taken from totalTime, a public field that this
                // class never assigns itself.
                remainingSeconds = totalTime;
                LogUtil.infoDetail("TAG", "GET_TIME   -----------  " + totalTime);
                LogUtil.infoDetail("TAG", "remaining_time   -----------  " + remainingSeconds);
            }
        }
    };

    /**
     * Called once per running tick, after the decrement. It refreshes the remaining-time text on
     * every tick and writes the record locally on every 20th tick. For example, ticks 20, 40 and
     * 60 save; a 20th tick with fewer than 20 seconds left skips the save, and the stop at 0 then
     * saves the final state.
     */
    private void refreshRecord() {
        LogUtil.infoDetail("TAG", "typeTime------" + tickCounter);
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        tickCounter++;
        // 每20秒同步一次记录
        if (tickCounter % 20 == 0) {
            if (remainingSeconds < 20) {
                return;
            }
            record.setCid(PrefsHelper.getString2("record_cid"));
            record.setTime(String.valueOf(elapsedTime));
            record.setPower(String.valueOf(energy));
            record.setTemperature(String.valueOf(temperatureLevel));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            // 更新记录
            RecordUploader.updateLocalRecord(getContext(), record);
        }
    }

    /**
     * Write bytes to the BLE client.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] bytes) {
        // Runs on commandExecutor's single thread. The 80 ms sleep before every write spaces out
        // consecutive frames, so stopTherapy's three frames take at least 240 ms. When bleClient
        // is null the write is skipped silently, and write errors are only printed.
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


    /**
     * Appends (elapsedTime, temperatureLevel) unless the last point has the same x and the same y.
     * For example, if the last point is (12, 2), a call at elapsed 12 with level 2 adds nothing,
     * while a call at elapsed 13 adds (13, 2).
     */
    private void recordTemperaturePoint() {
        if (temperaturePoints.size() >= 1 && temperatureLevel == temperaturePoints.get(temperaturePoints.size() - 1).getY() && elapsedTime == temperaturePoints.get(temperaturePoints.size() - 1).getX())
            return;

        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(temperatureLevel);
        temperaturePoints.add(point);
    }

    /**
     * Builds a step-shaped power series: if energy differs from the last y, it first adds a point
     * with the old y at the current time and then one with the new value. For example, last point
     * (10, 3) with energy 4 at elapsed 15 adds (15, 3) and (15, 4). Same energy at the same time
     * adds nothing, same energy later adds one point, and an empty list just gets its first point.
     */
    private void recordPowerPoint() {
        if (powerPoints.size() >= 1) {
            float y = energy;
            if (y == powerPoints.get(powerPoints.size() - 1).getY()) {
                if (elapsedTime == powerPoints.get(powerPoints.size() - 1).getX())
                    return;
            } else if (powerPoints.size() >= 1) {
                Points p0 = new Points();
                p0.setX(elapsedTime);
                p0.setY(powerPoints.get(powerPoints.size() - 1).getY());
                powerPoints.add(p0);
            }
        }
        Points point = new Points();
        point.setX(elapsedTime);
        point.setY(energy);
        powerPoints.add(point);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_dbj_fragment_operation;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Registers this fragment as the timeout dialog's listener so that the dialog can reach
        // onConnect2, which rescans.
        TimeoutDialog.setOnConnectListener(this);

        // With DeviceConfig.isFlagE set, 1800 seconds (30:00) are available at once; otherwise the
        // value is 0, and the start button first goes through initLibrary.
        if (DeviceConfig.isFlagE) {
            remainingSeconds = 1800;
        } else {
            remainingSeconds = 0;
        }
        remainingText.setText(DateFormatUtils.formatDurationHms(remainingSeconds));
        // The timer runs for the fragment's whole life, and the handler ignores its ticks while
        // therapy is not running.
        startTimer();

        elapsedTime = 0;
        // These must exist before stopTherapy runs, because onDestroy and the exit button call it
        // even when no order has started.
        record = new DjmOperationRecord();
        powerPoints = new ArrayList<>();
        temperaturePoints = new ArrayList<>();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Registers for renewal verification callbacks, which arrive in onVerified(Context).
        RenewManager.getInstance().setListener(this);
        //退出按钮事件
        exitOrderText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping first sends the stop frames and saves the record; only then
                        // does the code decide whether to leave, and with time left a dialog asks
                        // before the activity finishes.
                        stopTherapy();

                        if (instance != null) {
                            if (remainingSeconds <= 0) {
                                getActivity().finish();
                            } else {
                                ExitTipDialog.showExitTip(getActivity());
                            }
                        } else {
                            getActivity().finish();
                        }
                    }
                });
        // The four level buttons follow one pattern: clicking the level already chosen does
        // nothing, switching is refused while running, and otherwise the new level's frame is sent
        // at once and the highlight is updated.
        item02Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (temperatureLevel == 1) {
                            return;
                        }
                        if (running) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                            return;
                        }
                        temperatureLevel = 1;
                        sendCommand("55 AA 06 00 04 31 02 17 01 CC ED");
                        updateItemSelection();
                    }
                });

        item03Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (temperatureLevel == 2) {
                            return;
                        }
                        if (running) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                            return;
                        }
                        temperatureLevel = 2;
                        sendCommand("55 AA 06 00 04 31 02 17 02 CD AD");
                        updateItemSelection();
                    }
                });


        item04Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (temperatureLevel == 3) {
                            return;
                        }
                        if (running) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                            return;
                        }
                        temperatureLevel = 3;
                        sendCommand("55 AA 06 00 04 31 02 17 03 0D 6C");
                        updateItemSelection();
                    }
                });


        item05Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (temperatureLevel == 4) {
                            return;
                        }
                        if (running) {
                            ToastUtils.showToast(getActivity(), getString(R.string.Physiotherapy_has_started_Please_suspend_therapy_and_switch_items));
                            return;
                        }
                        temperatureLevel = 4;
                        sendCommand("55 AA 06 00 04 31 02 17 04 CF 2D");
                        updateItemSelection();
                    }
                });

        energySubButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Energy changes only while running. The checks keep it within 0..60, and
                        // each accepted step resends the energy frames through updateEnergy.
                        if (running) {
                            if (energy <= 0) {
                                energy = 0;
                                ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_minimized));
                                return;
                            }
                            energy--;
                            updateEnergy();
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                        }
                    }
                });


        energyAddButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (running) {
                            if (energy >= 60) {
                                energy = 60;
                                ToastUtils.showToast(getActivity(), getString(R.string.Energy_has_been_transferred_to_the_maximum));
                                return;
                            }
                            energy++;
                            updateEnergy();
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.After_the_physiotherapy_begins_adjust_the_energy));
                        }
                    }
                });


        startButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bleClient is created in lazyLoad, which this relies on having run
                        // before any click.
                        if (bleClient.isConnected()) {
                            // While connected, this one button toggles. If running, it stops. If
                            // not running, it is blocked by an earlier fault, goes to initLibrary
                            // when no time is left (with click debounce), or sends the start frame
                            // once a level is chosen. The UI changes to running only when message
                            // 393222 arrives, not here.
                            if (running) {
                                stopTherapy();
                            } else {
                                if (DjmDbjMainActivity.initialized) {
                                    ToastUtils.showToast(getActivity(), getString(R.string.equipment_failure));
                                } else {
                                    if (remainingSeconds <= 0) {
                                        if (ClickDebounce.isFastClick()) {
                                            return;
                                        }
                                        initLibrary(getActivity());
                                    } else {
                                        if (temperatureLevel == 0) {
                                            ToastUtils.showToast(getActivity(), getString(R.string.please_choose_therapy_project));
                                        } else {
                                            sendCommand("55 AA 06 00 04 31 02 02 01 5C E3");
                                        }
                                    }
                                }
                            }
                        } else if (getActivity() != null) {
                            // When not connected, a scan in progress only shows a toast; otherwise
                            // the timeout dialog is shown.
                            if (bleClient.isScanning()) {
                                // 正在尝试连接
                                ToastUtils.showToast(getActivity(), getString(R.string.connecting));
                            } else {
                                TimeoutDialog.showTimeoutDialog(getActivity());
                            }
                        }
                    }
                });
    }

    @Override
    public void initData() {
        super.initData();
        instance = this;
        // 初始化界面控件
        exitOrderText = getRootView().findViewById(R.id.djm_dbj_operation_tv_exit_order);
        remainingText = getRootView().findViewById(R.id.djm_dbj_operation_tv_remaining);
        item02Layout = getRootView().findViewById(R.id.djm_dbj_operation_rl_item02_bg);
        item03Layout = getRootView().findViewById(R.id.djm_dbj_operation_rl_item03_bg);
        item04Layout = getRootView().findViewById(R.id.djm_dbj_operation_rl_item04_bg);
        item05Layout = getRootView().findViewById(R.id.djm_dbj_operation_rl_item05_bg);
        item02TitleText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item02_01);
        item02ValueText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item02_02);
        item03TitleText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item03_01);
        item03ValueText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item03_02);
        item04TitleText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item04_01);
        item04ValueText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item04_02);
        item05TitleText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item05_01);
        item05ValueText = getRootView().findViewById(R.id.djm_dbj_operation_tv_item05_02);
        energyScale = getRootView().findViewById(R.id.djm_dbj_operation_energy_scale);
        energyValueText = getRootView().findViewById(R.id.djm_dbj_operation_tv_energy_current_value);
        energySubButton = getRootView().findViewById(R.id.djm_dbj_operation_iv_energy_sub);
        energyAddButton = getRootView().findViewById(R.id.djm_dbj_operation_iv_energy_add);
        startButton = getRootView().findViewById(R.id.djm_dbj_operation_ib_start);
        startIcon = getRootView().findViewById(R.id.djm_dbj_operation_iv_start);
    }

    @Override
    public void lazyLoad() {
        // Puts level, energy and the start button back to idle, then builds, configures and starts
        // a new BLE client.
        temperatureLevel = 0;
        energy = 0;
        updateItemSelection();
        updateEnergy();
        startIcon.setImageResource(R.drawable.djm_dbj_ic_start_ic);
        startButton.setImageResource(R.drawable.djm_dbj_ic_start_bg);
        running = false;
        // A new client is built each time lazyLoad runs. The name read from storage is matched
        // first, with "T1" as the second name.
        bleClient = new BleClient();
        bleClient.init(getActivity());
        bleClient.setBluetoothName(PrefsHelper.getString2("device_code"));
        bleClient.setSecondBluetoothName("T1");
        bleClient.initUUID();
        bleClient.setOnBleListener(new BleClient.OnBleListener() {
            @Override
            public void onConnected() {
                // On connect it dismisses the timeout dialog, stores the device address with
                // colons removed and in upper case as device_id, tells the About, Set and
                // Bluetooth screens when they are alive, and sends a fixed frame after 500 ms.
                TimeoutDialog.dismissTimeoutDialog();
                LogUtil.infoDetail("TAG", "---连接成功");
                PrefsHelper.putString("device_id", bleClient.getDeviceAddress().replace(":", "").toUpperCase());
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070001);
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x00080001);
                }
                ToastUtils.showToast(getActivity(), getString(R.string.Bluetooth_connection_success));
                // The delay runs on the main handler and sendCommand then queues the frame, so
                // with writeBytes' 80 ms sleep it leaves about 580 ms after the connect.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("55 AA 05 00 04 33 02 18 1B F0");
                    }
                }, 500);
                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x00060006);

                try {
                    // Errors from checkEmployeeAndDevice are caught, so they cannot break the rest
                    // of the connect callback.
                    checkEmployeeAndDevice(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect() {
                // On disconnect it shows the timeout dialog, clears the fault flag and the stored
                // device id, version and shop name, and stops therapy through message 0x00060010
                // (393232).
                if (getActivity() != null) TimeoutDialog.showTimeoutDialog(getActivity());
                LogUtil.infoDetail("TAG", "---已断开");
                DjmDbjMainActivity.initialized = false;
                PrefsHelper.putString("device_id", "");
                PrefsHelper.putString("software_version", "");
                PrefsHelper.putString("device_shop_name", "");
                if (DjmAboutActivity.instance != null)
                    DjmAboutActivity.instance.messageHandler.sendEmptyMessage(0x00070003);
                if (DjmSetFragment.instance != null)
                    DjmSetFragment.instance.handler.sendEmptyMessage(0x00080002);
                handler.sendEmptyMessage(0x00060010);

                if (DjmBluetoothActivity.instance != null)
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(0x00060004);
            }

            @Override
            public void onResponse(byte[] data) {
                String hexStr = HexUtils.bytesToHex(data).trim();
                LogUtil.infoDetail("TAG", "  收到蓝牙消息  " + hexStr);
                String str = hexStr.replace(" ", "");

                // The incoming bytes become one hex string without spaces. If it contains the
                // "55AA" header, the text before the first header (strs[0]) finishes the buffered
                // partial frame, and each later piece is dispatched with the header put back. The
                // last piece is kept in receiveBuffer when the data does not end on a header and
                // that piece is not a valid packet. Without a header, the data is appended to the
                // buffer and dispatched once the whole buffer forms a valid packet.
                try {
                    if (PacketUtil.hasHeader(str)) {
                        String[] strs = PacketUtil.splitOnHeader(str);
                        if (strs.length > 0) {
                            String frag = strs[0];
                            if (!TextUtils.isEmpty(frag)) {
                                // frag starts with "55AA", so splitting it gives an empty first
                                // piece followed by one or two frames, the two cases handled
                                // below; any other number of pieces is not dispatched.
                                frag = "55AA" + receiveBuffer + frag;
                                receiveBuffer = "";
                                LogUtil.infoDetail("TAG", "拼接起来的数据 ------ " + frag);
                                // 增加不同情况
                                String[] str2 = PacketUtil.splitOnHeader(frag);
                                if (str2.length == 2) {
                                    FrameDispatcher.dispatch("55AA" + str2[1]);
                                } else if (str2.length == 3) {
                                    FrameDispatcher.dispatch("55AA" + str2[1]);
                                    FrameDispatcher.dispatch("55AA" + str2[2]);
                                }
                            }
                            for (int i = 1; i < strs.length; i++) {
                                LogUtil.infoDetail("strs[" + i + "]", strs[i]);
                                FrameDispatcher.dispatch("55AA" + strs[i]);
                            }
                            // 判断最后一条数据
                            if (!str.endsWith("55AA") && !PacketUtil.isValidPacket("55AA" + strs[strs.length - 1])) {
                                receiveBuffer = strs[strs.length - 1];
                            } else {
                                receiveBuffer = "";
                            }
                        }
                    } else {
                        // 拼接未完整的数据
                        receiveBuffer += str;
                        str = "55AA" + receiveBuffer;
                        if (PacketUtil.isValidPacket(str)) {
                            FrameDispatcher.dispatch(str);
                            receiveBuffer = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout is only logged here.
                LogUtil.infoDetail("TAG", "---连接超时");
            }
        });
        bleClient.startScan();
    }

    @Override
    protected void onVerified(int type) {
        super.onVerified(type);
        // Type 0 stores a new 1200 seconds (20:00); any other type keeps the stored
        // remaining_time. In both cases message 0x00060012 (393234) then loads that value and
        // starts a new order.
        if (type == 0) {
            PrefsHelper.putString("remaining_time", "1200");
        }
        handler.sendEmptyMessage(0x00060012);
    }

    // 更新档位按钮样式
    private void updateItemSelection() {
        // Resets all four items to the unselected drawable and grey text, then changes only the
        // chosen item's background; the text stays grey for the chosen item too, and level 0
        // leaves every item unselected.
        item02Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item03Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item04Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item05Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_nor));
        item02TitleText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item02ValueText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item03TitleText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item03ValueText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item04TitleText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item04ValueText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item05TitleText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        item05ValueText.setTextColor(getResources().getColor(R.color.DJM_C_FFCCCCCC));
        if (temperatureLevel == 1) {
            item02Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));
        } else if (temperatureLevel == 2) {
            item03Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));
        } else if (temperatureLevel == 3) {
            item04Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));
        } else if (temperatureLevel == 4) {
            item05Layout.setBackground(getResources().getDrawable(R.drawable.djm_smy_btn_ion_sel));
        }
    }

    // 根据当前能量值更新界面
    private void updateEnergy() {
        // Always refreshes the label and the scale, but sends frames only while running: first a
        // frame chosen by whether energy is zero, then two built frames with values derived from
        // energy, and finally a power point is recorded.
        String energyStr = String.valueOf(energy);
        energyValueText.setText(energyStr);
        LogUtil.info("能量 ----------- " + energy);
        LogUtil.info("能量 ----------- " + energyStr);
        energyScale.setEnergy(energy);
        if (running) {
            // 发送能量指令
            if (energy == 0) {
                sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
            } else {
                sendCommand("55 AA 06 00 04 31 02 22 01 9C FA");
            }

            // For energy 5, 5*2 = 10 becomes "A", padded to "0A", and 5*4+16 = 36 becomes "24",
            // padded to "0024". At the maximum of 60, 120 becomes "78" and 256 becomes "100",
            // padded to "0100", so neither value needs more digits than it is padded to.
            energyStr = Integer.toHexString(energyStr.length() == 1 ? (energy * 2) : (energy * 2)).toUpperCase();
            String time = Integer.toHexString(energyStr.length() == 1 ? (energy * 4 + 16) : (energy * 4 + 16)).toUpperCase();
            if (energyStr.length() == 1) {
                energyStr = "0" + energyStr;
            }

            // 根据长度补零，使其成为4位十六进制数
            switch (time.length()) {
                case 1:
                    time = "000" + time;
                    break;
                case 2:
                    time = "00" + time;
                    break;
                case 3:
                    time = "0" + time;
                    break;
            }

            // The strings given to CommandBuilder.buildCommand start at the byte that follows "55
            // AA" in the literal frames; the result then goes through sendCommand like any other
            // frame.
            sendCommand(CommandBuilder.buildCommand("06 00 04 31 02 1F" + energyStr));
            sendCommand(CommandBuilder.buildCommand("07 00 04 31 02 25" + time));
            recordPowerPoint();
        }
    }

    /**
     * Posts 1110 every second, starting one second after the call. The pool has 10 threads but
     * runs only this one task, and onDestroy shuts down the scheduler this call creates.
     */
    private void startTimer() {
        scheduler = Executors.newScheduledThreadPool(10);
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        DjmDbjPhyFragment.this.handler.sendEmptyMessage(1110);
                    }
                },
                1L,
                1L,
                TimeUnit.SECONDS);
    }

    /**
     * Switches the button to its stop images, sets running and records the starting points. Only
     * on the first start after 393234 set record_isupload to "false" does it fill the record from
     * stored customer, order, employee, shop and device values and upload it; an empty employee
     * name or number becomes "0".
     */
    private void startTherapy() {
        startIcon.setImageResource(R.drawable.djm_dbj_ic_stop_ic);
        startButton.setImageResource(R.drawable.djm_dbj_ic_stop_bg);
        running = true;
        recordTemperaturePoint();
        recordPowerPoint();

        if ("false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            String empName = PrefsHelper.getString2("djm_emp_name");
            String empNum = PrefsHelper.getString2("djm_uniquenumber");
            empName = TextUtils.isEmpty(empName) ? "0" : empName;
            empNum = TextUtils.isEmpty(empNum) ? "0" : empNum;
            record.setCustomerID(PrefsHelper.getString2("client_id"));
            record.setOrdernumber(PrefsHelper.getString2("verification"));
            record.setOptionname(empName);
            record.setOpid(empNum);
            record.setClientname(PrefsHelper.getString2("client_name"));
            record.setShopid(PrefsHelper.getString2("shopid"));
            record.setNumber(PrefsHelper.getString2("consumable_number"));
            record.setTime(String.valueOf(elapsedTime));
            record.setDate(String.valueOf(System.currentTimeMillis()));
            record.setPower(String.valueOf(energy));
            record.setTemperature(String.valueOf(temperatureLevel));
            record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
            record.setPowerRecord(new Gson().toJson(powerPoints));
            record.setDeviceid(PrefsHelper.getString2("device_id"));
            record.setDevicecode(PrefsHelper.getString2("device_code"));
            RecordUploader.uploadNewRecord(getContext(), record);
            PrefsHelper.putString("record_isupload", "true");
        }
    }

    /**
     * This is also reached when nothing is running, through the exit button, onDestroy and
     * disconnect, so each call saves the record (once the current order's record has been
     * created) and sends the stop frames again. The record must not be null here.
     */
    private void stopTherapy() {
        recordTemperaturePoint();
        recordPowerPoint();
        record.setCid(PrefsHelper.getString2("record_cid"));
        record.setTime(String.valueOf(elapsedTime));
        record.setTemperature(String.valueOf(temperatureLevel));
        record.setTemperatureRecord(new Gson().toJson(temperaturePoints));
        record.setPowerRecord(new Gson().toJson(powerPoints));
        // 更新记录
        if (!"false".equalsIgnoreCase(PrefsHelper.getString2("record_isupload"))) {
            RecordUploader.updateLocalRecord(getContext(), record);
        }
        startIcon.setImageResource(R.drawable.djm_dbj_ic_start_ic);
        startButton.setImageResource(R.drawable.djm_dbj_ic_start_bg);
        running = false;
        // running is already false, so updateEnergy only refreshes the label and scale here; the
        // three frames below are sent directly.
        energy = 0;
        updateEnergy();
        sendCommand("55 AA 06 00 04 31 02 1F 00 CC 2B");
        sendCommand("55 AA 06 00 04 31 02 22 00 5C 3B");
        sendCommand("55 AA 06 00 04 31 02 02 00 9C 22");
    }

    // 重写生命周期
    @Override
    public void onDestroy() {
        // stopTherapy runs first so that its stop frames are queued ahead of closeOn, which gets
        // the same executor. shutdown() still lets already queued tasks run. An exception skips
        // the remaining steps, but super.onDestroy still runs.
        try {
            stopTherapy();
            RecordUploader.uploadTemporaryRecords(getActivity());
            BleClient.closeOn(commandExecutor, bleClient);
            instance = null;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            commandExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 with result 17 is handled as verification with type 1, which keeps the stored
        // remaining_time and starts a new order through 393234.
        if (requestCode == 16 && resultCode == 17) {
            onVerified(1);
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
        // Rescans with the existing client; it is called from handler id 393235 and as the timeout
        // dialog's listener.
        bleClient.startScan();
    }


    @Override
    public void onVerified(Context context) {
        checkValidation(context);
    }



    /**
     * 写入串口数据
     */
    public void sendCommand(String command) {
        // Each command is a spaced hex string. The task removes the spaces, converts the rest to
        // bytes and writes them through writeBytes on the single executor thread, so frames leave
        // in call order. Once onDestroy has shut the executor down, execute throws
        // RejectedExecutionException, which is caught and printed.
        try {
            commandExecutor.execute(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    String phyCommand = command.replace(" ", "");
                    LogUtil.infoDetail("写入串口数据", "" + phyCommand);
                    byte[] commandHex = HexUtils.hexToBytes(phyCommand);
                    writeBytes(commandHex);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
